package com.norlelix.ui;

/**
 * Listener on a navigation panel
 */
public interface NavigationPanelListener extends SelectionListener, ActivationListener, PositionListener
{

	/**
	 * Will be invoked when the panel change from not empty to empty state or
	 * other way way around
	 */
	void emptyStateChanged();
}
