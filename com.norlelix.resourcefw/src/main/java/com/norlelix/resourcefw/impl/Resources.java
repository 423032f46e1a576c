/*
 * Maps each element name the server uses to a resource class and gives those classes their typed
 * getters. Server.resource passes the kind it derives from a URL to create, so each URL gets one
 * object of the matching class. The single resources read their fields from the element
 * SimpleResource holds. They follow references with ref and reach sub-collections with index, all
 * through Server's per-URL registry. The collection classes only choose a default include or a
 * creation object. Owner links are not stored but are cut out of the resource's own URL.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.OrderAttributeDeclarationSet;
import com.norlelix.model.datatypes.OrderPaymentStatus;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.model.datatypes.PropertySet;
import com.norlelix.model.datatypes.WorkflowActionSet;
import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.IBinaryResources;
import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IBuyers;
import com.norlelix.resourcefw.asyncresources.IDeliveryMethod;
import com.norlelix.resourcefw.asyncresources.IDeliveryMethods;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IOrderItems;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrderLogs;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IPaymentMethod;
import com.norlelix.resourcefw.asyncresources.IPaymentMethods;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IStreet;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.IWorkflowStates;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.util.Address;
import com.norlelix.util.PhoneNumber;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The resources of the shop server, by the name of their element.
 */
public class Resources
{
	/**
	 * The kind comes from Server.kind. A numeric last segment gives the singular element name, so
	 * base/shops/1/workflow_items/3 becomes workflow_item and yields a WorkflowState, while
	 * base/shops/1/workflow_items yields WorkflowStates. Any other kind, such as shops or streets,
	 * throws IllegalArgumentException carrying the URL.
	 */
	static AbstractResource create(String kind, String url)
	{
		switch (kind)
		{
		case "shop": return new Shop(url);
		case "order": return new Order(url);
		case "order_item": return new OrderItem(url);
		case "order_log": return new OrderLog(url);
		case "product": return new Product(url);
		case "buyer": return new Buyer(url);
		case "workflow_item": return new WorkflowState(url);
		case "binary_resource": return new BinaryResource(url);
		case "delivery_method": return new DeliveryMethod(url);
		case "payment_method": return new PaymentMethod(url);
		case "street": return new Street(url);
		case "orders": return new Orders(url);
		case "order_items": return new OrderItems(url);
		case "order_logs": return new OrderLogs(url);
		case "products": return new Products(url);
		case "buyers": return new Buyers(url);
		case "workflow_items": return new WorkflowStates(url);
		case "binary_resources": return new BinaryResources(url);
		case "delivery_methods": return new DeliveryMethods(url);
		case "payment_methods": return new PaymentMethods(url);
		default: throw new IllegalArgumentException("No resource of the kind " + kind + ": " + url);
		}
	}

	/** The resource whose URL comes before /collection/ in the URL. */
	@SuppressWarnings("unchecked")
	static <R> R owner(String url, String collection)
	{
		// Cuts the URL at the last /collection/, so base/shops/1/orders/7 with orders gives
		// base/shops/1 and the registry's Shop object. The URL must contain /collection/;
		// otherwise lastIndexOf yields -1 and substring throws.
		return (R) Server.get().resource(url.substring(0, url.lastIndexOf("/" + collection + "/")));
	}

	public static class Shop extends SimpleResource<IShop> implements IShop
	{
		private static final long serialVersionUID = 1L;

		Shop(String url)
		{
			super(url);
		}

		public String getName()
		{
			return text("name");
		}

		public String getPhone()
		{
			return text("phone");
		}

		public String getAddress()
		{
			return text("address");
		}

		public String getPostalCode()
		{
			return text("postal_code");
		}

		public String getCity()
		{
			return text("city");
		}

		public String getSiteUrl()
		{
			return text("site_url");
		}

		public String getLoyaltyProgram()
		{
			return text("loyalty_program");
		}

		public String getCurrency()
		{
			return text("currency");
		}

		public Boolean isEmergencyMode()
		{
			// Boolean.TRUE.equals turns a missing child into false, so this never returns null;
			// bool reads only true, in any letter case, as true.
			return Boolean.TRUE.equals(bool("emergency_mode"));
		}

		public IShop getFranchise()
		{
			// Only the registry object for the franchise path; this call does not load it, so its
			// getters see an empty element until it is applied.
			return ref("franchise");
		}

		public Map<String, String> getPeppershopConfiguration()
		{
			// Parsed once per received element and cached by value until the next apply; a missing
			// configuration child gives null.
			return value("configuration", Convert::configuration);
		}

		public OrderAttributeDeclarationSet getOrderAttributeDeclarations()
		{
			return value("order_attribute_declarations", Convert::orderAttributeDeclarations);
		}

