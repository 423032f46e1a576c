/*
 * Change set for an order item; adds nothing to the base change set.
 */
package com.norlelix.resourcefw.creation;

public interface IOrderItemCreation extends IResourceCreation
{
}
