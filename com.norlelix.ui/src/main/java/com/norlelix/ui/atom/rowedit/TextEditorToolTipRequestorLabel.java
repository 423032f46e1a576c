/*
 * The tooltip text is whatever setText last stored, and the delay is a fixed constant; both reach
 * the base requestor through the overridden getters.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorLabel;

/**
 * Tool-tip requestor label whose tool-tip text is set explicitly.
 */
public class TextEditorToolTipRequestorLabel extends ToolTipRequestorLabel {

    private static final int TOOLTIP_DELAY = 500;

    /**
     * Starts empty, not null.
     */
    private String myText = "";

    public TextEditorToolTipRequestorLabel(IManualDrawnLabel label) {
        super(label);
    }

    public void setText(String text) {
        myText = text;
    }

    @Override
    public String getText() {
        return myText;
    }

    @Override
    public int getDelay() {
        return TOOLTIP_DELAY;
    }
}
