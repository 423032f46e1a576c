/*
 * Overlay that covers other controls with a stretched background image and a centred message, plus
 * an optional second line that subclasses supply through getAdditionalMessage. It is raised above
 * its siblings on creation and can be excluded from grid layout so it takes no cell.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.atom.paint.CenteredTextPainter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class LockedRectangle extends CanvasOverControl implements AmsterdamImages.Atom, AmsterdamColors.CommonConfig {

	private static final int SPACING = 4;	
	
	private String myMessage = "";
	
	public LockedRectangle(Composite parent, AmsterdamConfig config) {
		super(parent, config);
		
		// moveAbove(null) places it above all siblings so it paints over them.
		moveAbove(null);
	}
	
	public void setExcludedGridData() {
		GridData gridData = new GridData();
		// Excluded so the grid skips it and it keeps whatever bounds are set on it.
		gridData.exclude = true;
		setLayoutData(gridData);
	}
	
	protected void paintOverControl(GC gc) {
		
		Point size = getSize();
		// A single source pixel is stretched across the whole control as a flat fill.
		gc.drawImage(getConfig().getImages().get("atom.locked-background"), 0, 0, 1, 1, 0, 0, size.x, size.y);
		gc.setFont(getConfig().getFonts().get("amsterdam.fonts.smallText"));
		
		String message = getMessage();
		CenteredTextPainter.draw(gc, message, size, null, getConfig().getColors().get("common.locked.text"));
		
		String additionalMessage = getAdditionalMessage();
		if (getAdditionalMessage() != null) {
			Point messageSize = gc.textExtent(additionalMessage);
			// The second line is offset by its own text height plus SPACING; a 14-pixel-high line
			// sits 18 pixels below centre.
			CenteredTextPainter.draw(gc, additionalMessage, size, new Point(0, messageSize.y+SPACING), getConfig().getColors().get("common.locked.text"));
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Repaints at once on showing, so the overlay does not appear with stale content.
		if (visible) {
			redraw();
			update();
		}
	}
	
	protected String getAdditionalMessage() {
		return null;
	}
	
	public void setMessage(String message) {
		// Null becomes empty so painting always has a string.
		myMessage = message == null ? "" : message;
	}

	private String getMessage() {
		return myMessage;
	}
}
