/*
 * Collection resource whose items are delivery method resources.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IDeliveryMethods extends IIndexResource<IDeliveryMethod, IDeliveryMethods>
{
}
