package com.norlelix.resourcefw.asyncresources;

/**
 * A resource of the shop server, known by its absolute URL. One instance exists per URL.
 */
public interface IResource
{
	String getUrl();

	/** The include string used when the resource is read without one. */
	String getDefaultInclude();
}
