/*
 * Builds the product editing tab as an SWT composite: a menu panel of buttons, a column ruler and
 * a ProductList, with the ruler and list sharing one RowLayoutProvider. Menu buttons and keyboard
 * shortcuts call small private methods that forward to the ProductList, or to the OperationList
 * for undo and redo. Listeners on the OperationList and the ProductList keep each button's enabled
 * or toggled state in step with the model. Saving passes the done operations to the CommandSaver
 * and keeps the panel locked behind a progress dialog until a finished or cancelled callback
 * arrives. After a successful save the operation list is replaced and the owner is asked to
 * reload.
 */
package com.norlelix.ui.product;

import com.norlelix.resourcefw.test.ScenarioSaver;
import com.norlelix.resourcefw.transaction.TransactionResult;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.ProductsUIListener;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.RowLayoutListener;
import com.norlelix.ui.VisibilityListener;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.StyledEditor;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.menu.MenuButton;
import com.norlelix.ui.atom.menu.MenuPanel;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.atom.rowedit.TextStyles;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.config.ShortcutKeycodes;
import com.norlelix.ui.product.command.CommandSaver;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IOperationListListener;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.product.saver.ProgressRatios;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.ConfirmExitListener;
import com.norlelix.ui.util.ExitConfirmer;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.util.FileSystem;
import com.norlelix.util.ModelParameters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class ProductsUI extends Composite implements InputListenersSupplier, AmsterdamColors.CommonConfig,
		AmsterdamImages.Product.Menu, ProgressRatios, VisibilityListener {
	public static final boolean SHOW_EDIT_ATTRIBUTES_MENU_BUTTON = false;

	/**
	 * Passed to ProductList.setModel as the number of tree levels to unfold when a model is shown.
	 */
	private static final int INITIAL_UNFOLD_LEVELS_COUNT = 1;

	/**
	 * Left and top margins of the content panel, in pixels.
	 */
	private static final int MARGIN_LEFT = 7;
	private static final int MARGIN_TOP = 3;

	/**
	 * Vertical spacing between content rows, also used as the indent above the menu panel.
	 */
	private static final int SPACING = 2;

	/**
	 * Gap on both sides of the ruler; initializeRuler adds the list's extra width to the right
	 * side.
	 */
	private static final int RULER_MARGIN_WIDTH = 2;

	/**
	 * Key prefix handed to RowLayoutProvider for its stored column layout.
	 */
	private static final String ROW_LAYOUT_PREFERENCE_PREFIX = "ProductsRowLayout";

	/**
	 * Joined with a button suffix to form Messages keys, e.g. "save" gives "Menu.save" for the
	 * label and "Menu.tooltip.save" for the tooltip.
	 */
	private static final String MENU_BUTTON_LABEL_PREFIX = "Menu.";
	private static final String MENU_BUTTON_TOOLTIP_PREFIX = "Menu.tooltip.";

	private final AmsterdamConfig myConfig;
	private Composite myContentPanel;
	private MenuPanel myMenuPanel;
	private ProductList myProductList;
	/**
	 * Defaults to the NULL listener so save can call reload without a null check.
	 */
	private ProductsUIListener myListener = ProductsUIListener.NULL;
	/**
	 * Must be set before a save runs, since save calls it without a check.
	 */
	private CommandSaver myCommandSaver;

	/**
	 * True while a save is running; the key and mouse-wheel getters return null then, so suppliers
	 * get no input handlers.
	 */
	private boolean myLocked = false;

	private SaveDialog mySaveDialog;

	/**
	 * Replaced with a fresh, empty list after each successful save by resetOperationList.
	 */
	private OperationList myOperationList;
	private IOperationListListener myOperationListListener;

	private final KeyListener myKeyListener;
	private Listener myMouseWheelListener;

	private Ruler myRuler;
	/**
	 * Makes sure initializeRuler runs once, on the list's first resize, when it has a real size.
	 */
	private boolean myIsFirstListResize;

	/**
	 * Read once from ModeManager at construction and never changed afterwards.
	 */
	private final boolean myReadOnly;

	public ProductsUI(Composite parent, AmsterdamConfig config) {
		super(parent, SWT.NONE);
		myConfig = config;
		myReadOnly = ModeManager.getInstance().isProductTabReadOnly();

		setBackground(getBackgroundColor());
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		myContentPanel = new Composite(this, SWT.NONE);
		myContentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		myContentPanel.setBackground(getBackgroundColor());
		myContentPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Must run before the key listener and resetOperationList, which both use myProductList
		// and myOperationListListener created here.
		createContents(myContentPanel);

		// Maps key codes pressed with Ctrl alone to actions; an action sets doit to false so the
		// ProductList does not also handle the key.
		final Map<Integer, KeyListener> keycodeWithCtrl2action = new HashMap<Integer, KeyListener>();
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.SAVE, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				save();
				e.doit = false;
			}
		});
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.UNDO, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				undo();
				e.doit = false;
			}
		});
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.REDO, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				redo();
				e.doit = false;
			}
		});
		// Cut, copy and paste act only when no cell is being edited, so the editor's own text
		// clipboard keeps working.
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.CUT, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!myProductList.isEditing()) {
					cut();
					e.doit = false;
				}
			}
		});
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.COPY, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!myProductList.isEditing()) {
					copy();
					e.doit = false;
				}
			}
		});
		keycodeWithCtrl2action.put(ShortcutKeycodes.ModifiedWithCtrl.PASTE, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!myProductList.isEditing()) {
					paste();
					e.doit = false;
				}
			}
		});
		// Ctrl plus an arrow key moves the selected row, while a plain arrow still falls through
		// to the ProductList.
		keycodeWithCtrl2action.put(SWT.ARROW_UP, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				moveUp();
				e.doit = false;
			}
		});
		keycodeWithCtrl2action.put(SWT.ARROW_DOWN, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				moveDown();
				e.doit = false;
			}
		});
		final Map<Integer, KeyListener> keycodeWithoutModifiers2action = new HashMap<Integer, KeyListener>();
		keycodeWithoutModifiers2action.put(SWT.F2, new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				edit();
				e.doit = false;
			}
		});

		myKeyListener = new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				myProductList.getKeyListener().keyReleased(e);
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Keeps the incoming doit and sets it to true so an action can cancel it; the
				// result is ANDed with the old value, so an event that arrived cancelled stays
				// cancelled.
				boolean doitBefore = e.doit;
				e.doit = true;

				KeyListener action = null;
				// Only Alt, Shift and Ctrl are looked at, and only "none" or "Ctrl alone" pick a
				// map, so for example Ctrl+Shift+S runs no action and goes straight to the
				// ProductList.
				switch (e.stateMask & (SWT.ALT | SWT.SHIFT | SWT.CTRL)) {
				case 0:
					action = keycodeWithoutModifiers2action.get(e.keyCode);
					break;
				case SWT.CTRL:
					action = keycodeWithCtrl2action.get(e.keyCode);
					break;
				}
				if (action != null) action.keyPressed(e);

				// Ctrl+S clears doit in its action and never reaches the list, while an unmapped
				// key such as plain Enter is forwarded.
				if (e.doit) myProductList.getKeyListener().keyPressed(e);

				e.doit = e.doit && doitBefore;
			}
		};
		// The same listener is set on the list and on this composite, so shortcuts work whichever
		// one has focus.
		myProductList.setKeyListener(myKeyListener);
		addKeyListener(myKeyListener);

		// Created once and reused; setLocked opens it and later only hides its shell.
		mySaveDialog = new SaveDialog(getShell(), myConfig);
		mySaveDialog.create();

		resetOperationList();

		final ConfirmExitListener exitListener = new ConfirmExitListener() {
			@Override
			public boolean confirmExit(final Runnable exitPerformer) {
				// A listener still registered after disposal removes itself and lets the exit go
				// ahead.
				if (isDisposed()) {
					ExitConfirmer.getInstance().removeListener(this);
					return true;
				}

				// Undoes operations until the ProductList agrees to unlock, so any edit in
				// progress is dropped before the check below.
				while (!myProductList.unlock()) {
					myOperationList.undo();
				}

				// With nothing left to undo there are no unsaved changes, so the exit goes ahead
				// without asking.
				if (!myOperationList.isUndoEnabled()) return true;

				MessageBox messageBox = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
				messageBox.setText(Messages.getString("ProductsUI.exitConfirmationTitle"));
				messageBox.setMessage(Messages.getString("ProductsUI.exitConfirmationMessage"));

				switch (messageBox.open()) {
					case SWT.YES:
						// Exit is put off: save receives exitPerformer and runs it from its
						// finally block once a save finishes.
						save(exitPerformer);
						return false;

					case SWT.NO:
						return true;

					case SWT.CANCEL:
						return false;
				}
				return true;
			}
		};
		ExitConfirmer.getInstance().addListener(exitListener);
		// Unregisters the exit listener when this composite is disposed.
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				ExitConfirmer.getInstance().removeListener(exitListener);
			}
		});
	}

	private void createContents(Composite parent){
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = MARGIN_LEFT;
		gridLayout.marginTop = MARGIN_TOP;
		gridLayout.verticalSpacing = SPACING;
		parent.setLayout(gridLayout);

		// menu panel
		myMenuPanel = new MenuPanel(parent, myConfig);
		// The menu panel fills the width but keeps its natural height.
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData.verticalIndent = SPACING;
		myMenuPanel.setLayoutData(gridData);

		final MenuButton saveButton = createMenuButton("save", "product.menu.save", "product.menu.save.disabled");
		saveButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				save();
			}
		});

		myMenuPanel.createSeparator();

		final MenuButton createNextCategoryButton = createMenuButton("create_next_category", "product.menu.create-next-category", "product.menu.create-next-category.disabled");
		createNextCategoryButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				createNextCategory();
			}
		});
		final MenuButton createSubCategoryButton = createMenuButton("create_sub_category", "product.menu.create-sub-category", "product.menu.create-sub-category.disabled");
		createSubCategoryButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				createSubCategory();
			}
		});
		final MenuButton createProductButton = createMenuButton("create_product", "product.menu.create-product", "product.menu.create-product.disabled");
		createProductButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				createProduct();
			}
		});
		// The edit button is a toggle; after edit() its state is set from isEditing so it matches
		// whether editing actually started.
		final MenuButton editButton = createMenuButton("edit", "product.menu.edit", "product.menu.edit.disabled", true);
		editButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				edit();
				editButton.setToggled(myProductList.isEditing());
			}
		});
		final MenuButton deleteButton = createMenuButton("delete", "product.menu.delete", "product.menu.delete.disabled");
		deleteButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				delete();
			}
		});

		final MenuButton editAttributesButton = null;

		myMenuPanel.createSeparator();

		final MenuButton moveUpButton = createMenuButton("moveUp", "product.menu.move-up", "product.menu.move-up.disabled");
		moveUpButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				moveUp();
			}
		});
		final MenuButton moveDownButton = createMenuButton("moveDown", "product.menu.move-down", "product.menu.move-down.disabled");
		moveDownButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				moveDown();
			}
		});

		myMenuPanel.createSeparator();

		final MenuButton cutButton = createMenuButton("cut", "product.menu.cut", "product.menu.cut.disabled");
		cutButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				cut();
			}
		});
		final MenuButton copyButton = createMenuButton("copy", "product.menu.copy", "product.menu.copy.disabled");
		copyButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				copy();
			}
		});
		final MenuButton pasteButton = createMenuButton("paste", "product.menu.paste", "product.menu.paste.disabled");
		pasteButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				paste();
			}
		});

		myMenuPanel.createSeparator();

		final MenuButton undoButton = createMenuButton("undo", "product.menu.undo", "product.menu.undo.disabled");
		undoButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				undo();
			}
		});
		final MenuButton redoButton = createMenuButton("redo", "product.menu.redo", "product.menu.redo.disabled");
		redoButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				redo();
			}
		});

		// The separator is kept so the style panel can hide it together with its buttons.
		final Control styleSeparator = myMenuPanel.createSeparator();

		// The bold, italic and underline buttons, looked up by style through the StyleButtonPanel
		// given to the ProductList below.
		final Map<TextStyles, ManualDrawnButton> style2button = new HashMap<TextStyles, ManualDrawnButton>();
		style2button.put(TextStyles.BOLD, createStyleMenuButton(TextStyles.BOLD, "bold"));
		style2button.put(TextStyles.ITALIC, createStyleMenuButton(TextStyles.ITALIC, "italic"));
		style2button.put(TextStyles.UNDERLINE, createStyleMenuButton(TextStyles.UNDERLINE, "underline"));

		final StyleButtonPanel styleButtonPanel = new StyleButtonPanel() {
			@Override
			public ManualDrawnButton getStyleButton(TextStyles textStyle) {
				return style2button.get(textStyle);
			}
			@Override
			public void setVisible(boolean visible) {
				styleSeparator.setVisible(visible);
				for (ManualDrawnButton button : style2button.values()) {
					button.setVisible(visible);
				}
			}
		};
		// Hidden at start; the ProductList gets the panel and decides when to show it.
		styleButtonPanel.setVisible(false);

		// In read-only mode ten editing buttons are disabled; the ProductList handlers below
		// return early in that mode so they do not enable them again.
		if (myReadOnly) {
			saveButton.setEnabled(false);
			createNextCategoryButton.setEnabled(false);
			createSubCategoryButton.setEnabled(false);
			createProductButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			cutButton.setEnabled(false);
			copyButton.setEnabled(false);
		}

		// operation list
		myOperationListListener = new IOperationListListener() {
			@Override
			public void undoEnableStateChanged() {
				// Undo and save share one condition, so save is available only while there are
				// done operations.
				undoButton.setEnabled(myOperationList.isUndoEnabled());
				saveButton.setEnabled(myOperationList.isUndoEnabled());
			}
			
			@Override
			public void redoEnableStateChanged() {
				redoButton.setEnabled(myOperationList.isRedoEnabled());
			}
			
			@Override
			public void currentOperationPointerMoved() {
				// Tooltips name the operation that undo or redo would act on, or fall back to the
				// plain tooltip when nothing is available.
				undoButton.setTooltip(myOperationList.isUndoEnabled() ? Messages.getString("Menu.tooltip.undo_enabled", myOperationList.getCurrentOperation().getDescription()) : Messages.getString("Menu.tooltip.undo"));
				redoButton.setTooltip(myOperationList.isRedoEnabled() ? Messages.getString("Menu.tooltip.redo_enabled", myOperationList.getNextOperation().getDescription()) : Messages.getString("Menu.tooltip.redo"));
			}
		};

		// row layout provider
		final Composite estimatorsParent = new Composite(parent, SWT.NONE);
		GridData estimatorsParentGridData = new GridData();
		estimatorsParentGridData.exclude = true;
		estimatorsParent.setLayoutData(estimatorsParentGridData);
		estimatorsParent.setVisible(false);
		final RowLayoutProvider rowLayoutProvider = new RowLayoutProvider(estimatorsParent, myConfig, ROW_LAYOUT_PREFERENCE_PREFIX);

		// Ruler and list use the same provider, so column positions in the header match the rows.
		myRuler = new Ruler(parent, myConfig, rowLayoutProvider);
		myRuler.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		myProductList = new ProductList(parent, myConfig, rowLayoutProvider);
		myProductList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rowLayoutProvider.setListener(new RowLayoutListener() {
			@Override
			public void beforeLayout() {
				// Redraw of the list is switched off during a row layout and the list is painted
				// once afterwards, which avoids painting half-updated rows.
				myProductList.setRedraw(false);
			}

			@Override
			public void afterLayout() {
				myProductList.redraw();
				myProductList.setRedraw(true);
				myProductList.update();
			}
		});
		myRuler.setListener(new RulerListener() {
			@Override
			public void columnClicked(ColumnDefinition columnDef) {
				// A single click moves editing to another column only while editing; a double
				// click starts editing that column when not editing.
				if (myProductList.isEditing()) myProductList.editColumnOfSelected(columnDef);
			}

			@Override
			public void columnDoubleClicked(ColumnDefinition columnDef) {
				if (!myProductList.isEditing()) {
					myProductList.editColumnOfSelected(columnDef);
				}
			}
		});
		myProductList.addListener(new ProductListAdapter() {
			@Override
			public void onEditStateChanged() {
				editButton.setToggled(myProductList.isEditing());
			}

			@Override
			public void onRowEditorSelected(IRowEditor selection) {
				myRuler.setRowEditor(selection);
			}

			@Override
			public void onColumnEditorSelected(ColumnDefinition columnDef) {
				myRuler.setEditedColumn(columnDef);
			}

			// Read-only mode keeps these buttons disabled by skipping the update; paste has no
			// such check.
			@Override
			public void onCreateSubCategoryStateChanged() {
				if (myReadOnly) return;	

				createSubCategoryButton.setEnabled(myProductList.isCreateSubCategoryEnabled());
			}

			@Override
			public void onDeleteAndEditSelectedEnableStateChanged() {
				if (myReadOnly) return;

				editButton.setEnabled(myProductList.isDeleteAndEditSelectedEnabled());
				deleteButton.setEnabled(myProductList.isDeleteAndEditSelectedEnabled());
			}

			@Override
			public void onMoveUpEnableStateChanged() {
				if (myReadOnly) return;

				moveUpButton.setEnabled(myProductList.isMoveUpEnabled());
			}

			@Override
			public void onMoveDownEnableStateChanged() {
				if (myReadOnly) return;

				moveDownButton.setEnabled(myProductList.isMoveDownEnabled());
			}

			@Override
			public void onCutCopyEnableStateChanged() {
				if (myReadOnly) return;

				cutButton.setEnabled(myProductList.isCutCopyEnabled());
				copyButton.setEnabled(myProductList.isCutCopyEnabled());
			}

			@Override
			public void onPasteEnableStateChanged() {
				pasteButton.setEnabled(myProductList.isPasteEnabled());
			}

			// Passes the list's redraw lock on to the menu and ruler so all three repaint together
			// when it is released.
			@Override
			public void onRedrawLockStateChanged(boolean locked) {
				if (locked) {
					myMenuPanel.setRedraw(false);
					myRuler.setRedraw(false);
				}
				else {
					myMenuPanel.setRedraw(true);
					myRuler.setRedraw(true);
					myMenuPanel.update();
					myRuler.update();
				}
			}
		});
		myIsFirstListResize = true;
		myProductList.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The ruler's right margin depends on the list's real width, which is known only
				// after its first resize.
				if (myIsFirstListResize) {
					myIsFirstListResize = false;
					initializeRuler();
				}
			}
		});

		// One wheel listener is attached to every control in this composite, so scrolling anywhere
		// in the tab scrolls the list.
		myMouseWheelListener = myProductList.createMouseWheelListener();
		ListenersSupport.addMouseWheelListenerForHierarchy(this, myMouseWheelListener);

		myProductList.setStyleButtonPanel(styleButtonPanel);
	}

	/**
	 * Style buttons show a letter from StyledEditor in the extra-large font instead of an image,
	 * and they are toggles.
	 */
	private MenuButton createStyleMenuButton(TextStyles style, String textSuffix) {
		return createMenuButton(textSuffix, StyledEditor.TEXT_STYLE_2_LETTER.get(style), style, myConfig.getFonts().get("amsterdam.fonts.extra-large"), true);
	}

	private MenuButton createMenuButton(final String textSuffix, final String imageId, final String disabledImageId) {
		return createMenuButton(textSuffix, imageId, disabledImageId, false);
	}

	/**
	 * Image ids are looked up in the config; a null disabled id gives no disabled image.
	 */
	private MenuButton createMenuButton(final String textSuffix, final String imageId, final String disabledImageId, boolean isToggle) {
		return createMenuButton(textSuffix, myConfig.getImages().get(imageId), disabledImageId == null ? null : myConfig.getImages().get(disabledImageId), null, null, null, isToggle);
	}

	private MenuButton createMenuButton(final String textSuffix, final String topText, TextStyles topTextStyle, Font textFont, boolean isToggle) {
		return createMenuButton(textSuffix, null, null, topText, topTextStyle, textFont, isToggle);
	}

	/**
	 * Label and tooltip both come from Messages, keyed by the shared suffix.
	 */
	private MenuButton createMenuButton(final String textSuffix, final Image image, final Image disabledImage, final String topText, TextStyles topTextStyle, Font textFont, boolean isToggle) {
		return myMenuPanel.createButton(Messages.getString(MENU_BUTTON_LABEL_PREFIX + textSuffix), image, disabledImage, topText, topTextStyle, textFont, isToggle, Messages.getString(MENU_BUTTON_TOOLTIP_PREFIX + textSuffix));
	}

	private void initializeRuler() {
		// Lays out the list first so its size and list panel width are current before they are
		// read.
		myProductList.layout();
		// Left margin is 2; the right margin adds what the list takes beyond its panel, e.g. a
		// 500-pixel list with a 483-pixel panel gives 2 + 17 = 19.
		myRuler.setHorizontalMargins(RULER_MARGIN_WIDTH, RULER_MARGIN_WIDTH + (myProductList.getSize().x - myProductList.getListPanelWidth()));
	}

	@Override
	public KeyListener getKeyListener() {
		return myLocked ? null : myKeyListener;
	}

	@Override
	public Listener getMouseWheelListener() {
		return myLocked ? null : myMouseWheelListener;
	}

	private Color getBackgroundColor() {
		return myConfig.getColors().get("common.background");
	}

	/**
	 * preserveVisibility is passed on unchanged to ProductList.setModel.
	 */
	public void setModel(ProductModel model, boolean preserveVisibility) {
		myProductList.setModel(model, INITIAL_UNFOLD_LEVELS_COUNT, preserveVisibility);
	}

	public void setCommandSaver(CommandSaver commandSaver) {
		myCommandSaver = commandSaver;
	}

	/**
	 * Removes the listener from the old list so it stops updating the buttons, then tells the
	 * listener about the new, empty list so undo, save and redo are set from its state, and
	 * finally hands the list to the ProductList.
	 */
	private void resetOperationList() {
		if (myOperationList != null) {
			myOperationList.removeListener(myOperationListListener);
		}
		myOperationList = new OperationList();
		myOperationList.addListener(myOperationListListener);
		myOperationListListener.undoEnableStateChanged();
		myOperationListListener.redoEnableStateChanged();
		myProductList.setOperationList(myOperationList);
	}

	public void setListener(ProductsUIListener listener) {
		myListener = listener;
	}

	private void save() {
		save(null);
	}

	private void save(final Runnable runAfter) {
		// Nothing is done when there are no done operations, or when the ProductList refuses to
		// unlock.
		if (!myOperationList.isUndoEnabled()) return;

		if (!myProductList.unlock()) return;

		myProductList.prepareSave();

		// Progress starts at 0 before the dialog opens, so a reused dialog does not show the last
		// save's value.
		setSavePercent(0);
		setLocked(true);

		Iterable<IInterfaceOperation> doneOperations = myOperationList.getDoneOperations();
		myCommandSaver.save(doneOperations, new ProgressListener() {
			@Override
			public void progress(double ratio) {
				if (isDisposed()) return;
				// Progress is scaled to at most 97 percent, e.g. a ratio of 0.2 shows 19; the last
				// 3 percent is set after the reload.
				setSavePercent((int) Math.round(ratio * 0.97 * 100.));
			}

			@Override
			public void printMessage(String message) {
				if (isDisposed()) return;
				mySaveDialog.setAdditionalMessage(message);
			}

			@Override
			public void finished(final TransactionResult result) {
				try {
					// When transaction recording is on, the scenario is closed before the disposal
					// check, so it is closed even if the tab is gone.
					if (ModelParameters.saveTransactions) {
						ScenarioSaver.done();
					}
					if (isDisposed()) return;

					// A fresh operation list clears undo history, which also disables undo and
					// save through the listener.
					resetOperationList();
					myListener.reload();
					setSavePercent(100);

					FileSystem.cleanTempDir();
				}
				finally {
					// The finally block unlocks and runs the continuation, such as the exit from
					// confirmExit, even when the steps above throw, unless the composite is
					// disposed.
					if (isDisposed()) return;

					setLocked(false);
					if (runAfter != null) runAfter.run();
				}
			}

			@Override
			public void finished(Throwable error) {
				// An error keeps the operation list and skips the reload and the continuation, so
				// unsaved changes stay available. The panel is unlocked and the error is shown.
				if (ModelParameters.saveTransactions) {
					ScenarioSaver.done();
				}
				if (isDisposed()) return;

				setLocked(false);
				MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				messageBox.setMessage(String.valueOf(error));
				messageBox.open();
			}

			@Override
			public void cancelled(Object data) {
				// Cancelling only unlocks; the operation list stays intact, and if the saver
				// passes an Item, that item is selected.
				if (isDisposed()) return;

				setLocked(false);
				if (data instanceof Item) myProductList.selectItem((Item) data);
			}
		});
	}

	private void setSavePercent(int percent) {
		mySaveDialog.setPercent(percent);
	}

	/**
	 * Calls that do not change the state do nothing, so the dialog is not opened twice or hidden
	 * twice.
	 */
	private void setLocked(boolean locked) {
		if (myLocked == locked) return;

		myLocked = locked;
		// Unlocking hides the dialog shell rather than closing it, so the same dialog can be
		// opened again for the next save.
		if (myLocked) mySaveDialog.open();
		else mySaveDialog.getShell().setVisible(false);
	}

	private void createNextCategory() {
		myProductList.createNextCategory();
	}

	private void createSubCategory() {
		myProductList.createSubCategory();
	}

	private void createProduct() {
		myProductList.createProduct();
	}

	private void edit() {
		myProductList.editSelected();
	}

	private void delete() {
		myProductList.deleteSelected();
	}

	/**
	 * Undo and redo act on the operation list, whose listener then updates the buttons and
	 * tooltips.
	 */
	private void undo() {
		myOperationList.undo();
	}

	private void redo() {
		myOperationList.redo();
	}

	private void cut() {
		myProductList.cut();
	}

	private void copy() {
		myProductList.copy();
	}

	private void paste() {
		myProductList.paste();
	}

	private void moveUp() {
		myProductList.moveUp();
	}

	private void moveDown() {
		myProductList.moveDown();
	}

	@Override
	public void visibilityChanged(boolean visible) {}
}
