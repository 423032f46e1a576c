package com.norlelix.ui.product;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.rowedit.HighlightState;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.ModelSupplier;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.saver.OperationEditSingleValueAttributes;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.product.saver.OperationSingleTargetBase;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class ProductList
extends MultiSizeNavigationPanel
implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig
{
    private static final LevelIndentCalculator ourLevelIndentCalculator = new LevelIndentCalculator();

    //Ordered list of all list items. It is function of the model.
    private final ItemsList myListItems = new ItemsList();
    //A unique model of the list.
    private ProductModel myModel = null;
    /**
     * Only rows with a panel here have an editor; state setters skip the editor for other rows.
     */
    private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();
    private ListItem myMainSelectedListItem = null;

    private OperationList myOperationList;

    private ClipboardBranches myClipboard;
    private boolean myIsClipboardCut;

    private final RowLayoutProvider myRowLayoutProvider;
    private final ClipboardBorderBlinker myClipboardBorderBlinker = new ClipboardBorderBlinker();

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

    private class BranchesPreparedPaster
    {
        private final Branches myPasteResult;

        /**
         * Order matters: prepare, paste, rebuild the model rows around the result, and only then
         * drop the clipboard if the paster asks for it.
         */
        public BranchesPreparedPaster(
                Branches branches,
                boolean forceAfterCategory,
                BranchesPreparer preparer,
                BranchesPaster paster)
        {
            if(preparer != null)
            {
                preparer.prepare(branches);
            }
            myPasteResult = paster.paste(branches, forceAfterCategory);
            resetModelData(myPasteResult);
            if(paster.needClipboardClean())
            {
                clearClipboard();
            }
        }

        public Branches getPasteResult()
        {
            return myPasteResult;
        }
    }

    /**
     * Does nothing if pasting is unavailable or unlocking fails. A cut clipboard is moved;
     * otherwise it is copied.
     */
    public void paste()
    {
        if(!isPasteAvailable())
        {
            return;
        }
        if(!unlock(true))
        {
            return;
        }

        if(myIsClipboardCut)
        {
            moveBranches(myClipboard, false);
        }
        else
        {
            copyBranches(myClipboard, null);
        }
    }

    public void moveUp()
    {
        getMoveSupport().moveUp();
    }

    public void moveDown()
    {
        getMoveSupport().moveDown();
    }

    private boolean clearClipboard()
    {
        if(myClipboard == null)
        {
            return false;
        }
        myClipboard = null;
        updatePasteEnableState();
        myClipboardBorderBlinker.stop();
        redrawListPanel();
        return true;
    }

    /**
     * push() inserts at the front, so each list ends reversed relative to the branch-root order.
     * All product targets are placed before all category targets. A main selected row must exist.
     */
    private void moveBranches(final Branches branches, boolean forceAfterCategory)
    {
        LinkedList<Item> categoryItems = new LinkedList<Item>();
        LinkedList<Item> productItems = new LinkedList<Item>();
        for(ListItem listItem : branches.getBranchRoots())
        {
            if(listItem instanceof CategoryListItem)
            {
                categoryItems.push(listItem.getItem());
            }
            if(listItem instanceof ProductListItem)
            {
                productItems.push(listItem.getItem());
            }
        }
        LinkedList<Item> targets = new LinkedList<Item>();
        targets.addAll(productItems);
        targets.addAll(categoryItems);
        myOperationList.add(new OperationCutNPasteImpl(targets, branches, myMainSelectedListItem.getItem(), forceAfterCategory));
    }

    /**
     * When copies is null this is a new paste and is registered as an operation. When copies are
     * given, the paste runs without registering one.
     */
    private Branches copyBranches(final Branches branches, Iterable<Item> copies)
    {
        Item pasteTarget = myMainSelectedListItem.getItem();

        BranchesCopier copier = new BranchesCopier(copies);
        BranchesPreparedPaster preparedPaster = new BranchesPreparedPaster(branches, false, null, copier);
        if(copies == null)
        {
            myOperationList.add(new OperationCopyNPasteImpl(
                    copier.getCopiedItems(),
                    preparedPaster.getPasteResult(),
                    pasteTarget,
                    branches));

        }
        return preparedPaster.getPasteResult();
    }

