/*
 * Lists print template display names while keeping template internal names in the preference
 * store. The constructor builds two lookup maps from the template source. getValueToStore turns
 * the selected display name into an internal name, and getCurrentItem turns the stored internal
 * name back into a display name, falling back to the default template.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.print.PrinterParametersSource;
import com.norlelix.util.NamedBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Preferences field with template names.
 * <p>
 * This field maps display names to internal template names and back. If two or more
 * templates have the same name, the mapping keeps the last one.
 * </p>
 *
 */
public class TemplatesListField extends ListField {

    private Map<String, String> displayToInternal = new HashMap<String, String>();
    private Map<String, String> internalToDisplay = new HashMap<String, String>();

    
    public TemplatesListField(String name, String labelText, Composite parent,
            AmsterdamConfig config) {
        super(name, labelText, parent, config);
        for (NamedBean description : PrinterParametersSource.getTemplates().getItems()) {
            displayToInternal.put(description.getDisplayName(), description.getInternalName());
            internalToDisplay.put(description.getInternalName(), description.getDisplayName());
        }
    }

    /* (non-Javadoc)
     * @see com.norlelix.ui.preferences.ListField#getDefaultItem()
     */
    @Override
    protected String getDefaultItem() {
        NamedBean defaultItem = getDefaultTemplate();
        // Empty string when the source has no default template.
        return defaultItem == null ? "" : defaultItem.getDisplayName(); //$NON-NLS-1$
    }
    
    private NamedBean getDefaultTemplate () {
        return PrinterParametersSource.getTemplates().getDefaultItem();
    }

    /* (non-Javadoc)
     * @see com.norlelix.ui.preferences.ListField#getItems()
     */
    @Override
    protected List<String> getItems() {
        List<String> result = new ArrayList<String>();
        for (NamedBean descr : PrinterParametersSource.getTemplates().getItems()) {
            result.add(descr.getDisplayName());
        }
        return result;
    }
    
    @Override
    protected String getValueToStore() {
        String selected = super.getValueToStore();
        String trans = displayToInternal.get(selected);
        // A selection with no matching template is stored unchanged.
        return trans != null ? trans : selected;
    }
    
    @Override
    protected String getCurrentItem() {
        String result = getPreferenceStore().getString( getStoreName() );
        result = internalToDisplay.get(result);
        // An unknown or missing stored name, or a template whose display name is empty, falls back
        // to the default's display name.
        if (result == null || result.length() == 0) {
            result = getDefaultItem();
            if (getDefaultTemplate() != null) {
                // The default's internal name is written back so the store matches what is shown;
                // with no default template, the store is left unchanged and an empty string is
                // returned.
                getPreferenceStore().putValue( getStoreName(), getDefaultTemplate().getInternalName() );
            }
        }
        return result;
    }

}
