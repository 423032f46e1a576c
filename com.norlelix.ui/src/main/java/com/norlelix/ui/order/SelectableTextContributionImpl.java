/*
 * Holds a changeable text and visibility with a fixed display style, for use by
 * SelectableTextPanel; activating its link does nothing unless a subclass overrides
 * onLinkActivated.
 */
package com.norlelix.ui.order;

/**
 * Реализация SelectableTextContribution.
 * 
 */
public class SelectableTextContributionImpl implements SelectableTextContribution {
    
    private final SelectableTextContributionStyle myStyle;
    private String myText = "";
    /**
     * Starts hidden with empty text, so updateText skips it until setVisible(true) is called.
     */
    private boolean myIsVisible = false;
    
    public SelectableTextContributionImpl(SelectableTextContributionStyle style) {
        myStyle = style;
    }

    @Override
    public String getText() {
        return myText;
    }
    
    public void setText(String text) {
        myText = text;
    }

    @Override
    public boolean isVisible() {
        return myIsVisible;
    }
    
    public void setVisible(boolean visible) {
        myIsVisible = visible;
    }

    @Override
    public SelectableTextContributionStyle getStyle() {
        return myStyle;
    }
    
    @Override
    public void onLinkActivated() {
        
    }
}
