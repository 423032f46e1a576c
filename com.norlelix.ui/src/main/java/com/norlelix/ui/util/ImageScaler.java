/*
 * Scales stored images to fit a square on a single background thread and reports the outcome to a
 * listener. scale2square queues a job, and the worker thread runs jobs in arrival order. A job
 * decodes the bytes with SWT, copies the pixels through a temporary file into an AWT
 * BufferedImage, optionally crops to a centered square, shrinks in halving bilinear steps and
 * encodes the result as JPEG, PNG or GIF. isScaleSafe estimates from the image header alone
 * whether the free heap can hold the work, reading a free-memory snapshot that a running job
 * records and clears under a shared lock. Lookup helpers map file extensions and MIME types to
 * format names.
 */
package com.norlelix.ui.util;

import com.norlelix.resourcefw.service.NotifyListenersRunner;
import com.norlelix.ui.ImageScaleListener;
import com.norlelix.ui.model.image.ImageFileStorage;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.util.FileSystem;
import com.norlelix.util.LogUtil;
import com.norlelix.util.ObjectUtils;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Scales images
 */
public class ImageScaler {
    private static final boolean CHECK_SCALE_SAFETY = true;
    /**
     * Estimated bytes needed per source pixel, chosen in isScaleSafe by color model: 11 for direct
     * color with alpha, 4 for direct color without alpha, 2 for indexed color.
     */
    private static final double DIRECT_COLORS_WITH_ALPHA_SCALE_PX2B_SAFE_RATIO = 11.;
    private static final double DIRECT_COLORS_SCALE_PX2B_SAFE_RATIO = 4.;
    private static final double INDEXED_COLORS_SCALE_PX2B_SAFE_RATIO = 2.;
    /**
     * While false, an image that already fits within side by side is handed back unscaled rather
     * than enlarged.
     */
    public static final boolean DO_UPSCALE = false;
    public static final String FORMAT_GIF = "GIF";
    public static final String FORMAT_PNG = "PNG";
    public static final String FORMAT_JPG = "JPEG";
    private static final float FULL_JPG_QUALITY = 1f;
    private static final float REDUCED_JPG_QUALITY = 0.8f;

    /**
     * getInstance returns whatever instance is current; restartScaler swaps in a new instance with
     * its own worker thread.
     */
    private static ImageScaler ourInstance = new ImageScaler();

    /**
     * Keys are uppercase and carry the leading dot; ".JPG" and ".JPEG" both map to "JPEG".
     */
    private Map<String, String> myExtensionMap; // extension to format
    private Map<String, String> myFormat2MimeType;

    /**
     * Built in the constructor by inverting myFormat2MimeType, so it holds the same three formats.
     */
    private Map<String, String> myMimeType2Format; // mime type to format

    /**
     * Guards myTotalMemoryBeforeScale, which the worker thread writes and isScaleSafe reads from
     * the caller's thread.
     */
    private final Object myMemoryMutex = new Object();
    /**
     * Free memory measured at the start of the running job, or null when no job is running;
     * isScaleSafe uses it so that an estimate made during a scale is not lowered by memory that
     * scale is already using.
     */
    private Long myTotalMemoryBeforeScale = null;
    private final Thread myScaleThread;

    /**
     * First-in, first-out job queue that also serves as the monitor on which the worker waits and
     * scale2square notifies.
     */
    private final LinkedList<Runnable> myScaleRequests;

    public static ImageScaler getInstance() {
        return ourInstance;
    }

    /**
     * Interrupts the worker of the current singleton, whichever object the method is called on.
     */
    public void stopScaler() {
        ourInstance.stop();
    }

    /**
     * Stops the current worker and installs a fresh instance with a new, empty queue; jobs still
     * queued on the old instance are not moved to the new queue.
     */
    public void restartScaler() {
        ourInstance.stop();
        ourInstance = new ImageScaler();
    }

    private void stop() {
        myScaleThread.interrupt();
    }

