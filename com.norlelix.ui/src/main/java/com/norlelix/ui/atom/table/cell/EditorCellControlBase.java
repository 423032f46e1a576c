/*
 * Cell that shows the column value as a link and opens a text editor when the link is pressed,
 * writing the edited text back to the table row. One of two edit behaviours is chosen from the
 * table design. Standalone applies when the design has no column editor behaviour: the cell starts
 * editing itself, and Enter or leaving the editor commits. Inline hands the start, the key
 * listener and the notifications to the design's behaviour. The inner ColumnEditorImpl routes its
 * hooks to the chosen behaviour and validates text through the column design, keeping the error
 * message for finishEdition to return.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnEditor;
import com.norlelix.ui.atom.rowedit.ColumnEditorType;
import com.norlelix.ui.atom.rowedit.EditSameColumnEventData;
import com.norlelix.ui.atom.rowedit.IColumnEditor;
import com.norlelix.ui.atom.rowedit.InnerTextEditorBase;
import com.norlelix.ui.atom.rowedit.TextEditor;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.rowedit.VerifyException;
import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public abstract class EditorCellControlBase extends ActiveCellControlBase implements
    EditorCellControl, AmsterdamColors.CommonConfig {
  /**
   * Re-entry guard. A nested finishEdition call, for example one reached through
   * notifyOnBeforeLeft while focus is removed, returns null at once.
   */
  private boolean myIsFinishingEdition = false;
  /**
   * Message from the last doVerify; null when the text passed. finishEdition returns it when
   * verification throws.
   */
  private String myVerifyError;
  private ColumnEditorImpl myColumnEditor;
  /**
   * Chosen once in doCreateContents; the column definition and the editor hooks read it from then
   * on.
   */
  private EditBehavior myEditBehavior;

  /**
   * Colours the view label with the table text colour and ignores the config argument.
   */
  private final ColumnAppearance myColumnAppearance = new ColumnAppearance() {
    public void apply(final IManualDrawnLabel label, final AmsterdamConfig config) {
      label.asControl().setForeground(getTextColor());
    }
  };

  public EditorCellControlBase(final Composite parent, final TableAdapter tableAdapter,
      final ActiveCellAdapter cellAdapter) {
    super(parent, tableAdapter, cellAdapter);
    // Called here, after field initializers, so myColumnAppearance is set when ColumnEditorImpl is
    // built.
    createContents();
  }

  @Override
  protected void doAfterCreateContents() {
    super.doAfterCreateContents();

    // The behaviour exists only after doCreateContents. Standalone adds no listener; inline lets
    // the design's behaviour attach a key listener to this cell.
    myEditBehavior.setupListeners();
  }

  protected void doCreateContents(final Composite parent) {
    final GridLayout gridLayout = new GridLayout(1, false);
    // One line width of margin on the sides and bottom and none on top; a line width of 1 insets
    // the editor by 1 pixel left, right and below.
    gridLayout.marginWidth = getLineWidth();
    gridLayout.marginHeight = 0;
    gridLayout.marginBottom = getLineWidth();
    parent.setLayout(gridLayout);

    // A null column editor behaviour selects standalone editing; any non-null one selects inline
    // editing, whose methods call that design object again on each use.
    myEditBehavior = getDesign().getColumnEditorBehavior() == null ? new StandaloneEditBehavior()
        : new InlineEditBehavior();

    // Minimal definition with no caption or type, blank values and nullable. Only the name and two
    // flags depend on the behaviour. setValue ignores writes, because the row is written through
    // setColumnValue.
    final ColumnDefinition columnDefinition = new ColumnDefinition() {
      private static final long serialVersionUID = 1L;

      public String getCaption() {
        return null;
      }

      public String getName() {
        // Evaluated on each call, so in inline mode it reflects the row the cell currently shows.
        return myEditBehavior.getEditorName();
      }

      public ColumnEditorType getType() {
        return null;
      }

      public String getValue(final Object model) {
        return "";
      }

      public boolean isConst() {
        return false;
      }

      public boolean isNullable() {
        return true;
      }

      public void setValue(final Object model, final String value) {
      }

      public boolean reactivateOnVerifyError() {
        return myEditBehavior.reactivateOnVerifyError();
      }

      public boolean plainTextAsHtml() {
        return myEditBehavior.plainTextAsHtml();
      }

      public String postProcessViewText(final Object model, final String viewText) {
        return viewText;
      }
    };

    myColumnEditor = new ColumnEditorImpl(parent, getConfig(),
        columnDefinition);
    myColumnEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  public IColumnEditor getColumnEditor() {
    return myColumnEditor;
  }

  @Override
  public boolean useControl(final Control control) {
    // Only the inner text editor control is refused; other controls fall back to the base rule,
    // which accepts them.
    if (control != myColumnEditor.getTextEditorControl()) {
      return super.useControl(control);
    }
    return false;
  }

  private void startEdition() {
    // validate(null) checks without excluding any row; a non-null message means some row is
    // invalid, and the link press does nothing.
    if (validate(null) != null) {
      return; // TableRow error
    }

    myColumnEditor.setEditing(true, true, true);
  }

  /**
   * Commits in this order: verify, leave edit mode, write through setColumnValue, then run any
   * follow-up the row put into afterSet. Returns null on success, when not editing, or on
   * re-entry. When verification throws, it reveals the row and returns the stored message.
   */
  public String finishEdition() {
    if (myIsFinishingEdition) {
      return null;
    }
    myIsFinishingEdition = true;
    try {
      // Verify runs before the editing check, so a verify failure is reported even when the editor
      // is not in edit mode.
      myColumnEditor.verify();
      if (!myColumnEditor.isEditing()) {
        return null;
      }
      if (myColumnEditor.isEditorActive()) {
        removeFocus();
      }
      myColumnEditor.setEditing(false, false, false);
      // A one-slot array lets the row hand back an action, which runs only after the value is
      // written.
      final Runnable[] afterSet = new Runnable[1];
      setColumnValue(myColumnEditor.getValue(), afterSet);
      if (afterSet[0] != null) {
        afterSet[0].run();
      }
    } catch (final VerifyException e) {
      showRow();
      return myVerifyError;
    } finally {
      // Reset in finally so an exception cannot leave the guard set and block later commits.
      myIsFinishingEdition = false;
    }
    return null;
  }

  /**
   * Refreshes font, value, view mode and link enablement from the row. An edit in progress is left
   * without writing to the row, because setColumnValue is not called here.
   */
  public void updateControl() {
    setViewFont(getColumnFont(getColumnIndex(), false));
    myColumnEditor.setValue((String)getColumnValue());
    myColumnEditor.setEditing(false, false, false);
    myColumnEditor.setEditorEnabled(getTableRow().isColumnEnabled(
        getRealColumnIndex(getColumnIndex())));
  }

  protected void setViewFont(final Font font) {
    myColumnEditor.setLinkFont(font);
  }

  /**
   * Column editor whose view is a link button. It keeps the text editor that the base creates and
   * passes its notify hooks to myEditBehavior.
   */
  private class ColumnEditorImpl extends ColumnEditor {
    private LinkButton myLink;
    private Control myTextEditorControl;
    private InnerTextEditorBase myTextEditor;

    public ColumnEditorImpl(final Composite parent,
        final AmsterdamConfig config,
        final ColumnDefinition columnDefinition) {
      super(parent, config, columnDefinition, false,
          myColumnAppearance, null);

      final GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginWidth = getTextEditorMarginWidth();
      gridLayout.marginHeight = 0;
      getViewPanel().setLayout(gridLayout);

      myLink = new LinkButton(getViewPanel(), config);
      myLink.setLayoutData(new GridData(getLinkAlignment(), SWT.CENTER,
          true, true));
      myLink.setForeground(config.getColors().get(
          "common.link.basic"));
      myLink.setForeground("state.hover", config.getColors().get(
          "common.link.hover"));

      myLink.setForeground("state.disabled", config.getColors().get(
          "common.text.disabled"));

      myLink.setFocusable(true);
      myLink.setButtonListener(new ButtonListener() {
        public void buttonPressed() {
          onLinkPressed();
        }
      });

      // Read-only tables start with the link disabled.
      if (isReadOnly()) {
        setEditorEnabled(false);
      }
    }

    /**
     * Only the link is enabled or disabled, and pressing the link is what opens editing.
     */
    public void setEditorEnabled(final boolean enabled) {
      myLink.setEnabled(enabled);
    }

    public void setLinkFont(final Font font) {
      myLink.setFont(font);
    }

    @Override
    public Event createEditSameColumnEvent(final boolean withCheck) {
      return myEditBehavior.createEditSameColumnEvent(withCheck);
    }

    public Control getTextEditorControl() {
      return myTextEditorControl;
    }

    @Override
    protected final TextEditor createTextEditor(
        final TextEditorModel model) {
      final InnerTextEditorBase result = doCreateTextEditor(model);

      myTextEditor = result;
      myTextEditorControl = result.asControl();
      myEditBehavior.tuneTextEditor(result);
      return result;
    }

    public InnerTextEditorBase getTextEditor() {
      return myTextEditor;
    }

    @Override
    protected void notifyOnAfterEntered() {
      myEditBehavior.notifyOnAfterEntered();
    }

    @Override
    protected void notifyOnBeforeLeft(final PerformCheck check) {
      myEditBehavior.notifyOnBeforeLeft(check);
    }

    @Override
    protected void notifyOnEditFinished(String value) {
      // A one-slot array lets postProcessValue replace the text. When it returns true, the new
      // text is put back into the editor before the behaviour is notified.
      final String[] valueRef = new String[] { value };
      if (postProcessValue(valueRef)) {
        value = valueRef[0];
        myColumnEditor.setValue(value);
      }
      myEditBehavior.notifyOnEditFinished(value);
    }

    @Override
    protected void notifyOnEditStarted() {
      myEditBehavior.notifyOnEditStarted();
    }

    @Override
    protected void setViewText(final String text) {
      // Empty text shows the column design's empty placeholder instead of a blank link.
      myLink.setText("".equals(text) ? getColumnDesign()
          .getEmptyText() : text);
    }

    /**
     * Tooltip text is deliberately ignored.
     */
    @Override
    protected void setViewToolTipText(final String text) {
    }

    @Override
    protected boolean doVerify(final String text, final boolean preVerify) {
      // The column design validates the text against the current row, with preVerify passed
      // through; null means valid.
      myVerifyError = getColumnDesign().validate(text,
          getTableRow(), preVerify);
      if (myVerifyError == null) {
        return true;
      }
      return false;
    }

    /**
     * Reveals the row whenever the editor becomes active.
     */
    @Override
    protected void afterActivate() {
      showRow();
    }
  }

  /**
   * The cell edits on its own: the link starts editing, and Enter or leaving commits. It applies
   * the default font and colours to the text editor, produces no same-column event, gives no
   * editor name, and never reactivates on verify errors.
   */
  private class StandaloneEditBehavior implements EditBehavior {

    public void setupListeners() {
    }

    public void onLinkPressed() {
      startEdition();
    }

    public Event createEditSameColumnEvent(final boolean withCheck) {
      return null;
    }

    public void tuneTextEditor(final InnerTextEditorBase textEditor) {
      // The column editor handles the key first, then a carriage return commits the value.
      textEditor.setKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(final KeyEvent e) {
          myColumnEditor.onKeyPressed(e);
          if (e.character == SWT.CR) {
            finishEdition();
          }
        }
      });
      textEditor.setTextFont(getDefaultFont());
      textEditor.setTextForeground(getTextColor());
      textEditor.setTextBackground(getConfig().getColors().get("common.editor.background"));
    }

    public String getEditorName() {
      return null;
    }

    public boolean reactivateOnVerifyError() {
      return false;
    }

    public boolean plainTextAsHtml() {
      return false;
    }

    public void notifyOnAfterEntered() {
    }

    /**
     * Leaving always commits and leaves the check object untouched.
     */
    public void notifyOnBeforeLeft(final PerformCheck check) {
      finishEdition();
    }

    public void notifyOnEditStarted() {
    }

    public void notifyOnEditFinished(final String value) {
    }

  }

  /**
   * Delegates to the design's column editor behaviour, passing it the real column index, the row's
   * data and the column editor. It reactivates on verify errors and treats plain text as HTML.
   */
  private class InlineEditBehavior implements EditBehavior {

    public void setupListeners() {
      getDesign().getColumnEditorBehavior().setKeyListenerForControl(
          EditorCellControlBase.this);
    }

    public void onLinkPressed() {
      getDesign().getColumnEditorBehavior().startEditing(
          myColumnEditor.getDefinition().getName());
    }

    public Event createEditSameColumnEvent(final boolean withCheck) {
      final Event result = new Event();
      // The data holds the design's row definition and the inverse of withCheck, so withCheck true
      // stores false.
      result.data = new EditSameColumnEventData(getDesign().getColumnEditorBehavior()
          .getRowDefinition(), !withCheck);
      return result;
    }

    public void tuneTextEditor(final InnerTextEditorBase textEditor) {
    }

    public String getEditorName() {
      return getDesign().getColumnEditorBehavior().getEditorName(
          getRealColumnIndex(getColumnIndex()), getTableRow().getData());
    }

    public boolean reactivateOnVerifyError() {
      return true;
    }

    public boolean plainTextAsHtml() {
      return true;
    }

    public void notifyOnAfterEntered() {
      getDesign().getColumnEditorBehavior().notifyOnAfterEntered(
          myColumnEditor);
    }

    public void notifyOnBeforeLeft(final PerformCheck check) {
      // While the table is focused, the leave is cancelled by clearing check.doIt, and the design
      // is not notified.
      if (isFocused()) {
        check.doIt = false;
        return;
      }
      getDesign().getColumnEditorBehavior().notifyOnBeforeLeft(check);
    }

    public void notifyOnEditFinished(final String value) {
      getDesign().getColumnEditorBehavior().notifyOnEditFinished(value);
    }

    public void notifyOnEditStarted() {
      getDesign().getColumnEditorBehavior().notifyOnEditStarted(
          getRealColumnIndex(getColumnIndex()), getTableRow().getData(),
          myColumnEditor.getValue());
    }

  }

  /**
   * Strategy that separates the standalone and inline editing paths; the editor's notify hooks,
   * the link press and the definition's flags go through it.
   */
  private interface EditBehavior {
    void setupListeners();

    void onLinkPressed();

    Event createEditSameColumnEvent(boolean withCheck);

    void tuneTextEditor(InnerTextEditorBase textEditor);

    String getEditorName();

    boolean reactivateOnVerifyError();

    boolean plainTextAsHtml();

    void notifyOnAfterEntered();

    void notifyOnBeforeLeft(PerformCheck check);

    void notifyOnEditFinished(String value);

    void notifyOnEditStarted();
  }

  /**
   * Builds the concrete text editor; called from ColumnEditorImpl.createTextEditor, which stores
   * and tunes the result.
   */
  protected abstract InnerTextEditorBase doCreateTextEditor(
      TextEditorModel model);

  /**
   * Horizontal GridData alignment of the link inside the view panel.
   */
  protected int getLinkAlignment() {
    return SWT.LEFT;
  }

  /**
   * Hook to rewrite the finished text in value[0]; return true to apply the change. The default
   * changes nothing.
   */
  protected boolean postProcessValue(final String[] value) {
    return false;
  }

  /**
   * Runs on a link press and dispatches to the chosen behaviour.
   */
  protected void onLinkPressed() {
    myEditBehavior.onLinkPressed();
  }

}
