/*
 * Change set for a buyer; adds nothing to the base change set.
 */
package com.norlelix.resourcefw.creation;

public interface IBuyerCreation extends IResourceCreation
{
}
