/*
 * Callback asked whether the application may exit, given a runnable that can carry out the exit
 * later; ExitConfirmer treats false as a veto.
 */
package com.norlelix.ui.util;

public interface ConfirmExitListener {
    boolean confirmExit(Runnable delayedExitPerformer);
}
