/*
 * Turns a resource-framework product tree into a UI item tree, builds item actions for tests and
 * drives a CommandSaver through one save. makeItem builds each product's parent and next sibling
 * before the product itself, and uses a shared product-to-item map so that each product yields one
 * item however often it is reached. CommandSaverTestInteraction.doTest asks the subclass for
 * operations over the freshly built items and hands them to CommandSaver.save. It then waits on a
 * mutex until the progress listener reports, or until TIMEOUT, rethrows any recorded or
 * transaction error, and only then calls the subclass's checkResults.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.BinaryResourceOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.test.ResourcefwTest;
import com.norlelix.resourcefw.transaction.TransactionFailureDetails;
import com.norlelix.resourcefw.transaction.TransactionResult;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.ActionCreate;
import com.norlelix.ui.product.saver.ActionCutNPaste;
import com.norlelix.ui.product.saver.ActionEdit;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.product.saver.OperationCopyNPaste;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.ui.util.PropertyExtractor;
import com.norlelix.util.SyncUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for testing undo/redo and save commands
 */
public class CommandSaverTestBase extends ResourcefwTest
{
	/**
	 * Builds an item tree from products tree
	 * @param products
	 * @param binarySupplier
	 * @return
	 */
	protected List<Item> productsToItems(IProducts products, BinaryResourceSupplier binarySupplier)
	{
		// Holds one item per top-level product, in getItems order; itemMap is shared across all
		// makeItem calls so parents and siblings already built are reused.
		List<Item> result = new ArrayList<Item>();
		Map<IProduct, Item> itemMap = new HashMap<IProduct, Item>();
		for (IProduct product: products.getItems())
		{
			result.add(makeItem(product, itemMap, binarySupplier));
		}
		return result;
	}
	
	
	/**
	 * Makes item from product with all parent and sibling items built
	 * @param product
	 * @param itemMap
	 * @return
	 */
	protected Item makeItem(IProduct product, Map<IProduct, Item> itemMap, BinaryResourceSupplier binarySupplier)
	{
		// A null parent or sibling ends the recursion, so root items get a null parent and the
		// last item in a chain gets a null sibling.
		if (product == null)
			return null;
		Item result = itemMap.get(product);
		if (result == null)
		{
			// Parent and sibling are built first so they can be passed to the constructor. For a
			// chain A then B, makeItem(A) builds B first and caches it, and a later makeItem(B)
			// returns that cached item. The cast requires a product's parent to come out as a
			// Category, or a ClassCastException is thrown.
			Category parent = (Category)makeItem(product.getParent(), itemMap, binarySupplier);
			Item sibling = makeItem(product.getNextSibling(), itemMap, binarySupplier);
			if (product.isCategory())
			{
				Category category = new Category(parent, product, sibling, binarySupplier);
				category.setDescription(product.getDescription());
				category.setName(product.getName());
				result = category;
			}
			else
			{
				Product item = new Product(parent, product, sibling, binarySupplier);
				item.setName(product.getName());
				item.setDescription(product.getDescription());
				item.setPrice(Product.priceToString(product));
				result = item;
			}
			// Links the item back to its product; getItemByUrl and fillItem read URL, name,
			// description and price through this source.
			result.setSource(product);
			itemMap.put(product, result);
		}
		return result;
	}

	/**
	 * Linear search returning the first item whose source URL equals url, or null when none does.
	 * url must be non-null because equals is called on it.
	 */
	Item getItemByUrl(List<Item> items, String url)
	{
		for (Item item: items)
			if (url.equals(item.getSource().getUrl()))
				return item;
		return null;
	}
	
	/**
	 * Helper to create a category
	 * @param parent
	 * @param before
	 * @param name
	 * @param description
	 * @return
	 */
	protected ActionCreate makeActionCreateCategory(Category parent, Item before, String name, String description)
	{
		// The new category has no source product; its name and description come only from the
		// arguments.
		Category newCategory = new Category(parent, before);
		newCategory.setName(name);
		newCategory.setDescription(description);
		return new ActionCreate(newCategory);
	}
	
	/**
	 * Helper
	 * @param parent
	 * @param sibling
	 * @param name
	 * @param description
	 * @param price
	 * @return
	 */
	protected ActionCreate makeActionCreateProduct(Category parent, Item sibling, String name, String description, String price)
	{
		Product newProduct = new Product(parent, sibling);
		newProduct.setName(name);
		newProduct.setDescription(description);
		newProduct.setPrice(price);
		return new ActionCreate(newProduct);
	}
	
