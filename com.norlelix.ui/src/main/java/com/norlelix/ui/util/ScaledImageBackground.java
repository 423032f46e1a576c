package com.norlelix.ui.util;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A convenient adapter for the case when a background image needs to be scaled to whatever size the canvas has.
 */
public abstract class ScaledImageBackground extends DrawnBackgroundSupport {

    public ScaledImageBackground(final Composite canvas) {
        super(canvas);
    }

    @Override
    protected Image createBackgroundImage(final Display display, final int width, final int height) {
        // The returned image belongs to the caller, who must dispose it.
        final Image result = new Image(display, width, height);

        final GC gc = new GC(result);

        // The whole source image is stretched to the target size, so its aspect ratio is not kept.
        // The source image is not disposed here.
        final Image source = getSourceImage();
        final Rectangle sourceBounds = source.getBounds();
        gc.drawImage(source, 0, 0, sourceBounds.width, sourceBounds.height, 0, 0, width, height);

        // A GC holds a native resource and must be disposed once drawing is done.
        gc.dispose();
        return result;
    }

    abstract protected Image getSourceImage();
}
