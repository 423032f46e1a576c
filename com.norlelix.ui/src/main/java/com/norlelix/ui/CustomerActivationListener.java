package com.norlelix.ui;

import com.norlelix.resourcefw.asyncresources.IBuyer;

/**
 * Like {@link ActivationListener} but for {@link IBuyer}s
 */

public interface CustomerActivationListener
{

	/**
	 * No-op listener for callers that need no buyer activation callback. It lets them always call
	 * activationPerformed.
	 */
	static CustomerActivationListener NULL = new CustomerActivationListener()
	{

		@Override
		public void activationPerformed(final IBuyer activated)
		{
			// nothing
		}
	};

	/**
	 * See. {@link ActivationListener#activationPerformed(Object)}.
	 * 
	 * @param activated see. {@link ActivationListener#activationPerformed(Object)}
	 */
	void activationPerformed(final IBuyer activated);
}
