/*
 * Canvas that paints an image unscaled at its top-left corner and reports the image's bounds as
 * its preferred size.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ImageControl extends Canvas {
	
	/**
	 * Not disposed here, so whoever passes the image keeps ownership of it.
	 */
	private Image myImage;
	
	public ImageControl(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (myImage != null) {
					e.gc.drawImage(myImage, 0, 0);
				}
			}
		});
	}
	
	public void setImage(Image image) {
		myImage = image;
		// redraw followed by update repaints at once instead of waiting for the event loop.
		redraw();
		update();
	}
	
	/**
	 * Size hints are ignored while an image is set; with none, the Canvas default applies.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (myImage == null) {
			return super.computeSize(wHint, hHint, changed);
		}
		Rectangle bounds = myImage.getBounds();
		return new Point(bounds.width, bounds.height);
	}
}
