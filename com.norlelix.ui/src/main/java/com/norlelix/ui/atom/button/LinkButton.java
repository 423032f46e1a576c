/*
 * Shows a link as a read-only StyledText inside a one-column GridLayout with a one-pixel margin.
 * State colours come from LinkButtonBase through setStateColors and are applied to both the
 * composite and the text widget. When underlining is on, it follows the enabled state and is
 * refreshed after every text or enabled change. Empty text turns off the inner-enabled flag, which
 * removes the hand cursor.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LinkButton extends LinkButtonBase {
  public static final int MARGIN_WIDTH = 1;

  private StyledText myLink;
  private final boolean myUnderlined;

  public LinkButton(Composite parent, AmsterdamConfig config) {
    this(parent, config, true);
  }

  public LinkButton(Composite parent, AmsterdamConfig config, boolean underlined) {
    this(parent, config, underlined, false);
  }

  public LinkButton(Composite parent, AmsterdamConfig config, boolean underlined, boolean wrap) {
    this(parent, config, underlined, wrap, true);
  }

  public LinkButton(Composite parent, AmsterdamConfig config, boolean underlined, boolean wrap, boolean affectCursor) {
    super(parent, config, wrap, affectCursor);
    myUnderlined = underlined;
    // Records the text widget's default colour as the basic foreground. This works because the
    // base constructor has already run createContents and created the colour maps.
    setForeground(myLink.getForeground());
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The underline is refreshed only after super.setEnabled, so isEnabled() already reports the
    // new state.
    updateUnderline(); // At this point isEnabled() reflects an actual state
  }

  /**
   * Replaces the style over the whole current text, so it must run again after each setText to
   * cover the new length.
   */
  protected void updateUnderline() {
    if (!myUnderlined) return;
    final StyleRange underlinedStyle = new StyleRange();
    underlinedStyle.start = 0;
    underlinedStyle.length = myLink.getCharCount();
    underlinedStyle.underline = isEnabled();
    myLink.setStyleRange(underlinedStyle);
  }

  public void setText(String text) {
    myLink.setText(text);
    // Text of length zero clears the inner-enabled flag, and any non-empty text sets it again. A
    // null text throws here.
    innerSetEnabled(text.length() != 0);
    updateUnderline();
  }

  protected void createContents(Composite parent, Object contentData) {
    final GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginWidth = MARGIN_WIDTH;
    gridLayout.marginHeight = MARGIN_WIDTH;
    parent.setLayout(gridLayout);
    // contentData must be a Boolean; true selects SWT.WRAP.
    myLink = new StyledText(parent, (Boolean)contentData ? SWT.WRAP : 0) {
      public Point computeSize(int wHint, int hHint, boolean changed) {
        final Point result = super.computeSize(wHint, hHint, changed);
        // Empty text reports zero width, so an empty link takes no horizontal space in the layout.
        if (getCharCount() == 0) result.x = 0;
        return result;
      }
    };
    myLink.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    // The text widget is disabled so that it takes no user input of its own.
    myLink.setEnabled(false);
  }

  protected final StyledText getLink() {
    return myLink;
  }

  protected final boolean isUnderlined() {
    return myUnderlined;
  }

  /**
   * Sets only the text widget's font; the composite's own font is left unchanged.
   */
  public void setFont(Font font) {
  	myLink.setFont(font);
  }

  protected void setStateColors(Color background, Color foreground) {
    myLink.setForeground(foreground);
    setBackground(background);
    myLink.setBackground(background);
  }
}
