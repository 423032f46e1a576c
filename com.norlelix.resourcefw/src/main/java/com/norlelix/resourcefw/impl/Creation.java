/*
 * Builds the element sent to the server for a create or an update. For an update the constructor
 * copies the resource's element, or the version a running transaction holds, so the caller edits a
 * private copy. For a new item it starts an empty element named after the collection. Each set
 * replaces that field in the copy and records its name, and toNode then picks either every field
 * but url and id, or only the recorded ones. Subclasses map typed setters onto set.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.creation.IShopCreation;
import com.norlelix.resourcefw.transaction.Transaction;

import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A change set: the data of a new item of a collection, or, pre-filled from a resource (as a
 * running transaction has updated it), the changes to it. Only what was set is sent with an update.
 */
public class Creation implements IResourceCreation
{
	private final SimpleResource<?> myResource;
	private final IndexResource<?, ?> myIndex;
	private final Node myData;
	/**
	 * Names of fields set since construction; toNode consults it only for updates, and setting a
	 * field twice still sends it once.
	 */
	private final Set<String> myChanged = new LinkedHashSet<String>();

	public Creation(SimpleResource<?> resource, IndexResource<?, ?> index)
	{
		myResource = resource;
		myIndex = index;
		// When Transaction.getUpdated gives a node, it is used instead of the server's element.
		Node updated = resource != null ? Transaction.getUpdated(resource) : null;
		// The copy keeps edits off the resource's element. For a new item, the element name is the
		// collection's kind with one trailing s removed, so kind orders gives order, while kinds
		// not ending in s stay as they are; a null index here throws NullPointerException.
		myData = resource != null ? (updated != null ? updated : resource.getElement()).copy() : new Node(Server.kind(index.getUrl()).replaceFirst("s$", ""));
	}

	public IIndexResource getIndexResource()
	{
		return myIndex;
	}

	public ISimpleResource getSimpleResource()
	{
		return myResource;
	}

	/** The current value of a field, as pre-filled or set. */
	protected Node get(String name)
	{
		Node child = myData.child(name);
		// A missing field yields a fresh empty node that is not attached, so reading never adds a
		// field.
		return child == null ? new Node(name) : child;
	}

	public void set(String name, String text)
	{
		set(new Node(name, text));
	}

	public void set(Node child)
	{
		// Node.set replaces every child of that name, so a field never appears twice.
		myData.set(child);
		myChanged.add(child.getName());
	}

	/** What is sent: all fields of a new item, the changed fields of an update. */
	public Node toNode()
	{
		Node result = new Node(myData.getName());
		for (Node child : myData.getChildren())
		{
			// A new item sends every field except url and id; an update sends only fields named in
			// myChanged, in their place in the copied element. For example, an update pre-filled
			// with name, seen and url sends only seen after setSeen(true).
			if (myResource == null ? !child.getName().equals("url") && !child.getName().equals("id") : myChanged.contains(child.getName()))
			{
				// The child is shared with myData, not copied.
				result.add(child);
			}
		}
		return result;
	}

	public static class ShopCreation extends Creation implements IShopCreation
	{
		/**
		 * Only for an existing shop: the index is null, so a null resource fails in the base
		 * constructor.
		 */
		public ShopCreation(SimpleResource<?> resource)
		{
			super(resource, null);
		}

		public void setEmergencyMode(boolean emergencyMode)
		{
			set("emergency_mode", String.valueOf(emergencyMode));
		}
	}

	public static class OrderCreation extends Creation implements IOrderCreation
	{
		/**
		 * Only for an existing order: the index is null, so a null resource fails in the base
		 * constructor.
		 */
		public OrderCreation(SimpleResource<?> resource)
		{
			super(resource, null);
		}

		public void setSeen(boolean seen)
		{
			set("seen", String.valueOf(seen));
		}

		/**
		 * A null state sends a workflow_state element with no text; otherwise it sends the path
		 * Server.get().path derives from the state's URL.
		 */
		public void setWorkflowState(IWorkflowState state)
		{
			set("workflow_state", state == null ? null : Server.get().path(state.getUrl()));
		}

