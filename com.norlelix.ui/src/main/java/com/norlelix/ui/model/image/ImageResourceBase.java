/*
 * Caches decoded images and scaled image data for one source image, keyed by scale, crop flag and
 * reduced-JPEG-quality flag. Public calls turn their arguments into an interned ImageKey. They are
 * then answered from the image cache, from the data cache, or by having the subclass's loadData
 * fetch raw data, which is passed through ImageScaler before it is stored. Callers that ask for a
 * key while its load is running are queued and notified together in loaded, and onDeserialize
 * rebuilds the transient maps.
 */
package com.norlelix.ui.model.image;

import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.ImageResourceListener;
import com.norlelix.ui.ImageScaleListener;
import com.norlelix.ui.util.ImageScaler;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Base image resource that caches image data and images per scale, crop and
 * JPEG quality options. Subclasses provide the raw data through loadData.
 */
public abstract class ImageResourceBase implements ImageResource {

	private static final long serialVersionUID = 4225490399304167218L;

    /**
     * Interns keys by their "cropped/reduced/scale" text so each combination has exactly one
     * ImageKey instance; ImageKey does not override equals or hashCode, so the other maps find
     * entries only through that identity.
     */
    private transient HashMap <String, ImageKey> myAsString2Key;
    private transient HashMap<ImageKey, ImageContainer> myKey2Image =
            new HashMap<ImageKey, ImageContainer>();
    private transient HashMap<ImageKey, ImageFileStorage> myKey2ImageData =
            new HashMap<ImageKey, ImageFileStorage>();
    /**
     * A key present here means loadData has started for it and has not yet reached loaded.
     */
    private transient HashMap <ImageKey, LinkedList <ImageResourceDataListener>> myKey2DataListeners =
            new HashMap <ImageKey, LinkedList <ImageResourceDataListener>>();
    /**
     * Format from the most recent loadData callback, shared by all keys and handed to every
     * dataLoaded call.
     */
    private transient String myFormat;
    
    public ImageResourceBase () {
    	initKeysMap();
    }
    
    private void initKeysMap() {
    	myAsString2Key = new HashMap<String, ImageKey> ();
    }

    public void loadImage(ImageResourceListener listener, Integer scaleTo) {
        loadImage(listener, getKey(scaleTo, false));
    }

    public void loadImage(ImageResourceListener listener, Integer scaleTo, boolean crop) {
        loadImage(listener, getKey(scaleTo, crop));
    }

    /**
     * If the image is cached, it is returned. If only the data is cached, it is decoded into an
     * SWT Image on the current thread's Display and then cached. Otherwise the data is loaded
     * first and this method re-enters itself, now taking the second path because loaded stores the
     * data before notifying.
     */
    private void loadImage(final ImageResourceListener listener, final ImageKey imageKey) {
        if (myKey2Image.containsKey(imageKey)) {
            if (listener != null) {
                listener.loaded(myKey2Image.get(imageKey));
            }
        } else if (myKey2ImageData.containsKey(imageKey)) {
            ImageFileStorage imageData = myKey2ImageData.get(imageKey);
            // Null storage or null bytes give a null ImageContainer, which is still cached, so
            // later calls get null without decoding again.
            byte[] imageBytes = imageData == null ? null : imageData.getImageData();
            ImageContainer image = imageBytes == null ? null :
                new ImageContainer(new Image(Display.getCurrent(), new ImageData(new ByteArrayInputStream(imageBytes))));
            myKey2Image.put(imageKey, image);
            if (listener != null) {
                listener.loaded(image);
            }
        } else {
            loadImageData(new ImageResourceDataListener() {
                public void dataLoaded(ImageFileStorage storage, String format) {
                    loadImage(listener, imageKey);
                }
            }, imageKey);
        }
    }

    public void loadImageData(ImageResourceDataListener listener, Integer scaleTo, boolean reduceJpegQuality) {
        loadImageData(listener, getKey(scaleTo, false, reduceJpegQuality));
    }
    
    public void loadImageData(ImageResourceDataListener listener, Integer scaleTo) {
    	loadImageData(listener, scaleTo, false); // default loading
    }

