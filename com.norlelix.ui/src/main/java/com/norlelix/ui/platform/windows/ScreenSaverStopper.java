package com.norlelix.ui.platform.windows;

/**
 * Wrapper of the native screen saver stopping library
 */
public class ScreenSaverStopper
{
private static final String LIBRARY = "StopScreenSaver.dll";
private static ScreenSaverStopper ourInstance;

/**
 * The native library is loaded on Windows and the instance is created
 * when the class is initialized.
 */
static {
    // The DLL is loaded only on Windows, but the instance is created everywhere, so getInstance
    // never returns null.
    if (LibraryUtil.isWindows()) {
        System.load(LibraryUtil.prepareLibrary(LIBRARY));
    }
    
    ourInstance = new ScreenSaverStopper();
}

public static ScreenSaverStopper getInstance()
{
    return ourInstance;
}

private ScreenSaverStopper()
{
}

private native void stopScreenSaver();

public void killScreenSaver()
{
    // The native method is called only where the static block loaded its library.
    if (LibraryUtil.isWindows()) {
        stopScreenSaver();
    }
}
}
