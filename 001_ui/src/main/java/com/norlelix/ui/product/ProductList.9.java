package com.norlelix.ui.product;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.saver.OperationCreate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig,
	AmsterdamColors.ProductConfig.RowEditorConfig
{
	///////////////////////////////////////////////////////////////////////
	// region Elements Definition
	
	/**
	 * The main list with all visible products and categories of the document.
	 * Items of its inner list are ordered based on the view of the user tree
	 */
	private final ItemsList myListItems = new ItemsList();

	/**
	 * The document
	 */
	private ProductModel myModel = null;
	
	/**
	 * Currently main selected item of the list
	 */
	private ListItem myMainSelectedListItem = null;

	/**
	 * Currently branch selected items of the list
	 */
	private LinkedHashSet<ListItem> myBranchSelectedListItems;

	
	/**
	 * Root item of category branches
	 */
	private class RootListItem extends CategoryListItemBase
	{
		private static final long serialVersionUID = 1L;

		public RootListItem(Category root)
		{
			// The root sits at level 0 and has no parent.
			super(0, root, null);
		}

		@Override
		public int getSize()
		{
			// The root's height comes from myRootPanelHeight, not from the fold behavior.
			return myRootPanelHeight;
		}

		@Override
		public RowDefinition getRowDefinition() { return null; }
	}
	
	/**
	 * Item of repeated lists, that reflects (with number of properties)
	 * one product.
	 */
	private class ProductListItem extends ListItem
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
			// Row height depends on the current selection state.
			return myRowFoldBehavior.getProductListItemHeight(getSelected());
		}

		public Product getProduct()
		{
			return myProduct;
		}

		@Override
		public Item getItem() { return getProduct(); }

		@Override
		public RowDefinition getRowDefinition()
		{
			return ProductEditor.PRODUCT_ROW_DEFINITION;
		}
	}
	
	/**
	 * Item of repeated lists, that reflects (with number of properties)
	 * one category.
	 */
	private class CategoryListItem extends CategoryListItemBase
	{
		private static final long serialVersionUID = 1L;
		
		public CategoryListItem(int level, Category category, CategoryListItemBase parent)
		{
			super(level, category, parent);
		}
		
		@Override
		public int getSize()
		{
			return myRowFoldBehavior.getCategoryListItemHeight(getSelected());
		}

		@Override
		public RowDefinition getRowDefinition()
		{
			return CategoryEditor.CATEGORY_ROW_DEFINITION;
		}
	}
	
	/**
	 * Class-logic for returning indent value for the level. 
	 * <p>Subject to maintain the following rules:</p>
	 * <ul>
	 * <li>The difference between two adjacent absolute indents is
	 * always no less than {@link #COMMON_INDENT}</li> 
	 * <li>The relation between two adjacent relation indents is
	 * always the same as between indents previous to one are deeper</li> 
	 * <li>The absolute value of the indent never decreases as level
	 * increases</li>
	 * <li>The first level always has zero absolute indent</li> 
	 * </ul>  
	 *
	 */
	private static class LevelIndentCalculator
	{
		/**
		 * Common indent of the two adjacent levels, in pixels
		 */
		private static final int COMMON_INDENT = 30;
		
		/**
		 * Absolute indent of the first nested level, in pixels
		 */
		private static final int INITIAL_INDENT = 30;
		
		/**
		 * Ratio, according to which the relation indent value
		 * changes when goes deeper.
		 */
		private static final double INDENT_RATIO = 1.0;
		
		private LinkedList<Integer> myAbsoluteIndents = new LinkedList<Integer>(); 
		private LinkedList<Integer> myRelationalIndents = new LinkedList<Integer>();
		
		/**
		 * Levels 0 to 2 are seeded. Deeper levels are computed on first request and cached. With
		 * these constants the absolute indents are 0, 30, 60, 90, and so on.
		 */
		public LevelIndentCalculator()
		{
			myAbsoluteIndents.add(0);
			myRelationalIndents.add(0);
			myAbsoluteIndents.add(INITIAL_INDENT);
			myRelationalIndents.add(INITIAL_INDENT);
			myAbsoluteIndents.add(2 * INITIAL_INDENT);
			myRelationalIndents.add(INITIAL_INDENT);
		}
		
		private int getRelationalIndent(int level)
		{
			// Recursing on level - 1 first fills every shallower entry, so add appends exactly at
			// index level. Level must be non-negative. Example: the relational indent of level 3
			// is floor(30 * 1.0) = 30.
			if(level >= myRelationalIndents.size())
			{
				myRelationalIndents.add(
					(int) Math.floor(getRelationalIndent(level - 1) * INDENT_RATIO));
			}
			
			return myRelationalIndents.get(level);
		}
		
		public int getIndent(int level)
		{
			if(level >= myAbsoluteIndents.size())
			{
				// Example: level 3 gives 60 + 30 = 90.
				myAbsoluteIndents.add(getIndent(level - 1) + getRelationalIndent(level));
			}
			
			return myAbsoluteIndents.get(level);
		}
	}
	
	/* Class-logic for frame selections of documents */
	
	/**
	 * Logic and storage for frame-selection support
	 *
	 */
	private class FrameSelector
	{
		/**
		 * Flag, that indicates, whether frame selection mode is on
		 */
		private boolean myIsFrameSelectionMode = false;
		
		/**
		 * Main selected item before frame selection has been started
		 */
		private ListItem myBeginFrameSelectedItem;
		
		/**
		 * Current border of frame selection
		 */
		private ListItem myEndFrameSelectedItem;

		/**
		 * All items, that are selected by frame selection
		 */
		private LinkedHashSet<ListItem> myFrameSelectedItems;

		/**
		 * All items, that are branch selected before frame selection started
		 */
		private HashSet<ListItem> myFramePreBranchSelectedItems;

		/**
		 * Flag, that shows, that after last UI operation the previous finish item
		 * must be remembered for the next frame selection
		 */
		private boolean myShouldRestoreFromFinish = true; 

		/**
		 * Is previous finish should be remembered after finishing this frame selection
		 */
		private boolean myShouldRememberFinish;

		public boolean isFrameSelectionMode()
		{
			return myIsFrameSelectionMode;
		}

		/**
		 * Starts frame selection without restoring data from previous finish
		 */
		public void startFrameSelection()
		{
			startFrameSelection(false);
		}

		/**
		 * Starts frame selection and restores data from previous finish 
		 * @param restoreFromFinish If it is false same as {@link #startFrameSelection()}
		 */
		public void startFrameSelection(boolean restoreFromFinish)
		{
			if(isFrameSelectionMode()) { return; }
			
			myIsFrameSelectionMode = true;
			myShouldRememberFinish = restoreFromFinish;
			
			// The old frame is resumed only when the caller asks for it and no UI operation has
			// happened since a finish that asked to remember. It re-marks the previous frame items
			// and reapplies the previous border.
			if(restoreFromFinish && myShouldRestoreFromFinish)
			{
				for(ListItem listItem : myFrameSelectedItems)
				{
					listItem.setFrameSelected(true);
				}
				
				setEndFrameSelectedItem(myEndFrameSelectedItem);
			}
			else
			{
				// For a fresh frame, the anchor is the current main selection and branch
				// selections are snapshotted so they can be restored as the border moves. The
				// empty frame set must exist before setEndFrameSelectedItem runs, because that
				// method reads it.
				myBeginFrameSelectedItem = myMainSelectedListItem;
				
				myFramePreBranchSelectedItems = new HashSet<ListItem>(myBranchSelectedListItems);
				
				myFrameSelectedItems = new LinkedHashSet<ListItem>();
				
				setEndFrameSelectedItem(myMainSelectedListItem);
			}
			
			redrawListPanel();
		}
		
		/**
		 * Called when a new UI operation is performed, to cancel
		 * resuming old frame-selection instead starting a new one
		 */
		public void onUIModified()
		{
			myShouldRestoreFromFinish = false;
		}
		
		public void finishFrameSelection()
		{
			if(!isFrameSelectionMode()) { return; }
			
			// Frame marks are cleared, but main and branch selections made through the frame stay.
			myIsFrameSelectionMode = false;
			
			for(ListItem listItem : myFrameSelectedItems)
			{
				listItem.setFrameSelected(false);
			}
			
			// The frame set and the border are kept, so a later start with restore can bring them
			// back.
			myShouldRestoreFromFinish = myShouldRememberFinish;
			
			redrawListPanel();
		}
		
		private int getEndFrameSelectedItemIndex()
		{
			return myListItems.indexOf(myEndFrameSelectedItem);
		}
		
		/**
		 * Called by UI when user uses keyboard to step forward the frame-selection border
		 */
		public void stepSelectionForward()
		{
			setEndFrameSelectedItemIndex(getModelDataSize() - 1,
				myListItems.indexOf(myEndFrameSelectedItem) + 1);
		}
		
		/**
		 * Called by UI when user uses keyboard to step backward the frame-selection border
		 */
		public void stepSelectionBackward()
		{
			setEndFrameSelectedItemIndex(0,
				myListItems.indexOf(myEndFrameSelectedItem) - 1);
		}
		
		/**
		 * Called by UI when user uses keyboard to 'page down' the frame-selection border
		 */
		public void pageSelectionForward()
		{
			int currentIndex = getEndFrameSelectedItemIndex();
			makeModelDataIndexVisible(currentIndex);
			
			int newIndex = getPageNavigator().pageForward(currentIndex);
			// A return of -1 from the page navigator means there is no target, so the border stays
			// where it is.
			if(newIndex != -1)
			{
				setEndFrameSelectedItemIndex(newIndex);
			}
		}

		/**
		 * Called by UI when user uses keyboard to 'page up' the frame-selection border
		 */
		public void pageSelectionBackward()
		{
			int currentIndex = getEndFrameSelectedItemIndex();
			makeModelDataIndexVisible(currentIndex);
			
			int newIndex = getPageNavigator().pageBackward(currentIndex);
			if(newIndex != -1)
			{
				setEndFrameSelectedItemIndex(newIndex);
			}
		}
		
		/**
		 * Called by UI when user uses keyboard to move frame-selection border
		 * to the top of the list
		 */
		public void moveSelectionToBegin()
		{
			// Border and target are both 0. At the top this only scrolls; anywhere else it jumps
			// to the first item.
			setEndFrameSelectedItemIndex(0, 0);
		}
		
		/**
		 * Called by UI when user uses keyboard to move frame-selection border
		 * to the end of the list
		 */
		public void moveSelectionToEnd()
		{
			setEndFrameSelectedItemIndex(getModelDataSize() - 1, getModelDataSize() - 1);
		}
		
		/**
		 * Sets a new position of the frame-selection border
		 * @param borderIndex Index of the the frame-selection border. Used
		 * together with "newIndex" to test whether frame-selection border has
		 * reached some 'end'.
		 * @param newIndex New index of the border, if it is not at some 'end',
		 * that is indicated by "borderIndex"  
		 */
		private void setEndFrameSelectedItemIndex(int borderIndex, int newIndex)
		{
			if(!myIsFrameSelectionMode) { return; }
			
			int currentIndex = getEndFrameSelectedItemIndex();
			
			// When the border already sits at the given end, it is only scrolled into view and not
			// moved. stepSelectionForward passes the last index as that end, so at the last item
			// it never steps past the list.
			if(currentIndex == borderIndex)
			{ 
				makeModelDataIndexVisible(currentIndex);
				return;
			}
			
			setEndFrameSelectedItemIndex(newIndex);
		}
		
		/**
		 * Sets a new position of the frame-selection border to the desired index
		 * @param newIndex New index of the border
		 */
		private void setEndFrameSelectedItemIndex(int newIndex)
		{
			setEndFrameSelectedItem(myListItems.get(newIndex));
		}
		
		/**
		 * @return Main-selected item before frame selection started
		 */
		public ListItem getBeginFrameSelectedItem()
		{
			return myBeginFrameSelectedItem;
		}

		/**
		 * @return The current position of the frame-selection border
		 */
		public ListItem getEndFrameSelectedItem()
		{
			return myEndFrameSelectedItem;
		}

		/**
		 * Sets a new position of the frame-selection border
		 * @param endFrameSelectedItem The item, where the new
		 * border should be indicated on
		 */
		public void setEndFrameSelectedItem(ListItem endFrameSelectedItem)
		{
			// Redrawing stays suspended for the whole update and resumes with a single update at
			// the end.
			setRedraw(false);
			
			myEndFrameSelectedItem = endFrameSelectedItem;
			
			makeModelDataIndexVisible(getEndFrameSelectedItemIndex());
			
			LinkedHashSet<ListItem> newFrameSelectedItems = new LinkedHashSet<ListItem>();
			boolean isBeginFound = false;
			boolean isEndFound = false;
			for(ListItem listItem : myListItems.getListItems())
			{
				boolean isNewFrameSelected = false;
				
				// Begin and end are marked explicitly. Items between them are caught because the
				// two flags differ from whichever of the pair comes first in list order until the
				// other is reached, so the frame works in either direction. If begin and end are
				// the same item, both flags flip together and only that item is framed.
				if(listItem == myBeginFrameSelectedItem) { isBeginFound = true; isNewFrameSelected = true; }
				if(listItem == myEndFrameSelectedItem) { isEndFound = true; isNewFrameSelected = true; }
				if(isBeginFound != isEndFound) { isNewFrameSelected = true; }
				
				boolean wasFrameSelected = myFrameSelectedItems.contains(listItem);
				
				if(isNewFrameSelected) { newFrameSelectedItems.add(listItem); }
				
				if(isNewFrameSelected && !wasFrameSelected) { listItem.setFrameSelected(true); }
				else if(wasFrameSelected && !isNewFrameSelected)
				{
					listItem.setFrameSelected(false);
					if(!myFramePreBranchSelectedItems.contains(listItem)) { unselectListItem(listItem); }
				}
			}
			
			// The second pass settles the selection state of each framed item. Items already MAIN
			// or SUB keep their state.
			for(ListItem listItem : newFrameSelectedItems)
			{
				if(listItem.getSelected() == SelectionState.SUB || listItem.getSelected() == SelectionState.MAIN)
					{ continue; }
				
				if(isFrameBranchSelectable(listItem, true))
				{
					if(listItem.getSelected() == SelectionState.UNSELECTED)
					{
						if(listItem instanceof CategoryListItemBase)
						{
							ListItem lastChildItem = ((CategoryListItemBase) listItem).getLastVisibleRecursiveChild();
							if(lastChildItem != null)
							{
								// The iterator starts at the category's own index, so the category
								// itself and its visible descendants, up to the last visible
								// recursive child, are unselected before the category is selected
								// as a whole.
								ListIterator<ListItem> childItems = myListItems.listIterator(myListItems.indexOf(listItem));
								while(childItems.hasNext())
								{
									ListItem childItem = childItems.next();
									unselectListItem(childItem);
									if(childItem == lastChildItem) { break; }
								}
							}
						}
						
						// The begin item, and any ancestor of it, becomes main selected instead of
						// branch selected. Every other qualifying item is branch selected.
						if((listItem != myBeginFrameSelectedItem) &&
							(!myBeginFrameSelectedItem.isRecursiveChildOf(listItem)))
							{ setBranchSelected(listItem, true); }
						else { setMainSelected(listItem, true, false, false); }
					}
					
					continue;
				}
				
				// A framed item that no longer qualifies loses its branch selection.
				if(listItem.getSelected() == SelectionState.BRANCH)
					{ setBranchSelected(listItem, false); }
			}
			
			// Restores pre-frame branch selections that the passes above may have cleared, so
			// moving the border never removes them.
			for(ListItem listItem : myFramePreBranchSelectedItems)
			{
				if(listItem.getSelected() == SelectionState.UNSELECTED)
					{ setBranchSelected(listItem, true); }
			}
			
			// Replaced only after both passes, because the first pass compares each item against
			// the previous frame set.
			myFrameSelectedItems = newFrameSelectedItems;
			
			setRedraw(true);
			update();
		}
		
		/**
		 * Tells, whether selection in frame selection area that this item starts is to be marked as 'branch selected'
		 * @param listItem Item, for which the request is made
		 * @param top Whether the item is the 'top' item of the checked branch
		 * @return True if the selection must be marked as 'branch selected'
		 *  
		 */
		private boolean isFrameBranchSelectable(ListItem listItem, boolean top)
		{
			// The begin item and items that were branch selected before the frame are always
			// accepted.
			if((listItem == myBeginFrameSelectedItem) ||
				(myFramePreBranchSelectedItems.contains(listItem)))
				{ return true; }
			
			// Below the top item, an item that is already main or branch selected counts as
			// covered.
			if(!top && ((listItem.getSelected() == SelectionState.MAIN) ||
				(listItem.getSelected() == SelectionState.BRANCH))) 
				{ return true; }
			
			// Any other item must lie inside the frame.
			if(!listItem.isFrameSelected()) { return false; }
			
			if(listItem instanceof CategoryListItemBase)
			{
				CategoryListItemBase listItemAsCategory = (CategoryListItemBase) listItem;
				// A folded category qualifies without checking its hidden children. An unfolded
				// one qualifies only if every child category and product qualifies, recursively.
				if(listItemAsCategory.isFolded()) { return true; }
				
				Iterator<CategoryListItem> categoryIterator = listItemAsCategory.getChildCategoryItems().iterator();
				while(categoryIterator.hasNext())
				{
					if(!isFrameBranchSelectable(categoryIterator.next(), false)) { return false; }
				}
				
				Iterator<ProductListItem> productIterator = listItemAsCategory.getChildProductItems().iterator();
				while(productIterator.hasNext())
				{
					if(!isFrameBranchSelectable(productIterator.next(), false)) { return false; }
				}
				
				return true;
			}
			
			return true;
		}
		
		/**
		 * Reverts branch or main selection of the line
		 * @param listItem The item to be unselected
		 */
		private void unselectListItem(ListItem listItem)
		{
			if(listItem.getSelected() == SelectionState.BRANCH)
				{ setBranchSelected(listItem, false); }
			else if(listItem.getSelected() == SelectionState.MAIN)
			{
				listItem.setSelected(SelectionState.UNSELECTED);
				
				redrawListPanel();
			}			
		}
	}
	
	/**
	 * Array of the list visible entities with fast access to them (using HashMap) without necessity to scan all the set. 
	 *
	 */
	private class ItemsList
	{
		/**
		 * The list holds display order, and the map finds a list item by its model item. Every
		 * mutator updates both so they stay in step.
		 */
		private LinkedList<ListItem> myListItems;
		private HashMap<Item, ListItem> myItem2ListItems;

		public ItemsList()
		{
			myListItems = new LinkedList<ListItem>();
			myItem2ListItems = new HashMap<Item, ListItem>();
		}
		
		public ListIterator<ListItem> listIterator(int at) { return myListItems.listIterator(at); }
		/**
		 * indexOf and get(int) walk the linked list, so they take linear time.
		 */
		public int indexOf(ListItem mainSelectedListItem) { return myListItems.indexOf(mainSelectedListItem); }
		public int size() { return myListItems.size(); }
		public ListItem get(int index) { return myListItems.get(index); }
		public ListItem get(Item item) { return myItem2ListItems.get(item); }
		public ListItem getFirst() { return myListItems.getFirst(); }
		public boolean contains(Item item) { return myItem2ListItems.containsKey(item); }
		public Iterable<ListItem> getListItems() { return myListItems; }

		public void removeAll(Collection<ListItem> listItems)
		{
			// Removes the map entries whose value is among the given list items.
			myItem2ListItems.values().removeAll(listItems);
			myListItems.removeAll(listItems);
		}

		private void put(ListItem listItem)
		{
			// There is one map entry per model item. Adding a second list item for the same item
			// replaces the first one in the map.
			myItem2ListItems.put(listItem.getItem(), listItem);			
		}
		
		public void add(int index, ListItem listItem)
		{
			put(listItem);
			myListItems.add(index, listItem);
		}

		public void add(ListItem listItem)
		{
			put(listItem);
			myListItems.add(listItem);
		}

		public void remove(int index)
		{
			myItem2ListItems.remove(myListItems.remove(index).getItem());
		}

		public void remove(ListItem item)
		{
			myItem2ListItems.remove(item.getItem());
			myListItems.remove(item);
		}

		public void addAll(int index, Collection<ListItem> listItems)
		{
			for(ListItem listItem: listItems) { put(listItem); }
			myListItems.addAll(index, listItems);
		}

		public void clear()
		{
			myItem2ListItems.clear();
			myListItems.clear();
		}
	}
		
	// endregion Elements Definition
	///////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////
	// region Model Data Filling
	
	/**
	 * Class-utility for filling model data of the list.
	 * Provides methods, that are guaranteed to be called one by one,
	 * and redefines methods, that are called in the defined moments.
	 *
	 */
	private abstract class ModelDataFiller
	{
		private RootListItem myRootItem;
		
		public void fill(int unfoldDepth)
		{
			// Runs before clearing because a subclass may read the old items. The preserving
			// filler takes the old root from index 0.
			beforeClearListItems();
			
			myMainSelectedListItem = null;
			myListItems.clear();
			myRootItem = new RootListItem(myModel.getRoot());
			// The root item is always the first entry of the list.
			myListItems.add(myRootItem);
			myBranchSelectedListItems = new LinkedHashSet<ListItem>();
			
			populate(unfoldDepth);
		}
		
		protected final RootListItem getRootItem()
		{
			return myRootItem;
		}
		
		/**
		 * Called before detaching old data from the list, can be used
		 * to make storage-like operations, essential for filling new
		 * list data 
		 */
		protected abstract void beforeClearListItems();
		
		/**
		 * Called after detaching old data from the list, populates list
		 * with data, that are to be shown
		 * @param unfoldDepth Depth of the unfold
		 */
		protected abstract void populate(int unfoldDepth);
		
		protected final void unfoldBranch(CategoryListItemBase listItem, int unfoldDepth)
		{
			listItem.setFolded(false);
			
			// Depth 1 unfolds only this item, and each further level unfolds one more tier of
			// child categories. Example: depth 2 unfolds the item and its direct child categories.
			if(unfoldDepth > 1)
			{
				for(CategoryListItem childListItem : listItem.getChildCategoryItems())	
				{
					unfoldBranch(childListItem, unfoldDepth - 1);
				}
				return;
			}
		}
	}
	
	/**
	 * Simple class for creating new list data, using methods
	 * existing in ProductList class.
	 *
	 */
	private class InitialFiller extends ModelDataFiller
	{
		@Override
		protected void populate(int unfoldDepth)
		{
			// Depth 0 leaves the root folded.
			if(unfoldDepth > 0) { unfoldBranch(getRootItem(), unfoldDepth); }
			
			resetModelData(null, true);
		}
		
		@Override
		protected void beforeClearListItems() {}
	}
	
	/**
	 * Complex class for creating new list data, using methods
	 * existing in ProductList class. It also reuses list items
	 * of the older version of the list, preserving all the selections,
	 * expanded items, etc.
	 *
	 */
	private class PreserveVisibilityFiller extends ModelDataFiller
	{
		private RootListItem myOldRoot;
		/**
		 * Old list items are keyed by the source of their model item, so new items for the same
		 * source can be matched to them.
		 */
		private HashMap<IProduct, ListItem> myOldItems;
		private ListItem myMainSelectedItem;
		private LinkedList<ListItem> myBranchSelectedItems;

		@Override
		protected void beforeClearListItems()
		{
			myOldRoot = (RootListItem) myListItems.getFirst();
	
			myOldItems = new HashMap<IProduct, ListItem>();
			populateWithExistingItems(myOldRoot, myOldItems);
		}
		
		private void populateWithExistingItems(CategoryListItemBase parent, HashMap<IProduct, ListItem> items)
		{
			// Branches whose child cache was never filled contribute nothing, so their descendants
			// are treated as new.
			if(!parent.isCacheFilled()) { return; }
			
			for(CategoryListItemBase listItem : parent.getChildCategoryItems())
			{
				items.put(listItem.getItem().getSource(), listItem);
				populateWithExistingItems(listItem, items);
			}
			
			for(ProductListItem listItem : parent.getChildProductItems())
			{
				items.put(listItem.getItem().getSource(), listItem);
			}			
		}
		
		@Override
		protected void populate(int unfoldDepth)
		{
			// The new root is unfolded only if the old root was. Otherwise only the nested fold
			// memory is copied.
			if(!myOldRoot.isFolded()) { getRootItem().setFolded(false); }
			
			myMainSelectedItem = null;
			myBranchSelectedItems = new LinkedList<ListItem>();
			
			if(getRootItem().isFolded()) { preserveWasFolded(getRootItem()); }
			else { processBranch(getRootItem(), unfoldDepth - 1); }
			
			// If no old main selection survives, the first surviving branch selection becomes
			// main, and failing that the root.
			if(myMainSelectedItem == null)
				{ myMainSelectedItem = myBranchSelectedItems.isEmpty()?
					getRootItem() : myBranchSelectedItems.pollFirst(); }
			
			resetModelData(myMainSelectedItem, true, true);
			// Branch selections are reapplied after the reset, and only where the item is still
			// branch selectable.
			for(ListItem listItem : myBranchSelectedItems)
			{
				if(listItem.isBranchSelectable()) { setBranchSelected(listItem, true, false); }
			}
		}
		
		private void processBranch(CategoryListItemBase listItem, int unfoldDepth)
		{
			for(CategoryListItem childListItem : listItem.getChildCategoryItems())
			{
				// Categories that existed before keep their fold state. New ones are unfolded up
				// to unfoldDepth - 1 levels when unfoldDepth is positive.
				if(myOldItems.containsKey(childListItem.getItem().getSource()))
				{
					ListItem oldVisibleItem = myOldItems.get(childListItem.getItem().getSource());
					if(oldVisibleItem instanceof CategoryListItem)
					{
						if(((CategoryListItem) oldVisibleItem).isFolded()) { preserveWasFolded(childListItem); }
						else
						{
							childListItem.setFolded(false);
							
							processBranch(childListItem, unfoldDepth - 1);
						}
					}
					
					checkSelection(oldVisibleItem, childListItem);
				}
				else
				{
					if(unfoldDepth > 0) { unfoldBranch(childListItem, unfoldDepth - 1); }
				}
			}
			
			for(ProductListItem childListItem : listItem.getChildProductItems())
			{
				if(myOldItems.containsKey(childListItem.getItem().getSource()))
				{
					checkSelection(myOldItems.get(childListItem.getItem().getSource()), childListItem);
				}
			}
		}
		
		private void checkSelection(ListItem oldVisibleItem, ListItem newItem)
		{
			// When several old items are main selected, a later match overwrites an earlier one.
			if(oldVisibleItem.getSelected() == SelectionState.MAIN)
				{ myMainSelectedItem = newItem; }
			else if(oldVisibleItem.getSelected() == SelectionState.BRANCH)
				{ myBranchSelectedItems.add(newItem); }
		}
		
		/**
		 * Only wasFolded is carried into folded branches. Their fold state is otherwise left as
		 * created.
		 */
		private void preserveWasFolded(CategoryListItemBase listItem)
		{

			for(CategoryListItem childListItem : listItem.getChildCategoryItems())
			{
				if(myOldItems.containsKey(childListItem.getItem().getSource()))
				{
					ListItem visibleItem = myOldItems.get(childListItem.getItem().getSource());
					if(visibleItem instanceof CategoryListItem)
					{
						childListItem.setWasFolded(((CategoryListItem) visibleItem).getWasFolded());
						preserveWasFolded(childListItem);
					}
				}
			}
		}
	}
	
	// endregion Model Data Filling
	///////////////////////////////////////////////////////////////////////

	private abstract class ItemProcessor
	{
		/**
		 * Dispatch runs from the constructor, so a subclass's own field initializers have not yet
		 * run when processCategory or processProduct is called. Items that are neither Category
		 * nor Product are ignored.
		 */
		public ItemProcessor(Item item)
		{
			if(item instanceof Category) { processCategory((Category) item); }
			else if(item instanceof Product) { processProduct((Product) item); }
		}

		protected abstract void processCategory(Category asCategory);

		protected abstract void processProduct(Product asProduct);
	}

	/*
	 * 'Create' operation
	 */
	private class OperationCreateImpl extends OperationCreate
	{
		private static final long serialVersionUID = 1L;

		private Item myPreviouslySelectedItem;
		private boolean myAsChild;

		public OperationCreateImpl(Item insertedItem, Item previouslySelectedItem, boolean asChild)
		{
			super(insertedItem);

			OperationsLogger.getInstance().onSingleTargetOperationCreated(this, "create", insertedItem);
			
			myPreviouslySelectedItem = previouslySelectedItem;
			myAsChild = asChild;
		}

		/**
		 * Only these two fields are written, and readObject must read them back in the same order
		 * and with the same types.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(myPreviouslySelectedItem);
			out.writeBoolean(myAsChild);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			myPreviouslySelectedItem = (Item) in.readObject();
			myAsChild = in.readBoolean();
		}

		@Override
		public void undo()
		{
			getInputDispatcher().finishJob();
			
			// The following lines take the main selected item to be the created one.
			selectItem(getTarget());
			getRowEditSupport().forceFinishEditing();

			myMainSelectedListItem.getParent().deleteChildItem(myMainSelectedListItem);
			myListItems.remove(myMainSelectedListItem);

			// Reselects the item that was selected before the creation.
			resetModelData(myListItems.get(myPreviouslySelectedItem), false, true);
		}

		@Override
		public void redo()
		{
			// Redraw stays locked for the whole redo.
			lockRedraw(true);

			getInputDispatcher().finishJob();

			// The previous selection is restored before inserting. For categories, myAsChild is
			// passed on to insertCategory.
			selectItem(myPreviouslySelectedItem);
			getRowEditSupport().forceFinishEditing();

			new ItemProcessor(getTarget())
			{
				@Override
				protected void processCategory(Category asCategory)
				{
					insertCategory(myAsChild, asCategory);
				}

				@Override
				protected void processProduct(Product asProduct)
				{
					insertProduct(asProduct);
				}
			};
			
			lockRedraw(false);
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(getTarget() instanceof Category?
				"OperationCreateImpl.description_category" : //$NON-NLS-1$
				"OperationCreateImpl.description_product"); //$NON-NLS-1$
		}
	}

}
