package com.norlelix.model.datatypes;

import java.util.List;

/**
 * One option, topping or ingredient. The lists hold one entry per class in class order (a single
 * entry without classes); either may be null.
 */
public class SetItem extends ValueItem {
	private static final long serialVersionUID = 1L;

	private final List<String> myPriceDeltas;
	private final List<String> myCodes;
	private final boolean myDefaultItem;

	public SetItem(String value, List<String> priceDeltas, List<String> codes, boolean isDefault) {
		super(value);
		myPriceDeltas = priceDeltas;
		myCodes = codes;
		myDefaultItem = isDefault;
	}

	public List<String> getPriceDelta() {
		return myPriceDeltas;
	}

	public List<String> getCodes() {
		return myCodes;
	}

	public boolean isDefaultItem() {
		return myDefaultItem;
	}
}
