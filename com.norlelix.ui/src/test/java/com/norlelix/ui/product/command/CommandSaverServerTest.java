/*
 * Drives CommandSaver against the running shop server, then checks both the files it leaves and a
 * catalogue rebuilt from the shop. Each test starts from Drinks (2) holding Water (3), Cola (4)
 * and Tea (5), linked in that order. It changes the model as the Products tab would, wraps the
 * changes in operations and waits for the saver's listener through save. One test combines
 * creates, an image, a price edit and a delete in a single save; the other removes a product's
 * file so the server refuses the save.
 */
package com.norlelix.ui.product.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelix.model.datatypes.ClassAttributeDeclarationType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.transaction.TransactionResult;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.ProductEditor;
import com.norlelix.ui.product.ShopServerTestBase;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.ClassAttributeDeclarationContainer;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ClassIDProcessor;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductClass;
import com.norlelix.ui.product.saver.ActionChooseImage;
import com.norlelix.ui.product.saver.ActionCreate;
import com.norlelix.ui.product.saver.ActionEdit;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.product.saver.OperationDelete;
import com.norlelix.ui.util.BinaryResourceSupplierImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** Saves edits of the catalogue through the real client to the shop server stand-in. */
public class CommandSaverServerTest extends ShopServerTestBase {
	private IShop myShop;
	private Category myDrinks;
	private Product myWater;

	/** An operation of the Products tab as the saver sees it: its actions. */
	private static class Operation implements IInterfaceOperation {
		private static final long serialVersionUID = 1L;
		private final List<IItemAction> myActions;

		Operation(IItemAction... actions) {
			myActions = Arrays.asList(actions);
		}

		public Collection<IItemAction> getActions() { return myActions; }
		/**
		 * undo and redo do nothing, since the saver only reads getActions.
		 */
		public void undo() {}
		public void redo() {}
		public String getDescription() { return ""; }
	}

	private static class Delete extends OperationDelete {
		private static final long serialVersionUID = 1L;

		/**
		 * The test removes the item from its category before wrapping it here.
		 */
		Delete(Item target) {
			super(Arrays.asList(target));
		}

		public void undo() {}
		public void redo() {}
		public String getDescription() { return ""; }
	}

	@Before
	public void loadCatalogue() throws Exception {
		product(2, "Drinks", 1, 0, true, "");
		product(3, "Water", 2, 4, false, "<price>1.80 EUR</price>");
		product(4, "Cola", 2, 5, false, "<price>2.50 EUR</price>");
		product(5, "Tea", 2, 0, false, "<price>2.00 EUR</price>");
		myShop = login();
		// Drinks is the first child of the root, and Water is Drinks' first child by the
		// next_sibling chain.
		myDrinks = (Category) model(myShop).getRoot().getChildren()[0];
		myWater = (Product) myDrinks.getChildren()[0];
	}

	/**
	 * Each listener callback puts its outcome on the queue. The cast turns an exception or a
	 * cancellation into a ClassCastException, so the test goes on only after a finished
	 * TransactionResult.
	 */
	private TransactionResult save(IInterfaceOperation... operations) throws InterruptedException {
		BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		new CommandSaver(new SaverAccessImpl(), myShop.getProducts(), new BinaryResourceSupplierImpl(myShop),
				new CommandsPreparerImpl(null)).save(Arrays.asList(operations), new ProgressListener() {
			public void progress(double progress) {}
			public void printMessage(String message) {}
			public void finished(Throwable exception) { outcome.add(exception); }
			public void finished(TransactionResult result) { outcome.add(result); }
			public void cancelled(Object reason) { outcome.add("cancelled"); }
		});
		return (TransactionResult) next(outcome);
	}

	/** An edit in the row editor: the field takes the value and the operation records it. */
	private static ActionEdit edit(Item item, FieldSetter field, String value) {
		// The item takes the value before the action records it, matching the order of the row
		// editor.
		field.setValue(item, value);
		ActionEdit result = new ActionEdit(item, field);
		result.setNewValue(value);
		return result;
	}

	/**
	 * Linear search by name over the shop's products; returns null when none matches.
	 */
	private IProduct named(String name) {
		for (IProduct product : myShop.getProducts().getItems())
			if (name.equals(product.getName()))
				return product;
		return null;
	}

