package com.norlelix.ui.workbench.view.impl.hack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartConstants;

/** Updates the view tab when changing the image when the view has been
 * docked using the 'fast view' hack. */
public class ViewPartTabUpdateHack {

	private final IViewPartTabAccessor accessor;
	
	public ViewPartTabUpdateHack(IViewPartTabAccessor accessor) {
		this.accessor = accessor;
	}
	
	public void setPartName(String partName) {
		accessor.setPartName(partName);
		refreshTab(false);
	}

	public void setTitleImage(Image titleImage) {
		accessor.setTitleImage(titleImage);
		refreshTab(true);
	}

	private void refreshTab(final boolean isImageChanged) {
		// syncExec runs this on the UI thread, which SWT widget access requires, and blocks until
		// done.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				refreshInternal(isImageChanged);
			}
			
		});
	}

	private void refreshInternal(boolean isImageChanged) {
		if (isImageChanged) {
			// fix for viewparts on the docked fast view that
			// looks weird with different title images
			Composite parent = accessor.getAnyComposite();
			CTabFolder folder = null;  
			// Climbs ancestors until a level has a CTabFolder child; if several, the last one
			// wins.
			while (parent != null && folder == null) {
				for (Control child : parent.getChildren()) {
					if (child instanceof CTabFolder) {
						folder = (CTabFolder) child;
					}
				}
				parent = parent.getParent();
			}
		
			if (folder != null) {
				// SWT.DEFAULT lets the folder recompute its tab height to fit the new image.
				folder.setTabHeight(SWT.DEFAULT);
			}
		}
		
		accessor.fireViewPartPropertyChange(IWorkbenchPartConstants.PROP_TITLE);
	}

}
