package com.norlelix.ui;

/**
 * ActivationListeners react on activations of an component (e. g. click on
 * icon)
 */
public interface ActivationListener
{

	/**
	 * No-op listener to pass instead of null, so callers can always invoke activationPerformed.
	 */
	static ActivationListener NULL = new ActivationListener()
	{

		@Override
		public void activationPerformed(final Object activated)
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when the component was activated
	 * 
	 * @param activated the activated object
	 */
	void activationPerformed(Object activated);
}
