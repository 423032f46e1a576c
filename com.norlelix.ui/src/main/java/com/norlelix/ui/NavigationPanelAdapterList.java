/*
 * Forwards each NavigationPanelListener event to every registered listener, so one panel callback
 * can feed several consumers. Listeners are called in registration order on the caller's thread,
 * and an exception from one stops delivery to those after it.
 */
package com.norlelix.ui;

import java.util.LinkedList;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Registerable {@link NavigationPanelListener}s
 */
public class NavigationPanelAdapterList implements NavigationPanelListener
{

	/**
	 * No removal is offered, so listeners stay for the list's lifetime. A listener added twice is
	 * called twice per event, and adding a listener from inside a callback makes the running loop
	 * throw ConcurrentModificationException.
	 */
	private final LinkedList<NavigationPanelListener> myListeners = new LinkedList<NavigationPanelListener>();

	/**
	 * Add a new listener to this list of listeners
	 * 
	 * @param listener the listener to add
	 */
	public void addListener(final NavigationPanelListener listener)
	{
		// LinkedList accepts null here, but the next dispatched event then fails with a
		// NullPointerException.
		this.myListeners.add(listener);
	}

	@Override
	public void beforeSelectionChanged(final Object selectedItem)
	{
		for (NavigationPanelListener listener : this.myListeners)
		{
			listener.beforeSelectionChanged(selectedItem);
		}
	}

	@Override
	public void selectionChanged(final Object selectedItem)
	{
		for (NavigationPanelListener listener : this.myListeners)
		{
			listener.selectionChanged(selectedItem);
		}
	}

	@Override
	public void activationPerformed(final Object activatedItem)
	{
		for (NavigationPanelListener listener : this.myListeners)
		{
			listener.activationPerformed(activatedItem);
		}
	}

	@Override
	public void emptyStateChanged()
	{
		for (NavigationPanelListener listener : this.myListeners)
		{
			listener.emptyStateChanged();
		}
	}

	@Override
	public void positionChanged(final Rectangle position)
	{
		for (NavigationPanelListener listener : this.myListeners)
		{
			listener.positionChanged(position);
		}
	}
}
