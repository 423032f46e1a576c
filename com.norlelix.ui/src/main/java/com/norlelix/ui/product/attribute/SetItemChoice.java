/*
 * A classified choice for a set item with a default flag, built from one article or from a class
 * ID to article map; the flag starts false and SetAttributeUI copies it between items and choices.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;

import java.util.Map;

public class SetItemChoice extends ClassifiedChoice {
    /**
     * Boxed, and isDefault unboxes it, so a null given to setDefault throws NullPointerException
     * on the next read.
     */
    private Boolean myIsDefault = false;
    
    public SetItemChoice(String name, Article articleStatement) {
        super(name, articleStatement);
    }

    public SetItemChoice(String name, Map<ClassID, Article> classID2Article) {
        super(name, classID2Article);
    }

    public boolean isDefault() {
        return myIsDefault;
    }
    
    public void setDefault(Boolean isDefault) {
        myIsDefault = isDefault;
    }
}
