/*
 * Preference page with one check box, stored under the key ShowRootProduct, whose label text comes
 * from the message bundle.
 */
package com.norlelix.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;

/**
 * Products preferences page.
 */
public class ProductsPreferences extends PreferencesPageBase {

    protected void createFieldEditors() {
        addField( new BooleanFieldEditor( "ShowRootProduct", //$NON-NLS-1$
                Messages.getString( "ProductsPreferences.ShowRoot" ), getFieldEditorParent() ) ); //$NON-NLS-1$
    }
    
}