    /**
     * Returns cached data for the key if present; otherwise queues the listener
     * until the data for the key has been loaded and scaled.
     */
    private void loadImageData(final ImageResourceDataListener listener, final ImageKey imageKey) {
        if (myKey2ImageData.containsKey(imageKey)) {
            if (listener != null) {
                listener.dataLoaded(myKey2ImageData.get(imageKey), myFormat);
            }
        } else if (myKey2DataListeners.containsKey(imageKey)) {
            // A null listener is not queued here, and in the branch below it still starts the
            // load.
            if (listener != null) {
                myKey2DataListeners.get(imageKey).add(listener);
            }
        } else {
            // The waiting list is registered before loadData is called because a subclass may
            // answer synchronously, as UploadImageResource does. loaded then removes this list,
            // and without it would have nothing to iterate.
            final LinkedList <ImageResourceDataListener> dataListeners =
                new LinkedList <ImageResourceDataListener> ();
            if (listener != null) {
                dataListeners.add(listener);
            }
            myKey2DataListeners.put(imageKey, dataListeners);
            loadData(new ImageResourceDataListener() {
                public void dataLoaded(final ImageFileStorage storage, String format) {
                    myFormat = format;
                    if ((imageKey!=null)&&(storage!=null)) {
                            // The key's scale, crop and quality flags go to scale2square, with a
                            // missing format treated as "GIF"; the scaled storage, not the raw
                            // one, is what gets cached.
                            ImageScaler.getInstance().scale2square(storage, imageKey.getScale(),
                                    imageKey.getIsCropped(), (format == null) ? "GIF" : format, imageKey.getIsReducedJpegQuality(),
                                        new ImageScaleListener() {
                                            public void scaled(ImageFileStorage storage) {
                                                loaded(imageKey, storage);
                                            }
                                        });
                    } else { // no scaling for this data
                	// A null key (no scale given) or null storage is cached unscaled under that
                	// key; HashMap accepts a null key.
                	loaded(imageKey, storage);                 
                    }

                }
            });
        }
    }

    /**
     * Stores the data before notifying, so listeners that call back into loadImage or
     * loadImageData for the same key find it cached instead of starting another load.
     */
    private void loaded(final ImageKey imageKey, ImageFileStorage imageData) {
        LinkedList <ImageResourceDataListener> listeners = myKey2DataListeners.remove(imageKey);
        myKey2ImageData.put(imageKey, imageData);
        for (ImageResourceDataListener listener : listeners) {
            listener.dataLoaded(imageData, myFormat);
        }
    }

    private ImageKey getKey(Integer scale, Boolean isCropped) {
    	return getKey(scale, isCropped, false);
    }
    
    /**
     * Example: scale 100, crop null and reduced quality false give the text "false/false/100", and
     * a second call with the same values returns the same ImageKey. A null scale returns null and
     * interns nothing.
     */
    private ImageKey getKey(Integer scale, Boolean isCropped, boolean isReducedJpegQuality) {
        if (scale != null) { // scale is mandatory for image key
            if (isCropped==null) {
                isCropped = false;
            }
            String asString = isCropped.toString() + "/" + 
            	Boolean.toString(isReducedJpegQuality) + "/" + scale.toString();
            ImageKey result;
            if (myAsString2Key.containsKey(asString)) {
                result = myAsString2Key.get(asString);
            } else {
                result = new ImageKey(scale, isCropped, isReducedJpegQuality);
                myAsString2Key.put(asString, result);
            }
            return result;
        }
        return null;
    }

    protected abstract void loadData(ImageResourceDataListener listener);

    /**
     * All four maps are transient and so null after Java deserialization; only missing maps are
     * recreated, and myFormat stays null until the next loadData.
     */
    public void onDeserialize() {
        if (myAsString2Key == null) {
            initKeysMap();
        }
        if (myKey2Image == null) {
            myKey2Image = new HashMap<ImageKey, ImageContainer>();
        }
        if (myKey2ImageData == null) {
            myKey2ImageData = new HashMap<ImageKey, ImageFileStorage>();
        }
        if (myKey2DataListeners== null) {
            myKey2DataListeners = new HashMap<ImageKey, LinkedList <ImageResourceDataListener>>();
        }
    }
    
    /**
     * Immutable holder for one cache variant; because instances compare by identity, getKey is the
     * place that creates them.
     */
    private class ImageKey {

        private final int myScale;
        private final boolean myIsCropped;
        private final boolean myIsReducedJpegQuality;
        
        public ImageKey(int scale, boolean isCropped, boolean isReducedJpegQuality) {
            myScale = scale;
            myIsCropped = isCropped;
            myIsReducedJpegQuality = isReducedJpegQuality;
        }

        public int getScale() {
            return myScale;
        }

        public boolean getIsCropped() {
            return myIsCropped;
        }
        
        public boolean getIsReducedJpegQuality() {
        	return myIsReducedJpegQuality;
        }

    }
    
}
