package com.norlelix.ui;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Listener;

/**
 * Listeners to interact with users inputs
 */
public interface InputListenersSupplier
{

	/**
	 * Unlike the other NULL objects this one returns null from both getters. Callers must
	 * therefore handle a null listener and skip registering it.
	 */
	static InputListenersSupplier NULL = new InputListenersSupplier()
	{

		@Override
		public KeyListener getKeyListener()
		{
			return null;
		}

		@Override
		public Listener getMouseWheelListener()
		{
			return null;
		}
	};

	/**
	 * @return Returns the key listener or null if none
	 */
	KeyListener getKeyListener();

	/**
	 * @return Returns the mouse wheel listener or null if none
	 */
	Listener getMouseWheelListener();
}
