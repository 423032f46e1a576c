package com.norlelix.ui.atom.rowedit;

import java.io.Serializable;

/**
 * Interface for a helper object, which sets the name and acc field of a Douszp object.
 *
 */
public interface FieldSetter extends Serializable {

    /**
     * Set the value of name or acc (depending on type of this object) in the model object.
     *
     * @param model the model object that is modified
     * @param value value for modification
     */
    void setValue(Object model, String value);
}
