/*
 * A push-style image button whose basic, hover and pressed looks come from the three image names
 * returned below. The image loading and drawing are left to ImageDrawnButton, which receives the
 * config.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SwitchZoomModeButton extends ImageDrawnButton implements AmsterdamImages.Atom {

    public SwitchZoomModeButton(Composite parent, AmsterdamConfig config) {
        super(parent, SWT.PUSH, config);
    }

    @Override
    protected String getBasicImageName() {
        return "atom.switch-zoom-cross";
    }
    
    @Override
    protected String getHoverImageName() {
        return "atom.switch-zoom-cross.hover";
    }
    
    @Override
    protected String getPressedImageName() {
        return "atom.switch-zoom-cross.pressed";
    }

    
}
