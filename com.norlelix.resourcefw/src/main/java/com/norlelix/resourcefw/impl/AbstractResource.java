package com.norlelix.resourcefw.impl;

import com.norlelix.resourcefw.asyncresources.IResource;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A resource object; there is one per URL (see Server.resource), also after deserialization.
 */
public abstract class AbstractResource implements IResource, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String myUrl;
	private volatile boolean myLoaded;

	protected AbstractResource(String url)
	{
		myUrl = url;
	}

	public String getUrl()
	{
		return myUrl;
	}

	public String getDefaultInclude()
	{
		return "";
	}

	/** Whether the server's data of the resource arrived. */
	public boolean isLoaded()
	{
		return myLoaded;
	}

	protected void setLoaded()
	{
		myLoaded = true;
	}

	/** Takes the element the server sent for this resource and tells the listeners what changed. */
	public abstract void apply(Node element);

	/** The state listeners that also want to hear about operations on the resource. */
	public abstract Iterable<?> getStateListeners();

	protected abstract void initTransientState();

	protected Object readResolve() throws ObjectStreamException
	{
		initTransientState();
		return Server.get().canonical(this);
	}

	@Override
	public String toString()
	{
		return myUrl;
	}
}
