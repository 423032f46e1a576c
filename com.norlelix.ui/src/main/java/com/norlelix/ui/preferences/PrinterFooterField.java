/*
 * Footer text editor limited to 4 lines of at most 20 characters each. Each edit is checked in
 * onVerify, which rewraps the text as it would be after the edit. Too many lines rejects the edit,
 * and an over-long line makes the field write the wrapped text and place the cursor itself. Line
 * breaks are stored as a backslash followed by "n".
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PrinterFooterField extends FieldEditor implements AmsterdamColors.CommonConfig {

  private static final int MAX_LINE_COUNT = 4;
  private static final int MAX_LINE_LENGTH = 20;
  
  private Text myText;
  private boolean myIsVerifyLocked;
  
  public PrinterFooterField(String name, String labelText, Composite parent, AmsterdamConfig config) {
    super(name, labelText, parent);
    getLabelControl().setFont(config.getFonts().get("amsterdam.fonts.smallText"));
    getLabelControl().setForeground(config.getColors().get("common.text"));
    // myText already exists here, because the FieldEditor constructor fills the grid before this
    // code runs.
    myText.setFont(config.getFonts().get("amsterdam.fonts.smallText"));
    myText.setForeground(config.getColors().get("common.text"));
    myText.setBackground(config.getColors().get("common.editor.background"));
    // size the text box to fit MAX_LINE_COUNT lines
    StringBuilder estimationText = new StringBuilder();
    // Three newlines make four empty lines; their measured height becomes the height hint, and
    // then the text is cleared.
    for (int i = 1; i < MAX_LINE_COUNT; i++)
      estimationText.append("\n");
    myText.setText(estimationText.toString());
    ((GridData)myText.getLayoutData()).heightHint = myText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
    myText.setText("");
    
    myText.addVerifyListener(new VerifyListener() {
      public void verifyText(VerifyEvent e) {
        onVerify(e);
      }
    });
    
    myText.addListener(SWT.KeyDown, new Listener() {
      public void handleEvent(Event event) {
        if (event.character == SWT.CR) {
          // With a selection, Enter replaces it and may not add a line, so onVerify decides.
          if (myText.getSelectionCount() > 0)
            return;
          // At the limit onVerify would reject the newline, so the caret jumps to the start of the
          // following line instead; on the last line nothing moves.
          if (myText.getLineCount() == MAX_LINE_COUNT) {
            int nextNewLineIndex = myText.getText().indexOf('\n', myText.getSelection().x);
            if (nextNewLineIndex != -1) {
              myText.setSelection(nextNewLineIndex + 1);
            }
          }
        }
      }
    });
  }

  private void onVerify(VerifyEvent e) {
    if (myIsVerifyLocked)
      return;
    String oldText = myText.getText();
    String textBeforeCursor = new StringBuilder(oldText.substring(0, e.start)).append(e.text).toString();
    String textAfterCursor = oldText.substring(e.end);
    // One-element arrays let wrap return the carry, the line count and the cursor; the cursor is
    // taken only from the text up to the caret.
    int[] totalLinesCount = {1};
    String[] wrappedPart = {""};
    int[] cursorPosition = new int[1];
    StringBuilder builder = new StringBuilder();
    PerformCheck defaultBehaviorCheck = new PerformCheck();
    
    wrap(textBeforeCursor, builder, defaultBehaviorCheck, wrappedPart, totalLinesCount, cursorPosition);
    // The rest of the text is wrapped after the inserted part and continues its open line; its
    // cursor count is thrown away.
    wrap(textAfterCursor, builder, defaultBehaviorCheck, wrappedPart, totalLinesCount, new int[1]);
    builder.append(wrappedPart[0]);
    // Lines are counted after rewrapping, so a wrap that pushes text onto a fifth line also
    // rejects the edit.
    if (totalLinesCount[0] > MAX_LINE_COUNT) {
      e.doit = false;
      return;
    }
    if (defaultBehaviorCheck.doIt)
      return;
    // The wrapped text replaces the edit, so the widget must not apply it as well.
    e.doit = false;
    // setText raises another verify event, which the lock lets through unchecked.
    myIsVerifyLocked = true;
    try {
      myText.setText(builder.toString());
    } finally {
      myIsVerifyLocked = false;
    }
    myText.setSelection(cursorPosition[0]);
  }

  @Override
  protected void adjustForNumColumns(int numColumns) {
    // nothing to adjust
  }

  @Override
  protected void doFillIntoGrid(Composite parent, int numColumns) {
    Control control = getLabelControl(parent);
    GridData gridData = new GridData();
    gridData.verticalAlignment = SWT.TOP;
    control.setLayoutData(gridData);

    myText = new Text(parent, SWT.MULTI | SWT.BORDER);
    gridData = new GridData();
    // The label takes one column and the text box the rest; adjustForNumColumns leaves this span
    // as set.
    gridData.horizontalSpan = numColumns - 1;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    myText.setLayoutData(gridData);
  }

  @Override
  protected void doLoad() {
    if (myText != null) {
      String storedText = getPreferenceStore().getString(getPreferenceName());
      if (storedText != null) {
        myText.setText(storedText.replaceAll("\\\\n", "\n"));
      } else {
        doLoadDefault();
      }
    }
  }

  @Override
  protected void doLoadDefault() {
    myText.setText("");
  }

  @Override
  protected void doStore() {
    // Line breaks are written as a backslash followed by n, keeping the stored value on one line.
    getPreferenceStore().putValue(getPreferenceName(), myText.getText().replaceAll(Text.DELIMITER, "\\\\n"));
  }

  @Override
  public int getNumberOfControls() {
    return 2;
  }
  
  private void wrap(String text, StringBuilder builder, PerformCheck performCheck, String[] wrappedPartHolder,
          int[] totalLinesCountHolder, int[] cursorPositionHolder) {
    String wrappedPart = wrappedPartHolder[0];
    int totalLinesCount = totalLinesCountHolder[0];
    int cursorPosition = cursorPositionHolder[0];
    
    // The -1 limit keeps trailing empty strings, so text ending in a line break still has an empty
    // last line.
    String[] lines = text.split(Text.DELIMITER, -1);
    for (int i = 0; i < lines.length; i++) {
      // Overflow from the previous line is pushed onto the front of this one rather than given its
      // own line: 25 characters followed by "bb" become 20 characters, then the last five plus
      // "bb".
      String line = wrappedPart + lines[i];
      if (line.length() > MAX_LINE_LENGTH) {
        wrappedPart = line.substring(MAX_LINE_LENGTH);
        line = line.substring(0, MAX_LINE_LENGTH);
        performCheck.doIt = false;
      } else {
        wrappedPart = "";
      }
      lines[i] = line;
    }
    
    for (int i = 0; i < lines.length - 1; i++) {
      builder.append(lines[i]);
      builder.append("\n");
      totalLinesCount++;
      cursorPosition += lines[i].length() + Text.DELIMITER.length();
    }
    cursorPosition += lines[lines.length - 1].length();
    if (!"".equals(wrappedPart)) {
      builder.append(lines[lines.length - 1]);
      builder.append("\n");
      totalLinesCount++;
      cursorPosition += Text.DELIMITER.length();
      // Full 20-character chunks of the carry get their own lines and the last 1 to 20 characters
      // stay open: 45 characters emit 2 lines and carry 5, while 40 emit 1 and carry 20.
      int wrappedLinesCount = wrappedPart.length() / MAX_LINE_LENGTH;
      if (wrappedPart.length() % MAX_LINE_LENGTH == 0)
        wrappedLinesCount--;
      for (int i = 0; i < wrappedLinesCount; i++) {
        builder.append(wrappedPart.substring(i * MAX_LINE_LENGTH, (i + 1) * MAX_LINE_LENGTH));
        builder.append("\n");
        totalLinesCount++;
        cursorPosition += MAX_LINE_LENGTH + Text.DELIMITER.length();
      }
      wrappedPart = wrappedPart.substring(wrappedLinesCount * MAX_LINE_LENGTH);
      cursorPosition += wrappedPart.length();
    } else {
      // An unfinished last line is carried instead of appended, so the next part or the caller
      // continues it.
      wrappedPart = lines[lines.length - 1];
    }
    wrappedPartHolder[0] = wrappedPart;
    totalLinesCountHolder[0] = totalLinesCount;
    cursorPositionHolder[0] = cursorPosition;
  }
}
