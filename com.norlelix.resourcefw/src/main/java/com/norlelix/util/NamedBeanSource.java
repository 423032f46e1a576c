package com.norlelix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Named values made from a map: each key is an internal name, its display name is the key's
 * translation, and the value is the mapped text, translated when a value translation is given.
 * Items are sorted by internal name; the first is the default.
 */
public class NamedBeanSource {
	private final List<NamedBean> myItems = new ArrayList<NamedBean>();

	public NamedBeanSource(Properties map, ITranslation<String, String> nameTranslation, ITranslation<String, String> valueTranslation) {
		for (String key : new TreeSet<String>(map.stringPropertyNames())) {
			String value = map.getProperty(key);
			myItems.add(new NamedBean(key, nameTranslation.translate(key),
					valueTranslation == null ? value : valueTranslation.translate(value)));
		}
	}

	/**
	 * The items; the list may be added to.
	 */
	public List<NamedBean> getItems() {
		return myItems;
	}

	/**
	 * The first item, or null when there is none.
	 */
	public NamedBean getDefaultItem() {
		return myItems.isEmpty() ? null : myItems.get(0);
	}

	/**
	 * Null when no item has that name.
	 */
	public NamedBean getItemByInternalName(String internalName) {
		for (NamedBean item : myItems) {
			if (item.getInternalName().equals(internalName)) {
				return item;
			}
		}
		return null;
	}
}
