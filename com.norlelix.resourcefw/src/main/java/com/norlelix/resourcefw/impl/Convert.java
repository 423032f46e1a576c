/*
 * Static converters between Node trees and the model's value sets. Each reader walks the named
 * child elements of one node and builds an AttributeSet, PropertySet, declaration set, action set,
 * configuration map or Address. The two public node writers turn property definitions and product
 * attribute declarations back into elements, so a ProductCreation can read, edit and resend them.
 * Missing child elements read as null through Node.text, and the readers pass those nulls on
 * rather than rejecting them.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.AttributeType;
import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.EnumAttributeDeclarationType;
import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.model.datatypes.IntegerAttributeDeclarationType;
import com.norlelix.model.datatypes.ItemAttributeDeclarationType;
import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.model.datatypes.OrderAttributeDeclarationSet;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.model.datatypes.PropertySet;
import com.norlelix.model.datatypes.SetAttributeDeclarationType;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.model.datatypes.StringAttributeDeclarationType;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.model.datatypes.WorkflowActionSet;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;
import com.norlelix.util.Address;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the elements of the server's documents into the model's values and back.
 */
public class Convert
{
	/** attribute (name, type, value) elements */
	public static AttributeSet attributes(Node node)
	{
		AttributeSet result = new AttributeSet();
		// Elements not named attribute are skipped; a missing name, type or value child arrives as
		// null.
		for (Node attribute : node.children("attribute"))
		{
			result.addItem(attribute.text("name"), attribute.text("type"), attribute.text("value"));
		}
		return result;
	}

	/** one element per property */
	public static PropertySet properties(Node node)
	{
		PropertySet result = new PropertySet();
		// Every child counts, whatever its name: the element name becomes the key and its text the
		// value, which is null for an empty element.
		for (Node property : node.getChildren())
		{
			result.addItem(property.getName(), property.getText());
		}
		return result;
	}

	public static PropertyDefinitionSet propertyDefinitions(Node node)
	{
		PropertyDefinitionSet result = new PropertyDefinitionSet();
		// Same walk as properties, but into the definition set that node(PropertyDefinitionSet)
		// writes back.
		for (Node property : node.getChildren())
		{
			result.addItem(property.getName(), property.getText());
		}
		return result;
	}

	public static Node node(PropertyDefinitionSet properties)
	{
		Node result = new Node("properties");
		// One element per entry, named by its key, in the order getItems yields them.
		for (Map.Entry<String, String> property : properties.getItems().entrySet())
		{
			result.add(new Node(property.getKey(), property.getValue()));
		}
		return result;
	}

	/** entry (name, value) elements; an empty value is the empty text */
	public static Map<String, String> configuration(Node node)
	{
		// LinkedHashMap keeps the server's entry order; a repeated name keeps its first position
		// but takes the last value.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Node entry : node.children("entry"))
		{
			String value = entry.text("value");
			// Node stores empty text as null, so a missing or empty value becomes the empty string
			// here; a missing name becomes a null key.
			result.put(entry.text("name"), value == null ? "" : value);
		}
		return result;
	}

	/** order_attribute_declaration (name, human_name, type, required) elements */
	public static OrderAttributeDeclarationSet orderAttributeDeclarations(Node node)
	{
		OrderAttributeDeclarationSet result = new OrderAttributeDeclarationSet();
		for (Node declaration : node.children("order_attribute_declaration"))
		{
			// Only the exact text true makes an attribute required; anything else, including a
			// missing element, gives false. The type goes through scalarType, so only integer and
			// string types arise here.
			result.addItem(new OrderAttributeDeclaration(declaration.text("name"), scalarType(declaration.text("type")),
				declaration.text("human_name"), "true".equals(declaration.text("required"))));
		}
		return result;
	}

	/** action elements: a name and the parameters as further elements */
	public static WorkflowActionSet actions(Node node)
	{
		WorkflowActionSet result = new WorkflowActionSet();
		for (Node action : node.children("action"))
		{
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			for (Node parameter : action.getChildren())
			{
				// The name child labels the action and is not a parameter:
				// <action><name>ship</name><carrier>post</carrier></action> gives action ship with
				// the parameter carrier=post.
				if (!parameter.getName().equals("name"))
				{
					parameters.put(parameter.getName(), parameter.getText());
				}
			}
			result.addItem(action.text("name"), parameters);
		}
		return result;
	}

	public static Address address(Node node)
	{
		// Each missing child leaves its field null.
		Address result = new Address();
		result.setAddress(node.text("address"));
		result.setAddress1(node.text("address1"));
		result.setAddress2(node.text("address2"));
		result.setStreetNumber(node.text("street_number"));
		result.setPostalCode(node.text("postal_code"));
		result.setCity(node.text("city"));
		return result;
	}

