package com.norlelix.model.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeclarationTypeTest {
	@Test
	public void valueNamesKeepPutOrderAndReplaceInPlace() {
		EnumAttributeDeclarationType type = new EnumAttributeDeclarationType();
		type.put(new EnumItem("S", null, null));
		type.put(new EnumItem("XL", null, null));
		type.put(new EnumItem("M", null, null));
		EnumItem replacement = new EnumItem("XL", List.of("1.00 EUR"), List.of("x"));
		type.put(replacement);
		assertEquals(List.of("S", "XL", "M"), new ArrayList<String>(type.getValueNames()));
		assertSame(replacement, type.parse("XL"));
		assertNull(type.parse("XXL"));
	}

	@Test
	public void perClassListsFollowClassOrder() {
		ClassAttributeDeclarationType classes = new ClassAttributeDeclarationType();
		for (String name : List.of("S", "M", "L")) {
			classes.put(new ClassItem(name, null, name.equals("M")));
		}
		SetAttributeDeclarationType toppings = new SetAttributeDeclarationType();
		toppings.put(new SetItem("Cheese", List.of("0.50 EUR", "0.80 EUR", "1.00 EUR"), List.of("c-s", "c-m", "c-l"), false));
		List<String> read = new ArrayList<String>();
		int index = 0;
		for (String className : classes.getValueNames()) {
			SetItem cheese = toppings.parse("Cheese");
			read.add(className + " " + cheese.getPriceDelta().get(index) + " " + cheese.getCodes().get(index++));
		}
		assertEquals(List.of("S 0.50 EUR c-s", "M 0.80 EUR c-m", "L 1.00 EUR c-l"), read);
	}

	@Test
	public void classItemParsedFromANewTypeFindsItsMapKey() {
		ClassAttributeDeclarationType type = new ClassAttributeDeclarationType();
		type.put(new ClassItem("M", null, true));
		Map<ClassItem, String> ids = new HashMap<ClassItem, String>();
		ids.put(type.parse("M"), "id-M");
		ClassAttributeDeclarationType rebuilt = new ClassAttributeDeclarationType();
		rebuilt.put(new ClassItem("M", "7.00 EUR", false));
		assertEquals("id-M", ids.get(rebuilt.parse("M")));
	}

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void declarationKeepsItsKeyAndFollowsItsNewType() {
		ProductAttributeDeclaration declaration = new ProductAttributeDeclaration("__options", new SetAttributeDeclarationType());
		Map<ProductAttributeDeclaration, String> map = new HashMap<ProductAttributeDeclaration, String>();
		map.put(declaration, "articles");
		declaration.setType(new EnumAttributeDeclarationType());
		assertEquals("articles", map.get(declaration));
		assertEquals(AttributeType.CHOICE, declaration.getAttributeType());
		assertEquals(AttributeType.NUMERIC, new ProductAttributeDeclaration("quantity", new IntegerAttributeDeclarationType("integer")).getAttributeType());
		assertEquals("time", new OrderAttributeDeclaration("t", new StringAttributeDeclarationType("time"), "Time", false).getTypeName());
	}
}
