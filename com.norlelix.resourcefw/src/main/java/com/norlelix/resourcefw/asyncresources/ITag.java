/*
 * Single tag resource with nothing beyond the shared resource contract.
 */
package com.norlelix.resourcefw.asyncresources;

public interface ITag extends ISimpleResource<ITag>
{
}
