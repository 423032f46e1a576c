/*
 * Composite laid over a table that holds one double-buffered canvas per table column, so
 * subclasses can paint per column in onPaintDecoration. setTable builds canvases only for the
 * columns that exist at that moment. Table resizes move and resize the canvases to follow column
 * widths from left to right, and resizes of this composite set their height to its own. Until
 * setTable runs, onResize does nothing.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Composite over table
 * It holds composites (each for one column) over table.
 * It allows to paint and detect column events over table column
 *
 */
public abstract class TableColumnDecorations extends Composite
{
	private Table myTable;
	private Composite[] myColumnDecorations;

	public TableColumnDecorations(Composite parent)
	{
		super(parent, SWT.NONE);
		myTable = null;

		// Focus loss also resyncs the canvas heights; hasTable makes this a no-op before setTable.
		addListener(SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onResize();
			}
		});
	}

	/**
	 * Sets the table and creates column composites over columns
	 * columns should exists.
	 * @param table
	 */
	public void setTable(Table table)
	{
		setRedraw(false);
		myTable = table;
		// Columns added to the table after this call get no canvas.
		myColumnDecorations = new Composite[myTable.getColumnCount()];
		for (int i = 0; i < myColumnDecorations.length; i++)
		{
			Composite columnDecoration = new Canvas(this, SWT.DOUBLE_BUFFERED);

			final int columnIndex = i;
			columnDecoration.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// Passes the canvas's current size and its column index, so the subclass can
					// draw without looking up the column.
					onPaintDecoration(e, columnDecoration.getSize(), columnIndex);
				}
			});

			myColumnDecorations[i] = columnDecoration;
		}

		myTable.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onResizeTable();
			}
		});

		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onResize();
			}
		});

		onResize();
		onResizeTable();

		setRedraw(true);
	}

	private boolean hasTable() {
		if (myTable != null) {
			return true;
		} else {
			return false;
		}
	}

	private void onResize(){
		if (!hasTable()) {
			return;
		}
		setRedraw(false);
		int height = getSize().y;
		for (Composite columnDecoration : myColumnDecorations) {
			Point decorationSize = columnDecoration.getSize();
			if (decorationSize.y != height) {
				columnDecoration.setSize(decorationSize.x, height);
			}
		}
		setRedraw(true);
	}

	private void onResizeTable() {
		setRedraw(false);
		// Columns are packed from x = 0, so widths 100 and 50 put the canvases at x 0 and x 100;
		// each canvas keeps the height that onResize set.
		int x = 0;
		for (int i = 0; i < myColumnDecorations.length ; i ++) {
			int width = myTable.getColumn(i).getWidth();

			Composite columnDecorator = myColumnDecorations[i];
			columnDecorator.setLocation(x, 0);
			columnDecorator.setSize(width, columnDecorator.getSize().y);

			x += width;
		}
		setRedraw(true);
	}


	protected abstract void onPaintDecoration(PaintEvent e, Point size, int columnIndex);
}
