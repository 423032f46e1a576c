/*
 * Supplies the colors a TripleBorderButton draws with, each looked up under a fixed key in the
 * config's color table. The getters override the superclass's color hooks. Every call does a fresh
 * lookup through getConfig(), and this class keeps no state of its own. The only other behavior is
 * the constructor fixing the button style.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Maps every TripleBorderButton color to a "common.button.*" key in the config colors. Each state
 * has its own border, top, middle and bottom key.
 */
public class ColorSchemeButtonBase extends TripleBorderButton implements AmsterdamColors.CommonConfig {

    /**
     * Callers cannot choose a style here, because the constructor always passes SWT.PUSH to the
     * superclass.
     */
    public ColorSchemeButtonBase(Composite parent, AmsterdamConfig config) {
        super(parent, config, SWT.PUSH);
    }

    /**
     * The returned color comes from the config on each call and is not cached here. A color
     * changed in the config is therefore picked up the next time this getter runs.
     */
    @Override
    protected Color getBasicBorderColor() {
        return getConfig().getColors().get("common.button.basic.border");
    }

    @Override
    protected Color getBasicBottomColor() {
        return getConfig().getColors().get("common.button.basic.bottom");
    }

    @Override
    protected Color getBasicMiddleColor() {
        return getConfig().getColors().get("common.button.basic.middle");
    }

    @Override
    protected Color getBasicTopColor() {
        return getConfig().getColors().get("common.button.basic.top");
    }

    /**
     * Hover has its own border key, distinct from the basic one, so a scheme can highlight the
     * border alone by reusing the basic values for the hover fill keys.
     */
    @Override
    protected Color getHoverBorderColor() {
        return getConfig().getColors().get("common.button.hover.border");
    }

    @Override
    protected Color getPressedBorderColor() {
        return getConfig().getColors().get("common.button.pressed.border");
    }

    /**
     * The pressed fill uses three keys of its own, for top, middle and bottom, none shared with
     * the basic or hover states.
     */
    @Override
    protected Color getPressedBottomColor() {
        return getConfig().getColors().get("common.button.pressed.bottom");
    }

    @Override
    protected Color getPressedMiddleColor() {
        return getConfig().getColors().get("common.button.pressed.middle");
    }

    @Override
    protected Color getPressedTopColor() {
        return getConfig().getColors().get("common.button.pressed.top");
    }

    /**
     * Disabled colors are read from dedicated keys like every other state; none falls back to the
     * basic keys when a disabled key is absent.
     */
    @Override
    protected Color getDisabledBorderColor() {
        return getConfig().getColors().get("common.button.disabled.border");
    }

    @Override
    protected Color getDisabledTopColor() {
        return getConfig().getColors().get("common.button.disabled.top");
    }

    @Override
    protected Color getDisabledMiddleColor() {
        return getConfig().getColors().get("common.button.disabled.middle");
    }

    @Override
    protected Color getDisabledBottomColor() {
        return getConfig().getColors().get("common.button.disabled.bottom");
    }

    @Override
    protected Color getBasicShadowColor() {
        // All four shadow getters read the same "common.button.shadow" key, so the shadow does not
        // change between basic, hover, pressed and disabled.
        return getConfig().getColors().get("common.button.shadow");
    }

    @Override
    protected Color getDisabledShadowColor() {
        return getConfig().getColors().get("common.button.shadow");
    }

    /**
     * The hover bottom and middle getters follow the same per-state key pattern as the basic and
     * pressed ones.
     */
    @Override
    protected Color getHoverBottomColor() {
        return getConfig().getColors().get("common.button.hover.bottom");
    }

    @Override
    protected Color getHoverMiddleColor() {
        return getConfig().getColors().get("common.button.hover.middle");
    }

    @Override
    protected Color getHoverShadowColor() {
        return getConfig().getColors().get("common.button.shadow");
    }

    @Override
    protected Color getHoverTopColor() {
        return getConfig().getColors().get("common.button.hover.top");
    }

    @Override
    protected Color getPressedShadowColor() {
        return getConfig().getColors().get("common.button.shadow");
    }

    /**
     * One caption key serves every state, so the text color is the same whether the button is
     * basic, hovered, pressed or disabled.
     */
    @Override
    protected Color getCaptionColor() {
        return getConfig().getColors().get("common.button.caption");
    }
}