		public void setConfirmedDeliveryTime(Date time)
		{
			set("confirmed_delivery_time", SimpleResource.formatDate(time));
		}

		public void setSellerComment(String comment)
		{
			set("seller_comment", comment);
		}

		/** Sets the value of an order attribute, keeping its type if it has one. */
		public void setAttribute(String name, String typeName, String value)
		{
			// The current order_attributes are copied, so the pre-filled element changes only
			// through set below, which also marks the field changed. A missing element yields an
			// empty one, so the first attribute starts a new list.
			Node attributes = get("order_attributes").copy();
			Node attribute = null;
			// If several attributes share the name, the loop keeps the last one.
			for (Node candidate : attributes.children("attribute"))
			{
				if (name.equals(candidate.text("name")))
				{
					attribute = candidate;
				}
			}
			// A new attribute takes the given type; an existing one keeps its stored type and only
			// its value is replaced.
			if (attribute == null)
			{
				attribute = attributes.add(new Node("attribute"));
				attribute.add(new Node("name", name));
				attribute.add(new Node("type", typeName));
			}
			attribute.set(new Node("value", value));
			set(attributes);
		}
	}

	public static class ProductCreation extends Creation implements IProductCreation
	{
		/**
		 * Built lazily from the pre-filled element on first get; once built, toNode writes them
		 * back even if they were never changed.
		 */
		private PropertyDefinitionSet myProperties;
		private ProductAttributeDeclarationSet myDeclarations;

		public ProductCreation(SimpleResource<?> resource, IndexResource<?, ?> index)
		{
			super(resource, index);
		}

		public void setName(String name)
		{
			set("name", name);
		}

		public void setDescription(String description)
		{
			set("description", description);
		}

		public void setCategory(boolean category)
		{
			set("category", String.valueOf(category));
		}

		public void setParent(IProduct parent)
		{
			set("parent", parent == null ? null : Server.get().path(parent.getUrl()));
		}

		public void setNextSibling(IProduct nextSibling)
		{
			set("next_sibling", nextSibling == null ? null : Server.get().path(nextSibling.getUrl()));
		}

		public PropertyDefinitionSet getPropertyDefinitions()
		{
			if (myProperties == null)
			{
				// get never returns null, so a product without properties gives an empty set.
				myProperties = Convert.propertyDefinitions(get("properties"));
			}
			return myProperties;
		}

		public ProductAttributeDeclarationSet getAttributeDeclarations()
		{
			if (myDeclarations == null)
			{
				myDeclarations = Convert.declarations(get("attribute_declarations"));
			}
			return myDeclarations;
		}

		/** The property and declaration sets handed out are sent as they are now. */
		@Override
		public Node toNode()
		{
			// Writing the handed-out sets back marks properties and attribute_declarations
			// changed, so once either getter was called that set is sent in full with an update.
			// These calls must precede super.toNode, which reads myChanged.
			if (myProperties != null)
			{
				set(Convert.node(myProperties));
			}
			if (myDeclarations != null)
			{
				set(Convert.node(myDeclarations));
			}
			return super.toNode();
		}
	}

	public static class BinaryCreation extends Creation implements IBinaryResourceCreation
	{
		/**
		 * Kept alongside the Base64 text in data so getData returns the bytes given.
		 */
		private byte[] myBytes;

		/**
		 * Only for new items: the resource is null, so index must not be.
		 */
		public BinaryCreation(IndexResource<?, ?> index)
		{
			super(null, index);
		}

		public byte[] getData()
		{
			return myBytes;
		}

		public void setData(byte[] data)
		{
			// Standard Base64 with padding, e.g. bytes 1, 2, 3 give AQID; null sends an empty data
			// element.
			myBytes = data;
			set("data", data == null ? null : Base64.getEncoder().encodeToString(data));
		}

		public void setMimeType(String mimeType)
		{
			set("mime_type", mimeType);
		}
	}
}
