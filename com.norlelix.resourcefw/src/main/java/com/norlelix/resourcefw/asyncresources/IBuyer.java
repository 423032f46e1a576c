/*
 * Single buyer resource holding name, contact and delivery address details. It narrows the model's
 * buyer type, and its orders collection is null until it has been read.
 */
package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.IBuyerCore;
import com.norlelix.util.Address;
import com.norlelix.util.PhoneNumber;

public interface IBuyer extends ISimpleResource<IBuyer>, IBuyerCore
{
	String getFirstName();

	String getLastName();

	String getEmail();

	String getCompanyName();

	Address getAddress();

	PhoneNumber getPhoneNumber();

	IStreet getStreet();

	String getBuilding();

	String getFloor();

	String getDoor();

	String getCountry();

	String getDeliveryZone();

	String getDeliveryInformation();

	String getRemarks();

	/** Null unless read. */
	IOrders getOrders();
}
