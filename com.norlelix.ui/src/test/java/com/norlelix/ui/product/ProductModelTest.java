/*
 * Checks that the product model rebuilds the catalogue tree from server files. Siblings are
 * ordered by their next_sibling links, not by file number. A leading '!' in a name is dropped and
 * read as out of stock. A product taken from the example file is placed under a category the test
 * wrote.
 */
package com.norlelix.ui.product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProductModelTest extends ShopServerTestBase {
	private static String[] names(Item[] items) {
		List<String> result = new ArrayList<String>();
		for (Item item : items)
			result.add(item.getItemName());
		return result.toArray(new String[0]);
	}

	@Test
	public void buildsTheTreeInTheServerOrder() throws Exception {
		product(2, "Drinks", 1, 0, true, "");
		product(3, "Pizzas", 1, 2, true, "");
		product(4, "!Cola", 2, 5, false, "<price>2.50 EUR</price>");
		product(5, "Water", 2, 0, false, "<price>1.80 EUR</price>");
		// Copies the example product in as number 6 and repoints its parent to Pizzas; the
		// trailing '<' limits the match to the exact reference /shops/1/products/1.
		Files.copy(new File("../stubs/examples/product.xml").toPath(), file(6).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(file(6).toPath(), read(6).replace("/shops/1/products/1<", "/shops/1/products/3<").getBytes());

		Category root = model(login()).getRoot();
		// Pizzas (3) names Drinks (2) as its next sibling, so it comes first even though its
		// number is higher.
		assertArrayEquals(new String[] {"Pizzas", "Drinks"}, names(root.getChildren()));
		Category drinks = (Category) root.getChildren()[1];
		assertArrayEquals(new String[] {"Cola", "Water"}, names(drinks.getChildren()));
		assertTrue(drinks.getChildren()[0].isOutOfStock());
		assertFalse(drinks.getChildren()[1].isOutOfStock());
		assertEquals("", drinks.getDescription());
		Product pizza = (Product) ((Category) root.getChildren()[0]).getChildren()[0];
		assertEquals("Pizza Margherita", pizza.getName());
		assertTrue(pizza.getAttributeSet().hasClasses());
	}
}
