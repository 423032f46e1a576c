/*
 * Fills a composite's background with a two-color gradient, horizontal, vertical or diagonal, by
 * drawing the image that DrawnBackgroundSupport installs. Plain horizontal and vertical gradients
 * are drawn as a one-pixel strip that SWT tiles across the composite.
 */
package com.norlelix.ui.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class GradientSupport extends DrawnBackgroundSupport {
    
    private final Color myFrom;
    private final Color myTo;
    private final boolean myIsDiagonal;
    private final boolean myIsVertical;
    private final boolean myForceFullSize;

    /**
     * Horizontal unless diagonal, and drawn as a tiled strip.
     */
    public GradientSupport(Composite composite, Color from, Color to, boolean isDiagonal) {
        this(composite, from, to, isDiagonal, false, false);
    }

    public GradientSupport(Composite composite,
            Color from, Color to, boolean isDiagonal, boolean isVertical, boolean forceFullSize) {
        super(composite);
        myFrom = from;
        myTo = to;
        myIsDiagonal = isDiagonal;
        myIsVertical = isVertical;
        myForceFullSize = forceFullSize;
    }

    @Override
    protected Image createBackgroundImage(Display display, int imageWidth, int imageHeight) {
        // Only a plain horizontal or vertical gradient shrinks to a strip. For a 200x50 area,
        // horizontal gives 200x1, vertical gives 1x50, and diagonal or forceFullSize gives 200x50.
        int usedImageHeight = (!myIsDiagonal && !myForceFullSize && !myIsVertical) ? 1 : imageHeight;
        int usedImageWidth = (!myIsDiagonal && !myForceFullSize && myIsVertical) ? 1 : imageWidth;
        Image result = new Image(display, usedImageWidth, usedImageHeight);
        GC gc = new GC(result);
        if (myIsDiagonal) {
            // The gradient runs from the top-left corner in myFrom to the bottom-right corner in
            // myTo.
            Pattern pattern = new Pattern(display, 0, 0, usedImageWidth, usedImageHeight, myFrom, myTo);
            gc.setBackgroundPattern(pattern);
            gc.fillRectangle(0, 0, usedImageWidth, usedImageHeight);
            pattern.dispose();
        } else {
        	gc.setForeground(myFrom);
            gc.setBackground(myTo);
            // fillGradientRectangle blends the foreground color into the background color, top to
            // bottom when vertical and left to right otherwise.
            gc.fillGradientRectangle(0, 0, usedImageWidth, usedImageHeight, myIsVertical);
        }
        gc.dispose();
        // The caller takes ownership of the returned image; only the GC and the pattern are
        // disposed here.
        return result;
    }
}
