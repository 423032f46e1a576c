/*
 * Builds push-style LightButtons with a chosen preferred size and a fixed foreground color. Every
 * constructor chains down to the five-argument one, which does all the work.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * LightButton with a preferred size, defaulting to 64x32 and a light background. The shorter
 * constructors fill in the missing values.
 */
public class DefaultButton extends LightButton implements AmsterdamColors.CommonConfig {
    /**
     * Fallback sizes used whenever a constructor omits width or height.
     */
    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_HEIGHT = 32;

    public DefaultButton(Composite parent, AmsterdamConfig config, int buttonWidth, int buttonHeight, boolean lightBackground) {
        super(parent, config, SWT.PUSH, lightBackground);
        // The size is applied straight from the arguments with no range check, so zero or negative
        // values pass through unchanged.
        setPreferredSize(buttonWidth, buttonHeight);
        // The foreground comes from "common.text.active.light" whatever lightBackground is.
        setForeground(getConfig().getColors().get("common.text.active.light"));
    }

    public DefaultButton(Composite parent, AmsterdamConfig config, int buttonWidth, int buttonHeight) {
        this(parent, config, buttonWidth, buttonHeight, true);
    }

    /**
     * For example, (parent, config, 100) gives a 100x32 button, with the light background supplied
     * by the four-argument constructor.
     */
    public DefaultButton(Composite parent, AmsterdamConfig config, int buttonWidth) {
        this(parent, config, buttonWidth, BUTTON_HEIGHT);
    }

    /**
     * Keeps the caller's background choice but fixes the height at 32.
     */
    public DefaultButton(Composite parent, AmsterdamConfig config, int buttonWidth, boolean lightBackground) {
        this(parent, config, buttonWidth, BUTTON_HEIGHT, lightBackground);
    }

    public DefaultButton(Composite parent, AmsterdamConfig config) {
        this(parent, config, BUTTON_WIDTH, BUTTON_HEIGHT, true);
    }
}
