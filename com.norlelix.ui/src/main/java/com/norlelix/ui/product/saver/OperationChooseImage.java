/*
 * Single-target operation for choosing an uploaded image. It records one ActionChooseImage and
 * keeps the resource so that subclasses can read it through getImageResource.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.model.Item;

public abstract class OperationChooseImage extends OperationSingleTargetBase {
    private final UploadImageResource myImageResource;

    public OperationChooseImage(Item target, UploadImageResource imageResource) {
        super(target, new ActionChooseImage(target, imageResource));
        myImageResource = imageResource;
    }

    protected final UploadImageResource getImageResource() {
        return myImageResource;
    }

}
