package com.norlelix.ui;

import org.eclipse.swt.widgets.Event;

/**
 * A mouse selection listener
 * 
 * @see #NULL
 */
public interface MouseSelectionListener
{

	/**
	 * No-op listener, so callers can deliver the full sequence of events without null checks. That
	 * sequence is mouseDown, then optionally dragStarted, dragPositionChanged and dragFinished,
	 * then mouseUp.
	 */
	static MouseSelectionListener NULL = new MouseSelectionListener()
	{

		@Override
		public void mouseDown(final Event event)
		{
			// nothing
		}

		@Override
		public void mouseUp(final boolean mouseExit)
		{
			// nothing
		}

		@Override
		public void dragStarted(final Event event)
		{
			// nothing
		}

		@Override
		public void dragPositionChanged(final Event event)
		{
			// nothing
		}

		@Override
		public void dragFinished()
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when the mouse was pressed
	 * 
	 * @param event the mouse event
	 */
	void mouseDown(Event event);

	/**
	 * Will be invoked when the mouse was up
	 * 
	 * @param mouseExit <code>true</code>
	 *            when the mouse has left the widget
	 */
	void mouseUp(boolean mouseExit);

	/**
	 * Will be invoked when the selection drag was started
	 * 
	 * @param event the mouse event
	 */
	void dragStarted(Event event);

	/**
	 * Will be invoked when the drag position was changed
	 * 
	 * @param event the mouse event
	 */
	void dragPositionChanged(Event event);

	/**
	 * Will be invoked when the drag was finished
	 */
	void dragFinished();
}