	/**
	 * Helper; not supported any more because item cloning is unavailable
	 * @param target 
	 * @param fieldName
	 * @param newValue
	 * @return
	 */
	protected ActionEdit makeActionUpdateProduct(Item target, String fieldName, String newValue)
	{
		// Always throws, so this helper never returns an action; the setter built here is
		// discarded.
		new TestingFieldSetter(fieldName);
		throw new RuntimeException("Item.clone() method was replaced");
	}
	
	/**
	 * Helper
	 * @param item
	 * @param parent
	 * @param sibling
	 * @return
	 */
	protected ActionCutNPaste makeActionCutNPaste(Item item, Category parent, Item sibling)
	{
		// The action is constructed while the item still has its old parent and sibling; only
		// afterwards does fillItem move it and reload its fields.
		ActionCutNPaste result = new ActionCutNPaste(item);
		fillItem(item, parent, sibling);
		return result;	
	}
	
	protected Collection<IItemAction> makeActionsCopyNPaste(Item item, Category parent, Item sibling)
	{
		List<Item> items = new ArrayList<Item>();
		items.add(item);
		// Anonymous operation with no-op undo and redo and an empty description, used only for the
		// actions it builds from the one-item list.
		OperationCopyNPaste operation = new OperationCopyNPaste(items)
				{
					private static final long serialVersionUID = 1L;

					@Override
					public void redo()
					{
					}
	
					@Override
					public void undo()
					{
					}
					
					@Override
					public String getDescription()
					{
						return "";
					}
				};
		return operation.getActions();
	}
	
	/**
	 * Places the item under parent before sibling, then resets its name and description, and for
	 * products also the price, from the source product; an item that is not a Category is cast to
	 * Product.
	 */
	private void fillItem(Item item, Category parent, Item sibling)
	{
		item.setParent(parent);
		item.setNextSibling(sibling);
		if (item instanceof Category)
		{
			Category category = (Category)item;
			category.setName(item.getSource().getName());
			category.setDescription(item.getSource().getDescription());
		}
		else
		{
			Product product = (Product)item;
			product.setName(item.getSource().getName());
			product.setDescription(item.getSource().getDescription());
			// The price is read as a BigDecimal from the source's property definitions and stored
			// in its toString form.
			BigDecimal price = PropertyExtractor.getPriceValue(item.getSource().getPropertyDefinitions());
			product.setPrice(price.toString());
		}
	}
	
	/**
	 * Returns a product by a given url from the given collection
	 * @param products
	 * @param url
	 * @return
	 */
	protected IProduct getProductByUrl(Collection<IProduct> products, String url)
	{
		// Same first-match linear search as getItemByUrl, but over resource products; returns null
		// when no URL matches.
		for (IProduct product: products)
			if (url.equals(product.getUrl()))
				return product;
		return null;
	}
	
	/**
	 * Supplier of binary resources created in the root shop
	 */
	protected class BinaryCreator implements BinaryResourceSupplier
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Service and shop given at construction; every create and read goes through them.
		 */
		private ResourceService service;
		private IShop rootShop;
		
		public BinaryCreator(ResourceService service, IShop rootShop )
		{
			this.service = service;
			this.rootShop = rootShop;
			
		}
		
		public IBinaryResourceCreation create()
		{
			// Asks the service for new resource data under the root shop's binary resources and
			// casts it to a binary creation.
			return (IBinaryResourceCreation)service.createResourceData(rootShop.getBinaryResources());
		}

		public void read(IBinaryResource resource, BinaryResourceOperationListener listener)
		{
			try
			{
				// Pauses 100 ms before each read. If interrupted, the interrupt flag is restored
				// and the read still goes ahead.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			// The listener must also implement OperationListener, or this cast throws
			// ClassCastException.
			service.read(resource, (OperationListener)listener);
		}
	}
	
	/**
	 * Operation over a fixed action collection with no-op undo and redo; the single-action
	 * constructor wraps its action in a one-element list.
	 */
	protected class TestingOperation implements IInterfaceOperation
	{
		private static final long serialVersionUID = 1L;
		
		private Collection<IItemAction> actions;
		
		public TestingOperation(Collection<IItemAction> actions)
		{
			this.actions = actions;
		}
		
		public TestingOperation(IItemAction action)
		{
			List<IItemAction> actions = new ArrayList<IItemAction>();
			actions.add(action);
			this.actions = actions;
		}
		
		public Collection<IItemAction> getActions()
		{
			return actions;
		}
		
		public void redo()	{}
		public void undo()	{}
		public String getDescription()
		{
			return "";
		}
	}
	
	/**
	 * Sets one field, chosen by name, on a Category or, for any other model, a Product. "price"
	 * always casts to Product, so it throws for a Category; unknown field names change nothing.
	 */
	protected class TestingFieldSetter implements FieldSetter
	{
		private static final long serialVersionUID = 1L;
		
