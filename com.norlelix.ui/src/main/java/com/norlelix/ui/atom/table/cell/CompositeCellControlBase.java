/*
 * Base SWT canvas for a table cell. It answers every table-level query (margins, fonts, colours,
 * config, validation, focus, read-only and delete state) by forwarding to one TableAdapter, and
 * the column index by forwarding to one CellAdapter. Subclasses build their widgets by calling
 * createContents, which runs doCreateContents on this canvas and then the doAfterCreateContents
 * hook. That order is fixed by a final method, so listeners added in the hook can rely on the
 * child widgets already existing.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.atom.table.TableDesign;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CompositeCellControlBase extends Canvas implements
    CompositeCellControl, TableAdapter, CellAdapter {
  /**
   * Target of every TableAdapter method this canvas implements; set once in the constructor.
   */
  private final TableAdapter myTableAdapter;
  private final CellAdapter myCellAdapter;

  public CompositeCellControlBase(final Composite parent,
      final TableAdapter tableAdapter, final CellAdapter cellAdapter) {
    super(parent, SWT.NONE);
    myTableAdapter = tableAdapter;
    myCellAdapter = cellAdapter;
  }

  public Control asControl() {
    return this;
  }

  public int getTextMarginWidth() {
    return myTableAdapter.getTextMarginWidth();
  }

  public int getLinkMarginWidth() {
    return myTableAdapter.getLinkMarginWidth();
  }

  public int getLineWidth() {
    return myTableAdapter.getLineWidth();
  }

  public int getTextEditorMarginWidth() {
    return myTableAdapter.getTextEditorMarginWidth();
  }

  public int getPriceEditorSpacing() {
    return myTableAdapter.getPriceEditorSpacing();
  }

  public Color getTextColor() {
    return myTableAdapter.getTextColor();
  }

  public Font getDefaultFont() {
    return myTableAdapter.getDefaultFont();
  }

  public Font getColumnFont(final int columnIndex, final boolean isEditor) {
    return myTableAdapter.getColumnFont(columnIndex, isEditor);
  }

  /**
   * Maps the view column index to the index used for row values, column enablement and column
   * designs.
   */
  public int getRealColumnIndex(final int columnIndex) {
    return myTableAdapter.getRealColumnIndex(columnIndex);
  }

  public AmsterdamConfig getConfig() {
    return myTableAdapter.getConfig();
  }

  public String validate(final TableRow ignoreRow) {
    return myTableAdapter.validate(ignoreRow);
  }

  public TableDesign getDesign() {
    return myTableAdapter.getDesign();
  }

  public void removeFocus() {
    myTableAdapter.removeFocus();
  }

  public boolean isReadOnly() {
    return myTableAdapter.isReadOnly();
  }

  public boolean isFocused() {
    return myTableAdapter.isFocused();
  }

  public void setInDelete(final boolean inDelete) {
    myTableAdapter.setInDelete(inDelete);
  }

  public int getColumnIndex() {
    return myCellAdapter.getColumnIndex();
  }

  /**
   * This constructor does not call it; subclass constructors do, after their own field
   * initializers have run, so fields such as the column appearance in EditorCellControlBase exist
   * when widgets are built.
   */
  protected final void createContents() {
    doCreateContents(this);
    doAfterCreateContents();
  }

  protected void doAfterCreateContents() {
  }

  /**
   * Gets this canvas as parent and must set its layout and create the children.
   */
  protected abstract void doCreateContents(Composite parent);
}
