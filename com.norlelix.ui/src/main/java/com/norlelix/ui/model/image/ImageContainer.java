package com.norlelix.ui.model.image;

import org.eclipse.swt.graphics.Image;

/**
 * This Container serves to trace objects of Image class as Resources.
 */
public class ImageContainer {

    private final Image myImage;

    /**
     * Creates a container for the given image.
     * 
     * @param image the image
     */
    public ImageContainer(Image image) {
        myImage = image;
    }

    /**
     * Keep this container referenced while the image is in use. Once it becomes unreachable,
     * finalization may dispose the image at any later time.
     */
    public Image getImage() {
        return myImage;
    }

    /**
     * When the image is no longer used (this container is collected by the garbage collector),
     * every resource of the given image must be disposed.
     */
    protected void finalize() throws Throwable {
        // In order to avoid Resource-Leaks you have to call the image's disposal method, that's
        // why this ImageContainer-Class exists.
        myImage.dispose();
    }

}
