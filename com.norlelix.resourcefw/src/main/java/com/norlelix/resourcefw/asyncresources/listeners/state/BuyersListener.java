/*
 * Collection-state listener typed for buyers; concrete subclasses implement both child callbacks.
 */
package com.norlelix.resourcefw.asyncresources.listeners.state;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IBuyers;

public abstract class BuyersListener implements IndexResourceStateListener<IBuyer, IBuyers>
{
}
