package com.norlelix.ui.model.image;

import com.norlelix.ui.util.FileUtils;
import com.norlelix.util.FileSystem;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * This class wraps a temporary File that contains Image data.
 *
 * - An existing file can be wrapped to be used.
 * - The given data buffer is getting stored to a new temp file that is deleted when this object
 *   is finalized.
 *   
 * This class has a means to be serializable in order to be used persistent.
 */
public class ImageFileStorage implements Serializable {
    
    private static final long serialVersionUID = 1L;

    // File that acts as image storage:
    private File myTempFile;

    /**
     * Creates a new storage by writing the given data to a new temp file.
     * 
     * @param prefix the prefix of the new temp file
     * @param suffix the suffix of the new temp file
     * @param imageBytes the image data
     * @throws IOException in case of error creating the file
     */
    public ImageFileStorage(String prefix, String suffix, byte[] imageBytes) throws IOException {
        // If the file cannot be created or written, the constructor throws and no storage exists.
        myTempFile = FileSystem.createTempFile(prefix, suffix);
        FileUtils.bytes2file(imageBytes, myTempFile);
    }

    /**
     * Creates a new storage wrapping an existing file.
     * 
     * @param tempFile the temp file
     */
    public ImageFileStorage(File tempFile) {
        // The wrapped file is also deleted on finalization, just like one created here.
        myTempFile = tempFile;
    }

    /**
     * Returns an ImageInputStream, by which the image data can be read.
     * 
     * @return the InputStream, <code>null</code> in case of error
     */
    public ImageInputStream getInputStream() {
        try {
            // Callers must handle null, which is returned when the file cannot be opened.
            return ImageIO.createImageInputStream(myTempFile);
        }
        catch (IOException ex) {
            LogUtil.error("Error reading temp file in ImageFileStorage", ex);
            return null;
        }
    }

    /**
     * Reads the image data from the file into a buffer.
     * 
     * @return the image data, <code>null</code> in case of error
     */
    public byte[] getImageData() {
        try {
            return FileUtils.file2bytes(myTempFile);
        }
        catch (IOException ex) {
            LogUtil.error("Error reading temp file in ImageFileStorage", ex);
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Deletion happens only when the garbage collector finalizes this object; a failed delete
        // is ignored.
        myTempFile.delete();
    }

    //
    // Non-Transient fields' Serialization methods:
    //
    /**
     * For serialization reasons.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order written here (file, size, bytes) is the order readObject reads back.
        out.writeObject(myTempFile);

        // Getting and storing image data allow the object to be independent
        // to file locations and keeps things tidy:
        byte[] data = getImageData();
        if (data == null) {
            throw new IOException("Cannot read temp file in ImageFileStorage: " + myTempFile);
        }
        int size = data.length;
        out.writeInt(size);
        out.writeObject(data);
    }

    /**
     * For serialization reasons.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        
        // Como el objeto puede deserializarse en otra maquina, el path del archivo temporal
        // tambien va a ser otro. Por eso se usa solo la extension del archivo y se crea un archivo
        // temporal nuevo en el directorio temporal de la maquina actual.
        String tempFileName = ((File) in.readObject()).getName();
        int dot = tempFileName.lastIndexOf('.');
        String suffix = dot >= 0 ? tempFileName.substring(dot) : null;
        myTempFile = File.createTempFile("img", suffix, new File(getTempPath()));

        int size = in.readInt();
        // The size is read to keep the stream order; the array is then replaced by the one read
        // next.
        byte[] data = new byte[size];
        data = (byte[]) in.readObject();
        FileUtils.bytes2file(data,myTempFile);
    }

    /**
     * Devuelve el directorio temporal en el sistema actual.
     */
    private String getTempPath() throws IOException{
        // Creates a throwaway temp file only to learn the directory, cutting its name off. For
        // example "/tmp/delme123.2" gives "/tmp/", with the trailing separator kept.
        File probe = FileSystem.createTempFile("delme", "2");
        probe.delete();
        return probe.getAbsolutePath().replaceAll("delme.*$", "");
    }

}
