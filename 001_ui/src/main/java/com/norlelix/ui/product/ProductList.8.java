package com.norlelix.ui.product;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.atom.SelectionRectangle;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowEditor;
import com.norlelix.ui.atom.rowedit.RowEditorBase;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.OperationEditOutOfStock;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.title.ModeManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Rows are ListPanel placeholders that borrow an EditorPanel holding the real editor control.
 * Editor panels are bound to items through myEditorPanels and parked in the free sets when no row
 * shows them, so controls are reused rather than created per row.
 */
public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig {
	/**
	 * Holds at most one panel per item; EditorPanel.setModel removes the old key before adding the
	 * new one.
	 */
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();
	/**
	 * Holds category panels that have no owner and are not in a row edit; updateEditorPanel takes
	 * from here before creating a new panel.
	 */
	private HashSet<CategoryEditorPanel> myFreeCategoryEditorPanels = new HashSet<CategoryEditorPanel>();
	private HashSet<ProductEditorPanel> myFreeProductEditorPanels = new HashSet<ProductEditorPanel>();
	private RootEditorPanel myRootEditorPanel;
	private SelectionRectangle mySelectionRectangle;
	private OperationList myOperationList;
	private final KeyListener myKeyListenerAdaptor;
	private final RowLayoutProvider myRowLayoutProvider;
	private final RowFoldBehavior myRowFoldBehavior;
	private final OptionsUIProcessor myOptionsUIProcessor = new OptionsUIProcessor();
	private final IngredientsUIProcessor myIngredientsUIProcessor = new IngredientsUIProcessor();
	private final ToppingsUIProcessor myToppingsUIProcessor = new ToppingsUIProcessor();
	private class RootListItem extends CategoryListItemBase {
		private static final long serialVersionUID = 1L;
		public RootListItem(Category root) {
			// The root sits at level 0 with no parent. Its height comes from myRootPanelHeight,
			// and it has no row definition.
			super(0, root, null);
		}
		@Override
		public int getSize() {
			return myRootPanelHeight;
		}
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
	/**
	 * Redo reapplies the flag read when the operation is built, and undo applies its negation. The
	 * item must therefore already hold the new value at construction.
	 */
	private class OperationEditOutOfStockImpl extends OperationEditOutOfStock {
		private static final long serialVersionUID = 1L;
		private final boolean myIsOutOfStock;
		public OperationEditOutOfStockImpl(Item target) {
			super(target);
			myIsOutOfStock = target.isOutOfStock();
		}
		@Override
		public void undo() {
			setOutOfStock(!myIsOutOfStock);
		}
		@Override
		public void redo() {
			setOutOfStock(myIsOutOfStock);
		}
		private void setOutOfStock(boolean outOfStock) {
			selectOperarionTarget(this);
			getTarget().setOutOfStock(outOfStock);
			getRowEditSupport().updateOutOfStock();
		}
		@Override
		public String getDescription() {
			return Messages.getString("OperationEditOutOfStockImpl.description"); //$NON-NLS-1$
		}
	}
	/**
	 * A panel shows either its own row editor or, while its item is selected as MAIN, the unique
	 * editor it shares with other panels. Several ListPanels may own it at once. The most recently
	 * added owner decides its bounds.
	 */
	private abstract class EditorPanel implements ItemUniqueEditorOwner {
		private final RowEditor myRowEditor;
		private final UnfoldedItemEditor myUniqueRowEditor;
		private IRowEditor myChoosedRowEditor;
		private boolean myIsVisible = true;
		private LinkedList<ListPanel> myOwners = new LinkedList<ListPanel>();
		private ListItem myModelData = null;
		private final RowEditorListener myRowEditorListener;
		/**
		 * unsetOwner is called on the unique editor only after this panel has once been set as its
		 * owner.
		 */
		private boolean mySelectedOwnerWasSet = false;
		private boolean myIsUniqueOwner = false;
		public EditorPanel(RowEditor rowEditor) {
			this(rowEditor, null);
		}
		public EditorPanel(RowEditor rowEditor, UnfoldedItemEditor uniqueItemEditor) {
			myRowEditor = rowEditor;
			myUniqueRowEditor = uniqueItemEditor;
			chooseRowEditor();
			// A panel created during a row edit starts locked.
			myRowEditor.setLocked(getRowEditSupport().isEditing());
			myRowEditorListener = new RowEditor2InputDispatcherAdaptor();
		}
		public boolean isItemUniqueEditorVisible() {
			if (myIsVisible) {
				if (myChoosedRowEditor == myUniqueRowEditor)
					return true;
			}
			return false;
		}

		public void editAttributes() {
			editItemAttributes(myModelData.getItem());
		}
	    
		public void editOptions() {
			myOptionsUIProcessor.editItemSet(myModelData.getItem());
	    }

		public void editIngredients() {
	    	myIngredientsUIProcessor.editItemSet(myModelData.getItem());
	    }
	    
	    public void editToppings() {
	    	myToppingsUIProcessor.editItemSet(myModelData.getItem());
	    }
	    
		public void editClasses() {
	        editItemClasses(myModelData.getItem());
		}

		public void editCodes() {
			editProductCodes((Product)myModelData.getItem());
		}
		
		public void editOutOfStock(PerformCheck check) {
			// If the pending edit cannot be finished, check.doIt is cleared and no operation is
			// recorded.
			if (!finishEditing()) {
				check.doIt = false;
				return;
			}
			myOperationList.add(new OperationEditOutOfStockImpl(myModelData.getItem()));
		}
		public void updateMouseCursor() {
			// The cursor is enabled when the dispatcher allows it over non-branch rows, or when
			// the item itself is branch-selectable.
			getRowEditor().setMouseCursorEnabled(getInputDispatcher().isMouseEnabledOverNonBranchSelectable() || myModelData != null && myModelData.isBranchSelectable());
		}
		public void updateIndent() {			
		}
		public void updateSelectionState() {
			// myModelData must be non-null here; it is dereferenced below.
			if (chooseRowEditor())
				rebindModelData();
			getRowEditor().setSelected(myModelData.getSelected());
		}
		public IRowEditor getRowEditor() {
			return myChoosedRowEditor;
		}
		public void chooseItemEditor() {
			if (chooseRowEditor())
				rebindModelData();
		}
		/**
		 * Returns true only when the shown editor changes, and callers then rebind the model. The
		 * unique editor is claimed only for a MAIN-selected item, and released when that ends.
		 */
		private boolean chooseRowEditor() {
			boolean newIsUniqueOwner = myUniqueRowEditor != null && myModelData != null && myModelData.getSelected() == SelectionState.MAIN;
			if (newIsUniqueOwner != myIsUniqueOwner) {
				myIsUniqueOwner = newIsUniqueOwner;
				if (myIsUniqueOwner) {
					myUniqueRowEditor.setOwner(this);
					mySelectedOwnerWasSet = true;
				} else if (mySelectedOwnerWasSet)
					myUniqueRowEditor.unsetOwner(this);
			}
			// The fold behaviour may still pick the plain row editor even for a unique owner.
			IRowEditor newChoosedRowEditor = newIsUniqueOwner ? myRowFoldBehavior.chooseUniqueEditor(myRowEditor, myUniqueRowEditor) : myRowEditor; 
			if (newChoosedRowEditor == myChoosedRowEditor)
				return false;
			myChoosedRowEditor = newChoosedRowEditor;
			// The plain editor is hidden while the unique one is shown or while the panel is
			// invisible.
			myRowEditor.setVisible(myIsVisible && myChoosedRowEditor == myRowEditor);
			if (myUniqueRowEditor != null)
				myUniqueRowEditor.updateVisibility();
			return true;
		}
		private void rebindModelData() {
			if (myModelData == null)
				myRowEditor.setModel(null);
			else {
				myChoosedRowEditor.setModel(myModelData.getItem());
				myChoosedRowEditor.setSelected(myModelData.getSelected());
				myChoosedRowEditor.setHighlighted(myModelData.getHighlighted());
				myChoosedRowEditor.setSiblingSelected(myModelData.isSiblingSelected());
				if (myModelData instanceof CategoryListItemBase)
					myChoosedRowEditor.setFolded(((CategoryListItemBase)myModelData).isFolded());
				updateMouseCursor();
				updateIndent();
				// Location is only set when the panel has an owner, because updateLocationAndSize
				// reads the owner's bounds.
				if (getOwner() != null)
					updateLocationAndSize();
				// The listener is attached last, after all state has been pushed into the editor.
				myChoosedRowEditor.setRowEditorListener(myRowEditorListener);
			}
		}
		private void setRowEditorVisible(boolean visible) {
			myIsVisible = visible;
			getRowEditor().asControl().setVisible(myIsVisible);
		}
		public void setOwner(ListPanel owner, boolean set) {
			if (set) {
				// The first owner takes the panel out of the free pool and shows it.
				if (myOwners.isEmpty()) {
					removeFromFree();
					setRowEditorVisible(true);
					// Passing null moves the selection rectangle to the top of the z-order, so it
					// stays above the editor just shown.
					mySelectionRectangle.moveAbove(null);
				}
				// Removing before adding avoids duplicates and makes this owner the last one, the
				// one whose bounds are used.
				myOwners.remove(owner);
				myOwners.add(owner);
				updateLocationAndSize();
			} else {
				myOwners.remove(owner);
				if (myOwners.isEmpty()) {
					setRowEditorVisible(false);
					// A panel still in a row edit is kept out of the pool, so the edited editor is
					// not handed to another item.
					if (!getRowEditSupport().isRowEditing(myChoosedRowEditor))
						addToFree();
				} else
					updateLocationAndSize();
			}
		}
		public void clearOwners() {
			// Each release calls setOwner(owner, false), which removes that owner from the list,
			// so the loop ends.
			while (!myOwners.isEmpty())
				myOwners.getFirst().releaseEditorPanel();
		}
		private ListPanel getOwner() {
			return myOwners.peekLast();
		}
		public boolean isOwnedBy(ListPanel owner) {
			if (getOwner() == owner)
				return true;
			return false;
		}
		public void setModel(ListItem modelData) {
			if (myModelData != null)
				myEditorPanels.remove(myModelData);
			myModelData = modelData;
			if (myModelData != null)
				myEditorPanels.put(myModelData, this);
			chooseRowEditor();
			rebindModelData();
		}
		public ListItem getModel() {
			return myModelData;
		}
		public void updateLink(String linkEnumID) {
			if (myUniqueRowEditor != null)
				myUniqueRowEditor.updateLink(linkEnumID);
		}
		public void updateOutOfStock() {
			if (myUniqueRowEditor != null)
				myUniqueRowEditor.updateOutOfStock();
		}
		public void updateUniqueEditor() {
			if (myUniqueRowEditor != null)
				myUniqueRowEditor.updateAll();
		}
		public void updateDescription() {
			updateUniqueEditor();
			if (myRowEditor instanceof RowEditorBase) {
				((RowEditorBase)myRowEditor).updateColumnView("Description"); //$NON-NLS-1$
			}
		}
		protected abstract void addToFree();
		protected abstract void removeFromFree();

		private void updateLocationAndSize() {
			// Requires an owner; getOwner() returns null when the list is empty.
			getRowEditor().asControl().setBounds(getOwner().getBounds());
		}
		public void updateLocation() {
			getRowEditor().asControl().setLocation(getOwner().getLocation().x, getOwner().getLocation().y);
		}
		public void updateSize() {
			getRowEditor().asControl().setSize(getOwner().getSize().x, getOwner().getSize().y);
		}

		private class RowEditor2InputDispatcherAdaptor extends Mouse2InputDispatcherAdaptor implements RowEditorListener {
			protected boolean beforeDownDispatched(Event event) {
				// A press is dropped if a pending edit cannot be finished or the fold behaviour
				// consumed it. Otherwise it carries the item in event.data.
				if (getRowEditSupport().isEditing() && !getRowEditSupport().finishEditing())
					return false;
				if (myRowFoldBehavior.beforeMouseDownDispatched(event, myChoosedRowEditor))
					return false;
				event.data = myModelData;
				return true;
			}
			
			public void foldedChanged(Event event) {
				// Folding is vetoed while the dispatcher has a job running.
				if (getInputDispatcher().hasJob()) {
					event.doit = false;
					return;
				}
				getInputDispatcher().onUIModified();
				setItemFolded((CategoryListItemBase)myModelData, myChoosedRowEditor.isFolded());
			}		

			public void editStarted() {
				getInputDispatcher().finishJob();
				getFieldEditSupport().onRowEditStarted();
				getRowEditSupport().onEditStarted(myChoosedRowEditor);
			}
						
			public void beforeEditAction() {
				getRowEditSupport().onBeforeEditStarted(myChoosedRowEditor);
			}
			
			public void editFinished(boolean saved) {
				getFieldEditSupport().onRowEditFinished();
				getRowEditSupport().onEditFinished(saved);
			}
						
			public void beforeNeighbourRowEditRequested(boolean forward, boolean sameLevel, PerformCheck check) {
				beforeEditOrCreateNeighbourRow(forward, sameLevel, check);
			}
			public void neighbourRowEditRequested(boolean forward, boolean sameLevel, String fieldName, Event event) {
				editOrCreateNeighbourRow(forward, sameLevel, fieldName, event); 
			}
			public void keyPressed(KeyEvent e) {
				myKeyListenerAdaptor.keyPressed(e);				
			}
			public void keyReleased(KeyEvent e) {
				myKeyListenerAdaptor.keyReleased(e);
			}
			public void beforePictureChoose(PerformCheck check) {
				onBeforePictureChoose(check, myModelData);
			}	
			public void beforePictureChooseApplied(UploadImageResource imageResource) {
				onImageChoosed(myModelData.getItem(), imageResource);
			}
			public void fieldEditFinished(String newValue) {
				getFieldEditSupport().onFieldEditFinished(newValue);
			}
			public void fieldEditStarted(String fieldName, FieldSetter fieldSetter, String oldValue) {
				getFieldEditSupport().onFieldEditStarted(fieldName, fieldSetter, oldValue);
			}
			public void emptyVerifyFailed() {
				getFieldEditSupport().onEmptyVerifyFailed();				
			}
			public void columnEditorSelected(ColumnDefinition columnDef) {
				getRowEditSupport().onColumnEditorSelected(columnDef);
			}
			public void mouseDoubleClick(PerformCheck check) {
				myRowFoldBehavior.onMouseDoubleClick(check);
			}
		}

	}
	/**
	 * There is a single root panel, and it is never pooled.
	 */
	private class RootEditorPanel extends EditorPanel {
		public RootEditorPanel(AmsterdamConfig config) {
			super(new RootEditor(getListPanel(), config));
		}
		@Override
		protected void addToFree() {
		}
		@Override
		protected void removeFromFree() {
		}
		
	}
	/**
	 * The root row is a label only; every editing entry point refuses or does nothing.
	 */
	private class RootEditor extends RowEditor {
		public RootEditor(Composite parent, AmsterdamConfig config) {
			super(parent, config, new CategoryEditorFoldAdaptor(), null, null, null, null, ModeManager.getInstance().isProductTabReadOnly());
		}
		@Override
		protected void fillContentPanel(Composite parent, Object contentData) {
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 3;
			parent.setLayout(gridLayout);
			Label label = new Label(parent, SWT.NONE);
			label.setText(Messages.getString("ProductList.TreeRoot")); //$NON-NLS-1$
			label.setFont(ProductList.this.myConfig.getFonts().getBold("amsterdam.fonts.large")); //$NON-NLS-1$
			label.setForeground(ProductList.this.myConfig.getColors().get("product.roweditor.text.darker")); //$NON-NLS-1$
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		}
		@Override
		protected boolean onKeyPressed(KeyEvent e) {
			return false;
		}
		@Override
		public void setSiblingSelected(boolean isSiblingSelected) {
		}
		public boolean startEditing(String columnName, Event event) {
			return false;
		}
		public boolean startColumnEditing(String columnName, String columnValue, boolean force) {
			return false;
		}
		public void finishEditing(boolean force) {
		}
		public boolean isEditing() {
			return false;
		}
	}
	private class ProductEditorPanel extends EditorPanel {
		public ProductEditorPanel() {
			super(new ProductEditor(getListPanel(), myConfig, myRowLayoutProvider, getListPanel(), myRowFoldBehavior.isFoldedViewerOnly(), ModeManager.getInstance().isProductTabReadOnly()),
				    myRowFoldBehavior.getUniqueProductEditor());
		}
		@Override
		protected void addToFree() {
			myFreeProductEditorPanels.add(this);
		}
		@Override
		protected void removeFromFree() {
			myFreeProductEditorPanels.remove(this);
		}
		
	}
	private class CategoryEditorPanel extends EditorPanel {
		public CategoryEditorPanel() {
			super(new CategoryEditor(getListPanel(), myConfig, myRowLayoutProvider, getListPanel(), myRowFoldBehavior.isFoldedViewerOnly(), ModeManager.getInstance().isProductTabReadOnly()),
				myRowFoldBehavior.getUniqueCategoryEditor());
		}
		@Override
		protected void addToFree() {
			myFreeCategoryEditorPanels.add(this);
		}
		@Override
		protected void removeFromFree() {
			myFreeCategoryEditorPanels.remove(this);
		}
	}
	/**
	 * A placeholder that stays hidden. Its bounds are mirrored onto the borrowed editor control,
	 * and setVisible only records the flag and binds or releases the editor.
	 */
	private class ListPanel extends Composite implements SelectablePanel {
		private ListItem myModelData = null;
		private EditorPanel myEditorPanel = null;
		private boolean myVisible = true;
		public ListPanel(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new FormLayout());
			addControlListener(new ControlListener() {
				public void controlMoved(ControlEvent e) {
					// Moves are forwarded only while this panel is still the editor's last owner;
					// another row may have taken it over.
					if (haveEditorPanel())
						myEditorPanel.updateLocation();
				}
				public void controlResized(ControlEvent e) {
					if (haveEditorPanel())
						myEditorPanel.updateSize();
				}
			});
			// Calls the superclass directly, because the override below never shows the
			// placeholder itself.
			super.setVisible(false);
		}
		@Override
		public void setVisible(boolean visible) {
			myVisible = visible;
			updateEditorPanel();
		}
		public Object getModelData() {
			return myModelData;
		}
		public Control asControl() {
			return this;
		}
		public boolean getSelected() {
			return false;
		}
		public void setActivationListener(ActivationListener activationListener) {

		}
		public void setLocationAndSize(Point location, Point size) {
			setLocation(location);
			setSize(size);
		}
		public void releaseEditorPanel() {
			// Requires a held panel; myEditorPanel is dereferenced.
			myEditorPanel.setOwner(this, false);
			myEditorPanel = null;
		}
		private void captureEditorPanel(EditorPanel editorPanel) {
			myEditorPanel = editorPanel;
			myEditorPanel.setOwner(this, true);
		}
		public void setModelData(IShop shop, Object data) {
			myModelData = (ListItem)data;
			updateEditorPanel();
		}
		private boolean haveEditorPanel() {
			// Holding a reference is not enough, since a later owner may have taken the panel.
			if (myEditorPanel != null && myEditorPanel.isOwnedBy(this))
				return true;
			return false;
		}
		// Reuses the panel already bound to the item, otherwise a free panel of the matching kind or a new one
		private void updateEditorPanel() {
			// The old panel is released first, so an unchanged item re-captures it and becomes its
			// last owner again.
			if (haveEditorPanel())
				releaseEditorPanel();
			// Empty or hidden rows hold no editor, which lets the panel return to the pool.
			if (myModelData == null || !myVisible) {
				return;
			}
			if (myEditorPanels.containsKey(myModelData)) {
				// A panel already bound to the item is shared, so its model is not set again.
				captureEditorPanel(myEditorPanels.get(myModelData));
			} else {
				if (myModelData instanceof ProductListItem) {
					if (myFreeProductEditorPanels.isEmpty())
						captureEditorPanel(new ProductEditorPanel());
					else
						captureEditorPanel(myFreeProductEditorPanels.iterator().next());
				} else if (myModelData instanceof CategoryListItem) {
					if (myFreeCategoryEditorPanels.isEmpty())
						captureEditorPanel(new CategoryEditorPanel());
					else
						captureEditorPanel(myFreeCategoryEditorPanels.iterator().next());
				} else if (myModelData instanceof RootListItem) 
					captureEditorPanel(myRootEditorPanel);
				// Binding a pooled panel moves its myEditorPanels entry from its previous item to
				// this one.
				myEditorPanel.setModel(myModelData);
			}
		}
		public void setSelected(boolean selected) {
		}
		public void setSelectionListener(SelectionListener selectionListener) {
		}
	}
}
