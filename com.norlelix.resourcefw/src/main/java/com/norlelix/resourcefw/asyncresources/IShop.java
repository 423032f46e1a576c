package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.datatypes.OrderAttributeDeclarationSet;

import java.util.Map;

public interface IShop extends ISimpleResource<IShop>
{
	String getName();

	String getPhone();

	String getAddress();

	String getPostalCode();

	String getCity();

	String getSiteUrl();

	String getLoyaltyProgram();

	/** The ISO code of the shop's currency, e.g. EUR. */
	String getCurrency();

	Boolean isEmergencyMode();

	/** The franchise the shop belongs to, or null. */
	IShop getFranchise();

	Map<String, String> getPeppershopConfiguration();

	OrderAttributeDeclarationSet getOrderAttributeDeclarations();

	IWorkflowStates getWorkflowStates();

	IOrders getOrders();

	IBuyers getBuyers();

	/** All products of the shop, categories included. */
	IProducts getProducts();

	IBinaryResources getBinaryResources();
}
