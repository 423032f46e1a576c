/*
 * A composite of a one-row SWT header table above a scrolling navigation panel whose reusable row
 * panels each hold one cell control per column design. The constructor builds the header, works
 * out the row height and the cumulative percentage edges that lay out cells, and fills a
 * column-type-to-factory map that each new RowPanel uses to create its cells. setInput wraps every
 * TableRow with its array index and works out a top row and a selection in the design's row index
 * mapper space, then hands the wrappers to RowsNavigationPanel. That panel assigns the wrappers to
 * panels, and cells read their row through a per-column adapter. onResize recomputes pixel widths
 * for the header whenever the content panel resizes. Selection goes through
 * RowsNavigationPanel.setSelection, which validates the other visible rows first and then notifies
 * the TableListener with the mapped index.
 */
package com.norlelix.ui.atom.table;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.atom.MultiSizeLayoutSupplier;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.SelectablePanel;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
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

/**
 * Table whose rows are drawn as panels of a navigation panel, with a table widget used only as header.
 */
public class ManualDrawnTableNavPanelImpl extends Composite implements ManualDrawnTable, AmsterdamColors.CommonConfig,
        AmsterdamColors.CommonConfig.TableConfig, AmsterdamImages.Atom {

    /**
     * Offset between a design column index and its header table column, because header column 0 is
     * a zero-width placeholder; every header listener and the label provider subtract it.
     */
    private static final int FIRST_HEADER_COLUMN_INDEX = 1;
    /**
     * Added to a substitute image height, together with LINE_WIDTH and TEXT_EDITOR_MARGIN_WIDTH,
     * when the constructor raises the row height for TEXT and LINK columns.
     */
    private static final int SUBST_IMAGE_MARGIN_HEIGHT = 2;
    private static final int LINE_WIDTH = 1;
    private static final int TEXT_EDITOR_MARGIN_WIDTH = 4;
    private static final int PRICE_EDITOR_SPACING = 4;
    private static final int LINK_MARGIN_WIDTH =  6;
    private static final int TEXT_MARGIN_WIDTH = 5;
    
    /**
     * Image keys for the checked state of selectable column types; this map and the three after it
     * have entries only for CHECK and RADIO.
     */
    private static final Map<TableColumnType, String> COLUMN_TYPE_2_CHECKED_IMAGE;
    static {
        COLUMN_TYPE_2_CHECKED_IMAGE = new HashMap<TableColumnType, String>();
        COLUMN_TYPE_2_CHECKED_IMAGE.put(TableColumnType.CHECK, "atom.checked");
        COLUMN_TYPE_2_CHECKED_IMAGE.put(TableColumnType.RADIO, "atom.radio.checked");
    }
    private static final Map<TableColumnType, String> COLUMN_TYPE_2_UNCHECKED_IMAGE;
    static {
        COLUMN_TYPE_2_UNCHECKED_IMAGE = new HashMap<TableColumnType, String>();
        COLUMN_TYPE_2_UNCHECKED_IMAGE.put(TableColumnType.CHECK, "atom.unchecked");
        COLUMN_TYPE_2_UNCHECKED_IMAGE.put(TableColumnType.RADIO, "atom.radio.unchecked");
    }
    private static final Map<TableColumnType, String> COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE;
    static {
        COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE = new HashMap<TableColumnType, String>();
        COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE.put(TableColumnType.CHECK, "atom.checked.disabled");
        COLUMN_TYPE_2_CHECKED_DISABLED_IMAGE.put(TableColumnType.RADIO, "atom.radio.checked.disabled");
    }
    private static final Map<TableColumnType, String> COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE;
    static {
        COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE = new HashMap<TableColumnType, String>();
        COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE.put(TableColumnType.CHECK, "atom.unchecked.disabled");
        COLUMN_TYPE_2_UNCHECKED_DISABLED_IMAGE.put(TableColumnType.RADIO, "atom.radio.unchecked.disabled");
    }
    
    /**
     * Factory per column type, filled in the constructor and read by each RowPanel; a column type
     * missing here makes RowPanel throw.
     */
    private final Map<TableColumnType, CellControlCreator> myColumnType2creator;
    
    private final AmsterdamConfig myConfig;
    private final TableDesign myDesign;
    private final TableViewer myHeader;
    /**
     * Scrolling body under the header; it owns the row panels and the current selection.
     */
    private final RowsNavigationPanel myContent;
    
    /**
     * Same height for every row, fixed at construction; the layout supplier returns it for every
     * item.
     */
    private final int myRowHeight;
    /**
     * Pixel width of each design column, rewritten by onResize and read by the header MeasureItem
     * and PaintItem listeners.
     */
    private int[] myColumnWidths;
    /**
     * Cumulative percentage edges, one more entry than there are columns: cell i spans from entry
     * i to entry i+1, entry 0 stays 0, and the last entry is 100.
     */
    private int[] myColumnWidthPercent;
    
    /**
     * Set by cell controls through the adapter; while true, setInput keeps the current top row and
     * selection whatever position is asked for.
     */
    private boolean myInDelete = false;
    /**
     * Starts as the NULL listener, so setSelection can notify it without a null check.
     */
    private TableListener myListener = TableListener.NULL;
    private final boolean myReadOnly;
    
    /**
     * Last array passed to setInput, returned unchanged by getInput.
     */
    private TableRow[] myInput;
    /**
     * Created lazily by getNavPanelTableAdapter; all cells of all rows share this single instance.
     */
    private NavPanelTableAdapter myNavPanelTableAdapter;

    /**
     * Editable table; same as the full constructor with readOnly false.
     */
    public ManualDrawnTableNavPanelImpl(Composite parent, AmsterdamConfig config, TableDesign design) {
        this(parent, config, false, design);
    }
    
    /**
     * Builds the header before the content panel, and the creator map before the
     * RowsNavigationPanel, because that panel may create row panels, which look up the map and the
     * percentage edges.
     */
    public ManualDrawnTableNavPanelImpl(Composite parent, AmsterdamConfig config, boolean readOnly, TableDesign design) {
        super(parent, SWT.NONE);
        
        myConfig = config;
        myDesign = design;
        myReadOnly = readOnly;
        
        setLayout(new FormLayout());
        
        // The header is a real SWT table with one data row, the header texts, and its own SWT
        // header hidden.
        myHeader = new TableViewer(this, SWT.SINGLE | SWT.NO_BACKGROUND);        
        
        List<Integer> headerAlignments = new LinkedList<Integer>();
        List<Integer> contentAlignments = new LinkedList<Integer>();
        
        // A single element for ArrayContentProvider; the label provider indexes into this String[]
        // to give each column its header text.
        String[][] headerTexts = new String[1][getColumnCount()];
        myColumnWidths = new int[getColumnCount()];
        
        // Start from the design minimum, then raise it so any substitute image fits in a row.
        int rowHeight = myDesign.getMinRowHeight();

        int iColumn = 0;
        for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
            headerAlignments.add(columnDesign.getHeaderAlignment());
            headerTexts[0][iColumn] = columnDesign.getHeaderText();
            contentAlignments.add(SWT.LEFT);
            myColumnWidths[iColumn] = 0;
            
            // For a 16 pixel image, the row is at least 16 + 1 + 4 + 2 = 23 pixels high.
            if (columnDesign.getType() == TableColumnType.TEXT || columnDesign.getType() == TableColumnType.LINK) {
                if (columnDesign.getSubstImages() != null) {
                    for (Image image : columnDesign.getSubstImages().values()) {
                        rowHeight = Math.max(rowHeight, image.getBounds().height + LINE_WIDTH + TEXT_EDITOR_MARGIN_WIDTH + SUBST_IMAGE_MARGIN_HEIGHT);
                    }
                }
            }
            iColumn++;
        }
        
        // Ratios 1, 1 and 2 sum to 4 and give edges {0, 25, 50, 100}; entry 0 keeps the default 0.
        myColumnWidthPercent = new int[getColumnCount() + 1];
        float totalRatioSum = 0f;
        for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
            totalRatioSum += columnDesign.getRatio();
        }
        
        iColumn = 0;
        float currentRatioSum = 0f;
        for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
            iColumn++;
            currentRatioSum += columnDesign.getRatio();
            myColumnWidthPercent[iColumn] = Math.round((currentRatioSum/totalRatioSum)*100);
        }
        // Pins the right edge of the last cell to 100, so float rounding can never leave a gap
        // before the right border.
        myColumnWidthPercent[iColumn] = 100;
        
        myRowHeight = rowHeight;
        
        myHeader.setContentProvider(new ArrayContentProvider());
        myHeader.setLabelProvider(new HeaderLabelProvider());

        myHeader.getTable().setForeground(getTextColor());
        myHeader.getTable().setBackground(myConfig.getColors().get("common.table.header.background"));
        
        // Columns must exist before setInput on the viewer, otherwise the header row would have no
        // cells to fill.
        createColumns(myHeader, headerAlignments);

        myHeader.getTable().setHeaderVisible(false);
        myHeader.getTable().setLinesVisible(false);
    
        myHeader.setInput(headerTexts);
        
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(0, 0);
        formData.bottom = new FormAttachment(0, myDesign.getHeaderHeight());
        formData.right = new FormAttachment(100, 0);
        myHeader.getTable().setLayoutData(formData);
        
        // Forces every real header column to the header height and to the pixel width that
        // onResize last computed; the placeholder column 0 is left alone.
        myHeader.getTable().addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.index == 0) { return; }
                event.height = myDesign.getHeaderHeight();
                event.width  = myColumnWidths[event.index - 1];
            }
        });
        
        // Draws the column border lines, the header bottom line and the required mark of the header
        myHeader.getTable().addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                int columnIndex = event.index;
                // Index 0 is the zero-width placeholder and gets no decoration.
                if (columnIndex == 0) { return; }
                int realColumnIndex = columnIndex - 1;
                int rightX = event.x + myColumnWidths[realColumnIndex] - LINE_WIDTH;
                int bottomY = event.y + myDesign.getHeaderHeight() - LINE_WIDTH;
                
                event.gc.setForeground(myConfig.getColors().get("common.table.line"));
                // Header column index equals design index + 1, so this is true for every design
                // column except the last, and only those with a border get a vertical line at
                // their right edge.
                if (columnIndex < getColumnCount() && myDesign.getColumnDesigns().get(columnIndex - 1).hasBorder()) {
                    event.gc.drawLine(rightX, event.y, rightX, bottomY);
                }
                event.gc.setForeground(myConfig.getColors().get("common.table.header.line"));
                // Each column draws its own part of the bottom line, so together the parts span
                // the whole header width.
                event.gc.drawLine(event.x, bottomY, rightX, bottomY);
                if (myDesign.isRequired() && realColumnIndex == 0) {
                    event.gc.setForeground(myConfig.getColors().get("common.mark"));
                    // The required mark goes right after the first column's text (event.width is
                    // the painted item's width) and is centred vertically in the header height.
                    event.gc.drawText(Messages.getString("ManualDrawnTable.mark_required"), event.x + event.width, event.y + (myDesign.getHeaderHeight() - event.gc.getFontMetrics().getHeight()) / 2);
                }
            }
        });
        
        // Only these six column types can appear in a design; RowPanel throws on any other type.
        myColumnType2creator = new HashMap<TableColumnType, CellControlCreator>();
        myColumnType2creator.put(TableColumnType.DELETE, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new ItemDeleterCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        myColumnType2creator.put(TableColumnType.TEXT_EDITOR, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new TextEditorCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        myColumnType2creator.put(TableColumnType.PRICE_EDITOR, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new PriceEditorCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        myColumnType2creator.put(TableColumnType.LIST_EDITOR, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new ListEditorCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        myColumnType2creator.put(TableColumnType.LINK, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new LinkCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        myColumnType2creator.put(TableColumnType.TEXT, new CellControlCreator() {
            @Override
            public CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter) {
                return new TextCellControl(parent, getNavPanelTableAdapter(), cellAdapter);
            }
        });
        
        // Created after the creator map and myColumnWidthPercent, which RowPanel construction
        // needs.
        myContent = new RowsNavigationPanel(this, myConfig);
        
        formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(0, myDesign.getHeaderHeight());
        formData.right = new FormAttachment(100, 0);
        formData.bottom = new FormAttachment(100, 0);
        myContent.setLayoutData(formData);
        
        // Only the content panel's width matters, so column widths follow its resizes, not the
        // whole composite's.
        myContent.getContentPanel().addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                onResize();
            }
        });
        
        // Gives header columns their widths at once instead of waiting for the first resize event.
        onResize();
    }
    
    @Override
    public void showItem(int index) {
        // Takes an index into the input array; the row is scrolled to the top only if no visible
        // panel already shows it.
        myContent.showItem(index);
    }
    
    @Override
    public void setListener(TableListener listener) {
        myListener = listener;
    }
    
    private int getColumnCount() {
        return myDesign.getColumnDesigns().size();
    }
    
    @Override
    public void setInput(TableRow[] input) {
        setInput(input, TablePosition.TOP);
    }
    
    /**
     * topIndex is an index into the input array, while selectionIndex is a mapped index from the
     * design's row index mapper, and it is unmapped back to the array indexes of its group at the
     * end.
     */
    @Override
    public void setInput(TableRow[] input, TablePosition position) {

        // Kept for getInput before any of the position handling below.
        myInput = input;
        
        // -1 means not decided; both indexes are given defaults further down.
        int topIndex = -1;
        int selectionIndex = -1;
        int lastUnmappedIndex = input.length - 1;
        int lastIndex = myDesign.getRowIndexMapper().map(input.length - 1);
        
        // Explicit positions are used only outside a delete; deletes and KEEP, UP and DOWN start
        // from the current state instead.
        if (!myInDelete
                && position != TablePosition.KEEP
                && position != TablePosition.UP
                && position != TablePosition.DOWN) {
            if (position == TablePosition.TOP) {
                topIndex = 0;
                selectionIndex = 0;
            } else if (position == TablePosition.BOTTOM) {
                // Top is the first array row of the last mapped group. For example, if rows 2 and
                // 3 map to 1 and unmap(1) returns {2, 3}, a four-row input gives selection 1 and
                // top row 2.
                topIndex = myDesign.getRowIndexMapper().unmap(lastIndex)[0];
                selectionIndex = lastIndex;
            } else if (position == TablePosition.ADD) {
                // The previous item count is taken as the mapped index of the newly added row.
                // With 5 old rows, selection becomes 5 and top becomes unmap(5)[0].
                topIndex = myDesign.getRowIndexMapper().unmap(myContent.getItemCount())[0];
                selectionIndex = myContent.getItemCount();
            }
        } else {
            // The current selection is stored as an array index, so it is mapped first to step and
            // clamp it in mapped space.
            topIndex = myContent.getTopIndex();
            selectionIndex = myDesign.getRowIndexMapper().map(myContent.getSelection());
            if (selectionIndex != -1 ) {
                // No step is taken when nothing is selected, so UP and DOWN can never produce a
                // selection from -1.
                if (position == TablePosition.UP) {
                    selectionIndex--;
                } else if (position == TablePosition.DOWN) {
                    selectionIndex++;
                }
            }
            // Clamps both indexes after rows were removed, e.g. a top row of 7 on a 5-row input
            // becomes 4.
            if (topIndex > lastUnmappedIndex) {
                topIndex = lastUnmappedIndex;
            }
            if (selectionIndex > lastIndex) {
                selectionIndex = lastIndex;
            }
        }
        // Any case that left the top undecided starts at the first row.
        if (topIndex == -1) {
            topIndex = 0;
        }
        // An empty input has no selection; otherwise an undecided selection falls back to the
        // first mapped row.
        if (input.length == 0) {
            selectionIndex = -1;
        } else if (selectionIndex == -1) {
            selectionIndex = 0;
        }
        
        
        try {
            // Redraw stays off while panels are reassigned and turned back on in finally, even if
            // a step throws.
            myContent.setRedraw(false);
            // Wrappers carry each row's array index and its own selection flag, so these survive
            // panel reuse while scrolling.
            ArrayList<TableRowWrapper> contentInput = new ArrayList<TableRowWrapper>();
            for (int i = 0; i < input.length; i++) {
                contentInput.add(new TableRowWrapper(input[i], i));
            }
            // Hands over the new wrappers; the top index is then set explicitly.
            myContent.setInput(contentInput, topIndex);
            myContent.setTopIndex(topIndex);
            if (selectionIndex != -1) {
                // The main row is the first array row of the selected group, and every row of that
                // group is marked selected.
                int[] unmappedSelectionIndexes = myDesign.getRowIndexMapper().unmap(selectionIndex);
                showItem(unmappedSelectionIndexes[0]);
                myContent.setSelection(unmappedSelectionIndexes[0], unmappedSelectionIndexes);
            }
        } finally {
            myContent.setRedraw(true);
        }
        // Repaints at once, after redraw is back on, and recomputes the header widths for the new
        // content.
        myContent.redraw();
        myContent.update();
        onResize();
    }
    
    @Override
    public TableRow[] getInput() {
        return myInput;
    }

    @Override
    public void updateInput(TableRow[] inputPart) {
        Set<TableRow> rowSet = new HashSet<TableRow>();
        for (TableRow row : inputPart) {
            rowSet.add(row);
        }
    }
    
    /**
     * Spreads the content panel's client width over the columns by ratio and gives the last column
     * the rest, so the widths always add up to the full width. Width 301 with three equal ratios
     * gives 100, 100 and 101.
     */
    private void onResize() {
        Rectangle clientArea = myContent.getContentPanel().getClientArea();
        int iColumn = 0;

        // Assumes at least one column design; get on an empty list throws.
        TableColumnDesign lastColumnDesign = myDesign.getColumnDesigns().get(myDesign.getColumnDesigns().size() - 1);
        
        int columnWidthSum = 0;
        
        float ratioSum = 0;
        for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
            ratioSum += columnDesign.getRatio();
        }
        
        for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
            int columnWidth;
            // Compared by identity, so only the last list entry gets the remainder.
            if (columnDesign == lastColumnDesign) {
                columnWidth = clientArea.width - columnWidthSum;
            } else {
                columnWidth = Math.round(clientArea.width*(columnDesign.getRatio()/ratioSum));
            }
            columnWidthSum += columnWidth;
            
            myColumnWidths[iColumn] = columnWidth;
            // The header table column is offset by one because of the placeholder column.
            myHeader.getTable().getColumn(iColumn + FIRST_HEADER_COLUMN_INDEX).setWidth(columnWidth);
            iColumn++;
        }
    }
    
    /**
     * Adds the zero-width placeholder at index 0, then one header column per alignment, in design
     * order.
     */
    private void createColumns(TableViewer tableViewer, Iterable<Integer> alignments) {
        Table table = tableViewer.getTable();
        
        TableColumn falseColumn = new TableColumn(table, SWT.NONE);
        falseColumn.setWidth(0);
        
        // The alignments list was built in design order, so header column i+1 matches design
        // column i.
        for (Integer alignment : alignments) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setAlignment(alignment);
        }
    }
    
    private Font getDefaultFont() {
        return myConfig.getFonts().get("amsterdam.fonts.smallText");
    }

    private Color getTextColor() {
        return myConfig.getColors().get("common.text");
    }
    
    /**
     * Checks every visible row; no row is exempt.
     */
    @Override
    public String validate() {
        return validate(null);
    }
    
    /**
     * Returns the first warning from the visible row panels in panel creation order, or null. It
     * finishes pending edits as a side effect, since RowPanel.validate calls finishEdition on
     * editor cells.
     */
    private String validate(TableRow ignoreRow) {
        for (RowPanel panel: myContent.getVisiblePanels()) {
            String warning = panel.validate(ignoreRow);
            if (warning != null) {
                return warning;
            }
        }
        return null;
    }
    
    /**
     * Header texts, fonts and colours; every method treats column 0 as the placeholder.
     */
    private class HeaderLabelProvider extends BaseLabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {
        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Only the String[] header row gets text; the placeholder column and any other element
            // give an empty string.
            if (element instanceof String[] && columnIndex != 0) {
                return ((String[])element)[columnIndex - FIRST_HEADER_COLUMN_INDEX];
            }
            return "";
        }
        
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        
        @Override
        public Font getFont(Object element, int columnIndex) {
            // Header fonts go through the same shared lookup as cell fonts, with the header flag
            // set.
            return getColumnFont(columnIndex, true);
        }
        
        @Override
        public Color getForeground(Object element, int columnIndex) {
            if (columnIndex < FIRST_HEADER_COLUMN_INDEX) {
                return null;
            }
            // Each real column uses its design's header colour; the placeholder gets the default
            // colour (null).
            return myDesign.getColumnDesigns().get(columnIndex - FIRST_HEADER_COLUMN_INDEX).getHeaderColor();
        }
        
        @Override
        public Color getBackground(Object element, int columnIndex) {
            return null;
        }
    }
    
    /**
     * Font of a column; header column indexes are shifted by the leading zero-width header column.
     */
    private Font getColumnFont(int columnIndex, boolean header) {
        int realColumnIndex = header ? columnIndex - FIRST_HEADER_COLUMN_INDEX : columnIndex;
        if (realColumnIndex < 0) { return null; }
        Font columnDesignFont = myDesign.getColumnDesigns().get(realColumnIndex).getFont(myConfig, header);
        // The column design font comes first. Without one, the first header column falls back to
        // bold small text and every other column to plain small text.
        return columnDesignFont == null ? (header && realColumnIndex == 0 ? myConfig.getFonts().getBold("amsterdam.fonts.smallText") : getDefaultFont())  : columnDesignFont;
    }
    
    @Override
    public Iterable<IColumnEditor> getColumnEditors() {
        throw new RuntimeException("not supported with the ManualDrawnTableNavPanelImpl");
    }
    
    @Override
    public Control asControl() {
        return this;
    }

    /**
     * Lazy creation lets the creator lambdas refer to the adapter before any row panel exists.
     */
    private NavPanelTableAdapter getNavPanelTableAdapter() {
        if (myNavPanelTableAdapter == null) {
            myNavPanelTableAdapter = new NavPanelTableAdapter();
        }
        return myNavPanelTableAdapter;
    }

    /**
     * Row list that lays out RowPanels one per row height with no spacing, margins or indents, and
     * keeps the main selected array index.
     */
    private class RowsNavigationPanel extends MultiSizeNavigationPanel {
        
        /**
         * Every panel ever created, kept here so getVisiblePanels and selection updates can reach
         * them; the base panel decides which ones are shown.
         */
        private ArrayList<RowPanel> myRowPanels = new ArrayList<RowPanel>();
        private List<TableRowWrapper> myModelData;
        private int myMainSelectedIndex = -1;
        
        public RowsNavigationPanel(Composite parent, AmsterdamConfig config) {
            super(parent, config, false, false);
        }
        
        /**
         * Every row uses the fixed myRowHeight, so all items are the same size.
         */
        @Override
        protected MultiSizeLayoutSupplier createLayoutSupplier() {
            return new MultiSizeLayoutSupplier() {
                @Override public int getSpacing() { return 0; }
                @Override public int getMarginWidth() { return 0; }
                @Override public int getItemSize(int itemIndex) { return myRowHeight; }
                @Override public int getItemIndent(int itemIndex) { return 0; }
            };
        }
        
        /**
         * Records the new panel before returning it, so later selection updates reach it as well.
         */
        @Override
        protected SelectablePanel createPanel(Composite parent) {
            RowPanel result = new RowPanel(parent);
            myRowPanels.add(result);
            return result;
        }
        
        /**
         * Returns a new list, so callers may iterate it while panels change visibility.
         */
        public Iterable<RowPanel> getVisiblePanels() {
            ArrayList<RowPanel> result = new ArrayList<RowPanel>();
            for (RowPanel panel : myRowPanels) {
                if (panel.getVisible()) {
                    result.add(panel);
                }
            }
            return result;
        }
        
        public int getTopIndex() {
            return getBeginVisibleModelDataIndex();
        }
        
        public int getSelection() {
            return myMainSelectedIndex;
        }
        
        public int getItemCount() {
            return getModelDataSize();
        }
        
        public void setInput(List<TableRowWrapper> modelData, int initialSelectedIndex) {
            myModelData = modelData;
            setModelData(null, modelData, initialSelectedIndex);
        }
        
        public Composite getContentPanel() {
            return getListPanel();
        }
        
        public void setTopIndex(int topIndex) {
            setBeginVisibleModelDataIndex(topIndex);
        }
        
        /**
         * Leaves the scroll position alone if a visible panel already holds the row; otherwise the
         * row becomes the top row.
         */
        public void showItem(int index) {
            for (RowPanel panel : getVisiblePanels()) {
                if (panel.getTableRowWrapper().getRowIndex() == index) {
                    return;
                }
            }
            setTopIndex(index);
        }
        
        /**
         * Expands one array index into its whole group: map gives the group, unmap gives all its
         * array rows.
         */
        public void setSelection(int mainSelectedIndex) {
            setSelection(mainSelectedIndex, myDesign.getRowIndexMapper().unmap(myDesign.getRowIndexMapper().map(mainSelectedIndex)));
        }
        
        /**
         * The main index and selectedIndexes are array indexes. The listener receives the mapped
         * index of the main row.
         */
        public void setSelection(int mainSelectedIndex, int[] selectedIndexes) {
            // Non-selectable designs ignore every selection request, including the one made by
            // setInput.
            if (!myDesign.isSelectable()) { return; }
            // Selection is refused while any other visible row has a validation warning; the
            // target row itself is skipped, and edits are finished along the way.
            if (validate(myModelData.get(mainSelectedIndex).getTableRow()) != null) { return; }
            myMainSelectedIndex = mainSelectedIndex;
            Set<Integer> selectedIndexesSet = new HashSet<Integer>();
            for (int selectedIndex : selectedIndexes) {
                selectedIndexesSet.add(selectedIndex);
            }
            // The flag is set on the wrappers, not the panels, so a panel later reassigned to a
            // row still shows that row's state.
            for (TableRowWrapper rowWrapper : myModelData) {
                rowWrapper.setSelected(selectedIndexesSet.contains(rowWrapper.getRowIndex()));
            }
            for (RowPanel rowPanel : myRowPanels) {
                rowPanel.updateSelection();
            }
            // Listeners get the mapped index, the same space that setInput uses for positions.
            myListener.selected(myDesign.getRowIndexMapper().map(mainSelectedIndex));
        }
    }
    
    /**
     * One reusable row: it builds its cells once from the column designs, and setModelData later
     * points it at whichever wrapper it should show.
     */
    private class RowPanel extends Composite implements SelectablePanel {
        
        private TableRowWrapper myModelData;
        private boolean myNavSelected = false;
        /**
         * One cell per column design, in design order; the list index is the column index used by
         * the cell adapters.
         */
        private ArrayList<CompositeCellControl> myCells; 
        
        public RowPanel(Composite parent) {
            super(parent, SWT.NONE);
            
            setLayout(new FormLayout());
            
            myCells = new ArrayList<CompositeCellControl>();
            
            int iColumn = 0;
            for (TableColumnDesign columnDesign : myDesign.getColumnDesigns()) {
                CellControlCreator cellControlCreator = myColumnType2creator.get(columnDesign.getType());
                if (cellControlCreator == null) {
                    throw new RuntimeException("Unsupported column type: " + columnDesign.getType());
                }
                // Each cell gets an adapter that reads this panel's current wrapper, so
                // reassigning the wrapper updates every cell without rebuilding it.
                CompositeCellControl cell = cellControlCreator.createCellControl(this, new NavPanelTableActiveCellAdapter(iColumn));

                FormData formData = new FormData();
                // Cells are placed by percentage edges, not pixel widths, so they scale with the
                // panel while the header uses onResize widths.
                formData.left = new FormAttachment(myColumnWidthPercent[iColumn]);
                formData.right = new FormAttachment(myColumnWidthPercent[iColumn + 1]);
                formData.top = new FormAttachment(0);
                formData.bottom = new FormAttachment(100);
                cell.asControl().setLayoutData(formData);
                myCells.add(cell);
                iColumn++;
            }
        }
        
        /**
         * Returns null at once for the exempt row, compared by identity. Otherwise it finishes
         * each editor cell's edit and returns the first warning.
         */
        public String validate(TableRow ignoreRow) {
            if(ignoreRow == myModelData.getTableRow()) {
                return null;
            }
            for (CompositeCellControl cellControl : myCells) {
                if (cellControl instanceof EditorCellControl) {
                    String warning = ((EditorCellControl)cellControl).finishEdition();
                    if (warning != null) {
                        return warning;
                    }
                }
            }
            return null;            
        }
        
        @Override
        public void setActivationListener(ActivationListener activationListener) {
        }

        @Override
        public Control asControl() {
            return this;
        }

        @Override
        public Object getModelData() {
            return myModelData;
        }
        
        public TableRowWrapper getTableRowWrapper() {
            return myModelData;
        }

        @Override
        public boolean getSelected() {
            return myNavSelected;
        }

        @Override
        public void setSelected(boolean selected) {
            myNavSelected = selected;
        }

        @Override
        public void setSelectionListener(SelectionListener selectionListener) {
        }

        @Override
        public void setLocationAndSize(Point location, Point size) {
            setLocation(location);
            setSize(size);
        }

        /**
         * Sets the wrapper before updating the cells, because each cell reads its row through the
         * adapter from myModelData.
         */
        @Override
        public void setModelData(IShop shop, Object data) {
            myModelData = (TableRowWrapper)data;
            // Every cell refreshes from the new row, then the row's selection flag is pushed to
            // active cells.
            for (CompositeCellControl cellControl : myCells) {
                cellControl.updateControl();
            }
            updateSelection();
        }
        
        /**
         * Only ActiveCellControl cells show selection; other cell types are unaffected.
         */
        public void updateSelection() {
            for (CompositeCellControl cellControl : myCells) {
                if (cellControl instanceof ActiveCellControl) {
                    ((ActiveCellControl)cellControl).setSelected(myModelData.getSelected());
                }
            }
        }
        
        /**
         * Connects one cell to its column index and to whichever row its panel holds at the moment
         * of the call.
         */
        private class NavPanelTableActiveCellAdapter implements ActiveCellAdapter {

            private final int myColumnIndex;
            
            public NavPanelTableActiveCellAdapter(int columnIndex) {
                myColumnIndex = columnIndex;
            }
            
            @Override
            public int getColumnIndex() {
                return myColumnIndex;
            }

            @Override
            public TableRow getTableRow() {
                return myModelData.getTableRow();
            }

            @Override
            public void showRow() {
                ManualDrawnTableNavPanelImpl.this.showItem(myModelData.getRowIndex());
            }

            @Override
            public void selectRow() {
                myContent.setSelection(myModelData.getRowIndex());
            }

            /**
             * Draws the bottom separator and the right border inside the cell's own bounds. Size
             * is reduced by one to get the last pixel, so a 100×24 cell draws at x=99 and y=23.
             */
            @Override
            public void paintCellBorders(GC gc) {
                gc.setForeground(myConfig.getColors().get("common.table.line"));
                Point size = myCells.get(getColumnIndex()).asControl().getSize();
                size.x--;
                size.y--;
                int rowIndex = myModelData.getRowIndex();
                // The last array row gets no bottom line, and a row gets one only where the next
                // row maps to a different index, so rows in one mapped group look like one block.
                if (rowIndex != myContent.getItemCount() - 1) {
                    if (myDesign.getRowIndexMapper().map(rowIndex) != myDesign.getRowIndexMapper().map(rowIndex + 1)) {
                        gc.drawLine(0, size.y, size.x, size.y);
                    }
                }
                // The last column never draws a right border, whatever its design says.
                if (getColumnIndex() < getColumnCount() - 1) {
                    if (myDesign.getColumnDesigns().get(getColumnIndex()).hasBorder()) {
                        gc.drawLine(size.x, 0, size.x, size.y);
                    }
                }
            }
        }
    }
    
    /**
     * Shared view of the table given to every cell control: metrics, fonts, config, validation,
     * focus and the delete flag.
     */
    private class NavPanelTableAdapter implements TableAdapter {
        
        @Override
        public Font getColumnFont(int columnIndex, boolean header) {
            return ManualDrawnTableNavPanelImpl.this.getColumnFont(columnIndex, header);
        }

        /**
         * Cell column indexes are design indexes, so no shift is needed here, unlike in the
         * header.
         */
        @Override
        public int getRealColumnIndex(int columnIndex) {
            return columnIndex;
        }

        @Override
        public Color getTextColor() {
            return ManualDrawnTableNavPanelImpl.this.getTextColor();
        }

        @Override
        public Font getDefaultFont() {
            return ManualDrawnTableNavPanelImpl.this.getDefaultFont();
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
            return myConfig;
        }

        @Override
        public String validate(TableRow ignoreRow) {
            return ManualDrawnTableNavPanelImpl.this.validate(ignoreRow);
        }

        @Override
        public TableDesign getDesign() {
            return myDesign;
        }

        /**
         * Moves focus onto the header table, taking it away from any cell editor.
         */
        @Override
        public void removeFocus() {
            myHeader.getTable().forceFocus();
        }

        @Override
        public boolean isReadOnly() {
            return myReadOnly;
        }

        /**
         * True when the header table or the content panel has focus.
         */
        @Override
        public boolean isFocused() {
            return !myHeader.getTable().isFocusControl() && !myContent.isFocusControl() ? false : true;
        }

        /**
         * Read by the next setInput, which keeps the top row and selection while this is true.
         */
        @Override
        public void setInDelete(boolean inDelete) {
            myInDelete = inDelete;
        }
        
    }
    
    /**
     * Pairs a row with its index in the current input array and holds its selection flag; new
     * wrappers are built on each setInput, so selection flags start false.
     */
    private class TableRowWrapper {
        
        private final TableRow myTableRow;
        private final int myRowIndex;
        /**
         * Written only by RowsNavigationPanel.setSelection and read by RowPanel.updateSelection.
         */
        private boolean mySelected;
        
        public TableRowWrapper(TableRow tableRow, int rowIndex) {
            myTableRow = tableRow;
            myRowIndex = rowIndex;
            mySelected = false;
        }
        
        public int getRowIndex() {
            return myRowIndex;
        }
        
        public TableRow getTableRow() {
            return myTableRow;
        }
        
        public void setSelected(boolean selected) {
            mySelected = selected;
        }
        
        public boolean getSelected() {
            return mySelected;
        }
    }
    
    /**
     * Factory for one cell control, given the row panel as parent and the cell's adapter.
     */
    private interface CellControlCreator {
        CompositeCellControl createCellControl(Composite parent, ActiveCellAdapter cellAdapter);
    }
    
}
