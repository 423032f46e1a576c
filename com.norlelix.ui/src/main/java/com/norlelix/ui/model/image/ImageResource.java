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
     * Load image into the listener at specific size.
     * 
     * @param listener callback to receive the image
     * @param size specify the size of the image for which will be provided
     * @param crop if <tt>true</tt> the image is cropped to its centred square before scaling
     */
    public void loadImage(ImageResourceListener listener, Integer size, boolean crop);

    /**
     * Same as loadImage, not cropped.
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
     * @param reduceJpegQuality if <tt>true</tt> scaled JPEG data is written at a reduced quality
     */
    public void loadImageData(ImageResourceDataListener listener, Integer size, boolean reduceJpegQuality);

    /**
     * Same as {@link ImageResource#loadImageData}, at full JPEG quality.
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
