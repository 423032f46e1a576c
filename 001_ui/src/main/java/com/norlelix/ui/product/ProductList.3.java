package com.norlelix.ui.product;

import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.ui.MouseSelectionListener;
import com.norlelix.ui.NavigationPanelAdapter;
import com.norlelix.ui.atom.MouseSelectionBehavior;
import com.norlelix.ui.atom.MultiSizeLayoutSupplier;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.SelectionRectangle;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductAttributeSet;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.saver.OperationEditCode;
import com.norlelix.ui.product.saver.OperationEditSingleValueAttributes;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.ListenersSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Manages and visualizes the list of Categories and Products.
 *
 * Own navigation panel with mouse selection.
 */
public class ProductList extends MultiSizeNavigationPanel
    implements AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig {
		
    //#############################################################################	
  //##   Row Frame Selection Variant
  //#############################################################################
	
  private enum FrameSelectionVariants {
  	STABLE,
  	FOLD_ON_MOVE,
  	FOLD_ON_PRESS,
  	FOLD_ONLY,
  	FOLD_ONLY_AND_MOVE_CURSOR,
  	CANDIDATE
  }
  
  /**
   * Compile-time switch that selects the RowFoldBehavior created in the constructor.
   */
  private static final FrameSelectionVariants CURRENT_FRAME_SELECTION_VARIANT = FrameSelectionVariants.CANDIDATE ;
  
  private static final boolean SHOW_PARTIALLY_VISIBLE_ITEM = true ;
  
  private static final boolean USE_CONTENT_NOT_BORDER_MOVE_STARTER = true;
  
  //#############################################################################	
  //##   Constants
  //#############################################################################
	
  private static final int SPACING = 3 ;
  private static final int MARGIN_WIDTH = 5 ;
  
  private static final int MAIN_SELECTED_FRAME_WIDTH = 2 ;
  private static final int BRANCH_SELECTED_FRAME_WIDTH = 1 ;
  private static final int BRANCH_SELECTED_FRAME_LINE_STYLE = SWT.LINE_SOLID  ;
  private static final int FRAME_SELECTED_FRAME_WIDTH = 2 ;
  /**
   * Half the frame width rounded up: (2 + 1) / 2 = 1, and a width of 3 would give 2.
   */
  private static final int FRAME_SELECTED_FRAME_WIDTH_HALF =
      ( FRAME_SELECTED_FRAME_WIDTH + 1 ) / 2 ;
  private static final int CUT_FRAME_LINE_STYLE = SWT.LINE_DASH  ;
  private static int CUT_FRAME_TICK_DELAY = 100 ;
  private static int CUT_FRAME_DASH_SIZE = 4 ;
  /**
   * Built once when the class loads. Changing CUT_FRAME_DASH_SIZE afterwards does not change this
   * array.
   */
  private static int[] CUT_FRAME_DASHES = 
    {CUT_FRAME_DASH_SIZE, CUT_FRAME_DASH_SIZE} ;
  private static final int MOVE_SENSITIVE_SPACE_EXTENT = 2 ;
  /**
   * The band height around a row boundary: 2 * 2 + 3 = 7 pixels.
   */
  private static final int MOVE_SENSITIVE_SPACE_HEIGHT =
      2 * MOVE_SENSITIVE_SPACE_EXTENT + 3 ;  
  private static final int MOVE_AUTO_UNFOLD_DELAY = 600 ;
  private static final int FRAME_EXTENT_WIDTH = 2 ;
  private static final int RECTANGLE_FRAME_EXTENT_HEIGHT = 1 ;
  private static final int FILLED_FRAME_EXTENT_HEIGHT = 0 ;
  
  private static final LevelIndentCalculator ourLevelIndentCalculator =
      new LevelIndentCalculator() ;
  
  //#############################################################################	
  //##   Fields
  //#############################################################################
	
  // Composition fields
  private final ItemsList myListItems = new ItemsList(); // Controller
  private final int myRootPanelHeight;
  private final RowEstimator myProductRowEstimator;
  private final RowEstimator myCategoryRowEstimator;
  private ProductModel myModel = null;
  private final RowEditSupport myRowEditSupport = new RowEditSupport();
  private final FieldEditSupport myFieldEditSupport = new FieldEditSupport();
  
  // Editor
  private HashMap<ListItem, EditorPanel> myEditorPanels =
    new HashMap<ListItem, EditorPanel>();  // View
  /**
   * Free panels are pooled per row kind, so a reused panel always carries the matching editor
   * type.
   */
  private HashSet<CategoryEditorPanel> myFreeCategoryEditorPanels = 
    new HashSet<CategoryEditorPanel>() ;
  private HashSet<ProductEditorPanel> myFreeProductEditorPanels = 
    new HashSet<ProductEditorPanel>() ;
  
  // Selection state
  private ListItem myMainSelectedListItem = null;
  private LinkedHashSet<ListItem> myBranchSelectedListItems ; 
  private RootEditorPanel myRootEditorPanel ;
  private SelectionRectangle mySelectionRectangle ;
  private final InputDispatcher myInputDispatcher = new InputDispatcher() ;
  private OperationList myOperationList;
  private final KeyListener myGetKeyListener ;
  private final KeyListener myKeyListenerAdaptor ;
  private KeyListener mySetKeyListener;
  private ProductListListenerList myListenerList =
    new ProductListListenerList(); // Controller - View interaction, Observable role
  private boolean myIsDeleteAndEditSelectedEnabled = true;
  private boolean myIsCxxxEnabled = true;
  private boolean myIsPasteEnabled = true;
  private boolean myIsCreateSubCategoryEnabled = true;
  private ClipboardBranches myClipboard ;
  private boolean myIsClipboardCut ; // Otherwise, copy
  private final RowLayoutProvider myRowLayoutProvider;
  private final ClipboardBorderBlinker myClipboardBorderBlinker =
      new ClipboardBorderBlinker () ;
  private LinkedList<ListPanel> myListPanels = new LinkedList<ListPanel>() ;
  private final MoveSupport myMoveSupport = new MoveSupport();
  private BlocksPainter myBranchBlocksPainter ;

  // Row FoldSupport  	
  private final RowFoldBehavior myRowFoldBehavior ;

  // ProcessorsMapping
  private final OptionsUIProcessor myOptionsUIProcessor = new OptionsUIProcessor() ;
  private final IngredientsUIProcessor myIngredientsUIProcessor =
    new IngredientsUIProcessor() ;
  private final ToppingsUIProcessor myToppingsUIProcessor =
    new ToppingsUIProcessor() ;

  /**
   * The ProductList Constructor.
   */
  public ProductList(Composite parent, AmsterdamConfig config,
      RowLayoutProvider rowLayoutProvider) {
    super(parent, config, false, true);
    
    myRowLayoutProvider = rowLayoutProvider;
    
    setBackground(getBackgroundColor());
    // Drawn on the list panel, the same control that receives the paint and mouse listeners below.
    mySelectionRectangle = new SelectionRectangle(getListPanel(), config);

    // Compute row size
    myProductRowEstimator = new RowEstimator(
        new ProductEditor(getListPanel(), config, null, getListPanel(), false,
            true));
    myCategoryRowEstimator = new RowEstimator(
        new CategoryEditor(getListPanel(), config, null, getListPanel(), false,
            true));
    // Handed out by getKeyListener so callers can feed key events into this list's own key
    // handling.
    myGetKeyListener = new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        ProductList.this.onKeyDown(e);
      }
      @Override
      public void keyReleased(KeyEvent e) {
        ProductList.this.onKeyUp(e);
      }
    };
    // Registered on the whole control hierarchy once, in the constructor. setKeyListener only
    // swaps the delegate, and while the delegate is null key events are dropped.
    myKeyListenerAdaptor = new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (mySetKeyListener != null) {
          mySetKeyListener.keyPressed(e);
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {
        if (mySetKeyListener != null) {
          mySetKeyListener.keyReleased(e);
        }
      }
    };
    ListenersSupport.addKeyListenerForHierarchy(this, myKeyListenerAdaptor);
    myRootEditorPanel = new RootEditorPanel(config) ;
    // The root row height is its default computed size, measured once here.
    myRootPanelHeight = computeControlDefaultHeight(
        myRootEditorPanel.getRowEditor().asControl() ) ;

    // Row FoldSupport  	
    myRowFoldBehavior =
        CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.STABLE ?
            new RowFoldBehaviorStable()
            : CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.CANDIDATE ?
            		new RowFoldBehaviorCandidate()
            : new RowFoldBehaviorFoldAccented() ;

    // Listeners and event handlers
    addListener(SWT.Deactivate, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Losing activation ends any input job the dispatcher has in progress.
        getInputDispatcher().finishJob() ;
      }
    }) ;
    // All custom painting goes through onPaint on the list panel's graphics context.
    getListPanel().addListener(SWT.Paint, new Listener() {
      @Override
      public void handleEvent(Event event) {
        onPaint(event.gc);
      }
    }) ;
    addListener(new NavigationPanelAdapter() {
      @Override
      public void beforeSelectionChanged(Object selected) {
        // Runs before selectionChanged. The main selection and the enable states are therefore
        // current by the time selection listeners are told.
        setMainSelected((ListItem)getSelectedModelData()) ;
        
        // Enable states check (by selection)
        updateEnableStates() ;			
      }

      @Override
      public void selectionChanged(Object selected) {
        // Row editor listeners are notified before item listeners. This relies on
        // beforeSelectionChanged having already set the main selected item.
        notifyRowEditorSelected() ;
        myListenerList.onItemSelected(myMainSelectedListItem.getItem()) ;
      }
    }) ;
    new MouseSelectionBehavior() {

      private MouseSelectionListener myListener;

      {
         myListener = new Mouse2InputDispatcherAdaptor() {
          protected boolean beforeDownDispatched(Event event) {
            // An open row edit must be finished before the press is dispatched. If finishing is
            // refused, returning false drops the press, so the selection stays on the row being
            // edited.
            if (getRowEditSupport().isEditing()) {
              if (!getRowEditSupport().finishEditing()) {
                return false;
              }
            }

            // Editor panel selection close to mouse
            EditorPanel nearestPanel = null;
            int minDistance = 0;
            // Only visible row editors compete. The comparison is strict, so on equal distances
            // the first panel met in map iteration order wins.
            for (EditorPanel editorPanel : myEditorPanels.values()) {
              IRowEditor rowEditor = editorPanel.getRowEditor();
              if (rowEditor.asControl().getVisible()) {
                Rectangle bounds = rowEditor.asControl().getBounds();
                int currentDistance = Math.min(
                    Math.abs(bounds.y - event.y),
                    Math.abs(bounds.y + bounds.height - event.y));
                if (nearestPanel == null || currentDistance < minDistance) {
                  nearestPanel = editorPanel;
                  minDistance = currentDistance;
                }
              }
            }
            // The click is handed on as the model of the visible row editor whose top or bottom
            // edge lies closest to the pointer, not its centre. For bounds y=40, height=20 and a
            // click at y=55 the distance is min(15, 5) = 5.
            event.data = nearestPanel.getModel();
            return true;
          }
        };
      }

      @Override
      protected void addMouseListener(int mouseEventType,
                                      Listener listener) {
        // Mouse events are taken from the list panel, not from this outer composite.
        getListPanel().addListener(mouseEventType, listener);
      }

      @Override
      protected MouseSelectionListener getListener() {
        return myListener;
      }

      @Override
      protected boolean notifyDownOnly() {
        // True exactly while a row is being edited.
        return isEditing();
      }
    };

    // Finishing Initialization
    myRowFoldBehavior.initialize() ;
  }
  
  /**
   * Factory method to create layout row supplier
   *
   * @return the layout supplier of the product rows
   */
  @Override
	protected MultiSizeLayoutSupplier createLayoutSupplier() {
		return new ProductLayoutSupplier();
	}

  public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) {
    myRowFoldBehavior.setStyleButtonPanel(styleButtonPanel) ;
  }
  
  private void notifyRowEditorSelected() {
  	// An item that has no editor panel fires no row-editor notification.
  	if (myEditorPanels.containsKey(myMainSelectedListItem)) {
  		myListenerList.onRowEditorSelected(getMainRowEditor());
    }
  }
  
  private int computeControlDefaultHeight(Control control) {
    return control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
  }
  
  public int getListPanelWidth() {
    return getListPanel().getSize().x ;
  }

  //#############################################################################	
  //##   Accessors
  //#############################################################################
  
  public void addListener(ProductListListener listener) {
    myListenerList.addListener(listener);
  }

  public boolean isDeleteAndEditSelectedEnabled() {
    return myIsDeleteAndEditSelectedEnabled;
  }

  public boolean isCxxxEnabled() {
    return myIsCxxxEnabled;
  }

  public boolean isPasteEnabled() {
    return myIsPasteEnabled;
  }

  private MoveSupport getMoveSupport() {
    return myMoveSupport;
  }
  
  public boolean isMoveUpEnabled() {
    return getMoveSupport().isMoveUpEnabled(); 
  }
  
  public boolean isMoveDownEnabled() {
    return getMoveSupport().isMoveDownEnabled() ; 
  }
  
  public boolean isCreateSubCategoryEnabled() {
    return myIsCreateSubCategoryEnabled;
  }
  
  public boolean isEditing() {
  	return getRowEditSupport().isEditing() ;
  }
  
  /**
   * Whether a row is being edited while a creation is active.
   */
  public boolean isCreating() {
  	// True only when both hold: a row is in edit and the field edit support reports an active
  	// creation.
  	if (isEditing() && getFieldEditSupport().isCreationActive())
  		return true ;
  	
  	return false ;
  }
	
  //#############################################################################	
  //##   Business logic
	//#############################################################################

  private void updateEnableStates() {
    // Only the root row disables delete/edit and the Cxxx actions. Listeners fire only when a
    // state actually flips, not on every selection.
    boolean newEnableState = ! isRootSelected() ;
    
    if (myIsDeleteAndEditSelectedEnabled != newEnableState) {
      myIsDeleteAndEditSelectedEnabled = newEnableState ;
      myListenerList.onDeleteAndEditSelectedEnableStateChanged() ;
    }
    
    if (myIsCxxxEnabled != newEnableState) {
      myIsCxxxEnabled = newEnableState ;
      myListenerList.onCxxxEnableStateChanged() ;
    }
    
    // Paste and sub-category creation follow their own rules, not the root check above.
    updatePasteEnableState() ;
    updateCreateSubCategoryEnableState();
  }

  private void updatePasteEnableState() {
    boolean newEnableState = isPasteAvailable() ;
    
    if (myIsPasteEnabled != newEnableState) {
      myIsPasteEnabled = newEnableState ;
      myListenerList.onPasteEnableStateChanged() ;
    }
  }

  private void updateCreateSubCategoryEnableState() {
    boolean newEnableState = isCreateSubCategoryAvailable();
    
    if (myIsCreateSubCategoryEnabled != newEnableState) {
        myIsCreateSubCategoryEnabled = newEnableState;
        myListenerList.onCreateSubCategoryStateChanged();
      }
  }

  private boolean isCreateSubCategoryAvailable() {
    // Allowed for category rows and the root. It is also allowed with no selection, since
    // instanceof is false for null.
    return !(myMainSelectedListItem instanceof ProductListItem);
  }

  /**
   * Listeners management
   */
  public KeyListener getKeyListener() {
    return myGetKeyListener;
  }

  public void setKeyListener(KeyListener listener) {
    this.mySetKeyListener = listener;
  }
  
  public void setOperationList(OperationList operationList) {
    myOperationList = operationList;
  }

  //#############################################################################	
	//##   Element inner classes
	//#############################################################################
	/**
	 * Base of the operations editing the own attribute declarations of an item
	 * together with specifics of type S.
	 */
  private abstract class OperationEditAttributesBase<S> extends
      OperationEditSingleValueAttributes<AttributeDeclarationsContainer<S>> {

    public OperationEditAttributesBase(Item target) {
      super(target);
    }

    @Override
    protected AttributeDeclarationsContainer<S> getValue() {
      // The value pairs the item's own declarations with the subclass-specific data so that both
      // are restored together.
      return new AttributeDeclarationsContainer<S>(getTarget().getAttributeSet()
          .getOwnAttributeDeclarations(), getSpecifics());
    }

    @Override
    protected void setValue(AttributeDeclarationsContainer<S> value) {
      // Undo and redo first select the affected row. The specifics are then written before the
      // declarations, the row is unfolded, and last the row editors are refreshed.
      selectOperarionTarget(this);
      
      setSpecifics(value.getSpecifics());
      getTarget().getAttributeSet().setOwnAttributeDeclarations(
          value.getAttributeDeclarations());
      
      // Applying attribute changes always leaves the row unfolded.
      ProductList.this.myRowFoldBehavior.setRowFolded( false ) ;
      updateRowEditSupport();
    }

    protected abstract void updateRowEditSupport() ;
    protected abstract S getSpecifics() ;
    protected abstract void setSpecifics(S specifics) ;
  }

  private class RootEditorPanel extends EditorPanel {

    public RootEditorPanel(AmsterdamConfig config) {
      super(new RootEditor(getListPanel(), config)) ;
    }
  	
    /**
     * The root panel is never pooled, so the free-pool hooks do nothing.
     */
    protected void addToFree() {}
    protected void removeFromFree() {}
  }
  
  private class ProductEditorPanel extends EditorPanel {

    public ProductEditorPanel() {
      // Folded-viewer and read-only modes are fixed when the panel is built. A pooled panel keeps
      // them when it is reused.
      super(new ProductEditor(getListPanel(), myConfig, myRowLayoutProvider,
          getListPanel(), myRowFoldBehavior.isFoldedViewerOnly(), 
          ModeManager.getInstance().isProductTabReadOnly()),
          myRowFoldBehavior.getUniqueProductEditor()) ;
    }

    protected void addToFree() {
      myFreeProductEditorPanels.add(this);
    }

    protected void removeFromFree() {
      myFreeProductEditorPanels.remove(this);
    }
  }

  private class CategoryEditorPanel extends EditorPanel {

    public CategoryEditorPanel() {
      super(new CategoryEditor(getListPanel(), myConfig, myRowLayoutProvider,
          getListPanel(), myRowFoldBehavior.isFoldedViewerOnly(), 
          ModeManager.getInstance().isProductTabReadOnly()),
          myRowFoldBehavior.getUniqueCategoryEditor()) ;
    }

    protected void addToFree() {
      myFreeCategoryEditorPanels.add(this);
    }

    protected void removeFromFree() {
      myFreeCategoryEditorPanels.remove(this);
    }
  }

  private class ClipboardBranches extends Branches {

		private static final long serialVersionUID = 1L;
		private final LinkedHashSet<ListItem> myBranchRootsHash;

    public ClipboardBranches(LinkedHashSet<ListItem> branchRoots,
        ListItem mainBranchRoot) {
      super(branchRoots, mainBranchRoot);
      // Holds the same set passed to the superclass, not a copy, so later changes to that set show
      // in contains.
      myBranchRootsHash = branchRoots ;
    }

    public boolean contains(ListItem item) {
      return myBranchRootsHash.contains(item);
    }
  }

  /**
   * Measures the height and content margins of a row editor, then disposes it.
   */
	private class RowEstimator {
    private int myHeight;
    private Point myContentMargins;
	
    /**
     * The editor is packed before its size is read and measured before it is disposed. It is a
     * throwaway instance used only for the numbers kept here.
     */
    public RowEstimator(IRowEditor rowEditor) {
      rowEditor.asControl().pack() ;
      myHeight = rowEditor.asControl().getSize().y ;
      myContentMargins = rowEditor.getContentMargins();
      rowEditor.asControl().dispose() ;
    }
	
    public int getHeight() {
      return myHeight ;
    }

    public Point getContentMargins() {
      return myContentMargins;
    }
  }

  //#############################################################################	
  //##   Controller inner classes
  //#############################################################################
 
  /**
   * Folding and unfolding of the rows in response to the user input.
   */
  private interface RowFoldBehavior {
  	
  	void initialize() ;
  	  	
  	UnfoldedItemEditor getUniqueCategoryEditor() ;
  	
  	UnfoldedItemEditor getUniqueProductEditor() ;
  	
  	int getCategoryListItemHeight(SelectionState selectionState) ;
  	
  	int getProductListItemHeight(SelectionState selectionState) ;
  	
  	boolean isFoldedViewerOnly() ;
  	
  	IRowEditor chooseUniqueEditor(IRowEditor selected, UnfoldedItemEditor unfolded) ;

  	void beforeStartEdit() ;
  	
  	void onEscPressed() ;
  	
  	void onArrowUpPressed() ;
  	
  	void onArrowDownPressed() ;
  	
  	void onArrowLeftPressed() ;
  	
  	void onArrowRightPressed() ;
  	
    void onTabPressed() ;
    
    boolean beforeMouseDownDispatched(Event event, IRowEditor selected) ;

    void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) ;

    void setRowFolded(boolean isFolded) ;

    boolean isRowFolded() ;
    
    void onMouseDoubleClick(PerformCheck performCheck) ;
    
  }

  private class OperationEditClassCodesImpl extends OperationEditCode<Map<ClassID, String>> {

  	private static final long serialVersionUID = 1L;

    public OperationEditClassCodesImpl(Product target) { super(target); }

    @Override
    protected Map<ClassID, String> getValue() {
      // Assumes the target is a Product whose attribute set is a ProductAttributeSet; otherwise
      // the casts throw.
      return ((ProductAttributeSet)
          ((Product) getTarget()).getAttributeSet()).getProductClassCodes();
    }

    @Override
    protected void setValue(Map<ClassID, String> value) {
      selectOperarionTarget(this);
      
      ((ProductAttributeSet) ((Product) getTarget()).getAttributeSet())
          .setProductClassCodes(value);
      // Code edits refresh only the code display of the row editors.
      getRowEditSupport().updateCodes();
    }
    
    @Override
    public String getDescription() { return Messages.getString("OperationEditCodeImpl.description"); }
  }

  /*
   * Setting of Map<ClassItem, ClassID> operation impl.
   */
  private class OperationEditClassIDsImpl extends
      OperationEditAttributesBase<Map<ClassItem, ClassID>> {

    private static final long serialVersionUID = 1L;

    public OperationEditClassIDsImpl(Item target) {
      super(target);
    }

    @Override
    protected Map<ClassItem, ClassID> getSpecifics() {
      return getTarget().getAttributeSet().getClassIDProcessor()
          .getOwnClassName2ID();
    }

    @Override
    protected void setSpecifics(Map<ClassItem, ClassID> specifics) {
      getTarget().getAttributeSet().getClassIDProcessor()
          .setOwnClassName2ID(specifics);
    }

    @Override
    public String getDescription() {
      return Messages.getString("OperationEditClassIDsImpl.description_sizes");
    }

    @Override
    protected void updateRowEditSupport() {
      // Class-ID edits refresh the class display after the row has been unfolded.
      getRowEditSupport().updateClasses();
    }
  }
  
  /**
   * Edits the code of a product.
   */
  private class OperationEditCodeImpl extends OperationEditCode<String> {

  	private static final long serialVersionUID = 1L;
  	
  	public OperationEditCodeImpl(Product target) { super(target); }

		@Override
    protected String getValue() { return ((Product) getTarget()).getCode() ; }

    @Override
    protected void setValue(String value) {
      selectOperarionTarget(this);
      
      ((Product) getTarget()).setCode(value);
      // Same refresh as the class-code operation, since both change codes.
      getRowEditSupport().updateCodes();
    }
   
    @Override
    public String getDescription() { return Messages.getString("OperationEditCodeImpl.description"); }
  }
  
  /*
   * Base of the operations editing a set attribute through a SetAttributeUIProcessor.
   */
  private abstract class OperationEditSetAttributeBase extends
      OperationEditAttributesBase<Map<String, Map<ClassID, Article>>> {

    public OperationEditSetAttributeBase(Item target) {
      super(target);
    }

    @Override
    protected Map<String, Map<ClassID, Article>> getSpecifics() {
      return getSetAttributeUIProcessor().getSetAttributeProcessor(
          getTarget().getAttributeSet()).getItemName2ClassID2Article();
    }
    
    @Override
    protected void setSpecifics(Map<String, Map<ClassID, Article>> specifics) {
      getSetAttributeUIProcessor().getSetAttributeProcessor(
          getTarget().getAttributeSet()).setItemName2ClassID2Article(specifics);
    }
    
    @Override
    protected void updateRowEditSupport() {
      // Each set-attribute kind refreshes through its own UI processor.
      getSetAttributeUIProcessor().updateRowEditSupport();
    }
    
    protected abstract SetAttributeUIProcessor getSetAttributeUIProcessor() ;
  }
  
  /*
   * Setting of the enum attribute articles impl.
   */
  private class OperationEditVariantsImpl
      extends OperationEditAttributesBase<Map<ProductAttributeDeclaration,
      Map<String, Map<ClassID, Article>>>>
  {
    private static final long serialVersionUID = 1L;

    public OperationEditVariantsImpl(Item target) {
      super(target);
    }

    @Override
    protected
    Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>>
    getSpecifics()
    {
      return getTarget().getAttributeSet()
          .getEnumAttribute2EnumItemName2ClassID2Article();
    }

    @Override
    protected
    void setSpecifics(
        Map<ProductAttributeDeclaration, Map<String, Map<ClassID, Article>>>
        specifics )
    {
      getTarget().getAttributeSet().setEnumAttribute2EnumItemName2ClassID2Article(specifics);

    }

    @Override
    public String getDescription()
    {
      return Messages.getString("OperationEditAttributesImpl.description");
    }

    @Override
    protected void updateRowEditSupport() {
      // Enum variant edits refresh the attribute display of the row editors.
      getRowEditSupport().updateAttributes();
    }
  }

}
