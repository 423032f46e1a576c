/*
 * Extends a named choice with a default flag that can change and an identifier fixed at
 * construction.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.product.model.ClassID;

public class ClassChoice extends Choice {

    private final ClassID myID;
    private Boolean myIsDefault;

    public ClassChoice(String name, Boolean isDefault, ClassID id) {
        super(name);
        myIsDefault = isDefault;
        myID = id;
    }

    /**
     * Unboxes the stored Boolean, so a null flag throws here.
     */
    public boolean isDefault() {
        return myIsDefault;
    }

    public void setDefault(Boolean isDefault) {
        myIsDefault = isDefault;
    }

    public ClassID getID() {
        return myID;
    }
}
