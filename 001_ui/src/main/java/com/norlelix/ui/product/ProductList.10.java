package com.norlelix.ui.product;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductClass;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.OperationChooseImage;
import com.norlelix.ui.product.saver.OperationDelete;
import com.norlelix.ui.product.saver.OperationEdit;
import com.norlelix.ui.product.saver.OperationEditOutOfStock;
import com.norlelix.ui.product.saver.OperationEditProductClass;
import com.norlelix.ui.util.MoneyUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class ProductList
			extends MultiSizeNavigationPanel
			implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig
{
	private final ItemsList myListItems = new ItemsList();
	private final RowEditSupport myRowEditSupport = new RowEditSupport();
	private ListItem myMainSelectedListItem = null;
	
	private class CategoryListItem
				extends CategoryListItemBase
	{
		private static final long serialVersionUID = 1L;

		public CategoryListItem(int level, Category category, CategoryListItemBase parent)
		{
			super(level, category, parent);
		}
		
		@Override
		public int getSize()
		{
			// Row height depends on whether this row is selected.
			return myRowFoldBehavior.getCategoryListItemHeight(getSelected());
		}

		@Override
		public RowDefinition getRowDefinition()
		{
			return CategoryEditor.CATEGORY_ROW_DEFINITION;
		}
	}
	
	private class ProductListItem
				extends ListItem
	{
		private static final long serialVersionUID = 1L;
		private final Product myProduct;

		public ProductListItem(int level, Product product, CategoryListItemBase parent)
		{
			super(level, parent);
			myProduct = product;
		}

		@Override
		public int getSize()
		{
			return myRowFoldBehavior.getProductListItemHeight(getSelected());
		}

		public Product getProduct()
		{
			return myProduct;
		}

		@Override
		public Item getItem()
		{
			return getProduct();
		}

		@Override
		public RowDefinition getRowDefinition()
		{
			return ProductEditor.PRODUCT_ROW_DEFINITION;
		}
	}
	
	private abstract class ItemProcessor 
	{
		/**
		 * The work is done inside the constructor, so creating the instance is the call. Items
		 * that are neither Category nor Product are ignored. Subclass field initializers have not
		 * run yet when the abstract methods are called.
		 */
		public ItemProcessor(Item item)
		{
			if (item instanceof Category)
			{
				processCategory((Category)item);
			}
			else if (item instanceof Product)
			{
				processProduct((Product)item);
			}
		}

		protected abstract void processCategory(Category category);

		protected abstract void processProduct(Product product);
	}

	private interface BranchesPreparer
	{
		void prepare(Branches branches);
	}

	private interface BranchesPaster
	{
		Branches paste(Branches branches, boolean forceAfterCategory);

		boolean needClipboardClean();
	}

	private interface OperationEditColumn
				extends IInterfaceOperation
	{
		boolean isLastAtRow();

		void setLastAtRow(boolean isLastAtRow);

		boolean isActive();

		void setNewValue(String newValue);
	}
	
