/*
 * Implements each of the five NavigationPanelListener callbacks as a no-op that ignores its
 * argument, including null. Subclasses therefore override only the events they care about.
 */
package com.norlelix.ui;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Adapter for {@link NavigationPanelListener}
 */
public class NavigationPanelAdapter implements NavigationPanelListener
{

	@Override
	public void beforeSelectionChanged(final Object selectedItem)
	{
		// nothing
	}

	@Override
	public void selectionChanged(final Object selectedItem)
	{
		// nothing
	}

	@Override
	public void activationPerformed(final Object activatedItem)
	{
		// nothing
	}

	@Override
	public void emptyStateChanged()
	{
		// nothing
	}

	@Override
	public void positionChanged(final Rectangle position)
	{
		// nothing
	}
}
