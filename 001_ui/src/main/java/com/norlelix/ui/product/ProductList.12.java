package com.norlelix.ui.product;
import com.norlelix.ui.Activator;
import com.norlelix.ui.MouseSelectionListener;
import com.norlelix.ui.RowEditorAdapter;
import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * List showing the categories and products in a Menu.
 * 
 */
public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig {

	/** All list items of this list. */
	private final ItemsList					myListItems					= new ItemsList();

	/** Height estimator of product rows. */
	private final RowEstimator				myProductRowEstimator;

	/** Height estimator of category rows. */
	private final RowEstimator				myCategoryRowEstimator;

	/** The main selected item. */
	private ListItem						myMainSelectedListItem		= null;

	/** The items selected along with the main selected one. */
	private LinkedHashSet<ListItem>			myBranchSelectedListItems;

	/**
	 * Receives key events forwarded from the unique editors.
	 */
	private final KeyListener				myKeyListenerAdaptor;

	/**
	 * Notified when the move up or move down enable state changes.
	 */
	private ProductListListenerList			myListenerList				= new ProductListListenerList();

	/**
	 * <code>ListItem</code> representing a product in the list.
	 */
	private class ProductListItem extends ListItem {
		private static final long	serialVersionUID	= 1L;
		private final Product		myProduct;

		/**
		 * Constructor.
		 * 
		 * @param listItemLevel
		 *            the level.
		 * @param product
		 *            the product.
		 * @param parentItem
		 *            the parent item
		 */
		public ProductListItem(int listItemLevel, Product product, CategoryListItemBase parentItem) {
			super(listItemLevel, parentItem);
			myProduct = product;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getSize() {
			// The height depends on the selection state, because an unfolded main row is taller.
			return myRowFoldBehavior.getProductListItemHeight(getSelected());
		}

		/**
		 * Answers the <code>Product</code> instance.
		 * 
		 * @return the product.
		 */
		public Product getProduct() {
			return myProduct;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Item getItem() {
			return getProduct();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RowDefinition getRowDefinition() {
			return ProductEditor.PRODUCT_ROW_DEFINITION;
		}
	};

	/**
	 * {@code ListItems} of a branches selection along with the previous main selected one.
	 */
	private class Branches implements Serializable {
		private static final long		serialVersionUID	= 1L;

		/** Selected item's branch roots. */
		private final Iterable<ListItem>	myBranchRoots;

		/** Previous selected item. */
		private final ListItem			myMainBranchRoot;

		/**
		 * Accepts parameter values.
		 * 
		 * @param sortedListItems
		 *            item selected along the branch roots.
		 * @param previousSelectedItem
		 *            previous main selected item.
		 */
		public Branches(final Iterable<ListItem> sortedListItems, final ListItem previousSelectedItem) {
			myBranchRoots = sortedListItems;
			myMainBranchRoot = previousSelectedItem;
		}

		/**
		 * Returns the {@link ListItem} instances of a branches selection.
		 * 
		 * @return selected item in branch roots.
		 */
		public Iterable<ListItem> getBranchRoots() {
			return myBranchRoots;
		}

		/**
		 * Returns the previous main selected item.
		 * 
		 * @return previous selected item.
		 */
		public ListItem getMainBranchRoot() {
			return myMainBranchRoot;
		}
	};

	/**
	 * Decides how rows are folded and unfolded and how input is handled accordingly.
	 */
	private interface RowFoldBehavior {
		void initialize();

		UnfoldedItemEditor getUniqueCategoryEditor();

		UnfoldedItemEditor getUniqueProductEditor();

		int getCategoryListItemHeight(SelectionState selectionState);

		int getProductListItemHeight(SelectionState selectionState);

		boolean isFoldedViewerOnly();

		IRowEditor chooseUniqueEditor(IRowEditor rowEditor, UnfoldedItemEditor uniqueRowEditor);

		void beforeStartEdit();

		void onEscPressed();

		void onArrowUpPressed();

		void onArrowDownPressed();

		void onArrowLeftPressed();

		void onArrowRightPressed();

		void onTabPressed();

		boolean beforeMouseDownDispatched(Event event, IRowEditor chosenRowEditor);

		void setStyleButtonPanel(StyleButtonPanel styleButtonPanel);

		void setRowFolded(boolean isRowFolded);

		boolean isRowFolded();

		void onMouseDoubleClick(PerformCheck check);
	};

	/**
	 * Forwards mouse selection events to the input dispatcher.
	 */
	private abstract class Mouse2InputDispatcherAdaptor implements MouseSelectionListener {

		@Override
		public void mouseDown(Event event) {
			// Redraw stays locked for the whole dispatch and is unlocked in finally, including on
			// the early return.
			lockRedraw(true);
			try {
				// Read before beforeDownDispatched runs, so it reflects the editing state before
				// the hook.
				boolean wasEditing = isEditing();
				// a click on the row being edited stays with the editor
				if (!beforeDownDispatched(event) || wasEditing && (ListItem)event.data == myMainSelectedListItem) {
					return;
				}
				getInputDispatcher().onMouseDown(event);
			} finally {
				lockRedraw(false);
			}
		}

		@Override
		public void dragStarted(Event event) {
			getInputDispatcher().onDragStarted(event);
		}

		@Override
		public void dragPositionChanged(Event event) {
			getInputDispatcher().onDragPositionChanged(event);
		}

		@Override
		public void dragFinished() {
			getInputDispatcher().onDragFinished();
		}

		@Override
		public void mouseUp(boolean mouseExit) {
			getInputDispatcher().onMouseUp(mouseExit);
		}

		/**
		 * Called before a mouse down is dispatched.
		 * 
		 * @param event
		 *            the mouse down event.
		 * @return {@code true} if the event is to be dispatched.
		 */
		protected abstract boolean beforeDownDispatched(Event event);
	};

	/**
	 * Moves the selected items up and down among their siblings.
	 */
	private class MoveSupport {
		/**
		 * Both flags start true, so the first update that disables moving still notifies the
		 * listeners.
		 */
		private boolean					myIsMoveUpEnabled			= true;
		private boolean					myIsMoveDownEnabled			= true;
		private boolean					myIsProductMainSelected		= false;
		private CategoryListItemBase	myMainSelectedParent		= null;
		private LinkedList<ListItem>	mySelectedItems				= null;

		public boolean isMoveUpEnabled() {
			return myIsMoveUpEnabled;
		}

		public boolean isMoveDownEnabled() {
			return myIsMoveDownEnabled;
		}

		/**
		 * Recomputes whether moving up and down is possible and notifies listeners of changes.
		 */
		public void updateEnableStates() {
			boolean isMoveDisabled = false;
			if (!isRootSelected() && myMainSelectedListItem != null) {
				myIsProductMainSelected = myMainSelectedListItem instanceof ProductListItem;
				myMainSelectedParent = myMainSelectedListItem.getParent();
				// all selected items must be siblings of the same kind
				for (ListItem listItem : myBranchSelectedListItems) {
					if (myMainSelectedParent != listItem.getParent()
							|| myIsProductMainSelected != listItem instanceof ProductListItem) {
						isMoveDisabled = true;
						break;
					}
				}
				if (!isMoveDisabled) {
					mySelectedItems = new LinkedList<ListItem>();
					getSortedSelectedItems(mySelectedItems);
					// Also guards the first next() call below.
					if (mySelectedItems.isEmpty()) {
						isMoveDisabled = true;
					} else {
						// the selected items must follow each other without gaps
						Iterator<? extends ListItem> itSequence = getSequenceIterator();
						Iterator<ListItem> itSelectedItems = mySelectedItems.iterator();
						ListItem firstSelected = itSelectedItems.next();
						// Cannot run off the end, because the sibling check above puts the first
						// selected item among these siblings.
						while (itSequence.next() != firstSelected) {}
						while (itSelectedItems.hasNext()) {
							if (itSequence.next() != itSelectedItems.next()) {
								isMoveDisabled = true;
								break;
							}
						}
					}
				}
			} else {
				isMoveDisabled = true;
			}
			// The short circuit keeps mySelectedItems from being read when moving is disabled,
			// since it may then be null. Up is enabled only if the block does not start at the
			// first sibling of its kind.
			boolean newMoveUpEnableState = !isMoveDisabled && mySelectedItems.peekFirst() != (myIsProductMainSelected
					? myMainSelectedParent.getFirstChildProductItem() : myMainSelectedParent.getFirstChildCategoryItem());
			if (myIsMoveUpEnabled != newMoveUpEnableState) {
				myIsMoveUpEnabled = newMoveUpEnableState;
				myListenerList.onMoveUpEnableStateChanged();
			}
			boolean newMoveDownEnableState = !isMoveDisabled && mySelectedItems.peekLast() != (myIsProductMainSelected
					? myMainSelectedParent.getLastChildProductItem() : myMainSelectedParent.getLastChildCategoryItem());
			if (myIsMoveDownEnabled != newMoveDownEnableState) {
				myIsMoveDownEnabled = newMoveDownEnableState;
				myListenerList.onMoveDownEnableStateChanged();
			}
		}

		/**
		 * Answers an iterator over the siblings of the same kind as the main selected item.
		 * 
		 * @return iterator over the sibling items.
		 */
		private Iterator<? extends ListItem> getSequenceIterator() {
			return (myIsProductMainSelected ? myMainSelectedParent.getChildProductItems()
					: myMainSelectedParent.getChildCategoryItems()).iterator();
		}

		public void moveUp() {
			if (!isMoveUpEnabled()) {
				return;
			}
			new Mover() {
				@Override
				protected ListItem getPasteAfter() {
					ListItem above = null;
					ListItem beforeAbove = null;
					Iterator<? extends ListItem> itSequence = getSequenceIterator();
					while (true) {
						ListItem listItem = itSequence.next();
						if (listItem == mySelectedItems.peekFirst()) {
							// Answers the item two places above the block, so pasting after it
							// lifts the block by one. With siblings A B C D and C D selected, it
							// answers A, giving A C D B. With B selected it answers null, so the
							// block is pasted at the start of the parent.
							return beforeAbove;
						}
						beforeAbove = above;
						above = listItem;
					}
				}
			};
		}

		public void moveDown() {
			if (!isMoveDownEnabled()) {
				return;
			}
			new Mover() {
				@Override
				protected ListItem getPasteAfter() {
					Iterator<? extends ListItem> itSequence = getSequenceIterator();
					while (itSequence.next() != mySelectedItems.peekLast()) {}
					// Answers the item right below the block. With siblings A B C D and A B
					// selected, it answers C, giving C A B D. The last next() cannot fail, because
					// moving down is enabled only when the block does not end at the last sibling.
					return itSequence.next();
				}
			};
		}

		/**
		 * Performs the move on construction.
		 */
		private abstract class Mover {

			/**
			 * The move runs inside the constructor, so creating a Mover performs it. If unlock
			 * fails, nothing is moved, and redraw is still unlocked.
			 */
			public Mover() {
				lockRedraw(true);
				try {
					boolean wasEditing = isEditing();
					if (!unlock(true)) {
						return;
					}
					// Built before setMainSelected is called, so it holds the selection and main
					// item as they were before the move.
					Branches branches = new Branches(mySelectedItems, myMainSelectedListItem);
					ListItem pasteAfter = getPasteAfter();
					setMainSelected(pasteAfter == null ? myMainSelectedParent : pasteAfter);
					// The second argument is false only when the block goes to the start of the
					// parent.
					moveBranches(branches, pasteAfter != null);
					// Editing is restarted only if it was active before the move.
					if (wasEditing) {
						getRowEditSupport().startEditingLastEdited();
					}
				} finally {
					lockRedraw(false);
				}
			}

			/**
			 * Answers the item after which the selected items are pasted.
			 * 
			 * @return the item to paste after, or {@code null} to paste at the start of the parent.
			 */
			protected abstract ListItem getPasteAfter();
		};
	};

	/**
	 * Row fold behavior where rows are never unfolded.
	 */
	private class RowFoldBehaviorLock implements RowFoldBehavior {

		@Override
		public void initialize() {}

		@Override
		public UnfoldedItemEditor getUniqueCategoryEditor() {
			return null;
		}

		@Override
		public UnfoldedItemEditor getUniqueProductEditor() {
			return null;
		}

		@Override
		public int getCategoryListItemHeight(SelectionState selectionState) {
			return myCategoryRowEstimator.getHeight();
		}

		@Override
		public int getProductListItemHeight(SelectionState selectionState) {
			return myProductRowEstimator.getHeight();
		}

		@Override
		public boolean isFoldedViewerOnly() {
			// This behavior answers false here, while the unfoldable behaviors answer true.
			return false;
		}

		@Override
		public IRowEditor chooseUniqueEditor(IRowEditor rowEditor, UnfoldedItemEditor uniqueRowEditor) {
			return rowEditor;
		}

		@Override
		public void beforeStartEdit() {}

		@Override
		public void onEscPressed() {}

		@Override
		public void onArrowDownPressed() {
			moveSelectionForward();
		}

		@Override
		public void onArrowUpPressed() {
			moveSelectionBackward();
		}

		@Override
		public void onArrowLeftPressed() {
			walkTreeUp();
		}

		@Override
		public void onArrowRightPressed() {
			walkTreeDown();
		}

		@Override
		public void onTabPressed() {}

		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor chosenRowEditor) {
			// Answers false for every mouse down.
			return false;
		}

		@Override
		public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) {}

		@Override
		public void setRowFolded(boolean isRowFolded) {}

		@Override
		public boolean isRowFolded() {
			// Rows are always reported as folded, whatever setRowFolded is given.
			return true;
		}

		@Override
		public void onMouseDoubleClick(PerformCheck check) {}
	};

	/**
	 * Base of row fold behaviors where the main selected row can be unfolded into a unique editor.
	 */
	private abstract class RowFoldBehaviorBase implements RowFoldBehavior {
		private final UnfoldedCategoryEditor	myUniqueCategoryEditor;
		private final UnfoldedProductEditor		myUniqueProductEditor;
		private final int						myUniqueProductPanelHeight;
		private final int						myUniqueCategoryPanelHeight;
		private boolean							myIsRowFolded					= false;

		/** Forwards key events of the unique editors to the list. */
		private final RowEditorListener			myInitialRowEditorListener		= new RowEditorAdapter() {
																					@Override
																					public void keyPressed(KeyEvent e) {
																						myKeyListenerAdaptor.keyPressed(e);
																					}

																					@Override
																					public void keyReleased(KeyEvent e) {
																						myKeyListenerAdaptor.keyReleased(e);
																					}
																				};

		/**
		 * Constructor creating the unique editors.
		 */
		public RowFoldBehaviorBase() {
			EnumAttributesLinkSupport attributesLinkSupport = new EnumAttributesLinkSupport();
			OptionsLinkSupport optionsLinkSupport = new OptionsLinkSupport();
			IngredientsLinkSupport ingredientsLinkSupport = new IngredientsLinkSupport();
			ToppingsLinkSupport toppingsLinkSupport = new ToppingsLinkSupport();
			ClassesLinkSupport classesLinkSupport = new ClassesLinkSupport();
			CodesLinkSupport codesLinkSupport = new CodesLinkSupport();
			// Both unique editors share the same link support instances.
			myUniqueCategoryEditor = new UnfoldedCategoryEditor(getListPanel(), myConfig, attributesLinkSupport,
					optionsLinkSupport, toppingsLinkSupport, ingredientsLinkSupport, classesLinkSupport,
					codesLinkSupport, myCategoryRowEstimator.getContentMargins()) {
				@Override
				protected void beforeVisibilityChanged(boolean visible) {
					beforeUnfoldedEditorVisibilityChanged(visible, this);
				}
			};
			// The estimation layout is set before measuring. The measured heights are final and
			// are not recomputed later.
			myUniqueCategoryEditor.setEstimationLayout();
			myUniqueCategoryPanelHeight = computeControlDefaultHeight(myUniqueCategoryEditor);
			myUniqueProductEditor = new UnfoldedProductEditor(getListPanel(), myConfig, attributesLinkSupport,
					optionsLinkSupport, toppingsLinkSupport, ingredientsLinkSupport, classesLinkSupport,
					codesLinkSupport, myProductRowEstimator.getContentMargins()) {
				@Override
				protected void beforeVisibilityChanged(boolean visible) {
					beforeUnfoldedEditorVisibilityChanged(visible, this);
				}
			};
			myUniqueProductEditor.setEstimationLayout();
			myUniqueProductPanelHeight = computeControlDefaultHeight(myUniqueProductEditor);
			// Initial link visibility comes from the preferences before the listener below starts
			// following changes.
			updateCodesLinkVisibility();
			updateAdditionalIngredientLinksVisibility();
			// The listener is not removed here. Once either editor is disposed, it returns without
			// doing anything.
			Activator.getInstance().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if (myUniqueProductEditor.isDisposed() || myUniqueCategoryEditor.isDisposed()) {
						return;
					}
					if ("HandleEntityCodes".equals(event.getProperty())) {
						updateCodesLinkVisibility();
						// Only the product editor has a codes link. The ingredient links are
						// updated on both editors.
						myUniqueProductEditor.updateLink("Codes");
					}
					if ("HandleIngredients".equals(event.getProperty())) {
						updateAdditionalIngredientLinksVisibility();
						myUniqueCategoryEditor.updateLink("Ingredients");
						myUniqueProductEditor.updateLink("Ingredients");
					}
				}
			});
			// Key events from either unique editor go to myKeyListenerAdaptor, the same handler
			// the list uses.
			myUniqueCategoryEditor.setRowEditorListener(myInitialRowEditorListener);
			myUniqueCategoryEditor.updateVisibility();
			myUniqueProductEditor.setRowEditorListener(myInitialRowEditorListener);
			myUniqueProductEditor.updateVisibility();
		}

		private void updateCodesLinkVisibility() {
			myUniqueProductEditor.setCodesLinkVisible(Activator.getInstance().getPreferenceStore()
					.getBoolean("HandleEntityCodes"));
		}

		private void updateAdditionalIngredientLinksVisibility() {
			boolean visible = Activator.getInstance().getPreferenceStore().getBoolean("HandleIngredients");
			myUniqueCategoryEditor.setAdditionalIngredientLinksVisible(visible);
			myUniqueProductEditor.setAdditionalIngredientLinksVisible(visible);
		}

		/**
		 * Moves the focus to the list panel before an editor holding the focus is hidden.
		 * 
		 * @param visible
		 *            the new visibility.
		 * @param editor
		 *            the editor changing its visibility.
		 */
		private void beforeUnfoldedEditorVisibilityChanged(boolean visible, UnfoldedItemEditor editor) {
			// Focus is moved to the list before the editor is hidden, so focus does not stay
			// inside a hidden control.
			if (!visible && isFocusAncestor(editor)) {
				getListPanel().setFocus();
			}
		}

		/**
		 * Answers whether the given control is the focus control or one of its ancestors.
		 * 
		 * @param control
		 *            the control to check.
		 * @return {@code true} if the focus is within the control.
		 */
		private boolean isFocusAncestor(Control control) {
			// Walks up from the focus control. With no focus control, the answer is false.
			Control itControl = control.getDisplay().getFocusControl();
			while (itControl != null && itControl != control) {
				itControl = itControl.getParent();
			}
			return itControl == control;
		}

		@Override
		public void setRowFolded(boolean isRowFolded) {
			// Skipping an unchanged state avoids re-choosing editors, scrolling and notifying for
			// nothing.
			if (isRowFolded == myIsRowFolded) {
				return;
			}
			myIsRowFolded = isRowFolded;
			// Each owner re-chooses its editor, so it switches between its row editor and the
			// unique editor as chooseUniqueEditor decides.
			if (myUniqueCategoryEditor.getOwner() != null) {
				myUniqueCategoryEditor.getOwner().chooseItemEditor();
			}
			if (myUniqueProductEditor.getOwner() != null) {
				myUniqueProductEditor.getOwner().chooseItemEditor();
			}
			if (myMainSelectedListItem != null) {
				// The main row's height changes with folding, so it is scrolled back into view.
				makeModelDataIndexVisible(myListItems.indexOf(myMainSelectedListItem), true);
			}
			notifyRowEditorSelected();
		}

		@Override
		public void initialize() {
			// myIsRowFolded starts false, so this call is not skipped and runs the full update for
			// the folded state.
			setRowFolded(true);
		}

		@Override
		public UnfoldedItemEditor getUniqueCategoryEditor() {
			return myUniqueCategoryEditor;
		}

		@Override
		public UnfoldedItemEditor getUniqueProductEditor() {
			return myUniqueProductEditor;
		}

		@Override
		public int getCategoryListItemHeight(SelectionState selectionState) {
			// Only the main selected row takes the unique panel height, and only while unfolded.
			// Every other row uses the estimator height.
			return selectionState == SelectionState.MAIN && !myIsRowFolded ? myUniqueCategoryPanelHeight
					: myCategoryRowEstimator.getHeight();
		}

		@Override
		public int getProductListItemHeight(SelectionState selectionState) {
			return selectionState == SelectionState.MAIN && !myIsRowFolded ? myUniqueProductPanelHeight
					: myProductRowEstimator.getHeight();
		}

		@Override
		public boolean isFoldedViewerOnly() {
			return true;
		}

		@Override
		public IRowEditor chooseUniqueEditor(IRowEditor rowEditor, UnfoldedItemEditor uniqueRowEditor) {
			return myIsRowFolded ? rowEditor : uniqueRowEditor;
		}

		@Override
		public void beforeStartEdit() {
			// Starting to edit always unfolds the main row.
			setRowFolded(false);
		}

		@Override
		public void onEscPressed() {
			// Esc folds the row unless the root is selected.
			if (!isRootSelected()) {
				setRowFolded(true);
			}
		}

		@Override
		public void onArrowDownPressed() {
			onArrowPressed(new Runnable() {
				@Override
				public void run() {
					moveSelectionForward();
				}
			});
		}

		@Override
		public void onArrowUpPressed() {
			onArrowPressed(new Runnable() {
				@Override
				public void run() {
					moveSelectionBackward();
				}
			});
		}

		@Override
		public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) {
			myUniqueProductEditor.setStyleButtonPanel(styleButtonPanel);
			myUniqueCategoryEditor.setStyleButtonPanel(styleButtonPanel);
		}

		@Override
		public boolean isRowFolded() {
			return myIsRowFolded;
		}

		/**
		 * Handles an up or down arrow key.
		 * 
		 * @param selectionMover
		 *            moves the selection in the arrow's direction.
		 */
		protected abstract void onArrowPressed(Runnable selectionMover);
	};
}