	@Test
	public void savesCreatedUpdatedAndDeletedProducts() throws Exception {
		// as the Products tab inserts, edits and removes rows
		Category pizzas = new Category(myDrinks.getParent(), myDrinks);
		myDrinks.getParent().addChildCategory(pizzas, false);
		pizzas.setName("Pizzas");
		pizzas.setDescription("Baked");
		Product margherita = new Product(pizzas, null);
		pizzas.addChildProduct(margherita, false);
		margherita.setName("Margherita");
		margherita.setDescription("Tomato");
		margherita.setPrice("8.50");
		// the Sizes dialog, then the price of the large size
		ClassIDProcessor classes = margherita.getAttributeSet().getClassIDProcessor();
		ClassAttributeDeclarationContainer sizes = classes.createClassDeclarationContainer();
		ClassAttributeDeclarationType type = new ClassAttributeDeclarationType();
		Map<ClassItem, ClassID> ids = new HashMap<ClassItem, ClassID>();
		for (String size : new String[] {"Small", "Large"}) {
			// Small is built with true and Large with false; each item gets its own new ClassID.
			ClassItem item = new ClassItem(size, null, size.equals("Small"));
			type.put(item);
			ids.put(item, new ClassID());
		}
		sizes.getProductAttributeDeclaration().setType(type);
		sizes.setClassItem2ID(ids);
		classes.setClassDeclarationContainer(sizes);
		((ProductAttributeSet) margherita.getAttributeSet()).setProductClass(
				new ProductClass(ids.get(new ClassItem("Large", null, false)), new BigDecimal("11.00")));
		File picture = new File(myFolder, "water.png");
		// A 300 by 200 RGB PNG in the temporary folder, which is removed with the folder after the
		// test.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		ActionChooseImage image = new ActionChooseImage(myWater, new UploadImageResource(picture.getPath()));
		ActionEdit price = edit(myWater, ProductEditor.PRICE_COLUMN_DEFINITION, "2.80");
		// Tea is the third child; it leaves the model before the save, which learns of it through
		// Delete.
		Product tea = (Product) myDrinks.getChildren()[2];
		myDrinks.removeChildProduct(tea);

		assertTrue(save(new Operation(new ActionCreate(pizzas), new ActionCreate(margherita)), new Operation(image),
				new Operation(price), new Delete(tea)).isSuccess());

		IProduct created = named("Margherita");
		assertEquals(named("Pizzas"), created.getParent());
		assertEquals(named("Drinks"), named("Pizzas").getNextSibling());
		// 8.50 comes back as 8.5 EUR: the saved price drops trailing zeros and gains the shop
		// currency, as 2.80 and 11.00 do below.
		assertEquals("8.5 EUR", created.getPropertyDefinitions().getPrice());
		// Six is five products before the save, plus Pizzas and Margherita, minus Tea.
		assertEquals(6, myShop.getProducts().getItems().size());
		assertFalse(file(5).exists());
		assertTrue(read(3).contains("<price>2.8 EUR</price>"));
		assertTrue(read(3).contains("<picture>/shops/1/binary_resources/1</picture>"));
		// The test expects new products to take the next free numbers in creation order: Pizzas is
		// 6 and Margherita is 7.
		String saved = read(7);
		assertTrue(saved.contains("<name>Margherita</name>"));
		// Whitespace is removed so the check does not depend on how the server lays out the Large
		// entry.
		assertTrue(saved.replaceAll("\\s", "").contains("<value>Large</value><price>11EUR</price>"));
		assertTrue(read(6).contains("<next_sibling>/shops/1/products/2</next_sibling>"));
		// A fresh model built from the shop shows the saved order: Pizzas before Drinks, and two
		// products left under Drinks with Cola second.
		Category root = model(myShop).getRoot();
		assertEquals("Pizzas", root.getChildren()[0].getItemName());
		Item[] drinks = ((Category) root.getChildren()[1]).getChildren();
		assertEquals(2, drinks.length);
		assertEquals("Cola", drinks[1].getItemName());
	}

	@Test
	public void reportsASaveTheServerRefuses() throws Exception {
		// Without 3.xml the server has no Water, so the price update is expected to be refused
		// with a 404 and nothing written back.
		file(3).delete();
		ActionEdit price = edit(myWater, ProductEditor.PRICE_COLUMN_DEFINITION, "2.80");

		TransactionResult result = save(new Operation(price));

		assertFalse(result.isSuccess());
		assertTrue(result.getFailureDetails().getErrorDetails().getMessage().contains("404"));
		assertFalse(file(3).exists());
	}
}
