/*
 * Keeps the last element the server sent for one resource and reads typed fields out of it. apply
 * swaps the element in, clears the value cache, hands nested collections to applyNested and marks
 * the resource loaded. Only if the element changed does it tell the listeners. Getters parse child
 * text on every call, while value caches objects made from a child until the next apply.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IResourceCreation;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A single resource holding the element the server last sent for it.
 */
public abstract class SimpleResource<T> extends AbstractResource implements ISimpleResource<T>
{
	private static final long serialVersionUID = 1L;

	private Node myData;
	private transient Map<String, Object> myValues;
	private transient List<SimpleResourceStateListener<T>> myListeners;

	protected SimpleResource(String url)
	{
		super(url);
		initTransientState();
	}

	@Override
	protected void initTransientState()
	{
		myListeners = new CopyOnWriteArrayList<SimpleResourceStateListener<T>>();
		myValues = new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	protected T self()
	{
		return (T) this;
	}

	/** The element last sent by the server; not to be changed. */
	public synchronized Node getElement()
	{
		// Before any apply this is a fresh childless element named by the URL's kind, so getters
		// read an empty element instead of failing.
		return myData == null ? new Node(Server.kind(getUrl())) : myData;
	}

	@Override
	public void apply(Node element)
	{
		boolean changed;
		synchronized (this)
		{
			// The element is compared and swapped under the lock, together with clearing the
			// cache, so value never returns an object made from the previous element. The first
			// apply always counts as a change, since no element equals null.
			changed = !element.equals(myData);
			myData = element;
			myValues.clear();
		}
		applyNested(element);
		// Nested collections are filled and the resource is marked loaded before listeners run, on
		// the caller's thread and outside the lock.
		setLoaded();
		if (changed)
		{
			notifyResourceStateChanged(self());
		}
	}

	/** Takes the collections the element holds (an order's items and logs). */
	protected void applyNested(Node element)
	{
	}

	public void notifyResourceStateChanged(T resource)
	{
		for (SimpleResourceStateListener<T> listener : myListeners)
		{
			listener.onChange(resource);
		}
	}

	public void addResourceStateListener(SimpleResourceStateListener<T> listener)
	{
		myListeners.add(listener);
	}

	public void removeResourceStateListener(SimpleResourceStateListener<T> listener)
	{
		myListeners.remove(listener);
	}

	@Override
	public Iterable<?> getStateListeners()
	{
		return myListeners;
	}

	public IResourceCreation getResourceCreation()
	{
		return new Creation(this, null);
	}

	protected String text(String name)
	{
		return getElement().text(name);
	}

	protected Boolean bool(String name)
	{
		String text = text(name);
		// Boolean.valueOf gives true only for true, in any letter case; yes or 1 read as false.
		return text == null ? null : Boolean.valueOf(text.trim());
	}

	protected BigDecimal decimal(String name)
	{
		String text = text(name);
		// Text that is not a decimal number throws NumberFormatException.
		return text == null ? null : new BigDecimal(text.trim());
	}

	protected Date date(String name)
	{
		String text = text(name);
		if (text == null)
		{
			return null;
		}
		// parseBest tries OffsetDateTime first. Text without an offset falls back to LocalDateTime
		// in the system zone, and unparsable text throws DateTimeParseException.
		TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parseBest(text.trim(), OffsetDateTime::from, LocalDateTime::from);
		return Date.from(time instanceof OffsetDateTime ? ((OffsetDateTime) time).toInstant()
			: ((LocalDateTime) time).atZone(ZoneId.systemDefault()).toInstant());
	}

	/** The resource a child element refers to by its path. */
	@SuppressWarnings("unchecked")
	protected <R> R ref(String name)
	{
		String path = text(name);
		return path == null ? null : (R) Server.get().resource(Server.get().absolute(path.trim()));
	}

	/** A collection resource below this one. */
	@SuppressWarnings("unchecked")
	protected <R> R index(String name)
	{
		return (R) Server.get().resource(getUrl() + "/" + name);
	}

	/** The value made from a child element (null when it is missing), made once per data. */
	@SuppressWarnings("unchecked")
	protected synchronized <V> V value(String name, Function<Node, V> maker)
	{
		if (!myValues.containsKey(name))
		{
			Node child = getElement().child(name);
			// A missing child caches null too, so the containsKey check stops it from being looked
			// up again until apply clears the map.
			myValues.put(name, child == null ? null : maker.apply(child));
		}
		return (V) myValues.get(name);
	}

	public static String formatDate(Date date)
	{
		// Writes the instant with the system zone's offset, which date reads back to the same
		// instant.
		return date == null ? null : OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
