/*
 * Shows a column value in a view panel and swaps in a TextEditor to edit it, verifying text before
 * it is committed. Outside viewer mode a StackLayout switches between the panel and the editor; in
 * viewer mode the composite itself is the panel. setEditing drives beginEditing and endEditing,
 * the TextEditorModel routes editor callbacks into the abstract hooks, and verify stores an error
 * state that key presses, setValue and endEditing clear. myValue holds the committed text, which
 * the editor text replaces only when no verify error stands.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ControlActivationChecker;
import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.Set;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

abstract public class ColumnEditor extends Composite implements IColumnEditor {
  /**
   * A null error is an empty value in a non-nullable column; a value error is text rejected by the
   * editor or doVerify.
   */
  private static final int VERIFY_STATE_OK = 0;
  private static final int VERIFY_STATE_NULL_ERROR = 1;
  private static final int VERIFY_STATE_VALUE_ERROR = 2;
  
  private final AmsterdamConfig myConfig;
  private final ColumnDefinition myDefinition;
  private final boolean myIsViewer;
  private final Composite myOuterComposite;
  
  private Composite myViewPanel;
  private StackLayout myLayout;
  private boolean myIsEditing = false;
  /**
   * Kept after a failed verify until cleared, so the next verify fails at once without checking
   * again.
   */
  private int myVerifyState = VERIFY_STATE_OK;
  /**
   * Committed value; setValue maps null to the empty string.
   */
  private String myValue = "";
  private TextEditor myTextEditor;
  private final ControlActivationChecker myEditorActivationChecker;
  
  public ColumnEditor(Composite parent, final AmsterdamConfig config, final ColumnDefinition definition, boolean isViewer,
      final ColumnAppearance appearance, Composite outerComposite) {
    super(parent, SWT.NONE);
    myConfig = config;
    myDefinition = definition;
    myIsViewer = isViewer;
    myOuterComposite = outerComposite;
    if (!myIsViewer) {
      myViewPanel = new Composite(this, SWT.NONE);
      myLayout = new StackLayout();
      setLayout(myLayout);
    }
    // The editor reaches this composite only through this model, including the HTML encoding of
    // text for plainTextAsHtml columns.
    final TextEditorModel model = new TextEditorModel() {
      @Override
      public Composite getInnerComposite() {
        return ColumnEditor.this;
      }

      @Override
      public Composite getOuterComposite() {
        return myOuterComposite;
      }

      @Override
      public void notifyOnEditStarted() {
        ColumnEditor.this.notifyOnEditStarted();
      }

      @Override
      public void notifyOnBeforeLeft(PerformCheck check) {
        ColumnEditor.this.notifyOnBeforeLeft(check);
        // A failed verify keeps its message in the editor; it is not committed as the value.
        if (myVerifyState != VERIFY_STATE_OK) {
          return;
        }
        innerSetValue(myTextEditor.getText());
        notifyFieldEditFinished();
      }

      @Override
      public void notifyOnEntered() {
        ColumnEditor.this.notifyOnAfterEntered();
      }

      @Override
      public void applyViewAppearance(ManualDrawnLabel label) {
        appearance.apply(label, myConfig);
      }

      @Override
      public AmsterdamConfig getConfig() {
        return myConfig;
      }
      
      @Override
      public String decodePlainText(String text) {
        return myDefinition.plainTextAsHtml() ? Escaper.getInstance().decodeHtml(text) : text;
      }

      @Override
      public String encodePlainText(String text) {
        return myDefinition.plainTextAsHtml() ? Escaper.getInstance().encodeHtml(text) : text;
      }
    };

    myTextEditor = createTextEditor(model);
    // Read once; isEditorActive treats a null checker as inactive.
    myEditorActivationChecker = myTextEditor.getActivationChecker();
    if (myIsViewer) {
      final GridData gridData = new GridData();
      gridData.exclude = true;
      myTextEditor.asControl().setLayoutData(gridData);
    } else {
      myLayout.topControl = myViewPanel;
    }
  }
  
  protected final AmsterdamConfig getConfig() {
    return myConfig;
  }
  
  @Override
  public ColumnDefinition getDefinition() {
    return myDefinition;
  }
  
  protected final Composite getViewPanel() {
    return myIsViewer ? this : myViewPanel;
  }
  
  protected abstract void afterActivate();
  
  @Override
  public Set<TextEditorKeyActions> onKeyPressed(KeyEvent event) {
    final Set<TextEditorKeyActions> allowedActions = myTextEditor.getAllowedKeyActions(event);
    // Null means the editor does not handle the key, and the verify state is kept; a handled key
    // clears any error, wiping a null-error message before typing goes on.
    if (allowedActions == null) {
      return null;
    }
    clearVerifyState();
    return allowedActions;
  }

  @Override
  public Control asControl() {
    return this;
  }
  
  protected abstract void setViewText(String text);
  protected abstract void setViewToolTipText(String toolTipText);
  protected abstract TextEditor createTextEditor(TextEditorModel model);
  protected abstract void notifyOnEditStarted();
  protected abstract void notifyOnEditFinished(String text);
  protected abstract void notifyOnBeforeLeft(PerformCheck check);
  protected abstract void notifyOnAfterEntered();
  
  private void clearVerifyState() {
    if (myVerifyState != VERIFY_STATE_OK) {
      final int prevVerifyState = myVerifyState;
      myVerifyState = VERIFY_STATE_OK;
      // Restores the normal foreground; the editor text is wiped only for a null error, whose text
      // is the message verify put there, not user input.
      myTextEditor.setVerifyForeground(null);
      if (prevVerifyState == VERIFY_STATE_NULL_ERROR) {
        // Clearing of null-state error message
        myTextEditor.setText("");
      }
    }
  }
  
  @Override
  public void setValue(String value) {
    innerSetValue((value == null) ? "" : value);
    getViewPanel().layout();
    // While editing, a typed change is reported before the editor is overwritten with the new
    // value and selected; otherwise only the editor's estimation text follows.
    if (myIsEditing) {
      clearVerifyState();
      notifyFieldEditFinished();
      myTextEditor.setText(getValue());
      myTextEditor.selectAll(false);
    } else {
      myTextEditor.setEstimationText(getValue());
    }
  }
  
  private void innerSetValue(String value) {
    // Refreshes the view text and tooltip as the editor renders them; the editor's own text is
    // untouched.
    myValue = value;
    setViewText(myTextEditor.getViewText(value));
    setViewToolTipText(myTextEditor.getToolTipText(value));
  }
  
  public void notifyFieldEditFinished() {
    // clearChanged runs before the hook, so a change is reported once even when both
    // notifyOnBeforeLeft and endEditing call this.
    if (myTextEditor.isChanged()) {
      myTextEditor.clearChanged();
      notifyOnEditFinished(myTextEditor.getText());
    }
  }

  @Override
  public String getValue() {
    return myValue;
  }

  private void beginEditing(boolean activate, boolean setCaretAtBegin) {
    myTextEditor.setText(getValue());
    myLayout.topControl = myTextEditor.asControl();
    layout();
    if (activate) {
      doActivateEditor(setCaretAtBegin, true);
    }
    // Runs last, so loading the value and activating don't count as a user change.
    myTextEditor.clearChanged();
  }
  
  private void doActivateEditor(boolean setCaretAtBegin, boolean selectAll) {
    myTextEditor.activate();
    if (selectAll && !getValue().equals("")) {
      myTextEditor.selectAll(setCaretAtBegin);
    }
    afterActivate();
  }

  private void endEditing() {
    // Clearing first turns a null-error message back into empty text, so the message is never
    // committed as the value.
    clearVerifyState();
    innerSetValue(myTextEditor.getText());
    notifyFieldEditFinished();
    myTextEditor.deactivate();
    getViewPanel().layout();
    if (!myIsViewer) {
      myLayout.topControl = myViewPanel;
      layout();
    }
  }
  
  @Override
  public void setEditing(boolean editing, boolean activate, boolean setCaretAtBegin) {
    // Work happens only on a change of state; the activate flag is ignored when already editing,
    // where activateEditor is needed instead.
    if (editing && !myIsEditing) {
      beginEditing(activate, setCaretAtBegin);
    }
    if (!editing && myIsEditing) {
      endEditing();
    }
    myIsEditing = editing;
  }
  
  @Override
  public void activateEditor(boolean setCaretAtBegin) {
    if (!myIsEditing) {
      return;
    }
    doActivateEditor(setCaretAtBegin, true);
  }
  
  @Override
  public void verify() throws VerifyException {
    if (myVerifyState != VERIFY_STATE_OK) {
      activateTextEditorOnVerifyError();
      throw new VerifyException();
    }
    
    final int verifyState;
    if (myIsEditing) {
      verifyState = verifyInternal(myTextEditor.getText());
    } else {
      verifyState = verifyInternal(getValue());
      if (verifyState != VERIFY_STATE_OK) {
        // If verification failed and an edit-field isn't shown yet, enable temporarily
        beginEditing(true, false);
      }
    }
    // On failure the error colour and, for a null error, a message replace the editor's look and
    // text; the stored state lets clearVerifyState undo both.
    if (verifyState != VERIFY_STATE_OK) {
      myTextEditor.setVerifyForeground(myConfig.getColors().get("common.verify.error"));
      activateTextEditorOnVerifyError();
      if (verifyState == VERIFY_STATE_NULL_ERROR) {
        myTextEditor.setText(Messages.getString("RowEditorBase.verify_null_error"));
      }
      myVerifyState = verifyState;
      throw new VerifyException();
    }
    myVerifyState = verifyState;
  }
  
  private void activateTextEditorOnVerifyError() {
    // Only for columns that ask for it; asyncExec defers activation until the current event is
    // done, and the disposed check covers the editor going away first. Nothing is selected.
    if (!myDefinition.reactivateOnVerifyError()) {
      return;
    }
    Display.getCurrent().asyncExec(
        new Runnable() {
          @Override
          public void run() {
            if (myTextEditor.asControl().isDisposed()) {
              return;
            }
            doActivateEditor(false, false);
          }
        }
      );
  }
  
  private int verifyInternal(String value) {
    // Emptiness is checked before the editor's own verify; e.g. "" in a nullable column still goes
    // through both checks.
    if ("".equals(value) && !myDefinition.isNullable()) {
      return VERIFY_STATE_NULL_ERROR;
    }
    if (!doVerify(value, myTextEditor.verify(value))) {
      return VERIFY_STATE_VALUE_ERROR;
    }
    return VERIFY_STATE_OK;
  }
  
  /**
   * Subclass hook for extra checks; the default keeps the editor's result.
   */
  protected boolean doVerify(String text, boolean preVerify) {
    return preVerify;
  }

  @Override
  public boolean isEmpty() {
    // While editing, a null-error message counts as empty even though the editor holds text.
    return myIsEditing ? (myVerifyState == VERIFY_STATE_NULL_ERROR) || "".equals(myTextEditor.getText()) : "".equals(myValue);
  }

  @Override
  public boolean isEditorActive() {
    return (myEditorActivationChecker == null) ? false : myEditorActivationChecker.isActive(); 
  }

  @Override
  public int getDistanceTo(Point point) {
    // A negative distance becomes its size and any other becomes 0; e.g. -7 gives 7, and 3 gives
    // 0.
    int distance = Geometry.getDistanceFrom(getFullBounds(), point);
    return (distance < 0) ? -distance : 0;
  }
  
  /**
   * Subclasses may widen the area getDistanceTo measures from.
   */
  protected Rectangle getFullBounds() {
    return getBounds();
  }

  public boolean isEditing() {
    return myIsEditing;
  }
}
