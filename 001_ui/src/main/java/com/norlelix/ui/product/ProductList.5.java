package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.atom.MultiSizeLayoutSupplier;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.attribute.ClassesAttributeDialog;
import com.norlelix.ui.product.attribute.ProductAttributesDialog;
import com.norlelix.ui.product.code.ClassifiedCodesDialog;
import com.norlelix.ui.product.code.SingleCodeDialog;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.ClassAttributeDeclarationContainer;
import com.norlelix.ui.product.model.ClassEditionDescriptor;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.saver.OperationEditCode;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.MessageDialog;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;

public class ProductList extends MultiSizeNavigationPanel
    implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig
{
  private class OperationEditCodeImpl
      extends OperationEditCode<String>
  {
    private static final long serialVersionUID = 1L;

    public OperationEditCodeImpl(Product target)
    {
      super(target);
    }

    @Override
    protected String getValue()
    {
      return ((Product)getTarget()).getCode();
    }

    @Override
    protected void setValue(String value)
    {
      // The target row is selected before the change, so undo and redo show the row they modify.
      selectOperarionTarget(this);

      ((Product)getTarget()).setCode(value);

      getRowEditSupport().updateCodes();
    }

    @Override
    public String getDescription()
    {
      return Messages.getString("OperationEditCodeImpl.description");
    }
  }