		public IWorkflowStates getWorkflowStates()
		{
			// Each index call returns the registry's collection at this shop's URL plus
			// /workflow_items, whether or not that collection has been read yet.
			return index("workflow_items");
		}

		public IOrders getOrders()
		{
			return index("orders");
		}

		public IBuyers getBuyers()
		{
			return index("buyers");
		}

		public IProducts getProducts()
		{
			return index("products");
		}

		public IBinaryResources getBinaryResources()
		{
			return index("binary_resources");
		}

		@Override
		public IResourceCreation getResourceCreation()
		{
			return new Creation.ShopCreation(this);
		}
	}

	public static class Order extends SimpleResource<IOrder> implements IOrder
	{
		private static final long serialVersionUID = 1L;

		Order(String url)
		{
			super(url);
		}

		@Override
		public String getDefaultInclude()
		{
			// Names the buyer reference in the include syntax that Server.fetch reads.
			return "buyer";
		}

		@Override
		protected void applyNested(Node element)
		{
			// An order element may carry its items and logs inline. Each one present is applied to
			// the collection at the order's URL plus /order_items or /order_logs, which fills that
			// collection without a request of its own. A missing child leaves its collection
			// untouched.
			for (String name : new String[] { "order_items", "order_logs" })
			{
				if (element.child(name) != null)
				{
					((AbstractResource) index(name)).apply(element.child(name));
				}
			}
		}

		public IShop getShop()
		{
			// An order's URL ends in /orders/ and an id, so its shop is the prefix before that.
			return owner(getUrl(), "orders");
		}

		public IBuyer getBuyer()
		{
			return ref("buyer");
		}

		public String getOrderRef()
		{
			return text("order_ref");
		}

		public IWorkflowState getWorkflowState()
		{
			return ref("workflow_state");
		}

		public boolean isSeen()
		{
			return Boolean.TRUE.equals(bool("seen"));
		}

		public boolean isAsapDelivery()
		{
			return Boolean.TRUE.equals(bool("asap_delivery"));
		}

		public Date getCreatedAt()
		{
			// Parsed from ISO text on every call: an offset in the text is kept, and a local time
			// without one is read in the system zone.
			return date("created_at");
		}

		public Date getConfirmedDeliveryTime()
		{
			return date("confirmed_delivery_time");
		}

		public Date getExpectedDeliveryTime()
		{
			return date("expected_delivery_time");
		}

		public String getSellerComment()
		{
			return text("seller_comment");
		}

		public BigDecimal getTotalPointsEarned()
		{
			return decimal("total_points_earned");
		}

		public BigDecimal getTotalPointsSpent()
		{
			return decimal("total_points_spent");
		}

		public AttributeSet getOrderAttributes()
		{
			return value("order_attributes", Convert::attributes);
		}

		public OrderPaymentStatus getPaymentStatus()
		{
			String status = text("payment_status");
			// Null when the element has no payment_status child; otherwise a new status object on
			// each call.
			return status == null ? null : new OrderPaymentStatus(status);
		}

		public IDeliveryMethod getDeliveryMethod()
		{
			return ref("delivery_method");
		}

		public IPaymentMethod getPaymentMethod()
		{
			return ref("payment_method");
		}

		public IOrderItems getOrderItems()
		{
			// Null rather than a collection when the order element came without order_items, so a
			// caller can tell items that were not included from an order that has none.
			return getElement().child("order_items") == null ? null : index("order_items");
		}

		public IOrderLogs getOrderLogs()
		{
			return getElement().child("order_logs") == null ? null : index("order_logs");
		}

		@Override
		public IResourceCreation getResourceCreation()
		{
			return new Creation.OrderCreation(this);
		}
	}

	public static class OrderItem extends SimpleResource<IOrderItem> implements IOrderItem
	{
		private static final long serialVersionUID = 1L;

		OrderItem(String url)
		{
			super(url);
		}

		public IOrder getOrder()
		{
			return owner(getUrl(), "order_items");
		}

		public IProduct getProduct()
		{
			return ref("product");
		}

		public String getName()
		{
			return text("name");
		}

		public AttributeSet getAttributes()
		{
			return value("attributes", Convert::attributes);
		}

		public PropertySet getProperties()
		{
			return value("properties", Convert::properties);
		}

		public BigDecimal getPointsSpent()
		{
			return decimal("points_spent");
		}

		public Boolean isDeal()
		{
			// Unlike the shop and product flags, this passes bool through unwrapped, so a missing
			// deal child gives null.
			return bool("deal");
		}

		public IOrderItem getDealRef()
		{
			return ref("deal_ref");
		}

		public IOrderItem getPackageRef()
		{
			return ref("package_ref");
		}
	}