    /**
     * push() reverses the order: a, b, c becomes c, b, a.
     */
    private Collection<Item> reverseItems(Iterable<Item> items)
    {
        LinkedList<Item> result = new LinkedList<Item>();

        for(Item item : items)
        {
            result.push(item);
        }

        return result;
    }

    /**
     * Precondition: the row has an editor panel, otherwise get() returns null and this throws.
     */
    private IRowEditor getRowEditor(ListItem listItem)
    {
        return myEditorPanels.get(listItem).getRowEditor();
    }

    private IRowEditor getMainRowEditor()
    {
        return getRowEditor(myMainSelectedListItem);
    }

    /**
     * The main root becomes the main selection through the reset; the other roots are
     * branch-selected after it.
     */
    private void resetModelData(Branches branches)
    {
        resetModelData(branches.getMainBranchRoot());

        for(ListItem listItem : branches.getBranchRoots())
        {
            if(listItem != branches.getMainBranchRoot())
            {
                setBranchSelected(listItem, true);
            }
        }
    }

    private void resetModelData(ListItem mainSelected)
    {
        resetModelData(mainSelected, false, false);
    }

    private void resetModelData(ListItem mainSelected, boolean reevaluteColumsRatios)
    {
        resetModelData(mainSelected, reevaluteColumsRatios, false);
    }
    
    /**
     * Value suppliers are rebuilt from scratch in display order before layout. Rows without a row
     * definition get no supplier.
     */
    private void resetModelData(ListItem mainSelected, boolean reevaluteColumsRatios, boolean saveBeginVisibleIndex)
    {
        setModelData(null, myListItems.getListItems(), mainSelected, saveBeginVisibleIndex);
        myRowLayoutProvider.clearValueSuppliers();
        for(ListItem listItem : myListItems.getListItems())
        {
            if(listItem.getRowDefinition() != null)
            {
                myRowLayoutProvider.getRowLayout(listItem.getRowDefinition()).addValueSupplier(listItem);
            }
        }
        myRowLayoutProvider.layout();
    }

