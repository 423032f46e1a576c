package com.norlelix.ui;

/**
 * Button listener
 */
public interface ButtonListener
{

	/**
	 * No-op listener, so a button can always call buttonPressed without a null check.
	 */
	static ButtonListener NULL = new ButtonListener()
	{

		@Override
		public void buttonPressed()
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when the button was pressed
	 */
	void buttonPressed();
}
