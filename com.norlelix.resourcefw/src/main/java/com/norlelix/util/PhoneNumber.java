/*
 * Wraps a phone number as given: unchecked, unchangeable and serializable with a fixed version.
 */
package com.norlelix.util;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myPhoneNumber;

	public PhoneNumber(String phoneNumber) {
		myPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return myPhoneNumber;
	}
}
