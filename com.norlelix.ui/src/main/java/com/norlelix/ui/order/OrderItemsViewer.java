/*
 * Shows an order's items in two stacked SWT tables: a one-row header table whose cells are custom
 * painted as rounded gradient boxes with centered titles, and a content table that setOrder fills
 * with one row per order item plus rows for its attributes. Both tables begin with a zero-width
 * extra column, so design column i is table column i+1. onResize splits the available width into
 * myColumnWidths, which the header painting, the measure listeners and the grid-line drawing all
 * read. The product-name column of the content table is covered by pooled wrapping text cells, and
 * the row height follows the tallest of them. setOrder rebuilds the rows, recaptures those cells
 * and then resizes.
 */
package com.norlelix.ui.order;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.model.datatypes.AttributeValueType;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.ui.atom.paint.DoubleGradientPainter;
import com.norlelix.ui.atom.paint.RoundedRectanglePainter;
import com.norlelix.ui.atom.table.CompositeCell;
import com.norlelix.ui.atom.table.ManualDrawnTableImpl;
import com.norlelix.ui.atom.table.MutableRowHeightTable;
import com.norlelix.ui.atom.table.SingleColumnCellsPool;
import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.atom.table.TableDesign;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.cell.CellAdapter;
import com.norlelix.ui.atom.table.cell.CompositeCellControl;
import com.norlelix.ui.atom.table.cell.CompositeCellControlBase;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.order.model.AttributeValueItem;
import com.norlelix.ui.order.model.OrderItemUtil;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.BaseLabelProvider;
import com.norlelix.ui.util.LoyaltyUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class OrderItemsViewer extends Composite implements AmsterdamColors.OrderConfig.Items, AmsterdamColors.CommonConfig
{
	/**
	 * Table column of the first design column; table column 0 is the zero-width extra column added
	 * by createColumns.
	 */
	private static final int FIRST_COLUMN_INDEX = 1;
	/**
	 * The product name column, whose visible text comes from WrapableCell controls rather than
	 * from the label provider.
	 */
	private static final int PRODUCT_COLUMN_INDEX = 1;

	private static final int PRODUCT_CELL_MARGIN_WIDTH = 2;

	/**
	 * Pixel indents applied as the horizontalIndent of a product cell's text: product rows,
	 * attribute name rows, and the values of multi-value enum attributes.
	 */
	private final static int PRODUCT_INDENT = 0;
	private final static int ATTRIBUTE_NAME_INDENT = 20;
	private final static int ATTRIBUTE_VALUE_INDENT = 40;

	/**
	 * One content row. Null numeric values are shown as empty text; only product rows carry
	 * quantity, subtotal and points.
	 */
	private static interface ITableItemData 
	{
		String getName ();

		BigDecimal getQuantity ();
		BigDecimal getPrice ();
		BigDecimal getSubTotal ();
		BigDecimal getPointsSpent ();
		
		Color getBackgroundColor ();
		int getIndent ();
	}

	/**
	 * Look-specific painting and layout data. Array getters are indexed by design column 0 to 3,
	 * while the event-based paint methods receive SWT events whose index is the table column.
	 */
	private static interface IDesignSupplier
	{
		int getHeaderHeight ();
		void paintHeaderCell (Event event);
		void eraseHeaderCell (Event event);
		void paintContentCell (Event event);

		BaseLabelProvider getContentLabelProvider ();
		void paintContent (PaintEvent event);
		void paintProductCell (Event event);
		void paintPriceCell (Event event);

		String[] getHeaders ();
		String getContentCellText (ITableItemData itemData, int columnIndex);

		int[] getHeadersAlignment ();
		int[] getRowsAlignment ();
		int[] getColumnsPixelWidth ();
		int[] getColumnsWeightWidth ();

		int getContentMarginWidth ();

		Color getItemBackgroundColor (boolean oddRow);
	}

	/**
	 * Shared empty input used when no order is set.
	 */
	private static final ITableItemData [] NO_ITEMS = new ITableItemData[0];

	private final AmsterdamConfig myConfig;

	private TableViewer myHeader;
	private TableViewer myContent;

	private static final int COLUMN_COUNT = 4;
	/**
	 * Full width of each design column across the header's width, including the content margins at
	 * both ends; written only by onResize.
	 */
	private int [] myColumnWidths = new int [COLUMN_COUNT];

	/**
	 * Set while onResize runs, since setting column and table sizes can fire Resize again.
	 */
	private boolean myInResize = false;
	
	private int myHeaderHeight;

	/**
	 * The painted header box is 34 pixels tall; getHeaderHeight adds the 11-pixel margin below it,
	 * giving a 45-pixel row.
	 */
	private static final int LIGHT_DESIGN_HEADER_HEIGHT = 34;
	private static final int LIGHT_DESIGN_HEADER_BORDER_WIDTH = 2;
	private static final int LIGHT_DESIGN_HEADER_MARGIN_HEIGHT = 11;

	/**
	 * Fractions of the header cell height, passed to DoubleGradientPainter together with the top,
	 * middle and bottom header colors.
	 */
	private static final double LIGHT_DESIGN_MIDDLE_TOP_TO_FULL_HEIGHT = 0.4;
	private static final double LIGHT_DESIGN_MIDDLE_BOTTOM_TO_FULL_HEIGHT = 0.7;

	private static final int LIGHT_DESIGN_GRID_WIDTH = 1;
	private static final int LIGHT_DESIGN_HEADER_MARGIN_WIDTH = LIGHT_DESIGN_GRID_WIDTH;
	/**
	 * The content table is inset by this margin plus the corner radius, 3 + 10 = 13 pixels on each
	 * side, so its rows line up inside the rounded header ends.
	 */
	private static final int LIGHT_DESIGN_CONTENT_MARGIN_WIDTH = LIGHT_DESIGN_GRID_WIDTH + 2;

	private static final String [] LIGHT_DESIGN_HEADERS = new String [] {Messages.getString("OrderItemsViewer.header.product_name"), Messages.getString("OrderItemsViewer.header.qty"), Messages.getString("OrderItemsViewer.header.price"), Messages.getString("OrderItemsViewer.header.sub_total")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
	private static final int [] LIGHT_DESIGN_HEADERS_ALIGNMENT = new int [] {SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER};
	private static final int [] LIGHT_DESIGN_ROWS_ALIGNMENT = new int [] {SWT.LEFT, SWT.CENTER, SWT.RIGHT, SWT.RIGHT};

	/**
	 * SWT.DEFAULT marks a column sized by weight; only the product column is, so it receives all
	 * the width left after the 67, 74 and 94 pixel columns.
	 */
	private static final int [] LIGHT_DESIGN_COLUMNS_PIXEL_WIDTH = new int [] {SWT.DEFAULT, 67, 74, 94};
	/**
	 * Weights count only where the pixel width is SWT.DEFAULT.
	 */
	private static final int [] LIGHT_DESIGN_COLUMNS_WEIGHT_WIDTH = new int [] {30, SWT.DEFAULT, SWT.DEFAULT, SWT.DEFAULT};
	
	/**
	 * Radius of the header's rounded ends, also added to the content margin.
	 */
	private static final int LIGHT_DESIGN_CORNER_RADIUS = 10;

	/**
	 * The design in use: gradient header boxes with rounded outer ends, alternating row colors and
	 * vertical grid lines.
	 */
	private class DesignSupplier implements IDesignSupplier
	{
		private final HeaderPainter myLeftEdgePainter;
		private final HeaderPainter myMiddlePainter;
		private final HeaderPainter myRightEdgePainter;

		public DesignSupplier ()
		{
			// Three painters that differ only in which corners are rounded: left for the first
			// column, right for the last, none between.
			myLeftEdgePainter = new HeaderPainter (RoundedRectanglePainter.LEFT_CORNERS);
			myMiddlePainter = new HeaderPainter (0);
			myRightEdgePainter = new HeaderPainter (RoundedRectanglePainter.RIGHT_CORNERS);
		}

		@Override
		public int getHeaderHeight ()
		{
			return LIGHT_DESIGN_HEADER_HEIGHT + LIGHT_DESIGN_HEADER_MARGIN_HEIGHT;
		}

		@Override
		public void paintHeaderCell (Event event)
		{
			// Colors are saved so the GC leaves this method with the foreground and background it
			// came in with.
			final Color oldForeground = event.gc.getForeground ();
			final Color oldBackground = event.gc.getBackground ();

			// Box size: the column width minus the border and header margin widths, at the fixed
			// box height. For a 94-pixel column this is 91 by 34.
			final Point size = new Point (myColumnWidths [event.index-1] - LIGHT_DESIGN_HEADER_BORDER_WIDTH - LIGHT_DESIGN_HEADER_MARGIN_WIDTH, LIGHT_DESIGN_HEADER_HEIGHT);
			event.gc.setForeground (getHeaderBorderColor ());

			event.gc.setAntialias (SWT.ON);

			final HeaderPainter currentPainter;

			switch (event.index)
			{
			// First column: the left corners are drawn by clipping to a strip one corner radius
			// wide and drawing a round rectangle only 2r+1 wide, so just its left arcs show; a
			// plain rectangle clipped to the rest supplies the straight edges. The original
			// clipping is restored afterwards.
			case FIRST_COLUMN_INDEX:
			{
				final Rectangle defaultBounds = event.gc.getClipping ();
				
				event.gc.setClipping (new Rectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, LIGHT_DESIGN_CORNER_RADIUS + 1, size.y));
				
				event.gc.drawRoundRectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, (LIGHT_DESIGN_CORNER_RADIUS * 2) + 1, size.y - 1, (LIGHT_DESIGN_CORNER_RADIUS * 2), (LIGHT_DESIGN_CORNER_RADIUS * 2));
				
				event.gc.setClipping (new Rectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1 + LIGHT_DESIGN_CORNER_RADIUS, event.y, size.x - LIGHT_DESIGN_CORNER_RADIUS, size.y));
				event.gc.drawRectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, size.x - 1, size.y - 1);
				
				event.gc.setClipping (defaultBounds);

				currentPainter = myLeftEdgePainter;

				break;
			}
			// Last column (design column 3, table column COLUMN_COUNT): the mirror of the first
			// case, with the round rectangle placed at the right end of the box.
			case COLUMN_COUNT:
			{
				final Rectangle defaultBounds = event.gc.getClipping ();
				
				event.gc.setClipping (new Rectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1 + size.x - 1 - LIGHT_DESIGN_CORNER_RADIUS, event.y, LIGHT_DESIGN_CORNER_RADIUS + 1, size.y));
				
				event.gc.drawRoundRectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1 + size.x - (LIGHT_DESIGN_CORNER_RADIUS * 2) - 2, event.y, (LIGHT_DESIGN_CORNER_RADIUS * 2) + 1, size.y - 1, (LIGHT_DESIGN_CORNER_RADIUS * 2), (LIGHT_DESIGN_CORNER_RADIUS * 2));
				
				event.gc.setClipping (new Rectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, size.x - LIGHT_DESIGN_CORNER_RADIUS, size.y));
				event.gc.drawRectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, size.x - 1, size.y - 1);
				
				event.gc.setClipping (defaultBounds);

				currentPainter = myRightEdgePainter;

				break;
			}
			// Middle columns get a plain rectangular border.
			default:
			{
				event.gc.drawRectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1, event.y, size.x - 1, size.y - 1);
				currentPainter = myMiddlePainter;

				break;
			}
			}

			// Fills the box inside the border, inset by the border width on every side, with the
			// gradient whose corners match the chosen border shape.
			currentPainter.paint (event.gc, new Rectangle (event.x + LIGHT_DESIGN_HEADER_BORDER_WIDTH - 1 + LIGHT_DESIGN_HEADER_BORDER_WIDTH, event.y + LIGHT_DESIGN_HEADER_BORDER_WIDTH, size.x - 2 * LIGHT_DESIGN_HEADER_BORDER_WIDTH, size.y - 2 * LIGHT_DESIGN_HEADER_BORDER_WIDTH));

			final Font oldFont = event.gc.getFont ();
			event.gc.setFont (getHeaderFont ());

			// event.index counts the extra column, so one is subtracted to reach the title.
			final String headerText = getHeaders () [event.index-1];

			final Point textSize = event.gc.textExtent (headerText);
			// Centers the title in the box. Example: a 40-pixel-wide title in a 91-pixel box
			// starts 25 pixels from the cell's x.
			final int textX = (size.x - textSize.x) / 2;
			final int textY = (size.y - textSize.y) / 2;

			event.gc.setForeground (getHeaderTextColor ());
			event.gc.drawString (headerText, event.x + textX, event.y + textY, true);

			event.gc.setFont (oldFont);

			event.gc.setForeground (oldForeground);
			event.gc.setBackground (oldBackground);
		}

		@Override
		public void eraseHeaderCell (Event event)
		{
			// Clearing SWT.FOREGROUND stops SWT from drawing the cell's own text, so only the
			// title drawn in paintHeaderCell appears.
			event.detail &= ~SWT.FOREGROUND;
		}

		/**
		 * Draws nothing in this design; the content grid comes from paintContent and the product
		 * cell controls.
		 */
		@Override
		public void paintContentCell (Event event)
		{
		}

		@Override
		public Color getItemBackgroundColor (boolean oddRow)
		{
			// Odd rows use the configured odd color, others the common background; setOrder flips
			// the flag per order item, not per row.
			return oddRow ? getContentBackgroundOddColor () : getBackgroundColor ();
		}

		/**
		 * Header box fill: a two-band gradient clipped to a rounded rectangle with the given
		 * corner mask and the design's corner radius.
		 */
		private class HeaderPainter extends DoubleGradientPainter
		{
			public HeaderPainter (int roundedCornersMask)
			{
				super (LIGHT_DESIGN_MIDDLE_TOP_TO_FULL_HEIGHT, LIGHT_DESIGN_MIDDLE_BOTTOM_TO_FULL_HEIGHT, getHeaderTopColor (), getHeaderMiddleColor (), getHeaderBottomColor (), new RoundedRectanglePainter (roundedCornersMask, LIGHT_DESIGN_CORNER_RADIUS));
			}
		}

		@Override
		public void paintContent (PaintEvent event)
		{
			// The whole viewer's height is used as line length, which spans the table since the
			// table lies inside the viewer.
			final Point size = OrderItemsViewer.this.getSize ();

			// Column widths span the header's width while the content table starts one content
			// margin further right, so x starts at minus the margin and the grid width. With
			// widths 165, 67, 74 and a margin of 13, lines fall at 151, 218 and 292 in table
			// coordinates.
			int x = -LIGHT_DESIGN_GRID_WIDTH - getContentMarginWidth ();
			// Only the three inner column boundaries get lines; the outer edges get none.
			for (int i=0; i<COLUMN_COUNT-1; i++)
			{
				x += myColumnWidths [i];
				drawGridLine (event.gc, x, size.y);
			}
		}

		@Override
		public void paintProductCell (Event event)
		{
			// The product cell control lies over the table and covers lines drawn there, so the
			// line at its right edge is drawn again in the control's own coordinates.
			final Point size = ((Control) event.widget).getSize ();

			drawGridLine (event.gc, size.x - LIGHT_DESIGN_GRID_WIDTH, size.y);
		}

		@Override
		public void paintPriceCell (Event event)
		{
			// Draws lines in the control's coordinates at its left edge, one pixel outside it, and
			// at its right edge.
			final Point size = ((Control) event.widget).getSize ();

			drawGridLine (event.gc, -LIGHT_DESIGN_GRID_WIDTH, size.y);
			drawGridLine (event.gc, size.x - LIGHT_DESIGN_GRID_WIDTH, size.y);
		}
		
		/**
		 * Leaves the GC with the grid color and grid line width set.
		 */
		private void drawGridLine (GC gc, int x, int height)
		{
			// Wide background stroke first, then the thin grid line on top of it
			gc.setLineWidth (7);
			gc.setForeground (getBackgroundColor ());
			gc.drawLine (x, 0, x, height);

			gc.setLineWidth (LIGHT_DESIGN_GRID_WIDTH);
			gc.setForeground (getGridColor ());
			gc.drawLine (x, 0, x, height);
		}

		@Override
		public BaseLabelProvider getContentLabelProvider ()
		{
			// Returns a new provider on each call; the content viewer calls it once when it is set
			// up.
			return new OrderItemsContentLabelProvider ();
		}

		/**
		 * Adds per-row colors to the shared text logic: the background comes from the row data,
		 * the foreground is fixed.
		 */
		private class OrderItemsContentLabelProvider extends OrderItemsContentLabelProviderBase implements ITableColorProvider
		{
			@Override
			public Color getBackground (Object element, int columnIndex)
			{
				// A non-row element is treated as a programming error here, whereas getColumnText
				// returns a message text for it.
				if (!(element instanceof ITableItemData))
					throw new RuntimeException (Messages.getString("OrderItemsViewer.item_expected", element)); //$NON-NLS-1$

				return ((ITableItemData) element).getBackgroundColor ();
			}

			@Override
			public Color getForeground (Object element, int columnIndex)
			{
				return getContentTextColor ();
			}
		}

		@Override
		public String[] getHeaders ()
		{
			return LIGHT_DESIGN_HEADERS;
		}

		@Override
		public String getContentCellText (ITableItemData itemData, int columnIndex)
		{
			// columnIndex is the table column, 1 to 4. Column 1 stays empty because the product
			// name is shown by the WrapableCell lying over it.
			switch (columnIndex)
			{
			case 1:
				return ""; //$NON-NLS-1$
			case 2:
				return itemData.getQuantity () == null ? "" : itemData.getQuantity ().toString (); //$NON-NLS-1$
			case 3:
				// Points replace the price when the value from getSafeLoyaltyPointsValue is
				// non-zero; otherwise the formatted price is shown, or nothing when the price is
				// null, as for enum name rows with several values and for string attributes.
				final BigDecimal safePrice = LoyaltyUtil.getInstance ().getSafeLoyaltyPointsValue (itemData.getPointsSpent ());
				return safePrice.compareTo (BigDecimal.ZERO) != 0 ? LoyaltyUtil.getInstance ().formatLoyaltyPoints (itemData.getPointsSpent ()) : itemData.getPrice () == null ? "" : MoneyUtil.getInstance ().formatMoneyDefault (itemData.getPrice ()); //$NON-NLS-1$
			case 4:
				return itemData.getSubTotal () == null ? "" : MoneyUtil.getInstance ().formatMoneyDefault (itemData.getSubTotal ()); //$NON-NLS-1$
			}

			// Reached only for indices outside 1 to 4; returns a message text instead of failing.
			return Messages.getString("OrderItemsViewer.wrong_column_index", columnIndex); //$NON-NLS-1$
		}

		@Override
		public int getContentMarginWidth ()
		{
			// 10 + 3 = 13 pixels on each side of the content table.
			return LIGHT_DESIGN_CORNER_RADIUS + LIGHT_DESIGN_CONTENT_MARGIN_WIDTH;
		}

		/**
		 * Color getters read fixed keys from the configured color map on every call.
		 */
		private Color getBackgroundColor ()
		{
			return myConfig.getColors ().get ("common.background"); //$NON-NLS-1$
		}

		private Color getHeaderTopColor ()
		{
			return myConfig.getColors ().get ("order.items.header.background.top"); //$NON-NLS-1$
		}

		private Color getHeaderMiddleColor ()
		{
			return myConfig.getColors ().get ("order.items.header.background.middle"); //$NON-NLS-1$
		}

		private Color getHeaderBottomColor ()
		{
			return myConfig.getColors ().get ("order.items.header.background.bottom"); //$NON-NLS-1$
		}

		private Color getHeaderBorderColor ()
		{
			return myConfig.getColors ().get ("order.items.header.border"); //$NON-NLS-1$
		}

		private Color getContentBackgroundOddColor ()
		{
			return myConfig.getColors ().get ("order.items.content.background.odd"); //$NON-NLS-1$
		}

		/**
		 * Design arrays are shared constants returned as they are, so callers must not change
		 * them.
		 */
		@Override
		public int[] getColumnsPixelWidth ()
		{
			return LIGHT_DESIGN_COLUMNS_PIXEL_WIDTH;
		}

		@Override
		public int[] getColumnsWeightWidth ()
		{
			return LIGHT_DESIGN_COLUMNS_WEIGHT_WIDTH;
		}

		@Override
		public int[] getHeadersAlignment ()
		{
			return LIGHT_DESIGN_HEADERS_ALIGNMENT;
		}

		@Override
		public int[] getRowsAlignment ()
		{
			return LIGHT_DESIGN_ROWS_ALIGNMENT;
		}
	}

	/**
	 * Created in the constructor after myConfig is set, because building it looks up header
	 * colors.
	 */
	private final IDesignSupplier myDesignSupplier;

	/**
	 * Holds the wrapping cell controls for the product column; recaptured in setOrder for every
	 * new input.
	 */
	private SingleColumnCellsPool myProductColumnCellsPool;

	/**
	 * Created lazily by getTableAdapter and shared by all product cells.
	 */
	private TableAdapter myTableAdapter;

	public OrderItemsViewer (Composite parent, AmsterdamConfig config)
	{
		super (parent, SWT.NONE);

		// myConfig must be assigned before the DesignSupplier is built, since its header painters
		// read colors from it.
		myConfig = config;
		myDesignSupplier = new DesignSupplier ();

		createContents (this);
	}

	private void createContents (Composite parent)
	{
		// The header panel is attached to the top at the header height; the content table fills
		// the rest, inset by the content margin.
		parent.setLayout (new FormLayout ());

		Composite headerPanel = new Composite (parent, SWT.NONE);

		// The header table sits in its own panel, which has no layout, so the table is sized by
		// hand here and in onResize.
		myHeader = new TableViewer (new Table (headerPanel, SWT.SINGLE));
		myHeader.setContentProvider (new ArrayContentProvider ());
		myHeader.setLabelProvider (new OrderItemsHeaderLabelProvider ());
		createColumns (myHeader, myDesignSupplier.getHeadersAlignment ());
		myHeader.getTable ().setHeaderVisible (false);
		myHeader.getTable ().setLinesVisible (false);
		myHeader.getTable ().setFont (getHeaderFont ());
		myHeader.getTable ().setForeground (getHeaderTextColor ());
		
		myHeaderHeight = myDesignSupplier.getHeaderHeight ();
		// The parent's width may still be zero at this point; onResize sets the real width.
		myHeader.getTable().setBounds (0, 0, parent.getSize ().x, myHeaderHeight);

		// The input is a single row holding all four titles.
		myHeader.setInput (new String [][] {myDesignSupplier.getHeaders ()});

		FormData formData = new FormData ();
		formData.left = new FormAttachment (0, 0);
		formData.top = new FormAttachment (0, 0);
		formData.bottom = new FormAttachment (0, myHeaderHeight);
		formData.right = new FormAttachment (100, 0);
		headerPanel.setLayoutData (formData);

		myHeader.getTable ().addListener (SWT.MeasureItem, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				// Column 0 is the extra column; the others take the shared header height and their
				// computed width.
				if (event.index == 0)
					return;

				event.height = myHeaderHeight;
				event.width = myColumnWidths [event.index-1];
			}
		});

		myHeader.getTable ().addListener (SWT.EraseItem, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				if (event.index == 0)
					return;

				myDesignSupplier.eraseHeaderCell (event);
			}
		});

		myHeader.getTable ().addListener (SWT.PaintItem, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				if (event.index == 0)
					return;

				myDesignSupplier.paintHeaderCell (event);
			}
		});

		// Row height comes from the product cells: the tallest preferred height among the captured
		// cells at the product column's current width, so a name that wraps raises it. With no
		// captured cells the result is 0.
		myContent = new TableViewer (new MutableRowHeightTable (parent, SWT.SINGLE)
		{
			@Override
			protected int calcItemHeight ()
			{
				int result = 0;

				for (CompositeCell activeCell : myProductColumnCellsPool.getCapturedItems ())
				{
					Control control = activeCell.asControl ();
					Point size = control.computeSize (myContent.getTable ().getColumn (PRODUCT_COLUMN_INDEX).getWidth (), SWT.DEFAULT);

					result = Math.max (result, size.y);
				}

				return result;
			}
		});
		
		// Each content row gets a WrapableCell from this pool for the product column.
		myProductColumnCellsPool = new SingleColumnCellsPool (myContent.getTable ())
		{
			@Override
			protected CompositeCell createCell (Table table)
			{
				return new WrapableCell (table);
			}
		};

		myContent.setContentProvider (new ArrayContentProvider ());
		myContent.setLabelProvider (myDesignSupplier.getContentLabelProvider ());
		createColumns (myContent, myDesignSupplier.getRowsAlignment ());
		myContent.getTable ().setHeaderVisible (false);
		myContent.getTable ().setLinesVisible (false);
		myContent.getTable ().setFont (myConfig.getFonts ().get ("amsterdam.fonts.smallText")); //$NON-NLS-1$
		myContent.getTable ().setForeground (getContentTextColor ());

		formData = new FormData ();
		// The content table is inset by the margin on both sides, which is why its first and last
		// columns are narrower than the header's (see getContentColumnWidth).
		formData.left = new FormAttachment (0, myDesignSupplier.getContentMarginWidth ());
		formData.top = new FormAttachment (0, myHeaderHeight);
		formData.right = new FormAttachment (100, -myDesignSupplier.getContentMarginWidth ());
		formData.bottom = new FormAttachment (100, 0);
		myContent.getTable ().setLayoutData (formData);

		myContent.getTable ().addListener (SWT.MeasureItem, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				if (event.index < FIRST_COLUMN_INDEX)
					return;

				// Converts the table column to a design column before looking up its width.
				event.width = getContentColumnWidth (event.index - FIRST_COLUMN_INDEX);
			}
		});

		myContent.getTable ().addListener (SWT.PaintItem, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				if (event.index < FIRST_COLUMN_INDEX)
					return;

				myDesignSupplier.paintContentCell (event);
				
				// Keeps this row's product cell control in step with the row as it is painted.
				if (event.index == PRODUCT_COLUMN_INDEX)
					myProductColumnCellsPool.getItemCell ((TableItem) event.item).refreshEditor ();
			}
		});

		myContent.getTable ().addPaintListener (new PaintListener ()
		{
			@Override
			public void paintControl (PaintEvent e)
			{
				myDesignSupplier.paintContent (e);

				// The horizontal scroll bar is hidden on each paint.
				myContent.getTable ().getHorizontalBar ().setVisible (false);
			}
		});

		myContent.getTable ().addListener (SWT.Resize, new Listener ()
		{
			@Override
			public void handleEvent (Event event)
			{
				OrderItemsViewer.this.onResize ();
			}
		});

		// Starts empty and hidden, with widths computed for the initial size.
		setOrder (null);
		onResize ();
	}

	private int getContentColumnWidth (int index)
	{
		// The first and last design columns lose the content margin, because the content table is
		// that much narrower than the header on each side. Example: with 13-pixel margins, 165
		// becomes 152 and 94 becomes 81.
		return myColumnWidths [index] - (index == 0 || index == COLUMN_COUNT -1 ? myDesignSupplier.getContentMarginWidth () : 0);
	}

	private void onResize ()
	{
		// Resizing columns fires resize events again; avoid reentrance.
		if (myInResize)
			return;

		myInResize = true;

		try
		{
			// Width under the header: the table's client area plus the margins on both sides.
			final int contentContainerWidth = myContent.getTable ().getClientArea ().width + myDesignSupplier.getContentMarginWidth () * 2;

			int availableWidth = contentContainerWidth;
			int totalWeight = 0;

			// Fixed columns reduce the width left for weighted ones, and weighted ones add up
			// their weights. Example: 400 pixels minus 67, 74 and 94 leaves 165 for a total weight
			// of 30.
			for (int i = 0; i < COLUMN_COUNT; i++)
			{
				if (myDesignSupplier.getColumnsPixelWidth () [i] != SWT.DEFAULT)
					availableWidth -= myDesignSupplier.getColumnsPixelWidth () [i];
				else
					totalWeight += myDesignSupplier.getColumnsWeightWidth () [i];
			}

			// Header redraw is paused while its columns change and resumed below.
			myHeader.getTable ().setRedraw (false);

			for (int i = 0; i < COLUMN_COUNT; i++)
			{
				// Division happens only for weighted columns, so totalWeight is then non-zero;
				// integer division truncates, and with weight 30 of 30 the product column gets all
				// 165 pixels.
				myColumnWidths [i] = myDesignSupplier.getColumnsPixelWidth () [i] == SWT.DEFAULT ? 
						availableWidth * myDesignSupplier.getColumnsWeightWidth () [i] / totalWeight : myDesignSupplier.getColumnsPixelWidth () [i];
				myHeader.getTable ().getColumn (i + 1).setWidth (myColumnWidths [i]);

				myContent.getTable ().getColumn (i + 1).setWidth (getContentColumnWidth (i));
			}

			// The header table is sized to the full width under the header, margins included.
			myHeader.getTable ().setSize (contentContainerWidth, myHeaderHeight);

			myHeader.getTable ().setRedraw (true);
			
			// The last content column is narrowed by the vertical bar's size and then set back to
			// lastWidth, so it ends at the width computed above.
			final int lastWidth = myContent.getTable ().getColumn (COLUMN_COUNT).getWidth ();
			myContent.getTable ().getColumn (COLUMN_COUNT).setWidth (lastWidth - myContent.getTable ().getVerticalBar ().getSize ().y);
			myContent.getTable ().getColumn (COLUMN_COUNT).setWidth (lastWidth);
		}
		finally
		{
			// Cleared in finally so an exception does not block later resizes.
			myInResize = false;
		}
	}

	/**
	 * Replaces the content rows with those of the given order, or clears and hides both tables
	 * when order is null.
	 */
	public void setOrder (IOrder order)
	{
		final ITableItemData [] items;

		if (order != null)
		{
			ArrayList <ITableItemData> itemsList = new ArrayList <ITableItemData> ();

			// Flipped per order item, not per row, so a product and its attribute rows share one
			// color and the first item uses the odd color.
			boolean oddRow = false;

			for (IOrderItem orderItem : order.getOrderItems ().getItems ())
			{
				oddRow = !oddRow;

				Color backgroundColor = myDesignSupplier.getItemBackgroundColor (oddRow);

				ProductTableItemData productTableItemData = new ProductTableItemData (OrderItemUtil.getProduct (orderItem), OrderItemUtil.getQuantity (orderItem), OrderItemUtil.getPrice (orderItem), OrderItemUtil.getSubTotal (orderItem), orderItem.getPointsSpent (), backgroundColor);
				itemsList.add (productTableItemData);

				// Each attribute returned by getNonReservedAttributes adds rows after its product
				// row or changes that row's name.
				for (Attribute attribute : OrderItemUtil.getNonReservedAttributes (orderItem))
				{
					// The class, single-value enum and string branches read the first value, so
					// they rely on at least one value being present.
					List <AttributeValueItem> attributeValues = OrderUtil.getAttributeItems (attribute);

					// A class attribute adds no row; its first value is merged into the product
					// row's name.
					if (attribute.getType () == AttributeValueType.CLASS)
					{
						productTableItemData.setName (Messages.getString("OrderItemsViewer.product_name_with_class", productTableItemData.getName (), attributeValues.get (0).getValue ())); //$NON-NLS-1$
					}
					else if (attribute.getType () == AttributeValueType.ENUM)
					{
						// A single enum value becomes one name-and-value row carrying its price;
						// several values give a name row without a price, followed by one row per
						// value at the deeper indent.
						if (attributeValues.size () == 1)
						{
							itemsList.add (new AttributeNameTableItemData (Messages.getString("OrderItemsViewer.attribute_name_and_value", attribute.getName (), attributeValues.get (0).getValue ()), attributeValues.get (0).getPrice (), backgroundColor)); //$NON-NLS-1$
						}
						else
						{
							itemsList.add (new AttributeNameTableItemData (Messages.getString("OrderItemsViewer.attribute_name", attribute.getName ()), null, backgroundColor)); //$NON-NLS-1$

							for (AttributeValueItem attributeValue : attributeValues)
								itemsList.add (new AttributeTableItemData(attributeValue.getValue (), attributeValue.getPrice (), backgroundColor, ATTRIBUTE_VALUE_INDENT));
						}
					}
					else if (attribute.getType () == AttributeValueType.SET)
					{
						// Each set value becomes its own row at the attribute name indent, with
						// its price.
						for (AttributeValueItem attributeValue : attributeValues)
							itemsList.add (new AttributeNameTableItemData(attributeValue.getValue (), attributeValue.getPrice (), backgroundColor));
					}
					else if (attribute.getType () == AttributeValueType.STRING)
					{
						// String attributes show their first value beside the name, without a
						// price.
						itemsList.add (new AttributeNameTableItemData (Messages.getString("OrderItemsViewer.attribute_name_and_value", attribute.getName (), attributeValues.get (0).getValue ()), null, backgroundColor)); //$NON-NLS-1$
					}
					else
					{
						// Other types are logged and produce no row.
						LogUtil.error ("Unknown attribute type (OrderItemsViewer): " + attribute.getType ()); //$NON-NLS-1$
					}
				}
			}

			items = itemsList.toArray (new ITableItemData [0]);
		}
		else
		{
			items = NO_ITEMS;
		}

		((MutableRowHeightTable) myContent.getTable ()).resetItemHeight ();
		
		// The input is set before the pool captures the product column, so cells are made for the
		// new table items, and widths are recomputed only after the column is packed.
		myContent.setInput (items);
		
		// Cells of the previous rows are released before cells for the new rows are captured.
		myProductColumnCellsPool.freeAll ();
		myProductColumnCellsPool.captureColumn (PRODUCT_COLUMN_INDEX);

		myContent.getTable ().getColumn (PRODUCT_COLUMN_INDEX).pack ();
		
		// onResize sets the product column back to its computed width after the pack.
		onResize ();

		// Both tables are visible only while an order is shown.
		myHeader.getTable ().setVisible (order != null);
		myContent.getTable ().setVisible (order != null);

		// Scrolls back to the first row for each new input.
		myContent.getTable ().setTopIndex (0);
	}

	/**
	 * Adds the zero-width extra column and then one column per alignment entry, so each table has
	 * five columns and design column i is table column i+1.
	 */
	private void createColumns (TableViewer tableViewer, int [] headersAlignment)
	{
		Table table = tableViewer.getTable ();

		TableColumn tableColumn = new TableColumn (table, SWT.NONE);
		tableColumn.setWidth (0); // Dummy for left edge spacing

		for (int i=0; i<headersAlignment.length; i++)
		{
			tableColumn = new TableColumn (table, SWT.NONE);
			tableColumn.setAlignment (headersAlignment [i]);
		}
	}

	/**
	 * Header texts; the visible titles come from paintHeaderCell, since eraseHeaderCell suppresses
	 * the native text.
	 */
	private static class OrderItemsHeaderLabelProvider extends BaseLabelProvider implements ITableLabelProvider
	{
		@Override
		public String getColumnText (Object element, int columnIndex)
		{
			if (!(element instanceof String[]))
				return Messages.getString("OrderItemsViewer.string_expected", element); //$NON-NLS-1$

			// The extra column 0 is empty; the others map to the title at the index minus one.
			return columnIndex == 0 ? "" : ((String[]) element)[columnIndex - 1]; //$NON-NLS-1$
		}

		@Override
		public Image getColumnImage (Object element, int columnIndex)
		{
			return null;
		}
	}

	/**
	 * Column text for content rows; the design builds a color-aware subclass of it.
	 */
	private class OrderItemsContentLabelProviderBase extends BaseLabelProvider implements ITableLabelProvider
	{
		@Override
		public String getColumnText (Object element, int columnIndex)
		{
			if (!(element instanceof ITableItemData))
				return Messages.getString("OrderItemsViewer.item_expected", element); //$NON-NLS-1$

			final ITableItemData itemData = (ITableItemData) element;

			final String result;

			switch (columnIndex)
			{
			// The extra column 0 is always empty.
			case 0:
				result = ""; //$NON-NLS-1$
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				result = myDesignSupplier.getContentCellText(itemData, columnIndex);
				break;
			default:
				result = Messages.getString("OrderItemsViewer.wrong_column_index", columnIndex); //$NON-NLS-1$
				break;
			}

			return result;
		}

		@Override
		public Image getColumnImage (Object element, int columnIndex)
		{
			return null;
		}
	}

	private Color getGridColor ()
	{
		return myConfig.getColors ().get ("order.items.grid"); //$NON-NLS-1$
	}

	private Color getHeaderTextColor ()
	{
		return myConfig.getColors ().get ("order.items.header.text"); //$NON-NLS-1$
	}

	private Color getContentTextColor ()
	{
		return myConfig.getColors ().get ("order.items.rows.text"); //$NON-NLS-1$
	}

	private Font getHeaderFont ()
	{
		return myConfig.getFonts ().getBold ("amsterdam.fonts.smallText"); //$NON-NLS-1$
	}

	/**
	 * Product column cell whose control shows the row name as wrapping text, indented by row type
	 * and painted in the row's background.
	 */
	private class WrapableCell extends CompositeCell implements AmsterdamImages.OrderingOptions
	{
		public WrapableCell (Table table)
		{
			super (table);
		}

		@Override
		protected CompositeCellControl createControl (Composite parent)
		{
			return new WrapableCellControl (parent, getTableAdapter (), new NativeTableCellAdapter ());
		}

		private class WrapableCellControl extends CompositeCellControlBase
		{
			private StyledText myText;

			public WrapableCellControl (Composite parent, TableAdapter tableAdapter, CellAdapter cellAdapter)
			{
				super (parent, tableAdapter, cellAdapter);

				createContents ();
			}

			@Override
			protected void doCreateContents (Composite parent)
			{
				GridLayout gridLayout = new GridLayout (1, false);
				// Leaves 2 pixels left and 4 pixels right of the text.
				gridLayout.marginWidth = 0;
				gridLayout.marginLeft = PRODUCT_CELL_MARGIN_WIDTH;
				gridLayout.marginRight = 2 * PRODUCT_CELL_MARGIN_WIDTH;
				gridLayout.marginHeight = 0;
				parent.setLayout (gridLayout);

				// INHERIT_FORCE makes the text take the background set on the panel in
				// updateControl.
				parent.setBackgroundMode (SWT.INHERIT_FORCE);

				parent.addListener (SWT.Paint, new Listener ()
				{
					@Override
					public void handleEvent (Event event)
					{
						// Repaints the grid line at the cell's right edge, which the control would
						// otherwise cover.
						myDesignSupplier.paintProductCell (event);
					}
				});

				myText = new StyledText (parent, SWT.WRAP);
				// The text is disabled, so it takes no focus or input from the user.
				myText.setEnabled (false);
				// Filling the cell width lets SWT.WRAP break long names, which raises the height
				// measured by calcItemHeight.
				myText.setLayoutData (new GridData (SWT.FILL, SWT.CENTER, true, true));
				myText.setFont (myContent.getTable ().getFont ());
				myText.setForeground (getContentTextColor ());
			}

			@Override
			public void updateControl ()
			{
				// Row data comes from the TableItem this cell is attached to; the layout call
				// below applies the new indent.
				myText.setText (getTableItemData ().getName ());
				((GridData) myText.getLayoutData ()).horizontalIndent = getTableItemData ().getIndent ();
				
				myText.getParent ().setBackground (getTableItemData ().getBackgroundColor ());
				myText.getParent ().layout ();
			}
			
			private ITableItemData getTableItemData ()
			{
				return OrderItemsViewer.this.getTableItemData (WrapableCell.this.getTableItem ());
			}
		}
	}

	/**
	 * Built on first use and reused by every cell.
	 */
	private TableAdapter getTableAdapter ()
	{
		if (myTableAdapter == null)
			myTableAdapter = new TableAdapterImpl ();

		return myTableAdapter;
	}

	/**
	 * Minimal adapter for the cell controls: nulls and zeros for styling, focus handling through
	 * the two tables, and isReadOnly always false.
	 */
	private class TableAdapterImpl implements TableAdapter
	{
		@Override
		public Font getColumnFont (int column, boolean header)
		{
			return null;
		}

		@Override
		public int getRealColumnIndex (int columnIndex)
		{
			return ManualDrawnTableImpl.getRealColumnIndex (columnIndex);
		}

		@Override
		public Color getTextColor ()
		{
			return null;
		}

		@Override
		public TableDesign getDesign ()
		{
			return null;
		}

		@Override
		public Font getDefaultFont ()
		{
			return null;
		}

		@Override
		public int getTextMarginWidth ()
		{
			return 0;
		}

		@Override
		public int getLinkMarginWidth ()
		{
			return 0;
		}

		@Override
		public int getLineWidth ()
		{
			return 0;
		}

		@Override
		public int getTextEditorMarginWidth ()
		{
			return 0;
		}

		@Override
		public int getPriceEditorSpacing ()
		{
			return 0;
		}

		@Override
		public AmsterdamConfig getConfig ()
		{
			return myConfig;
		}

		@Override
		public void removeFocus ()
		{
			// Moves focus to the header table, away from any product cell.
			myHeader.getTable ().forceFocus ();
		}

		@Override
		public String validate (@SuppressWarnings ("unused") TableRow ignoreRow)
		{
			return null;
		}

		@Override
		public void setInDelete (@SuppressWarnings ("unused") boolean flag)
		{
		}

		@Override
		public boolean isReadOnly ()
		{
			return false;
		}

		@Override
		public boolean isFocused ()
		{
			// Focused when either table has focus.
			return myHeader.getTable ().isFocusControl () || myContent.getTable ().isFocusControl ();
		}
	}

	private ITableItemData getTableItemData (TableItem tableItem)
	{
		// A JFace viewer stores each input element as its TableItem's data, so this is the row
		// object built in setOrder.
		return (ITableItemData) tableItem.getData ();
	}

	private BigDecimal nullIfZero (BigDecimal value)
	{
		// compareTo ignores scale, so 0.00 counts as zero and becomes null. The value must not be
		// null; the only caller checks that first.
		return BigDecimal.ZERO.compareTo (value) == 0 ? null : value;
	}

	/**
	 * Common row state. The name stays mutable so setOrder can append a class attribute value to a
	 * product row.
	 */
	private abstract class TableItemDataBase implements ITableItemData
	{
		private String myName;
		private final BigDecimal myPrice;
		private final Color myBackgroundColor;
		private final int myIndent;
		
		public TableItemDataBase (String name, BigDecimal price, Color backgroundColor, int indent)
		{
			myName = name;
			myPrice = price;
			myBackgroundColor = backgroundColor;
			myIndent = indent;
		}

		@Override
		public String getName ()
		{
			return myName;
		}

		public void setName (String name)
		{
			myName = name;
		}

		@Override
		public BigDecimal getPrice ()
		{
			return myPrice;
		}

		@Override
		public Color getBackgroundColor ()
		{
			return myBackgroundColor;
		}

		@Override
		public int getIndent ()
		{
			return myIndent;
		}
	}

	/**
	 * Product rows have indent 0 and are the only rows with quantity, subtotal and points.
	 */
	private class ProductTableItemData extends TableItemDataBase
	{
		private final BigDecimal myQuantity;
		private final BigDecimal mySubTotal;
		private final BigDecimal myPointsSpent;

		public ProductTableItemData (String name, BigDecimal quantity, BigDecimal price, BigDecimal subTotal, BigDecimal pointsSpent, Color backgroundColor)
		{
			super(name, price, backgroundColor, PRODUCT_INDENT);

			myQuantity = quantity;
			mySubTotal = subTotal;
			myPointsSpent = pointsSpent;
		}

		@Override
		public BigDecimal getQuantity ()
		{
			return myQuantity;
		}

		@Override
		public BigDecimal getSubTotal ()
		{
			return mySubTotal;
		}

		@Override
		public BigDecimal getPointsSpent ()
		{
			return myPointsSpent;
		}
	}

	/**
	 * Attribute rows have no quantity, subtotal or points. The price delta text is decoded as
	 * money, and a null delta or one that decodes to zero leaves the price null, so the price
	 * column shows nothing.
	 */
	private class AttributeTableItemData extends TableItemDataBase
	{
		public AttributeTableItemData (String name, String priceDelta, Color backgroundColor, int indent)
		{
			super(name, priceDelta == null ? null : nullIfZero (MoneyUtil.getInstance ().decode (priceDelta)), backgroundColor, indent);
		}

		@Override
		public BigDecimal getQuantity ()
		{
			return null;
		}

		@Override
		public BigDecimal getSubTotal ()
		{
			return null;
		}

		@Override
		public BigDecimal getPointsSpent ()
		{
			return null;
		}
	}

	/**
	 * Attribute rows at the name indent, with the given name wrapped in the attribute_name_row
	 * message.
	 */
	private class AttributeNameTableItemData extends AttributeTableItemData
	{
		public AttributeNameTableItemData (String name, String priceDelta, Color backgroundColor)
		{
			super(Messages.getString("OrderItemsViewer.attribute_name_row", name), priceDelta, backgroundColor, ATTRIBUTE_NAME_INDENT); //$NON-NLS-1$
		}
	}
}
