/*
 * Reads and writes an image resource for a given model object.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.model.image.ImageResource;

public interface RowImageAdaptor {
    ImageResource getImageResource(Object model);
    void setImageResource(Object model, ImageResource image);
}
