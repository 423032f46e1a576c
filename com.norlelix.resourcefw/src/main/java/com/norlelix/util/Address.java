/*
 * Holds the parts of a postal address as plain strings that callers read and set freely. Nothing
 * checks or combines them, so any part may be null. Whether the single line or the two lines are
 * filled is up to the caller.
 */
package com.norlelix.util;

import java.io.Serializable;

/**
 * A postal address: either one street line or two address lines, a street number, postal code and
 * city.
 */
public class Address implements Serializable {
	/**
	 * A fixed serial version keeps stored addresses readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The single street line, kept apart from the two address lines.
	 */
	private String myAddress;
	private String myAddress1;
	private String myAddress2;
	private String myStreetNumber;
	private String myPostalCode;
	private String myCity;

	public String getAddress() {
		return myAddress;
	}

	public void setAddress(String address) {
		myAddress = address;
	}

	public String getAddress1() {
		return myAddress1;
	}

	public void setAddress1(String address1) {
		myAddress1 = address1;
	}

	public String getAddress2() {
		return myAddress2;
	}

	public void setAddress2(String address2) {
		myAddress2 = address2;
	}

	public String getStreetNumber() {
		return myStreetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		myStreetNumber = streetNumber;
	}

	public String getPostalCode() {
		return myPostalCode;
	}

	public void setPostalCode(String postalCode) {
		myPostalCode = postalCode;
	}

	public String getCity() {
		return myCity;
	}

	public void setCity(String city) {
		myCity = city;
	}
}
