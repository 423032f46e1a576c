/*
 * Collection resource whose items are tag resources.
 */
package com.norlelix.resourcefw.asyncresources;

public interface ITags extends IIndexResource<ITag, ITags>
{
}
