/*
 * Collection resource whose items are payment method resources.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IPaymentMethods extends IIndexResource<IPaymentMethod, IPaymentMethods>
{
}
