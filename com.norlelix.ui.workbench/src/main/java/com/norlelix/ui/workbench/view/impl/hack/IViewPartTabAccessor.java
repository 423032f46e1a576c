package com.norlelix.ui.workbench.view.impl.hack;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/** Methods in <code>ViewPart</code> that are important for
 * changing the view tab with the fastview hack. */
public interface IViewPartTabAccessor {
	
	Composite getAnyComposite();

	/**
	 * Fires a part property change so listeners pick up the new title and image.
	 */
	void fireViewPartPropertyChange(int propId);

	void setPartName(String partName);

	void setTitleImage(Image titleImage);

}
