package com.norlelix.ui.config;

import org.eclipse.swt.SWT;

/**
 *
 * Simple container of different keyboard shortcuts keycodes.
 */
public interface ShortcutKeycodes {

    /**
     *
     * Set of keycodes modified with Ctrl
     */
    public interface ModifiedWithCtrl
	{
		/**
		 * Read from the message bundle when the interface is initialised; a non-numeric entry
		 * makes that initialisation fail.
		 */
		@SuppressWarnings("synthetic-access")
		int SAVE = Integer.parseInt(Messages.getString("ShortcutKeycodes.Save"));
		@SuppressWarnings("synthetic-access")
		int UNDO = Integer.parseInt(Messages.getString("ShortcutKeycodes.Undo"));
		@SuppressWarnings("synthetic-access")
		int REDO = Integer.parseInt(Messages.getString("ShortcutKeycodes.Redo"));
		@SuppressWarnings("synthetic-access")
		int CUT = Integer.parseInt(Messages.getString("ShortcutKeycodes.Cut"));
		@SuppressWarnings("synthetic-access")
		int COPY = Integer.parseInt(Messages.getString("ShortcutKeycodes.Copy"));
		@SuppressWarnings("synthetic-access")
		int PASTE = Integer.parseInt(Messages.getString("ShortcutKeycodes.Paste"));
		/**
		 * These codes are fixed here rather than read from the bundle.
		 */
		int MOVE_UP = SWT.ARROW_UP;
		int MOVE_DOWN = SWT.ARROW_DOWN;
	}

	/**
	 * Lonely buttons (would it be a lonely planet then?)
	 */
	public interface WithoutModifiers {
	    int EDIT = SWT.F2;
	}
}
