/*
 * Holds one global exit action. exit() runs it and throws a NullPointerException if
 * setExitPerformer was never called.
 */
package com.norlelix.ui.util;

public class ExitUtil {
    
    private static Runnable ourExitPerformer;

    public static void setExitPerformer(Runnable exitPerformer) {
        ExitUtil.ourExitPerformer = exitPerformer;        
    }
    
    public static void exit() {
        ourExitPerformer.run();
    }

}
