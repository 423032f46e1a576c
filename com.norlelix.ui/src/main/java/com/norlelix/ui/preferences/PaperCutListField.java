package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.print.PrinterParametersSource;
import com.norlelix.util.NamedBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class PaperCutListField extends ListField {
  // Maps internal cut sequence names to the names shown in the list,
  // so a value given by its internal name selects the matching display name.
  private Map<String, String> internalToDisplay = new HashMap<>();

  public PaperCutListField(String labelText, Composite parent, AmsterdamConfig config) {
    super("", labelText, parent, config);
    resetList();
    // Built once here. Names added to the source later are not mapped and pass through setValue
    // unchanged. A duplicate internal name keeps the last display name.
    for (NamedBean sequence : PrinterParametersSource.getCutSequences().getItems()) {
      internalToDisplay.put(sequence.getInternalName(), sequence.getDisplayName());
    }
  }

  @Override
  protected String getDefaultItem() {
    NamedBean defaultSequence = PrinterParametersSource.getCutSequences().getDefaultItem();
    // Empty string when the source has no default sequence.
    return defaultSequence != null ? defaultSequence.getDisplayName() : "";
  }

  @Override
  protected List<String> getItems() {
    ArrayList<String> result = new ArrayList<>();
    for (NamedBean sequence : PrinterParametersSource.getCutSequences().getItems()) {
      result.add(sequence.getDisplayName());
    }
    return result;
  }

  @Override
  public void setPreferenceStore(IPreferenceStore store) {
    // this field does not need any store
  }

  @Override
  protected void setValue(String value) {
    // Internal names map to their display name. Any other value, such as a display name, is passed
    // on as given.
    String key = internalToDisplay.get(value);
    key = key == null ? value : key;
    super.setValue(key);
  }

  @Override
  protected String getValueToStore() {
    // The internal name is stored, as setValue and the printer read it; other values as shown.
    String shown = super.getValueToStore();
    for (Map.Entry<String, String> entry : internalToDisplay.entrySet()) {
      if (entry.getValue().equals(shown)) {
        return entry.getKey();
      }
    }
    return shown;
  }
}
