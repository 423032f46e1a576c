package com.norlelix.model.datatypes;

import java.io.Serializable;

/**
 * Payment state of an order: "accepted", "pending", "rejected" or "refunded".
 */
public class OrderPaymentStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String myStatus;

	public OrderPaymentStatus(String status) {
		myStatus = status;
	}

	public String getStatus() {
		return myStatus;
	}
}
