package com.norlelix.model.datatypes;

import java.util.List;

/**
 * One choice of an enum attribute. The lists hold one entry per class in class order (a single
 * entry without classes); either may be null.
 */
public class EnumItem extends ValueItem {
	private static final long serialVersionUID = 1L;

	private final List<String> myPriceDeltas;
	private final List<String> myCodes;

	public EnumItem(String value, List<String> priceDeltas, List<String> codes) {
		super(value);
		myPriceDeltas = priceDeltas;
		myCodes = codes;
	}

	public List<String> getPriceDelta() {
		return myPriceDeltas;
	}

	public List<String> getCodes() {
		return myCodes;
	}
}
