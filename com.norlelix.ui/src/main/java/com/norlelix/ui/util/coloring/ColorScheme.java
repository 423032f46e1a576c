package com.norlelix.ui.util.coloring;

import org.eclipse.swt.graphics.Color;

/**
 * Colors may be null; the blinking scheme uses a null background as transparent.
 */
public interface ColorScheme {
    Color getForeground();    
    Color getBackground();
    
    /**
     * @return in case of need of blinking, the blinking version of color scheme,
     *         which should be used during "on" phase of blinking  
     */
    ColorScheme getBlinkingScheme();
}