	private class OperationEditImpl
				extends OperationEdit
				implements OperationEditColumn
	{
		private static final long serialVersionUID = 1L;
		private String myFieldName;
		private String myOldValue;
		private boolean myIsActive;
		private boolean myIsLastAtRow;
		
		public OperationEditImpl(Item target, String fieldName, FieldSetter fieldSetter, String oldValue)
		{
			super(target, fieldSetter);
			
			OperationsLogger.getInstance().onSingleTargetOperationCreated(this, "edit", target);

			myFieldName = fieldName;
			myOldValue = oldValue;
			
			myIsActive = true;
			myIsLastAtRow = false;
		}

		/**
		 * Only this class's fields are written. readObject must read them in exactly the same
		 * order.
		 */
		private void writeObject(ObjectOutputStream out)
					throws IOException
		{
			out.writeObject(myFieldName);
			out.writeObject(myOldValue);
			out.writeBoolean(myIsActive);
			out.writeBoolean(myIsLastAtRow);
		}
		
		private void readObject(ObjectInputStream in)
					throws IOException, ClassNotFoundException
		{
			myFieldName = (String)in.readObject();
			myOldValue = (String)in.readObject();
			myIsActive = in.readBoolean();
			myIsLastAtRow = in.readBoolean();
		}
		
		@Override
		public void undo()
		{
			startTargetEdition(myOldValue);
		}

		/**
		 * Undo and redo do not write the field directly. They reopen the column editor with the
		 * old or new value as its initial text.
		 */
		private void startTargetEdition(String initialValue)
		{
			getInputDispatcher().finishJob();
			selectItem(getTarget());
			getRowEditSupport().startColumnEditing(myFieldName, initialValue, true);
		}
		
		@Override
		public void redo()
		{
			startTargetEdition( getNewValue() );
		}

		@Override
		public void setNewValue(String newValue)
		{
			super.setNewValue(newValue);
			// Once a new value is set, the operation is no longer active.
			myIsActive = false;
		}

		@Override
		public boolean isActive()
		{
			return myIsActive;
		}

		@Override
		public void setLastAtRow(boolean isLastAtRow)
		{
			myIsLastAtRow = isLastAtRow;
		}

		@Override
		public boolean isLastAtRow()
		{
			return myIsLastAtRow;
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					(getTarget() instanceof Category) ? "OperationEditImpl.description_category"  // NOI18N
							: "OperationEditImpl.description_product");  // NOI18N
		}
	}
	
	private class OperationEditProductClassImpl
				extends OperationEditProductClass
				implements OperationEditColumn
	{
		private static final long serialVersionUID = 1L;
		private final ProductClassContainer myProductClassContainer;
		private final String myOldValue;
		private final ProductClass myOldClass;
		private String myNewValue;
		private ProductClass myNewClass;
		private boolean myIsLastAtRow;
		private boolean myIsActive;

		public OperationEditProductClassImpl(Product target, ProductClassContainer productClassContainer,  String oldValue)
		{
			super(target);
			myProductClassContainer = productClassContainer;
			myOldValue = oldValue;
			// The old class is taken from the container when the operation is created, before any
			// new value is applied.
			myOldClass = myProductClassContainer.getProductClass();
			myIsActive = true;
			myIsLastAtRow = false;
		}

		@Override
		public void setLastAtRow(boolean isLastAtRow)
		{
			myIsLastAtRow = isLastAtRow;
		}

		@Override
		public boolean isLastAtRow()
		{
			return myIsLastAtRow;
		}

		@Override
		public void setNewValue(String newValue)
		{
			myNewValue = newValue;
			// The new class keeps the old class ID and takes its value from the parsed money
			// input. The product's attribute set and the container are updated together.
			myNewClass = new ProductClass(  myOldClass.getClassID(),
				MoneyUtil.getInstance().parseInput(newValue));
			setProductClass(myNewClass);
			myIsActive = false;
		}

		private void setProductClass(ProductClass productClass)
		{
			((Product)getTarget()).getAttributeSet().setProductClass(productClass);
			myProductClassContainer.setProductClass(productClass);
		}

		public boolean isActive()
		{
			return myIsActive;
		}

		public void undo()
		{
			startTargetEdition(myOldClass, myOldValue);
		}

		public void redo()
		{
			startTargetEdition(myNewClass, myNewValue);
		}

		/**
		 * Pending input is finished and the target is selected before the column editor is
		 * reopened. The class is applied only after the editor has started.
		 */
		private void startTargetEdition(ProductClass productClass, String initialValue)
		{
			getInputDispatcher().finishJob();
			selectItem(getTarget());
			getRowEditSupport().startColumnEditing(myProductClassContainer.getColumnName(), initialValue, true);
			setProductClass(productClass);
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					"OperationEditProductClassImpl.description_sizes");  // NOI18N
		}
	}
	
	private class AttributeDeclarationsContainer<S>
	{
		private final ProductAttributeDeclarationSet myAttributeDeclarations;
		private final S mySpecifics;
		
		public AttributeDeclarationsContainer(
					ProductAttributeDeclarationSet attributeDeclarations, S specifics)
		{
			myAttributeDeclarations = attributeDeclarations;
			mySpecifics = specifics;
		}

		public ProductAttributeDeclarationSet getAttributeDeclarations()
		{
			return myAttributeDeclarations;
		}

		public S getSpecifics()
		{
			return mySpecifics;
		}
	}
	
	private class OperationEditOutOfStockImpl
				extends OperationEditOutOfStock
	{
		private static final long serialVersionUID = 1L;
		private final boolean myIsOutOfStock;
		
		public OperationEditOutOfStockImpl(Item target)
		{
			super(target);
			// The flag is read when the operation is created, so the target must already hold the
			// new value. For example, if it was created with true, redo sets true and undo sets
			// false.
			myIsOutOfStock = target.isOutOfStock();
		}

		@Override
		public void undo()
		{
			setOutOfStock(!myIsOutOfStock);
		}

		@Override
		public void redo()
		{
			setOutOfStock(myIsOutOfStock);
		}

		private void setOutOfStock(boolean outOfStock)
		{
			selectOperarionTarget(this);
			getTarget().setOutOfStock(outOfStock);
			getRowEditSupport().updateOutOfStock();
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					"OperationEditOutOfStockImpl.description");
		}
	}
	
	private class OperationDeleteImpl
				extends OperationDelete
	{
		private static final long serialVersionUID = 1L;
		private LinkedList<Item> myTargets;
		private LinkedList<Item> myBranchRoots;
		private Item myMainSelected;
		private IInterfaceOperation myOperationToActivate;
		
		public OperationDeleteImpl(LinkedList<Item> targets, LinkedList<Item> branchRoots,
					Item mainSelected, IInterfaceOperation operationToActivate)
		{
			super(targets);

			OperationsLogger.getInstance().onDeleteOperationCreated(this, targets, operationToActivate);

			myTargets = targets;
			myBranchRoots = branchRoots;
			myMainSelected = mainSelected;
			myOperationToActivate = operationToActivate;
		}

		/**
		 * The write order must match readObject field for field.
		 */
		private void writeObject(ObjectOutputStream out)
					throws IOException
		{
			out.writeObject(myTargets);
			out.writeObject(myBranchRoots);
			out.writeObject(myMainSelected);
			out.writeObject(myOperationToActivate);
		}
		
		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in)
					throws IOException, ClassNotFoundException
		{
			myTargets = (LinkedList<Item>)in.readObject();
			myBranchRoots = (LinkedList<Item>)in.readObject();
			myMainSelected = (Item)in.readObject();
			myOperationToActivate = (IInterfaceOperation)in.readObject();
		}
		
		@Override
		public void undo()
		{
			getInputDispatcher().finishJob();
			// Walk both lists backwards: each branch root is restored, then the targets
			// deleted under it are re-attached to their parents
			Iterator<Item> targetsIterator = myTargets.descendingIterator();
			Iterator<Item> branchRootsIterator = myBranchRoots.descendingIterator();
			// Both lists must be non-empty, or the first next() calls throw. The last target is
			// consumed along with the last branch root and is never checked, so the targets list
			// must end with that root.
			Item branchRoot = branchRootsIterator.next(), target = targetsIterator.next();
			while (branchRoot != null)
			{
				CategoryListItemBase parentListItem =
						(CategoryListItemBase)showItem( branchRoot.getParent() );
				new ItemProcessor(branchRoot)
				{
					@Override
					protected void processCategory(Category asCategory)
					{
						parentListItem.restoreBranchRootCategory(asCategory);
					}
					
					@Override
					protected void processProduct(Product asProduct)
					{
						parentListItem.restoreBranchRootProduct(asProduct);
					}
				};
				branchRoot = branchRootsIterator.hasNext() ? branchRootsIterator.next() : null;
				target = targetsIterator.hasNext() ? targetsIterator.next() : null;
				// Roots are matched by reference. Each branch root must appear in the targets list
				// after the items deleted under it. After the first root, the loop runs until the
				// iterator is exhausted.
				while (target != branchRoot)
				{
					new ItemProcessor(target)
					{
						@Override
						protected void processCategory(Category asCategory)
						{
							asCategory.getParent().addChildCategory(asCategory, false);
						}
						
						@Override
						protected void processProduct(Product asProduct)
						{
							asProduct.getParent().addChildProduct(asProduct, false);
						}
					};
					target = targetsIterator.hasNext() ? targetsIterator.next() : null;
				}
			}
			// Selection is rebuilt in two steps: the main item becomes the reset point, then every
			// other restored branch root is added to the selection.
			resetModelData( myListItems.get(myMainSelected) );
			for (Item branchSelectionTarget : myBranchRoots)
			{
				if (branchSelectionTarget != myMainSelected)
				{
					setBranchSelected(
							myListItems.get(branchSelectionTarget), true, false);
				}
			}
			if (myOperationToActivate != null)
			{
				// An edit that was open when the delete happened is reopened. Clearing the
				// last-at-row flag first keeps the reopened edit from being treated as the row's
				// final column.
				if (myOperationToActivate instanceof OperationEditColumn)
				{
					((OperationEditColumn)myOperationToActivate).setLastAtRow(false);
					((OperationEditColumn)myOperationToActivate).redo();
				}
				if (myOperationToActivate instanceof OperationCreateImpl)
				{
					myRowEditSupport.startEditing();
				}
			}
		}

		@Override
		public void redo()
		{
			// Pending input and any open row edit are finished before the branches are deleted
			// again.
			getInputDispatcher().finishJob();
			getRowEditSupport().forceFinishEditing();
			LinkedList<ListItem> branchRootListItems = new LinkedList<ListItem>();
			for (Item branchRoot : myBranchRoots)
			{
				if (myListItems.contains(branchRoot))
				{
					branchRootListItems.add( myListItems.get(branchRoot) );
				}
				else
				{
					// A branch root with no list item of its own sits under a folded category. The
					// path from the top is walked through getChild, so the first category on the
					// path must have a list item.
					Iterator<Category> pathIterator =
							getPathToItem(branchRoot).iterator();
					CategoryListItemBase pathListItem =
							(CategoryListItemBase)myListItems.get(
							pathIterator.next() );
					while (pathIterator.hasNext())
					{
						pathListItem = (CategoryListItemBase)pathListItem.getChild(
								pathIterator.next() );
					}
					branchRootListItems.add( pathListItem.getChild(branchRoot) );
				}
			}
			deleteBranches(branchRootListItems, false, false, myMainSelected);
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					"OperationDeleteImpl.description");  // NOI18N
		}
	}
	
	private class OperationChooseImageImpl
				extends OperationChooseImage
	{
		private static final long serialVersionUID = 1L;
		private ImageResource myOldImageResource;
		
		public OperationChooseImageImpl(Item target, UploadImageResource imageResource)
		{
			super(target, imageResource);

			OperationsLogger.getInstance().onSingleTargetOperationCreated(this, "choose image", target);

			// The current image is recorded when the operation is created, so this must happen
			// before the new resource is attached.
			myOldImageResource = target.getImageResource();
		}

		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(myOldImageResource);
		}
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			myOldImageResource = (ImageResource)in.readObject();
		}

		/**
		 * Pending input and row editing are finished before the target is selected. After that,
		 * the model and the row editor both receive the same resource.
		 */
		private void setResource(ImageResource resource)
		{
			getInputDispatcher().finishJob();
			getRowEditSupport().forceFinishEditing();
			selectItem(getTarget());
			getTarget().setImageResource(resource);
			getRowEditSupport().setImageResource(resource);
		}

		public void undo()
		{
			setResource(myOldImageResource);
		}

		public void redo()
		{
			setResource(getImageResource());
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					(getImageResource() == null) ? "OperationChooseImageImpl.description_detach"  // NOI18N
					: "OperationChooseImageImpl.description_attach");  // NOI18N
		}
	}
	
	private class MovedListItem
	{
		private final ListItem myListItem;
		private final CategoryListItemBase myOldParent;
		private final Item myOldNextSibling;
		
		/**
		 * The old parent and the old next sibling are captured now, so the move can be reversed.
		 * This object must be created before the item is moved.
		 */
		public MovedListItem(ListItem listItem)
		{
			myListItem = listItem;
			myOldParent = listItem.getParent();
			myOldNextSibling = listItem.getItem().getNextSibling();
		}

		public ListItem getListItem()
		{
			return myListItem;
		}

		public CategoryListItemBase getOldParent()
		{
			return myOldParent;
		}

		public Item getOldNextSibling()
		{
			return myOldNextSibling;
		}
	}

	private class Branches
				implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final Iterable<ListItem> myBranchRoots;
		private final ListItem myMainBranchRoot;

		public Branches(Iterable<ListItem> branchRoots, ListItem mainBranchRoot)
		{
			myBranchRoots = branchRoots;
			myMainBranchRoot = mainBranchRoot;
		}

		public Iterable<ListItem> getBranchRoots()
		{
			return myBranchRoots;
		}

		public ListItem getMainBranchRoot()
		{
			return myMainBranchRoot;
		}
	}

	private class ClipboardBranches
				extends Branches
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The same set is kept here for fast contains() checks. The superclass keeps it as well
		 * for iteration in insertion order.
		 */
		private final LinkedHashSet<ListItem> myBranchRootsHash;

		public ClipboardBranches(LinkedHashSet<ListItem> branchRoots, ListItem mainBranchRoot)
		{
			super(branchRoots, mainBranchRoot);
			myBranchRootsHash = branchRoots;
		}

		public boolean contains(ListItem item)
		{
			return myBranchRootsHash.contains(item);
		}
	}
	
	private class BranchesPreparedPaster
	{
		private final Branches myPasteResult;

		/**
		 * All work happens in the constructor. The preparer is optional. The paste result replaces
		 * the model data, and the clipboard is cleared only when the paster asks for it.
		 */
		public BranchesPreparedPaster(Branches branches, boolean forceAfterCategory,
					BranchesPreparer preparer, BranchesPaster paster)
		{
			if (preparer != null)
			{
				preparer.prepare(branches);
			}
			myPasteResult = paster.paste(branches, forceAfterCategory);
			resetModelData(myPasteResult);
			if (paster.needClipboardClean())
			{
				clearClipboard();
			}
		}

		public Branches getPasteResult()
		{
			return myPasteResult;
		}
	}
	
	private class BranchesCutter
				implements BranchesPreparer
	{
		public void prepare(Branches branches)
		{
			for (ListItem listItem : branches.getBranchRoots())
			{
				// Categories are folded before they are detached from their parent.
				if (listItem instanceof CategoryListItemBase)
				{
					((CategoryListItemBase)listItem).setFolded(true);
				}
				listItem.getParent().deleteChildItem(listItem);
			}
			// The raw cast needs getBranchRoots() to be a Collection. Any other Iterable here
			// throws ClassCastException.
			myListItems.removeAll((Collection)branches.getBranchRoots());
		}
	}

	private abstract class BranchesInitialPaster
				implements BranchesPaster
	{
		@Override
		public Branches paste(Branches branches, boolean forceAfterCategory)
		{
			// Placement rules. After a product: paste into its parent, categories go at the end
			// and products go after that product. After a category with forceAfterCategory set:
			// paste into its parent, after that category. Otherwise: paste inside the selected
			// category. myMainSelectedListItem must not be null.
			final boolean isAfterProduct =
					(myMainSelectedListItem instanceof ProductListItem);
			CategoryListItemBase newParent =
					(isAfterProduct || forceAfterCategory) ?
							myMainSelectedListItem.getParent() :
							(CategoryListItemBase)myMainSelectedListItem;
			CategoryListItem categoryAfter = ((forceAfterCategory && !isAfterProduct) ?
					(CategoryListItem)myMainSelectedListItem : null);
			ProductListItem productAfter = (isAfterProduct ?
							(ProductListItem)myMainSelectedListItem : null);
			LinkedList<ListItem> pastedBranchRoots = new LinkedList<>();
			ListItem pastedMainBranchRoot = null;
			for (ListItem listItem : branches.getBranchRoots())
			{
				ListItem pastedBranchRoot = null;
				if (listItem instanceof CategoryListItem)
				{
					if (isAfterProduct)
					{
						pastedBranchRoot =
								pasteCategoryAtEnd((CategoryListItem)listItem, newParent);
					}
					else
					{
						// Each pasted item becomes the anchor for the next, so the roots keep
						// their order. For example, pasting A then B after C gives C, A, B.
						pastedBranchRoot = categoryAfter =
								pasteCategoryAfter((CategoryListItem)listItem, newParent, categoryAfter);
					}
				}
				if (listItem instanceof ProductListItem)
				{
					pastedBranchRoot = productAfter =
							pasteProductAfter((ProductListItem)listItem, newParent, productAfter);
				}
				// An item that is neither category nor product is still added here as null.
				pastedBranchRoots.add(pastedBranchRoot);
				// The main root is matched by reference. If it is not among the roots, the
				// result's main root is null.
				if (listItem == branches.getMainBranchRoot())
				{
					pastedMainBranchRoot = pastedBranchRoot;
				}
			}

			return new Branches(pastedBranchRoots, pastedMainBranchRoot);
		}

		protected abstract CategoryListItem pasteCategoryAtEnd(
					CategoryListItem listItem, CategoryListItemBase parent);

		protected abstract CategoryListItem pasteCategoryAfter(
					CategoryListItem listItem, CategoryListItemBase parent, CategoryListItem categoryAfter);

		protected abstract ProductListItem pasteProductAfter(ProductListItem listItem,
					CategoryListItemBase parent, ProductListItem productAfter);
	}
}
