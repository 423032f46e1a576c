/*
 * Copies a bundled native library from the plug-in's "native/" resources into the local store and
 * returns the copy's file path. It also reports whether the process runs on Windows by reading the
 * OS environment variable. prepareLibrary reuses an existing non-empty file, so copying happens
 * only when the file is missing or zero-length.
 */
package com.norlelix.ui.platform.windows;

import com.norlelix.ui.Activator;
import com.norlelix.util.LocalStoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 provides API to find and extract a library into the local store.
 */
public class LibraryUtil {

    /**
     * The library file name is joined to the local store directory, so the cached copy sits
     * directly inside that directory.
     */
    private static String getLibraryPath(String library) {
        return LocalStoreUtil.getLocalStorePath() + File.separator + library;
    }

    private static String getLibraryResource(String library) {
        return "native/" + library;
    }

    public static String prepareLibrary(String library) {
        String libraryPath = getLibraryPath(library);
        File libFile = new File(libraryPath);
        // A zero-length file counts as missing, so an empty file left by an earlier failed copy is
        // extracted again.
        if (!(libFile.exists()) || libFile.length() == 0) {
            URL libraryUrl = (Activator.getInstance().getBundle().getResource(getLibraryResource(library)));

            byte[] buffer = new byte[10240];
            // Starts at 1 so the loop runs at least once; read returns -1 at end of stream, which
            // ends the loop.
            int actuallyRead = 1;

            FileOutputStream libStream = null;
            InputStream inStream = null;
            try {
                try {
                    libStream = new FileOutputStream(libraryPath);
                    inStream = libraryUrl.openStream();

                    while (actuallyRead > 0) {
                        actuallyRead = inStream.read(buffer);
                        // Keeps the final -1 end-of-stream result from reaching write.
                        if (actuallyRead > 0) { // safety
                            libStream.write(buffer, 0, actuallyRead);
                        }
                    }
                } finally {
                    // Both streams are closed whether or not copying succeeds, the output stream
                    // first.
                    if (libStream != null) {
                        libStream.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                }
            } catch (IOException e) {
                // I/O failures surface as unchecked exceptions, so callers need not declare
                // IOException.
                throw new RuntimeException(e);
            }
        }
        return libraryPath;
    }

    public static boolean isWindows() {
        // Only this variable is checked, case-insensitively by prefix; when it is unset the result
        // is false.
        String os = System.getenv("OS");

        if (os != null && os.toLowerCase().startsWith("windows")) {
            return true;
        }

        return false;
    }
}
