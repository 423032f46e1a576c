/*
 * Cell with one image button that deletes its table row. A press first validates the table with
 * this row excluded, so errors in the row being removed do not block deletion. It then asks for
 * confirmation if the design has a message, removes focus, and deletes the row with the table's
 * in-delete flag raised. updateControl shows the button only for editable tables, unlocked rows
 * and enabled columns.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.SingleImageDrawnButton;
import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.util.MessageDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Delete button cell control.
 */
public class ItemDeleterCellControl extends ActiveCellControlBase implements
    AmsterdamImages.OrderingOptions {

  private SingleImageDrawnButton myButton;

  public ItemDeleterCellControl(final Composite parent,
      final TableAdapter tableAdapter, final ActiveCellAdapter cellAdapter) {
    super(parent, tableAdapter, cellAdapter);
    createContents();
  }

  @Override
  protected void doCreateContents(final Composite parent) {
    final GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    parent.setLayout(gridLayout);

    myButton = new SingleImageDrawnButton(parent, SWT.PUSH);
    myButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
    myButton.setImage(getConfig().getImages().get("ordering-options.delete"));
    myButton.setFocusable(true);
    myButton.setButtonListener(new ButtonListener() {
      public void buttonPressed() {
        final TableRow row = getTableRow();
        if (validate(row) != null) {
          return; // TableRow error
        }
        // A null message skips the dialog; with a message, any answer other than Yes cancels.
        if (getDesign().getDeleteConfirmationMessage() != null
            && MessageDialog.showMessage(
                parent.getShell(),
                getDesign().getDeleteConfirmationMessage(),
                SWT.ICON_WARNING | SWT.YES | SWT.NO) != SWT.YES) {
          return;
        }
        // Checked after the dialog, so with no row a confirmed press does nothing.
        if (row == null) {
          return;
        }
        removeFocus();
        // finally lowers the in-delete flag even when delete throws.
        try {
          setInDelete(true);
          row.delete();
        } finally {
          setInDelete(false);
        }
      }
    });
  }

  @Override
  public void updateControl() {
    // Expects a non-null row, since the row's lock and column state are read directly.
    myButton.setVisible(!isReadOnly() && !getTableRow().isLocked()
        && getTableRow().isColumnEnabled(getRealColumnIndex(getColumnIndex())));
  }
}
