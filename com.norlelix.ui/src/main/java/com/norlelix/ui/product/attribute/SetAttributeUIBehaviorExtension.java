/*
 * Set-specific behaviour hook that resets a choice's article text.
 */
package com.norlelix.ui.product.attribute;

public interface SetAttributeUIBehaviorExtension {
    void resetArticleText(SetItemChoice choice);
}
