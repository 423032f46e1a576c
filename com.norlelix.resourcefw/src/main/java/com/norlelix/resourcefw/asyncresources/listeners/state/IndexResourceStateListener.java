package com.norlelix.resourcefw.asyncresources.listeners.state;

/**
 * Told when items come into or leave a collection resource; called on the UI thread.
 */
public interface IndexResourceStateListener<R, I>
{
	void onChildAdded(R resource);

	void onChildRemoved(R resource);
}