	public static class OrderLog extends SimpleResource<IOrderLog> implements IOrderLog
	{
		private static final long serialVersionUID = 1L;

		OrderLog(String url)
		{
			super(url);
		}

		public Date getCreatedAt()
		{
			return date("created_at");
		}

		public IWorkflowState getWorkflowState()
		{
			return ref("workflow_state");
		}
	}

	public static class Product extends SimpleResource<IProduct> implements IProduct
	{
		private static final long serialVersionUID = 1L;

		Product(String url)
		{
			super(url);
		}

		public IShop getShop()
		{
			return owner(getUrl(), "products");
		}

		public String getName()
		{
			return text("name");
		}

		/** Never null (the catalogue compares descriptions): an empty one is "". */
		public String getDescription()
		{
			String description = text("description");
			return description != null ? description : "";
		}

		public Boolean isCategory()
		{
			return Boolean.TRUE.equals(bool("category"));
		}

		public IProduct getParent()
		{
			return ref("parent");
		}

		public IProduct getNextSibling()
		{
			return ref("next_sibling");
		}

		/** Never null (the UI reads every item's picture): a product stored without properties has none. */
		public PropertyDefinitionSet getPropertyDefinitions()
		{
			// The empty set is made fresh on each call and is not cached, since value caches only
			// the null.
			PropertyDefinitionSet properties = value("properties", Convert::propertyDefinitions);
			return properties != null ? properties : new PropertyDefinitionSet();
		}

		/** Never null, likewise. */
		public ProductAttributeDeclarationSet getOwnAttributeDeclarations()
		{
			ProductAttributeDeclarationSet declarations = value("attribute_declarations", Convert::declarations);
			return declarations != null ? declarations : new ProductAttributeDeclarationSet();
		}

		@Override
		public IResourceCreation getResourceCreation()
		{
			return new Creation.ProductCreation(this, null);
		}
	}

	public static class Buyer extends SimpleResource<IBuyer> implements IBuyer
	{
		private static final long serialVersionUID = 1L;

		Buyer(String url)
		{
			super(url);
		}

		public String getFirstName()
		{
			return text("first_name");
		}

		public String getLastName()
		{
			return text("last_name");
		}

		public String getEmail()
		{
			return text("email");
		}

		public String getCompanyName()
		{
			return text("company_name");
		}

		public Address getAddress()
		{
			// The address child only decides whether there is a value: Convert.address is given
			// the buyer's whole element, not that child, and the result is cached like any value.
			return value("address", element -> Convert.address(getElement()));
		}

		public PhoneNumber getPhoneNumber()
		{
			return new PhoneNumber(text("phone_number"));
		}

		public IStreet getStreet()
		{
			return ref("street");
		}

		public String getBuilding()
		{
			return text("building");
		}

		public String getFloor()
		{
			return text("floor");
		}

		public String getDoor()
		{
			return text("door");
		}

		public String getCountry()
		{
			return text("country");
		}

		public String getDeliveryZone()
		{
			return text("delivery_zone");
		}

		public String getDeliveryInformation()
		{
			return text("delivery_information");
		}

		public String getRemarks()
		{
			return text("remarks");
		}

		/** The shop's orders of this buyer. */
		public IOrders getOrders()
		{
			// For base/shops/1/buyers/2, shop becomes base/shops/1, and the buyer's server path
			// /shops/1/buyers/2 is URL-encoded into the query, giving
			// base/shops/1/orders?buyer=%2Fshops%2F1%2Fbuyers%2F2. Server.kind reads only the URI
			// path, so this is an Orders resource, and each buyer's query string is its own
			// registry entry.
			String shop = getUrl().substring(0, getUrl().lastIndexOf("/buyers/"));
			return (IOrders) Server.get().resource(shop + "/orders?buyer=" + URLEncoder.encode(Server.get().path(getUrl()), StandardCharsets.UTF_8));
		}
	}

	public static class WorkflowState extends SimpleResource<IWorkflowState> implements IWorkflowState
	{
		private static final long serialVersionUID = 1L;

		WorkflowState(String url)
		{
			super(url);
		}

		public String getName()
		{
			return text("name");
		}

		public Boolean isSuccessful()
		{
			// Passed through unwrapped, so a state without a successful child gives null.
			return bool("successful");
		}

		/** The first state of the shop that leads to this one. */
		public IWorkflowState getParent()
		{
			// Finds the sibling collection by cutting the URL at its last slash, so
			// base/shops/1/workflow_items/4 gives base/shops/1/workflow_items, then scans its
			// items in order. Server.resource hands out one object per URL, so the next states
			// built from paths are the very objects in the list, and contains finds this state.
			// The result is null when no state leads here. Each call rebuilds every state's
			// next-state list.
			for (IWorkflowState state : ((WorkflowStates) Server.get().resource(getUrl().substring(0, getUrl().lastIndexOf('/')))).getItems())
			{
				if (((WorkflowState) state).getNextStates().contains(this))
				{
					return state;
				}
			}
			return null;
		}

