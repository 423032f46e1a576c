/*
 * Shows a menu's category and product tree as a flat, scrollable list of row editors and lets the
 * user select, fold, edit, create, delete, cut, copy, paste and drag rows. A tree of ListItem
 * objects mirrors the model's categories and products, and ItemsList holds the rows that are
 * currently unfolded, in display order; the navigation panel base lays them out through
 * ProductLayoutSupplier and binds pooled EditorPanels to the visible ListPanels. Mouse and key
 * input pass through InputDispatcher, which runs at most one InputJob at a time (click, frame,
 * Shift, Ctrl or move selection) and ends it with finishJob. Each change to the model is recorded
 * in the OperationList given by setOperationList, and the undo and redo of those operations
 * reselect the target and replay the change; setModel must run before any of this, since it builds
 * the root row and the selection state. onPaint draws the selection, clipboard and move frames
 * over the rows after each repaint.
 */
package com.norlelix.ui.product;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.Activator;
import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.MouseSelectionListener;
import com.norlelix.ui.NavigationPanelAdapter;
import com.norlelix.ui.RowEditorAdapter;
import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.atom.ManualDrawnCheck;
import com.norlelix.ui.atom.MouseSelectionBehavior;
import com.norlelix.ui.atom.MultiSizeLayoutSupplier;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.atom.SelectionRectangle;
import com.norlelix.ui.atom.Spinner;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.EditSameColumnEventData;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.atom.rowedit.HighlightState;
import com.norlelix.ui.atom.rowedit.IFieldSeparatorsPainter;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.ModelSupplier;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowEditor;
import com.norlelix.ui.atom.rowedit.RowEditorBase;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.attribute.ClassesAttributeDialog;
import com.norlelix.ui.product.attribute.IngredientsAttributeDialog;
import com.norlelix.ui.product.attribute.OptionsAttributeDialog;
import com.norlelix.ui.product.attribute.ProductAttributesDialog;
import com.norlelix.ui.product.attribute.SetAttributeDialogBase;
import com.norlelix.ui.product.attribute.ToppingsAttributeDialog;
import com.norlelix.ui.product.code.ClassifiedCodesDialog;
import com.norlelix.ui.product.code.SingleCodeDialog;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.ClassAttributeDeclarationContainer;
import com.norlelix.ui.product.model.ClassEditionDescriptor;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.ItemMover;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductClass;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.model.SetAttributeProcessor;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.OperationChooseImage;
import com.norlelix.ui.product.saver.OperationCopyNPaste;
import com.norlelix.ui.product.saver.OperationCreate;
import com.norlelix.ui.product.saver.OperationCutNPaste;
import com.norlelix.ui.product.saver.OperationDelete;
import com.norlelix.ui.product.saver.OperationEdit;
import com.norlelix.ui.product.saver.OperationEditCode;
import com.norlelix.ui.product.saver.OperationEditOutOfStock;
import com.norlelix.ui.product.saver.OperationEditProductClass;
import com.norlelix.ui.product.saver.OperationEditSingleValueAttributes;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.product.saver.OperationSingleTargetBase;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.GarbageCollector;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.MessageDialog;
import com.norlelix.ui.util.MoneyUtil;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Manages and visualizes the list of Categories and Products.
 *
 * Own navigation panel with mouse selection.
 */
/**
 * List showing the categories and products in a Menu.
 * 
 */
