package com.norlelix.resourcefw.creation;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;

/**
 * A change set: the data of a new item of a collection, or the changes to an existing resource.
 */
public interface IResourceCreation
{
	/** The collection a new item goes into; null for the changes to an existing resource. */
	IIndexResource getIndexResource();

	/** The resource being changed; null for a new item. */
	ISimpleResource getSimpleResource();
}
