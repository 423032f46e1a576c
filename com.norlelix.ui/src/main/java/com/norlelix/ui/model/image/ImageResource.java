package com.norlelix.ui.model.image;

import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.ImageResourceListener;

import java.io.Serializable;

/**
 * This interface offers the possibility to Receive images without taking care of the way they will
 * be instantiated.
 */
public interface ImageResource extends Serializable {

    /**
     * Load image into the listener at specific size, supports background loading.
     * 
     * @param listener callback to receive the image
     * @param size specify the size of the image for which will be provided
     * @param background if <tt>true</tt> supports loading in a background thread
     */
    public void loadImage(ImageResourceListener listener, Integer size, boolean background);

    /**
     * Same as loadImage, but loading in background thread
     * 
     * @param listener callback to supply the listener with the image
     * @param size specify the size of the image for which will be provided
     */
    public void loadImage(ImageResourceListener listener, Integer size);

    /**
     * Use this methods to get a binary resource in your own scenario. If working with SWT, please
     * use the corresponding methods to get Image objects.
     * 
     * @param listener callback to retrieve the data.
     * @param size specify the size of the image for which will be provided
     * @param background if background a background job will retrieve the data
     */
    public void loadImageData(ImageResourceDataListener listener, Integer size, boolean background);

    /**
     * Same as {@link ImageResource#loadImageData}, but loading in background thread.
     * 
     * @param listener callback to retrieve the data
     * @param size specify the size of the image for which will be provided
     */
    public void loadImageData(ImageResourceDataListener listener, Integer size);

    /**
     * Implementations are Serializable, so their non-transient fields must be too.
     * ImageFileStorage writes its image bytes into the stream, so a stored resource does not
     * depend on the original temp file.
     */
    public void onDeserialize();

}
