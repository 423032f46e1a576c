package com.norlelix.ui;

public interface DialogUIListener
{

	/**
	 * No-op listener, so finished can always be called without checking for null.
	 */
	static DialogUIListener NULL = new DialogUIListener()
	{

		@Override
		public void finished(final int state)
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when the dialog was closed
	 * 
	 * @param state the state of the closing (e. g. see. SWT.OK)
	 */
	void finished(final int state);

}
