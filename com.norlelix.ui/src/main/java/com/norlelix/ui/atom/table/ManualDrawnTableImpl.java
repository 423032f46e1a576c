/*
 * Shows a fixed set of design columns as two stacked SWT tables: a one-row header table and a
 * custom-drawn content table below it. Both tables carry a zero-width leading column, so design
 * column i is table column i + 1, and every listener skips index 0. Widths come from the design
 * ratios on each resize, and row heights and cell contents are painted by MeasureItem, EraseItem
 * and PaintItem listeners. Editor, link, text and delete cells are embedded controls taken from
 * per-type pools, which are recaptured on each setInput and refreshed after paints and selection
 * changes. Several native items can form one logical row through the design's row index mapper, so
 * selection, row borders and listener notifications are expressed in mapped indexes.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.ui.atom.rowedit.IColumnEditor;
import com.norlelix.ui.atom.table.cell.ActiveCellAdapter;
import com.norlelix.ui.atom.table.cell.ActiveCellControl;
import com.norlelix.ui.atom.table.cell.CompositeCellControl;
import com.norlelix.ui.atom.table.cell.EditorCellControl;
import com.norlelix.ui.atom.table.cell.ItemDeleterCellControl;
import com.norlelix.ui.atom.table.cell.LinkCellControl;
import com.norlelix.ui.atom.table.cell.ListEditorCellControl;
import com.norlelix.ui.atom.table.cell.PriceEditorCellControl;
import com.norlelix.ui.atom.table.cell.TextCellControl;
import com.norlelix.ui.atom.table.cell.TextEditorCellControl;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.util.BaseLabelProvider;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ManualDrawnTableImpl extends Composite implements ManualDrawnTable, AmsterdamColors.CommonConfig, AmsterdamColors.CommonConfig.TableConfig, AmsterdamImages.Atom {
	/**
	 * Offset between a table column index and a design column index, caused by the hidden
	 * zero-width column that createColumns adds first to each table.
	 */
	private static final int FIRST_COLUMN_INDEX = 1;
	private static final int SUBST_IMAGE_INDENT = 5;
	private static final int SUBST_IMAGE_MARGIN_HEIGHT = 2;
	/**
	 * Border thickness; right and bottom lines are drawn this many pixels inside the cell so they
	 * stay within the cell's own width and height.
	 */
	private static final int LINE_WIDTH = 1;
	/**
	 * These margins and spacings are not used for drawing here; cell controls read them through
	 * NativeTableAdapter.
	 */
	private static final int TEXT_EDITOR_MARGIN_WIDTH = 4;
	private static final int PRICE_EDITOR_SPACING = 4;
	private static final int LINK_MARGIN_WIDTH = 6;
	private static final int TEXT_MARGIN_WIDTH = 5;
	
	/**
	 * validate and getColumnEditors look up the pool of each listed type and cast every captured
	 * cell to EditorCell, so each type here needs a pool that creates EditorCell subclasses.
	 */
	private static final TableColumnType[] EDITOR_COLUMN_TYPES = {
		TableColumnType.TEXT_EDITOR, TableColumnType.PRICE_EDITOR, TableColumnType.LIST_EDITOR };

	/**
	 * Map to define images for checked cells of check and radio columns.
	 */
	private static final Map<TableColumnType, String> COLUMN_TYPE_2_CHECKED_IMAGE = new HashMap<TableColumnType, String>();
	static {
		// Views checked image based on the column type.
		COLUMN_TYPE_2_CHECKED_IMAGE.put(TableColumnType.CHECK, "atom.checked");
		COLUMN_TYPE_2_CHECKED_IMAGE.put(TableColumnType.RADIO, "atom.radio.checked");
	}

	/**
	* Map to define images for unchecked cells of check and radio columns.
	*/
	private static final Map<TableColumnType, String> COLUMN_TYPE_2_UNCHECKED_IMAGE = new HashMap<TableColumnType, String>();
	static {
		// Views unchecked image based on the column type.
		COLUMN_TYPE_2_UNCHECKED_IMAGE.put(TableColumnType.CHECK, "atom.unchecked");
		COLUMN_TYPE_2_UNCHECKED_IMAGE.put(TableColumnType.RADIO, "atom.radio.unchecked");
	}

	/**
	 * Used instead of the enabled maps when the row is locked or its column is disabled.
	 */
	private static final Map<TableColumnType, String> COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE = new HashMap<TableColumnType, String>();
	static {
		// Views checked disabled image based on the column type.
		COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE.put(TableColumnType.CHECK, "atom.checked.disabled");
		COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE.put(TableColumnType.RADIO, "atom.radio.checked.disabled");
	}

	private static final Map<TableColumnType, String> COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE = new HashMap<TableColumnType, String>();
	static {
		// Views unchecked disabled image based on the column type.
		COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE.put(TableColumnType.CHECK, "atom.unchecked.disabled");
		COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE.put(TableColumnType.RADIO, "atom.radio.unchecked.disabled");
	}

	/**
	 * Source of the named colors, fonts and images used throughout painting.
	 */
	private final AmsterdamConfig myConfig;
	private final TableDesign myDesign;
	
	/**
	 * Holds the single header row; its input is a String[][] whose only element is the array of
	 * header texts.
	 */
	private final TableViewer myHeader;
	/**
	 * Each item's data is a TableItemData wrapping one TableRow with its position in the input.
	 */
	private final TableViewer myContent;
	
	/**
	 * One height for every content row, fixed in the constructor; it is never recomputed when
	 * input changes.
	 */
	private final int myRowHeight;
	
	/**
	 * Pixel width per design column (no hidden column), written by onResize and read by the
	 * measure, erase and paint listeners.
	 */
	private int[] myColumnWidths;
	
	/**
	 * Set while onResize assigns widths so a nested call returns at once instead of recomputing.
	 */
	private boolean myInResize = false;
	/**
	 * Cleared by setInput; the first Paint afterwards hides the horizontal bar and refreshes the
	 * embedded editors once.
	 */
	private boolean myWasRepaintAfterSetInput = false;
	
	/**
	 * One pool per column type that needs an embedded control; CHECK and RADIO have none and are
	 * painted directly.
	 */
	private final Map<TableColumnType, CompositeCellsPool> myActiveCellPools;
	/**
	 * Set by cell controls through setInDelete; while true, setInput keeps the current scroll
	 * position and selection as for KEEP.
	 */
	private boolean myInDelete = false;

	/**
	 * Starts as the NULL listener so setSelection can notify without a null check.
	 */
	private TableListener myListener = TableListener.NULL;

	private final boolean myReadOnly;

	/**
	 * The item given to the native table selection; mySelectedItems holds it plus every other item
	 * of the same mapped row.
	 */
	private TableItem myMainSelectedItem;
	/**
	 * Replaced with a new set by setInput and setSelection; EraseItem fills items in this set with
	 * the selection background.
	 */
	private Set<TableItem> mySelectedItems;
	
	/**
	 * Rows as last passed to setInput, returned unchanged by getInput.
	 */
	private TableRow[] myInput;
	/**
	 * Created on first use by getNativeTableAdapter and shared by all cells.
	 */
	private NativeTableAdapter myNativeTableAdapter;
	
	/**
	 * Return real column index for given column index.
	 * Table control has undisplayed first column, so real column in table is one less
	 */
	public static int getRealColumnIndex(int columnIndex) {
		// For example table column 3 is design column 2.
		return columnIndex - FIRST_COLUMN_INDEX;
	}

	/**
	 * Creates an editable table.
	 */
	public ManualDrawnTableImpl(Composite composite, AmsterdamConfig config, TableDesign design) {
		this(composite, config, false, design);
	}

	public ManualDrawnTableImpl(Composite composite, AmsterdamConfig config, boolean readOnly, TableDesign design) {
		super(composite, SWT.NONE);

		myConfig = config;
		myDesign = design;
		myReadOnly = readOnly;
		
		// The header is pinned to the top at header height and the content fills the rest.
		setLayout(new FormLayout());
		
		myHeader = new TableViewer(this, SWT.SINGLE | SWT.NO_BACKGROUND);
		myContent = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.NO_BACKGROUND);
		
		// Each pool builds its cell type on demand for the content table; setInput later assigns
		// them to columns.
		myActiveCellPools = new HashMap<TableColumnType, CompositeCellsPool>();
		myActiveCellPools.put(TableColumnType.DELETE, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new ItemDeleter(parent);
			}
		});
		myActiveCellPools.put(TableColumnType.TEXT_EDITOR, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new TextEditorCell(parent);
			}
		});
		myActiveCellPools.put(TableColumnType.PRICE_EDITOR, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new PriceEditorCell(parent);
			}
		});
		myActiveCellPools.put(TableColumnType.LIST_EDITOR, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new ListEditorCell(parent);
			}
		});
		myActiveCellPools.put(TableColumnType.LINK, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new LinkEditor(parent);
			}
		});
		myActiveCellPools.put(TableColumnType.TEXT, new CompositeCellsPool(myContent.getTable()) {
			@Override
			protected CompositeCell createCell(Table parent) {
				return new TextCell(parent);
			}
		});

		// Header columns take the alignment from the design, content columns are always left
		// aligned since content is drawn by hand.
		LinkedList<Integer> headerAlignments = new LinkedList<Integer>();
		LinkedList<Integer> contentAlignments = new LinkedList<Integer>();
		
		// A single row of header texts, indexed by design column.
		String[][] headerTexts = new String[1][getColumnCount()];
		myColumnWidths = new int[getColumnCount()];

		// Editors and properties have one extra slot for the hidden column; its property "-1" and
		// the property "i" for table column i + 1 are parsed back by
		// ContentCellModifier.getColumnIndex.
		CellEditor[] cellEditors = new CellEditor[getColumnCount() + 1];
		cellEditors[0] = null;
		String[] columnProperties = new String[getColumnCount() + 1];
		columnProperties[0] = "-1";

		// Grows to fit the tallest substitution image: with a minimum of 20 and a 16 pixel image,
		// 16 + 1 + 2 * 2 + 2 = 23, so every row becomes 23 pixels high.
		int rowHeight = myDesign.getMinRowHeight();

		int iColumn = 0;
		for (TableColumnDesign columnDesign: myDesign.getColumnDesigns()) {
			headerAlignments.add(columnDesign.getHeaderAlignment());
			headerTexts[0][iColumn] = columnDesign.getHeaderText();
			
			contentAlignments.add(SWT.LEFT);
			myColumnWidths[iColumn] = 0;
			
			CellEditor cellEditor = null;
			// Check and radio columns get a checkbox editor so activating such a cell goes through
			// ContentCellModifier.canModify and modify.
			if (columnDesign.getType() == TableColumnType.CHECK || columnDesign.getType() == TableColumnType.RADIO)
				cellEditor = new CheckboxCellEditor(myContent.getTable());
			if ((columnDesign.getType() == TableColumnType.TEXT || columnDesign.getType() == TableColumnType.LINK) && columnDesign.getSubstImages() != null)
				for (Image image: columnDesign.getSubstImages().values())
					rowHeight = Math.max(rowHeight, image.getBounds().height + LINE_WIDTH + 2 * SUBST_IMAGE_MARGIN_HEIGHT + 2);
			
			// Editor and property arrays are shifted by one to line up with the table columns.
			cellEditors[iColumn + 1] = cellEditor;
			columnProperties[iColumn + 1] = String.valueOf(iColumn);

			++iColumn;
		}
		myRowHeight = rowHeight;
		
		// ArrayContentProvider yields the one String[] element of headerTexts as the single header
		// item.
		myHeader.setContentProvider(new ArrayContentProvider());
		myHeader.setLabelProvider(new HeaderLabelProvider());
		myHeader.getTable().setForeground(getTextColor());
		myHeader.getTable().setBackground(myConfig.getColors().get("common.table.header.background"));
		
		createColumns(myHeader, headerAlignments);

		myHeader.getTable().setHeaderVisible(false);
		myHeader.getTable().setLinesVisible(false);
		myHeader.setInput(headerTexts);

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		// Absolute offset, so the header keeps its design height regardless of the composite size.
		formData.bottom = new FormAttachment(0, myDesign.getHeaderHeight());
		formData.right = new FormAttachment(100, 0);
		
		myHeader.getTable().setLayoutData(formData);
		
		// Gives each visible header column its computed width and the design header height; the
		// hidden column keeps its native size.
		myHeader.getTable().addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.index == 0)
					return;

				event.height = myDesign.getHeaderHeight();
				event.width = myColumnWidths[event.index - FIRST_COLUMN_INDEX];
			}
		});
		// Draws the right border only for bordered columns that are not last, a bottom line across
		// every column, and the required mark after the first design column.
		myHeader.getTable().addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int columnIndex = event.index;
				if (columnIndex == 0)
					return;

				int iColumn = columnIndex - FIRST_COLUMN_INDEX;
				
				int rightX = event.x + myColumnWidths[iColumn] - LINE_WIDTH;
				int bottomY = event.y + myDesign.getHeaderHeight() - LINE_WIDTH;
				
				event.gc.setForeground(myConfig.getColors().get("common.table.line"));
				// Table index equals the column count only for the last design column, so the last
				// column never gets a right border.
				if (columnIndex < getColumnCount() && myDesign.getColumnDesigns().get(columnIndex - FIRST_COLUMN_INDEX).hasBorder())
					event.gc.drawLine(rightX, event.y, rightX, bottomY);

				event.gc.setForeground(myConfig.getColors().get("common.table.header.line"));
				event.gc.drawLine(event.x, bottomY, rightX, bottomY);
				
				// draw required mark
				if (myDesign.isRequired() && iColumn == 0) {
					event.gc.setForeground(myConfig.getColors().get("common.mark"));
					// The mark is vertically centred in the header: (header height - font height)
					// / 2 below the item top.
					event.gc.drawText(Messages.getString("ManualDrawnTable.mark_required"), event.x + event.width, event.y + (myDesign.getHeaderHeight() - event.gc.getFontMetrics().getHeight()) / 2);
				}
			}
		});

		myContent.setContentProvider(new ArrayContentProvider());
		myContent.setLabelProvider(new ContentLabelProvider());

		createColumns(myContent, contentAlignments);

		myContent.setCellEditors(cellEditors);
		myContent.setCellModifier(new ContentCellModifier());
		myContent.setColumnProperties(columnProperties);

		myContent.getTable().setHeaderVisible(false);
		myContent.getTable().setLinesVisible(false);
		myContent.getTable().setFont(getDefaultFont());
		myContent.getTable().setForeground(getTextColor());
		
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, myDesign.getHeaderHeight());
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		
		myContent.getTable().setLayoutData(formData);

		// Same sizing as the header but with the shared content row height.
		myContent.getTable().addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.index == 0)
					return;

				event.height = myRowHeight;
				event.width = myColumnWidths[event.index - FIRST_COLUMN_INDEX];
			}
		});
		// Paints borders first, then the check/radio image or text substitution image, and finally
		// asks the column's embedded cell, if any, to refresh its editor.
		myContent.getTable().addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				final TableItem item = (TableItem)event.item;
				
				final int columnIndex = event.index;
				
				if (columnIndex == 0)
					return;

				final int iColumn = columnIndex - FIRST_COLUMN_INDEX;

				paintCellBorders(item, event.gc, event.x, event.y, columnIndex);

				final TableRow row = getRow(item);
				// Rows without a TableRow keep only their borders.
				if (row == null)
					return;

				final TableColumnDesign design = myDesign.getColumnDesigns().get(iColumn);
				TableColumnType columnType = design.getType();

				Object cellValue = row.getColumnValue(iColumn);

				switch ( columnType ) {
					case CHECK:
					case RADIO:
						// A null value draws nothing; otherwise the image is centred, e.g. a 16
						// pixel image in a 100 pixel column starts 42 pixels in.
						if (cellValue != null) {
							Image image = myConfig.getImages().get(row.isLocked() || !row.isColumnEnabled(iColumn) 
									?
										((Boolean)cellValue ? COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE : COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE).get(columnType)
									:
										((Boolean)cellValue ? COLUMN_TYPE_2_CHECKED_IMAGE : COLUMN_TYPE_2_UNCHECKED_IMAGE).get(columnType)
							);
							Rectangle bounds = image.getBounds();
							int x = event.x + (myColumnWidths[iColumn] - bounds.width) / 2;
							int y = event.y + (myRowHeight - bounds.height) / 2;
							event.gc.drawImage(image, x, y);
						}
						break;
					case TEXT:
						// The cell value is lowercased before lookup, so substitution image keys
						// must be lowercase; the image sits SUBST_IMAGE_INDENT pixels from the
						// left, centred vertically.
						if (design.getSubstImages() != null) {
							Image image = design.getSubstImages().get(cellValue.toString().toLowerCase());
							if (image != null) {
								Rectangle bounds = image.getBounds();
								int x = event.x + SUBST_IMAGE_INDENT;
								int y = event.y + (myRowHeight - bounds.height) / 2;
								event.gc.drawImage(image, x, y);
							}
						}
						break;
				}

				// Lets the embedded control follow the repainted cell, for example after
				// scrolling.
				CompositeCell activeCell = getItemData(item).getCell(iColumn);
				if (activeCell != null)
					activeCell.refreshEditor();			
			}
		});
		
		// Clearing the SELECTED bit stops the native highlight; selection is shown instead by
		// filling every item of mySelectedItems, so all items of a mapped row look selected
		// together.
		myContent.getTable().addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.detail &= ~SWT.SELECTED;
				final TableItem item = (TableItem)event.item;
				final int columnIndex = event.index;
				if (columnIndex == 0)
					return;
				
				event.gc.setForeground(getTextColor());
				if (mySelectedItems.contains(item)) {
					event.gc.setBackground(myConfig.getColors().get("common.table.s.background"));
					event.gc.fillRectangle(event.x, event.y, myColumnWidths[columnIndex - FIRST_COLUMN_INDEX], myRowHeight);
				}
			}
		});
		
		// Runs its body only on the first paint after setInput, when the new items exist on
		// screen.
		myContent.getTable().addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!myWasRepaintAfterSetInput) {
					myWasRepaintAfterSetInput = true;
					
					myContent.getTable().getHorizontalBar().setVisible(false);

					updateTableEditors();
				}
			}
		});
		
		myContent.getTable().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onResize();			
			}
		});
		
		// Selection goes through setSelection, which may refuse it if the design is not selectable
		// or another row's editor fails validation.
		myContent.getTable().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem item = (TableItem)event.item;

				setSelection(item);
				updateTableEditors();
			}
		});
		
		// The viewer starts empty until setInput; onResize then gives the columns their initial
		// widths.
		myContent.setInput(new TableRow[0]);
		
		onResize();
	}

	@Override
	public void showItem(int index) {
		TableItem item = myContent.getTable().getItem(index);
		doShowItem(item);
	}

	/**
	 * Editors are refreshed after scrolling so embedded controls move with their items.
	 */
	private void doShowItem(TableItem item) {
		myContent.getTable().showItem(item);
		updateTableEditors();
	}

	/**
	 * Draws at cell origin x, y; the bottom line is drawn only when the item is not last and the
	 * next native item maps to a different row, so items of one mapped row look merged: if items 0
	 * and 1 map to row 0 and item 2 to row 1, only item 1 gets a bottom line.
	 */
	private void paintCellBorders(TableItem item, GC gc, int x, int y, final int columnIndex) {
		gc.setForeground(myConfig.getColors().get("common.table.line"));
		int width = myColumnWidths[columnIndex - 1] - LINE_WIDTH;
		int height = myRowHeight - LINE_WIDTH;
		int rightX = x + width;
		int bottomY = y + height;
		
		if (getItemData(item).getRowIndex() != myContent.getTable().getItemCount() - 1 &&
				myDesign.getRowIndexMapper().map(getItemData(item).getRowIndex()) !=
					myDesign.getRowIndexMapper().map(getItemData(item).getRowIndex() + 1))
			gc.drawLine(x, bottomY, rightX, bottomY);
		// Same right-border rule as the header: bordered columns other than the last.
		if (columnIndex < getColumnCount() && myDesign.getColumnDesigns().get(columnIndex - 1).hasBorder())
			gc.drawLine(rightX, y, rightX, bottomY);
	}
	
	@Override
	public void setListener(TableListener listener) {
		this.myListener = listener;
	}

	/**
	 * Counts design columns only, without the hidden column.
	 */
	private int getColumnCount() {
		return myDesign.getColumnDesigns().size();
	}

	@Override
	public void setInput(TableRow[] rows) {
		setInput(rows, TablePosition.TOP);
	}

	/**
	 * Mixes two index spaces: topIndex is a native item index while selectedIndex is a mapped row
	 * index, turned back into native items through unmap before selecting.
	 */
	@Override
	public void setInput(TableRow[] rows, TablePosition position) {
		myWasRepaintAfterSetInput = false;

		myInput = rows;
		
		int topIndex = -1;
		int selectedIndex = -1;
		final int lastUnmappedIndex = rows.length - 1;
		final int lastIndex = myDesign.getRowIndexMapper().map(rows.length - 1);

		// KEEP, UP, DOWN and an active delete keep the scroll position and move the mapped
		// selection by one: a selection on mapped row 3 becomes 2 for UP and 4 for DOWN, then both
		// values are clamped to the new last row.
		if (myInDelete || (position == TablePosition.KEEP || position == TablePosition.UP || position == TablePosition.DOWN)) {
			topIndex = myContent.getTable().getTopIndex();
			selectedIndex = myDesign.getRowIndexMapper().map(myContent.getTable().getSelectionIndex());
			if (selectedIndex != -1) {
				if (position == TablePosition.UP)
					--selectedIndex; 
				else if (position == TablePosition.DOWN)
					++selectedIndex;
			}

			if (topIndex > lastUnmappedIndex)
				topIndex = lastUnmappedIndex;
			if (selectedIndex > lastIndex)
				selectedIndex = lastIndex;
		} else {
			if (position == TablePosition.TOP) {
				topIndex = 0;
				selectedIndex = 0;
			}
			else if (position == TablePosition.BOTTOM) {
				// Scrolls to the first native item of the last mapped row.
				topIndex = myDesign.getRowIndexMapper().unmap(lastIndex)[0];
				selectedIndex = lastIndex;
			}
			else if (position == TablePosition.ADD) {
				// Takes the previous native item count as the index of the newly added row.
				topIndex = myDesign.getRowIndexMapper().unmap(myContent.getTable().getItemCount())[0];
				selectedIndex = myContent.getTable().getItemCount();
			}
		}
		
		if (topIndex == -1)
			topIndex = 0;

		// Empty input clears the selection; otherwise a missing selection falls back to the first
		// row.
		if (rows.length == 0)
			selectedIndex = -1;
		else if (selectedIndex == -1)
			selectedIndex = 0;

		// Selection state is reset before the viewer gets new items, so no reference to an earlier
		// item survives.
		myMainSelectedItem = null;
		mySelectedItems = new HashSet<TableItem>();

		// Each wrapper records the row's input position, which paintCellBorders and setSelection
		// map into logical rows.
		TableItemData[] inputs = new TableItemData[rows.length];
		for (int i = 0; i < rows.length; ++i)
			inputs[i] = new TableItemData(rows[i], i, myDesign.getColumnDesigns().size());

		myContent.setInput(inputs);
		
		int iColumn = FIRST_COLUMN_INDEX;
		
		// All cells are released first and each column with a pool captures cells again, so
		// embedded controls match the new items and column layout; iColumn is a table column index
		// here.
		for (CompositeCellsPool cellPool: myActiveCellPools.values())
			cellPool.freeAll();
		
		for (TableColumnDesign design: myDesign.getColumnDesigns()) {
			CompositeCellsPool pool = myActiveCellPools.get(design.getType());
			if (pool != null)
				pool.captureColumn(iColumn);
			++iColumn;
		}

		// The selected row's native items come from unmap; the first becomes the main selected
		// item.
		myContent.getTable().setTopIndex(topIndex);
		if (selectedIndex != -1) {
			int[] indexes = myDesign.getRowIndexMapper().unmap(selectedIndex);
			setSelection(myContent.getTable().getItem(indexes[0]), indexes);
		}
		// The packed width is temporary, since onResize below sets every column from the ratios.
		myContent.getTable().getColumn(FIRST_COLUMN_INDEX).pack();
		
		onResize();
	}

	@Override
	public TableRow[] getInput() {
		return myInput;
	}

	@Override
	public void updateInput(TableRow[] rows) {
		Set<TableRow> rowSet = new HashSet<TableRow>();
		for (TableRow row: rows)
			rowSet.add(row);
		
		for (CompositeCellsPool cellPool: myActiveCellPools.values())
			for (CompositeCell cell: cellPool.getCapturedItems()) {
				if (rowSet.contains(((TableItemData)cell.getTableItem().getData()).getRow()))
					cell.updateCellControl();
			}
	}

	/**
	 * Splits the client width by ratio: each column but the last gets round(width * ratio / sum)
	 * and the last takes the remainder, so the widths always add up to the width; 301 pixels over
	 * ratios 1, 1, 1 gives 100, 100 and 101.
	 */
	private void onResize() {
		if (myInResize)
			return;
		
		myInResize = true;
		
		// Redraw is off while widths change, and the finally block turns it on and clears the
		// guard even if a step throws.
		setRedraw(false);
		try {
			Rectangle clientArea = myContent.getTable().getClientArea();
			int iColumn = 0;
	
			// Compared by identity, so the remainder goes to the last design object in the list.
			TableColumnDesign lastColumnDesign = myDesign.getColumnDesigns().get(myDesign.getColumnDesigns().size() - 1);
	
			int columnWidthSum = 0;
			float ratioSum = 0;
			for (TableColumnDesign design: myDesign.getColumnDesigns()) {
				ratioSum += design.getRatio();
			}
			for (TableColumnDesign design: myDesign.getColumnDesigns()) {
				int columnWidth = design == lastColumnDesign ? clientArea.width - columnWidthSum : Math.round((clientArea.width * (design.getRatio() / ratioSum)));
				columnWidthSum += columnWidth;
				myColumnWidths[iColumn] = columnWidth;
				myHeader.getTable().getColumn(iColumn + FIRST_COLUMN_INDEX).setWidth(columnWidth);
				myContent.getTable().getColumn(iColumn + FIRST_COLUMN_INDEX).setWidth(columnWidth);
				++iColumn;
			}
		} finally {
			setRedraw(true);
			myInResize = false;
		}
	}

	/**
	 * Adds the zero-width hidden column first, then one column per alignment, giving both tables
	 * the same column layout.
	 */
	private void createColumns(TableViewer viewer, Iterable<Integer> alignments) {
		final Table table = viewer.getTable();
		
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setWidth(0);
		}
		for (Integer alignment: alignments) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setAlignment(alignment);
		}
	}

	/**
	 * Supplies header text from the String[] row at the design index, with design fonts and header
	 * colors; the hidden column gets an empty string.
	 */
	private class HeaderLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof String[]) || columnIndex == 0)
				return "";
			return ((String[])element)[columnIndex - FIRST_COLUMN_INDEX];
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Font getFont(Object element, int columnIndex) {
			return getColumnFont(columnIndex, true);
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			if (columnIndex < 1) return null;
			return myDesign.getColumnDesigns().get(columnIndex - FIRST_COLUMN_INDEX).getHeaderColor();
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
		
	}
	
	private Font getDefaultFont() {
		return myConfig.getFonts().get("amsterdam.fonts.smallText");
	}

	private Color getTextColor() {
		return myConfig.getColors().get("common.text");
	}

	/**
	 * Returns no text, image or font, since all visible content comes from PaintItem and the
	 * embedded cells.
	 */
	private class ContentLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableFontProvider  {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return "";
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Font getFont(Object element, int columnIndex) {
			return null;
		}

	}
	
	/**
	 * Logs and returns null when an element does not wrap a row.
	 */
	private TableItemData checkTableItemData(Object element) {
		if ( !(element instanceof TableItemData) ) {
			LogUtil.error("TableItemData instance expected: " + element);
			return null;
		}
		return ((TableItemData)element);
	}
	
	private TableItemData getItemData(TableItem item) {
		return checkTableItemData(item.getData());
	}
	
	private TableRow getRow(TableItem item) {
		return getItemData(item).getRow();
	}

	/**
	 * Maps viewer edits to TableRow values; the column property string holds the design column
	 * index, and "-1" marks the hidden column.
	 */
	private class ContentCellModifier implements ICellModifier {

		private int getColumnIndex(String property) {
			return Integer.parseInt(property); 
		}

		@Override
		public boolean canModify(Object element, String property) {
			TableRow row = checkTableItemData(element).getRow();
			int columnIndex = getColumnIndex(property);
			// Besides the delete column, only a non-null, enabled check or radio value on an
			// unlocked row of an editable table can change, and only if every open editor passes
			// validate, which also finishes those edits.
			if (!myReadOnly && !row.isLocked() && columnIndex >= 0) {
				TableColumnType columnType = getColumnType(columnIndex);
				return (((columnType == TableColumnType.CHECK || columnType == TableColumnType.RADIO) && row.getColumnValue(columnIndex) != null && row.isColumnEnabled(columnIndex) && validate() == null) ||
						columnType == TableColumnType.DELETE);
			}
			return false;
		}

		@Override
		public Object getValue(Object element, String property) {
			TableRow row = checkTableItemData(element).getRow();
			int columnIndex = getColumnIndex(property);
			return columnIndex == -1 ? null : row.getColumnValue(columnIndex);
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// The viewer passes the TableItem here, not the TableItemData as in canModify and
			// getValue.
			TableRow row = checkTableItemData(((TableItem)element).getData()).getRow();
			int columnIndex = getColumnIndex(property);
			TableColumnType columnType = getColumnType(columnIndex);

			// Turning a radio off is ignored, so a radio value can only be cleared by selecting
			// another row's radio.
			if (columnType == TableColumnType.RADIO && !((Boolean)value))
				return;
			
			Runnable[] afterSet = new Runnable[1];
			// The row may fill afterSet with a follow-up action, run only after the table has been
			// redrawn with the new value.
			row.setColumnValue(columnIndex, value, afterSet);
			// A radio set to true clears the same column on every other native item.
			if (columnType == TableColumnType.RADIO) {
				for (TableItem item: myContent.getTable().getItems()) {
					if (item != element)
						getRow(item).setColumnValue(columnIndex, false, new Runnable[1]);
				}
			}

			myContent.getTable().redraw();

			if (afterSet[0] != null)
				afterSet[0].run();
		}

		/**
		 * Takes a design column index, as parsed from the property.
		 */
		private TableColumnType getColumnType(final int columnIndex) {
			return myDesign.getColumnDesigns().get(columnIndex).getType();
		}

	}

	@Override
	public String validate() {
		return validate(null);
	}

	/**
	 * Finishes the edit of every captured editor cell except those on ignoreRow. It returns the
	 * first error message and stops there, so later editors are not finished; null means all
	 * passed.
	 */
	private String validate(TableRow ignoreRow) {
		for (TableColumnType type: EDITOR_COLUMN_TYPES)
			for (CompositeCell cell: myActiveCellPools.get(type).getCapturedItems()) {
				EditorCell editorCell = (EditorCell)cell;
				// Cells on the row about to be selected are left open, so setSelection only checks
				// editors of other rows.
				if (editorCell.getTableRow() != ignoreRow) {
					String result = editorCell.getEditorControl().finishEdition();
					if (result != null)
						return result;
				}
			}
		return null;
	}
	
	/**
	 * Refreshes every captured cell, called after scrolling, selection and the first paint after
	 * new input.
	 */
	private void updateTableEditors() {
		for (CompositeCellsPool cellPool: myActiveCellPools.values())
			for (CompositeCell cell: cellPool.getCapturedItems()) {
				cell.refreshEditor();
			}
	}
	
	/**
	 * Expands a clicked item to all items of its mapped row: if items 4 and 5 map to row 2,
	 * clicking item 5 maps to 2 and unmaps to [4, 5].
	 */
	private void setSelection(TableItem item) {
		setSelection(item, myDesign.getRowIndexMapper().unmap(myDesign.getRowIndexMapper().map(getItemData(item).getRowIndex())));
	}
	
	/**
	 * Order matters: the selection is refused before any state changes, the item set is rebuilt,
	 * the cells' selected flags updated, the table redrawn and the listener told the mapped index
	 * of the native selection.
	 */
	private void setSelection(TableItem item, int[] mappedIndexes) {
		if (!(myDesign.isSelectable()))
			return;
		
		if (validate(getRow(item)) != null)
			return;
		
		myMainSelectedItem = item;
		mySelectedItems = new HashSet<TableItem>();
		// A null item leaves an empty selection set and skips the listener.
		if (myMainSelectedItem == null)
			return;
		
		for (int i: mappedIndexes)
			mySelectedItems.add(myContent.getTable().getItem(i));

		myContent.getTable().setSelection(myMainSelectedItem);
		
		for (CompositeCellsPool cellPool: myActiveCellPools.values())
			for (CompositeCell cell: cellPool.getCapturedItems()) {
				ActiveCell activeCell = (ActiveCell)cell;
				activeCell.setSelected(mySelectedItems.contains(activeCell.getTableItem()));
			}
		
		myContent.getTable().redraw();

		myListener.selected(myDesign.getRowIndexMapper().map(myContent.getTable().getSelectionIndex()));
	}
	
	/**
	 * Takes a table column index; a design font wins, otherwise the first header column is bold
	 * and everything else uses the default small text font.
	 */
	private Font getColumnFont(int columnIndex, boolean header) {
		if (columnIndex < 1)
			return null;
		
		TableColumnDesign design = myDesign.getColumnDesigns().get(columnIndex - FIRST_COLUMN_INDEX);
		Font font = design.getFont(myConfig, header);
		if (font == null)
			font = header && columnIndex == FIRST_COLUMN_INDEX ? myConfig.getFonts().getBold("amsterdam.fonts.smallText") : getDefaultFont();
		return font;
	}

	/**
	 * Collects the column editor of every captured editor cell, in the order of
	 * EDITOR_COLUMN_TYPES and then of each pool.
	 */
	@Override
	public Iterable<IColumnEditor> getColumnEditors() {
		ArrayList<IColumnEditor> result = new ArrayList<IColumnEditor>();
		for (TableColumnType type: EDITOR_COLUMN_TYPES)
			for (CompositeCell cell: myActiveCellPools.get(type).getCapturedItems())
				result.add(((EditorCell)cell).getEditorControl().getColumnEditor());
			
		return result;
	}

	@Override
	public Control asControl() {
		return this;
	}
	/**
	 * Keeps the control its subclass creates so setSelected can reach it; createControl is final
	 * so every active cell stores its control this way.
	 */
	private abstract class ActiveCell extends CompositeCell {

		private ActiveCellControl myActiveControl;

		public ActiveCell(Table parent) {
			super(parent);
		}

		@Override
		protected final CompositeCellControl createControl(Composite composite) {
			myActiveControl = createActiveControl(composite);
			return myActiveControl;
		}

		protected abstract ActiveCellControl createActiveControl(Composite composite);
		
		public void setSelected(boolean selected) {
			myActiveControl.setSelected(selected);
		}
		
		public TableRow getTableRow() {
			return getRow(getTableItem());
		}
		
		/**
		 * Lets a cell control act on its own table item: scroll to it, select its row, and paint
		 * the shared borders at the control's own origin.
		 */
		protected class NativeTableActiveCellAdapter extends NativeTableCellAdapter implements ActiveCellAdapter {

			protected NativeTableActiveCellAdapter() {
				super();
			}

			@Override
			public TableRow getTableRow() {
				return ActiveCell.this.getTableRow();
			}

			@Override
			public void showRow() {
				doShowItem(ActiveCell.this.getTableItem());
			}

			@Override
			public void selectRow() {
				setSelection(ActiveCell.this.getTableItem());
			}

			@Override
			public void paintCellBorders(GC gc) {
				// Skipped for a disposed item, whose row data can no longer be read.
				if (ActiveCell.this.getTableItem().isDisposed())
					return;
				ManualDrawnTableImpl.this.paintCellBorders(ActiveCell.this.getTableItem(), gc, 0, 0, getColumnIndex());
			}
			
		}

	}

	/**
	 * Cell for DELETE columns.
	 */
	private class ItemDeleter extends ActiveCell {

		public ItemDeleter(Table parent) {
			super(parent);
		}

		@Override
		protected ActiveCellControl createActiveControl(Composite composite) {
			return new ItemDeleterCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}
	
	
	/**
	 * Keeps the editor control so validate can finish its edit and getColumnEditors can read its
	 * column editor.
	 */
	private abstract class EditorCell extends ActiveCell {

		public EditorCell(Table parent) {
			super(parent);
		}
		
		private EditorCellControl myEditorControl;

		@Override
		protected final ActiveCellControl createActiveControl(Composite composite) {
			myEditorControl = createEditorControl(composite);
			return myEditorControl;
		}

		public EditorCellControl getEditorControl() {
			return myEditorControl;
		}

		protected abstract EditorCellControl createEditorControl(Composite composite);

	}

	/**
	 * Each editor cell type passes the shared table adapter and a new adapter bound to this cell.
	 */
	private class TextEditorCell extends EditorCell {

		public TextEditorCell(Table parent) {
			super(parent);
		}

		@Override
		protected EditorCellControl createEditorControl(Composite composite) {
			return new TextEditorCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}

	private class ListEditorCell extends EditorCell {

		public ListEditorCell(Table parent) {
			super(parent);
		}

		@Override
		protected EditorCellControl createEditorControl(Composite composite) {
			return new ListEditorCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}

	private class PriceEditorCell extends EditorCell {

		public PriceEditorCell(Table parent) {
			super(parent);
		}

		@Override
		protected EditorCellControl createEditorControl(Composite composite) {
			return new PriceEditorCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}

	/**
	 * Cell for LINK columns; it gets no editor control and is not part of validation.
	 */
	private class LinkEditor extends ActiveCell {

		public LinkEditor(Table parent) {
			super(parent);
		}

		@Override
		protected ActiveCellControl createActiveControl(Composite composite) {
			return new LinkCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}

	/**
	 * Cell for TEXT columns; any substitution image is still painted by PaintItem.
	 */
	private class TextCell extends ActiveCell {

		public TextCell(Table parent) {
			super(parent);
		}

		@Override
		protected ActiveCellControl createActiveControl(Composite composite) {
			return new TextCellControl(composite, getNativeTableAdapter(), new NativeTableActiveCellAdapter());
		}

	}
	
	/**
	 * Gives cell controls the table's fonts, colors, margins, design and config, and callbacks for
	 * validation, focus and the delete flag.
	 */
	private class NativeTableAdapter implements TableAdapter {

		@Override
		public Font getColumnFont(int columnIndex, boolean forHeader) {
			return ManualDrawnTableImpl.this.getColumnFont(columnIndex, forHeader);
		}

		@Override
		public int getRealColumnIndex(int columnIndex) {
			return ManualDrawnTableImpl.getRealColumnIndex(columnIndex);
		}

		@Override
		public Color getTextColor() {
			return ManualDrawnTableImpl.this.getTextColor();
		}

		@Override
		public Font getDefaultFont() {
			return ManualDrawnTableImpl.this.getDefaultFont();
		}

		@Override
		public int getTextMarginWidth() {
			return TEXT_MARGIN_WIDTH;
		}

		@Override
		public int getLinkMarginWidth() {
			return LINK_MARGIN_WIDTH;
		}

		@Override
		public int getLineWidth() {
			return LINE_WIDTH;
		}

		@Override
		public int getTextEditorMarginWidth() {
			return TEXT_EDITOR_MARGIN_WIDTH;
		}

		@Override
		public int getPriceEditorSpacing() {
			return PRICE_EDITOR_SPACING;
		}

		@Override
		public AmsterdamConfig getConfig() {
			return ManualDrawnTableImpl.this.myConfig;
		}

		@Override
		public String validate(TableRow ignoreRow) {
			return ManualDrawnTableImpl.this.validate(ignoreRow);
		}

		@Override
		public TableDesign getDesign() {
			return ManualDrawnTableImpl.this.myDesign;
		}

		/**
		 * Moving focus to the header table takes it away from any embedded editor.
		 */
		@Override
		public void removeFocus() {
			ManualDrawnTableImpl.this.myHeader.getTable().forceFocus();
		}

		@Override
		public boolean isReadOnly() {
			return ManualDrawnTableImpl.this.myReadOnly;
		}

		@Override
		public boolean isFocused() {
			// Focus in either the header or the content table counts as focused.
			if (!ManualDrawnTableImpl.this.myHeader.getTable().isFocusControl() &&
				!ManualDrawnTableImpl.this.myContent.getTable().isFocusControl())
				return false;
			return true;
		}

		@Override
		public void setInDelete(boolean inDelete) {
			ManualDrawnTableImpl.this.myInDelete = inDelete;
		}
		
	}

	/**
	 * One instance is created on first call and shared by all cells.
	 */
	private NativeTableAdapter getNativeTableAdapter() {
		if (myNativeTableAdapter == null)
			myNativeTableAdapter = new NativeTableAdapter();
		return myNativeTableAdapter;
	}
}