  private class OperationEditClassCodesImpl
      extends OperationEditCode<Map<ClassID, String>>
  {
    private static final long serialVersionUID = 1L;

    public OperationEditClassCodesImpl(Product target)
    {
      super(target);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<ClassID, String> getValue()
    {
      return ((ProductAttributeSet)getTarget().getAttributeSet()).getProductClassCodes();
    }

    @Override
    protected void setValue(Map<ClassID, String> value)
    {
      selectOperarionTarget(this);

      ((ProductAttributeSet)getTarget().getAttributeSet()).setProductClassCodes(value);

      getRowEditSupport().updateCodes();
    }

    @Override
    public String getDescription()
    {
      return Messages.getString("OperationEditCodeImpl.description");
    }
  }

  private class OperationEditClassIDsImpl
      extends OperationEditAttributesBase<Map<ClassItem, ClassID>>
  {
    private static final long serialVersionUID = 1L;

    public OperationEditClassIDsImpl(Item target)
    {
      super(target);
    }

    @Override
    protected Map<ClassItem, ClassID> getSpecifics()
    {
      return getTarget().getAttributeSet().getClassIDProcessor().getOwnClassName2ID();
    }

    @Override
    protected void setSpecifics(Map<ClassItem, ClassID> specifics)
    {
      getTarget().getAttributeSet().getClassIDProcessor().setOwnClassName2ID(specifics);
    }

    @Override
    public String getDescription()
    {
      return Messages.getString("OperationEditClassIDsImpl.description_sizes");
    }

    @Override
    protected void updateRowEditSupport()
    {
      getRowEditSupport().updateClasses();
    }
  }

  private final ItemsList myListItems = new ItemsList();
  private final RowEditSupport myRowEditSupport = new RowEditSupport();
  private final FieldEditSupport myFieldEditSupport = new FieldEditSupport();
  private ListItem myMainSelectedListItem;
  private LinkedHashSet<ListItem> myBranchSelectedListItems;
  private final InputDispatcher myInputDispatcher = new InputDispatcher();
  private OperationList myOperationList;
  private ProductListListenerList myListenerList = new ProductListListenerList();
  private ClipboardBranches myClipboard;
  private boolean myIsClipboardCut;
  private final ClipboardBorderBlinker myClipboardBorderBlinker =
      new ClipboardBorderBlinker();

  /**
   * Row at level 0 with no parent; its height is myRootPanelHeight, and it has no row definition.
   */
  private class RootListItem extends CategoryListItemBase
  {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public RootListItem(Category root)
    {
      //noinspection unchecked
      super(0, root, null);
    }

    @Override
    public int getSize()
    {
      return myRootPanelHeight;
    }

    @Override
    public RowDefinition getRowDefinition()
    {
      return null;
    }
  }

  private class ProductListItem extends ListItem
  {
    private static final long serialVersionUID = 1L;
    private final Product myProduct;

    public ProductListItem(int level, Product product,
        CategoryListItemBase parent)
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

    @SuppressWarnings("unchecked")
    public CategoryListItem(int level, Category category,
        CategoryListItemBase parent)
    {
      //noinspection unchecked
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

  private class ClipboardBranches extends Branches
  {
    private static final long serialVersionUID = 1L;
    private final LinkedHashSet<ListItem> myBranchRootsHash;

    public ClipboardBranches(LinkedHashSet<ListItem> branchRoots,
        ListItem mainBranchRoot)
    {
      super(branchRoots, mainBranchRoot);

      myBranchRootsHash = branchRoots;
    }

    public boolean contains(ListItem item)
    {
      return myBranchRootsHash.contains(item);
    }
  }

  /**
   * Inserts after the selected product, or as the first product of the selected category, and then
   * opens the new row for editing.
   */
  private void insertProduct(Product product)
  {
    ProductListItem newItem;

    if (myMainSelectedListItem instanceof ProductListItem)
    {
      newItem = myMainSelectedListItem.getParent()
          .insertProductAfter((ProductListItem)myMainSelectedListItem, product);
    }
    else
      newItem = ((CategoryListItemBase)myMainSelectedListItem)
          .insertProductAfter(null, product);

    // Only a call with a null product records a create operation; inserting an existing product
    // leaves the operation list untouched.
    if (product == null)
    {
      myOperationList.add(new OperationCreateImpl(newItem.getItem(),
          myMainSelectedListItem.getItem(), false));
    }

    resetModelData(newItem);

    getRowEditSupport().startEditing();

    getInputDispatcher().onUIModified();
  }

  public void createNextCategory()
  {
    if (!unlock(true))
      return;

    // With the root selected a sibling is impossible, so the new category goes in as a child of
    // the root.
    createCategory(isRootSelected());
  }

  public void createSubCategory()
  {
    // Checked before unlock so a command that isn't available never finishes a pending edit.
    if (!isCreateSubCategoryAvailable())
      return;

    if (!unlock(true))
      return;

    createCategory(true);
  }

  private void createCategory(boolean asChild)
  {
    if (ModeManager.getInstance().isProductTabReadOnly())
      return;

    insertCategory(asChild, null);
  }

  private void insertCategory(boolean asChild, Category category)
  {
    // The root row has no parent, so it can take no sibling.
    if (!asChild && isRootSelected())
      return;

    if (myMainSelectedListItem instanceof ProductListItem)
    {
      // A category can't follow a product directly. With no sibling category, the product's parent
      // becomes the new category's parent; otherwise the new category follows that parent's last
      // category.
      if (!asChild)
      {
        if (myMainSelectedListItem.getParent().getLastChildCategoryItem() == null)
        {
          // use sub category insertion instead
          selectMainSelectedParent();
          asChild = true;
        }
        else
          setMainSelected(myMainSelectedListItem.getParent()
              .getLastChildCategoryItem());
      }

      // The category argument is dropped here, so this path always creates a fresh category and
      // records a create operation for it.
      category = null;
    }

    CategoryListItem newItem = asChild
        ? ((CategoryListItemBase)myMainSelectedListItem).insertCategoryAfter(
            null, category)
        : myMainSelectedListItem.getParent().insertCategoryAfter(
            (CategoryListItem)myMainSelectedListItem, category);

    if (category == null)
    {
      myOperationList.add(new OperationCreateImpl(newItem.getItem(),
          myMainSelectedListItem.getItem(), asChild));
    }

    resetModelData(newItem);

    getRowEditSupport().startEditing();

    getInputDispatcher().onUIModified();
  }

  public void editSelected()
  {
    if (isRootSelected())
      return;

    getRowEditSupport().invertEditing();
  }

  public void editSelectedAttributes()
  {
    if (isRootSelected())
      return;

    editItemAttributes(myMainSelectedListItem.getItem());
  }

  public void editSelectedCodes()
  {
    if (!(myMainSelectedListItem instanceof ProductListItem))
      return;

    editProductCodes((Product)myMainSelectedListItem.getItem());
  }

  /**
   * Returns true when nothing is being edited. Cancelling a row that is still being created is
   * blocked while the edit finishes, and unblocked in finally even if finishing throws.
   */
  private boolean finishEditing() {
    if (getRowEditSupport().isEditing()) {
      getFieldEditSupport().setCancelCreationLocked(true);
      try {
        return getRowEditSupport().finishEditing();
      }
      finally {
        getFieldEditSupport().setCancelCreationLocked(false);
      }
    }

    return true;
  }

  private void editItemAttributes(Item item)
  {
    if (!finishEditing())
      return;

    final OperationEditVariantsImpl operation = new OperationEditVariantsImpl(item);

    final ProductAttributesDialog attributesDialog = new ProductAttributesDialog(
        getShell(), myConfig, ModeManager.getInstance().isProductTabReadOnly());
    attributesDialog.setInput(item.getAttributeSet());
    attributesDialog.setListener(new DialogUIListener()
    {
      public void finished(int code)
      {
        if (code == SWT.OK)
        {
          operation.storeNewValue();
          myOperationList.add(operation);
          getRowEditSupport().updateAttributes();
        }
      }
    });

    attributesDialog.open();
  }

  private void editProductCodes(Product product)
  {
    if (!finishEditing())
      return;

    // Products with classes keep one code per class ID; the others keep a single code.
    if (product.getAttributeSet().hasClasses())
    {
      final OperationEditClassCodesImpl operation = new OperationEditClassCodesImpl(product);

      final ClassifiedCodesDialog codesDialog = new ClassifiedCodesDialog(
          getShell(), myConfig, ModeManager.getInstance().isProductTabReadOnly());
      codesDialog.setInput((ProductAttributeSet)product.getAttributeSet());
      codesDialog.setListener(new DialogUIListener()
      {
        public void finished(int code)
        {
          if (code == SWT.OK)
          {
            operation.storeNewValue();
            myOperationList.add(operation);
            getRowEditSupport().updateCodes();
          }
        }
      });

      codesDialog.open();
    }
    else
    {
      final OperationEditCodeImpl operation = new OperationEditCodeImpl(product);

      final SingleCodeDialog codeDialog = new SingleCodeDialog(getShell(), myConfig, product.getCode());
      // A zero result with the tab writable applies the code. The model is updated before
      // storeNewValue, so the operation records the new code.
      if (codeDialog.open() == 0 && !ModeManager.getInstance().isProductTabReadOnly())
      {
        product.setCode(codeDialog.getCodeValue());
        operation.storeNewValue();
        myOperationList.add(operation);
        getRowEditSupport().updateCodes();
      }
    }
  }

  private void editItemClasses(final Item item)
  {
    if (!finishEditing())
      return;

    ClassEditionDescriptor editionDescriptor =
        item.getAttributeSet().getClassEditionDescriptor();

    // The refusal names either the classed parent or every classed child, joined with the
    // configured separator.
    if (!editionDescriptor.isAllowed())
    {

      String message;

      if (!editionDescriptor.hasClassedParent())
      {
        StringBuilder classedChildList = new StringBuilder();
        for (Item classedChild : editionDescriptor.getClassedChildren())
        {
          if (classedChildList.length() != 0)
            classedChildList.append(Messages.getString("ProductList.classed_children_separator"));

          classedChildList.append(classedChild.getItemName());
        }

        message = Messages.getString("ProductList.sizes_edition_forbidden_because_of_children",
          classedChildList.toString());
      }
      else
        message = Messages.getString("ProductList.sizes_edition_forbidden_because_of_parent",
          editionDescriptor.getClassedParent().getItemName());

      MessageDialog.showWarningMessage(getShell(), message);

      return;
    }

    final OperationEditClassIDsImpl operation =
        new OperationEditClassIDsImpl(item);

    final ClassesAttributeDialog classesDialog = new ClassesAttributeDialog(
        getShell(), myConfig, ModeManager.getInstance().isProductTabReadOnly());

    ClassAttributeDeclarationContainer declarationContainer =
        item.getAttributeSet().getClassIDProcessor().createClassDeclarationContainer();

    classesDialog.setInput(declarationContainer);
    classesDialog.setListener(new DialogUIListener()
    {
      public void finished(int code)
      {
        if (code == SWT.OK)
        {
          // The edited declarations are written back to the item only when the dialog closes with
          // OK.
          item.getAttributeSet().getClassIDProcessor().setClassDeclarationContainer(declarationContainer);

          operation.storeNewValue();
          myOperationList.add(operation);
          getRowEditSupport().updateClasses();
        }
      }
    });

    classesDialog.open();
  }

  public void chooseImageOfSelected()
  {
    if (isRootSelected())
      return;

    getRowEditSupport().chooseImage();
  }

  public void editColumnOfSelected(ColumnDefinition columnDef)
  {
    if (isRootSelected())
      return;

    getRowEditSupport().invertColumnEditing(columnDef);
  }

  public void deleteSelected()
  {
    if (ModeManager.getInstance().isProductTabReadOnly())
      return;

    if (isRootSelected())
      return;

    final PerformCheck performCheck = new PerformCheck();

    // If unlocking cancels a row that is still being created, the delete is dropped. The listener
    // is cleared in finally so later cancellations can't reach this check.
    getFieldEditSupport().setCancelCreationListener(new Runnable()
    {
      public void run()
      {
        performCheck.doIt = false;
      }
    });

    boolean needEditor;
    try
    {
      // needEditor is true when unlock failed; the delete operation then keeps the current
      // operation.
      needEditor = !unlock();
    }
    finally
    {
      getFieldEditSupport().setCancelCreationListener(null);
    }

    if (!performCheck.doIt)
      return;

    MessageBox messageBox = new MessageBox(getShell(),
        SWT.ICON_WARNING | SWT.YES | SWT.NO);
    messageBox.setMessage(Messages.getString("ProductList.RemovalConfirmation"));
    if (messageBox.open() != SWT.YES)
      return;

    // Editing is forced closed only after the user confirms, so answering No leaves the edit open.
    getRowEditSupport().forceFinishEditing();

    deleteBranches(getSortedSelectedItems(), true, needEditor, null);
  }

  /**
   * Walks the rows in display order, so the result follows the list order rather than the order of
   * selection. The set holds the main selection only once, even when it is also in the branch set.
   */
  private void getSortedSelectedItems(Collection<ListItem> result)
  {
    for (ListItem listItem : myListItems.getListItems())
      if (myBranchSelectedListItems.contains(listItem) ||
          listItem == myMainSelectedListItem)
        result.add(listItem);
  }

  private LinkedHashSet<ListItem> getSortedSelectedItems()
  {
    LinkedHashSet<ListItem> result = new LinkedHashSet<ListItem>();
    getSortedSelectedItems(result);
    return result;
  }

  /**
   * mainSelectedItem may be null, meaning the current main selection is used.
   */
  private void deleteBranches(Iterable<ListItem> branchRoots,
      boolean addOperation, boolean needEditor, Item mainSelectedItem)
  {
    ListItem mainSelectedListItem =
        mainSelectedItem == null ? myMainSelectedListItem :
        myListItems.get(mainSelectedItem);

    // The siblings are read before anything is deleted; they are used to choose the next
    // selection.
    List<ListItem> mainSelectedSiblings =
        mainSelectedListItem instanceof RootListItem ? null :
        mainSelectedListItem.getParent().getChildren();

    LinkedHashSet<ListItem> deletedItems = new LinkedHashSet<ListItem>();

    for (ListItem branchRoot : branchRoots)
    {
      // Descendants are added to deletedItems before their branch root, so the set lists children
      // ahead of parents.
      if (branchRoot instanceof CategoryListItemBase)
        ((CategoryListItemBase)branchRoot).deleteChildren(deletedItems);

      branchRoot.getParent().deleteChildItem(branchRoot);

      deletedItems.add(branchRoot);
    }

    // The operation keeps every removed item, the branch roots, and the main selection as it was
    // before the delete.
    if (addOperation)
      myOperationList.add(new OperationDeleteImpl(
          listItems2items(deletedItems), listItems2items(branchRoots),
          myMainSelectedListItem.getItem(),
          needEditor ? myOperationList.getCurrentOperation() : null));

    ListItem newMainSelected;

    // A replacement is searched from the old position: first that item and the siblings after it,
    // then the siblings before it. If all of them were deleted, the parent is selected.
    if (deletedItems.contains(mainSelectedListItem))
    {
      int mainSelectedIndex = mainSelectedSiblings.indexOf(mainSelectedListItem);

      newMainSelected = null;

      ListIterator<ListItem> nextSiblingsIterator = mainSelectedSiblings.listIterator(mainSelectedIndex);
      while (nextSiblingsIterator.hasNext())
      {
        ListItem sibling = nextSiblingsIterator.next();
        if (!deletedItems.contains(sibling))
        {
          newMainSelected = sibling;
          break;
        }
      }

      if (newMainSelected == null)
      {
        ListIterator<ListItem> prevSiblingsIterator = mainSelectedSiblings.listIterator(mainSelectedIndex);

        while (prevSiblingsIterator.hasPrevious())
        {
          ListItem sibling = prevSiblingsIterator.previous();
          if (!deletedItems.contains(sibling))
          {
            newMainSelected = sibling;
            break;
          }
        }
      }

      if (newMainSelected == null)
        newMainSelected = mainSelectedListItem.getParent();
    }
    else
      newMainSelected = mainSelectedListItem;

    myListItems.removeAll(deletedItems);

    resetModelData(newMainSelected, false, true);

    centerSelectedIfNotVisible();
  }

  private LinkedList<Item> listItems2items(Iterable<ListItem> listItems)
  {
    LinkedList<Item> result = new LinkedList<Item>();
    for (ListItem listItem : listItems)
      result.add(listItem.getItem());
    return result;
  }

  /**
   * Creation happens only when the caller allows it and the selection is the last child of its
   * parent.
   */
  private boolean shouldCreateItem(boolean createIfNeighbourOfOtherLevel)
  {
    if (createIfNeighbourOfOtherLevel &&
        myMainSelectedListItem.getParent().getLastChild() == myMainSelectedListItem)
      return true;

    return false;
  }

  private void beforeEditOrCreateNeighbourRow(boolean forward,
      boolean createIfNeighbourOfOtherLevel, PerformCheck check)
  {
    lockRedraw(true);

    // Redraw stays locked until editOrCreateNeighbourRow unlocks it. The move is allowed when a
    // row will be created, or when the selection isn't already at the boundary index: size - 1
    // going forward, 1 going backward.
    check.doIt = centerSelectedIfNotVisible() &&
        (shouldCreateItem(createIfNeighbourOfOtherLevel) ||
        getSelectedModelDataIndex() != (forward ? getModelDataSize() - 1 : 1));
  }

  private void editOrCreateNeighbourRow(boolean forward, boolean createIfNeighbourOfOtherLevel, String fieldName, Event event)
  {
    // A cancelled event skips the action, but redraw is still unlocked below.
    if (event.doit)
      if (shouldCreateItem(createIfNeighbourOfOtherLevel))
      {
        if (myMainSelectedListItem instanceof ProductListItem)
        {
          createProduct();
        }
        else
        {
          createCategory(false);
        }
      }
      else
      {
        boolean notBorderItem =
          forward ? moveSelectionForward() : moveSelectionBackward();

        if (notBorderItem)
          getRowEditSupport().startEditing(fieldName, event);
      }

    lockRedraw(false);
  }

  private void lockRedraw(boolean lock)
  {
    if (lock)
      setRedraw(false);
    else
    {
      // update() makes the unlocked panel repaint at once. Listeners are told of both the lock and
      // the unlock.
      setRedraw(true);
      update();
    }

    myListenerList.onRedrawLockStateChanged(lock);
  }

  private class ProductLayoutSupplier implements MultiSizeLayoutSupplier
  {
    public int getItemCount()
    {
      return myListItems.size();
    }

    public int getItemSize(int itemIndex)
    {
      return myListItems.get(itemIndex).getSize();
    }

    public int getItemIndent(int itemIndex)
    {
      return myListItems.get(itemIndex).getIndent();
    }

    public int getSpacing()
    {
      return 3;
    }

    public int getMarginWidth()
    {
      return 5;
    }
  }

  private RowEditSupport getRowEditSupport()
  {
    return myRowEditSupport;
  }

  private FieldEditSupport getFieldEditSupport()
  {
    return myFieldEditSupport;
  }

  private InputDispatcher getInputDispatcher()
  {
    return myInputDispatcher;
  }

  private void onBeforePictureChoose(final PerformCheck check, final ListItem listItem)
  {
    // Creation cancelling is locked only when the picture belongs to the main selection;
    // check.doIt carries whether finishing succeeded.
    boolean lockCreationCancel = listItem == myMainSelectedListItem;
    if (lockCreationCancel)
      getFieldEditSupport().setCancelCreationLocked(true);
    try
    {
      if (check.doIt = getRowEditSupport().finishEditing())
        setMainSelected(listItem);
    }
    finally
    {
      if (lockCreationCancel)
        getFieldEditSupport().setCancelCreationLocked(false);
    }
  }

  private void onImageChoosed(Item item, UploadImageResource imageResource)
  {
    myOperationList.add(new OperationChooseImageImpl(item, imageResource));
  }

  public void selectItem(Item item)
  {
    // Selecting the current item again does nothing and doesn't force the edit to finish.
    if (myMainSelectedListItem.getItem() == item)
      return;

    setMainSelected(showItem(item));
  }

  private ListItem showItem(Item item)
  {
    // The edit is finished before unfolding, because unfolding changes the rows.
    getRowEditSupport().forceFinishEditing();

    if (!myListItems.contains(item))
    {
      LinkedList<Category> itemsToUnfold = getPathToItem(item);
      for (Category category : itemsToUnfold)
      {
        setItemFolded((CategoryListItemBase)myListItems.get(category), false);
      }
    }

    return myListItems.get(item);
  }

  private LinkedList<Category> getPathToItem(Item item)
  {
    LinkedList<Category> result = new LinkedList<Category>();

    Item child = item;
    Category parent;
    // Climbs until it reaches an ancestor that is already shown. push keeps the outermost category
    // first, so showItem unfolds from the outside in.
    while (!myListItems.contains(child))
    {
      parent = child.getParent();

      result.push(parent);
      child = parent;
    }

    return result;
  }

  private boolean isRootSelected()
  {
    return myMainSelectedListItem instanceof RootListItem;
  }

  public void cut()
  {
    cxxx(true);
  }

  public void copy()
  {
    cxxx(false);
  }

  private void cxxx(boolean isCut)
  {
    if (ModeManager.getInstance().isProductTabReadOnly())
      return;

    if (isRootSelected())
      return;

    // Nothing reaches the clipboard while an edit can't be completed.
    if (!unlock(true))
      return;

    myIsClipboardCut = isCut;

    // The clipboard holds the selection in display order, taken when the command runs.
    myClipboard = new ClipboardBranches(
        getSortedSelectedItems(), myMainSelectedListItem);

    updatePasteEnableState();

    myClipboardBorderBlinker.start();
  }

  private boolean isPasteAvailable()
  {
    if (myClipboard == null)
      return false;

    // A cut can't be pasted into one of its own branches or their descendants.
    if (myIsClipboardCut && isItemInClipboard(myMainSelectedListItem))
      return false;

    return true;
  }

  private boolean isItemInClipboard(ListItem listItem)
  {
    if (myClipboard == null)
      return false;

    ListItem pathItem = listItem;
    // Walks up to the root, which is never tested itself.
    while (!(pathItem instanceof RootListItem))
    {
      if (myClipboard.contains(pathItem))
        return true;

      pathItem = pathItem.getParent();
    }

    return false;
  }
}