    private ImageScaler() {
        myExtensionMap = new HashMap<String, String>();
        myExtensionMap.put(".GIF", FORMAT_GIF);
        myExtensionMap.put(".PNG", FORMAT_PNG);
        myExtensionMap.put(".JPG", FORMAT_JPG);
        myExtensionMap.put(".JPEG", FORMAT_JPG);

        myFormat2MimeType = new HashMap<String, String>();
        myFormat2MimeType.put(FORMAT_JPG, "image/jpeg");
        myFormat2MimeType.put(FORMAT_GIF, "image/gif");
        myFormat2MimeType.put(FORMAT_PNG, "image/png");

        myMimeType2Format = new HashMap<String, String>();
        for (Map.Entry<String, String> format2mimeType : myFormat2MimeType
                .entrySet()) {
            myMimeType2Format.put(format2mimeType.getValue(), format2mimeType
                    .getKey());
        }

        myScaleRequests = new LinkedList<Runnable>();
        myScaleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //noinspection InfiniteLoopStatement
                while (true) {
                    Runnable request;
                    synchronized (myScaleRequests) {
                        try {
                            // Only wait observes the interrupt, and the loop reaches wait only
                            // when the queue is empty, so after stop the thread first drains
                            // queued jobs, unless their code clears the interrupt status, and then
                            // returns.
                            while (myScaleRequests.isEmpty()) {
                                myScaleRequests.wait();
                            }
                            request = myScaleRequests.poll();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // The job runs outside the lock so scale2square can enqueue more work while a
                    // scale is in progress.
                    request.run();
                }
            }
        }, "Image scaling thread");
        // An exception escaping a job ends the loop and the thread; this handler only logs it.
        myScaleThread
                .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LogUtil.error("Error while scaling an image", e);
                    }
                });
        myScaleThread.start();
    }

    /**
     * Adds the free space inside the allocated heap to the heap not yet allocated up to the
     * maximum. For example, max 512 MB, allocated 256 MB and free 56 MB give 312 MB.
     */
    public final long getTotalFreeMemorySize() {
        final long maxMemory = Runtime.getRuntime().maxMemory();
        final long allocatedMemory = Runtime.getRuntime().totalMemory();
        final long freeMemory = Runtime.getRuntime().freeMemory();
        return freeMemory + (maxMemory - allocatedMemory);
    }

    public boolean isScaleSafe(ImageFileStorage imageStorage, Point[] sizeRef) { // if sizeRef is specified then sizeRef[0] will contain image size
        // returns true if scaling does not require huge amount of memory
        // (that may cause OutOfMemoryError)
        if (!CHECK_SCALE_SAFETY) {
            return true;
        }

        // When the header cannot be read, the method reports safe and leaves sizeRef untouched.
        // Example: a 4000x3000 direct-color image with alpha needs 12,000,000 × 11 = 132,000,000
        // bytes, so it is safe only when more memory than that is free.
        final ImageInfo imageInfo = getImageInfoLight(imageStorage);
        if (imageInfo == null) {
            LogUtil.info("Unable to retrieve image info");
            return true;
        }
        if (sizeRef != null) {
            sizeRef[0] = new Point(imageInfo.getWidth(), imageInfo.getHeight());
        }

        long pixelCount = ((long) imageInfo.getWidth()) * imageInfo.getHeight();
        final Long totalFreeMemorySize;
        synchronized (myMemoryMutex) {
            // A collection is forced only when no job is running; during a job the method reuses
            // that job's pre-scale snapshot instead of measuring.
            if (myTotalMemoryBeforeScale == null) {
                ObjectUtils.runGarbageCollection();
            }
            totalFreeMemorySize = myTotalMemoryBeforeScale == null ? getTotalFreeMemorySize() : myTotalMemoryBeforeScale;
        }

        final double ratio;
        if (imageInfo.isDirect()) {
            ratio = imageInfo.hasAlpha() ? DIRECT_COLORS_WITH_ALPHA_SCALE_PX2B_SAFE_RATIO
                    : DIRECT_COLORS_SCALE_PX2B_SAFE_RATIO;
        } else {
            ratio = INDEXED_COLORS_SCALE_PX2B_SAFE_RATIO;
        }
        double memoryEstimation = pixelCount * ratio;
        if (memoryEstimation < totalFreeMemorySize) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the header through the first ImageIO reader that accepts the stream. It returns
     * null when there is no stream, no reader or no image type, or when an IOException occurs.
     */
    private ImageInfo getImageInfoLight(ImageFileStorage imageStorage) {
        ImageInputStream iis = imageStorage.getInputStream();
        if (iis == null) {
            return null;
        }
        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        reader.setInput(iis, true);
        try {
            Iterator<ImageTypeSpecifier> itTypes = reader.getImageTypes(0);
            if (!itTypes.hasNext()) {
                return null;
            }
            final ImageTypeSpecifier typeSpecifier = itTypes.next();
            final ColorModel colorModel = typeSpecifier.getColorModel();
            // A color model of 24 or more bits per pixel counts as direct color, so an 8-bit
            // palette GIF gets the indexed ratio.
            return new ImageInfo(reader.getWidth(0), reader.getHeight(0),
                    colorModel.getPixelSize() >= 24, colorModel.hasAlpha());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Immutable header facts that are read only by isScaleSafe.
     */
    private class ImageInfo {
        private final int myWidth;
        private final int myHeight;
        private final boolean myIsDirect;

        private final boolean myHasAlpha;

        public ImageInfo(int width, int height, boolean isDirect,
                         boolean hasAlpha) {
            myWidth = width;
            myHeight = height;
            myIsDirect = isDirect;
            myHasAlpha = hasAlpha;
        }

        public int getWidth() {
            return myWidth;
        }

        public int getHeight() {
            return myHeight;
        }

        public boolean isDirect() {
            return myIsDirect;
        }

        public boolean hasAlpha() {
            return myHasAlpha;
        }
    }

    /**
     * Queues a job and returns at once. The listener later receives new scaled storage, the
     * original storage when no scaling is needed, or null on any error.
     */
    public void scale2square(final ImageFileStorage storage, final int side,
                             final boolean crop, final String destinationFormat,
                             final boolean reduceJpegQuality,
                             final ImageScaleListener listener) {
        synchronized (myScaleRequests) {
            myScaleRequests.add(new Runnable() {
                public void run() {
                    // The snapshot is taken after a collection so that isScaleSafe calls made
                    // during this job compare against the memory available before the job began;
                    // the finally block clears it.
                    ObjectUtils.runGarbageCollection();
                    int reportWidth = 0, reportHeight = 0;
                    synchronized (myMemoryMutex) {
                        myTotalMemoryBeforeScale = getTotalFreeMemorySize();
                    }
                    ImageFileStorage result;
                    try {
                        boolean[] useAlphaRef = new boolean[1];
                        BufferedImage source = loadEconomAndCompatible(storage,
                                useAlphaRef);
                        boolean useAlpha = useAlphaRef[0];
                        final int iWidth = source.getWidth();
                        final int iHeight = source.getHeight();
                        reportWidth = iWidth;
                        reportHeight = iHeight;
                        // The longer side is fitted to side. With side 100, a 400x200 image gives
                        // 100x50, a 200x400 image gives 50x100 and a 300x300 image gives 100x100;
                        // with crop set, every case gives 100x100.
                        boolean scaleToWidth = iWidth > iHeight;
                        final int width = scaleToWidth || crop ? side
                                : (int) Math.round((1d * iWidth * side)
                                / iHeight);
                        final int height = scaleToWidth && !crop ? (int) Math
                                .round((1d * iHeight * side) / iWidth) : side;
                        final BufferedImage destination;
                        // While upscaling is off, an image within side in both dimensions is left
                        // as it is, even when crop is set.
                        if (!DO_UPSCALE && (iWidth <= side && iHeight <= side)) {
                            destination = null;
                        } else {
                            if (crop) {
                                Rectangle cropBounds = null;
                                // The crop is a centered square with the shorter side's length;
                                // for example, 400x200 is cut to the 200x200 region starting at x
                                // 100. A square image is not cropped.
                                if (iWidth > iHeight) {
                                    cropBounds = new Rectangle(
                                            (iWidth - iHeight) / 2, 0, iHeight,
                                            iHeight);
                                } else if (iHeight > iWidth) {
                                    cropBounds = new Rectangle(0,
                                            (iHeight - iWidth) / 2, iWidth,
                                            iWidth);
                                }
                                if (cropBounds != null) {
                                    source = source.getSubimage(cropBounds.x,
                                            cropBounds.y, cropBounds.width,
                                            cropBounds.height);
                                }
                            }
                            // Handing the image over in an array and nulling source lets the
                            // resize drop the last reference to the full-size image once its first
                            // step is drawn.
                            BufferedImage[] sourceRef = new BufferedImage[]{source};
                            source = null;
                            destination = resizeWithBilinearMultistep(sourceRef,
                                    width, height, useAlpha);
                        }
                        if (destination != null) {
                            ByteArrayOutputStream outputBuff = new ByteArrayOutputStream();
                            if (FORMAT_JPG.equals(destinationFormat)) {
                                JPEGImageEncoder encoder = JPEGCodec
                                        .createJPEGEncoder(outputBuff);
                                JPEGEncodeParam param = encoder
                                        .getDefaultJPEGEncodeParam(destination);
                                // Quality is 0.8 when reduceJpegQuality is set and 1.0 otherwise.
                                param.setQuality(reduceJpegQuality ? REDUCED_JPG_QUALITY
                                        : FULL_JPG_QUALITY, true);
                                encoder.setJPEGEncodeParam(param);
                                encoder.encode(destination);
                            } else {
                                // PNG is written instead of GIF so we can keep gif transparency while scaling
                                ImageIO.write(destination,
                                        useAlpha && FORMAT_GIF.equals(destinationFormat) ? FORMAT_PNG
                                                : destinationFormat, outputBuff);
                            }
                            // The temporary-name suffix is "." plus the format name, for example
                            // ".JPEG" for JPEG output.
                            result = new ImageFileStorage("scaled_image_", "."
                                    + destinationFormat, outputBuff
                                    .toByteArray());
                        } else {
                            result = storage;
                        }
                    } catch (IOException ex) {
                        LogUtil.error("IO error while scaling image", ex);
                        result = null;
                    } catch (Throwable ex) {
                        LogUtil.error("Error while scaling image"
                                + " (total heap size: "
                                + Runtime.getRuntime().maxMemory()
                                + ", total free memory: "
                                + getTotalFreeMemorySize()
                                + ", total free memory before scale: "
                                + myTotalMemoryBeforeScale
                                + ", image size: " + reportWidth + "x"
                                + reportHeight + ")", ex);
                        result = null;
                    } finally {
                        synchronized (myMemoryMutex) {
                            // The reset runs in every outcome, so isScaleSafe goes back to live
                            // measurement between jobs.
                            myTotalMemoryBeforeScale = null;
                        }
                    }
                    final ImageFileStorage finalResult = result;
                    // The listener is notified in every outcome, including a null result, through
                    // NotifyListenersRunner.
                    new NotifyListenersRunner() {
                        public void doRun() {
                            listener.scaled(finalResult);
                        }
                    }.execute();
                }
            });
            // Wakes the worker if it is waiting on an empty queue.
            myScaleRequests.notifyAll();
        }
    }

    /**
     * Moves pixels from SWT ImageData to a BufferedImage through a temporary file, so the SWT
     * pixel data can be released before the AWT image is allocated. setData must be called before
     * load, and load consumes the data.
     */
    private abstract class ImageLoader {
        private ImageData myData;

        public void setData(ImageData data) {
            myData = data;
        }

        public BufferedImage load() throws IOException {
            File tempFile = FileSystem
                    .createTempFile("scale_image_data_", ".bin");
            FileOutputStream fos = new FileOutputStream(tempFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);
            // The palette is kept because doLoad still needs it after myData is cleared.
            PaletteData palette = myData.palette;
            for (int y = 0; y < myData.height; y++) {
                for (int x = 0; x < myData.width; x++) {
                    writePixel(myData, x, y, dos);
                }
            }
            dos.close();

            Integer transparentPixel = myData.transparentPixel;
            Integer depth = myData.depth;
            Integer width = myData.width;
            Integer height = myData.height;
            // Dropping this reference lets the SWT image be collected, since
            // loadEconomAndCompatible has also nulled its own reference.
            myData = null;

            FileInputStream fis = new FileInputStream(tempFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            // doLoad must read the pixels in the same row-major order and record layout that
            // writePixel used.
            BufferedImage result = doLoad(dis, palette, transparentPixel,
                    depth, width, height);
            dis.close();
            tempFile.delete();
            return result;
        }

        /**
         * Writes one 4-byte int per pixel: the palette index for indexed data, or the raw pixel
         * value for direct data.
         */
        protected void writePixel(final ImageData data, final int x, final int y,
                                  DataOutputStream dos) throws IOException {
            int pixel = data.getPixel(x, y);
            dos.writeInt(pixel);
        }

        protected abstract BufferedImage doLoad(DataInputStream dis,
                                                PaletteData palette, Integer transparentPixel, Integer depth,
                                                Integer width, Integer height) throws IOException;
    }

    /**
     * Rebuilds the SWT palette as an IndexColorModel, using depth as the bits per pixel and making
     * the transparent index, when one is set, fully transparent. It then writes each stored index
     * into the raster.
     */
    private class IndexedImageLoader extends ImageLoader {
        protected BufferedImage doLoad(DataInputStream dis,
                                       PaletteData palette, Integer transparentPixel, Integer depth,
                                       Integer width, Integer height) throws IOException {
            RGB[] rgbs = palette.getRGBs();
            byte[] red = new byte[rgbs.length];
            byte[] green = new byte[rgbs.length];
            byte[] blue = new byte[rgbs.length];
            for (int i = 0; i < rgbs.length; i++) {
                RGB rgb = rgbs[i];
                red[i] = (byte) rgb.red;
                green[i] = (byte) rgb.green;
                blue[i] = (byte) rgb.blue;
            }
            // A transparentPixel of -1 means the image has no transparent index.
            final boolean useAlpha = transparentPixel != -1;
            ColorModel colorModel;
            if (useAlpha) {
                colorModel = new IndexColorModel(depth, rgbs.length, red,
                        green, blue, transparentPixel);
            } else {
                colorModel = new IndexColorModel(depth, rgbs.length, red,
                        green, blue);
            }
            BufferedImage result = new BufferedImage(colorModel, colorModel
                    .createCompatibleWritableRaster(width, height), false, null);
            WritableRaster raster = result.getRaster();
            int[] pixelArray = new int[1];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = dis.readInt();
                    pixelArray[0] = pixel;
                    raster.setPixel(x, y, pixelArray);
                }
            }
            return result;
        }
    }

    /**
     * Each record is the int pixel followed by one alpha byte. A global data.alpha other than -1
     * overrides the per-pixel alpha.
     */
    private class RGBAImageLoader extends RGBImageLoader {
        @Override
        protected void writePixel(final ImageData data, final int x, final int y,
                                  DataOutputStream dos) throws IOException {
            super.writePixel(data, x, y, dos);
            int alpha = data.alpha == -1 ? data.getAlpha(x, y) : data.alpha;
            dos.writeByte(alpha);
        }

        @Override
        protected int getResultImageType() {
            return getImageType(true);
        }

        @Override
        protected int getPixelArraySize() {
            return 4;
        }

        @Override
        protected void loadPixel(DataInputStream dis, PaletteData palette,
                                 int[] pixelArray) throws IOException {
            super.loadPixel(dis, palette, pixelArray);
            final byte alpha = dis.readByte();
            // Samples go in the raster's band order of red, green, blue, then alpha.
            pixelArray[3] = alpha;
        }
    }

    /**
     * Returns 4-byte ABGR when alpha is used and 3-byte BGR otherwise; each resize step also uses
     * these types.
     */
    private int getImageType(boolean useAlpha) {
        return useAlpha ? BufferedImage.TYPE_4BYTE_ABGR
                : BufferedImage.TYPE_3BYTE_BGR;
    }

    /**
     * Converts each stored direct pixel to red, green and blue through the palette and writes them
     * as one pixel. The size and type hooks let RGBAImageLoader reuse this loop with an extra
     * alpha band.
     */
    private class RGBImageLoader extends ImageLoader {
        protected BufferedImage doLoad(DataInputStream dis,
                                       PaletteData palette, Integer transparentPixel, Integer depth,
                                       Integer width, Integer height) throws IOException {
            BufferedImage result = new BufferedImage(width, height,
                    getResultImageType());
            WritableRaster raster = result.getRaster();
            int[] pixelArray = new int[getPixelArraySize()];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    loadPixel(dis, palette, pixelArray);
                    raster.setPixels(x, y, 1, 1, pixelArray);
                }
            }
            return result;
        }

        protected int getResultImageType() {
            return getImageType(false);
        }

        protected int getPixelArraySize() {
            return 3;
        }

        protected void loadPixel(DataInputStream dis, PaletteData palette,
                                 int[] pixelArray) throws IOException {
            int pixel = dis.readInt();
            RGB rgb = palette.getRGB(pixel);
            pixelArray[0] = rgb.red;
            pixelArray[1] = rgb.green;
            pixelArray[2] = rgb.blue;
        }
    }

    /**
     * Decodes the bytes with SWT, then picks a loader. Direct palettes use the RGBA loader when a
     * global or per-pixel alpha is present and the RGB loader otherwise. Indexed palettes use the
     * indexed loader and report alpha only when a transparent index is set. useAlphaRef[0]
     * receives that choice, and a decode failure propagates to the job's catch blocks.
     */
    private BufferedImage loadEconomAndCompatible(final ImageFileStorage storage,
                                                  boolean[] useAlphaRef) throws IOException {
        ByteArrayInputStream inputBuff = new ByteArrayInputStream(storage
                .getImageData());
        ImageData data = new ImageData(inputBuff);
        // Locals are nulled so that only the loader keeps the decoded data alive.
        inputBuff = null;
        PaletteData palette = data.palette;
        boolean useAlpha;
        boolean isDataWithAlpha = data.alpha != -1 || data.alphaData != null;
        ImageLoader imageLoader;
        if (palette.isDirect) {
            useAlpha = isDataWithAlpha;
            imageLoader = useAlpha ? new RGBAImageLoader() : new RGBImageLoader();
        } else {
            useAlpha = data.transparentPixel != -1;
            imageLoader = new IndexedImageLoader();
        }
        useAlphaRef[0] = useAlpha;
        imageLoader.setData(data);
        data = null;
        return imageLoader.load();
    }

    /**
     * Draws the source scaled into a new image of the output type, so an indexed source comes out
     * as direct color.
     */
    private BufferedImage resizeWithDrawImage(BufferedImage source, int width,
                                              int height, Object interpolationHintValue, boolean useAlpha) {
        BufferedImage result = new BufferedImage(width, height,
                getImageType(useAlpha));
        Graphics2D g2 = result.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHintValue);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.drawImage(source, 0, 0, width, height, null);
        g2.dispose();
        return result;
    }

    /**
     * Halves both sides each step until a halved side would reach or pass its target, then draws
     * the exact target size; the loop always draws at least once. Example: 1000x800 to 100x80 goes
     * 500x400, 250x200, 125x100, then 100x80.
     */
    private BufferedImage resizeWithBilinearMultistep(BufferedImage[] sourceRef,
                                                      final int width, final int height, final boolean useAlpha) {
        BufferedImage result = sourceRef[0];
        sourceRef[0] = null; // so GC can collect it
        int nextWidth = result.getWidth();
        int nextHeight = result.getHeight();
        boolean iterate = true;
        do {
            nextWidth /= 2;
            nextHeight /= 2;
            if (nextWidth <= width || nextHeight <= height) {
                nextWidth = width;
                nextHeight = height;
                iterate = false; // target size reached, this is the last step
            }
            result = resizeWithDrawImage(result, nextWidth, nextHeight,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR, useAlpha);
        } while (iterate);
        return result;
    }

    public String getFileFormat(final String fileName) {
        // Returns null when the extension is not in the map.
        return getFormatByExtension(UploadImageResource.extractExtension(fileName));
    }

    private String getFormatByExtension(String extension) {
        // Uppercases the extension before lookup; because the keys carry the leading dot, ".jpg"
        // maps to "JPEG".
        return myExtensionMap.get(extension.toUpperCase());
    }

    public String getMimeTypeByExtension(String extension) {
        // Returns null for an unknown extension, because a null format finds no MIME entry.
        return myFormat2MimeType.get(getFormatByExtension(extension));
    }

    public String getFormatByMimeType(String mimeType) {
        // Exact, case-sensitive match, so "image/jpeg" maps to "JPEG".
        return myMimeType2Format.get(mimeType);
    }
}
