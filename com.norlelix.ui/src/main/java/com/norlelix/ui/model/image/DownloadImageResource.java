package com.norlelix.ui.model.image;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.listeners.operation.BinaryResourceOperationListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.ui.util.ImageScaler;
import com.norlelix.util.LogUtil;

import java.io.IOException;
import java.util.LinkedList;

/**
 * This class loads the content of an associated IBinaryResource (resource-framework) from
 * download and returns images to the listener. Two images are provided, a thumbnail and a full
 * image. If no thumbnail is given, the full image is loaded instead.
 * Note, that you have to give an instance of BinaryResourceSupplier, which is responsible for the
 * actual download operations.
 */
public class DownloadImageResource extends ImageResourceBase {

    private static final long serialVersionUID = 1L;

    private BinaryResourceSupplier myBinaryResourceSupplier;

    private ImageDownloader myPictureDownloader;

    private ImageDownloader myThumbnailDownloader;

    public DownloadImageResource(IBinaryResource picture, IBinaryResource thumbnail,
            BinaryResourceSupplier binaryResourceSupplier) {
        myBinaryResourceSupplier = binaryResourceSupplier;

        // En razón de ahorrar innecesarios parte de codigo en algunos metodos, mantenemos tambien
        // en
        // este caso instancias myPictureDownloader y myThumbnailDownloader. En caso de que alguna o
        // ambas de las instancias sean null (y asi sus cooresponding attributes) representa la falta
        // de
        // las imagenes correspondientes.
        myPictureDownloader = picture == null ? null : new ImageDownloader(picture);
        myThumbnailDownloader = thumbnail == null ? null : new ImageDownloader(thumbnail);
    }

    @Override
    protected void loadData(ImageResourceDataListener listener) {
        // When there is a thumbnail, only the thumbnail is loaded. The picture is loaded only when
        // no thumbnail exists. With neither, the listener receives (null, null).
        if (myThumbnailDownloader != null)
            downloadThumbnail(listener);
        else
            downloadPicture(listener);
    }

    public void downloadPicture(ImageResourceDataListener listener) {
        // The listener is answered at once, in the calling thread.
        if (myPictureDownloader == null) {
            // No image available
            listener.dataLoaded(null, null);
        } else {
            myPictureDownloader.download(listener);
        }
    }

    public void downloadThumbnail(ImageResourceDataListener listener) {
        if (myThumbnailDownloader == null) {
            // No image available
            listener.dataLoaded(null, null);
        } else {
            myThumbnailDownloader.download(listener);
        }
    }

    public String getPictureMimeType() {
        // Null until a download of the picture has succeeded.
        return myPictureDownloader == null ? null : myPictureDownloader.getMimeType();
    }

    public String getThumbnailMimeType() {
        return myThumbnailDownloader == null ? null : myThumbnailDownloader.getMimeType();
    }

    /**
     * Provide method download() which cares for storing downloaded data in a temporary file.
     */
    private class ImageDownloader {

        private final IBinaryResource myResource;

        // Place that saves the temporarily downloaded data.
        private ImageFileStorage myStorage;

        // Image format derived from the mime-type of the downloaded resource.
        private String myFormat;

        private BinaryResourceOperationListener myDownloadListener;

        // List of the listeners that actually waits for a download to be done.
        private LinkedList<ImageResourceDataListener> myImageResourceListener;

        // Remember mime-type of the loaded resource to give it back to the caller.
        private String myMimeType;

        public ImageDownloader(IBinaryResource resource) {
            myResource = resource;

            myImageResourceListener = new LinkedList<ImageResourceDataListener>();

            myStorage = null;
        }

        public void download(ImageResourceDataListener listener) {
            // Storage stays null until a download has succeeded. After that, every call is
            // answered at once from the temp file, and nothing is downloaded again.
            if (myStorage == null) {
                // If the system is still waiting for a download operation to be done, we have to
                // adhere the listener to the wait-queue.
                myImageResourceListener.add(listener);

                // start download operation. We register just one listener, that finally refers
                // to all of the listeners in the queue
                if (myDownloadListener == null) {
                    // At most one download per resource is in flight. Later callers only join the
                    // queue and are notified when it finishes.
                    myDownloadListener = new BinaryResourceOperationListener() {

                        @Override
                        public void onRead(IBinaryResource binaryResource, String includeString,
                                OperationResult result) {
                            // A success with a null resource is treated as a failure.
                            if (result.isSuccess() && binaryResource != null) {
                                // success:
                                downloaded(binaryResource);
                            } else {
                                // error:
                                downloaded(null);
                                if (result.isSuccess()) {
                                    LogUtil.error("DownloadImageResource.ImageLoader.download..onRead: " +
                                            "result.isSuccess() == true but binaryResource == null");
                                }
                            }
                        }

                    };

                    // let the supplier perform the actual download
                    myBinaryResourceSupplier.read(myResource, myDownloadListener);
                }
            } else {
                notifyListener(listener);
            }
        }

        private void notifyListener(ImageResourceDataListener listener) {
            // After a failed download, both storage and format are null.
            listener.dataLoaded(myStorage, myFormat);
        }

        public String getMimeType() {
            return myMimeType;
        }

        /**
         * If storing fails, waiters are notified as for a failed download, and a later call to
         * download() starts a new one.
         */
        private void downloaded(IBinaryResource binaryResource) {
            if (binaryResource != null) {
                try {
                    myMimeType = binaryResource.getMimeType();
                    myFormat = ImageScaler.getInstance()
                            .getFormatByMimeType(myMimeType);
                    // keep the image in a temporary file, so we avoid additional downloading.
                    myStorage = new ImageFileStorage("download_resource_", "img", binaryResource.getData());
                } catch (IOException ex) {
                    LogUtil.error("Error storing downloaded resource to temp file", ex);
                    myMimeType = null;
                    myFormat = null;
                    myDownloadListener = null;
                }
            } else {
                // the download failed, so a later call to download() starts a new one
                myDownloadListener = null;
            }
            // notify all the download waiters:
            while (!myImageResourceListener.isEmpty()) {
                // Each pop removes the waiter, so every queued listener is notified exactly once.
                notifyListener(myImageResourceListener.pop());
            }
        }

    }

}
