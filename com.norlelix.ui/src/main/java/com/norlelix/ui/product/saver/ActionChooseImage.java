/*
 * Action recording that an image resource was chosen for its target item. It uses custom
 * serialization so that the resource can react after being read back.
 */
package com.norlelix.ui.product.saver;

import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.product.command.ImageSizes;
import com.norlelix.ui.product.model.Item;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ActionChooseImage extends ActionBase implements ImageSizes {
    private static final long serialVersionUID = -2526898634575867313L;
    private ImageResource myImageResource;

    public ActionChooseImage(Item target, ImageResource imageResource) {
        super(target);
        myImageResource = imageResource;
    }

    public ImageResource getImageResource() {
        return myImageResource;
    }

    /**
     * Only the image resource is written for this class's fields, so readObject must read exactly
     * this one object back.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(myImageResource);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        myImageResource = (ImageResource) in.readObject();
        // A non-null resource is told through onDeserialize that it has just been read; a null
        // resource stays null.
        if (myImageResource != null) {
            myImageResource.onDeserialize();
        }
    }

}
