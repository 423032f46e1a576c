/*
 * What a successful login yields: the shop, its unseen orders, a franchise flag.
 */
package com.norlelix.ui.login.model;

import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;

public interface LoginResult {

	IShop getShop();

	IOrders getUnseenOrders();

	boolean isFranchise();
}