    public void prepareSave()
    {
        // Registers an attribute edit operation for every item with unsaved attributes.
        for(Item item : myModel.getItems())
        {
            if(item.getAttributeSet().isNeedSave())
            {
                myOperationList.add(new OperationEditSingleValueAttributes<Object>(item)
                {
                    private static final long serialVersionUID = 1L;
                    @Override
                    protected void setValue(Object value)
                    {
                    }
                    @Override
                    protected Object getValue()
                    {
                        return null;
                    }
                    @Override
                    public String getDescription()
                    {
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Pending input and editing are finished before the selection moves to the operation's target.
     */
    private void selectOperarionTarget(OperationSingleTargetBase operation)
    {
        getInputDispatcher().finishJob();
        getRowEditSupport().forceFinishEditing();

        selectItem(operation.getTarget());
    }

    private abstract class ListItem
    implements ModelSupplier
    {
        private int myLevel;
        private SelectionState mySelectionState = SelectionState.UNSELECTED;
        private HighlightState myHighlightState = HighlightState.NO_HIGHLIGHT;
        private CategoryListItemBase myParent;
        private int myBranchSelectedChildCount = 0;
        private boolean myIsFrameSelected = false;
        private boolean myIsSiblingSelected = false;
        private int myIndent;

        public ListItem(int level, CategoryListItemBase parent)
        {
            doSetLevel(level);
            myParent = parent;
        }

        public CategoryListItemBase getParent()
        {
            return myParent;
        }

        public void setParent(CategoryListItemBase parent)
        {
            myParent = parent;
        }

        public int getLevel()
        {
            return myLevel;
        }

        public void setLevel(int level)
        {
            doSetLevel(level);
            updateIndent();
        }

        /**
         * Does not touch an editor panel, so it can run in the constructor before one exists.
         * setLevel also pushes the new indent to the panel.
         */
        private void doSetLevel(int level)
        {
            myLevel = level;
            myIndent = ourLevelIndentCalculator.getIndent(level);
        }

        public void updateIndent()
        {
            if(myEditorPanels.containsKey(this))
            {
                myEditorPanels.get(this).updateIndent();
            }
        }

        /**
         * Ancestors' counts are decremented for the old state before it changes and incremented
         * for the new one, so each ancestor counts its MAIN or BRANCH descendants. Setting the
         * same state twice leaves counts unchanged.
         */
        public void setSelected(SelectionState selectionState)
        {
            if(myParent != null &&
                    (mySelectionState == SelectionState.MAIN ||
                    mySelectionState == SelectionState.BRANCH))
            {
                myParent.updateBranchSelectedChildCount(false);
            }
            mySelectionState = selectionState;
            if(myParent != null &&
                    (mySelectionState == SelectionState.MAIN ||
                    mySelectionState == SelectionState.BRANCH))
            {
                myParent.updateBranchSelectedChildCount(true);
            }
            if(myEditorPanels.containsKey(this))
            {
                myEditorPanels.get(this).updateSelectionState();
            }
        }

        public SelectionState getSelected()
        {
            return mySelectionState;
        }

        public boolean isSiblingSelected()
        {
            return myIsSiblingSelected;
        }

        public void setSiblingSelected(boolean siblingSelected)
        {
            myIsSiblingSelected = siblingSelected;
            if(myEditorPanels.containsKey(this))
            {
                getRowEditor(this).setSiblingSelected(myIsSiblingSelected);
            }
        }

        public void setHighlighted(HighlightState highlightState)
        {
            myHighlightState = highlightState;
            if(myEditorPanels.containsKey(this))
            {
                getRowEditor(this).setHighlighted(myHighlightState);
            }
        }

        public HighlightState getHighlighted()
        {
            return myHighlightState;
        }

        /**
         * Propagates up the whole parent chain, so the count covers all descendants, not just
         * direct children.
         */
        protected final void updateBranchSelectedChildCount(boolean increment)
        {
            myBranchSelectedChildCount += (increment ? 1 : -1);
            if(myParent != null)
            {
                myParent.updateBranchSelectedChildCount(increment);
            }
        }

        public boolean hasBranchSelectedChild()
        {
            if(myBranchSelectedChildCount > 0)
            {
                return true;
            }
            return false;
        }

        /**
         * A row can be branch-selected only if it is not SUB and no descendant is already MAIN or
         * BRANCH, so branch selections never nest.
         */
        private boolean isBranchSelectable()
        {
            if(getSelected() != SelectionState.SUB &&
                    !hasBranchSelectedChild())
            {
                return true;
            }
            return false;
        }

        public boolean isFrameSelected()
        {
            return myIsFrameSelected;
        }

        public void setFrameSelected(boolean frameSelected)
        {
            myIsFrameSelected = frameSelected;
        }

        /**
         * Walks up the parent chain. An item is never its own recursive child.
         */
        public boolean isRecursiveChildOf(ListItem listItem)
        {
            if(getParent() != null)
            {
                if(listItem == getParent() ||
                        getParent().isRecursiveChildOf(listItem))
                {
                    return true;
                }
            }
            return false;
        }

        public boolean isVisible()
        {
            if(myEditorPanels.containsKey(this) && getRowEditor(this).asControl().getVisible())
            {
                return true;
            }
            return false;
        }

        @Override
        public Object getModel()
        {
            return getItem();
        }

        public int getIndent()
        {
            return myIndent;
        }

        public abstract int getSize();
        public abstract Item getItem();
        public abstract RowDefinition getRowDefinition();
    }

    private abstract class CategoryListItemBase extends ListItem
    {
        /**
         * Categories start folded, with children not yet cached.
         */
        private boolean myIsFolded  = true;
        private boolean myWasFolded = true;
        private boolean myIsCacheFilled = false;
        private LinkedList<CategoryListItem> myCategoryListItemsCache = new LinkedList<CategoryListItem>();
        private LinkedList<ProductListItem> myProductListItemsCache = new LinkedList<ProductListItem>();
        private final Category myCategory;

        public CategoryListItemBase(int level,
                Category category,
                CategoryListItemBase parent)
        {
            super(level, parent);
            myCategory = category;
        }

        public Category getCategory()
        {
            return myCategory;
        }

        @Override
        public Item getItem()
        {
            return myCategory;
        }

        /**
         * Matches by identity, categories first. Returns null if the child is not cached.
         */
        public ListItem getChild(Item childItem)
        {
            for(ListItem listItem : myCategoryListItemsCache)
            {
                if(listItem.getItem() == childItem)
                {
                    return listItem;
                }
            }
            for(ListItem listItem : myProductListItemsCache)
            {
                if(listItem.getItem() == childItem)
                {
                    return listItem;
                }
            }
            return null;
        }

        private ListItem getLastChildOrItself(CategoryListItemBase listItem)
        {
            ListItem lastChildItem = listItem.getLastVisibleRecursiveChild();
            return lastChildItem == null ? listItem : lastChildItem;
        }

        public ProductListItem insertProductAfter(ProductListItem previousProductItem, Product product)
        {
            return insertProduct(previousProductItem, product, null);
        }

        public ProductListItem insertProductAfterOnCopy(ProductListItem previousProductItem, Product product)
        {
            return insertProduct(previousProductItem, product, null, true);
        }

        /**
         * With an empty product cache peekLast() is null, so the product goes after the last child
         * category's rows or after this row.
         */
        public void insertProductAtEnd(ProductListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            insertProduct(myProductListItemsCache.peekLast(), listItem.getProduct(), listItem);
        }

        public void insertProductAfter(ProductListItem previousProductItem, ProductListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            insertProduct(previousProductItem, listItem.getProduct(), listItem);
        }

        public void insertProductBefore(Item nextSibling, ProductListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            ProductListItem previousProductItem;

            if(nextSibling == null)
            {
                previousProductItem = myProductListItemsCache.peekLast();
            }
            else
            {
                // Searches backwards from the end. nextSibling must be cached here or previous()
                // throws. Afterwards hasPrevious() tells whether anything precedes it; null means
                // insert first.
                ListIterator<ProductListItem> insertPositionIterator = myProductListItemsCache.listIterator(myProductListItemsCache.size());
                while(insertPositionIterator.previous().getItem() != nextSibling)
                {
                }
                previousProductItem = insertPositionIterator.hasPrevious() ? insertPositionIterator.previous() : null;
            }

            insertProduct(previousProductItem, listItem.getProduct(), listItem);
        }

        private ProductListItem insertProduct(ProductListItem previousProductItem, Product product, ProductListItem listItem)
        {
            return insertProduct(previousProductItem, product, listItem, false);
        }

        /**
         * Precondition: previousProductItem is null or is in myProductListItemsCache, or the
         * search loop throws NoSuchElementException. Copy-pastes leave the clipboard intact; every
         * other insertion empties it.
         */
        private ProductListItem insertProduct(ProductListItem previousProductItem, Product product, ProductListItem listItem, boolean onCopy)
        {
            if(!onCopy)
            {
                clearClipboard();
            }
            if(isFolded())
            {
                setFolded(false);
            }

            ListIterator<ProductListItem> insertPositionIterator = myProductListItemsCache.listIterator();
            if(previousProductItem != null)
            {
                while(insertPositionIterator.next() != previousProductItem)
                {
                }
            }
            Item nextSibling;

            // Look ahead to read the next sibling, then step back so add() still lands directly
            // after previousProductItem.
            if(insertPositionIterator.hasNext())
            {
                nextSibling = insertPositionIterator.next().getItem();
                insertPositionIterator.previous();
            }
            else
            {
                nextSibling = null;
            }

            Product newProduct = product == null ? new Product(myCategory, nextSibling) : product;

            // A moved or copied product is relinked to this category and its new next sibling, so
            // product must be non-null on these paths.
            if(onCopy || listItem != null)
            {
                product.setParent(getCategory());
                product.setNextSibling(nextSibling);
            }

            myCategory.addChildProduct(newProduct, false);

            ProductListItem result;
            if(listItem == null)
            {
                result = new ProductListItem(getLevel() + 1, newProduct, this);
            }
            else
            {
                result = listItem;
                result.setParent(this);
                result.setLevel(getLevel() + 1);
            }

            insertPositionIterator.add(result);
            // Products follow all child categories in display order. With no previous product, the
            // row goes after the last visible row of the last child category, or directly after
            // this row if there are none. For example, if this row is at index 5 and has no child
            // categories, the new row goes to index 6.
            myListItems.add(myListItems.indexOf(
                    previousProductItem == null ?
                            myCategoryListItemsCache.isEmpty() ? this
                                    : getLastChildOrItself(myCategoryListItemsCache.getLast())
                            : previousProductItem)+1,
                    result);
            return result;
        }

        /**
         * Reinserts the product at its former position, derived from its next-sibling link.
         */
        public ProductListItem restoreBranchRootProduct(Product product)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            return insertProductAfter((ProductListItem)getPreviousListItem(myProductListItemsCache, product), product);
        }

        /**
         * Finds the cached row the restored item must follow, using its stored next sibling. If
         * there is no next sibling row, or a category points at a product, the item was last of
         * its kind and the last cached row is returned. The next sibling row must be in the list,
         * or the loop throws.
         */
        private ListItem getPreviousListItem(LinkedList<? extends ListItem> list, Item item)
        {
            ListItem listItem = myListItems.get(item.getNextSibling());
            if(listItem == null ||
                    (item instanceof Category && listItem instanceof ProductListItem))
            {
                return list.peekLast();
            }
            else
            {
                ListIterator<? extends ListItem> listIterator = list.listIterator();
                while(listIterator.next() != listItem)
                {
                }
                // The loop leaves the cursor after the sibling; previous() steps back over it, so
                // the following previous() yields the row before it, or null when the sibling is
                // first.
                listIterator.previous();

                return listIterator.hasPrevious() ? listIterator.previous() : null;
            }
        }

        public CategoryListItem insertCategoryAfter(CategoryListItem previousCategoryItem, Category category)
        {
            return insertCategory(previousCategoryItem, category, null);
        }

        public CategoryListItem insertCategoryAfterOnCopy(CategoryListItem previousCategoryItem, Category category)
        {
            return insertCategory(previousCategoryItem, category, null, true);
        }

        public void insertCategoryAfter(CategoryListItem previousCategoryItem, CategoryListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            insertCategory(previousCategoryItem, listItem.getCategory(), listItem);
        }

        public CategoryListItem insertCategoryAtEndOnCopy(Category item) {
            if(isFolded())
            {
                setFolded(false);
            }

            return insertCategoryAfterOnCopy(myCategoryListItemsCache.peekLast(), item);
        }

        public void insertCategoryAtEnd(CategoryListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            insertCategory(myCategoryListItemsCache.peekLast(), listItem.getCategory(), listItem);
        }

        public void insertCategoryBefore(Item nextSibling, CategoryListItem listItem)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            CategoryListItem previousCategoryItem;

            // A product as next sibling means the category was last among categories, so it goes
            // at the end of them.
            if(nextSibling == null || nextSibling instanceof Product)
            {
                previousCategoryItem = myCategoryListItemsCache.peekLast();
            }
            else
            {
                ListIterator<CategoryListItem> insertPositionIterator = myCategoryListItemsCache.listIterator(myCategoryListItemsCache.size());
                while(insertPositionIterator.previous().getItem() != nextSibling)
                {
                }
                previousCategoryItem = insertPositionIterator.hasPrevious() ? insertPositionIterator.previous() : null;
            }

            insertCategory(previousCategoryItem, listItem.getCategory(), listItem);
        }

        private CategoryListItem insertCategory(CategoryListItem previousCategoryItem, Category category, CategoryListItem listItem)
        {
            return insertCategory(previousCategoryItem, category, listItem, false);
        }

        private CategoryListItem insertCategory(CategoryListItem previousCategoryItem, Category category, CategoryListItem listItem, boolean onCopy)
        {
            if(!onCopy)
            {
                clearClipboard();
            }
            if(isFolded())
            {
                setFolded(false);
            }

            ListIterator<CategoryListItem> insertPositionIterator = myCategoryListItemsCache.listIterator();
            if(previousCategoryItem != null)
            {
                while(insertPositionIterator.next() != previousCategoryItem)
                {
                }
            }
            Item nextSibling;

            if(insertPositionIterator.hasNext())
            {
                nextSibling = insertPositionIterator.next().getItem();
                insertPositionIterator.previous();
            }
            else
            {
                // Child categories come before products, so the last category's next sibling is
                // the first product, or null if there are none.
                nextSibling = myProductListItemsCache.isEmpty() ? null : myProductListItemsCache.peekFirst().getItem();
            }

            Category newCategory = category == null ? new Category(myCategory, nextSibling) : category;

            if(onCopy || listItem != null)
            {
                category.setParent(getCategory());
                category.setNextSibling(nextSibling);
            }
            myCategory.addChildCategory(newCategory, false);

            CategoryListItem result;
            if(listItem == null)
            {
                result = new CategoryListItem(getLevel() + 1, newCategory, this);
            }
            else
            {
                result = listItem;
                result.setParent(this);
                result.setLevel(getLevel() + 1);
            }

            insertPositionIterator.add(result);
            // The row goes after the previous category's deepest visible descendant, so it never
            // lands inside that category's expanded subtree.
            myListItems.add(myListItems.indexOf(
                    previousCategoryItem == null ? this
                            : getLastChildOrItself(previousCategoryItem))+1,
                    result);
            return result;
        }

        public CategoryListItem restoreBranchRootCategory(Category category)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            return insertCategoryAfter((CategoryListItem)getPreviousListItem(myCategoryListItemsCache, category), category);
        }

        public ListItem getLastVisibleRecursiveChild()
        {
            ListItem[] lastItemReference = new ListItem[1];
            getLastVisibleRecursiveChild(lastItemReference);
            return lastItemReference[0];
        }

        /**
         * The array is an out-parameter filled as recursion descends. With products present the
         * last product is the last row, since products follow categories. Otherwise recursion
         * descends into the last child category. A folded or childless category leaves the
         * reference untouched, which is null at the top call.
         */
        protected final void getLastVisibleRecursiveChild(ListItem[] lastItemReference)
        {
            if(!isFolded() && hasChildren())
            {
                if(myProductListItemsCache.isEmpty())
                {
                    lastItemReference[0] = myCategoryListItemsCache.getLast();
                    myCategoryListItemsCache.getLast().getLastVisibleRecursiveChild(lastItemReference);
                }
                else
                {
                    lastItemReference[0] = myProductListItemsCache.getLast();
                }
            }
        }

        /**
         * Removes the child from the model and the caches only; myListItems is left as is.
         */
        public void deleteChildItem(ListItem item) {
            clearClipboard();

            if(item instanceof ProductListItem)
            {
                myCategory.removeChildProduct(((ProductListItem)item).getProduct());
                myProductListItemsCache.remove(item);
            }
            else
            {
                myCategory.removeChildCategory(((CategoryListItem)item).getCategory());
                myCategoryListItemsCache.remove(item);
            }
        }

        /**
         * The cache is filled first so every child is visited. Nested categories are emptied
         * before this one, so deeper rows are added to deletedChildren earlier.
         */
        public void deleteChildren(Collection<ListItem> deletedChildren)
        {
            clearClipboard();
            fillCache();

            for(CategoryListItem item : getChildCategoryItems())
            {
                item.deleteChildren(deletedChildren);
            }

            myCategory.removeChildren();
            deletedChildren.addAll(myCategoryListItemsCache);
            deletedChildren.addAll(myProductListItemsCache);
            myProductListItemsCache.clear();
            myCategoryListItemsCache.clear();
        }
    }
}
