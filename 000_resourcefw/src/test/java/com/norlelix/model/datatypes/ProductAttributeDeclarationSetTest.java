package com.norlelix.model.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ProductAttributeDeclarationSetTest {
	private static ProductAttributeDeclaration<SetItem> declaration(String name) {
		return new ProductAttributeDeclaration<SetItem>(name, new SetAttributeDeclarationType());
	}

	private static List<String> names(ProductAttributeDeclarationSet set) {
		List<String> result = new ArrayList<String>();
		for (ProductAttributeDeclaration<?> item : set.getItems()) {
			result.add(item.getName());
		}
		return result;
	}

	@Test
	public void oneDeclarationPerNameInAddOrder() {
		ProductAttributeDeclarationSet set = new ProductAttributeDeclarationSet();
		set.addItem(declaration("__options"));
		set.addItem(declaration("__classes"));
		ProductAttributeDeclaration<SetItem> second = declaration("__options");
		set.addItem(second);
		assertEquals(List.of("__options", "__classes"), names(set));
		assertSame(second, set.getItem("__options"));
	}

	@Test
	public void itemsAreLiveAndRemovalNeedsTheSameDeclaration() {
		ProductAttributeDeclarationSet set = new ProductAttributeDeclarationSet();
		Collection<ProductAttributeDeclaration<?>> items = set.getItems();
		ProductAttributeDeclaration<SetItem> options = declaration("__options");
		set.addItem(options);
		assertTrue(items.contains(options));
		set.removeItem(declaration("__options"));
		assertTrue(set.isItemSet("__options"));
		set.removeItem(options);
		assertTrue(items.isEmpty());
	}

	@Test
	public void cloneIsIndependentAndSetsAreEqualOnlyToThemselves() {
		ProductAttributeDeclarationSet set = new ProductAttributeDeclarationSet();
		ProductAttributeDeclaration<SetItem> options = declaration("__options");
		set.addItem(options);
		set.addItem(declaration("__ingredients_added"));
		ProductAttributeDeclarationSet copy = set.cloneValue();
		copy.removeItem("__options");
		copy.addItem(declaration("__ingredients_removed"));
		assertEquals(List.of("__options", "__ingredients_added"), names(set));
		assertEquals(List.of("__ingredients_added", "__ingredients_removed"), names(copy));
		assertSame(set.getItem("__ingredients_added"), copy.getItem("__ingredients_added"));
		assertFalse(copy.isItemSet("__options"));
		assertNotEquals(new ProductAttributeDeclarationSet(), new ProductAttributeDeclarationSet());
	}
}
