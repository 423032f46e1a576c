package com.norlelix.resourcefw.asyncresources;

public interface IBinaryResource extends ISimpleResource<IBinaryResource>
{
	/** Valid once the resource was read. */
	String getMimeType();

	/** Valid once the resource was read. */
	byte[] getData();
}
