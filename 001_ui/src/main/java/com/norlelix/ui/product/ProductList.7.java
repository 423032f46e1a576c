package com.norlelix.ui.product;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.EditSameColumnEventData;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.OperationList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.widgets.Event;

public class ProductList extends MultiSizeNavigationPanel implements
        AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig

{
	private final ItemsList myListItems = new ItemsList();
	private final int myRootPanelHeight;
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();
	private ListItem myMainSelectedListItem = null;
	private final InputDispatcher myInputDispatcher = new InputDispatcher();
	private OperationList myOperationList;
	private ProductListListenerList myListenerList = new ProductListListenerList();
	private final RowLayoutProvider myRowLayoutProvider;
	private final RowFoldBehavior myRowFoldBehavior;

	/**
	 * Starts editing of a row editor, used by row editing support
	 */
	private static interface EditingStarter {
		boolean startEditing(IRowEditor rowEditor);
	}

	/** Operation edit of single column */
	private static interface OperationEditColumn extends IInterfaceOperation {
		/** @return is operation last at edited row */
		boolean isLastAtRow();

		/** Set last operation at row for flag */
		void setLastAtRow(boolean result);

		/** @return is the operation still active */
		boolean isActive();

		/** Sets the new value of the edited column */
		void setNewValue(String newValue);
	}

	private abstract class CategoryListItemBase extends ListItem {
		private boolean myIsFolded = true;
		private boolean myWasFolded = true;
		private boolean myIsCacheFilled = false;
		private LinkedList<CategoryListItem> myCategoryListItemsCache = new LinkedList<CategoryListItem>();
		private LinkedList<ProductListItem> myProductListItemsCache = new LinkedList<ProductListItem>();

		public CategoryListItemBase(int level, Category category, CategoryListItemBase parent) {
			super(level, parent);
		}
		
		/**
		 * This fills caches through the whole category tree, whatever is folded. It collects every
		 * cached descendant.
		 */
		public void getListedChildren(Collection<ListItem> listedChildren){
			for(CategoryListItem item: getChildCategoryItems()){
				item.getListedChildren(listedChildren);
			}
			listedChildren.addAll(myProductListItemsCache);
			listedChildren.addAll(myCategoryListItemsCache);
		}

		public void setFolded(boolean folded) {
			setFolded(folded, true, null, null);
		}

		/** set if the category should be folded after unfolding parent */
		public void setWasFolded(boolean wasFolded) {
			myWasFolded = wasFolded;
		}

		/** @returns if the category should be folded after unfolding parent */
		public boolean getWasFolded() {
			return myWasFolded;
		}

		/** recursive set folded items */
		protected final void setFolded(boolean folded, boolean isActionRoot, ListItem[] lastItemReference,
				LinkedList<ListItem> itemsToAdd) {

			// When a descendant folds along with its parent, it loses its branch selection.
			if (folded && !isActionRoot && getSelected() == SelectionState.BRANCH)
				setBranchSelected(this, false, false);

			// A change happens only when the state differs and the item is folding, is the item
			// the user acted on, or was still open when its parent folded. So unfolding a parent
			// reopens only the subcategories that were open before.
			if (myIsFolded != folded && (folded || isActionRoot || !myWasFolded)) {
				myIsFolded = folded;
				
				if (myIsFolded) {

					// A category folded directly stays folded when its parent reopens. One folded
					// only because its parent folded reopens along with it.
					myWasFolded = isActionRoot;
					for (ListItem listItem : myProductListItemsCache) {
						if (listItem.getSelected() == SelectionState.BRANCH)
							setBranchSelected(listItem, false, false);
					}

					// Only the item acted on creates the one-slot holder. Descendants write the
					// deepest last visible row into it.
					if (isActionRoot)
						lastItemReference = new ListItem[1];

					// With no products, the last visible row lies inside the last subcategory, so
					// only that subcategory gets the reference to overwrite. If it was already
					// folded, it does not change state and the reference stays on the subcategory
					// itself.
					if (lastItemReference != null && hasChildren()) {
						if (myProductListItemsCache.isEmpty()) {
							lastItemReference[0] = myCategoryListItemsCache.getLast();
							for (CategoryListItem listItem : myCategoryListItemsCache) {
								listItem.setFolded(true, false,
										myCategoryListItemsCache.getLast() == listItem ? lastItemReference : null,
										null);
							}
						} else {
							lastItemReference[0] = myProductListItemsCache.getLast();
							for (CategoryListItem listItem : myCategoryListItemsCache) {
								listItem.setFolded(true, false, null, null);
							}
						}
					} else {
						for (CategoryListItem listItem : myCategoryListItemsCache) {
							listItem.setFolded(true, false, null, null);
						}
					}

					if (isActionRoot && hasChildren()) {
						ListItem firstCachedItem = myCategoryListItemsCache.peekFirst();
						if (firstCachedItem == null) {
							firstCachedItem = myProductListItemsCache.peekFirst();
						}
						// This relies on all visible descendants being listed contiguously right
						// after this item. For example, first 5 and last 9 give 5 rows, each
						// removed at index 5.
						int iFirstToRemove = myListItems.indexOf(firstCachedItem);
						int iLastToRemove = myListItems.indexOf(lastItemReference[0]);
						int countToRemove = iLastToRemove - iFirstToRemove + 1;
						for (int i = 0; i < countToRemove; ++i) {
							myListItems.remove(iFirstToRemove);
						}
					}
				} else {
					// Builds the rows in display order: each subcategory, then its own reopened
					// descendants, then this category's products. Descendants add to the shared
					// list rather than inserting on their own.
					fillCache();
					if (isActionRoot)
						itemsToAdd = new LinkedList<ListItem>();
					for (CategoryListItem listItem : myCategoryListItemsCache) {
						itemsToAdd.add(listItem);
						listItem.setFolded(false, false, null, itemsToAdd);
					}
					itemsToAdd.addAll(myProductListItemsCache);
					if (isActionRoot)
						myListItems.addAll(myListItems.indexOf(this) + 1, itemsToAdd);
				}

				// Only rows that have an editor panel are told about the fold.
				if (myEditorPanels.containsKey(this)) {
					getRowEditor(this).setFolded(myIsFolded);
				}
			}
		}

		public boolean isFolded() {
			return myIsFolded;
		}

		/**
		 * Children are created once, on first need, one level deeper than this item. They then
		 * take this item's selection as UNSELECTED or SUB.
		 */
		private void fillCache() {
			if (myIsCacheFilled)
				return;

			int nextLevel = getLevel() + 1;
			for (Category category : getCategory().getChildCategories()) {
				myCategoryListItemsCache.add(new CategoryListItem(nextLevel, category, this));
			}
			for (Product product : getCategory().getChildProducts()) {
				myProductListItemsCache.add(new ProductListItem(nextLevel, product, this));
			}
			updateChildrenSelection();
			myIsCacheFilled = true;
		}

		@Override
		public void setLevel(int level) {
			super.setLevel(level);
			// Unfilled children need no update, because they take their level from this item when
			// they are created.
			if (!isCacheFilled())
				return;
			int nextLevel = getLevel() + 1;
			for (CategoryListItem child : myCategoryListItemsCache) {
				child.setLevel(nextLevel);
			}
			for (ProductListItem child : myProductListItemsCache) {
				child.setLevel(nextLevel);
			}
		}

		public boolean isCacheFilled() {
			return myIsCacheFilled;
		}

		public boolean hasChildren() {
			fillCache();
			if (myCategoryListItemsCache.isEmpty() && myProductListItemsCache.isEmpty())
				return false;
			else
				return true;
		}

		/**
		 * This does not fill the cache, so it returns null before the first fill.
		 */
		public ListItem getFirstChild() {
			return myCategoryListItemsCache.isEmpty() ? myProductListItemsCache.peekFirst()
					: myCategoryListItemsCache.peekFirst();
		}

		public ListItem getLastChild() {
			return myProductListItemsCache.isEmpty() ? myCategoryListItemsCache.peekLast() : myProductListItemsCache
					.peekLast();
		}

		public Iterable<CategoryListItem> getChildCategoryItems() {
			fillCache();
			return myCategoryListItemsCache;
		}

		public CategoryListItem getLastChildCategoryItem() {
			fillCache();
			return myCategoryListItemsCache.peekLast();
		}

		public ProductListItem getLastChildProductItem() {
			fillCache();
			return myProductListItemsCache.peekLast();
		}

		public CategoryListItem getFirstChildCategoryItem() {
			fillCache();
			return myCategoryListItemsCache.peekFirst();
		}

		public ProductListItem getFirstChildProductItem() {
			fillCache();
			return myProductListItemsCache.peekFirst();
		}

		public Iterable<ProductListItem> getChildProductItems() {
			fillCache();
			return myProductListItemsCache;
		}

		/**
		 * Returns a new list, subcategories first, then products.
		 */
		public List<ListItem> getChildren() {
			fillCache();
			ArrayList<ListItem> result = new ArrayList<ListItem>();
			result.addAll(myCategoryListItemsCache);
			result.addAll(myProductListItemsCache);
			return result;
		}

		private void updateChildrenSelection() {
			SelectionState childrenSelectionState = getSelected() == SelectionState.UNSELECTED ? SelectionState.UNSELECTED
					: SelectionState.SUB;
			for (ListItem listItem : myCategoryListItemsCache) {
				listItem.setSelected(childrenSelectionState);
			}
			for (ListItem listItem : myProductListItemsCache) {
				listItem.setSelected(childrenSelectionState);
			}
		}

		@Override
		public void setSelected(SelectionState selectionState) {
			super.setSelected(selectionState);
			updateChildrenSelection();
		}
	}

	private class RootListItem extends CategoryListItemBase {
		private static final long serialVersionUID = 1L;

		public RootListItem(Category root) {
			super(0, root, null);
		}

		@Override
		public int getSize() {
			return myRootPanelHeight;
		}

		/**
		 * The root row has no row definition, and its height is fixed to myRootPanelHeight.
		 */
		@Override
		public RowDefinition getRowDefinition() {
			return null;
		}
	}

	private class ProductListItem extends ListItem {
		private static final long serialVersionUID = 1L;
		private final Product myProduct;

		public ProductListItem(int level, Product product, CategoryListItemBase parent) {
			super(level, parent);
			myProduct = product;
		}

		@Override
		public int getSize() {
			return myRowFoldBehavior.getProductListItemHeight(getSelected());
		}

		public Product getProduct() {
			return myProduct;
		}

		@Override
		public Item getItem() {
			return getProduct();
		}

		@Override
		public RowDefinition getRowDefinition() {
			return ProductEditor.PRODUCT_ROW_DEFINITION;
		}
	}

	private class CategoryListItem extends CategoryListItemBase {
		private static final long serialVersionUID = 1L;

		public CategoryListItem(int level, Category category, CategoryListItemBase parent) {
			super(level, category, parent);
		}

		@Override
		public int getSize() {
			return myRowFoldBehavior.getCategoryListItemHeight(getSelected());
		}

		@Override
		public RowDefinition getRowDefinition() {
			return CategoryEditor.CATEGORY_ROW_DEFINITION;
		}
	}

	/** panel row edit support */
	private class RowEditSupport {
		
		
		private IRowEditor myEditingRow = null;
		private String myLastEditedColumnName = "Description";
		private Map<RowDefinition, String> myColumnsHistory = new HashMap<RowDefinition, String>();
		private boolean myHistoryCleanLocked = false;

		public boolean isEditing() {
			if (myEditingRow != null)
				return true;
			else
				return false;
		}

		public boolean isRowEditing(IRowEditor rowEditor) {
			if (rowEditor == myEditingRow)
				return true;
			else
				return false;
		}

		public void onBeforeEditStarted(IRowEditor editingRowEditor) {

			// Branch selection is cleared only when no edit is already running.
			if (isEditing())
				return;

			clearBranchSelected();
			redrawListPanel();
		}

		public void onEditStarted(IRowEditor editingRowEditor) {

			if (!myHistoryCleanLocked)
				myColumnsHistory.clear();

			myEditingRow = editingRowEditor;
			// Every other row editor is locked while one row edits.
			for (EditorPanel editorPanel : myEditorPanels.values()) {
				if (editorPanel.getRowEditor() != myEditingRow)
					editorPanel.getRowEditor().setLocked(true);
			}

			myListenerList.onEditStateChanged();
			myInputDispatcher.updateMoveAvailability();
		}

		public void onEditFinished(boolean saved) {

			// Layout runs before the editing row is cleared.
			myRowLayoutProvider.layout();

			myEditingRow = null;
			for (EditorPanel editorPanel : myEditorPanels.values()) {
				editorPanel.getRowEditor().setLocked(false);
			}

			myListenerList.onEditStateChanged();
			myInputDispatcher.updateMoveAvailability();
		}

		/** starts editing without a given column */
		public void startEditing() {
			startEditing(null, null);
		}

		/** starts edit of last edited column */
		public void startEditingLastEdited() {
			startEditing(myLastEditedColumnName, null);
		}

		/**
		 * starts editing of the main selected row
		 * 
		 * @param columnName
		 * @param event
		 */
		public void startEditing(String columnName, Event event) {

			// Only one row edits at a time, and nothing starts without a main selection.
			if (isEditing() || myMainSelectedListItem == null)
				return;

			// A same-column request remembers the column per row definition, so rows of that
			// definition reopen it. Any other start discards this history.
			if (event != null && event.data instanceof EditSameColumnEventData) {
				myColumnsHistory.put(((EditSameColumnEventData) event.data).getRowDefinition(), columnName);
			} else {
				myColumnsHistory.clear();
			}

			// This keeps onEditStarted from clearing the history that was just recorded. The
			// finally block releases the lock even if starting throws.
			myHistoryCleanLocked = true;
			try {

				innerStartEdit(new EditingStarter() {
					@Override
					public boolean startEditing(IRowEditor rowEditor) {
						// A column remembered for the row's definition takes precedence over
						// columnName.
						return rowEditor.startEditing(myColumnsHistory.containsKey(rowEditor.getRowDefinition()) ? myColumnsHistory
								.get(rowEditor.getRowDefinition()) : columnName, event);
					}
				});

			} finally {
				myHistoryCleanLocked = false;
			}
		}

		/**
		 * starts editing of a specific column
		 * 
		 * @param columnName
		 * @param columnValue
		 * @param force
		 */
		public void startColumnEditing(final String columnName, final String columnValue, final boolean force) {
			// This does not check isEditing. invertColumnEditing uses that to switch a running
			// edit to another column.
			if (myMainSelectedListItem == null)
				return;

			innerStartEdit(new EditingStarter() {
				@Override
				public boolean startEditing(IRowEditor rowEditor) {
					return rowEditor.startColumnEditing(columnName, columnValue, force);
				}
			});
		}

		/**
		 * inner starter of editing
		 * 
		 * @param editingStarter
		 */
		private void innerStartEdit(EditingStarter editingStarter) {

			myRowFoldBehavior.beforeStartEdit();

			centerSelectedIfNotVisible();

			IRowEditor editingRowEditor = getMainRowEditor();

			// The edit is registered only if the row editor accepted it.
			if (editingStarter.startEditing(editingRowEditor))
				onEditStarted(editingRowEditor);
		}

		public void invertEditing() {

			if (isEditing()) {
				finishEditing();
			} else
				startEditingLastEdited();
		}

		/**
		 * Invokes choose image function of the main row editor
		 */
		public void chooseImage() {
			centerSelectedIfNotVisible();
			getMainRowEditor().getImageEditor().chooseImage();
		}

		public void invertColumnEditing(final ColumnDefinition columnDef) {

			if (isEditing() && myLastEditedColumnName.equals(columnDef.getName()))
				finishEditing();
			else
				startColumnEditing(columnDef.getName(), null, false);
		}

		/** @returns if edit finished successfully */
		public boolean finishEditing() {
			if (isEditing() && myMainSelectedListItem != null) {

				// The row editor may keep the edit open, in which case false is returned. With no
				// edit running, the result is true.
				getMainRowEditor().finishEditing(false);
				return !isEditing();
			} else
				return true;
		}

		public void forceFinishEditing() {
			if (isEditing() && myMainSelectedListItem != null) {
				getMainRowEditor().finishEditing(true);
			}
		}

		/** Sets new source image resource */
		public void setImageResource(ImageResource imageResource) {
			getMainRowEditor().getImageEditor().setResource(imageResource);
		}

		private void updateEditorPanelLink(String linkEnumID) {
			// The main selected item must have an editor panel.
			myEditorPanels.get(myMainSelectedListItem).updateLink(linkEnumID);
		}

		public void updateAttributes() {
			updateEditorPanelLink("Variants");
		}

		public void updateOptions() {
			updateEditorPanelLink("Options");
		}

		public void updateIngredients() {
			updateEditorPanelLink("Ingredients");
		}

		public void updateToppings() {
			updateEditorPanelLink("Toppings");
		}

		public void updateClasses() {
			myEditorPanels.get(myMainSelectedListItem).updateUniqueEditor();
			for (EditorPanel editorPanel : myEditorPanels.values()) {
				// A class change refreshes the Price column of every product row, then lays the
				// rows out again.
				if (editorPanel.getRowEditor() instanceof ProductEditor) {
					((ProductEditor) editorPanel.getRowEditor()).updateColumnView("Price");
				}
			}
			myRowLayoutProvider.layout();
		}

		public void updateDescription() {
			myEditorPanels.get(myMainSelectedListItem).updateDescription();
		}

		public void updateCodes() {
			updateEditorPanelLink("Codes");
		}

		public void updateOutOfStock() {
			myEditorPanels.get(myMainSelectedListItem).updateOutOfStock();
		}

		/**
		 * remember selected column
		 * 
		 * @param columnDef
		 */
		public void onColumnEditorSelected(ColumnDefinition columnDef) {
			if (columnDef != null)
				myLastEditedColumnName = columnDef.getName();
			myListenerList.onColumnEditorSelected(columnDef);
		}
	}

	/** field edit support, records field edits as operations */
	private class FieldEditSupport {

		private OperationEditColumn myCurrentOperation;
		private boolean myIsCancelCreationLocked = false;
		private Runnable myCancelCreationListener = null;

		public void onRowEditStarted() {
			myCurrentOperation = null;
		}

		public void onRowEditFinished() {
			// The mark is set only if the last recorded edit was not undone or followed by another
			// operation. It is the boundary cancelEdition stops at.
			if (myCurrentOperation != null && myOperationList.getCurrentOperation() == myCurrentOperation)
				myCurrentOperation.setLastAtRow(true);
		}

		public void onFieldEditStarted(String fieldName, FieldSetter fieldSetter, String oldValue) {

			// A setter that is a ProductClassContainer gets a product class operation, so the
			// edited item must be a Product.
			myCurrentOperation = fieldSetter instanceof ProductClassContainer ? new OperationEditProductClassImpl(
					(Product) myMainSelectedListItem.getItem(), (ProductClassContainer) fieldSetter, oldValue)
					:
					new OperationEditImpl(myMainSelectedListItem.getItem(), fieldName, fieldSetter, oldValue);

			// The operation is recorded with the old value when the edit starts.
			// onFieldEditFinished must follow it to supply the new value.
			myOperationList.add(myCurrentOperation);
		}

		public void onFieldEditFinished(String newValue) {
			myCurrentOperation.setNewValue(newValue);
		}
		
		public void escapeEditing() {
			// An active field edit is undone alone, and the row stays in edit.
			if (myOperationList.getCurrentOperation() instanceof OperationEditColumn
					&& ((OperationEditColumn) myOperationList.getCurrentOperation()).isActive())
				myOperationList.undo();
			else {				
				if (cancelEdition())
					getRowEditSupport().forceFinishEditing();
			}
		}
		
		private boolean cancelEdition(){
			Item editingItem = myMainSelectedListItem.getItem();
			
			// Undoes every column edit back to the one marked as last of an earlier row edit. That
			// is all edits of the current row session.
			while (myOperationList.getCurrentOperation() instanceof OperationEditColumn
					&& !((OperationEditColumn) myOperationList.getCurrentOperation()).isLastAtRow())
				myOperationList.undo();
			
			// If this row was just created, its creation is undone too. The false result tells
			// escapeEditing not to force-finish an edit whose row is gone.
			if (myOperationList.getCurrentOperation() instanceof OperationCreateImpl &&
				((OperationCreateImpl) myOperationList.getCurrentOperation()).getTarget() == editingItem) {
				myOperationList.undo();
				return false;
			}
			return true;
		}

		public boolean isCreationActive() {
			Item editingItem = myMainSelectedListItem.getItem();
			IInterfaceOperation operation;
			// Walks from newest to oldest, skipping this row session's column edits. The first
			// other operation decides, and an empty list gives false.
			Iterator<IInterfaceOperation> it = myOperationList.getDoneOperations().descendingIterator();
			while(it.hasNext()) {
				operation = it.next();
				if (operation instanceof OperationEditColumn && !((OperationEditColumn) operation).isLastAtRow())
					continue;
				if (operation instanceof OperationCreateImpl
						&& ((OperationCreateImpl) operation).getTarget() == editingItem)
					return true;
				return false;
			}
			return false;
		}

		/** Cancels an active creation unless cancelling is locked */
		public void onEmptyVerifyFailed() {
			if (myIsCancelCreationLocked)
				return;
			cancelCreation();
		}

		public void setCancelCreationLocked(boolean isLocked) {
			myIsCancelCreationLocked = isLocked;
		}
		
		private void cancelCreation() {
			if (isCreationActive()) {
				cancelEdition();
				// The listener runs only when a creation was actually cancelled.
				if (myCancelCreationListener != null)
					myCancelCreationListener.run();
			}
		}
		
		public void setCancelCreationListener(Runnable listener) {
			myCancelCreationListener = listener;
		}
		
	}
}
