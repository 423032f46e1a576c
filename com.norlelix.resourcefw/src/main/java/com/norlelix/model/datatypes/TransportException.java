package com.norlelix.model.datatypes;

import java.io.IOException;

/**
 * The shop server could not be reached or did not answer.
 */
public class TransportException extends IOException {
	private static final long serialVersionUID = 1L;

	public TransportException(String message) {
		super(message);
	}
}
