package com.norlelix.ui;

import java.util.Calendar;

public interface DateSelectionListener
{

	/**
	 * No-op listener, so selectionChanged can always be invoked without checking for null.
	 */
	static DateSelectionListener NULL = new DateSelectionListener()
	{

		@Override
		public void selectionChanged(final Calendar selected)
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when the selected date was changed
	 * 
	 * @param selected the new selected date
	 */
	void selectionChanged(Calendar selected);

}
