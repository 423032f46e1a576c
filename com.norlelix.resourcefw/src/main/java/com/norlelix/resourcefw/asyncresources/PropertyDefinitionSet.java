/*
 * Keeps a product's properties as text by name and converts them on access. Points become
 * BigDecimal through plain strings. Pictures and thumbnails are stored as server paths and turned
 * back into resources through the Server singleton.
 */
package com.norlelix.resourcefw.asyncresources;

import com.norlelix.resourcefw.impl.Server;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a product by name: price (encoded money text), code, loyalty points, picture
 * and thumbnail (paths of binary resources).
 */
public class PropertyDefinitionSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, String> myItems = new LinkedHashMap<String, String>();

	/** Sets a property; a null value clears it. */
	public void addItem(String name, String value)
	{
		// A null value keeps the key, so getItems still lists the name while the typed getters
		// return null.
		myItems.put(name, value);
	}

	/** The properties by name, in order. */
	public Map<String, String> getItems()
	{
		// Read-only view that still reflects later addItem calls.
		return Collections.unmodifiableMap(myItems);
	}

	public String getPrice()
	{
		return myItems.get("price");
	}

	public void setPrice(String price)
	{
		addItem("price", price);
	}

	public String getCode()
	{
		return myItems.get("code");
	}

	public void setCode(String code)
	{
		addItem("code", code);
	}

	public BigDecimal getPointsEarned()
	{
		return decimal("points_earned");
	}

	public void setPointsEarned(BigDecimal points)
	{
		// toPlainString avoids exponent form, so 1E+2 is stored as "100" and reads back as 100.
		addItem("points_earned", points == null ? null : points.toPlainString());
	}

	public BigDecimal getPointsRequired()
	{
		return decimal("points_required");
	}

	public void setPointsRequired(BigDecimal points)
	{
		addItem("points_required", points == null ? null : points.toPlainString());
	}

	public IBinaryResource getPicture()
	{
		return binary("picture");
	}

	public void setPicture(IBinaryResource picture)
	{
		// Stores the server path of the resource URL rather than the URL itself; binary() makes it
		// absolute again.
		addItem("picture", picture == null ? null : Server.get().path(picture.getUrl()));
	}

	public IBinaryResource getThumbnail()
	{
		return binary("thumbnail");
	}

	public void setThumbnail(IBinaryResource thumbnail)
	{
		addItem("thumbnail", thumbnail == null ? null : Server.get().path(thumbnail.getUrl()));
	}

	private BigDecimal decimal(String name)
	{
		String value = myItems.get(name);
		// The text is trimmed before parsing; text that is not a number makes the getter throw
		// NumberFormatException.
		return value == null ? null : new BigDecimal(value.trim());
	}

	private IBinaryResource binary(String name)
	{
		String path = myItems.get(name);
		// Turns the stored path into an absolute URL and asks the server for the one resource at
		// that URL; the cast expects a binary resource there.
		return path == null ? null : (IBinaryResource) Server.get().resource(Server.get().absolute(path));
	}
}
