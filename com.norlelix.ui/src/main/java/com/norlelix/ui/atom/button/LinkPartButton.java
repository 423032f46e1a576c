/*
 * Lays out a sentence with one clickable part: plain text before, a LinkButton, and plain text
 * after, in a three-column grid with no margins or spacing. setText splits marked-up text into
 * those three parts. The link is given basic and hover colours, and it receives the listener,
 * enabled state and push calls.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LinkPartButton extends Composite implements IButton, AmsterdamColors.CommonConfig {
  private static final String OPENING_TAG = "<a>";
  private static final String CLOSING_TAG = "</a>";
  private static final int SPACING = 0;

  private final AmsterdamConfig myConfig;

  private Label myTextBefore;
  private LinkButton myButton;
  private Label myTextAfter;

  public LinkPartButton(Composite parent, AmsterdamConfig config) {
    super(parent, 0);
    myConfig = config;
    final GridLayout gridLayout = new GridLayout(3, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = SPACING;
    setLayout(gridLayout);
    // Children are created in column order, so the label, link and label fill the three grid cells
    // from left to right.
    myTextBefore = createLabel();
    myButton = new LinkButton(this, getConfig());
    myButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
    myButton.setFont(getTextFont());
    myButton.setForeground(getConfig().getColors().get("common.link.basic"));
    // No pressed colour is set, so a pressed link uses the hover colour through the base class
    // fallback.
    myButton.setForeground(LinkButtonBase.STATE_HOVER, getConfig().getColors().get("common.link.hover"));
    myTextAfter = createLabel();
  }

  private Label createLabel() {
    final Label result = new Label(this, 0);
    result.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
    result.setFont(getTextFont());
    result.setForeground(getConfig().getColors().get("common.text"));
    return result;
  }

  /**
   * Splits on the first opening tag and the first closing tag. Example: "Click <a>here</a> now"
   * gives "Click ", "here" and " now". If either tag is missing, indexOf returns -1, and substring
   * then throws or cuts at the wrong place.
   */
  public void setText(String text) {
    final int linkBegin = text.indexOf(OPENING_TAG);
    final int linkEnd = text.indexOf(CLOSING_TAG);
    myTextBefore.setText(text.substring(0, linkBegin));
    myButton.setText(text.substring(linkBegin + OPENING_TAG.length(), linkEnd));
    myTextAfter.setText(text.substring(linkEnd + CLOSING_TAG.length()));
  }

  protected final AmsterdamConfig getConfig() {
    return myConfig;
  }

  public void setButtonListener(ButtonListener buttonListener) {
    myButton.setButtonListener(buttonListener);
  }

  /**
   * Only the link changes state; the composite and both labels keep their current enabled state.
   */
  public void setEnabled(boolean enabled) {
    myButton.setEnabled(enabled);
  }

  private Font getTextFont() {
    return getConfig().getFonts().get("amsterdam.fonts.smallText");
  }

  public void push() {
    myButton.push();
  }
}