		public WorkflowActionSet getActions()
		{
			return value("actions", Convert::actions);
		}

		public Collection<IWorkflowState> getNextStates()
		{
			List<IWorkflowState> result = new ArrayList<IWorkflowState>();
			// A missing next_states child gives an empty list. Otherwise each child's text is a
			// server path, made absolute and looked up in the registry, so the states come back in
			// element order in a new list per call.
			for (Node state : getElement().child("next_states") == null ? new ArrayList<Node>() : getElement().child("next_states").getChildren())
			{
				result.add((IWorkflowState) Server.get().resource(Server.get().absolute(state.getText())));
			}
			return result;
		}
	}

	public static class BinaryResource extends SimpleResource<IBinaryResource> implements IBinaryResource
	{
		private static final long serialVersionUID = 1L;

		BinaryResource(String url)
		{
			super(url);
		}

		public String getMimeType()
		{
			return text("mime_type");
		}

		public byte[] getData()
		{
			String data = text("data");
			// The MIME decoder skips line breaks in the Base64 text. A missing data child gives
			// null, and each call decodes a new array.
			return data == null ? null : Base64.getMimeDecoder().decode(data);
		}
	}

	public static class DeliveryMethod extends SimpleResource<IDeliveryMethod> implements IDeliveryMethod
	{
		private static final long serialVersionUID = 1L;

		DeliveryMethod(String url)
		{
			super(url);
		}

		public String getName()
		{
			return text("name");
		}
	}

	public static class PaymentMethod extends SimpleResource<IPaymentMethod> implements IPaymentMethod
	{
		private static final long serialVersionUID = 1L;

		PaymentMethod(String url)
		{
			super(url);
		}

		public String getType()
		{
			return text("type");
		}
	}

	public static class Street extends SimpleResource<IStreet> implements IStreet
	{
		private static final long serialVersionUID = 1L;

		Street(String url)
		{
			super(url);
		}
	}

	public static class Orders extends IndexResource<IOrder, IOrders> implements IOrders
	{
		private static final long serialVersionUID = 1L;

		Orders(String url)
		{
			super(url);
		}

		@Override
		public String getDefaultInclude()
		{
			// Server.fetch reads this as the path from the list's order items to each one's buyer
			// reference. An item whose buyer cannot be read is logged there and left as it is.
			return "order.buyer";
		}
	}

	public static class OrderItems extends IndexResource<IOrderItem, IOrderItems> implements IOrderItems
	{
		private static final long serialVersionUID = 1L;

		OrderItems(String url)
		{
			super(url);
		}
	}

	public static class OrderLogs extends IndexResource<IOrderLog, IOrderLogs> implements IOrderLogs
	{
		private static final long serialVersionUID = 1L;

		OrderLogs(String url)
		{
			super(url);
		}
	}

	public static class Products extends IndexResource<IProduct, IProducts> implements IProducts
	{
		private static final long serialVersionUID = 1L;

		Products(String url)
		{
			super(url);
		}

		@Override
		public IResourceCreation newCreation()
		{
			// Passes the collection as the second argument and no product, the reverse of
			// Product.getResourceCreation.
			return new Creation.ProductCreation(null, this);
		}
	}

	public static class Buyers extends IndexResource<IBuyer, IBuyers> implements IBuyers
	{
		private static final long serialVersionUID = 1L;

		Buyers(String url)
		{
			super(url);
		}
	}

	public static class WorkflowStates extends IndexResource<IWorkflowState, IWorkflowStates> implements IWorkflowStates
	{
		private static final long serialVersionUID = 1L;

		WorkflowStates(String url)
		{
			super(url);
		}
	}

	public static class BinaryResources extends IndexResource<IBinaryResource, IBinaryResources> implements IBinaryResources
	{
		private static final long serialVersionUID = 1L;

		BinaryResources(String url)
		{
			super(url);
		}

		@Override
		public IResourceCreation newCreation()
		{
			return new Creation.BinaryCreation(this);
		}
	}

	public static class DeliveryMethods extends IndexResource<IDeliveryMethod, IDeliveryMethods> implements IDeliveryMethods
	{
		private static final long serialVersionUID = 1L;

		DeliveryMethods(String url)
		{
			super(url);
		}
	}

	public static class PaymentMethods extends IndexResource<IPaymentMethod, IPaymentMethods> implements IPaymentMethods
	{
		private static final long serialVersionUID = 1L;

		PaymentMethods(String url)
		{
			super(url);
		}
	}
}
