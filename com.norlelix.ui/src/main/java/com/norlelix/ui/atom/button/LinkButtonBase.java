/*
 * Base for hand-drawn buttons whose look is driven by per-state foreground and background colours
 * rather than by custom painting. Each state key maps to a stored colour in one of two maps. Each
 * paint hook resolves a colour pair with a fallback chain and passes it to the subclass's
 * setStateColors. The hand cursor is shown only while both the widget's enabled state and the
 * separate inner-enabled flag are true. Subclasses build their child widgets in createContents,
 * which runs inside the constructor before the colour maps exist.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class LinkButtonBase extends ManualDrawnButton {

  public final static String STATE_BASIC = "state.basic";
  public final static String STATE_DISABLED = "state.disabled";
  public final static String STATE_HOVER = "state.hover";
  public final static String STATE_PRESSED = "state.pressed";

  /**
   * When false, doSetEnabled never touches the cursor.
   */
  private final boolean myAffectCursor;
  private HashMap<String, Color> myBackgroundColors;
  private HashMap<String, Color> myForegroundColors;

  /**
   * A second enabled flag, set by subclasses (for example from text emptiness). It affects only
   * the cursor and leaves the widget's own enabled state as it is.
   */
  private boolean myIsInnerEnabled;

  public LinkButtonBase(Composite parent, AmsterdamConfig config, Object contentData) {
    this(parent, config, contentData, true);
  }

  public LinkButtonBase(Composite parent, AmsterdamConfig config, Object contentData, boolean affectCursor) {
    super(parent, SWT.PUSH, config);
    myAffectCursor = affectCursor;
    // Runs before the maps below are assigned, so createContents must not store state colours.
    createContents(this, contentData);

    innerSetEnabled(true);
    myBackgroundColors = new HashMap<String, Color>();
    myForegroundColors = new HashMap<String, Color>();
  }

  protected abstract void createContents(Composite parent, Object contentData);

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    doSetEnabled();
  }

  protected final void innerSetEnabled(boolean enabled) {
    myIsInnerEnabled = enabled;
    doSetEnabled();
  }

  private void doSetEnabled() {
    // Example: with the widget enabled but inner-enabled false, the cursor is reset to null, which
    // is the default.
    if (myAffectCursor) setCursor(myIsInnerEnabled && isEnabled() ? Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND) : null);
  }

  /**
   * Stores the basic foreground only and does not call the inherited setter, so the colour takes
   * effect on the next paint.
   */
  public void setForeground(Color color) {
    myForegroundColors.put(STATE_BASIC, color);
  }

  public void setForeground(String state, Color color) {
    myForegroundColors.put(state, color);
  }

  public void setBackground(String state, Color color) {
    myBackgroundColors.put(state, color);
  }

  private void setStateColors(ColorGetter colorGetter) {
    // The same getter resolves both maps, so background and foreground follow the same fallback
    // for a state.
    setStateColors(colorGetter.getColor(myBackgroundColors), colorGetter.getColor(myForegroundColors));
  }

  protected abstract void setStateColors(Color background, Color foreground);

  protected void paintBasic(PaintEvent e) {
    setStateColors(new ColorGetter() {
      public Color getColor(HashMap<String, Color> colors) {
        // With no basic entry this yields null, and setStateColors receives null.
        return colors.get(STATE_BASIC);
      }
    });
  }

  protected void paintDisabled(PaintEvent e) {
    setStateColors(new ColorGetter() {
      public Color getColor(HashMap<String, Color> colors) {
        // Disabled falls back straight to basic; it does not try hover.
        return colors.containsKey(STATE_DISABLED) ? colors.get(STATE_DISABLED) : colors.get(STATE_BASIC);
      }
    });
  }

  protected void paintHover(PaintEvent e) {
    setStateColors(new ColorGetter() {
      public Color getColor(HashMap<String, Color> colors) {
        return colors.containsKey(STATE_HOVER) ? colors.get(STATE_HOVER) : colors.get(STATE_BASIC);
      }
    });
  }

  protected void paintPressed(PaintEvent e) {
    setStateColors(new ColorGetter() {
      public Color getColor(HashMap<String, Color> colors) {
        // Pressed tries pressed, then hover, then basic. A button with only basic and hover
        // colours therefore keeps its hover colours while pressed.
        return colors.containsKey(STATE_PRESSED) ? colors.get(STATE_PRESSED) :
          colors.containsKey(STATE_HOVER) ? colors.get(STATE_HOVER) : colors.get(STATE_BASIC);
      }
    });
  }

  private interface ColorGetter {
    Color getColor(HashMap<String, Color> colors);
  }
}
