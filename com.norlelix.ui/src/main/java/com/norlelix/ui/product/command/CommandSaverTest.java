/*
 * Each test builds an anonymous CommandSaverTestInteraction and calls run with a scenario file
 * path. Its getOperation turns the loaded item list into interface operations, finding items by
 * product URL. Its checkResults then makes assertions against the products of the root shop. Most
 * tests wrap all their item actions in one TestingOperation, so they are submitted as a single
 * operation.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.ActionDelete;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.product.saver.OperationChooseImage;
import com.norlelix.ui.util.PropertyExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommandSaverTest extends CommandSaverTestBase {
	/**
	 * Creates a category under the root item and moves product 57 relative to it. The check
	 * expects the new category at products/58 with the given name and description, and expects
	 * product 57's next sibling to be products/58.
	 */
	public void ztestCreate() throws Throwable {

		new CommandSaverTestInteraction() {

			@Override
			protected void checkResults() {

				IProduct category = getProductByUrl(getRootShop().getProducts().getItems(),
						"http://test-shop.example:3000/shops/1/products/58");
				assertTrue(category.isCategory());
				assertEquals("New Category", category.getName());
				assertEquals("New Category Description", category.getDescription());

				category = getProductByUrl(getRootShop().getProducts().getItems(),
						"http://test-shop.example:3000/shops/1/products/57");
				assertEquals("http://test-shop.example:3000/shops/1/products/58", category.getNextSibling().getUrl());
			}

			@Override
			protected Iterable<IInterfaceOperation> getOperation(List<Item> items) {
				List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();

				List<IItemAction> actions = new ArrayList<IItemAction>();
				Category target = (Category) getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/1"); //Root

				// The second argument is null here. ztestReferencingNewProduct passes products/4
				// in that slot and then expects products/4 as the next sibling of the new item.
				IItemAction action1 = makeActionCreateCategory(target, null, "New Category", "New Category Description");
				actions.add(action1);

				Item oldItem = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/57");
				// action1.getTarget() is the category that action1 creates, so this action refers
				// to an item that does not yet exist on the server when the batch is built.
				IItemAction action2 = makeActionCutNPaste(oldItem, oldItem.getParent(), action1.getTarget());
				actions.add(action2);

				result.add(new TestingOperation(actions));

				return result;
			}
		}.run("testfiles/scenarios/TestSimpleCreation.tsc");
	}

	/**
	 * Expected order after the run: products/3 is followed by 59, 59 by 58, and 58 by products/4,
	 * where 59 and 58 are the newly created products.
	 */
	public void ztestReferencingNewProduct() throws Throwable {
		new CommandSaverTestInteraction() {

			@Override
			protected void checkResults() {
				IProduct newProduct1 = getProductByUrl(getRootShop().getProducts().getItems(), "http://test-shop.example:3000/shops/1/products/59");
				assertEquals("http://test-shop.example:3000/shops/1/products/58", newProduct1.getNextSibling().getUrl());

				IProduct newProduct2 = getProductByUrl(getRootShop().getProducts().getItems(), "http://test-shop.example:3000/shops/1/products/58");
				assertEquals("http://test-shop.example:3000/shops/1/products/4", newProduct2.getNextSibling().getUrl());

				IProduct oldProduct2 = getProductByUrl(getRootShop().getProducts().getItems(),
						"http://test-shop.example:3000/shops/1/products/3");
				assertEquals("http://test-shop.example:3000/shops/1/products/59", oldProduct2.getNextSibling().getUrl());
			}

			@Override
			protected Iterable<IInterfaceOperation> getOperation(List<Item> items) {
				List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();

				List<IItemAction> actions = new ArrayList<IItemAction>();
				Category target = (Category) getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/1"); //Root

				IItemAction action1 = makeActionCreateProduct(target, null, "Product1", "Description1", "1");
				actions.add(action1);

				IItemAction action2 = makeActionCreateProduct(target, getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/4"),
						"Product2", "Description2", "2");
				actions.add(action2);
				// Links the first new item before the second in the local model. The check matches
				// this, with 59's next sibling being 58.
				action1.getTarget().setNextSibling(action2.getTarget());

				Item oldItem = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/3");
				// Moves product 3 so that the new product 59 becomes its next sibling, as the
				// check asserts.
				IItemAction action4 = makeActionCutNPaste(oldItem, oldItem.getParent(), action1.getTarget());
				actions.add(action4);

				result.add(new TestingOperation(actions));
				return result;
			}
		}.run("testfiles/scenarios/TestReferencingNew.tsc");
	}

	public void ztestUpdateProduct() throws Throwable {
		new CommandSaverTestInteraction() {

			@Override
			protected void checkResults() {

				IProduct product1 = getProductByUrl(getRootShop().getProducts().getItems(), "http://test-shop.example:3000/shops/1/products/5");
				assertEquals("new name", product1.getName());

				IProduct product2 = getProductByUrl(getRootShop().getProducts().getItems(), "http://test-shop.example:3000/shops/1/products/9");
				assertEquals("new desc", product2.getDescription());

				IProduct product3 = getProductByUrl(getRootShop().getProducts().getItems(), "http://test-shop.example:3000/shops/1/products/12");
				assertEquals(199, PropertyExtractor.getPriceValue(product3.getPropertyDefinitions()).intValue());
			}

			@Override
			protected Iterable<IInterfaceOperation> getOperation(List<Item> items) {
				List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();
				List<IItemAction> actions = new ArrayList<IItemAction>();

				Item product1 = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/5");
				// Each update names the field as a string and passes its value as a string,
				// including the price.
				actions.add(makeActionUpdateProduct(product1, "name", "new name"));

				Item product2 = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/9");
				actions.add(makeActionUpdateProduct(product2, "description", "new desc"));

				Item product3 = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/12");
				actions.add(makeActionUpdateProduct(product3, "price", "999"));

				result.add(new TestingOperation(actions));
				return result;
			}
		}.run("testfiles/scenarios/TestUpdate.tsc");
	}

	public void ztestDeleteProduct() throws Throwable {
		new CommandSaverTestInteraction() {

			@Override
			protected void checkResults() {

				// Passes only if no product in the root shop's item list still has product 57's
				// URL.
				for (IProduct i : getRootShop().getProducts().getItems()) {
					assertFalse(i.getUrl().equals("http://test-shop.example:3000/shops/1/products/57"));
				}
			}

			@Override
			protected Iterable<IInterfaceOperation> getOperation(List<Item> items) {
				List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();

				Item start = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/57");

				// Unlike the other tests, a single ActionDelete is passed straight to
				// TestingOperation rather than a list of actions.
				ActionDelete action1 = new ActionDelete(start);
				result.add(new TestingOperation(action1));

				return result;
			}
		}.run("testfiles/scenarios/TestDelete.tsc");
	}

	/**
	 * Two image assignments to the same item are added as two separate operations in one batch.
	 */
	public void testDoubleUploading() throws Throwable {
		new CommandSaverTestInteraction() {

			// No assertions, so the test's outcome depends only on whether run itself fails.
			@Override
			protected void checkResults() {

			}

			@Override
			protected Iterable<IInterfaceOperation> getOperation(List<Item> items) {
				try {
					List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();

					Item start = getItemByUrl(items, "http://test-shop.example:3000/shops/1/products/57");

					result.add(new AssignImage(start, new UploadImageResource("testfiles/images/BigImage.jpg")));
					result.add(new AssignImage(start, new UploadImageResource("testfiles/images/SmallImage.gif")));
					return result;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			// redo, undo and getDescription do nothing here; the target and image resource are
			// passed to the superclass constructor.
			final class AssignImage extends OperationChooseImage {
				private static final long serialVersionUID = 1L;

				public AssignImage(Item target, UploadImageResource imageResource) {
					super(target, imageResource);
				}

				@Override
				public void redo() {

				}

				@Override
				public void undo() {

				}

				@Override
				public String getDescription() {
					return "";
				}

			}
		}.run("testfiles/scenarios/TestDoubleUpload.tsc");
	}

}
