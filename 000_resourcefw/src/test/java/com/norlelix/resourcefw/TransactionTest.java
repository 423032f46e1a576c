package com.norlelix.resourcefw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.resourcefw.transaction.TransactionResult;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class TransactionTest extends ShopServerTestBase
{
	private TransactionResult commit(Transaction transaction) throws InterruptedException
	{
		BlockingQueue<TransactionResult> results = new LinkedBlockingQueue<TransactionResult>();
		Thread[] notifying = new Thread[1];
		transaction.addTransactionListener((committed, result) -> {
			notifying[0] = Thread.currentThread();
			results.add(result);
		});
		transaction.start();
		TransactionResult result = next(results);
		assertNotSame(Thread.currentThread(), notifying[0]);
		return result;
	}

	private IProductCreation creation(IProducts products, IProduct parent, String name, boolean category)
	{
		IProductCreation creation = (IProductCreation) myService.createResourceData(products);
		creation.setParent(parent);
		creation.setNextSibling(null);
		creation.setName(name);
		creation.setDescription(name + " description");
		creation.setCategory(category);
		return creation;
	}

	@Test
	public void createsUpdatesAndDeletesProducts() throws Exception
	{
		IShop shop = loginDemo();
		IProducts products = shop.getProducts();
		IProduct root = products.getItems().iterator().next();
		IProduct[] created = new IProduct[2];
		TransactionResult result = commit(new Transaction(myService)
		{
			@Override
			protected void execute()
			{
				created[0] = (IProduct) create(creation(products, root, "Pizza", true));
				IProductCreation pizza = creation(products, created[0], "Margherita", false);
				pizza.getPropertyDefinitions().setPrice("8.50 EUR");
				created[1] = (IProduct) create(pizza);
				IProduct gone = (IProduct) create(creation(products, root, "Gone", false));
				IProductCreation renamed = (IProductCreation) root.getResourceCreation();
				renamed.setDescription("Everything");
				update(renamed);
				delete(gone, products);
			}
		});
		assertTrue(result.isSuccess());
		assertEquals(3, products.getItems().size());
		assertTrue(products.getItems().contains(created[1]));
		assertSame(created[0], created[1].getParent());
		assertEquals("8.50 EUR", created[1].getPropertyDefinitions().getPrice());
		assertEquals("Everything", root.getDescription());
	}

	@Test
	public void failsWhenTheServerRefuses() throws Exception
	{
		IShop shop = loginDemo();
		IProduct root = shop.getProducts().getItems().iterator().next();
		IProductCreation renamed = (IProductCreation) root.getResourceCreation();
		renamed.setName("Renamed");
		new File(myFolder, "shops/1/products/1.xml").delete();
		TransactionResult result = commit(new Transaction(myService)
		{
			@Override
			protected void execute()
			{
				update(renamed);
			}
		});
		assertFalse(result.isSuccess());
		assertTrue(result.getFailureDetails().getErrorDetails().getMessage().contains("404"));
	}
}