public class ProductList extends MultiSizeNavigationPanel
		implements
			AmsterdamColors.ProductConfig,
			AmsterdamColors.ProductConfig.RowEditorConfig {
		
    //#############################################################################	
  //##   Row Frame Selection Variant
  //#############################################################################
	
	private static enum FrameSelectionVariants {
		/**
		 * The shown code reads only the value named by CURRENT_FRAME_SELECTION_VARIANT.
		 * FrameSelectionWithoutModifiersJob builds one mouse behavior per value, and the
		 * constructor maps STABLE to RowFoldBehaviorStable, CANDIDATE to RowFoldBehaviorCandidate
		 * and every other value to RowFoldBehaviorFoldAccented.
		 */
		STABLE, FOLD_ON_MOVE, FOLD_ON_PRESS, FOLD_ONLY, FOLD_ONLY_AND_MOVE_CURSOR, CANDIDATE
	}
  
  /**
   * With CANDIDATE, a plain click selects at once without folding anything, and row folding
   * follows RowFoldBehaviorCandidate, where a double press on a row starts editing its nearest
   * column.
   */
  private static final FrameSelectionVariants CURRENT_FRAME_SELECTION_VARIANT = FrameSelectionVariants.CANDIDATE ;
  
  private static final boolean SHOW_PARTIALLY_VISIBLE_ITEM = true ;
  
  private static final boolean USE_CONTENT_NOT_BORDER_MOVE_STARTER = true;
  
  //#############################################################################	
  //##   Constants
  //#############################################################################
	
  private static final int SPACING = 3 ;
  /**
   * ProductLayoutSupplier returns SPACING as the gap between rows and MARGIN_WIDTH as the side
   * margin, both in pixels.
   */
  private static final int MARGIN_WIDTH = 5 ;
  
  private static final int MAIN_SELECTED_FRAME_WIDTH = 2 ;
  private static final int BRANCH_SELECTED_FRAME_WIDTH = 1 ;
  private static final int BRANCH_SELECTED_FRAME_LINE_STYLE = SWT.LINE_SOLID  ;
  private static final int FRAME_SELECTED_FRAME_WIDTH = 2 ;
  /**
   * Adding 1 before halving rounds the half width up: a width of 2 gives (2 + 1) / 2 = 1, and a
   * width of 3 would give 2.
   */
  private static final int FRAME_SELECTED_FRAME_WIDTH_HALF =
      ( FRAME_SELECTED_FRAME_WIDTH + 1 ) / 2 ;
  private static final int CUT_FRAME_LINE_STYLE = SWT.LINE_DASH  ;
  /**
   * Ticker re-arms a display timer with this delay, so the dashed clipboard frame moves one step
   * every 100 ms until the blinker stops.
   */
  private static int CUT_FRAME_TICK_DELAY = 100 ;
  private static int CUT_FRAME_DASH_SIZE = 4 ;
  /**
   * Dash pattern of 4 pixels drawn and 4 skipped. ClipboardBorderBlinker moves the start of the
   * polyline by one dash size on every other tick, so on and off segments trade places and the
   * frame appears to crawl.
   */
  private static int[] CUT_FRAME_DASHES = 
    {CUT_FRAME_DASH_SIZE, CUT_FRAME_DASH_SIZE} ;
  private static final int MOVE_SENSITIVE_SPACE_EXTENT = 2 ;
  /**
   * Derived value: 2 * 2 + 3 = 7 pixels.
   */
  private static final int MOVE_SENSITIVE_SPACE_HEIGHT =
      2 * MOVE_SENSITIVE_SPACE_EXTENT + 3 ;  
  /**
   * MoveJob's TargetUnfolder waits this many milliseconds while the pointer stays over a folded
   * category before it unfolds that category.
   */
  private static final int MOVE_AUTO_UNFOLD_DELAY = 600 ;
  private static final int FRAME_EXTENT_WIDTH = 2 ;
  private static final int RECTANGLE_FRAME_EXTENT_HEIGHT = 1 ;
  private static final int FILLED_FRAME_EXTENT_HEIGHT = 0 ;
  
  /**
   * Static, so every list shares the same per-level cache of indents, which grows lazily as deeper
   * levels are asked for.
   */
  private static final LevelIndentCalculator ourLevelIndentCalculator =
      new LevelIndentCalculator() ;
  
  //#############################################################################	
  //##   Fields
  //#############################################################################
    //Ordered list of all list items. It is function of the model.
	///////////////////////////////////////////////////////////////////////
	// region Elements Definition
	
	/**
	 * The main list with all visible products and categories of the document.
	 * Items of its inner list are ordered based on the view of the user tree
	 */
	/** All list items of this list. */
  // Composition fields
  private final ItemsList myListItems = new ItemsList(); // Controller
  /**
   * Measured once from the root editor in the constructor; RootListItem.getSize returns it while
   * the root row is shown, otherwise 0.
   */
  private final int myRootPanelHeight;
	/** Height estimator of product rows. */
  private final RowEstimator myProductRowEstimator;
	/** Height estimator of category rows. */
  private final RowEstimator myCategoryRowEstimator;
    //A unique model of the list.
	/**
	 * The document
	 */
  private ProductModel myModel = null;
  /**
   * Tracks which row editor is editing, the last edited column and the remembered columns for
   * editing a neighbour row.
   */
  private final RowEditSupport myRowEditSupport = new RowEditSupport();
  /**
   * Turns field edits into operations and decides whether cancelling an edit must also undo a row
   * creation.
   */
  private final FieldEditSupport myFieldEditSupport = new FieldEditSupport();
  
	/**
	 * Holds at most one panel per item; EditorPanel.setModel removes the old key before adding the
	 * new one.
	 */
  // Editor
  private HashMap<ListItem, EditorPanel> myEditorPanels =
    new HashMap<ListItem, EditorPanel>();  // View
  /**
   * Pools of panels that no ListPanel owns any more; ListPanel.updateEditorPanel takes any pooled
   * panel of the right kind before building a new one, so editors are reused while scrolling.
   */
  private HashSet<CategoryEditorPanel> myFreeCategoryEditorPanels = 
    new HashSet<CategoryEditorPanel>() ;
  private HashSet<ProductEditorPanel> myFreeProductEditorPanels = 
    new HashSet<ProductEditorPanel>() ;
  
	/**
	 * Currently main selected item of the list
	 */
	/** The main selected item. */
  // Selection state
  private ListItem myMainSelectedListItem = null;
	/**
	 * Currently branch selected items of the list
	 */
	/** The items selected along with the main selected one. */
  private LinkedHashSet<ListItem> myBranchSelectedListItems ; 
  /**
   * The only panel for the root row; it never joins a pool, and setModel unbinds it and binds it
   * again for each new model.
   */
  private RootEditorPanel myRootEditorPanel ;
  /**
   * The rubber-band rectangle shown while a frame selection is dragged; EditorPanel.setOwner moves
   * it above newly shown editors.
   */
  private SelectionRectangle mySelectionRectangle ;
  private final InputDispatcher myInputDispatcher = new InputDispatcher() ;
  /**
   * Must be set through setOperationList before any edit, create, delete or paste, since every
   * such action adds to it without a null check.
   */
  private OperationList myOperationList;
  /**
   * Handed out by getKeyListener so the owner can feed key events into onKeyDown and onKeyUp.
   */
  private final KeyListener myGetKeyListener ;
  /**
   * Installed on this control and all of its descendants; it forwards every key event to whatever
   * listener setKeyListener stored, and drops it while none is set.
   */
  private final KeyListener myKeyListenerAdaptor ;
  private KeyListener mySetKeyListener;
  private ProductListListenerList myListenerList =
    new ProductListListenerList(); // Controller - View interaction, Observable role
  /**
   * The four enable flags cache the last state told to listeners, so listeners are notified only
   * when a state flips.
   */
  private boolean myIsDeleteAndEditSelectedEnabled = true;
  private boolean myIsCutCopyEnabled = true;
  private boolean myIsPasteEnabled = true;
  private boolean myIsCreateSubCategoryEnabled = true;
  /**
   * Branch roots taken by the last cut or copy; null means nothing to paste, and myIsClipboardCut
   * tells paste whether to move or to copy them.
   */
  private ClipboardBranches myClipboard ;
  private boolean myIsClipboardCut ; // Otherwise, copy
  /**
   * Receives every row's value supplier in resetModelData and is laid out again after edits, so
   * column widths follow the content.
   */
  private final RowLayoutProvider myRowLayoutProvider;
  private final ClipboardBorderBlinker myClipboardBorderBlinker =
      new ClipboardBorderBlinker () ;
  /**
   * Every ListPanel created through createPanel; setModel clears their model data so each releases
   * its editor panel.
   */
  private LinkedList<ListPanel> myListPanels = new LinkedList<ListPanel>() ;
  private final MoveSupport myMoveSupport = new MoveSupport();
  /**
   * Rebuilt on every paint from the main and branch selected rows. BorderMoveStarter and MoveJob
   * read its blocks between paints for hit testing and drawing, so it is null until the first
   * paint.
   */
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
    mySelectionRectangle = new SelectionRectangle(getListPanel(), config);

    // Compute row size
    myProductRowEstimator = new RowEstimator(
        new ProductEditor(getListPanel(), config, null, getListPanel(), false,
            true));
    myCategoryRowEstimator = new RowEstimator(
        new CategoryEditor(getListPanel(), config, null, getListPanel(), false,
            true));
    // Turns key events from the owner into this list's own key handling.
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
    // Reads mySetKeyListener at call time, so setKeyListener can swap the receiver after
    // installation.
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
    // The root editor is measured right away so RootListItem has its height before the first fill.
    myRootEditorPanel = new RootEditorPanel(config) ;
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
        getInputDispatcher().finishJob() ;
      }
    }) ;
    // Selection, clipboard and move frames are drawn over the list panel on every paint.
    getListPanel().addListener(SWT.Paint, new Listener() {
      @Override
      public void handleEvent(Event event) {
        onPaint(event.gc);
      }
    }) ;
    addListener(new NavigationPanelAdapter() {
      @Override
      public void beforeSelectionChanged(Object selected) {
        setMainSelected((ListItem)getSelectedModelData()) ;
        
        // Enable states check (by selection)
        updateEnableStates() ;			
      }

      @Override
      public void selectionChanged(Object selected) {
        notifyRowEditorSelected() ;
        myListenerList.onItemSelected(myMainSelectedListItem.getItem()) ;
      }
    }) ;
    // Handles clicks on the list panel itself (between or beside rows). The nearest visible row is
    // found by the smaller distance from the click to its top or bottom edge: a click at y 105
    // with rows spanning 80 to 100 and 110 to 130 is 5 pixels from each, and a tie keeps the panel
    // the map yields first.
    new MouseSelectionBehavior() {

      private MouseSelectionListener myListener;

      {
         myListener = new Mouse2InputDispatcherAdaptor() {
          protected boolean beforeDownDispatched(Event event) {
            // A row being edited must accept its value first; if it refuses, the click is dropped.
            if (getRowEditSupport().isEditing()) {
              if (!getRowEditSupport().finishEditing()) {
                return false;
              }
            }

            // Editor panel selection close to mouse
            EditorPanel nearestPanel = null;
            int minDistance = 0;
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
            // event.data carries the chosen ListItem to the input jobs, which all read the clicked
            // row from it.
            event.data = nearestPanel.getModel();
            return true;
          }
        };
      }

      @Override
      protected void addMouseListener(int mouseEventType,
                                      Listener listener) {
        // Mouse listeners go on the list panel, so only clicks that miss every row editor come
        // through here; clicks on editors use RowEditor2InputDispatcherAdaptor.
        getListPanel().addListener(mouseEventType, listener);
      }

      @Override
      protected MouseSelectionListener getListener() {
        return myListener;
      }

      @Override
      protected boolean notifyDownOnly() {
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
		// The supplier reads sizes and indents from the flat row list, so a layout always reflects
		// the current fold state.
		return new ProductLayoutSupplier();
	}

  public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) {
    // Passed on to the unique unfolded editors, which are the only ones holding style buttons.
    myRowFoldBehavior.setStyleButtonPanel(styleButtonPanel) ;
  }
  
  /**
   * Fires only while the main row has a bound editor panel, so listeners never receive an editor
   * for a row that is scrolled out.
   */
  private void notifyRowEditorSelected() {
  	if (myEditorPanels.containsKey(myMainSelectedListItem)) {
  		myListenerList.onRowEditorSelected(getMainRowEditor());
    }
  }
  
  private int computeControlDefaultHeight(Control control) {
    // Preferred height with no width or height hint.
    return control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
  }
  
  public int getListPanelWidth() {
    // Width of the list panel, which the row editors fill.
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

  public boolean isCutCopyEnabled() {
    return myIsCutCopyEnabled;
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
  	// Editing alone is not enough: the edited row must also be one whose creation is still the
  	// latest undoable step.
  	if (isEditing() && getFieldEditSupport().isCreationActive())
  		return true ;
  	
  	return false ;
  }
	
  //#############################################################################	
  //##   Business logic
	//#############################################################################

  private void updateEnableStates() {
    // Only the root row disables delete/edit and the cut and copy actions. Listeners fire only when a
    // state actually flips, not on every selection.
    boolean newEnableState = ! isRootSelected() ;
    
    if (myIsDeleteAndEditSelectedEnabled != newEnableState) {
      myIsDeleteAndEditSelectedEnabled = newEnableState ;
      myListenerList.onDeleteAndEditSelectedEnableStateChanged() ;
    }
    
    if (myIsCutCopyEnabled != newEnableState) {
      myIsCutCopyEnabled = newEnableState ;
      myListenerList.onCutCopyEnableStateChanged() ;
    }
    
    updatePasteEnableState() ;
    updateCreateSubCategoryEnableState();
  }

  private void updatePasteEnableState() {
    // Paste depends on both the clipboard and the main selection, so it is re-evaluated on
    // selection changes, on cut or copy and when the clipboard clears.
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
    // True for categories, for the root row and while nothing is main selected; only a product
    // blocks sub-category creation.
    return !(myMainSelectedListItem instanceof ProductListItem);
  }

  /**
   * Listeners management
   */
  public KeyListener getKeyListener() {
    return myGetKeyListener;
  }

  public void setKeyListener(KeyListener listener) {
    // Replaces the receiver used by myKeyListenerAdaptor; null stops forwarding.
    this.mySetKeyListener = listener;
  }
  
  public void setOperationList(OperationList operationList) {
    // Must be called before any operation is recorded.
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
      return new AttributeDeclarationsContainer<S>(getTarget().getAttributeSet()
          .getOwnAttributeDeclarations(), getSpecifics());
    }

    @Override
    protected void setValue(AttributeDeclarationsContainer<S> value) {
      // Selects the target first so the main row, and thus the editor refreshed at the end,
      // belongs to the edited item.
      selectOperationTarget(this);
      
      setSpecifics(value.getSpecifics());
      getTarget().getAttributeSet().setOwnAttributeDeclarations(
          value.getAttributeDeclarations());
      
      // Unfolds the main row so its unique editor, which carries the attribute links, is shown
      // when updateRowEditSupport refreshes the link.
      ProductList.this.myRowFoldBehavior.setRowFolded( false ) ;
      updateRowEditSupport();
    }

    protected abstract void updateRowEditSupport() ;
    protected abstract S getSpecifics() ;
    protected abstract void setSpecifics(S specifics) ;
  }

	/**
	 * Panel for the single root row; its pool hooks do nothing, so it is never handed to another
	 * row.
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
  
	private class ProductEditorPanel extends EditorPanel {
		/**
		 * A fresh folded product editor is paired with the one unique product editor shared by all
		 * product panels; which of the two is shown is decided in chooseRowEditor.
		 */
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
		/**
		 * Same pairing as ProductEditorPanel, with a category editor and the shared unique
		 * category editor.
		 */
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
	 * Branches that also keep the set of roots, so isItemInClipboard can test each ancestor
	 * quickly while rows are painted.
	 */
	private class ClipboardBranches
				extends Branches
	{
		private static final long serialVersionUID = 1L;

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

  /**
   * Measures the height and content margins of a row editor, then disposes it.
   */
	private class RowEstimator {
    private int myHeight;
    private Point myContentMargins;
	
    public RowEstimator(IRowEditor rowEditor) {
      // pack sets the control to its preferred size, and the measured values are kept because the
      // editor is disposed right after and must not be used again.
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
	 * Decides how rows are folded and unfolded and how input is handled accordingly.
	 */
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
  	
  	/**
  	 * Decides which of a main-selected panel's two editors to show; it is given the folded editor
  	 * and the shared unique one.
  	 */
  	IRowEditor chooseUniqueEditor(IRowEditor selected, UnfoldedItemEditor unfolded) ;

  	void beforeStartEdit() ;
  	
  	void onEscPressed() ;
  	
  	void onArrowUpPressed() ;
  	
  	void onArrowDownPressed() ;
  	
  	void onArrowLeftPressed() ;
  	
  	void onArrowRightPressed() ;
  	
    void onTabPressed() ;
    
    /**
     * Returning true swallows the press: RowEditor2InputDispatcherAdaptor then does not hand it to
     * the input dispatcher.
     */
    boolean beforeMouseDownDispatched(Event event, IRowEditor selected) ;

    void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) ;

    void setRowFolded(boolean isFolded) ;

    boolean isRowFolded() ;
    
    void onMouseDoubleClick(PerformCheck performCheck) ;
    
  }

  /**
   * Undoable edit of a classed product's per-class codes; setValue selects the target product,
   * writes the map back and refreshes the Codes link.
   */
  private class OperationEditClassCodesImpl extends OperationEditCode<Map<ClassID, String>> {

  	private static final long serialVersionUID = 1L;

    public OperationEditClassCodesImpl(Product target) { super(target); }

    @Override
    protected Map<ClassID, String> getValue() {
      // Assumes the target is a Product; otherwise the cast throws.
      return ((Product) getTarget()).getAttributeSet().getProductClassCodes();
    }

    @Override
    protected void setValue(Map<ClassID, String> value) {
      selectOperationTarget(this);
      
      ((Product) getTarget()).getAttributeSet()
          .setProductClassCodes(value);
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
      selectOperationTarget(this);
      
      ((Product) getTarget()).setCode(value);
      getRowEditSupport().updateCodes();
    }
   
    @Override
    public String getDescription() { return Messages.getString("OperationEditCodeImpl.description"); }
  }
  
  /*
   * Base of the operations editing a set attribute through a SetAttributeUIProcessor.
   */
	
	private abstract class OperationEditSetAttributeBase extends OperationEditAttributesBase<Map<String, Map<ClassID, Article>>>
	{
		public OperationEditSetAttributeBase(Item target)
		{
			super(target);
		}

		@Override
		protected Map<String, Map<ClassID, Article>> getSpecifics() 
		{
			return getSetAttributeUIProcessor().getSetAttributeProcessor(getTarget().getAttributeSet()).getItemName2ClassID2Article();
		}

		@Override
		protected void setSpecifics(Map<String, Map<ClassID, Article>> specifics) 
		{

			getSetAttributeUIProcessor().getSetAttributeProcessor(getTarget().getAttributeSet()).setItemName2ClassID2Article(specifics);
		}

		@Override
        protected void updateRowEditSupport()
    	{
			getSetAttributeUIProcessor().updateRowEditSupport();
		}

		protected abstract SetAttributeUIProcessor getSetAttributeUIProcessor();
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
      getRowEditSupport().updateAttributes();
    }
  }

	/**
	 * Hooks that let the plain-click job decide, per variant, when the row folds and when the base
	 * mouse-down logic records the drag start.
	 */
	private interface FrameSelectionBehaviorVariant {

		void onMouseDown(Event event);

		void onDragStarted(Event event);

		void onMouseUp();
	}

	/**
	 * One mouse or keyboard gesture. InputDispatcher holds at most one job, forwards events to it,
	 * and calls finish once when finishJob ends it.
	 */
	private interface InputJob {

		void onMouseDown(Event event);

		void onMouseUp(boolean isMouseExit);

		void onShiftDown();

		void onShiftUp();

		void onCtrlDown();

		void onCtrlUp();

		void onDragStarted(Event event);

		void onDragPositionChanged(Event event);

		void onDragFinished();

		boolean isMouseEnabledOverNonBranchSelectable();

		void finish();

	}

	/**
	 * Decides on mouse down whether the press starts a move-type job instead of a plain selection.
	 */
	private interface MoveStarter {

		void onMouseDown(Event event);

		void updateMoveAvailability();

	}

	/**
	 * Routes input to the current job and starts one when an event arrives with none running: a
	 * mouse press may start a move job, otherwise a plain frame selection job; Shift starts a
	 * Shift job and Ctrl an additive one. Jobs end themselves through finishJob, after which the
	 * next event starts a new one.
	 */
	private class InputDispatcher {

		private InputJob myInputJob = null;
		private final FrameSelector myFrameSelector;
		private final MoveStarter myMoveStarter;

		private InputDispatcher() {
			myFrameSelector = new FrameSelector();
			myMoveStarter = new ContentMoveStarter();
		}

		private FrameSelector getFrameSelector() {
			return myFrameSelector;
		}

		public void onUIModified() {
			getFrameSelector().onUIModified();
		}

		/**
		 * The move starter gets the first chance; if it started nothing, a plain selection job is
		 * started. The press then goes to whichever job is running, which may be a Shift or Ctrl
		 * job started earlier by the key.
		 */
		public void onMouseDown(Event event) {
			if (!hasJob()) {
				myMoveStarter.onMouseDown(event);
			}
			if (!hasJob()) {
				startJob(new FrameSelectionWithoutModifiersJob());
			}
			myInputJob.onMouseDown(event);
		}

		public void onMouseUp(boolean isMouseExit) {
			if (hasJob()) {
				myInputJob.onMouseUp(isMouseExit);
			}
		}

		public void onShiftDown() {
			// A Shift job starts only when idle; during another job the press is just forwarded,
			// and the base job ignores it.
			if (!hasJob()) {
				startJob(new FrameSelectionWithShiftJob());
			}
			myInputJob.onShiftDown();
		}

		public void onShiftUp() {
			if (hasJob()) {
				myInputJob.onShiftUp();
			}
		}

		public void onCtrlDown() {
			if (!hasJob()) {
				startJob(new AdditiveSelectionJob());
			}
			myInputJob.onCtrlDown();
		}

		public void onCtrlUp() {
			if (hasJob()) {
				myInputJob.onCtrlUp();
			}
		}

		public void onDragStarted(Event event) {
			if (hasJob()) {
				myInputJob.onDragStarted(event);
			}
		}

		public void onDragPositionChanged(Event event) {
			if (hasJob()) {
				myInputJob.onDragPositionChanged(event);
			}
		}

		public void onDragFinished() {
			if (hasJob()) {
				myInputJob.onDragFinished();
			}
		}

		public void onPaint(GC gc, BlocksPainter branchBlocksPainter) {
			// Only a move job draws anything of its own (the target line and moved frames).
			if (myInputJob instanceof MoveJob) {
				((MoveJob) myInputJob).onPaint(gc, branchBlocksPainter);
			}
		}

		public boolean hasJob() {
			if (myInputJob != null) {
				return true;
			}
			return false;
		}

		/**
		 * Replaces the current job without finishing it; SelectionContentStartedBorderSwitchJob
		 * relies on this to hand its press over to a MoveJob.
		 */
		public void startJob(InputJob inputJob) {
			myInputJob = inputJob;
			updateMoveAvailability();
		}

		public void finishJob() {
			if (hasJob()) {
				// The field is cleared before finish runs, so code called from finish, such as
				// updateMouseCursor, already sees no job and treats the mouse as enabled
				// everywhere.
				final InputJob job2finish = myInputJob;
				myInputJob = null;
				job2finish.finish();
				updateMoveAvailability();
			}
		}

		public void onShiftPlusKeyPressed(int keyCode) {
			// Shift with arrows, page keys, Home or End moves the frame end, but only while a
			// Shift job is running; otherwise the keys are ignored here.
			if (hasJob()) {
				if (myInputJob instanceof FrameSelectionWithShiftJob) {
					switch (keyCode) {
						case SWT.ARROW_UP :
							getFrameSelector().stepSelectionBackward();
							break;
						case SWT.ARROW_DOWN :
							getFrameSelector().stepSelectionForward();
							break;
						case SWT.PAGE_UP :
							getFrameSelector().pageSelectionBackward();
							break;
						case SWT.PAGE_DOWN :
							getFrameSelector().pageSelectionForward();
							break;
						case SWT.HOME :
							getFrameSelector().moveSelectionToBegin();
							break;
						case SWT.END :
							getFrameSelector().moveSelectionToEnd();
							break;
					}
				}
			}
		}

		public void onEscPressed() {
			// Only a move job reacts to Esc; other jobs keep running.
			if (hasJob()) {
				if (myInputJob instanceof MoveJob) {
					((MoveJob) myInputJob).escape();
				}
			}
		}

		public boolean isMouseEnabledOverNonBranchSelectable() {
			// With no job, or a job that allows it, the mouse is enabled over rows that cannot be
			// branch selected.
			if (hasJob()) {
				if (!myInputJob.isMouseEnabledOverNonBranchSelectable()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Called after every selection or edit state change, because move availability depends on
		 * both.
		 */
		public void updateMoveAvailability() {
			myMoveStarter.updateMoveAvailability();
		}

		/**
		 * Job for a press without modifiers: the press sets the main selection and a drag starts a
		 * rubber-band frame selection. The variant object decides when the row folds and when the
		 * drag start is recorded.
		 */
		private class FrameSelectionWithoutModifiersJob
				extends
					MouseStartedFrameSelectionJobBase {

			private final FrameSelectionBehaviorVariant myBehaviorVariant;

			private FrameSelectionWithoutModifiersJob() {
				super();

				// The variant is built once per job from the compile-time choice; each variant
				// calls the base onMouseDown exactly once, either at press or at drag start.
				if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.STABLE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ON_MOVE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						// Defers the base mouse-down to drag start, so a plain click neither
						// records a drag start nor folds; a drag folds the row first and then
						// records the start from the saved press event.
						private Event myMouseDownEvent;

						@Override
						public void onMouseDown(Event event) {
							myMouseDownEvent = event;
						}

						@Override
						public void onDragStarted(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(myMouseDownEvent);
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ON_PRESS) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						// Folds at press and unfolds again at release unless a drag happened, so a
						// drag runs against folded rows and a click leaves the row as it was.
						private Event myMouseDownEvent;
						private boolean myDragWasStarted;

						@Override
						public void onMouseDown(Event event) {
							myMouseDownEvent = event;
							myRowFoldBehavior.setRowFolded(true);
							myDragWasStarted = false;
						}

						@Override
						public void onDragStarted(Event event) {
							myDragWasStarted = true;
							FrameSelectionWithoutModifiersJob.super.onMouseDown(myMouseDownEvent);
						}

						@Override
						public void onMouseUp() {
							if (!myDragWasStarted) {
								myRowFoldBehavior.setRowFolded(false);
							}
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ONLY) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ONLY_AND_MOVE_CURSOR) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
							// After folding, the row under the pointer has moved; the pointer is
							// warped back to the press position in display coordinates.
							Display.getCurrent().setCursorLocation(
									Display.getCurrent().map((Control) event.widget, null, event.x, event.y));
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.CANDIDATE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else {
					myBehaviorVariant = null;
				}

			}

			@Override
			public void onMouseDown(Event event) {
				myBehaviorVariant.onMouseDown(event);
				// The variant runs first so a base mouse-down can record the start row before the
				// main selection changes.
				setMainSelected((ListItem) event.data);
			}

			@Override
			public void onDragStarted(Event event) {
				// Order matters: the current pointer is captured before the variant may record the
				// start, branch selections are cleared, and the frame starts with the current main
				// row as its begin before the rectangle is shown and sized.
				prepareSelectionRectangleUpdate(event);
				myBehaviorVariant.onDragStarted(event);
				clearBranchSelected();
				getFrameSelector().startFrameSelection();
				mySelectionRectangle.setVisible(true);
				doSelectionRectangleUpdate();
			}

			@Override
			public void onDragPositionChanged(Event event) {
				updateSelectionRectangle(event);
			}

			@Override
			public void onDragFinished() {
				super.onDragFinished();
				mySelectionRectangle.setVisible(false);
				getFrameSelector().finishFrameSelection();
			}

			@Override
			public void onMouseUp(boolean isMouseExit) {
				myBehaviorVariant.onMouseUp();
				// Release always ends this job, whether or not a drag happened.
				finishJob();
			}

		}

		/**
		 * Hover-driven starter: a move is offered while the pointer is on the 2-pixel ring around
		 * the main row's editor or on a branch block's 2-pixel ring, and the list shows a size-all
		 * cursor there.
		 */
		private class BorderMoveStarter implements MoveStarter {

			private Point myLocation = null;
			private boolean myIsMoveAvailable;

			public BorderMoveStarter() {
				getListPanel().addListener(SWT.MouseMove, new Listener() {
					@Override
					public void handleEvent(Event event) {
						BorderMoveStarter.this.onMouseMove(event);
					}
				});
				getListPanel().addListener(SWT.MouseExit, new Listener() {
					@Override
					public void handleEvent(Event event) {
						BorderMoveStarter.this.onMouseExit();
					}
				});
			}

			private void onMouseMove(Event event) {
				myLocation = new Point(event.x, event.y);
				updateMoveAvailability();
			}

			private void onMouseExit() {
				myLocation = null;
				updateMoveAvailability();
			}

			@Override
			public void updateMoveAvailability() {
				// Available only when the pointer is over the panel, the root is not selected, no
				// job runs, nothing is edited, and the pointer is in the main frame but not on its
				// editor, or on a branch block's ring.
				myIsMoveAvailable = (myLocation != null) && (!isRootSelected()) && (!getInputDispatcher().hasJob())
						&& (!getRowEditSupport().isEditing())
						&& ((myMainSelectedListItem.isVisible()
								&& getMainSelectedFrameBounds().contains(myLocation)
								&& (!getMainRowEditor().asControl().getBounds().contains(myLocation)))
								|| (myBranchBlocksPainter != null
										&& myBranchBlocksPainter.contains(2, myLocation)));

				// The cursor is changed only when idle, so a running job keeps the cursor it set.
				if (!getInputDispatcher().hasJob()) {
					getListPanel()
							.setCursor(myIsMoveAvailable ? Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEALL)
									: null);
				}
			}

			@Override
			public void onMouseDown(Event event) {
				if (myIsMoveAvailable) {
					startJob(new MoveJob());
				}
			}

		}

		/**
		 * A press on a selected row (main, branch or sub) starts a
		 * SelectionContentStartedBorderSwitchJob; a press elsewhere starts nothing, so onMouseDown
		 * falls back to a plain selection job. The walk from the pressed widget up its parents
		 * stops at the first row editor.
		 */
		private class ContentMoveStarter implements MoveStarter {

			private boolean isMoveAvailable(Event event) {
				if (isRootSelected()) {
					return false;
				}
				for (Control control = (Control) event.widget; control != null; control = control.getParent()) {
					if (control instanceof IRowEditor) {
						if (((IRowEditor) control).getSelected() != SelectionState.UNSELECTED) {
							return true;
						} else {
							return false;
						}
					}
				}
				return false;
			}

			@Override
			public void onMouseDown(Event event) {
				if (isMoveAvailable(event)) {
					startJob(new SelectionContentStartedBorderSwitchJob());
				}
			}

			@Override
			public void updateMoveAvailability() {
			}
		}

		/**
		 * Default no-op job with auto-scrolling: while the pointer is above or below the list
		 * panel, a spinner scrolls it and afterScroll lets subclasses re-map their coordinates.
		 */
		private class InputJobBase implements InputJob {

			private static final int SCROLLING_FIRST_DELAY = 200;
			private static final int SCROLLING_CONTINUE_DELAY = 200;

			private boolean myIsFinished = false;

			/**
			 * First step after 200 ms, then every 200 ms; each step moves the panel back by one
			 * while the job is alive and stops itself once the job is finished or the panel cannot
			 * move further.
			 */
			private Spinner myScrollerUp = new Spinner(SCROLLING_FIRST_DELAY, SCROLLING_CONTINUE_DELAY) {

				@Override
				protected void doAction() {
					if (!myIsFinished && movePanelBackward()) {
						afterScroll();
					} else {
						stop();
					}
				}
			};

			private Spinner myScrollerDown = new Spinner(SCROLLING_FIRST_DELAY, SCROLLING_CONTINUE_DELAY) {

				@Override
				protected void doAction() {
					if (!myIsFinished && movePanelForward()) {
						afterScroll();
					} else {
						stop();
					}
				}
			};

			@Override
			public boolean isMouseEnabledOverNonBranchSelectable() {
				return true;
			}

			@Override
			public void onMouseDown(Event event) {

			}

			@Override
			public void onShiftDown() {

			}

			@Override
			public void onShiftUp() {

			}

			@Override
			public void onCtrlDown() {

			}

			@Override
			public void onCtrlUp() {

			}

			@Override
			public void onMouseUp(boolean isMouseExit) {

			}

			@Override
			public void onDragStarted(Event event) {

			}

			@Override
			public void onDragPositionChanged(Event event) {

			}

			@Override
			public void onDragFinished() {

			}

			protected final Point coordsAtListPanel(Event event) {
				// Events come from child controls, so their coordinates are mapped into list panel
				// coordinates before any comparison with row bounds.
				return coordsAtListPanel((Control) event.widget, event.x, event.y);
			}

			protected final Point coordsAtListPanel(Control control, int x, int y) {
				return Display.getCurrent().map(control, getListPanel(), x, y);
			}

			@Override
			public void finish() {
				myIsFinished = true;
			}

			protected final void updateScroller(Point currentCoords) {
				// Above the panel (y below 0) scrolls up; at or below its height scrolls down. For
				// a panel 400 pixels high, y 400 already scrolls down and y 399 stops it.
				if (currentCoords.y < 0) {
					myScrollerUp.start();
				} else {
					myScrollerUp.stop();
				}
				if (currentCoords.y >= getListPanel().getSize().y) {
					myScrollerDown.start();
				} else {
					myScrollerDown.stop();
				}
			}

			protected final void stopScroller() {
				myScrollerUp.stop();
				myScrollerDown.stop();
			}

			protected void afterScroll() {
			}
		}

		/**
		 * Job for a press on an already selected row. Pressed on the main row, a drag inside that
		 * row's editor is ignored and leaving its bounds starts a move; pressed on another
		 * selected row, any drag starts a move at once. A release without a move makes the pressed
		 * row main and toggles folding when it was already main.
		 */
		private class SelectionContentStartedBorderSwitchJob extends InputJobBase {

			private Event myMouseDownStartEvent;
			private boolean myIsMainSelectedStarted;

			private SelectionContentStartedBorderSwitchJob() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				myMouseDownStartEvent = event;
				// Remembers whether the press hit the current main row, since that decides between
				// folding on release and moving on drag.
				myIsMainSelectedStarted = ((ListItem) myMouseDownStartEvent.data) == myMainSelectedListItem;
			}

			@Override
			public void onDragStarted(Event event) {
				if (myIsMainSelectedStarted) {
					onDragPositionChanged(event);
				} else {
					startMoveJob(event);
				}
			}

			@Override
			public void onDragPositionChanged(Event event) {
				if (!getMainRowEditor().asControl().getBounds().contains(coordsAtListPanel(event))) {
					startMoveJob(event);
				}
			}

			private void startMoveJob(Event event) {
				// In read-only mode the job just ends, leaving the selection unchanged.
				if (ModeManager.getInstance().isProductTabReadOnly()) {
					finishJob(); // switch is not possible
					return;
				}
				// The new move job replays the original press and the current drag position, so it
				// targets from where the user started.
				final MoveJob moveJob = new MoveJob();
				startJob(moveJob);
				moveJob.onMouseDown(myMouseDownStartEvent);
				moveJob.onDragStarted(event);
			}

			@Override
			public void onMouseUp(boolean isMouseExit) {
				setMainSelected((ListItem) myMouseDownStartEvent.data);
				clearBranchSelected();
				if (myIsMainSelectedStarted) {
					myRowFoldBehavior.setRowFolded(!myRowFoldBehavior.isRowFolded());
				}
				redrawListPanel();
				onUIModified();
				finishJob();
			}
		}

		/**
		 * Shared state of the selection jobs: the row where the press started and its current
		 * top-left in list panel coordinates, which scrolling can change.
		 */
		private abstract class SelectionJobBase extends InputJobBase {

			private Point myDragCurrentPanelCoords;
			private ListItem myDragStartListItem;

			private SelectionJobBase() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				myDragStartListItem = (ListItem) event.data;
				myDragCurrentPanelCoords = getStartPanelCoords();
			}

			private Point getStartPanelCoords() {
				// Requires the start row to have a bound editor, which holds at press time since
				// the press came from it or from its nearest row.
				return coordsAtListPanel(getRowEditor(myDragStartListItem).asControl(), 0, 0);
			}

			protected final Point getCurrentPanelCoords() {
				return myDragCurrentPanelCoords;
			}

			// picks the row farthest from the start point that the frame touches; returns true if the end item changed
			protected final boolean updateSelectionFrameEnd(Point currentCoords, Point startCoords,
					Rectangle[] selectionPosition) {
				final int x = Math.min(startCoords.x, currentCoords.x);
				final int y = Math.min(startCoords.y, currentCoords.y);
				final int width = Math.abs(startCoords.x - currentCoords.x);
				final int height = Math.abs(startCoords.y - currentCoords.y);
				final Rectangle selectionPositionValue = new Rectangle(x, y, width, height);

				// The fallback end when the rectangle touches no other row: the first visible row
				// when the start point is above the panel, the last visible one when below,
				// otherwise the begin row itself.
				ListItem newEndFrameSelectedItem;
				if (startCoords.y < 0) {
					newEndFrameSelectedItem = myListItems.get(getBeginVisibleModelDataIndex());
				} else if (startCoords.y >= getListPanel().getSize().y) {
					newEndFrameSelectedItem = myListItems.get(getEndVisibleModelDataIndex());
				} else {
					newEndFrameSelectedItem = getFrameSelector().getBeginFrameSelectedItem();
				}

				// Among touched visible rows, the one whose top is farthest from the start wins. A
				// start at y 100 dragged to 180 over rows at y 120 and 160 gives distances 20 and
				// 60, so the row at 160 becomes the end.
				int distanceToEndFrameSelected = 0;
				for (EditorPanel editorPanel : myEditorPanels.values()) {
					if (editorPanel.getRowEditor().asControl().getVisible()
							&& editorPanel.getModel() != getFrameSelector().getBeginFrameSelectedItem()
							&& selectionPositionValue.intersects(editorPanel.getRowEditor().asControl().getBounds())) {
						final int distance = Math.abs(editorPanel.getRowEditor().asControl().getLocation().y
								- startCoords.y);
						if (distance >= distanceToEndFrameSelected) {
							distanceToEndFrameSelected = distance;
							newEndFrameSelectedItem = editorPanel.getModel();
						}
					}
				}

				// Optional out-parameter; callers that draw the rectangle pass a one-element array
				// to get its bounds.
				if (selectionPosition != null) {
					selectionPosition[0] = selectionPositionValue;
				}
				// Only a real change moves the frame end, and the return value tells callers
				// whether the rectangle's background must be redrawn.
				if (newEndFrameSelectedItem != getFrameSelector().getEndFrameSelectedItem()) {
					getFrameSelector().setEndFrameSelectedItem(newEndFrameSelectedItem);
					return true;
				}
				return false;
			}

			// while the start row is scrolled out of view, keep its coordinates above or below the panel
			@Override
			protected void afterScroll() {
				final int startListItemIndex = myListItems.indexOf(myDragStartListItem);
				if (isModelDataIndexVisible(startListItemIndex)) {
					myDragCurrentPanelCoords = getStartPanelCoords();
				} else {
					// A start row scrolled out is placed one panel height beyond the edge, far
					// enough that the rectangle always reaches past it: with a 400-pixel panel, y
					// 800 below or y -400 above.
					myDragCurrentPanelCoords.y = startListItemIndex > getBeginVisibleModelDataIndex()
							? getListPanel().getSize().y * 2
							: -getListPanel().getSize().y;
				}
			}
		}

		/**
		 * Frame selection started by the mouse: it keeps the press point and the start row
		 * position at press time, so after scrolling the start point can be shifted by however far
		 * the start row moved.
		 */
		private class MouseStartedFrameSelectionJobBase extends SelectionJobBase {

			private Point myStartMouseCoords;
			private Point myCurrentMouseCoords;
			private Point myStartPanelCoords;

			private MouseStartedFrameSelectionJobBase() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				super.onMouseDown(event);
				myStartMouseCoords = coordsAtListPanel(event);
				// A copy is needed because afterScroll changes the y of the object returned by
				// getCurrentPanelCoords.
				myStartPanelCoords = Geometry.copy(getCurrentPanelCoords());
			}

			protected final void prepareSelectionRectangleUpdate(Event event) {
				myCurrentMouseCoords = coordsAtListPanel(event);
			}

			protected final void doSelectionRectangleUpdate() {
				updateScroller(myCurrentMouseCoords);
				updateSelectionRectangle(myCurrentMouseCoords, false);
			}

			protected final void updateSelectionRectangle(Event event) {
				prepareSelectionRectangleUpdate(event);
				doSelectionRectangleUpdate();
			}

			@Override
			public void onDragFinished() {
				stopScroller();
			}

			private void updateSelectionRectangle(Point currentCoords, boolean forceBackgroundUpdate) {
				// the start point follows the start row when the panel scrolls
				final Point startCoords = Geometry.add(myStartMouseCoords,
						Geometry.subtract(getCurrentPanelCoords(), myStartPanelCoords));
				// For a press at (50, 120) with the start row at (0, 100), a scroll that moves the
				// row to (0, 60) puts the start point at (50, 80).
				final Rectangle[] selectionPosition = new Rectangle[1];
				// The rectangle background is redrawn only when the frame end changed or a scroll
				// forced it.
				if (updateSelectionFrameEnd(currentCoords, startCoords, selectionPosition) || forceBackgroundUpdate) {
					mySelectionRectangle.updateBackground();
				}
				mySelectionRectangle.setPosition(selectionPosition[0]);
			}

			@Override
			public void finish() {
				super.finish();
				// Finish can come from outside (deactivation, another job), so an open frame
				// selection is closed here too.
				if (getFrameSelector().isFrameSelectionMode()) {
					mySelectionRectangle.setVisible(false);
					getFrameSelector().finishFrameSelection();
				}
			}

			@Override
			protected void afterScroll() {
				super.afterScroll();
				// After a scroll the same pointer position covers other rows, so the frame is
				// recomputed and its background forced to redraw.
				updateSelectionRectangle(myCurrentMouseCoords, true);
			}
		}

		/**
		 * Job created by pressing Shift: it resumes the last frame selection if nothing changed
		 * the UI since it ended, otherwise it frames from the main row. A Shift-click sets the
		 * frame end, and the job ends only when both the mouse and Shift are up.
		 */
		private class FrameSelectionWithShiftJob extends SelectionJobBase
		{
			private boolean myIsMouseDown = false;
			private boolean myIsShiftDown = false;
			private Point myCurrentMouseCoords;

			public FrameSelectionWithShiftJob()
			{
				super();
				getFrameSelector().startFrameSelection(true);
			}

			@Override
			public void onMouseDown(Event event)
			{
				ListItem targetListItem = (ListItem) event.data;
				// The clicked row becomes the frame end, while event.data is rewritten to the main
				// row so the drag anchor is the main row, not the click.
				event.data = myMainSelectedListItem;
				super.onMouseDown(event);
				myIsMouseDown = true;
				// A press without Shift in its state mask ends the job before the frame end is
				// changed.
				if ((event.stateMask & SWT.SHIFT) == 0)
				{
					finishJob();
					return;
				}
				getFrameSelector().setEndFrameSelectedItem(targetListItem);
			}

			@Override
			public void onMouseUp(boolean mouseExit)
			{
				myIsMouseDown = false;
				if (!myIsShiftDown)
					finishJob();
			}

			@Override
			public void onShiftDown()
			{
				myIsShiftDown = true;
			}

			@Override
			public void onShiftUp()
			{
				myIsShiftDown = false;
				if (!myIsMouseDown)
					finishJob();
			}

			@Override
			public void finish()
			{
				super.finish();
				getFrameSelector().finishFrameSelection();
			}

			@Override
			public void onDragStarted(Event event)
			{
				updateSelectionFrame(event);
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				updateSelectionFrame(event);
			}

			@Override
			public void onDragFinished()
			{
				stopScroller();
			}

			@Override
			protected void afterScroll()
			{
				super.afterScroll();
				// The pointer has not moved, but the rows under it did, so the frame end is
				// recomputed from the stored pointer.
				updateSelectionFrameEnd(myCurrentMouseCoords, getCurrentPanelCoords(), null);
			}

			private void updateSelectionFrame(Event event)
			{
				myCurrentMouseCoords = coordsAtListPanel(event);
				updateScroller(myCurrentMouseCoords);
				updateSelectionFrameEnd(myCurrentMouseCoords, getCurrentPanelCoords(), null);
			}
		}

		/**
		 * Job created by pressing Ctrl: a click toggles rows into or out of the branch selection,
		 * and a drag from a row that is main after the click starts a frame selection. The job
		 * ends when both the mouse and Ctrl are up.
		 */
		private class AdditiveSelectionJob extends MouseStartedFrameSelectionJobBase
		{
			private boolean myIsMouseDown = false;
			private boolean myIsCtrlDown = false;
			private boolean myShouldFrameSelectionStartOnDrag = false;

			private AdditiveSelectionJob()
			{
				super();
			}

			@Override
			public void onMouseDown(Event event)
			{
				super.onMouseDown(event);
				myIsMouseDown = true;
				if ((event.stateMask & SWT.CTRL) == 0) // if not Control hold
				{
					finishJob();
					return;
				}
				ListItem listItem = (ListItem) event.data;
				// Branch rows are removed, unselected rows become main with the old main moved
				// into the branches, and main or sub rows stay as they are.
				if (listItem.getSelected() == SelectionState.BRANCH)
				{
					setBranchSelected(listItem, false);
				}
				else if (listItem.getSelected() == SelectionState.UNSELECTED)
				{
					setMainSelected(listItem, true, true, true);
				}
				// A frame starts on drag only if the row is main after the click; an unselected
				// row that could not become main (not branch selectable) stays unselected and
				// gives no frame.
				myShouldFrameSelectionStartOnDrag = listItem.getSelected() == SelectionState.MAIN;
			}

			@Override
			public void onMouseUp(boolean mouseExit)
			{
				myIsMouseDown = false;
				if (!myIsCtrlDown)
					finishJob();
			}

			@Override
			public void onCtrlDown()
			{
				myIsCtrlDown = true;
				updateMouseCursor();
			}

			@Override
			public void onCtrlUp()
			{
				myIsCtrlDown = false;
				if (!myIsMouseDown)
					finishJob();
			}

			@Override
			public void finish()
			{
				super.finish();
				// Cursors of rows that cannot be branch selected change with the job's state, so
				// they are refreshed when it ends.
				updateMouseCursor();
			}

			@Override
			public void onDragStarted(Event event)
			{
				if (myShouldFrameSelectionStartOnDrag)
				{
					getFrameSelector().startFrameSelection();
					mySelectionRectangle.setVisible(true);
					updateSelectionRectangle(event);
					updateMouseCursor();
				}
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				if (getFrameSelector().isFrameSelectionMode())
					updateSelectionRectangle(event);
			}

			@Override
			public void onDragFinished()
			{
				super.onDragFinished();
				if (getFrameSelector().isFrameSelectionMode())
				{
					mySelectionRectangle.setVisible(false);
					getFrameSelector().finishFrameSelection();
					updateMouseCursor();
				}
			}

			@Override
			public boolean isMouseEnabledOverNonBranchSelectable()
			{
				// Only while a frame is dragged may the mouse act over rows that cannot be branch
				// selected.
				return getFrameSelector().isFrameSelectionMode();
			}
		}

		/**
		 * Drag and drop of the selected branches. Each pointer event picks either a category to
		 * drop into (myTargetItemUnder) or a gap between two rows (myTargetItemBefore), updates
		 * highlights and the paste target, and a release without escape or mouse exit moves the
		 * selection there.
		 */
		private class MoveJob extends InputJobBase
		{
			private ListItem myTargetItemUnder = null;
			private ListItem myTargetItemBefore = null;
			private int myTargetBetweenX;
			private int myTargetBetweenY;
			private boolean myShadowLeftHalf = false;
			private boolean myShadowRightHalf = false;
			private Control myStartControl;
			private ListItem myPasteTarget;
			private boolean myForceAfterCategory;
			private final ChildrenHighlighter myMajorHighlighter = new ChildrenHighlighter(
					HighlightState.MOVE_SIBLING);
			private final ChildrenHighlighter myMinorHighlighter = new ChildrenHighlighter(
					HighlightState.MOVE_MINOR_SIBLING);
			private boolean myIsEscaped = false;
			private TargetUnfolder myTargetUnfolder = null;

			private MoveJob()
			{
				super();
			}

			@Override
			public void onMouseDown(Event event)
			{
				// Cursor feedback goes to the control where the press began, and doFinish resets
				// that control's cursor.
				myStartControl = (Control) event.widget;
				processEvent(event);
			}

			@Override
			public void onDragStarted(Event event)
			{
				processEvent(event);
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				processEvent(event);
			}

			private void processEvent(Event event)
			{
				if (myIsEscaped)
					return;
				Point location = coordsAtListPanel(event);
				updateScroller(location);
				// Drawing is suspended while highlights change and resumed at the end of this
				// method, so one pointer event yields one repaint.
				getListPanel().setRedraw(false);
				Point listPanelSize = getListPanel().getSize();
				ListItem itemUnder = null;
				ListItem itemBefore = null;
				ListItem itemAfter = null;
				boolean overMainSelected = false;
				for (Map.Entry<ListItem, EditorPanel> editorEntry : myEditorPanels.entrySet())
				{
					ListItem listItem = editorEntry.getKey();
					IRowEditor rowEditor = editorEntry.getValue().getRowEditor();
					if (!rowEditor.asControl().getVisible())
						continue;
					Rectangle editorBounds = rowEditor.asControl().getBounds();
					// A row's sensitive area skips 2 pixels at its top and bottom: bounds at y
					// 100, height 30 give y 102 to 127. A pointer in the 7 pixels above (95 to
					// 101) marks the gap above that row, and in the 7 below (128 to 134) the gap
					// below it.
					int sensitiveY = editorBounds.y + 2;
					int sensitiveHeight = editorBounds.height - 4;
					if (location.x < editorBounds.x || location.x >= editorBounds.x + editorBounds.width
							|| location.y < sensitiveY || location.y >= sensitiveY + sensitiveHeight)
					{
						// Outside the panel horizontally nothing is targeted.
						if (location.x < 0 || location.x >= listPanelSize.x)
							continue;
						if (location.y < sensitiveY && location.y >= sensitiveY - 7)
						{
							itemAfter = listItem;
							continue;
						}
						if (location.y >= sensitiveY + sensitiveHeight
								&& location.y < sensitiveY + sensitiveHeight + 7)
						{
							itemBefore = listItem;
							continue;
						}
						continue;
					}
					// Inside a row: a selected row gives no target but records whether it is the
					// main row; an unselected category is dropped into; an unselected product
					// gives the gap below it for the lower half and above it for the upper half.
					itemBefore = null;
					itemAfter = null;
					overMainSelected = listItem.getSelected() == SelectionState.MAIN;
					if (listItem.getSelected() != SelectionState.UNSELECTED)
						break;
					if (listItem instanceof CategoryListItemBase)
					{
						itemUnder = listItem;
						break;
					}
					if (location.y >= editorBounds.y + (editorBounds.height / 2))
						itemBefore = listItem;
					else
						itemAfter = listItem;
					break;
				}
				// y of the gap line: 3 pixels above the row after the gap, or right below the row
				// before it.
				if (itemAfter != null)
				{
					Rectangle editorBounds = myEditorPanels.get(itemAfter).getRowEditor().asControl().getBounds();
					myTargetBetweenY = editorBounds.y - 3;
				}
				else if (itemBefore != null)
				{
					Rectangle editorBounds = myEditorPanels.get(itemBefore).getRowEditor().asControl().getBounds();
					myTargetBetweenY = editorBounds.y + editorBounds.height;
				}
				boolean isItemBeforeVisible = false;
				boolean isItemAfterVisible = false;
				ListItem newTargetItemUnder = null;
				ListItem newTargetItemBefore = null;
				ListItem pasteTarget = null;
				boolean forceAfterCategory = false;
				CategoryListItemBase highlightChildrenOf = null;
				CategoryListItemBase minorHighlightChildrenOf = null;
				if (itemUnder != null)
				{
					newTargetItemUnder = itemUnder;
				}
				else if ((itemAfter != null) || (itemBefore != null))
				{
					// Only the row after the gap is known, so the flat list is scanned for the row
					// before it; this stays null when the row after is the first row.
					if (itemBefore == null)
					{
						Iterator<ListItem> it = myListItems.getListItems().iterator();
						ListItem previousItem = null;
						while (true)
						{
							ListItem currentItem = it.next();
							if (currentItem == itemAfter)
								break;
							previousItem = currentItem;
						}
						itemBefore = previousItem;
					}
					// The row after the gap, or null when the row before is the last row.
					if (itemAfter == null)
					{
						Iterator<ListItem> it = myListItems.getListItems().iterator();
						while (it.hasNext() && it.next() != itemBefore);
						if (it.hasNext())
							itemAfter = it.next();
					}
					isItemBeforeVisible = (itemBefore != null) && itemBefore.isVisible();
					isItemAfterVisible = (itemAfter != null) && itemAfter.isVisible();
					// An unselected row above the gap is a valid target. If it is selected and the
					// row below is its sibling or its child, the gap lies inside the moved
					// selection and is refused. Otherwise the selected row ends a deeper branch,
					// and the drop goes after its ancestor at the level of the row below.
					if (itemBefore != null)
					{
						if (itemBefore.getSelected() == SelectionState.UNSELECTED)
						{
							newTargetItemBefore = itemBefore;
						}
						else if (!isItemAfterVisible || ((itemBefore.getParent() == itemAfter.getParent())
								|| (itemAfter.getParent() == itemBefore)))
						{
							// if selected, don't paste
						}
						else
						{
							newTargetItemBefore = itemBefore;
							forceAfterCategory = true;
							ListItem itemBeforeItemAfter = itemBefore;
							while (itemBeforeItemAfter.getParent() != itemAfter.getParent())
							{
								itemBeforeItemAfter = itemBeforeItemAfter.getParent();
							}
							pasteTarget = itemBeforeItemAfter;
							highlightChildrenOf = itemBeforeItemAfter.getParent();
						}
					}
				}
				// First guess at where the gap line starts; it is evaluated again once the
				// highlights below are set.
				evaluateTargetBetweenX(itemBefore, itemAfter, true);
				// Midpoint of the gap line from its start to the panel's right edge: with the line
				// at x 30 in a 330-pixel panel, the left half ends at 30 + 150 = 180.
				boolean overLeftHalf = location.x < (myTargetBetweenX + ((listPanelSize.x - myTargetBetweenX) / 2));
				// The no-entry cursor shows when there is no target, except over the main row
				// itself.
				myStartControl.setCursor((newTargetItemUnder != null) || (newTargetItemBefore != null)
						|| overMainSelected ? null : Display.getCurrent().getSystemCursor(SWT.CURSOR_NO));
				// Highlight states are written only on change, since each write reaches the row
				// editor.
				if (newTargetItemUnder != myTargetItemUnder)
				{
					if (myTargetItemUnder != null)
						myTargetItemUnder.setHighlighted(HighlightState.NO_HIGHLIGHT);
					myTargetItemUnder = newTargetItemUnder;
					if (myTargetItemUnder != null)
						myTargetItemUnder.setHighlighted(HighlightState.MOVE_TARGET);
				}
				if (newTargetItemBefore != myTargetItemBefore)
				{
					myTargetItemBefore = newTargetItemBefore;
					redrawListPanel();
				}
				myShadowLeftHalf = false;
				myShadowRightHalf = false;
				// Works out the paste target and whether pasted items become siblings of it
				// (forced after it) or children of it, unless the refused-selection case above has
				// already chosen one.
				if ((pasteTarget == null) && ((myTargetItemUnder != null) || (myTargetItemBefore != null)))
				{
					boolean asTargetSibling;
					if (myTargetItemUnder == null)
					{
						pasteTarget = myTargetItemBefore;
						if (isItemAfterVisible)
						{
							// Rows on both sides share a parent: paste as their sibling after the
							// row above.
							if (itemBefore.getParent() == itemAfter.getParent())
							{
								asTargetSibling = true;
							}
							else if (itemAfter.getParent() == itemBefore)
							{
								asTargetSibling = false;
							}
							else
							{
								// The row above closes a deeper branch. Over the left half the
								// drop goes after the ancestor at the lower row's level, and over
								// the right half after the row above among its siblings; the other
								// half of the line is shadowed, and the siblings of the rejected
								// choice get the minor highlight.
								asTargetSibling = true;
								ListItem itemBeforeItemAfter = pasteTarget;
								while (true)
								{
									if (itemBeforeItemAfter.getParent() != itemAfter.getParent())
									{
										itemBeforeItemAfter = itemBeforeItemAfter.getParent();
										continue;
									}
									if (isItemBeforeVisible)
									{
										if (overLeftHalf)
										{
											myShadowRightHalf = true;
											minorHighlightChildrenOf = pasteTarget.getParent();
											pasteTarget = itemBeforeItemAfter;
										}
										else
										{
											myShadowLeftHalf = true;
											minorHighlightChildrenOf = itemBeforeItemAfter.getParent();
										}
									}
									else
									{
										pasteTarget = itemBeforeItemAfter;
									}
									break;
								}
							}
						}
						else
						{
							// No visible row follows, so the drop goes after the row above unless
							// the next row is its own child.
							asTargetSibling = (itemAfter == null) || (itemAfter.getParent() != itemBefore);
						}
						forceAfterCategory = asTargetSibling;
						// The major highlight marks the rows that will become siblings of the
						// pasted items: the target's siblings, or the category's children when
						// pasting into it.
						highlightChildrenOf = asTargetSibling ? pasteTarget.getParent()
								: (CategoryListItemBase) pasteTarget;
					}
					else
					// if myTargetItemUnder != null
					{
						// Dropping onto a category pastes into it, and its children get the major
						// highlight.
						pasteTarget = myTargetItemUnder;
						forceAfterCategory = false;
						highlightChildrenOf = pasteTarget instanceof CategoryListItemBase
								? (CategoryListItemBase) pasteTarget : pasteTarget.getParent();
					}
				}
				myPasteTarget = pasteTarget;
				myForceAfterCategory = forceAfterCategory;
				myMajorHighlighter.setParent(highlightChildrenOf);
				myMinorHighlighter.setParent(minorHighlightChildrenOf);
				// Re-evaluated after the highlights changed, because with checkHighlighted only
				// highlighted neighbours set the line's start.
				if (!myShadowRightHalf && !myShadowLeftHalf)
					evaluateTargetBetweenX(itemBefore, itemAfter, true);
				redrawListPanel();
				getListPanel().setRedraw(true);
				getListPanel().update();
				// A new unfolder is made on every event over a folded category with children, and
				// each timer fires only if its unfolder is still current, so the category unfolds
				// 600 ms after the last pointer event over it.
				myTargetUnfolder = (myTargetItemUnder != null) && (myTargetItemUnder instanceof CategoryListItemBase)
						&& ((CategoryListItemBase) myTargetItemUnder).hasChildren()
						&& ((CategoryListItemBase) myTargetItemUnder).isFolded() ? new TargetUnfolder() : null;
			}

			/**
			 * The line starts at the smaller indent of the visible neighbours (e.g. 40 and 20 give
			 * 20). With checkHighlighted, only highlighted neighbours count. -1 marks "none yet"
			 * and ends as 0.
			 */
			private void evaluateTargetBetweenX(ListItem itemBefore, ListItem itemAfter, boolean checkHighlighted)
			{
				myTargetBetweenX = -1;
				if ((itemBefore != null) && itemBefore.isVisible())
				{
					if (!checkHighlighted || (itemBefore.getHighlighted() != HighlightState.NO_HIGHLIGHT))
						myTargetBetweenX = itemBefore.getIndent();
				}
				if ((itemAfter != null) && itemAfter.isVisible())
				{
					if (!checkHighlighted || (itemAfter.getHighlighted() != HighlightState.NO_HIGHLIGHT))
					{
						if ((myTargetBetweenX == -1) || (myTargetBetweenX > itemAfter.getIndent()))
							myTargetBetweenX = itemAfter.getIndent();
					}
				}
				if (myTargetBetweenX == -1)
					myTargetBetweenX = 0;
			}

			public void onPaint(GC gc, BlocksPainter branchBlocksPainter)
			{
				if (myIsEscaped)
					return;
				// Branch frames are drawn in the moved color, 2 pixels wider and 1 taller than the
				// rows.
				branchBlocksPainter.paintFrames(2, 1,
						new BranchFramePainter(getMovedBranchSelectedFrameColor()));
				if (myMainSelectedListItem.isVisible())
				{
					gc.setBackground(getMovedMainSelectedFrameColor());
					gc.fillRectangle(getMainSelectedFrameBounds());
				}
				if (myTargetItemBefore != null)
				{
					// The gap line is 3 pixels high from its start to the panel's right edge; with
					// the line at x 30 in a 330-pixel panel it is 300 long and each shadowed half
					// is 150.
					int targetBetweenLength = getListPanel().getSize().x - myTargetBetweenX;
					gc.setBackground(myConfig.getColors().get("product.move.target"));
					gc.fillRectangle(myTargetBetweenX, myTargetBetweenY, targetBetweenLength, 3);
					if (myShadowLeftHalf)
					{
						gc.setBackground(myConfig.getColors().get("product.move.minor.target"));
						gc.fillRectangle(myTargetBetweenX, myTargetBetweenY, targetBetweenLength / 2, 3);
					}
					if (myShadowRightHalf)
					{
						gc.setBackground(myConfig.getColors().get("product.move.minor.target"));
						gc.fillRectangle(myTargetBetweenX + (targetBetweenLength / 2), myTargetBetweenY,
								targetBetweenLength / 2, 3);
					}
				}
			}

			@Override
			public void finish()
			{
				// An escaped job has already been cleaned up by escape.
				super.finish();
				if (myIsEscaped)
					return;
				doFinish();
			}

			private void doFinish()
			{
				if (myIsEscaped)
					return;
				stopScroller();
				myTargetUnfolder = null;
				getListPanel().setRedraw(false);
				// Highlights are cleared inside try so drawing is resumed even if clearing fails.
				try
				{
					if (myTargetItemUnder != null)
					{
						myTargetItemUnder.setHighlighted(HighlightState.NO_HIGHLIGHT);
						myTargetItemUnder = null;
					}
					if (myTargetItemBefore != null)
					{
						myTargetItemBefore = null;
					}
					myMajorHighlighter.clearHighlight();
					myMinorHighlighter.clearHighlight();
				}
				finally
				{
					redrawListPanel();
					getListPanel().setRedraw(true);
					getListPanel().update();
				}
				myStartControl.setCursor(null);
			}

			@Override
			public void onMouseUp(boolean cancelled)
			{
				// Finishing first clears highlights and the job, so the move runs with no job
				// active and sees normal rows.
				finishJob();
				if (myIsEscaped)
					return;
				// The parameter receives isMouseExit, so leaving the control cancels the drop;
				// otherwise the current selection is moved relative to the paste target, which
				// becomes main first because the pasters place items relative to the main row.
				if (!cancelled && (myPasteTarget != null))
				{
					Branches branches = new Branches(getSortedSelectedItems(), myMainSelectedListItem);
					setMainSelected(myPasteTarget);
					moveBranches(branches, myForceAfterCategory);
				}
			}

			public void escape()
			{
				// Cleans up now, but the job stays current until the release, which then only
				// finishes it.
				doFinish();
				myIsEscaped = true;
			}

			/**
			 * Highlights all children of one category with one state, skipping the drop target.
			 * Changing parent clears the old children first, and clearing only resets children
			 * still in this state, so the major and minor highlighters never erase each other's
			 * marks.
			 */
			private class ChildrenHighlighter
			{
				private final HighlightState myHighlightState;
				private CategoryListItemBase myParent = null;

				public ChildrenHighlighter(HighlightState highlightState)
				{
					myHighlightState = highlightState;
				}

				public void setParent(CategoryListItemBase parent)
				{
					if (parent != myParent)
					{
						clearHighlight();
						myParent = parent;
					}
					if (myParent != null)
					{
						for (ListItem child : myParent.getChildren())
							if (child != myTargetItemUnder)
								child.setHighlighted(myHighlightState);
					}
				}

				private void clearHighlight()
				{
					if (myParent == null)
						return;
					for (ListItem child : myParent.getChildren())
						if (child.getHighlighted() == myHighlightState)
							child.setHighlighted(HighlightState.NO_HIGHLIGHT);
				}
			}

			/**
			 * Arms a one-shot timer; when it fires it unfolds the drop target only if this
			 * unfolder is still current.
			 */
			private class TargetUnfolder
			{
				public TargetUnfolder()
				{
					Display.getCurrent().timerExec(MOVE_AUTO_UNFOLD_DELAY, new Runnable()
					{
						@Override
						public void run()
						{
							if (myTargetUnfolder != TargetUnfolder.this)
								return;
							setItemFolded((CategoryListItemBase) myTargetItemUnder, false);
						}
					});
				}
			}
		}

	}

	/**
	 * Snapshot pair used as the value of the attribute edit operations: the own attribute
	 * declarations and the type-specific extra data.
	 */
	private class AttributeDeclarationsContainer<S>
	{
		private final ProductAttributeDeclarationSet myAttributeDeclarations;
		private final S mySpecifics;

		public AttributeDeclarationsContainer(ProductAttributeDeclarationSet attributeDeclarations, S specifics)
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
	 * Solid-line frame painter used for branch blocks; onPaint adds inner vertical lines on top.
	 */
	private class BranchFramePainter extends FrameRectanglePainter {
		public BranchFramePainter(Color color) {
			super(color, SWT.LINE_SOLID);
		}
	}

	/**
	 * Item of repeated lists, that reflects (with number of properties)
	 * one category.
	 */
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

	/**
	 * Simple class for creating new list data, using methods
	 * existing in ProductList class.
	 *
	 */
	private class InitialFiller extends ModelDataFiller {
		private InitialFiller() {
			super();
		}

		@Override
		protected void beforeClearListItems() {}

		@Override
		protected void populate(int unfoldDepth) {
			// The root is unfolded to the requested depth, then the rows are handed to the
			// navigation panel with no main row and with column ratios re-evaluated.
			if (unfoldDepth > 0)
				unfoldBranch(getRootItem(), unfoldDepth);
			resetModelData(null, true);
		}
	}

	/**
	 * Collects blocks of rows flagged as siblings of the main row and keeps the first such row
	 * editor that can paint field separators; onPaint uses it to draw separators across those
	 * blocks.
	 */
	private class SiblingBlocksPainter extends BlocksPainter {
		private IFieldSeparatorsPainter myFieldSeparatorsPainter = null;

		public SiblingBlocksPainter(GC gc) {
			super(gc);
		}

		@Override
		protected boolean isItemNeeded(final ListItem listItem) {
			boolean result = listItem.isSiblingSelected();
			if (result && myFieldSeparatorsPainter == null) {
				IRowEditor rowEditor = myEditorPanels.get(listItem).getRowEditor();
				if (rowEditor instanceof IFieldSeparatorsPainter)
					myFieldSeparatorsPainter = (IFieldSeparatorsPainter) rowEditor;
			}
			return result;
		}

		public IFieldSeparatorsPainter getFieldSeparatorsPainter() {
			return myFieldSeparatorsPainter;
		}
	}

	/**
	 * Block painter that fills the 3-pixel gap above each row of a block and, in fillFrames,
	 * 2-pixel strips at the block's left and right edges with one background color.
	 */
	private abstract class FilledBlocksPainter extends BlocksPainter {
		public FilledBlocksPainter(GC gc) {
			super(gc);
		}

		@Override
		protected void processItemPreSpace(ListItem listItem) {
			paintPreItemSpace(listItem, getGC(), getBackgroundColor());
		}

		public void fillFrames() {
			paintFrames(2, 0, new FramePainter() {
				@Override
				public void drawFrame(GC gc, Rectangle frame) {
					gc.setBackground(getBackgroundColor());
					// For a frame at x 8 with width 104, the strips cover x 8 to 9 and 8 + 104 + 1
					// - 2 = 111 to 112.
					gc.fillRectangle(frame.x, frame.y, 2, frame.height + 1);
					gc.fillRectangle(frame.x + frame.width + 1 - 2, frame.y, 2, frame.height + 1);
				}
			});
		}

		abstract protected Color getBackgroundColor();
	}

	/**
	 * Draws one block's frame; blocks are handed to it by BlocksPainter.paintFrames.
	 */
	private static interface FramePainter {
		public void drawFrame(GC gc, Rectangle frame);
	}

	/**
	 * Feeds every visible row, from the first visible one, through a fixed list of block painters
	 * (branch, clipboard, move target, sibling, minor sibling, same-kind sibling, sub selection),
	 * then draws their frames in layering order and finally the frame-selection outline and the
	 * move job's marks on top.
	 */
	private void onPaint(GC gc) {
		// -1 means the navigation panel shows no rows.
		if (getBeginVisibleModelDataIndex() == -1)
			return;

		final ListIterator<ListItem> listIterator = myListItems.listIterator(getBeginVisibleModelDataIndex());

		ListItem frameBlockBeginItem = null;
		ListItem frameBlockEndItem = null;
		Integer frameBlockStartX = null;

		final ArrayList<BlocksPainter> blocksPainters = new ArrayList<BlocksPainter>();

		// Kept in a field so BorderMoveStarter and MoveJob can hit-test and redraw the branch
		// blocks between paints.
		myBranchBlocksPainter = new BlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() != SelectionState.BRANCH &&
					listItem.getSelected() != SelectionState.MAIN)
					return false;
				return true;
			}

			@Override
			protected void processItemPreSpace(ListItem listItem) {
				paintPreItemSpace(listItem, gc, getBranchSelectedColor());
			}
		};
		blocksPainters.add(myBranchBlocksPainter);

		BlocksPainter clipboardBlocksPainter = new BlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				return isItemInClipboard(listItem);
			}
		};
		blocksPainters.add(clipboardBlocksPainter);

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_TARGET)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.target.background");
			}
		});

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_SIBLING)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.sibling.background");
			}

			@Override
			protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
				if (listItem.getParent() == previousListItem &&
					previousListItem.getHighlighted() == HighlightState.MOVE_TARGET)
					return true;
				return false;
			}
		});

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_MINOR_SIBLING)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.minor.sibling.background");
			}
		});

		final SiblingBlocksPainter siblingBlocksPainter = new SiblingBlocksPainter(gc);
		blocksPainters.add(siblingBlocksPainter);

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.SUB)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return getSubSelectedColor();
			}

			@Override
			protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
				if (listItem.getParent() == previousListItem)
					return true;
				return false;
			}
		});

		while (listIterator.hasNext()) {
			ListItem listItem = listIterator.next();
			// Rows are visited in display order from the first visible one, and the first row
			// without a shown editor ends the visible part.
			if (!listItem.isVisible())
				break;

			for (BlocksPainter blocksPainter : blocksPainters)
				blocksPainter.processItem(listItem);

			// The frame-selected rows form one run; its first and last rows and its smallest x are
			// tracked for the outline.
			if (listItem.isFrameSelected()) {
				if (frameBlockBeginItem == null)
					frameBlockBeginItem = listItem;

				int itemStartX = getRowEditor(listItem).asControl().getLocation().x;
				if (frameBlockStartX == null || itemStartX < frameBlockStartX)
					frameBlockStartX = itemStartX;

				frameBlockEndItem = listItem;
			}
		}

		for (BlocksPainter blocksPainter : blocksPainters) {
			if (blocksPainter instanceof FilledBlocksPainter)
				((FilledBlocksPainter) blocksPainter).fillFrames();
		}

		// Branch blocks get a frame 2 pixels wider and 1 taller than the rows, plus a vertical
		// line in the branch color just inside each side.
		myBranchBlocksPainter.paintFrames(2, 1, new BranchFramePainter(getBranchSelectedFrameColor()) {
			@Override
			public void drawFrame(GC gc, Rectangle frame) {
				super.drawFrame(gc, frame);

				gc.setBackground(getBranchSelectedColor());
				// vertical lines
				gc.fillRectangle(frame.x + 1, frame.y + 1, 1, frame.height - 1);
				gc.fillRectangle(frame.x + frame.width + 1 - 2, frame.y + 1, 1, frame.height - 1);
			}
		});

		if (siblingBlocksPainter.getFieldSeparatorsPainter() != null) {
			siblingBlocksPainter.paintFrames(0, 0, new FramePainter() {
				@Override
				public void drawFrame(GC gc, Rectangle frame) {
					siblingBlocksPainter.getFieldSeparatorsPainter().paintFieldSeparators(gc, frame.y, frame.height, getListPanel(), true);
				}
			});
		}

		if (myMainSelectedListItem.isVisible()) {
			gc.setBackground(getMainSelectedFrameColor());
			gc.fillRectangle(getMainSelectedFrameBounds());
		}

		// Move availability depends on the branch blocks rebuilt just above.
		myInputDispatcher.updateMoveAvailability();

		// Clipboard blocks get the crawling dashed frame.
		clipboardBlocksPainter.paintFrames(2, 1, myClipboardBorderBlinker);

		if (frameBlockBeginItem != null) {
			gc.setLineWidth(2);
			gc.setForeground(getFrameSelectedFrameColor());

			Point beginLocation = getRowEditor(frameBlockBeginItem).asControl().getLocation();
			Rectangle endBounds = getRowEditor(frameBlockEndItem).asControl().getBounds();

			// The outline sits 2 pixels outside the run: for a run whose smallest x is 20, x1 is
			// 18, and the line is drawn 1 pixel inward from there.
			int x1 = frameBlockStartX - 2;
			int y1 = beginLocation.y - 2;
			int x2 = endBounds.x + endBounds.width + 2;
			int y2 = endBounds.y + endBounds.height + 2;

			gc.drawLine(x1 + 1, y1, x1 + 1, y2);
			gc.drawLine(x2 - 1, y1, x2 - 1, y2);

			int blockBeginIndex = myListItems.indexOf(frameBlockBeginItem);
			// The top and bottom edges are drawn only where the run really begins or ends in the
			// whole list, so a run continuing past the visible rows shows an open side.
			if (blockBeginIndex == 0 || !myListItems.get(blockBeginIndex - 1).isFrameSelected())
				gc.drawLine(x1, y1 + 1, x2, y1 + 1);

			int blockEndIndex = myListItems.indexOf(frameBlockEndItem);
			if (blockEndIndex == myListItems.size() - 1 || !myListItems.get(blockEndIndex + 1).isFrameSelected())
				gc.drawLine(x1, y2 - 1, x2, y2 - 1);
		}

		// The move job draws last, above every frame.
		getInputDispatcher().onPaint(gc, myBranchBlocksPainter);
	}

	/**
	 * The editor bounds grown by 2 pixels on each side: (10, 20, 100, 30) becomes (8, 18, 104,
	 * 34). Null when the main row is not shown, so callers check visibility first.
	 */
	private Rectangle getMainSelectedFrameBounds() {
		if (!myMainSelectedListItem.isVisible())
			return null;
		final Rectangle result = getMainRowEditor().asControl().getBounds();
		result.x -= 2;
		result.y -= 2;
		result.width += 4;
		result.height += 4;
		return result;
	}

	/**
	 * Fills the 3-pixel strip directly above a row, the spacing between rows.
	 */
	private void paintPreItemSpace(ListItem listItem, GC gc, Color color) {
		Rectangle frame = getRowEditor(listItem).asControl().getBounds();
		frame.y -= 3;
		frame.height = 3;

		gc.setBackground(color);
		gc.fillRectangle(frame);
	}

	/**
	 * Colors are looked up by key on every call, so a changed configuration shows at the next
	 * paint.
	 */
	private Color getBackgroundColor() { return myConfig.getColors().get("product.background"); }
	private Color getMainSelectedFrameColor() { return myConfig.getColors().get("product.selected.main.frame"); }
	private Color getMovedMainSelectedFrameColor() { return myConfig.getColors().get("product.selected.main.frame.moved"); }
	private Color getFrameSelectedFrameColor() { return myConfig.getColors().get("product.selected.frame.frame"); }
	private Color getCutFrameColor() { return myConfig.getColors().get("product.selected.cut.frame"); }
	private Color getBranchSelectedFrameColor() { return myConfig.getColors().get("product.selected.branch.frame"); }
	private Color getMovedBranchSelectedFrameColor() { return myConfig.getColors().get("product.selected.branch.frame.moved"); }
	private Color getSubSelectedColor() { return myConfig.getColors().get("product.roweditor.selected.sub.background"); }
	private Color getBranchSelectedColor() { return myConfig.getColors().get("product.roweditor.selected.branch.background"); }

	private void onKeyDown(KeyEvent event) {
		// Only Shift, Ctrl and Alt count as modifiers here.
		int modifiers = event.stateMask & (SWT.SHIFT | SWT.CTRL | SWT.ALT);

		// While a row is edited the editor owns the keys; only a bare Esc is handled, to escape
		// the field or the row.
		if (getRowEditSupport().isEditing()) {
			if (modifiers == 0 && event.keyCode == SWT.ESC)
				getFieldEditSupport().escapeEditing();
			return;
		}

		// Any key other than Page Up or Page Down breaks a run of page moves.
		if (event.keyCode != SWT.PAGE_DOWN && event.keyCode != SWT.PAGE_UP)
			getPageNavigator().clearPageContinue();

		switch (event.keyCode) {
			case SWT.ESC:
				// Esc cancels a running job first, else clears the clipboard, and only when
				// neither applies folds the main row.
				if (getInputDispatcher().hasJob()) {
					getInputDispatcher().onEscPressed();
				}
				else if (!clearClipboard())
					myRowFoldBehavior.onEscPressed();
				break;

			case SWT.SHIFT:
				// A bare Shift starts a Shift job; with other modifiers it only reaches a running
				// job.
				if (getInputDispatcher().hasJob() || modifiers == 0) {
					getInputDispatcher().onShiftDown();
				}
				break;

			case SWT.CTRL:
				getInputDispatcher().onCtrlDown();
				break;

			default:
				// Enter creates rows: plain makes a product, Alt the next category, Alt+Shift a
				// sub category; ignored while a job runs.
				if (event.character == SWT.CR) {
					if (getInputDispatcher().hasJob())
						break;
					switch (modifiers) {
						case 0:			createProduct(); break;
						case SWT.ALT:	createNextCategory(); break;
						case SWT.ALT | SWT.SHIFT:	createSubCategory(); break;
					}
					break;
				}

				switch (modifiers) {
					case 0:
						if (getInputDispatcher().hasJob())
							break;

						// Plain navigation keys count as a UI change, so the next Shift job starts
						// a new frame instead of resuming the old one.
						getInputDispatcher().onUIModified();
						switch (event.keyCode) {
							case SWT.BS:
								selectMainSelectedParent();
								break;
							case SWT.TAB:
								myRowFoldBehavior.onTabPressed();
								break;
							case ' ':
								setMainSelectedFolded(null);
								break;
							case SWT.DEL:
								deleteSelected();
								break;
							case SWT.ARROW_UP:
								myRowFoldBehavior.onArrowUpPressed();
								break;
							case SWT.ARROW_DOWN:
								myRowFoldBehavior.onArrowDownPressed();
								break;
							case SWT.ARROW_LEFT:
								myRowFoldBehavior.onArrowLeftPressed();
								break;
							case SWT.ARROW_RIGHT:
								myRowFoldBehavior.onArrowRightPressed();
								break;
							case SWT.PAGE_UP:
								getPageNavigator().selectedModelDataPageBackward();
								break;
							case SWT.PAGE_DOWN:
								getPageNavigator().selectedModelDataPageForward();
								break;
							case SWT.HOME:
								moveSelectionToBegin();
								break;
							case SWT.END:
								moveSelectionToEnd();
								break;
						}
						break;

					case SWT.SHIFT:
						// Shift with navigation keys extends a running Shift frame selection.
						getInputDispatcher().onShiftPlusKeyPressed(event.keyCode);
						break;
				}
				break;
		}
	}

	private void onKeyUp(KeyEvent event) {
		switch (event.keyCode) {
		case SWT.SHIFT:
			getInputDispatcher().onShiftUp();
			break;
		case SWT.CTRL:
			getInputDispatcher().onCtrlUp();
			break;
		}
	}

	/**
	 * null toggles the main category's fold state; true or false sets it. A product main row is
	 * left alone.
	 */
	private void setMainSelectedFolded(Boolean folded) {
		if (myMainSelectedListItem instanceof CategoryListItemBase)
			setItemFolded((CategoryListItemBase) myMainSelectedListItem, folded != null ? folded : !((CategoryListItemBase) myMainSelectedListItem).isFolded());
	}

	/**
	 * Left-arrow style step: an unfolded category folds; anything else moves the selection to its
	 * parent.
	 */
	private void walkTreeUp() {
		if (myMainSelectedListItem instanceof CategoryListItemBase && !((CategoryListItemBase) myMainSelectedListItem).isFolded())
			setItemFolded((CategoryListItemBase) myMainSelectedListItem, true);
		else
			selectMainSelectedParent();
	}

	/**
	 * Right-arrow style step: a folded category unfolds, an unfolded one with children selects its
	 * first child, and products are left alone.
	 */
	private void walkTreeDown() {
		if (myMainSelectedListItem instanceof CategoryListItemBase) {
			final CategoryListItemBase asCategory = (CategoryListItemBase) myMainSelectedListItem;
			if (asCategory.isFolded())
				setItemFolded(asCategory, false);
			else if (asCategory.hasChildren())
				setMainSelected(asCategory.getFirstChild());
		}
	}

	private void selectMainSelectedParent() {
		// The root has no parent to select.
		if (isRootSelected())
			return;
		setMainSelected(myMainSelectedListItem.getParent());
	}

	public void setModel(ProductModel model, int expandDepth, boolean preserveVisibility) {
		// The clipboard refers to rows of the old model, so it is emptied first.
		clearClipboard();

		// The filler is chosen before myModel changes, because preserving needs to know whether an
		// old list exists.
		final ModelDataFiller modelDataFiller = preserveVisibility && myModel != null ? new PreserveVisibilityFiller() : new InitialFiller();

		myModel = model;

		// Copied first because setModel(null) removes each panel's key from myEditorPanels during
		// the loop.
		LinkedList<EditorPanel> editorPanels = new LinkedList<EditorPanel>(myEditorPanels.values());
		for (EditorPanel editorPanel: editorPanels) {
			editorPanel.clearOwners();
			editorPanel.setModel(null);
		}
		myEditorPanels.clear();

		myRootEditorPanel.setModel(null);

		for (ListPanel listPanel : myListPanels)
			listPanel.setModelData(null, null);

		// Filling rebuilds the root and the rows and picks the new main selection.
		modelDataFiller.fill(expandDepth);

		GarbageCollector.requestGarbageCollection();
	}

	private void setItemFolded(CategoryListItemBase listItem, boolean folded) {
		// Takes focus so the list keeps key input after a fold click inside an editor.
		forceFocus();
		listItem.setFolded(folded);
		// If folding hid the main row (it was inside the folded branch), the folded category is
		// shown instead; otherwise the main row stays in view.
		final ListItem itemToShow = (myMainSelectedListItem != null && !myListItems.contains(myMainSelectedListItem.getItem())) ?
				listItem : myMainSelectedListItem;
		resetModelData(itemToShow, true, true);
	}

	@Override
	protected SelectablePanel createPanel(Composite parent) {
		final ListPanel result = new ListPanel(parent);
		// Every created panel is tracked so setModel can reset it.
		myListPanels.add(result);
		return result;
	}

	private void setMainSelected(ListItem listItem) {
		setMainSelected(listItem, false, false, true);
	}

	/**
	 * Changes the main row. Without preserveBranches the old main and all branches are unselected;
	 * with it the new row must be branch selectable, leaves the branch set, and the old main may
	 * join the branches. Sibling flags move to the new row's siblings, it is marked MAIN and
	 * scrolled into view if asked, and cursors and move states are refreshed.
	 */
	private void setMainSelected(ListItem listItem, boolean preserveBranches, boolean addOldMainToBranch, boolean makeVisible) {
		if (myMainSelectedListItem == listItem)
			return;

		if (preserveBranches) {
			if (!listItem.isBranchSelectable())
				return;

			if (listItem.getSelected() == SelectionState.BRANCH)
				myBranchSelectedListItems.remove(listItem);
			if (addOldMainToBranch)
				setBranchSelected(myMainSelectedListItem, true, false);
		} else {
			if (myMainSelectedListItem != null)
				myMainSelectedListItem.setSelected(SelectionState.UNSELECTED);
			clearBranchSelected();
		}

		setMainSiblingsSelected(false);
		myMainSelectedListItem = listItem;
		setMainSiblingsSelected(true);

		if (myMainSelectedListItem != null) {
			myMainSelectedListItem.setSelected(SelectionState.MAIN);
			selectModelDataItem(myMainSelectedListItem, false, makeVisible);
		}

		updateMouseCursor();
		getPageNavigator().clearPageContinue();
		getInputDispatcher().onUIModified();

		getMoveSupport().updateEnableStates();
		myInputDispatcher.updateMoveAvailability();
	}

	/**
	 * Flags or unflags the main row and every sibling of the same kind (categories or products) so
	 * the sibling painter can frame them; nothing is flagged for the root or with no main row.
	 */
	private void setMainSiblingsSelected(boolean selected) {
        if (myMainSelectedListItem == null || isRootSelected())
            return;

        CategoryListItemBase mainSelectedParent = myMainSelectedListItem.getParent();

        Iterable<? extends ListItem> siblings = myMainSelectedListItem instanceof CategoryListItem ?
                mainSelectedParent.getChildCategoryItems() : mainSelectedParent.getChildProductItems();

        for (final ListItem sibling: siblings) {
            sibling.setSiblingSelected(selected);
        }
    }

	/**
	 * Unselects every branch row and starts a new empty set, then refreshes the move states; safe
	 * before the first fill since the set may be null.
	 */
	private void clearBranchSelected() {
		if (myBranchSelectedListItems != null) {
			for (ListItem branchListItem : myBranchSelectedListItems)
				branchListItem.setSelected(SelectionState.UNSELECTED);
		}
		myBranchSelectedListItems = new LinkedHashSet<ProductList.ListItem>();
		getMoveSupport().updateEnableStates();
	}

	private void setBranchSelected(ListItem listItem, boolean isSelected) {
		setBranchSelected(listItem, isSelected, true);
	}

	/**
	 * Changes one row's branch selection and keeps the branch set, cursors, redraw and move states
	 * in step; doUpdateMouseCursor false lets bulk callers skip the cursor pass.
	 */
	private void setBranchSelected(ListItem listItem, boolean isSelected, boolean doUpdateMouseCursor) {
		if (isSelected) {
			listItem.setSelected(SelectionState.BRANCH);
			myBranchSelectedListItems.add(listItem);
		} else {
			listItem.setSelected(SelectionState.UNSELECTED);
			myBranchSelectedListItems.remove(listItem);
		}

		if (doUpdateMouseCursor)
			updateMouseCursor();
		
		getInputDispatcher().onUIModified();
		redrawListPanel();		

		getMoveSupport().updateEnableStates();
	}

	@Override
	public void redraw() {
		// Also redraws the list panel so the frames painted on it follow.
		super.redraw();
		redrawListPanel();
	}

	private void redrawListPanel() {
		getListPanel().redraw();
	}

	/**
	 * Each editor decides whether its mouse cursor is enabled from the current job and its row's
	 * selectability.
	 */
	private void updateMouseCursor() {
		for (EditorPanel editorPanel : myEditorPanels.values())
			editorPanel.updateMouseCursor();
	}

	public boolean unlock() {
		// Ends any input job and the current edit; false means the editor kept editing, so callers
		// abort.
		return unlock(false);
	}

	private boolean unlock(boolean lockCancelCreation) {
		// Locking stops an empty new row's failed validation from cancelling its creation while
		// the edit is finished; the lock is always released.
		if (lockCancelCreation)
			getFieldEditSupport().setCancelCreationLocked(true);
		try {
			getInputDispatcher().finishJob();

			return getRowEditSupport().finishEditing();
		} finally {
			if (lockCancelCreation)
				getFieldEditSupport().setCancelCreationLocked(false);
		}
	}

	public void createProduct() {
		if (ModeManager.getInstance().isProductTabReadOnly())
			return;

		if (!unlock(true))
			return;

		// A new product is placed after the main product, or first among the products of the main
		// category.
		insertProduct(null);
	}

	/**
	 * Root item of category branches
	 */
  private class RootListItem extends CategoryListItemBase
  {
    /**
     * Row for the model's root category, always the first row of the list.
     */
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
      // The root row shows only while the preference "show root product" is on.
      return Activator.getInstance().getPreferenceStore().getBoolean("ShowRootProduct") ? myRootPanelHeight : 0;
    }

    @Override
    public RowDefinition getRowDefinition()
    {
      return null;
    }
  }

	/**
	 * Item of repeated lists, that reflects (with number of properties)
	 * one product.
	 */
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
   * Inserts a product row next to the main selection and opens it for editing. A null product
   * means a new product, and only then is a create operation recorded; redo passes the existing
   * product and relies on the operation already being in the list.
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

    if (product == null)
    {
      myOperationList.add(new OperationCreateImpl(newItem.getItem(),
          myMainSelectedListItem.getItem(), false));
    }

    // The new row becomes main before editing starts, so the editor that starts is the new row's.
    resetModelData(newItem);

    getRowEditSupport().startEditing();

    getInputDispatcher().onUIModified();
  }

  public void createNextCategory()
  {
    if (!unlock(true))
      return;

    // The root has no siblings, so with the root selected the next category is made as its child.
    createCategory(isRootSelected());
  }

  public void createSubCategory()
  {
    // A product cannot take a sub category.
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

  /**
   * Inserts a category row as a child of the main row or as its next sibling and starts editing
   * it. With a product main row, a sibling category goes after the last category of the product's
   * parent, or becomes its first category when there is none.
   */
  private void insertCategory(boolean asChild, Category category)
  {
    if (!asChild && isRootSelected())
      return;

    if (myMainSelectedListItem instanceof ProductListItem)
    {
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

      category = null;
    }

    // As child it is placed first among the main category's categories; as sibling directly after
    // the main category.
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
    // The root row cannot be edited.
    if (isRootSelected())
      return;

    // Toggles: a running edit is finished, otherwise the last edited column opens.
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
   * Like unlock's edit step but without touching the input job; true when nothing was edited.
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

    // Built before the dialog opens so it captures the attributes as they were; only an OK result
    // records it.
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

    // Classed products edit one code per class in a dialog; others edit a single code.
    if (product.getAttributeSet().hasClasses())
    {
      final OperationEditClassCodesImpl operation = new OperationEditClassCodesImpl(product);

      final ClassifiedCodesDialog codesDialog = new ClassifiedCodesDialog(
          getShell(), myConfig, ModeManager.getInstance().isProductTabReadOnly());
      codesDialog.setInput(product.getAttributeSet());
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
      // A result of 0 is taken as confirm, and read-only mode records nothing.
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

    // Class editing is refused when a parent or children already have classes; the warning names
    // the parent, or lists the classed children joined by the separator message.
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

    // The dialog works on this container, which is written back to the item only on OK.
    ClassAttributeDeclarationContainer declarationContainer =
        item.getAttributeSet().getClassIDProcessor().createClassDeclarationContainer();

    classesDialog.setInput(declarationContainer);
    classesDialog.setListener(new DialogUIListener()
    {
      public void finished(int code)
      {
        if (code == SWT.OK)
        {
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
    // The root row has no image.
    if (isRootSelected())
      return;

    getRowEditSupport().chooseImage();
  }

  public void editColumnOfSelected(ColumnDefinition columnDef)
  {
    // Ignored in read-only mode and for the root row; otherwise a second call on the same column
    // closes it.
    if (ModeManager.getInstance().isProductTabReadOnly())
      return;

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

    // The cancel listener clears the check if finishing the edit cancels an in-progress creation:
    // the new row is then already gone and nothing is left to delete.
    final PerformCheck performCheck = new PerformCheck();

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
      // A row that could not finish editing is still deleted; the delete operation then keeps the
      // current operation so undo can reopen that edit.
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

    // After confirmation the edit is closed without validation before the rows go.
    getRowEditSupport().forceFinishEditing();

    deleteBranches(getSortedSelectedItems(), true, needEditor, null);
  }

  /**
   * Selected rows in display order, gathered by scanning the flat list rather than the selection
   * set.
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
   * Deletes the given branches from the model and the list and picks a new main row.
   * mainSelectedItem lets undo and redo name the main row by Item; null means the current main
   * row.
   */
  private void deleteBranches(Iterable<ListItem> branchRoots,
      boolean addOperation, boolean needEditor, Item mainSelectedItem)
  {
    ListItem mainSelectedListItem =
        mainSelectedItem == null ? myMainSelectedListItem :
        myListItems.get(mainSelectedItem);

    // Siblings are taken before deleting; getChildren returns a new list, so its indices stay
    // valid afterwards.
    List<ListItem> mainSelectedSiblings =
        mainSelectedListItem instanceof RootListItem ? null :
        mainSelectedListItem.getParent().getChildren();

    LinkedHashSet<ListItem> deletedItems = new LinkedHashSet<ListItem>();

    for (ListItem branchRoot : branchRoots)
    {
      // Descendants are collected before the root, which is the order OperationDeleteImpl.undo
      // walks backwards.
      if (branchRoot instanceof CategoryListItemBase)
        ((CategoryListItemBase)branchRoot).deleteChildren(deletedItems);

      branchRoot.getParent().deleteChildItem(branchRoot);

      deletedItems.add(branchRoot);
    }

    if (addOperation)
      myOperationList.add(new OperationDeleteImpl(
          listItems2items(deletedItems), listItems2items(branchRoots),
          myMainSelectedListItem.getItem(),
          needEditor ? myOperationList.getCurrentOperation() : null));

    ListItem newMainSelected;

    if (deletedItems.contains(mainSelectedListItem))
    {
      int mainSelectedIndex = mainSelectedSiblings.indexOf(mainSelectedListItem);

      newMainSelected = null;

      // The new main row is the first surviving sibling at or after the old main row, else the
      // nearest surviving one before it, else the parent. For siblings A, B, C with B main and B,
      // C deleted, the forward scan finds none and the backward scan picks A.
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

    // Removal from the flat list comes after choosing the new main row, which needed the deleted
    // set.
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
   * True only when the flag is set and the main row is its parent's last child, i.e. moving on
   * would leave its level.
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
    // Drawing stays locked until editOrCreateNeighbourRow unlocks it.
    lockRedraw(true);

    // Allowed when the main row is visible (scrolled in if needed) and either a new row will be
    // made or the main row is not at the list edge: the last index going forward, index 1 going
    // back, since index 0 is the root row.
    check.doIt = centerSelectedIfNotVisible() &&
        (shouldCreateItem(createIfNeighbourOfOtherLevel) ||
        getSelectedModelDataIndex() != (forward ? getModelDataSize() - 1 : 1));
  }

  private void editOrCreateNeighbourRow(boolean forward, boolean createIfNeighbourOfOtherLevel, String fieldName, Event event)
  {
    // A vetoed event still reaches the unlock at the end.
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
        // Moving returns false at the list edge, and no edit starts then.
        boolean notBorderItem =
          forward ? moveSelectionForward() : moveSelectionBackward();

        if (notBorderItem)
          getRowEditSupport().startEditing(fieldName, event);
      }

    lockRedraw(false);
  }

  /**
   * Suspends or resumes drawing of the whole list, and listeners are told either way.
   */
  private void lockRedraw(boolean lock)
  {
    if (lock)
      setRedraw(false);
    else
    {
      setRedraw(true);
      update();
    }

    myListenerList.onRedrawLockStateChanged(lock);
  }

  /**
   * Feeds the navigation panel's layout straight from the flat row list.
   */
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
      return SPACING;
    }

    public int getMarginWidth()
    {
      return MARGIN_WIDTH;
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
    // Only when the picture belongs to the main row may finishing its edit not cancel its
    // creation.
    boolean lockCreationCancel = listItem == myMainSelectedListItem;
    if (lockCreationCancel)
      getFieldEditSupport().setCancelCreationLocked(true);
    try
    {
      // The assignment makes the check follow whether editing finished; only then does the row
      // become main.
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

  /**
   * Selects the row of a model item, unfolding its ancestors as needed; nothing happens when it is
   * already main.
   */
  public void selectItem(Item item)
  {
    if (myMainSelectedListItem.getItem() == item)
      return;

    setMainSelected(showItem(item));
  }

  /**
   * Closes any edit without validation, unfolds the ancestors of an item that is not listed, and
   * returns its row.
   */
  private ListItem showItem(Item item)
  {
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

  /**
   * Climbs from the item until a listed ancestor is reached, pushing each parent to the front.
   * With only the root and A listed and a product under A then B, the result is A, B, so unfolding
   * in that order reveals the product.
   */
  private LinkedList<Category> getPathToItem(Item item)
  {
    LinkedList<Category> result = new LinkedList<Category>();

    Item child = item;
    Category parent;
    while (!myListItems.contains(child))
    {
      parent = child.getParent();

      result.push(parent);
      child = parent;
    }

    return result;
  }

  /**
   * The root row is the only RootListItem.
   */
  private boolean isRootSelected()
  {
    return myMainSelectedListItem instanceof RootListItem;
  }

  public void cut()
  {
    cutOrCopy(true);
  }

  public void copy()
  {
    cutOrCopy(false);
  }

  /**
   * Stores the sorted selection as the clipboard, finishing edits first, and starts the crawling
   * frame; ignored in read-only mode and for the root.
   */
  private void cutOrCopy(boolean isCut)
  {
    if (ModeManager.getInstance().isProductTabReadOnly())
      return;

    if (isRootSelected())
      return;

    if (!unlock(true))
      return;

    myIsClipboardCut = isCut;

    myClipboard = new ClipboardBranches(
        getSortedSelectedItems(), myMainSelectedListItem);

    updatePasteEnableState();

    myClipboardBorderBlinker.start();
  }

  /**
   * A cut cannot be pasted into itself: with a cut clipboard, paste is off while the main row is
   * in or under a cut branch.
   */
  private boolean isPasteAvailable()
  {
    if (myClipboard == null)
      return false;

    if (myIsClipboardCut && isItemInClipboard(myMainSelectedListItem))
      return false;

    return true;
  }

  /**
   * Checks the row and each ancestor below the root, so rows inside a clipboard branch count as in
   * it.
   */
  private boolean isItemInClipboard(ListItem listItem)
  {
    if (myClipboard == null)
      return false;

    ListItem pathItem = listItem;
    while (!(pathItem instanceof RootListItem))
    {
      if (myClipboard.contains(pathItem))
        return true;

      pathItem = pathItem.getParent();
    }

    return false;
  }

    /**
     * Runs a paste in one step on construction: the optional preparer (a cutter) detaches the
     * branches, the paster places them, the list is reset with the pasted main root as main and
     * the other roots branch selected, and the clipboard is cleared if the paster asks.
     */
    private class BranchesPreparedPaster
    {
        private final Branches myPasteResult;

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
     * A cut clipboard is moved; a copy clipboard is copied and keeps its contents for another
     * paste.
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
        if (ModeManager.getInstance().isProductTabReadOnly())
            return;

        getMoveSupport().moveUp();
    }

    public void moveDown()
    {
        if (ModeManager.getInstance().isProductTabReadOnly())
            return;

        getMoveSupport().moveDown();
    }

    /**
     * Returns whether there was a clipboard, so Esc can fall through to folding when there was
     * none.
     */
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
     * Products are listed before categories, each reversed by push; the operation's constructor
     * performs the move itself.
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
     * With copies null this is a fresh paste: new items are made and an operation is recorded.
     * Redo passes the earlier copies, which are reused in order and not recorded again.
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
     * push adds to the front, so the result is the input in reverse.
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

    private IRowEditor getRowEditor(ListItem listItem)
    {
        // Only rows that hold an editor panel (the visible part) can be asked for; others give a
        // null panel.
        return myEditorPanels.get(listItem).getRowEditor();
    }

    private IRowEditor getMainRowEditor()
    {
        return getRowEditor(myMainSelectedListItem);
    }

    private void resetModelData(Branches branches)
    {
        // The main root is set first so the other roots are branch selected around it.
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

    private void resetModelData(ListItem mainSelected, boolean reevaluateColumnRatios)
    {
        resetModelData(mainSelected, reevaluateColumnRatios, false);
    }
    
    private void resetModelData(ListItem mainSelected, boolean reevaluateColumnRatios, boolean saveBeginVisibleIndex)
    {
        // Hands the flat list to the navigation panel, then rebuilds the row layout so every row
        // with a definition supplies values to its layout, and lays out again.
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
            // Each item with unsaved attributes gets an operation with no value: setValue does
            // nothing, getValue returns null and there is no description.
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
     * Ends input and editing without validation, then selects the target so undo and redo act on
     * its row.
     */
    private void selectOperationTarget(OperationSingleTargetBase operation)
    {
        getInputDispatcher().finishJob();
        getRowEditSupport().forceFinishEditing();

        selectItem(operation.getTarget());
    }

    /**
     * Base of every row: level and indent, selection, highlight, sibling and frame flags, parent
     * link and a count of main or branch selected descendants. Setters push each change to the
     * row's editor when one is bound.
     */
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

        private void doSetLevel(int level)
        {
            myLevel = level;
            // The indent comes from the shared calculator, so rows at the same level always line
            // up.
            myIndent = ourLevelIndentCalculator.getIndent(level);
        }

        public void updateIndent()
        {
            if(myEditorPanels.containsKey(this))
            {
                myEditorPanels.get(this).updateIndent();
            }
        }

        public void setSelected(SelectionState selectionState)
        {
            // Ancestors count selected descendants: leaving MAIN or BRANCH decrements every
            // ancestor and entering it increments them, so a product under A under the root adds 1
            // to both A and the root when it becomes a branch.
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

        protected final void updateBranchSelectedChildCount(boolean increment)
        {
            // Walks to the root, changing each ancestor's count by one.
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

        private boolean isBranchSelectable()
        {
            // Sub-selected rows already sit inside a selected branch, and rows with a selected
            // descendant would overlap it, so neither may join the selection.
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

        public boolean isRecursiveChildOf(ListItem listItem)
        {
            // True when the given row is the parent, the grandparent and so on.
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
            // Visible means a panel is bound and its editor is shown.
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

    /**
     * Category row with lazily built child rows (categories before products, in model order) and
     * fold state. Folding removes its descendant rows from the flat list, unfolding puts them
     * back, and each category remembers whether it was folded itself for when an ancestor unfolds.
     */
    private abstract class CategoryListItemBase extends ListItem
    {
        /**
         * New categories start folded, and remembered as folded.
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

        public ListItem getChild(Item childItem)
        {
            // Searches only the cached children; it does not fill the cache.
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

        /**
         * Puts a moved product back before its old next sibling, found by walking from the end;
         * null means at the end. The next sibling must be one of this category's products.
         */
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
         * Core product insert: clears the clipboard unless copying, unfolds, finds the position
         * after previousProductItem (or at the start), creates a product when none is given, links
         * it into the model, reuses or creates the row, and inserts it into both the child cache
         * and the flat list.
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

            // The next sibling in the model is the product that follows the insert position; the
            // iterator is stepped back so add inserts before it.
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
            // Flat position: right after the previous product; for the first product, after the
            // last visible descendant of the last child category, or right after this category
            // when it has none. A category at index 4 with a last subcategory whose rows end at
            // index 9 takes a new first product at 10.
            myListItems.add(myListItems.indexOf(
                    previousProductItem == null ?
                            myCategoryListItemsCache.isEmpty() ? this
                                    : getLastChildOrItself(myCategoryListItemsCache.getLast())
                            : previousProductItem)+1,
                    result);
            return result;
        }

        public ProductListItem restoreBranchRootProduct(Product product)
        {
            if(isFolded())
            {
                setFolded(false);
            }
            return insertProductAfter((ProductListItem)getPreviousListItem(myProductListItemsCache, product), product);
        }

        /**
         * The row before which a restored item goes: its recorded next sibling, or the end of that
         * kind's list when the sibling is not listed or is a product while restoring a category.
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

            // A product next sibling means the category was the last category, so it goes to the
            // end of the categories.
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
                // After the last category the next sibling in the model is the first product,
                // since products follow categories.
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
            // A category goes after the last visible row of the category before it, or right after
            // this category when it is first.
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
         * Products come after categories, so the last visible descendant is the last product if
         * there are any, else the last category's own last visible descendant or that category
         * itself.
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
         * Detaches the child from the model and the cache; the caller removes its row from the
         * flat list.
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
         * Depth first: each subcategory's descendants are collected before its own children, and
         * all of them end up in the given collection with the caches cleared.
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
		
		/**
		 * Collects every cached descendant, depth first, into the given collection.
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

			// A branch-selected subcategory loses its selection when an ancestor folds, since it
			// is about to be hidden.
			if (folded && !isActionRoot && getSelected() == SelectionState.BRANCH)
				setBranchSelected(this, false, false);

			// Acts only on a real change, and when unfolding only for the acted-on category or
			// subcategories that were open before.
			if (myIsFolded != folded && (folded || isActionRoot || !myWasFolded)) {
				myIsFolded = folded;
				
				if (myIsFolded) {

					// The acted-on category records it was folded by the user; cascaded ones
					// record false so they reopen with their ancestor. An already folded
					// subcategory is not changed and keeps its true flag.
					myWasFolded = isActionRoot;
					for (ListItem listItem : myProductListItemsCache) {
						if (listItem.getSelected() == SelectionState.BRANCH)
							setBranchSelected(listItem, false, false);
					}

					// Only the acted-on category creates the holder, which the recursion fills
					// with the last row of the removed range; it is passed on only through the
					// last child category when there are no products.
					if (isActionRoot)
						lastItemReference = new ListItem[1];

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
						// Removes the range from the first child to the last visible descendant:
						// with those at indices 5 and 9, the row at index 5 is removed 5 times.
						int iFirstToRemove = myListItems.indexOf(firstCachedItem);
						int iLastToRemove = myListItems.indexOf(lastItemReference[0]);
						int countToRemove = iLastToRemove - iFirstToRemove + 1;
						for (int i = 0; i < countToRemove; ++i) {
							myListItems.remove(iFirstToRemove);
						}
					}
				} else {
					// Rows are collected depth first: each child category, then its reopened
					// descendants, then the products, all inserted right after this row in one
					// step.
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

				// A bound editor shows the new fold state.
				if (myEditorPanels.containsKey(this)) {
					getRowEditor(this).setFolded(myIsFolded);
				}
			}
		}

		public boolean isFolded() {
			return myIsFolded;
		}

		/**
		 * Builds the child rows once, one level deeper, from the model's current children.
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
			// New children are sub-selected when this category is selected, so a lazily opened
			// branch shows as part of the selection.
			updateChildrenSelection();
			myIsCacheFilled = true;
		}

		@Override
		public void setLevel(int level) {
			super.setLevel(level);
			// Unbuilt children need no update, since they take their level from this one when
			// built.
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

		/**
		 * Fills the cache first, so it asks the model.
		 */
		public boolean hasChildren() {
			fillCache();
			if (myCategoryListItemsCache.isEmpty() && myProductListItemsCache.isEmpty())
				return false;
			else
				return true;
		}

		public ListItem getFirstChild() {
			// Reads the cache without filling it; callers have already filled it.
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
		 * A new list of categories then products, so callers may keep indices after children are
		 * deleted.
		 */
		public List<ListItem> getChildren() {
			fillCache();
			ArrayList<ListItem> result = new ArrayList<ListItem>();
			result.addAll(myCategoryListItemsCache);
			result.addAll(myProductListItemsCache);
			return result;
		}

		/**
		 * Children of a selected category (main, branch or sub) become SUB; of an unselected one,
		 * UNSELECTED.
		 */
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
			// The parent's new state cascades down the cached subtree.
			super.setSelected(selectionState);
			updateChildrenSelection();
		}
    }

	/**
	 * Starts editing of a row editor, used by row editing support
	 */
	private static interface EditingStarter {
		/**
		 * Starts one kind of edit on the given editor; true when editing began.
		 */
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

	/** panel row edit support */
	private class RowEditSupport {
		
		
		private IRowEditor myEditingRow = null;
		/**
		 * Default column for startEditingLastEdited before any column was selected.
		 */
		private String myLastEditedColumnName = "Description";
		private Map<RowDefinition, String> myColumnsHistory = new HashMap<RowDefinition, String>();
		/**
		 * Set while startEditing runs, so onEditStarted does not wipe the history startEditing
		 * just wrote.
		 */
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

			// The first edit clears branch selections, so editing always concerns one row.
			if (isEditing())
				return;

			clearBranchSelected();
			redrawListPanel();
		}

		public void onEditStarted(IRowEditor editingRowEditor) {

			// Editing started some other way (inside an editor) forgets the remembered columns.
			if (!myHistoryCleanLocked)
				myColumnsHistory.clear();

			myEditingRow = editingRowEditor;
			// All other editors are locked so only one row edits at a time.
			for (EditorPanel editorPanel : myEditorPanels.values()) {
				if (editorPanel.getRowEditor() != myEditingRow)
					editorPanel.getRowEditor().setLocked(true);
			}

			myListenerList.onEditStateChanged();
			myInputDispatcher.updateMoveAvailability();
		}

		public void onEditFinished(boolean saved) {

			// Lays out again first, since the edited values can change column widths.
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

			if (isEditing() || myMainSelectedListItem == null)
				return;

			// A same-column neighbour request remembers its column for that row kind; any other
			// start clears the memory.
			if (event != null && event.data instanceof EditSameColumnEventData) {
				myColumnsHistory.put(((EditSameColumnEventData) event.data).getRowDefinition(), columnName);
			} else {
				myColumnsHistory.clear();
			}

			myHistoryCleanLocked = true;
			try {

				innerStartEdit(new EditingStarter() {
					@Override
					public boolean startEditing(IRowEditor rowEditor) {
						// The remembered column for the row's kind wins over the requested one.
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

			// The row is unfolded first, so editing starts in the unique editor when the fold
			// behavior shows one, and scrolled into view before the main editor is picked.
			myRowFoldBehavior.beforeStartEdit();

			centerSelectedIfNotVisible();

			IRowEditor editingRowEditor = getMainRowEditor();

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

			// Clicking the column being edited closes it; any other column opens for editing.
			if (isEditing() && myLastEditedColumnName.equals(columnDef.getName()))
				finishEditing();
			else
				startColumnEditing(columnDef.getName(), null, false);
		}

		/** @returns if edit finished successfully */
		public boolean finishEditing() {
			// The editor may refuse to finish; the editing state afterwards tells whether it did.
			if (isEditing() && myMainSelectedListItem != null) {

				getMainRowEditor().finishEditing(false);
				return !isEditing();
			} else
				return true;
		}

		public void forceFinishEditing() {
			if (isEditing() && myMainSelectedListItem != null) {
				// true finishes without validation, so callers can change rows safely.
				getMainRowEditor().finishEditing(true);
			}
		}

		/** Sets new source image resource */
		public void setImageResource(ImageResource imageResource) {
			getMainRowEditor().getImageEditor().setResource(imageResource);
		}

		private void updateEditorPanelLink(String linkEnumID) {
			// Link ids name the links of the unique editor to refresh.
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

		/**
		 * Classes change the unique editor's content and every product row's Price column, then
		 * the layout.
		 */
		public void updateClasses() {
			myEditorPanels.get(myMainSelectedListItem).updateUniqueEditor();
			for (EditorPanel editorPanel : myEditorPanels.values()) {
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
			// Marks the row's last field operation only when it is still the latest in the list.
			if (myCurrentOperation != null && myOperationList.getCurrentOperation() == myCurrentOperation)
				myCurrentOperation.setLastAtRow(true);
		}

		public void onFieldEditStarted(String fieldName, FieldSetter fieldSetter, String oldValue) {

			// Product class fields get their own operation type; all other fields a generic one.
			myCurrentOperation = fieldSetter instanceof ProductClassContainer ? new OperationEditProductClassImpl(
					(Product) myMainSelectedListItem.getItem(), (ProductClassContainer) fieldSetter, oldValue)
					:
					new OperationEditImpl(myMainSelectedListItem.getItem(), fieldName, fieldSetter, oldValue);

			myOperationList.add(myCurrentOperation);
		}

		public void onFieldEditFinished(String newValue) {
			myCurrentOperation.setNewValue(newValue);
		}
		
		public void escapeEditing() {
			// Esc with a field still open undoes just that field. Otherwise the whole row is
			// rewound, and the edit is force-finished unless the rewind removed a freshly created
			// row.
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
			
			// Undoes the row's field edits back to the operation that ends the previous row.
			while (myOperationList.getCurrentOperation() instanceof OperationEditColumn
					&& !((OperationEditColumn) myOperationList.getCurrentOperation()).isLastAtRow())
				myOperationList.undo();
			
			// When the row's creation is next, it is undone too, and false tells the caller the
			// row no longer exists.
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
			// Newest first: field operations of the current row are skipped, and the first other
			// operation decides; it must be the creation of the edited item.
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
		
		/**
		 * Cancels only an active creation and tells the one-shot listener deleteSelected may have
		 * set.
		 */
		private void cancelCreation() {
			if (isCreationActive()) {
				cancelEdition();
				if (myCancelCreationListener != null)
					myCancelCreationListener.run();
			}
		}
		
		public void setCancelCreationListener(Runnable listener) {
			myCancelCreationListener = listener;
		}
		
	}
	
	/**
	 * Captures the target's out-of-stock flag when built; redo writes that flag back and undo
	 * writes its opposite, selecting the target first.
	 */
	private class OperationEditOutOfStockImpl
				extends OperationEditOutOfStock
	{
		private static final long serialVersionUID = 1L;
		private final boolean myIsOutOfStock;
		
		public OperationEditOutOfStockImpl(Item target)
		{
			super(target);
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
			selectOperationTarget(this);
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
	/**
	 * Binds one row: a folded RowEditor of its own plus, for main rows, the unique editor shared
	 * by all panels of that kind. ListPanels own it while they show its row, and when the last
	 * owner lets go it is hidden and returned to its pool unless it is editing.
	 */
	private abstract class EditorPanel implements ItemUniqueEditorOwner {
		private final RowEditor myRowEditor;
		private final UnfoldedItemEditor myUniqueRowEditor;
		private IRowEditor myChoosedRowEditor;
		private boolean myIsVisible = true;
		private LinkedList<ListPanel> myOwners = new LinkedList<ListPanel>();
		private ListItem myModelData = null;
		private final RowEditorListener myRowEditorListener;
		private boolean mySelectedOwnerWasSet = false;
		private boolean myIsUniqueOwner = false;
		public EditorPanel(RowEditor rowEditor) {
			this(rowEditor, null);
		}
		public EditorPanel(RowEditor rowEditor, UnfoldedItemEditor uniqueItemEditor) {
			myRowEditor = rowEditor;
			myUniqueRowEditor = uniqueItemEditor;
			chooseRowEditor();
			// A panel made during an edit starts locked, like all rows but the edited one.
			myRowEditor.setLocked(getRowEditSupport().isEditing());
			myRowEditorListener = new RowEditor2InputDispatcherAdaptor();
		}
		public boolean isItemUniqueEditorVisible() {
			// True only while shown and showing the unique editor.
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
			// A refused edit clears the check so the caller does not toggle the flag.
			if (!finishEditing()) {
				check.doIt = false;
				return;
			}
			myOperationList.add(new OperationEditOutOfStockImpl(myModelData.getItem()));
		}
		public void updateMouseCursor() {
			// Enabled when the current job allows the mouse over any row, or when this row can be
			// branch selected.
			getRowEditor().setMouseCursorEnabled(getInputDispatcher().isMouseEnabledOverNonBranchSelectable() || myModelData != null && myModelData.isBranchSelectable());
		}
		public void updateIndent() {			
		}
		public void updateSelectionState() {
			// A selection change may switch between the folded and the unique editor, and then the
			// new one gets the full row state.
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
		 * A main row takes ownership of the unique editor and lets the fold behavior choose which
		 * editor shows; losing main releases it. Returns true when the shown editor changed, so
		 * callers rebind.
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
			IRowEditor newChoosedRowEditor = newIsUniqueOwner ? myRowFoldBehavior.chooseUniqueEditor(myRowEditor, myUniqueRowEditor) : myRowEditor; 
			if (newChoosedRowEditor == myChoosedRowEditor)
				return false;
			myChoosedRowEditor = newChoosedRowEditor;
			myRowEditor.setVisible(myIsVisible && myChoosedRowEditor == myRowEditor);
			if (myUniqueRowEditor != null)
				myUniqueRowEditor.updateVisibility();
			return true;
		}
		private void rebindModelData() {
			// With no row the folded editor is cleared; otherwise the shown editor gets the item,
			// all row flags, the fold state, cursor, indent, bounds and listener.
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
				if (getOwner() != null)
					updateLocationAndSize();
				myChoosedRowEditor.setRowEditorListener(myRowEditorListener);
			}
		}
		private void setRowEditorVisible(boolean visible) {
			myIsVisible = visible;
			getRowEditor().asControl().setVisible(myIsVisible);
		}
		/**
		 * Several ListPanels may claim a panel; the last claimant is its owner and sets its
		 * bounds. The first claim takes it out of the pool and shows it.
		 */
		public void setOwner(ListPanel owner, boolean set) {
			if (set) {
				if (myOwners.isEmpty()) {
					removeFromFree();
					setRowEditorVisible(true);
					// Keeps the selection rectangle drawn above the editor now shown.
					mySelectionRectangle.moveAbove(null);
				}
				// Remove then add moves the owner to the end, making it the current one.
				myOwners.remove(owner);
				myOwners.add(owner);
				updateLocationAndSize();
			} else {
				myOwners.remove(owner);
				if (myOwners.isEmpty()) {
					setRowEditorVisible(false);
					// A panel whose editor is still editing stays out of the pool so it cannot be
					// rebound mid-edit.
					if (!getRowEditSupport().isRowEditing(myChoosedRowEditor))
						addToFree();
				} else
					updateLocationAndSize();
			}
		}
		public void clearOwners() {
			// Each release removes the first owner, so the loop ends when none are left.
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
			// Unbinds the old row before binding the new one, so the map never holds two panels
			// for one row.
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
			// Only while it shows this panel's item: a folded category leaves it without a model.
			if (myUniqueRowEditor != null && myChoosedRowEditor == myUniqueRowEditor)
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
			// The editor covers its owner's bounds; the owner is a hidden placeholder laid out by
			// the navigation panel.
			getRowEditor().asControl().setBounds(getOwner().getBounds());
		}
		public void updateLocation() {
			getRowEditor().asControl().setLocation(getOwner().getLocation().x, getOwner().getLocation().y);
		}
		public void updateSize() {
			getRowEditor().asControl().setSize(getOwner().getSize().x, getOwner().getSize().y);
		}

		/**
		 * Listener on every editor: mouse input goes to the input dispatcher with the row in
		 * event.data, and editor callbacks go to the edit supports.
		 */
		private class RowEditor2InputDispatcherAdaptor extends Mouse2InputDispatcherAdaptor implements RowEditorListener {
			protected boolean beforeDownDispatched(Event event) {
				// Clicking another row first finishes the edit; if that fails the click is
				// dropped.
				if (getRowEditSupport().isEditing() && !getRowEditSupport().finishEditing())
					return false;
				if (myRowFoldBehavior.beforeMouseDownDispatched(event, myChoosedRowEditor))
					return false;
				event.data = myModelData;
				return true;
			}
			
			public void foldedChanged(Event event) {
				// Folding is vetoed while a job runs, since jobs hold row positions.
				if (getInputDispatcher().hasJob()) {
					event.doit = false;
					return;
				}
				getInputDispatcher().onUIModified();
				setItemFolded((CategoryListItemBase)myModelData, myChoosedRowEditor.isFolded());
			}		

			public void editStarted() {
				// Starting an edit ends any job, resets the field edit tracking, then locks the
				// other rows.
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
	 * Non-editable root row that shows a bold label; every editing method refuses.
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
	/**
	 * Placeholder composite laid out by the navigation panel, never shown itself. Its model data
	 * and visibility decide which editor panel it owns, and its move and resize events move that
	 * panel's editor.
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
					if (haveEditorPanel())
						myEditorPanel.updateLocation();
				}
				public void controlResized(ControlEvent e) {
					if (haveEditorPanel())
						myEditorPanel.updateSize();
				}
			});
			// The composite itself stays hidden; only the editor placed over it is seen.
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
			if (myEditorPanel != null && myEditorPanel.isOwnedBy(this))
				return true;
			return false;
		}
		// Reuses the panel already bound to the item, otherwise a free panel of the matching kind or a new one
		private void updateEditorPanel() {
			if (haveEditorPanel())
				releaseEditorPanel();
			// Nothing is bound for an empty or hidden slot.
			if (myModelData == null || !myVisible) {
				return;
			}
			if (myEditorPanels.containsKey(myModelData)) {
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
				// Rebinding makes the reused or new panel show this row and register it in
				// myEditorPanels.
				myEditorPanel.setModel(myModelData);
			}
		}
		public void setSelected(boolean selected) {
		}
		public void setSelectionListener(SelectionListener selectionListener) {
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
		 * Levels 0, 1 and 2 are seeded with indents 0, 30 and 60.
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
		
		/**
		 * Deeper relational indents are the previous one times INDENT_RATIO, floored; with a ratio
		 * of 1.0 every level adds 30.
		 */
		private int getRelationalIndent(int level)
		{
			if(level >= myRelationalIndents.size())
			{
				myRelationalIndents.add(
					(int) Math.floor(getRelationalIndent(level - 1) * INDENT_RATIO));
			}
			
			return myRelationalIndents.get(level);
		}
		
		public int getIndent(int level)
		{
			// Level 3 is computed once as 60 + 30 = 90 and cached.
			if(level >= myAbsoluteIndents.size())
			{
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
			// A second start during a frame selection is ignored.
			if(isFrameSelectionMode()) { return; }
			
			myIsFrameSelectionMode = true;
			myShouldRememberFinish = restoreFromFinish;
			
			// Resuming marks the stored frame rows again and re-applies the stored end.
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
				// A new frame starts at the main row and remembers the branch selections it must
				// preserve.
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
			
			myIsFrameSelectionMode = false;
			
			for(ListItem listItem : myFrameSelectedItems)
			{
				listItem.setFrameSelected(false);
			}
			
			// Only a Shift frame is offered for resuming afterwards.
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
			// At the last row the border stays and is only scrolled into view.
			setEndFrameSelectedItemIndex(getModelDataSize() - 1,
				myListItems.indexOf(myEndFrameSelectedItem) + 1);
		}
		
		/**
		 * Called by UI when user uses keyboard to step backward the frame-selection border
		 */
		public void stepSelectionBackward()
		{
			// At the first row the border stays and is only scrolled into view.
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
			
			// At the given border the end stays and is only scrolled into view.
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
			// Sets the frame's end row and re-applies the selection. Every row between begin and
			// end inclusive is framed; rows leaving the frame lose their selection unless they
			// were branches before the frame began. Framed rows whose whole visible subtree is
			// framed become branches (the begin row or its ancestor becomes main instead), and the
			// pre-frame branches are restored.
			setRedraw(false);
			
			myEndFrameSelectedItem = endFrameSelectedItem;
			
			makeModelDataIndexVisible(getEndFrameSelectedItemIndex());
			
			LinkedHashSet<ListItem> newFrameSelectedItems = new LinkedHashSet<ListItem>();
			boolean isBeginFound = false;
			boolean isEndFound = false;
			for(ListItem listItem : myListItems.getListItems())
			{
				boolean isNewFrameSelected = false;
				
				if(listItem == myBeginFrameSelectedItem) { isBeginFound = true; isNewFrameSelected = true; }
				if(listItem == myEndFrameSelectedItem) { isEndFound = true; isNewFrameSelected = true; }
				// Rows strictly between are those where one end was met and the other not: with
				// the begin at index 3 and the end at 6, rows 4 and 5 qualify this way, and 3 and
				// 6 match by identity.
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
			
			for(ListItem listItem : newFrameSelectedItems)
			{
				// Main and sub rows keep their state.
				if(listItem.getSelected() == SelectionState.SUB || listItem.getSelected() == SelectionState.MAIN)
					{ continue; }
				
				if(isFrameBranchSelectable(listItem, true))
				{
					if(listItem.getSelected() == SelectionState.UNSELECTED)
					{
						if(listItem instanceof CategoryListItemBase)
						{
							// Branch-selecting a category replaces any selection inside it, so its
							// visible descendants are unselected first.
							ListItem lastChildItem = ((CategoryListItemBase) listItem).getLastVisibleRecursiveChild();
							if(lastChildItem != null)
							{
								ListIterator<ListItem> childItems = myListItems.listIterator(myListItems.indexOf(listItem));
								while(childItems.hasNext())
								{
									ListItem childItem = childItems.next();
									unselectListItem(childItem);
									if(childItem == lastChildItem) { break; }
								}
							}
						}
						
						// The begin row, or an ancestor of it, becomes main while keeping
						// branches, so the main selection stays inside the frame.
						if((listItem != myBeginFrameSelectedItem) &&
							(!myBeginFrameSelectedItem.isRecursiveChildOf(listItem)))
							{ setBranchSelected(listItem, true); }
						else { setMainSelected(listItem, true, false, false); }
					}
					
					continue;
				}
				
				// Framed rows that no longer qualify lose their branch selection.
				if(listItem.getSelected() == SelectionState.BRANCH)
					{ setBranchSelected(listItem, false); }
			}
			
			for(ListItem listItem : myFramePreBranchSelectedItems)
			{
				if(listItem.getSelected() == SelectionState.UNSELECTED)
					{ setBranchSelected(listItem, true); }
			}
			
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
			if((listItem == myBeginFrameSelectedItem) ||
				(myFramePreBranchSelectedItems.contains(listItem)))
				{ return true; }
			
			if(!top && ((listItem.getSelected() == SelectionState.MAIN) ||
				(listItem.getSelected() == SelectionState.BRANCH))) 
				{ return true; }
			
			// A folded category counts as fully framed; an unfolded one needs every child to
			// qualify, where already selected children count.
			if(!listItem.isFrameSelected()) { return false; }
			
			if(listItem instanceof CategoryListItemBase)
			{
				CategoryListItemBase listItemAsCategory = (CategoryListItemBase) listItem;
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
		private LinkedList<ListItem> myListItems;
		private HashMap<Item, ListItem> myItem2ListItems;

		public ItemsList()
		{
			myListItems = new LinkedList<ListItem>();
			myItem2ListItems = new HashMap<Item, ListItem>();
		}
		
		public ListIterator<ListItem> listIterator(int at) { return myListItems.listIterator(at); }
		public int indexOf(ListItem mainSelectedListItem) { return myListItems.indexOf(mainSelectedListItem); }
		public int size() { return myListItems.size(); }
		public ListItem get(int index) { return myListItems.get(index); }
		public ListItem get(Item item) { return myItem2ListItems.get(item); }
		public ListItem getFirst() { return myListItems.getFirst(); }
		public boolean contains(Item item) { return myItem2ListItems.containsKey(item); }
		public Iterable<ListItem> getListItems() { return myListItems; }

		public void removeAll(Collection<ListItem> listItems)
		{
			// Removing through the map's values drops every entry whose row is in the collection.
			myItem2ListItems.values().removeAll(listItems);
			myListItems.removeAll(listItems);
		}

		private void put(ListItem listItem)
		{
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
			// Removes the row at the index and its map entry by the row's item.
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
		
		/**
		 * Order matters: beforeClearListItems can still read the old rows, the state is then reset
		 * to a list holding only a new root row and no branches, and populate builds the rest.
		 */
		public void fill(int unfoldDepth)
		{
			beforeClearListItems();
			
			myMainSelectedListItem = null;
			myListItems.clear();
			myRootItem = new RootListItem(myModel.getRoot());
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
			// Depth 1 unfolds only this category, depth 2 also its subcategories, and so on.
			listItem.setFolded(false);
			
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
	 * Complex class for creating new list data, using methods
	 * existing in ProductList class. It also reuses list items
	 * of the older version of the list, preserving all the selections,
	 * expanded items, etc.
	 *
	 */
	private class PreserveVisibilityFiller extends ModelDataFiller
	{
		private RootListItem myOldRoot;
		private HashMap<IProduct, ListItem> myOldItems;
		private ListItem myMainSelectedItem;
		private LinkedList<ListItem> myBranchSelectedItems;

		@Override
		protected void beforeClearListItems()
		{
			// The old root is always the first row.
			myOldRoot = (RootListItem) myListItems.getFirst();
	
			myOldItems = new HashMap<IProduct, ListItem>();
			populateWithExistingItems(myOldRoot, myOldItems);
		}
		
		/**
		 * Old rows are keyed by their model source, so rows of the new model can be matched; only
		 * branches whose children were ever built are visited.
		 */
		private void populateWithExistingItems(CategoryListItemBase parent, HashMap<IProduct, ListItem> items)
		{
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
			// The new root opens only if the old one was open.
			if(!myOldRoot.isFolded()) { getRootItem().setFolded(false); }
			
			myMainSelectedItem = null;
			myBranchSelectedItems = new LinkedList<ListItem>();
			
			if(getRootItem().isFolded()) { preserveWasFolded(getRootItem()); }
			else { processBranch(getRootItem(), unfoldDepth - 1); }
			
			// Without an old main row, the first restored branch becomes main, or the root when
			// there are none.
			if(myMainSelectedItem == null)
				{ myMainSelectedItem = myBranchSelectedItems.isEmpty()?
					getRootItem() : myBranchSelectedItems.pollFirst(); }
			
			resetModelData(myMainSelectedItem, true, true);
			for(ListItem listItem : myBranchSelectedItems)
			{
				// Restored branches are skipped when they now overlap another selection.
				if(listItem.isBranchSelectable()) { setBranchSelected(listItem, true, false); }
			}
		}
		
		/**
		 * For each child category known from the old list: open ones open again and are walked
		 * with one less depth, folded ones carry over their remembered fold states. Categories
		 * unknown to the old list unfold to the remaining depth, and matched rows take over the
		 * old main or branch selection.
		 */
		private void processBranch(CategoryListItemBase listItem, int unfoldDepth)
		{
			for(CategoryListItem childListItem : listItem.getChildCategoryItems())
			{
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
			if(oldVisibleItem.getSelected() == SelectionState.MAIN)
				{ myMainSelectedItem = newItem; }
			else if(oldVisibleItem.getSelected() == SelectionState.BRANCH)
				{ myBranchSelectedItems.add(newItem); }
		}
		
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
		 * Custom serialization writes only this class's own fields.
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
			// Input is ended and the created row selected before it is removed.
			getInputDispatcher().finishJob();
			
			selectItem(getTarget());
			getRowEditSupport().forceFinishEditing();

			myMainSelectedListItem.getParent().deleteChildItem(myMainSelectedListItem);
			myListItems.remove(myMainSelectedListItem);

			resetModelData(myListItems.get(myPreviouslySelectedItem), false, true);
		}

		@Override
		public void redo()
		{
			// Drawing stays locked for the whole reinsertion.
			lockRedraw(true);

			getInputDispatcher().finishJob();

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

	private interface BranchesPreparer
	{
		void prepare(Branches branches);
	}

	private static interface BranchesPaster {
		public Branches paste(Branches branches, boolean forceAfterCategory);

		public boolean needClipboardClean();
	}
	
	/**
	 * Generic field edit: undo and redo reopen the column editor on the target with the old or new
	 * value forced in.
	 */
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
			// Setting the new value means the field has closed.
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
	
	/**
	 * Edit of a product class field: each new value is parsed as money and becomes a new class
	 * with the old class id, applied to the product and the container at once.
	 */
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

		private void startTargetEdition(ProductClass productClass, String initialValue)
		{
			getInputDispatcher().finishJob();
			selectItem(getTarget());
			getRowEditSupport().startColumnEditing(myProductClassContainer.getColumnName(), initialValue, true);
			// The editor shows the value first, then the class is applied.
			setProductClass(productClass);
		}

		@Override
		public String getDescription()
		{
			return Messages.getString(
					"OperationEditProductClassImpl.description_sizes");  // NOI18N
		}
	}
	
	/**
	 * Delete operation. The targets list every deleted item in deletion order (each branch's
	 * descendants, then its root), and undo walks it backwards to restore each root and then
	 * re-attach its descendants.
	 */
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
			// Both lists are walked from the end: the last target is the last branch root, and the
			// descendants that follow in reverse belong to it until the previous root is reached.
			Item branchRoot = branchRootsIterator.next(), target = targetsIterator.next();
			while (branchRoot != null)
			{
				// The parent is shown first so the restored root has a row to be inserted under.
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
			// Selection is restored as it was at deletion time.
			resetModelData( myListItems.get(myMainSelected) );
			for (Item branchSelectionTarget : myBranchRoots)
			{
				if (branchSelectionTarget != myMainSelected)
				{
					setBranchSelected(
							myListItems.get(branchSelectionTarget), true, false);
				}
			}
			// A column edit is redone to reopen the field that was being edited, and a creation
			// restarts editing.
			if (myOperationToActivate != null)
			{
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
			// Redo finds each root's row by item; for a hidden item the path is followed through
			// cached children from the first listed ancestor.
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
	
	/**
	 * Image change: the old resource is captured when built, and undo and redo select the target
	 * and write the old or new resource to both the item and the editor.
	 */
	private class OperationChooseImageImpl
				extends OperationChooseImage
	{
		private static final long serialVersionUID = 1L;
		private ImageResource myOldImageResource;
		
		public OperationChooseImageImpl(Item target, UploadImageResource imageResource)
		{
			super(target, imageResource);

			OperationsLogger.getInstance().onSingleTargetOperationCreated(this, "choose image", target);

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
	
	/**
	 * Records where a row sat before a move (old parent and next sibling) so undo can put it back.
	 */
	private class MovedListItem
	{
		private final ListItem myListItem;
		private final CategoryListItemBase myOldParent;
		private final Item myOldNextSibling;
		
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
	
	/**
	 * Folds cut categories first so their descendant rows leave the flat list, then detaches each
	 * root from the model and removes the roots.
	 */
	private class BranchesCutter implements BranchesPreparer {
		@Override
		public void prepare(Branches branches) {
			for (ListItem listItem : branches.getBranchRoots()) {
				if (listItem instanceof CategoryListItemBase)
					((CategoryListItemBase) listItem).setFolded(true);
				listItem.getParent().deleteChildItem(listItem);
			}
			myListItems.removeAll((Collection<ListItem>) branches.getBranchRoots());
		}
	}

	/**
	 * Places branches relative to the main row. After a product, categories go to the end of the
	 * parent's categories and products follow the product; with forceAfterCategory they follow the
	 * main category as siblings; otherwise they go into the main category at its start. Each
	 * pasted item becomes the anchor for the next, keeping their order.
	 */
	private abstract class BranchesInitialPaster
				implements BranchesPaster
	{
		@Override
		public Branches paste(Branches branches, boolean forceAfterCategory)
		{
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
						pastedBranchRoot = categoryAfter =
								pasteCategoryAfter((CategoryListItem)listItem, newParent, categoryAfter);
					}
				}
				if (listItem instanceof ProductListItem)
				{
					pastedBranchRoot = productAfter =
							pasteProductAfter((ProductListItem)listItem, newParent, productAfter);
				}
				pastedBranchRoots.add(pastedBranchRoot);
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

	/**
	 * Copies branches recursively into new items. A source that is itself a copy made by this run
	 * (pasting into the copied branch) is skipped and the clipboard cleaned, so the copy does not
	 * copy itself.
	 */
	private class BranchesCopier extends BranchesInitialPaster {
		private LinkedHashSet<ListItem> myCopiedListItems = new LinkedHashSet<ListItem>();
		private boolean myNeedClipboardClean = false;
		private ListItem myMainSelectedOnCreateIfFolded;
		private final Iterator<Item> myItemCopiesIterator;

		public BranchesCopier(Iterable<Item> itemCopies) {
			myMainSelectedOnCreateIfFolded = myMainSelectedListItem instanceof CategoryListItemBase
					&& ((CategoryListItemBase) myMainSelectedListItem).isFolded() ? myMainSelectedListItem : null;
			// With earlier copies given, they are reused in the same order instead of copying
			// again.
			myItemCopiesIterator = itemCopies == null ? null : itemCopies.iterator();
		}

		public Iterable<Item> getCopiedItems() {
			return listItems2items(myCopiedListItems);
		}

		@Override
		protected CategoryListItem pasteCategoryAtEnd(CategoryListItem item, CategoryListItemBase parent) {
			return copyCategory(item, parent, null, true);
		}

		@Override
		protected CategoryListItem pasteCategoryAfter(CategoryListItem item, CategoryListItemBase parent,
				CategoryListItem after) {
			return copyCategory(item, parent, after);
		}

		@Override
		protected ProductListItem pasteProductAfter(ProductListItem item, CategoryListItemBase parent,
				ProductListItem after) {
			return copyProduct(item, parent, after);
		}

		private Item getItemCopy(ListItem listItem, CategoryListItemBase newParent) {
			return myItemCopiesIterator == null ? listItem.getItem().copy(newParent.getCategory()) : myItemCopiesIterator.next();
		}

		private CategoryListItem copyCategory(CategoryListItem source, CategoryListItemBase parent, CategoryListItem after) {
			return copyCategory(source, parent, after, false);
		}

		private CategoryListItem copyCategory(CategoryListItem source, CategoryListItemBase parent, CategoryListItem after,
				boolean atEnd) {
			if (myCopiedListItems.contains(source)) {
				myNeedClipboardClean = true;
				return null;
			}

			Category target = (Category) getItemCopy(source, parent);
			CategoryListItem result = atEnd ? parent.insertCategoryAtEndOnCopy(target) : parent.insertCategoryAfterOnCopy(
					after, target);
			myCopiedListItems.add(result);
			CategoryListItem categoryAfter = null;
			for (CategoryListItem item : source.getChildCategoryItems()) {
				CategoryListItem copiedCategory = copyCategory(item, result, categoryAfter);
				if (copiedCategory != null)
					categoryAfter = copiedCategory;
			}
			ProductListItem productAfter = null;
			for (ProductListItem item : source.getChildProductItems()) {
				ProductListItem copiedProduct = copyProduct(item, result, productAfter);
				if (copiedProduct != null)
					productAfter = copiedProduct;
			}

			// A copy of the folded main category, or of any folded category, is folded.
			if (source == myMainSelectedOnCreateIfFolded || source.isFolded())
				result.setFolded(true);

			return result;
		}

		private ProductListItem copyProduct(ProductListItem source, CategoryListItemBase parent, ProductListItem after) {
			if (myCopiedListItems.contains(source)) {
				myNeedClipboardClean = true;
				return null;
			}

			Product target = (Product) getItemCopy(source, parent);
			ProductListItem result = parent.insertProductAfterOnCopy(after, target);
			myCopiedListItems.add(result);
			return result;
		}

		@Override
		public boolean needClipboardClean() {
			return myNeedClipboardClean;
		}
	}

	/**
	 * Item-level snapshot of branches, so a later redo can find the current rows of the same
	 * items.
	 */
	private class ItemBranches {
		private final LinkedList<Item> myItems;
		private final Item myMainItem;

		public ItemBranches(Branches branches) {
			myItems = listItems2items(branches.getBranchRoots());
			myMainItem = branches.getMainBranchRoot().getItem();
		}

		public Branches getActualBranches() {
			LinkedList<ListItem> listItems = new LinkedList<ListItem>();
			for (Item item : myItems)
				listItems.add(showItem(item));
			return new Branches(listItems, myListItems.get(myMainItem));
		}
	}

	/**
	 * Crawling dashed frame for clipboard blocks; start replaces the ticker, so an older ticker
	 * stops itself at its next tick.
	 */
	private class ClipboardBorderBlinker implements FramePainter {
		private boolean myWithOffset = false;
		private Ticker myTicker = null;

		public void start() {
			myTicker = new Ticker();
			myTicker.tick();
		}

		public void stop() {
			myTicker = null;
		}

		@Override
		public void drawFrame(GC gc, Rectangle frame) {
			gc.setForeground(getCutFrameColor());
			gc.setLineStyle(SWT.LINE_DASH);
			gc.setClipping(new Rectangle(frame.x, frame.y, frame.width + 1, frame.height + 1));
			gc.setLineDash(CUT_FRAME_DASHES);
			// Without offset the line starts one dash early: for a frame at x 10 it starts at 6,
			// else at 10; clipping hides the overhang, so only the dash phase moves.
			gc.drawPolyline(new int[] { frame.x - (myWithOffset ? 0 : CUT_FRAME_DASH_SIZE), frame.y, frame.x + frame.width,
					frame.y, frame.x + frame.width, frame.y + frame.height, frame.x, frame.y + frame.height, frame.x,
					frame.y });
			gc.setClipping((Rectangle) null);
			gc.setLineStyle(SWT.LINE_SOLID);
		}

		private class Ticker {
			public void tick() {
				// a stopped or restarted blinker leaves this ticker orphaned
				if (ClipboardBorderBlinker.this.myTicker == this && !getListPanel().isDisposed()) {
					myWithOffset = !myWithOffset;
					redrawListPanel();
					getListPanel().update();
					Display.getCurrent().timerExec(CUT_FRAME_TICK_DELAY, new Runnable() {
						@Override
						public void run() {
							tick();
						}
					});
				}
			}
		}
	}

	/**
	 * Draws a block frame with one color and line style, then resets to solid.
	 */
	private class FrameRectanglePainter implements FramePainter {
		private final Color myColor;
		private final int myLineStyle;

		public FrameRectanglePainter(Color color, int lineStyle) {
			myColor = color;
			myLineStyle = lineStyle;
		}

		@Override
		public void drawFrame(GC gc, Rectangle frame) {
			gc.setForeground(myColor);
			gc.setLineStyle(myLineStyle);
			gc.drawRectangle(frame);
			gc.setLineStyle(SWT.LINE_SOLID);
		}
	}

	/**
	 * Run of consecutive rows of one level. The frame grows by the given extents: a begin editor
	 * at (20, 100, 300, 30), an end at y 160 with height 30, extents 2 and 1 and the pre-space
	 * give (18, 96, 303, 94).
	 */
	private class ListItemsBlock {
		private final ListItem myBeginItem;
		private final boolean myUsePreviousItem;
		private ListItem myEndItem;

		public ListItemsBlock(ListItem beginItem, boolean usePreviousItem) {
			myBeginItem = beginItem;
			myUsePreviousItem = usePreviousItem;
		}

		public void setEndItem(ListItem endItem) {
			myEndItem = endItem;
		}

		public boolean contains(int frameExtent, Point location) {
			// Used with extent 2 and 0 to tell the ring around a block from the block itself.
			return getBoundsFrame(frameExtent, frameExtent).contains(location);
		}

		public int getLevel() {
			return myBeginItem.getLevel();
		}

		public Rectangle getBoundsFrame(int frameExtentWidth, int frameExtentHeight) {
			Rectangle endItemBounds = getRowEditor(myEndItem).asControl().getBounds();
			Rectangle frame = getRowEditor(myBeginItem).asControl().getBounds();

			frame.x -= frameExtentWidth;
			frame.y -= frameExtentHeight + (myUsePreviousItem ? 3 : 0);
			frame.width += frameExtentWidth * 2 - 1;
			frame.height = frameExtentHeight + (endItemBounds.y - frame.y) + endItemBounds.height - 1;

			return frame;
		}
	}

	/**
	 * Fed rows in display order; needed rows of the same level form a block, and an unneeded row
	 * or a level change closes it. Inner rows, and a block's first row when asked, get their
	 * pre-space painted.
	 */
	private abstract class BlocksPainter {
		private final GC myGC;
		private LinkedList<ListItemsBlock> myBlocks = new LinkedList<ListItemsBlock>();
		private ListItemsBlock myCurrentBlock = null;
		private ListItem myPreviousItem = null;

		public BlocksPainter(GC gc) {
			myGC = gc;
		}

		protected final GC getGC() {
			return myGC;
		}

		public void processItem(ListItem listItem) {
			if (isItemNeeded(listItem)) {
				if (myCurrentBlock != null && myCurrentBlock.getLevel() != listItem.getLevel())
					myCurrentBlock = null;

				if (myCurrentBlock == null) {
					boolean useBlockPreSpace = isBlockPreSpaceNeeded(listItem, myPreviousItem);
					myCurrentBlock = new ListItemsBlock(listItem, useBlockPreSpace);
					myBlocks.add(myCurrentBlock);

					if (useBlockPreSpace)
						processItemPreSpace(listItem);
				} else
					processItemPreSpace(listItem);

				myCurrentBlock.setEndItem(listItem);
			} else
				myCurrentBlock = null;

			myPreviousItem = listItem;
		}

		public void paintFrames(int frameExtentWidth, int frameExtentHeight, FramePainter framePainter) {
			for (ListItemsBlock block : myBlocks)
				framePainter.drawFrame(getGC(),
						block.getBoundsFrame(frameExtentWidth, frameExtentHeight));
		}

		protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
			return false;
		}

		protected void processItemPreSpace(ListItem listItem) {
		}

		public boolean contains(int frameWidth, Point location) {
			// True on the ring between the block and its frame extent, not on the rows themselves.
			for (ListItemsBlock block : myBlocks)
				if (block.contains(frameWidth, location) && !block.contains(0, location))
					return true;

			return false;
		}

		abstract protected boolean isItemNeeded(ListItem listItem);
	}

	/**
	 * Copy-paste operation: undo deletes the pasted roots with the paste target as main; redo
	 * selects the target and copies again, reusing the same copied items.
	 */
	private class OperationCopyNPasteImpl extends OperationCopyNPaste {

		private static final long serialVersionUID = 1L;
		private Branches myResult;
		private final Item myPasteTarget;
		private final ItemBranches mySource;
		private Iterable<Item> myCopies;

		public OperationCopyNPasteImpl(Iterable<Item> copies, Branches result, Item pasteTarget, Branches source) {
			super(reverseItems(copies));
			OperationsLogger.getInstance().onCopyNPasteOperationCreated(this, reverseItems(copies), pasteTarget);

			myCopies = copies;
			myResult = result;
			myPasteTarget = pasteTarget;
			mySource = new ItemBranches(source);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		}

		@Override
		public void undo() {
			deleteBranches(myResult.getBranchRoots(), false, false, myPasteTarget);
		}

		@Override
		public void redo() {
			lockRedraw(true);
			selectItem(myPasteTarget);
			myResult = copyBranches(mySource.getActualBranches(), myCopies);
			lockRedraw(false);
		}

		@Override
		public String getDescription() {
			return Messages.getString("OperationCopyNPasteImpl.description"); //$NON-NLS-1$
		}
	}

	/**
	 * Cut-paste operation that performs the move when built. Every moved item gets a mover,
	 * recursively; undo cuts the branches back out, reinserts each before its old next sibling in
	 * its old parent and reverses the movers.
	 */
	private class OperationCutNPasteImpl extends OperationCutNPaste {

		private static final long serialVersionUID = 1L;
		private Branches myResult;
		private final Item myPasteTarget;
		private LinkedList<MovedListItem> myMovedItems;
		private final ItemBranches mySource;
		private final boolean myForceAfterCategory;
		private ArrayList<ItemMover> myItemMovers;

		public OperationCutNPasteImpl(Collection<Item> targets, Branches branches, Item pasteTarget, boolean forceAfterCategory) {
			super(targets);
			OperationsLogger.getInstance().onCutNPasteOperationCreated(this, targets, pasteTarget, forceAfterCategory);

			myResult = branches;
			myPasteTarget = pasteTarget;
			mySource = new ItemBranches(branches);
			myForceAfterCategory = forceAfterCategory;

			myItemMovers = new ArrayList<ItemMover>();
			collectItemMovers(myResult.getBranchRoots());

			doMoveBranches();
		}

		private void collectItemMovers(Iterable<ListItem> listItems) {
			for (ListItem listItem : listItems) {
				myItemMovers.add(listItem.getItem().createItemMover());
				if (listItem instanceof CategoryListItemBase)
					collectItemMovers(((CategoryListItemBase) listItem).getChildren());
			}
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		}

		private void updateMovedItems() {
			// push reverses the roots, so undo restores the last one first; for adjacent siblings
			// A then B, B is back before A is put before it.
			myMovedItems = new LinkedList<MovedListItem>();
			for (ListItem listItem : myResult.getBranchRoots())
				myMovedItems.push(new MovedListItem(listItem));
		}

		@Override
		public void undo() {
			lockRedraw(true);
			new BranchesPreparedPaster(myResult, myForceAfterCategory, new BranchesCutter(), new BranchesPaster() {
				@Override
				public Branches paste(Branches branches, boolean forceAfterCategory) {
					for (MovedListItem movedListItem : myMovedItems) {
						ListItem listItem = movedListItem.getListItem();
						CategoryListItemBase oldParent = movedListItem.getOldParent();

						showItem(oldParent.getCategory());

						if (listItem instanceof CategoryListItem)
							oldParent.insertCategoryBefore(movedListItem.getOldNextSibling(), (CategoryListItem) listItem);

						if (listItem instanceof ProductListItem)
							oldParent.insertProductBefore(movedListItem.getOldNextSibling(), (ProductListItem) listItem);
					}
					return branches;
				}

				@Override
				public boolean needClipboardClean() {
					return true;
				}
			});

			for (ItemMover itemMover : myItemMovers)
				itemMover.unmove();

			getRowEditSupport().updateClasses();

			lockRedraw(false);
		}

		@Override
		public void redo() {
			lockRedraw(true);
			selectItem(myPasteTarget);
			// Redo finds the rows again by item, since the list may have been rebuilt.
			myResult = mySource.getActualBranches();
			doMoveBranches();
			lockRedraw(false);
		}

		@Override
		public String getDescription() {
			return Messages.getString("OperationCutNPasteImpl.description"); //$NON-NLS-1$
		}

		private void doMoveBranches() {
			updateMovedItems();

			new BranchesPreparedPaster(myResult, myForceAfterCategory, new BranchesCutter(), new BranchesInitialPaster() {
				@Override
				protected CategoryListItem pasteCategoryAtEnd(CategoryListItem item, CategoryListItemBase parent) {
					parent.insertCategoryAtEnd(item);
					return item;
				}

				@Override
				protected CategoryListItem pasteCategoryAfter(CategoryListItem item, CategoryListItemBase parent,
						CategoryListItem after) {
					parent.insertCategoryAfter(after, item);
					return item;
				}

				@Override
				protected ProductListItem pasteProductAfter(ProductListItem item, CategoryListItemBase parent,
						ProductListItem after) {
					parent.insertProductAfter(after, item);
					return item;
				}

				@Override
				public boolean needClipboardClean() {
					return true;
				}
			});

			// Movers run after the rows are in place.
			for (ItemMover itemMover : myItemMovers)
				itemMover.move();

			getRowEditSupport().updateClasses();
		}
	}

	/**
	 * Forwards mouse selection events to the input dispatcher.
	 */
	private abstract class Mouse2InputDispatcherAdaptor implements MouseSelectionListener {

		@Override
		public void mouseDown(Event event) {
			// Drawing stays locked for the whole press.
			lockRedraw(true);
			try {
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
					if (mySelectedItems.isEmpty()) {
						isMoveDisabled = true;
					} else {
						// the selected items must follow each other without gaps
						Iterator<? extends ListItem> itSequence = getSequenceIterator();
						Iterator<ListItem> itSelectedItems = mySelectedItems.iterator();
						ListItem firstSelected = itSelectedItems.next();
						// Skips to the first selected item among the siblings of its kind.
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
			// Up is possible unless the first selected is already the first sibling of its kind;
			// down likewise with the last.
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
			// The siblings of the main row's kind; moves never mix categories and products.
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
					// The target is the sibling two above the first selected, or null to paste at
					// the start. Siblings A, B, C, D with C selected give A, so C lands between A
					// and B; with B selected the result is null and B goes first.
					ListItem above = null;
					ListItem beforeAbove = null;
					Iterator<? extends ListItem> itSequence = getSequenceIterator();
					while (true) {
						ListItem listItem = itSequence.next();
						if (listItem == mySelectedItems.peekFirst()) {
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
					// The target is the sibling right after the last selected: with B selected
					// among A, B, C, D it is C, so B goes after C.
					Iterator<? extends ListItem> itSequence = getSequenceIterator();
					while (itSequence.next() != mySelectedItems.peekLast()) {}
					return itSequence.next();
				}
			};
		}

		/**
		 * Performs the move on construction.
		 */
		private abstract class Mover {

			/**
			 * Performs the move on construction. The paste target, or the parent when there is
			 * none, becomes main because the pasters place items relative to the main row; an edit
			 * running before the move reopens afterwards.
			 */
			public Mover() {
				lockRedraw(true);
				try {
					boolean wasEditing = isEditing();
					if (!unlock(true)) {
						return;
					}
					Branches branches = new Branches(mySelectedItems, myMainSelectedListItem);
					ListItem pasteAfter = getPasteAfter();
					setMainSelected(pasteAfter == null ? myMainSelectedParent : pasteAfter);
					moveBranches(branches, pasteAfter != null);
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
			return false;
		}

		@Override
		public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel) {}

		@Override
		public void setRowFolded(boolean isRowFolded) {}

		@Override
		public boolean isRowFolded() {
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
			// Both unique editors share the same link supports.
			EnumAttributesLinkSupport attributesLinkSupport = new EnumAttributesLinkSupport();
			OptionsLinkSupport optionsLinkSupport = new OptionsLinkSupport();
			IngredientsLinkSupport ingredientsLinkSupport = new IngredientsLinkSupport();
			ToppingsLinkSupport toppingsLinkSupport = new ToppingsLinkSupport();
			ClassesLinkSupport classesLinkSupport = new ClassesLinkSupport();
			CodesLinkSupport codesLinkSupport = new CodesLinkSupport();
			myUniqueCategoryEditor = new UnfoldedCategoryEditor(getListPanel(), myConfig, attributesLinkSupport,
					optionsLinkSupport, toppingsLinkSupport, ingredientsLinkSupport, classesLinkSupport,
					codesLinkSupport, myCategoryRowEstimator.getContentMargins()) {
				@Override
				protected void beforeVisibilityChanged(boolean visible) {
					beforeUnfoldedEditorVisibilityChanged(visible, this);
				}
			};
			// Measured with the estimation layout to get the unfolded row height.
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
			// Link visibility follows the preferences now and on later changes.
			updateCodesLinkVisibility();
			updateAdditionalIngredientLinksVisibility();
			// The listener is removed when the list is disposed. Once either editor is disposed, it
			// returns without doing anything.
			final IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if (myUniqueProductEditor.isDisposed() || myUniqueCategoryEditor.isDisposed()) {
						return;
					}
					if ("HandleEntityCodes".equals(event.getProperty())) {
						updateCodesLinkVisibility();
						myUniqueProductEditor.updateLink("Codes");
					}
					if ("HandleIngredients".equals(event.getProperty())) {
						updateAdditionalIngredientLinksVisibility();
						myUniqueCategoryEditor.updateLink("Ingredients");
						myUniqueProductEditor.updateLink("Ingredients");
					}
				}
			};
			// Removed when the list is disposed.
			Activator.getInstance().getPreferenceStore().addPropertyChangeListener(preferenceListener);
			ProductList.this.addListener(SWT.Dispose, new Listener() {
				@Override
				public void handleEvent(Event event) {
					Activator.getInstance().getPreferenceStore().removePropertyChangeListener(preferenceListener);
				}
			});
			// Until a panel owns them, the unique editors forward only key events to the list.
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
			Control itControl = control.getDisplay().getFocusControl();
			while (itControl != null && itControl != control) {
				itControl = itControl.getParent();
			}
			return itControl == control;
		}

		/**
		 * Ignored when unchanged; otherwise every panel holding a unique editor re-chooses its
		 * editor, the main row is kept in view and the selected editor is reported.
		 */
		@Override
		public void setRowFolded(boolean isRowFolded) {
			if (isRowFolded == myIsRowFolded) {
				return;
			}
			myIsRowFolded = isRowFolded;
			if (myUniqueCategoryEditor.getOwner() != null) {
				myUniqueCategoryEditor.getOwner().chooseItemEditor();
			}
			if (myUniqueProductEditor.getOwner() != null) {
				myUniqueProductEditor.getOwner().chooseItemEditor();
			}
			if (myMainSelectedListItem != null) {
				makeModelDataIndexVisible(myListItems.indexOf(myMainSelectedListItem), true);
			}
			notifyRowEditorSelected();
		}

		@Override
		public void initialize() {
			// Rows start folded.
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
			// Only an unfolded main row takes the unique editor's height; every other row the
			// folded height.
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
			// Unfolded main rows show the unique editor, folded ones their own row editor.
			return myIsRowFolded ? rowEditor : uniqueRowEditor;
		}

		@Override
		public void beforeStartEdit() {
			setRowFolded(false);
		}

		@Override
		public void onEscPressed() {
			// Esc folds the main row, except for the root.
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
	
	/**
	 * Fold behavior where a press on a folded row unfolds it and a second press at the same point
	 * in time starts editing the nearest column.
	 */
	private class RowFoldBehaviorStable extends RowFoldBehaviorBase
	{
		private int     myFirstMouseDownTime;
		private Point   myFirstMouseDownPoint = null;
		private String  myFirstMouseDownNearestColumnName;
		
		private final Listener mySecondClickListener = new Listener()
		{	
			@Override
			public void handleEvent(Event event)
			{
				checkSecondClick(event);
			}
		};

		public RowFoldBehaviorStable() 
		{
			super();
			findSecondClickListeningControls(getUniqueCategoryEditor());
			findSecondClickListeningControls(getUniqueProductEditor());
		}

		/**
		 * Buttons and checks inside the unique editors also report presses, so a double press on
		 * them is detected.
		 */
		private void findSecondClickListeningControls(Control control)
		{
			if (control instanceof ManualDrawnButton || control instanceof ManualDrawnCheck)
			{
				ListenersSupport.addListenerForHierarchy(control, SWT.MouseDown, mySecondClickListener);
			}
			else if (control instanceof Composite)
			{
				Composite composite = (Composite)control;
				for (Control child: composite.getChildren())
				{
					findSecondClickListeningControls(child);
				}
			}
		}

		@Override
		protected void onArrowPressed(Runnable move) 
		{
			lockRedraw(true);
			try
			{
				move.run();
				setRowFolded(false);
			} 
			finally
			{
				lockRedraw(false);
			}
		}

		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
			// During a job presses pass through.
			if (getInputDispatcher().hasJob())
			{
				return false;
			}
			if (choosedRowEditor instanceof UnfoldedItemEditor)
			{
				UnfoldedItemEditor unfoldedItemEditor = (UnfoldedItemEditor)choosedRowEditor;
				if (!unfoldedItemEditor.beforeMouseDownDispatched(event))
				{
					return false;
				}

			    // The first press only records itself; a second one swallows the press and starts
			    // editing.
			    if (checkSecondClick(event))	// Double-click occured
			    {
				    return true;
			    }
			}
			else if (choosedRowEditor instanceof RowEditorBase)
			{
				if (getRowEditSupport().isEditing())
				{
					return false;
				}
				else 
				if (beforeMouseDownDispatchedOnFoldedNonEdited(event, choosedRowEditor))
				{
					return true;
				}
				
			}
			
			return false;
		}

		private Point mapEventControl2Display(Event event)
		{
			return Display.getCurrent().map((Control)event.widget, null, new Point(event.x, event.y));
		}

		/**
		 * Remembers the press time, its display position and the nearest column.
		 */
		protected final void saveFirstClick(Event event, IRowEditor choosedRowEditor)
		{
		    myFirstMouseDownTime      = event.time;
		    myFirstMouseDownPoint     = mapEventControl2Display(event);
		    myFirstMouseDownNearestColumnName = ((RowEditorBase)choosedRowEditor).getNearestColumnName(event);
		}

		protected final boolean checkSecondClick(Event event)
		{
			if (myFirstMouseDownPoint != null)
			{
				Point curPoint = mapEventControl2Display(event);

			    // Counts as a double press when within the display's double-click time and at
			    // exactly the same display point.
			    if ((event.time - myFirstMouseDownTime) < Display.getCurrent().getDoubleClickTime() && 
			    	curPoint.x == myFirstMouseDownPoint.x && curPoint.y == myFirstMouseDownPoint.y)	// Double-click occured
			    {	
				    getRowEditSupport().startEditing(myFirstMouseDownNearestColumnName, null);
				    return true;
			    }
			}

			return false;
		}
		
		private boolean beforeMouseDownDispatchedOnFoldedNonEdited(Event event, IRowEditor choosedRowEditor) 
		{
			// The first press on a folded row unfolds it, and the press still goes on.
			saveFirstClick(event, choosedRowEditor);
			
		    setRowFolded(false);
		    return false;
		}

		@Override
		public void onArrowLeftPressed()
		{
			walkTreeUp();
		}

		@Override
		public void onArrowRightPressed()
		{
			walkTreeDown();
		}

		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
		}

		@Override
		public void onTabPressed()
		{
		}
	}


	/**
	 * Remembers a first press and tells whether a later one is a double press: within the
	 * display's double-click time and at the same display point.
	 */
	private class DoubleClickChecker
	{
		private final int   myFirstMouseDownTime;
		private final Point myFirstMouseDownPoint;
		
		public DoubleClickChecker(Event firstMouseDownEvent)
		{
			myFirstMouseDownTime   = firstMouseDownEvent.time;
			myFirstMouseDownPoint  = mapEventControl2Display(firstMouseDownEvent);
		}

		private Point mapEventControl2Display(Event event)
		{
			return Display.getCurrent().map((Control)event.widget, null, new Point(event.x, event.y));
		}

		public boolean checkDoubleClick(Event secondMouseDownEvent)
		{			
			Point curPoint = mapEventControl2Display(secondMouseDownEvent);

		    if ((secondMouseDownEvent.time - myFirstMouseDownTime) < Display.getCurrent().getDoubleClickTime() && 
		    	curPoint.x == myFirstMouseDownPoint.x && curPoint.y == myFirstMouseDownPoint.y)	// Double-click occured
		    {
			    return true;
		    }

			return false;
		}
		
	}

	/**
	 * Fold behavior where double click and Tab toggle the fold, Left folds before walking up and
	 * Right unfolds before walking down.
	 */
	private class RowFoldBehaviorFoldAccented extends RowFoldBehaviorBase
	{
		private RowFoldBehaviorFoldAccented()
		{
			super();
		}

		@Override
		protected void onArrowPressed(Runnable moveAction)
		{
			moveAction.run();			
		}

		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
			return false;
		}

		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
			performCheck.doIt = false;
			setRowFolded(!isRowFolded());
		}

		@Override
		public void onArrowLeftPressed()
		{
			if (isRowFolded())
			{
				walkTreeUp();
			}
			else
			{
				setRowFolded(true);
			}			
		}
		
		@Override
		public void onArrowRightPressed()
		{
			if (isRootSelected())
			{
				setRowFolded(false);
				walkTreeDown();
			}
			else if (isRowFolded())
			{
				setRowFolded(false);
			}
			else
			{
				walkTreeDown();
			}
		}
		
		@Override
		public void onTabPressed()
		{
			setRowFolded(!isRowFolded());
		}
	}

	/**
	 * Fold behavior where each dispatched press starts a double-press check and remembers the
	 * nearest column; a second press in time at the same point is swallowed and starts editing
	 * that column.
	 */
	private class RowFoldBehaviorCandidate extends RowFoldBehaviorBase
	{
		private DoubleClickChecker  myDoubleClickChecker;
		private String     myDoubleClickColumnName;
		private Listener mySecondClickListener = new Listener()
		{	
			@Override
			public void handleEvent(Event event)
			{
				checkSecondMouseDown(event);
			}
		};
		
		public RowFoldBehaviorCandidate() 
		{
			super();
			findSecondClickListeningControls(getUniqueCategoryEditor());
			findSecondClickListeningControls(getUniqueProductEditor());
		}

		private void findSecondClickListeningControls(Control control)
		{
			if (control instanceof ManualDrawnButton || control instanceof ManualDrawnCheck)
			{
				ListenersSupport.addListenerForHierarchy(control, SWT.MouseDown, mySecondClickListener);
			}
			else if (control instanceof Composite)
			{
				Composite composite = (Composite)control;
				for (Control child: composite.getChildren())
				{
					findSecondClickListeningControls(child); 
				}
			}
		}

		@Override
		protected void onArrowPressed(Runnable moveAction) 
		{
			moveAction.run();			
		}

		private boolean checkSecondMouseDown(Event event) 
		{
			if (myDoubleClickChecker != null && myDoubleClickChecker.checkDoubleClick(event))
			{
				// The checker is used up, so a third press starts a new check.
				myDoubleClickChecker = null;
				
				if (myDoubleClickColumnName != null)
				{
					getRowEditSupport().startEditing(myDoubleClickColumnName, null);
				}
				
				return true;
			}
			
			return false;
		}

		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
		    if (checkSecondMouseDown(event))
		    {
		    	return true;
		    }			

		    myDoubleClickChecker = new DoubleClickChecker(event);
		    myDoubleClickColumnName = choosedRowEditor instanceof RowEditorBase ? ((RowEditorBase)choosedRowEditor).getNearestColumnName(event) : null;
			
			return false;
		}

		/**
		 * Editor double clicks are vetoed; the press check handles double presses.
		 */
		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
			performCheck.doIt = false;
		}

		@Override
		public void onArrowLeftPressed()
		{
			if (isRowFolded())
			{
				walkTreeUp();
			}
			else
			{
				setRowFolded(true);
			}			
		}

		@Override
		public void onArrowRightPressed()
		{
			if (isRootSelected())
			{
				setRowFolded(false);
				walkTreeDown();
			}
			else if (isRowFolded())
			{
				setRowFolded(false);
			}
			else
			{
				walkTreeDown();
			}
		}

		@Override
		public void onTabPressed()
		{
			setRowFolded(!isRowFolded());
		}

	}

	/**
	 * Runs one set attribute edit: finish any edit, snapshot an operation, edit a copy of the
	 * declarations in a dialog, and on OK write it back, record the operation and refresh the
	 * link.
	 */
	private abstract class SetAttributeUIProcessor
	{
		public void editItemSet(Item item)
		{
			if (!finishEditing())
			{
				return;
			}
			final OperationEditSetAttributeBase operation = createOperation(item);
			 	
			// The dialog works on a copy; the item changes only on OK.
			final ClassedAttributeDeclarationContainer<SetItem> setDeclarationContainer = getSetAttributeProcessor(item.getAttributeSet()).getOwnAttributeDeclarationCopy();

			// The dialog learns whether the item has classes from a class map being present.
			SetAttributeDialogBase setDialog = createDialog(ModeManager.getInstance().isProductTabReadOnly(), setDeclarationContainer.getClassName2ID() != null, item);
			setDialog.setInput(setDeclarationContainer);	

			setDialog.setListener(new DialogUIListener() 
			{
				@Override
				public void finished(int code) 
				{
					if(code == SWT.OK) 
					{
						getSetAttributeProcessor(item.getAttributeSet()).setOwnAttributeDeclaration(setDeclarationContainer);
						operation.storeNewValue();
						myOperationList.add(operation);
						updateRowEditSupport();
					}
				}
			});

			setDialog.open();
		}

		public abstract SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet);
    	public abstract void updateRowEditSupport();
		protected abstract OperationEditSetAttributeBase createOperation(Item item);
		protected abstract SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item);
	}

	private class OptionsUIProcessor extends SetAttributeUIProcessor
	{
		private OptionsUIProcessor() 
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditOptionsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return OptionsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
			return attributeSet.getOptionsProcessor();
		}

		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateOptions();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new OptionsAttributeDialog(getShell(), myConfig, readOnly, hasClasses);
        }

	}

	private class IngredientsUIProcessor extends SetAttributeUIProcessor
	{
		private IngredientsUIProcessor()
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditIngredientsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return IngredientsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
    		return attributeSet.getIngredientsProcessor();
		}

		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateIngredients();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new IngredientsAttributeDialog(getShell(), myConfig, readOnly, new DescriptionUpdaterImpl(item), hasClasses);
        }

		/**
		 * Lets the ingredients dialog change the item's description and records that change as a
		 * complete field edit.
		 */
		private class DescriptionUpdaterImpl implements DescriptionUpdater 
		{
			public DescriptionUpdaterImpl(Item item)
            {
				myItem = item;

				if (item instanceof Category)
				{
					myColumnDefinition = CategoryEditor.DESCRIPTION_COLUMN_DEFINITION;
				}
				if (item instanceof Product)
				{
					myColumnDefinition = ProductEditor.DESCRIPTION_COLUMN_DEFINITION;
				}
            }

			protected final Item getItem()
			{
				return myItem;
			}

			private final Item         myItem;
			private       ColumnDefinition myColumnDefinition;
			
			@Override
			public void setDescription(String description)
			{
				final String oldDescription = myColumnDefinition.getValue(myItem);

				// An unchanged description records nothing.
				if (description.equals(oldDescription)) return;
				
				OperationEditImpl operation = new OperationEditImpl(myItem, myColumnDefinition.getName(), 
							myColumnDefinition, oldDescription);
				// The operation is finished and marked last at row before it is added, so it
				// undoes as a single step.
				operation.setNewValue(description);
				operation.setLastAtRow(true);
				myOperationList.add(operation);
				myColumnDefinition.setValue(myItem, description);

				getRowEditSupport().updateDescription();
			}
		}

	}

	private class ToppingsUIProcessor extends SetAttributeUIProcessor
	{
		private ToppingsUIProcessor() 
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditToppingsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return ToppingsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
    		return attributeSet.getToppingsProcessor();
		}
		
		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateToppings();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new ToppingsAttributeDialog(getShell(), myConfig, readOnly, hasClasses);
        }

	}
}
