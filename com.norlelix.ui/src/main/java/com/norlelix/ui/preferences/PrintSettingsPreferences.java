/*
 * Printing preferences page. A printing group holds the template list, printer list, paper cut
 * check box, paper cut list and footer text, and an options group holds the confirmed-orders flag.
 * The two paper cut editors ignore the page's store and are handed to the printer list before any
 * of them is added as a field.
 */
package com.norlelix.ui.preferences;

import org.eclipse.swt.widgets.Composite;

public class PrintSettingsPreferences extends PreferencesPageBase {

  private PrintersListField myPrintersListField;

  public static final String PRINT_CONFIRMED_ORDERS = "PrintConfirmedOrders";

  @Override
  protected void createFieldEditors() {
    Composite printingGroup = addGroup(getFieldEditorParent(), Messages.getString("PrintSettingsPreferences.PrintingGroup"));

    addField(new TemplatesListField(
            "OrderPrintTemplate", Messages.getString("PrintSettingsPreferences.TemplateLabel"), printingGroup, getConfig()));
    myPrintersListField = new PrintersListField("PrinterName", Messages.getString("PrintSettingsPreferences.PrinterLabel"), printingGroup, getConfig());
    PaperCutCheck paperCutCheck = new PaperCutCheck(Messages.getString("PrintSettingsPreferences.PaperCutCheckLabel"), printingGroup, getConfig());
    PaperCutListField paperCutListField = new PaperCutListField(Messages.getString("PrintSettingsPreferences.PaperCutListLabel"), printingGroup, getConfig());
    myPrintersListField.setPaperCutControls(paperCutCheck, paperCutListField);
    addField(myPrintersListField);
    addField(paperCutCheck);
    addField(paperCutListField);
    addField(new PrinterFooterField("PrinterFooter", Messages.getString("PrintSettingsPreferences.PrinterFooterLabel"), printingGroup, getConfig()));
    
    
    Composite orderingGroup = addGroup(getFieldEditorParent(), Messages.getString("PrintSettingsPreferences.OptionsGroup"));

    addField(new StyledBooleanFieldEditor(PRINT_CONFIRMED_ORDERS, Messages.getString("PrintSettingsPreferences.PrintConfirmedOrders"), orderingGroup, getConfig()));
  }

  @Override
  public boolean performOk() {
    // The printer list is asked first. If it refuses, the short-circuit skips super.performOk, so
    // no field is stored and false stops the save on this page.
    boolean precheck = myPrintersListField.performOk();
    return precheck && super.performOk();
  }
}
