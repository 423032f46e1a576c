/*
 * Draws a selection outline with a filled interior over its parent at the rectangle given to
 * setPosition; each call to setPosition redraws it, and nothing is drawn while the position is
 * null.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel that paints under it's position on the container selection rectangle.
 * It is not visible and does not accept mouse clicks.
 */
public class SelectionRectangle extends CanvasOverControl  implements AmsterdamImages.Atom, AmsterdamColors.CommonConfig
{
	private Rectangle myPosition;
	
	public SelectionRectangle(final Composite parent, final AmsterdamConfig config)
	{
		super(parent, config);
		setLocation(0, 0);
	}
	
	public void setPosition(final Rectangle position)
	{
		myPosition = position;
		redraw();
	}

	@Override
	protected void paintOverControl(final GC gc)
	{
		if(myPosition == null)
			return;

		if(myPosition.width >= 2 && myPosition.height >= 2)
		{
			// Stretches the single top-left pixel of the image over the interior, leaving one
			// pixel for the outline on each side; the size check keeps the interior non-empty.
			gc.drawImage(getConfig().getImages().get("atom.selection-background"), 0, 0, 1, 1, myPosition.x+1, myPosition.y+1, myPosition.width-2, myPosition.height-2);
		}
		
		gc.setForeground(getConfig().getColors().get("common.selection"));
		// drawRectangle covers width+1 pixels, so width-1 keeps the outline inside the position;
		// width 10 at x spans x..x+9, and a zero size stays zero.
		gc.drawRectangle(myPosition.x, myPosition.y, myPosition.width > 0 ? myPosition.width - 1 : 0,
				myPosition.height > 0 ? myPosition.height - 1 : 0);
	}
}
