/*
 * Tests how AttributeSet turns a name, a type name and text into a typed attribute. Known type
 * names give parsed values, text that cannot be parsed stays as it is, and a repeated name
 * replaces the earlier value in place.
 */
package com.norlelix.model.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AttributeSetTest {
	@Test
	public void valuesAreTypedByTheTypeName() {
		AttributeSet set = new AttributeSet();
		// The leading space shows that integer text is trimmed before parsing.
		set.addItem("quantity", "integer", " 3");
		set.addItem("delivery_time", "time", "12:30");
		set.addItem("gift", "boolean", "true");
		set.addItem("Size", "class", "L");
		// Enum text is split at commas, and the spaces after them are dropped.
		set.addItem("Sauce", "enum", "Tomato, Cream");
		assertEquals(Integer.valueOf(3), set.getItem("quantity").getValue());
		assertEquals(AttributeValueType.INTEGER, set.getItem("quantity").getType());
		// "time" has no parsing of its own, so its text stays a string.
		assertEquals(AttributeValueType.STRING, set.getItem("delivery_time").getType());
		assertEquals(Boolean.TRUE, set.getItem("gift").getValue());
		assertEquals(new ClassItem("L", null, false), set.getItem("Size").getValue());
		List<String> names = new ArrayList<String>();
		for (ValueItem item : set.<List<EnumItem>>getItem("Sauce").getValue()) {
			names.add(item.getValue());
		}
		assertEquals(List.of("Tomato", "Cream"), names);
		assertNull(set.getItem("missing"));
	}

	@Test
	public void unreadableNumberStaysText() {
		AttributeSet set = new AttributeSet();
		set.addItem("quantity", "integer", "two");
		assertEquals("two", set.getItem("quantity").getValue());
	}

	@Test
	public void itemsKeepTheirOrderAndOneValuePerName() {
		AttributeSet set = new AttributeSet();
		set.addItem("b", "string", "1");
		set.addItem("a", "string", "2");
		set.addItem("b", "string", "3");
		List<Object> values = new ArrayList<Object>();
		for (Attribute<?> attribute : set.getItems()) {
			values.add(attribute.getName() + "=" + attribute.getValue());
		}
		// "b" keeps its first place, though its value comes from the third call.
		assertEquals(List.of("b=3", "a=2"), values);
	}
}