	/**
	 * attribute_declaration (name, type, item (value, price, price_delta and code per class,
	 * points_earned, points_required, default)) elements
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ProductAttributeDeclarationSet declarations(Node node)
	{
		ProductAttributeDeclarationSet result = new ProductAttributeDeclarationSet();
		for (Node declaration : node.children("attribute_declaration"))
		{
			// The type text picks the branch: class, set and enum collect item children, and every
			// other name, or none, falls to scalarType.
			String typeName = declaration.text("type");
			AbstractAttributeDeclarationType type;
			if ("class".equals(typeName))
			{
				ClassAttributeDeclarationType classes = new ClassAttributeDeclarationType();
				for (Node item : declaration.children("item"))
				{
					// Price stays text; the points go through decimal, which throws
					// NumberFormatException on text that is not a number.
					ClassItem classItem = new ClassItem(item.text("value"), item.text("price"), isDefault(item));
					classItem.setCode(item.text("code"));
					classItem.setPointsEarned(decimal(item.text("points_earned")));
					classItem.setPointsRequired(decimal(item.text("points_required")));
					classes.put(classItem);
				}
				type = classes;
			}
			else if ("set".equals(typeName))
			{
				SetAttributeDeclarationType set = new SetAttributeDeclarationType();
				for (Node item : declaration.children("item"))
				{
					// Set items may carry several price_delta and code children; texts gives null
					// rather than an empty list when there are none.
					set.put(new SetItem(item.text("value"), texts(item, "price_delta"), texts(item, "code"), isDefault(item)));
				}
				type = set;
			}
			else if ("enum".equals(typeName))
			{
				EnumAttributeDeclarationType choice = new EnumAttributeDeclarationType();
				for (Node item : declaration.children("item"))
				{
					// Enum items are read like set items but carry no default flag.
					choice.put(new EnumItem(item.text("value"), texts(item, "price_delta"), texts(item, "code")));
				}
				type = choice;
			}
			else
			{
				// A missing type element also lands here and yields a string type.
				type = scalarType(typeName);
			}
			result.addItem(new ProductAttributeDeclaration(declaration.text("name"), type));
		}
		return result;
	}

	public static Node node(ProductAttributeDeclarationSet declarations)
	{
		// Inverse of declarations: one attribute_declaration per declaration with name and type,
		// plus one item per value name for item types.
		Node result = new Node("attribute_declarations");
		for (ProductAttributeDeclaration<?> declaration : declarations.getItems())
		{
			Node element = result.add(new Node("attribute_declaration"));
			element.add(new Node("name", declaration.getName()));
			element.add(new Node("type", declaration.getTypeName()));
			AttributeType type = declaration.getAttributeType();
			// Only these three types carry items; scalar declarations write just name and type.
			if (type == AttributeType.CLASS || type == AttributeType.SET || type == AttributeType.CHOICE)
			{
				ItemAttributeDeclarationType<?> items = (ItemAttributeDeclarationType<?>) declaration.getType();
				for (String name : items.getValueNames())
				{
					element.add(node(items.parse(name)));
				}
			}
		}
		return result;
	}

	private static Node node(ValueItem value)
	{
		// Mirrors the item reader: a ClassItem writes a single price and code plus points and
		// default, while other items write repeated price_delta and code elements, with default
		// only for set items.
		Node item = new Node("item");
		item.add(new Node("value", value.getValue()));
		if (value instanceof ClassItem)
		{
			ClassItem classItem = (ClassItem) value;
			item.add(new Node("price", classItem.getPrice()));
			item.add(new Node("code", classItem.getCode()));
			// toPlainString is used, so a value such as 1E+2 is written as 100 with no exponent.
			item.add(new Node("points_earned", text(classItem.getPointsEarned())));
			item.add(new Node("points_required", text(classItem.getPointsRequired())));
			item.add(new Node("default", String.valueOf(classItem.isDefaultItem())));
		}
		else
		{
			boolean set = value instanceof SetItem;
			// Items reaching this branch must be SetItem or EnumItem, or the cast throws
			// ClassCastException.
			addTexts(item, "price_delta", set ? ((SetItem) value).getPriceDelta() : ((EnumItem) value).getPriceDelta());
			addTexts(item, "code", set ? ((SetItem) value).getCodes() : ((EnumItem) value).getCodes());
			if (set)
			{
				item.add(new Node("default", String.valueOf(((SetItem) value).isDefaultItem())));
			}
		}
		return item;
	}

	private static AbstractAttributeDeclarationType<?> scalarType(String typeName)
	{
		// Any name but integer, including null, gives a string type that keeps the given name.
		return "integer".equals(typeName) ? new IntegerAttributeDeclarationType(typeName) : new StringAttributeDeclarationType(typeName);
	}

	private static boolean isDefault(Node item)
	{
		// Only the exact text true counts; a missing default child gives false.
		return "true".equals(item.text("default"));
	}

	/** The texts of the children of that name; null when there are none. */
	private static List<String> texts(Node node, String name)
	{
		List<String> result = new ArrayList<String>();
		for (Node child : node.children(name))
		{
			result.add(child.getText());
		}
		// Null instead of an empty list; addTexts accepts that null back and writes nothing.
		return result.isEmpty() ? null : result;
	}

	private static void addTexts(Node node, String name, List<String> texts)
	{
		for (String text : texts == null ? new ArrayList<String>() : texts)
		{
			node.add(new Node(name, text));
		}
	}

	private static BigDecimal decimal(String text)
	{
		// Surrounding whitespace is trimmed first, so " 12.50 " reads as 12.50; null passes
		// through.
		return text == null ? null : new BigDecimal(text.trim());
	}

	private static String text(BigDecimal value)
	{
		// Null stays null, and Node keeps a null text as an element with no content.
		return value == null ? null : value.toPlainString();
	}
}
