/*
 * Base for grid field-editor pages that use the user preference store and hide the Default and
 * Apply buttons. addField also records each editor, and addGroup and addLabel record the group and
 * label decorations they create. When the grid is laid out, every decoration is stretched to the
 * largest control count among the recorded editors. setConfig must be called before the page
 * builds its controls, because the group and label helpers pass the config on.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.UserPreferenceStore;

import java.util.ArrayList;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class PreferencesPageBase extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
  private static final int MARGIN_WIDTH = 4;

  private AmsterdamConfig myConfig;

  /**
   * Editors given to addField; calcNumberOfColumns reads only this list.
   */
  private ArrayList<FieldEditor> myFieldsCopy = new ArrayList<>();
  private ArrayList<FieldsDecor> myDecors = new ArrayList<>();

  public PreferencesPageBase() {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(UserPreferenceStore.getInstance());
  }

  @Override
  protected void adjustGridLayout() {
    super.adjustGridLayout();

    ((GridLayout)getFieldEditorParent().getLayout()).marginWidth = MARGIN_WIDTH;
    // Without groups or labels there is nothing to widen, so the column count is skipped.
    if (myDecors.isEmpty())
      return;
    int numColumns = calcNumberOfColumns();
    for (FieldsDecor decors: myDecors)
      decors.adjustForNumColumns(numColumns);
  }

  /**
   * Editors with 2 and 3 controls give 3; with no editors the result is 0.
   */
  private int calcNumberOfColumns() {
    int result = 0;
    for (FieldEditor field: myFieldsCopy) {
      result = Math.max(result, field. getNumberOfControls());
    }
    return result;
  }

  @Override
  protected void addField(FieldEditor editor) {
    super.addField(editor);
    myFieldsCopy.add(editor);
  }

  @Override
  public void init(IWorkbench workbench) {
    noDefaultAndApplyButton();
  }

  public void setConfig(AmsterdamConfig config) {
    myConfig = config;
  }

  protected final AmsterdamConfig getConfig() {
    return myConfig;
  }

  protected final Composite addGroup(Composite parent, String caption) {
    FieldsGroup result = new FieldsGroup(parent, myConfig);
    result.setCaption(caption);
    myDecors.add(result);
    return result;
  }

  protected final void addLabel(Composite parent, String caption) {
    DecorLabel label = new DecorLabel(parent, myConfig);
    label.setCaption(caption);
    myDecors.add(label);
  }
}
