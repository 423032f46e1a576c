/*
 * Wraps an uploaded file. The constructor copies it to a temp file and keeps that copy as
 * ImageFileStorage. loadData hands this storage to the ImageResourceBase pipeline with a format
 * derived from the original file name.
 */
package com.norlelix.ui.model.image;

import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.util.FileUtils;
import com.norlelix.ui.util.GarbageCollector;
import com.norlelix.ui.util.ImageScaler;
import com.norlelix.util.FileSystem;

import java.io.File;
import java.io.IOException;

/**
 * UploadImageResource extends ImageResourceBase with image data taken from a
 * temporary copy of an uploaded file.
 */
public class UploadImageResource extends ImageResourceBase {
    
    private static final long serialVersionUID = 1L;
    private final String myFileName;
    private final ImageFileStorage myStorage;
    
    public UploadImageResource(String filename) throws IOException {
        File file = new File(filename);
        myFileName = file.getName();
        File tempFile = FileSystem.createTempFile("upload_resource_" , extractExtension(myFileName));
        FileUtils.copyFile(file, tempFile);
        myStorage = new ImageFileStorage(tempFile);
    }

    /**
     * Returns the last dot and everything after it, or "" when there is no dot: "photo.jpg" gives
     * ".jpg" and "a.tar.gz" gives ".gz".
     */
    public static String extractExtension(String name) {
        int pointIndex = name.lastIndexOf('.');
        return (pointIndex == -1) ? "" : name.substring(pointIndex);
    }
    
    protected void loadData(ImageResourceDataListener listener) {
        // Answers synchronously on the caller's thread, then asks for a garbage collection.
        listener.dataLoaded(myStorage, ImageScaler.getInstance().getFileFormat(myFileName));
        GarbageCollector.requestGarbageCollection();
    }
    
    public String getFileName() {
        return myFileName;
    }

    public ImageFileStorage getStorage () {
        return myStorage;
    }
}
