/*
 * Paints a progress bar on a double-buffered canvas by filling a rectangle with a tiled image
 * pattern, centred vertically, whose width is the inner width times the progress.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ManualDrawnProgress extends Canvas {
	
    private final Image myPatternImage;
    private final int myMarginWidth;
    private double myProgress = 0.;
    
    public ManualDrawnProgress(Composite parent, Image patternImage, int marginWidth)
    {
    	// Double buffering keeps the frequent repaints from flickering.
    	super(parent, SWT.DOUBLE_BUFFERED);
    	myPatternImage = patternImage;
    	myMarginWidth  = marginWidth;
        addPaintListener(new PaintListener() {
						public void paintControl(PaintEvent e) {
								onPaint(e);
        				}
        });
        
    }
    
    public void setProgress(double progress)
    {
    	myProgress = progress;
        redraw();
        // update() paints at once, so the bar moves even while the caller keeps the UI thread
        // busy.
        update();
    }
    
    private void onPaint(PaintEvent event)
    {
    	Point size             = getSize();
    	Rectangle patternBounds = myPatternImage.getBounds();
    	// Centres the pattern strip; e.g. a 20-pixel-high canvas and an 8-pixel pattern give
    	// offsetY 6.
    	int offsetY            = (size.y - patternBounds.height) / 2;
    	// The pattern tiles from the canvas origin, so the image is drawn offsetY pixels down in a
    	// taller image to line its first row up with the bar's top.
    	Image offsetPatternImage = new Image(getDisplay(), patternBounds.width, offsetY + patternBounds.height);
    	GC patternGC = new GC(offsetPatternImage);
    	patternGC.drawImage(myPatternImage, 0, offsetY);
    	patternGC.dispose();
		Pattern pattern        = new Pattern(getDisplay(), offsetPatternImage);
    	event.gc.setBackgroundPattern(pattern);
    	// Clamps progress into 0..1 so the bar never runs outside the margins.
    	double safeProgress = myProgress < 0 ? 0 : (myProgress > 1 ? 1 : myProgress);
    	// Example: width 200, margin 10, progress 0.5 gives round(180 * 0.5) = 90 pixels filled
    	// from x = 10.
    	event.gc.fillRectangle(myMarginWidth, offsetY, (int)Math.round((size.x - 2*myMarginWidth) * safeProgress), patternBounds.height);
    	// Pattern and image are rebuilt at each paint and freed here.
    	pattern.dispose();
    	offsetPatternImage.dispose();
    }
}
