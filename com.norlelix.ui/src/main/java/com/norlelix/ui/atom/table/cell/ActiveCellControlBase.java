/*
 * Base canvas for cells bound to a table row. It reads and writes the row's value for this cell's
 * column and forwards the row actions (reveal, select, border painting) to the adapter given at
 * construction. Once the contents exist, it paints borders on each paint event and selects the row
 * when the mouse is pressed in its widget hierarchy. Every lookup in the row or the design first
 * maps the column index through getRealColumnIndex, so the view column and the data column can
 * differ.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.atom.table.TableColumnDesign;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.util.ControlChecker;
import com.norlelix.ui.util.ListenersSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class ActiveCellControlBase extends CompositeCellControlBase implements
    ActiveCellControl, ControlChecker, ActiveCellAdapter, AmsterdamColors.CommonConfig,
    AmsterdamColors.CommonConfig.TableConfig {
  /**
   * Same object as the cell adapter passed to the superclass, kept with its narrower type for the
   * row callbacks.
   */
  private final ActiveCellAdapter myCellAdapter;

  public ActiveCellControlBase(final Composite parent,
      final TableAdapter tableAdapter, final ActiveCellAdapter cellAdapter) {
    super(parent, tableAdapter, cellAdapter);
    myCellAdapter = cellAdapter;
  }

  @Override
  protected void doAfterCreateContents() {
    super.doAfterCreateContents();

    addListener(SWT.Paint, new Listener() {
      @Override
      public void handleEvent(final Event e) {
        paintCellBorders(e.gc);
      }
    });

    // The trailing this is the ControlChecker argument; EditorCellControlBase overrides useControl
    // to refuse its text editor control.
    ListenersSupport.addListenerForHierarchy(this, SWT.MouseDown, new Listener() {
      @Override
      public void handleEvent(final Event e) {
        selectRow();
      }
    }, this);
  }

  /**
   * Accepts every control by default.
   */
  public boolean useControl(final Control control) {
    return true;
  }

  /**
   * Both colour keys are looked up in the config palette on each call.
   */
  public void setSelected(final boolean selected) {
    setBackground(getConfig().getColors().get(
        selected ? "common.table.s.background"
            : "common.background"));
  }

  /**
   * With no row, returns the empty string rather than null; EditorCellControlBase.updateControl
   * casts the result to String, so values for editor cells must be strings.
   */
  public Object getColumnValue() {
    final TableRow row = getTableRow();
    return row == null ? "" : row.getColumnValue(getRealColumnIndex(getColumnIndex()));
  }

  /**
   * With no row the write is dropped. afterSet goes to the row, which may put a follow-up action
   * in its first slot for the caller to run.
   */
  public void setColumnValue(final Object value, final Runnable[] afterSet) {
    final TableRow row = getTableRow();
    if (row == null) {
      return;
    }
    row.setColumnValue(getRealColumnIndex(getColumnIndex()), value, afterSet);
  }

  public TableRow getTableRow() {
    return myCellAdapter.getTableRow();
  }

  public TableColumnDesign getColumnDesign() {
    return getDesign().getColumnDesigns().get(
        getRealColumnIndex(getColumnIndex()));
  }

  public void showRow() {
    myCellAdapter.showRow();
  }

  public void selectRow() {
    myCellAdapter.selectRow();
  }

  public void paintCellBorders(final GC gc) {
    myCellAdapter.paintCellBorders(gc);
  }
}
