/*
 * Holds one printer's paper cut flag and cut type. The constructor reads both from the preference
 * store and keeps them in fields, and the setters change only those fields, so nothing reaches the
 * store until store() is called. Both keys embed the printer name: printer "P1" uses
 * "Printer$P1$PaperCutOn" and "Printer$P1$PaperCutType".
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.UserPreferenceStore;

import org.eclipse.jface.preference.IPreferenceStore;

public class PaperCutSettings {
  private static final String PAPER_CUT_PREFIX = "Printer$";
  private static final String ON_SUFFIX = "$PaperCutOn";
  private static final String TYPE_SUFFIX = "$PaperCutType";

  private final IPreferenceStore myPreferenceStore;

  private final String myPrinterName;

  private boolean myOn;
  private String myType;

  public PaperCutSettings(String printerName) {
    this(UserPreferenceStore.getInstance(), printerName);
  }

  public PaperCutSettings(IPreferenceStore preferenceStore, String printerName) {
    myPreferenceStore = preferenceStore;
    myPrinterName = printerName;
    myOn = myPreferenceStore.getBoolean(getOnPreferenceName());
    myType = myPreferenceStore.getString(getTypePreferenceName());
  }

  public String getPrinterName() {
    return myPrinterName;
  }

  private String getOnPreferenceName() {
    return PAPER_CUT_PREFIX + myPrinterName + ON_SUFFIX;
  }

  private String getTypePreferenceName() {
    return PAPER_CUT_PREFIX + myPrinterName + TYPE_SUFFIX;
  }

  public boolean isPaperCutOn() {
    return myOn;
  }

  public String getPaperCutType() {
    return myType;
  }

  public void setPaperCutOn(boolean on) {
    myOn = on;
  }

  public void setPaperCutType(String type) {
    myType = type;
  }

  /**
   * Writes both values into the store but does not call save on it, so they are only in memory
   * until the store is saved.
   */
  public void store() {
    myPreferenceStore.setValue(getOnPreferenceName(), myOn);
    myPreferenceStore.setValue(getTypePreferenceName(), myType);
  }
}
