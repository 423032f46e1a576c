/*
 * Change set for a binary resource: raw bytes plus their MIME type.
 */
package com.norlelix.resourcefw.creation;

public interface IBinaryResourceCreation extends IResourceCreation
{
	byte[] getData();

	void setData(byte[] data);

	void setMimeType(String mimeType);
}
