/*
 * Single order resource with its shop, buyer, workflow state, delivery times, loyalty points,
 * attributes and payment details. Its item and log collections are present only when the read
 * included them.
 */
package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.IOrderCore;
import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.OrderPaymentStatus;

import java.math.BigDecimal;
import java.util.Date;

public interface IOrder extends ISimpleResource<IOrder>, IOrderCore
{
	IShop getShop();

	/**
	 * Narrows IOrderCore.getBuyer to the buyer resource type, so this one method serves callers of
	 * both interfaces.
	 */
	IBuyer getBuyer();

	String getOrderRef();

	IWorkflowState getWorkflowState();

	boolean isSeen();

	boolean isAsapDelivery();

	Date getCreatedAt();

	Date getConfirmedDeliveryTime();

	Date getExpectedDeliveryTime();

	String getSellerComment();

	BigDecimal getTotalPointsEarned();

	BigDecimal getTotalPointsSpent();

	AttributeSet getOrderAttributes();

	OrderPaymentStatus getPaymentStatus();

	IDeliveryMethod getDeliveryMethod();

	IPaymentMethod getPaymentMethod();

	/** Null unless the read included them. */
	IOrderItems getOrderItems();

	/** Null unless the read included them. */
	IOrderLogs getOrderLogs();
}
