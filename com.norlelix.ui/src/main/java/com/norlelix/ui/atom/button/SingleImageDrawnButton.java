/*
 * A manually drawn button that paints one image, with a margin of OFFSET pixels on every side. The
 * image moves up-left by one pixel on hover and down-right on press. An optional disabled image
 * replaces it when the button is disabled.
 */
package com.norlelix.ui.atom.button;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class SingleImageDrawnButton extends ManualDrawnButton {

    private static final int OFFSET = 1;

    private Image myMainImage;
	private Image myDisabledImage;

	public SingleImageDrawnButton(Composite parent, int style) {
		super(parent, style);
	}

	public void setImage(Image image) {
		myMainImage = image;
		// setImage needs a non-null image because its bounds are read here. A 16x16 image gives a
		// preferred size of 18x18, leaving room for the one-pixel hover and press shifts.
		setPreferredSize(new Point(myMainImage.getBounds().width + 2 * OFFSET, myMainImage.getBounds().height + 2 * OFFSET));
		this.redraw();
	}

    public void setDisabledImage(Image image) {
        myDisabledImage = image;
        this.redraw();
    }

	@Override
	protected void paintBasic(PaintEvent e) {
        e.gc.drawImage(myMainImage, OFFSET, OFFSET);
	}

	@Override
	protected void paintHover(PaintEvent e) {
        e.gc.drawImage(myMainImage, OFFSET-1, OFFSET-1);
	}

	@Override
	protected void paintPressed(PaintEvent e) {
        e.gc.drawImage(myMainImage, OFFSET+1, OFFSET+1);
	}

    @Override
	protected void paintDisabled(PaintEvent e) {
        if (myDisabledImage != null) {
            e.gc.drawImage(myDisabledImage, OFFSET, OFFSET);
        } else {
            // Without a disabled image, the disabled button looks the same as the basic one.
            e.gc.drawImage(myMainImage, OFFSET, OFFSET);
        }
	}
}
