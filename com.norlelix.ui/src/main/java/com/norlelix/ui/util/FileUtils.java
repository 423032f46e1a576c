/*
 * Static helpers that move data between files, streams, URLs and arrays, sharing no state between
 * calls. The looping helpers read into a fixed buffer until read reports no more data and write or
 * append only the count actually returned. Streams are closed in finally blocks, so they close
 * even when a read or write throws. copyFile, stream2File, file2bytes and bytes2file call
 * GarbageCollector.requestGarbageCollection only after their streams close and no exception
 * escaped.
 */
package com.norlelix.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class FileUtils {
    
    /**
     * Charset used only by urlContent2string to turn the URL's bytes into characters.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    
    /**
     * Copies in 1 MiB chunks. dest is created or truncated. A collection is requested after both
     * streams close.
     */
    public static void copyFile(File src, File dest) throws IOException {
        // A fresh 1 MiB buffer is allocated on every call, so concurrent copies do not share it.
        final byte[] buffer = new byte[1024 * 1024];
        // Starts at 1 only to enter the loop. read returns -1 at end of stream, which stops it.
        int actuallyRead = 1;
        FileOutputStream outStream = null;
        InputStream inStream = null;
        try {
            outStream = new FileOutputStream(dest);
            inStream = new FileInputStream(src);

            // Any non-positive count ends the loop; with this non-empty buffer read returns -1 at
            // end of stream.
            while (actuallyRead > 0) {
                actuallyRead = inStream.read(buffer);
                if (actuallyRead > 0) {
                    // Only the bytes read are written, so a final 300-byte chunk does not carry
                    // stale bytes from the previous 1 MiB chunk.
                    outStream.write(buffer, 0, actuallyRead);
                }
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }
        GarbageCollector.requestGarbageCollection();
    }
    
    /**
     * Also closes src, so the caller's stream is unusable afterwards.
     */
    public static void stream2File(InputStream src, File dest) throws IOException {
        final byte[] buffer = new byte[1024 * 1024];
        int actuallyRead = 1;
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dest);
            while (actuallyRead > 0) {
                actuallyRead = src.read(buffer);
                if (actuallyRead > 0) {
                    outStream.write(buffer, 0, actuallyRead);
                }
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (src != null) {
                src.close();
            }
        }
        GarbageCollector.requestGarbageCollection();
    }
    
    /**
     * Decodes as UTF-8. An IOException is rethrown unchecked.
     */
    public static String urlContent2string(URL url) {
        try {
            // Chunks of up to 64K chars are appended here in order.
            StringBuffer stringBuffer = new StringBuffer();
            InputStreamReader reader = new InputStreamReader(url.openStream(), DEFAULT_ENCODING);
            try {
                int actuallyRead = 1;
                final char[] charBuffer = new char[64 * 1024];
                while (actuallyRead > 0) {
                    actuallyRead = reader.read(charBuffer);
                    if (actuallyRead > 0) {
                        stringBuffer.append(charBuffer, 0, actuallyRead);
                    }
                }
                return stringBuffer.toString();
            } finally {
                // Closing the reader also closes the stream opened from the URL.
                reader.close();
            }
        } catch (IOException ex) {
            // Covers failures from openStream, read and close alike, so callers need not declare
            // IOException.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * The array is sized from file.length(). If the stream ends before it fills, an IOException is
     * thrown.
     */
    public static byte[] file2bytes(File file) throws IOException {
        InputStream inStream = new FileInputStream(file);
        byte[] result;
        try {
            long length = file.length();
            // A zero-length file yields an empty array, the loop is skipped and it is returned.
            result = new byte[(int)length];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so offset advances by each count: for a
            // 10-byte file, reads of 6 then 4 reach offset 10; a -1 at offset 6 leads to the throw
            // below.
            while (offset < result.length &&
                    (numRead=inStream.read(result, offset, result.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < result.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
        } finally {
            inStream.close();
        }
        GarbageCollector.requestGarbageCollection();
        return result;
    }
    
    /**
     * Overwrites any existing file.
     */
    public static void bytes2file(byte[] bytes, File file) throws IOException {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // The whole array is written in one call; an empty array leaves an empty file.
            outStream.write(bytes);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
        GarbageCollector.requestGarbageCollection();
    }
    
    public static boolean fileExists(String fileName) {
        // A relative name is resolved against the process's working directory.
        return new File(fileName).exists();
    }
}
