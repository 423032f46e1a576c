/*
 * Builds an SWT dialog body that shows a titled table of choices of type C, with an optional move
 * panel for reordering and an optional adder panel with a warning label for new names. The
 * constructor lays out the panels, and subclasses must then call setTableInput, which stores the
 * shared TableUIInput and fills the table. Every later change (add, delete, reorder) edits that
 * input and rebuilds all rows through resetChoicesTable. Name checks for both the adder and the
 * name column go through validateChoiceName. doSave runs the table's validation, then
 * validateChoices, before saving the input.
 */
package com.norlelix.ui.atom.dialog;

import com.norlelix.ui.atom.ItemAdderListener;
import com.norlelix.ui.atom.TextItemAdderPanel;
import com.norlelix.ui.atom.table.ManualDrawnTable;
import com.norlelix.ui.atom.table.ManualDrawnTableImpl;
import com.norlelix.ui.atom.table.ManualDrawnTableNavPanelImpl;
import com.norlelix.ui.atom.table.TableColumnDesign;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TableDesign;
import com.norlelix.ui.atom.table.TableDesignImpl;
import com.norlelix.ui.atom.table.TableListener;
import com.norlelix.ui.atom.table.TablePosition;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.TableRowBase;
import com.norlelix.ui.atom.table.TableRowIndexMapper;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ControlChecker;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.MessageDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class TableUI<C, D, I> extends GradientDialogUI {
	private static final int WIDTH = 400;
	private static final int HEIGHT = 367;
	protected static final int BIG_HEIGHT = 560;
	private static final int MARGIN_WIDTH = 21;
	private static final int MARGIN_TOP = 16;
	private static final int MARGIN_BOTTOM = 12;
	protected static final int SPACING = 14;
	private static final int MOVE_PANEL_SPACING = 4;

	private Label myTitleLabel;
	private ManualDrawnTable myChoicesTable;
	private MovePanel myMovePanel;
	
	private TableUIInput<C> myInput;
	private TextItemAdderPanel myChoiceAdderPanel;
	private Label myChoiceWarningLabel;

	private final boolean mySupportReordering;
	private final boolean mySupportAddition;
	private final D myCustomData;

	public TableUI(Composite parent, AmsterdamConfig config, boolean readOnly, boolean supportReordering) {
		this(parent, config, readOnly, supportReordering, null);
	}

	public TableUI (Composite parent, AmsterdamConfig config, boolean readOnly, boolean supportReordering, D customData) {
		this(parent, config, readOnly, supportReordering, customData, true);
	}

	public TableUI (Composite parent, AmsterdamConfig config, boolean readOnly, boolean supportReordering, D customData, boolean supportAddition) {
		super(parent, config, readOnly);

		mySupportReordering = supportReordering;
		mySupportAddition = supportAddition;
		myCustomData = customData;
		
		// Runs only after the final fields are set, because createTablePanel reads
		// mySupportReordering and mySupportAddition; subclass field initializers have not run yet
		// here, so overrides called during layout cannot rely on them, and myInput stays null
		// until setTableInput.
		fillContentPanel();
		
		// Enter pressed on any control in the hierarchy except Text widgets, which the checker
		// rejects, may save the dialog.
		ListenersSupport.addListenerForHierarchy(
				this,
				SWT.KeyDown,
				new Listener() {
					public void handleEvent(Event event) {
						if (event.character == '\r') {
							// Saves only when there is no adder or its button is disabled;
							// otherwise Enter does nothing here.
							if ((!mySupportAddition) || (!myChoiceAdderPanel.isButtonEnabled())) {
								save();
							}
						}
					}
				},
				new ControlChecker() {
					public boolean useControl(Control control) {
						return control instanceof Text ?  false : true;
					}
				});
	}
	
	protected final D getCustomData() {
		return myCustomData;
	}

	/**
	 * Ignores the size hints and returns a fixed size, which subclasses change by overriding
	 * getWidth or getHeight, for example with BIG_HEIGHT.
	 */
	public Point computeSize (int wHint, int hHint, boolean changed) {
		return new Point (getWidth(), getHeight());
	}

	protected int getWidth() {
		return WIDTH;
	}

	protected int getHeight() {
		return HEIGHT;
	}

	protected void fillContentPanel() {
		getContentPanel().setLayout(createContentLayout());
		
		createTableTitle();
		
		createTablePanel();
	}
	
	protected final GridLayout createContentLayout() {
		GridLayout result = new GridLayout(1, false);
		result.marginWidth = MARGIN_WIDTH;
		result.marginHeight = 0;
		result.marginTop = MARGIN_TOP;
		result.marginBottom = MARGIN_BOTTOM;
		result.horizontalSpacing = 0;
		result.verticalSpacing = SPACING;
		return result;		
	}
	
	protected final void createTableTitle() {
		myTitleLabel = new Label(getContentPanel(), SWT.WRAP);
		myTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		myTitleLabel.setFont(getDefaultFont());
		myTitleLabel.setForeground(getTextColor());
	}

	protected boolean useNavPanelTable() {
		return false;
	}

	protected int getMinRowHeight() {
		return 24;
	}

	protected final void createTablePanel() {
		final Composite tablePanel = new Composite(getContentPanel(), SWT.NONE);
		tablePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With reordering the panel has two columns, table then move panel; the bottom panel below
		// spans both.
		GridLayout gridLayout = new GridLayout(mySupportReordering ? 2 : 1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = MOVE_PANEL_SPACING;
		gridLayout.verticalSpacing = 0;
		tablePanel.setLayout(gridLayout);
				
		// Delegates the minimum row height back to the dialog so subclasses can override
		// getMinRowHeight (24 by default).
		TableDesign tableDesign = new TableDesignImpl(null, mySupportReordering, createTableColumnDesigns(), createTableRowIndexMapper()) {
			public int getMinRowHeight() {
				return TableUI.this.getMinRowHeight();
			}
		};

		myChoicesTable = useNavPanelTable()
			? new ManualDrawnTableNavPanelImpl(tablePanel, getConfig(), isReadOnly(), tableDesign)
			: new ManualDrawnTableImpl(tablePanel, getConfig(), isReadOnly(), tableDesign);
		myChoicesTable.asControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		if (mySupportReordering) {
			myMovePanel = new MovePanel<C>(tablePanel, getConfig()) {
				protected boolean isAllowed() {
					// A move is allowed only while the table reports no validation message.
					return myChoicesTable.validate() == null ? true : false;
				}
			
				@Override
				protected C[] prepareArray() {
					// Copies the current choices into a typed array; createEmptyChoiceArray
					// supplies it because a generic array cannot be created directly.
					return myInput.getChoices().toArray(createEmptyChoiceArray());
				}
	
				@Override
				protected void storeArray(C[] reorderedArray, TablePosition movePosition) {
					// Rebuilds an ArrayList because setChoices takes one, then replaces the
					// input's list and redraws the table at the move position.
					ArrayList<C> choices = new ArrayList<C>();
					for (C choice : reorderedArray) {
						choices.add(choice);
					}
					myInput.setChoices(choices);
					resetChoicesTable(movePosition);
				}
			};
			myMovePanel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
	
			myChoicesTable.setListener(new TableListener() {
				public void selected(int selectionIndex) {
					// Converts the selected row to a choice index so the move panel moves the
					// right choice when one choice spans several rows.
					myMovePanel.setIndex(row2choiceIndex(selectionIndex));
				}
			});
		}
		
		if (mySupportAddition) {
			// Bottom panel consisting of the adder panel and, optionally, another composite
			Composite bottomPanel = new Composite(tablePanel, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, mySupportReordering ? 2 : 1, 1);
			gridData.verticalIndent = SPACING;			
			bottomPanel.setLayoutData(gridData);
			gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			bottomPanel.setLayout(gridLayout);

			Composite adderPanel = new Composite(bottomPanel, SWT.NONE);
			adderPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
			gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.verticalSpacing = 0;
			adderPanel.setLayout(gridLayout);
			
			myChoiceAdderPanel = new TextItemAdderPanel(adderPanel, getConfig()) {
				protected boolean isAllowed() {
					return myChoicesTable.validate() == null ? true : false;
				}
			};
			myChoiceAdderPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			myChoiceAdderPanel.setCaption(getAdderLabelCaption());
			myChoiceAdderPanel.setListener(new ItemAdderListener() {
				public void itemAdded() {
					clearChoiceWarning();
					
					myChoiceAdderPanel.setFocus();
	
					// A null exclusion makes every existing choice count as a duplicate; on
					// failure the warning is already shown and the typed text stays in the field,
					// e.g. with choices "A" and "B", adding "B" keeps "B" and shows the not-unique
					// warning.
					if (validateChoiceName(myChoiceAdderPanel.getInput(), null) != null) {
						return;
					}
	
					String choiceName = myChoiceAdderPanel.getInput();
					myChoiceAdderPanel.clearInput();
					// addChoice is the helper that appends to the input and shows the table from
					// the bottom.
					newChoice(choiceName);
				}
				
				// Submitting an empty entry saves the dialog.
				public void emptyAdded() {
					clearChoiceWarning();
					
					save();
				}
			});
			
			myChoiceWarningLabel = new Label(adderPanel, SWT.NONE);
			myChoiceWarningLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			myChoiceWarningLabel.setFont(getConfig().getFonts().get("amsterdam.fonts.smallText"));
			myChoiceWarningLabel.setForeground(getConfig().getColors().get("common.text.error"));
			
			Control adderNeighbour = createAdderNeighbour(bottomPanel);
			// The neighbour is created inside bottomPanel, so one more layout column places it
			// beside the adder panel.
			if (adderNeighbour != null) {
				((GridLayout) bottomPanel.getLayout()).numColumns++;
			}
		}
		
		// Read-only dialogs hide both editing panels; focus goes to the adder only when editing is
		// possible.
		if (mySupportReordering) {
			if (isReadOnly()) {
				myMovePanel.setVisible(false);
			}
		}
		
		if (mySupportAddition) {
			if (isReadOnly()) {
				myChoiceAdderPanel.setVisible(false);
			}
			else {
				myChoiceAdderPanel.setFocus();
			}
		}
	}
	
	/**
	 * Returns the warning text, or null when valid, and mirrors it into the warning label. The
	 * empty check comes first; names are then compared with equals, so case matters, while
	 * excludeChoice is skipped by identity so a renamed row may keep its own current name.
	 */
	private String validateChoiceName(String choiceName, C excludeChoice) {
		if ("".equals(choiceName)) {
			setChoiceWarning(getChoiceNameEmptyWarning());
			return getChoiceNameEmptyWarning();
		}

		for (C choice : myInput.getChoices()) {
			if (choice == excludeChoice) {
				continue;
			}

			if (getChoiceName(choice).equals(choiceName)) {
				setChoiceWarning(getChoiceNameNotUniqueWarning());
				return getChoiceNameNotUniqueWarning();
			}
		}

		clearChoiceWarning();
		return null;
	}

	private void setChoiceWarning(String warning) {
		// The warning label exists only with the adder, so warnings are dropped otherwise; the
		// name column still gets the returned message.
		if (!mySupportAddition)
			return;

		myChoiceWarningLabel.setText(warning);
	}

	private void clearChoiceWarning() {
		setChoiceWarning("");
	}

	private Font getDefaultFont() {
		return getConfig().getFonts().get("amsterdam.fonts.smallText");
	}
	
	private Color getTextColor() {
		return getConfig().getColors().get("common.text");
	}
	
	/**
	 * Must be called before any method that reads myInput; the content panel is laid out again so
	 * the wrapping title label resizes to the new text.
	 */
	protected final void setTableInput(TableUIInput<C> input) {
		myInput = input;

		myTitleLabel.setText(myInput.getTitle());
		getContentPanel().layout();
		
		resetChoicesTable(TablePosition.TOP);
	}
	
	protected final void resetChoicesTable(TablePosition position) {
		// The move panel count is updated first so its index range matches the rebuilt list.
		if (mySupportReordering) {
			myMovePanel.setCount(myInput.getChoices().size());
		}
		myChoicesTable.setInput(createRows().toArray(new TableRow[0]), position);
	}
	
	protected final TableRow[] getChoicesRows() {
		return myChoicesTable.getInput();
	}
	
	protected final void updateChoicesRows(TableRow[] rows) {
		myChoicesTable.updateInput(rows);
	}
	
	/**
	 * Read-only dialogs never save; the first failing check shows a warning dialog and stops, so
	 * myInput.save runs only when both checks pass.
	 */
	protected boolean doSave() {
		if (isReadOnly()) {
			return false;
		}
		
		String warningMessage = myChoicesTable.validate();
		if (warningMessage != null) {
			MessageDialog.showMessage(getShell(), warningMessage, SWT.ICON_WARNING);
			return false;
		}

		warningMessage = validateChoices();
		if (warningMessage != null) {
			MessageDialog.showMessage(getShell(), warningMessage, SWT.ICON_WARNING);
			return false;
		}

		myInput.save();
		
		return true;
	}

	protected String getSaveButtonCaption() {
		return Messages.getString("Buttons.Accept");
	}
	
	public abstract void setInput(I input);

	protected abstract TableColumnDesign[] createTableColumnDesigns();
	
	protected TableRowIndexMapper createTableRowIndexMapper() {
		return null;
	}

	/**
	 * BOTTOM positions the table so the newly appended row is visible.
	 */
	protected final void addChoice(C choice) {
		myInput.addChoice(choice);
		
		resetChoicesTable(TablePosition.BOTTOM);
	}

	protected final Collection<C> getChoices() {
		return myInput.getChoices();
	}

	/**
	 * Identity by default, which holds only when each choice produces exactly one row.
	 */
	protected int row2choiceIndex(int rowIndex) {
		return rowIndex;
	}

	/**
	 * Called with the bottom panel as parent; returning a control adds a second column to that
	 * panel.
	 */
	protected Control createAdderNeighbour(Composite parent) {
		return null;
	}

	protected abstract C[] createEmptyChoiceArray();
	
	protected abstract String validateChoices();
	
	protected abstract String getAdderLabelCaption();

	protected abstract String getChoiceNameEmptyWarning();
	
	protected abstract String getChoiceNameNotUniqueWarning();
	
	protected abstract String getChoiceName(C choice);

	protected abstract void newChoice(String choiceName);

	protected abstract Collection<TableRow> createRows();
	
	/**
	 * Text-editor column whose edits must be non-empty and unique among the other choices; the
	 * row's data is cast to C and excluded from the duplicate check.
	 */
	public class NameColumnDesign extends TableColumnDesignImpl {
		public NameColumnDesign(String caption, float widthWeight) {
			super(TableColumnType.TEXT_EDITOR, SWT.LEFT, caption, widthWeight, null);
		}
		
		public String validate(String value, TableRow row, boolean editorOpened) {
			return validateChoiceName(value, (C) row.getData());
		}
	}

	public class DeleteColumnDesign extends TableColumnDesignImpl {
		public DeleteColumnDesign() {
			// Delete column with a width weight of 0.2.
			super(TableColumnType.DELETE, SWT.CENTER, Messages.getString("Columns.delete"), 0.2f, null);
		}
	}

	public class ChoiceRowBase extends TableRowBase {
		public ChoiceRowBase(Object[] values, boolean locked, C choice) {
			super(values, locked, choice);
		}

		/**
		 * Clears any stale warning, removes the choice from the input and rebuilds all rows while
		 * keeping the current scroll position.
		 */
		public void delete () {
			clearChoiceWarning();
			myInput.removeChoice((C) getData());
			resetChoicesTable(TablePosition.KEEP);
		}

		/**
		 * Every row is locked while the dialog is read-only, whatever its own flag says.
		 */
		public boolean isLocked() {
			return super.isLocked() || isReadOnly();
		}
	}
	
	/**
	 * Helper for createRows: builds one row per choice, in the input's order, so row and choice
	 * indices match.
	 */
	public abstract class Choice2SingleRowMapper {
		protected Choice2SingleRowMapper() {
		}
		
		public Collection<TableRow> createRows() {
			ArrayList<TableRow> result = new ArrayList<TableRow>();
			for (C choice : myInput.getChoices()) {
				result.add(choice2row(choice));
			}
			return result;
		}
		
		protected abstract TableRow choice2row(C choice);
	}

	/**
	 * Concatenates each choice's rows in input order; row indices then differ from choice indices,
	 * so reordering subclasses need to override row2choiceIndex.
	 */
	public abstract class Choice2MultiRowMapper {
		protected Choice2MultiRowMapper() {
		}

		public Collection<TableRow> createRows() {
			ArrayList<TableRow> result = new ArrayList<TableRow>();
			for (C choice : myInput.getChoices()) {
				result.addAll(choice2rows(choice));
			}
			return result;
		}

		protected abstract Collection<TableRow> choice2rows(C choice);
	}
}