		private String fieldName;
		public TestingFieldSetter(String fieldName)
		{
			this.fieldName = fieldName;
		}
			
		public void setValue(Object model, String value)
		{
			boolean isCategory = model instanceof Category;
			if ("name".equals(fieldName))
			{
				if (isCategory)
				{
					((Category)model).setName(value);
				}
				else
				{
					((Product)model).setName(value);
				}
			}
			if ("description".equals(fieldName))
			{
				if (isCategory)
				{
					((Category)model).setDescription(value);
				}
				else
				{
					((Product)model).setDescription(value);
				}
			}
			if ("price".equals(fieldName))
			{
				((Product)model).setPrice(value);
			}
		}
	}
	
	/**
	 * Subclasses supply the operations to save and the checks to run after a successful save.
	 */
	protected abstract class CommandSaverTestInteraction extends InteractionBase
	{
		

		/**
		 * isFinished and transactionResult are written by the progress listener and read by doTest
		 * once the wait ends.
		 */
		private boolean isFinished;
		private Object mutex = new Object();
		private TransactionResult transactionResult;
		/**
		 * Cleared under mutex by the listener, so doTest can tell whether the result arrived
		 * before it began waiting and skip the wait rather than miss the notification.
		 */
		private boolean blocked;
		private Throwable lastError;
		
		protected CommandSaverTestInteraction()
		{
			super();
		}
		
		/**
		 * Keeps only the most recent error; an earlier one is overwritten.
		 */
		protected void registerError(Throwable error)
		{
			lastError = error;
		}
		
		protected void doTest() throws Throwable
		{
			BinaryCreator binaryCreator = new BinaryCreator(getService(), getRootShop());
			ProgressListener listener = new ProgressListener()
			{
				public void progress(double ratio)				{}
				public void cancelled(Object data)				
				{
					// A cancel ends the wait with a null result, which doTest treats as neither an
					// error nor a failed transaction.
					finished((TransactionResult)null);
				}
				
				public void finished(Throwable error)
				{
					// The error is stored before the wait is released, so doTest sees it as soon
					// as it wakes.
					registerError(error);
					finished((TransactionResult)null);
				}
				
				public void finished(TransactionResult result)
				{
					// Result and flag are set before the mutex is signalled, so a woken doTest
					// reads them already set.
					transactionResult = result;
					isFinished = true;
					synchronized(mutex)
					{
						blocked = false;
						mutex.notifyAll();
					}
				}
				
				public void printMessage(String message)		{}
			};
			CommandSaver saver = new CommandSaver(new SaverAccessImpl(), 
					getRootShop().getProducts(), binaryCreator, new CommandsPreparerImpl(null));
			// Both flags are reset before save because the listener may be called during save
			// itself.
			isFinished = false;
			blocked = true;
			saver.save(getOperation(productsToItems(getRootShop().getProducts(), binaryCreator)), listener);
			boolean stopOnEvent = false;
			// If the listener already cleared blocked, the result is in and no wait is needed.
			// Otherwise stopOnEvent takes what SyncUtil.wait returns: true is treated as woken by
			// the listener, false as a time-out.
			synchronized(mutex)
			{
				if (blocked)
					stopOnEvent = SyncUtil.wait(mutex, TIMEOUT);
				else
					stopOnEvent = true;
			}
			if (stopOnEvent)
			{
				// Checks run in order: recorded error first, then the transaction's overall
				// failure, then the first failing commit. A null result, as after a cancel, passes
				// all three.
				if (lastError != null)
					throw lastError;
				if (transactionResult != null && !transactionResult.isSuccess())
				{
					if (transactionResult.getFailureDetails().isFailure())
					{
						throw transactionResult.getFailureDetails().getErrorDetails();	
					}
					for (TransactionFailureDetails details: transactionResult.getCommitFailures())
					{
						if (details.isFailure())
						{
							throw details.getErrorDetails();
						}
					}				}
			}
			else {
				// On time-out, a recorded error is thrown in preference to the time-out exception.
				if (lastError != null)
					throw lastError;
				else {
					throw new RuntimeException("Stopped on time out");					
				}
			}
			// Reached only when the save ended without error or failure.
			checkResults();
			assertTrue(isFinished);
		}
		
		/**
		 * Builds the operations to apply to the given items
		 * @param items
		 * @return
		 */
		abstract protected Iterable<IInterfaceOperation> getOperation(List<Item> items);
		
		
		/**
		 * Subclass assertions on the saved state, run after a save that neither failed nor timed
		 * out.
		 */
		abstract protected void checkResults();
		
	}
}
