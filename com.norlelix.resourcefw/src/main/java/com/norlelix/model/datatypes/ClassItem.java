package com.norlelix.model.datatypes;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A class (size or variant) of a product with its price, code and loyalty points. Items are equal
 * by name, so an item parsed again finds the one kept as a map key.
 */
public class ClassItem extends ValueItem {
	private static final long serialVersionUID = 1L;

	private final String myPrice;
	private final boolean myDefaultItem;
	private String myCode;
	private BigDecimal myPointsEarned;
	private BigDecimal myPointsRequired;

	/**
	 * @param price encoded money text, may be null
	 */
	public ClassItem(String value, String price, boolean isDefault) {
		super(value);
		myPrice = price;
		myDefaultItem = isDefault;
	}

	public String getPrice() {
		return myPrice;
	}

	public boolean isDefaultItem() {
		return myDefaultItem;
	}

	public String getCode() {
		return myCode;
	}

	public void setCode(String code) {
		myCode = code;
	}

	public BigDecimal getPointsEarned() {
		return myPointsEarned;
	}

	public void setPointsEarned(BigDecimal pointsEarned) {
		myPointsEarned = pointsEarned;
	}

	public BigDecimal getPointsRequired() {
		return myPointsRequired;
	}

	public void setPointsRequired(BigDecimal pointsRequired) {
		myPointsRequired = pointsRequired;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ClassItem && Objects.equals(getValue(), ((ClassItem) obj).getValue());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getValue());
	}
}
