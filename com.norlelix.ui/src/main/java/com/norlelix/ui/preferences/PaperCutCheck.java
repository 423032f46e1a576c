/*
 * Styled check box for the paper cut option with an empty preference name; setPreferenceStore
 * ignores any store, so the editor keeps no stored value of its own.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class PaperCutCheck extends StyledBooleanFieldEditor {

  public PaperCutCheck(String label, Composite parent, AmsterdamConfig config) {
    super("", label, parent, config, true);
  }

  @Override
  public void setPreferenceStore(IPreferenceStore store) {
    // this field does not need any store
  }
}
