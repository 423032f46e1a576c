/*
 * Collection resource whose items are the binary resources of a shop.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IBinaryResources extends IIndexResource<IBinaryResource, IBinaryResources>
{
}
