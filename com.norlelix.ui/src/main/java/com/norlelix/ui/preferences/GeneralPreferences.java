/*
 * Builds the general preferences page from three groups: localization dropdowns, system checkboxes
 * and advanced-feature checkboxes. The start-with-Windows checkbox appears only when an installed
 * launch string is found, and its preference is first refreshed from the registry. Two ingredient
 * checkboxes share a four-column sub-composite, and turning the first off hides and clears the
 * second. performOk saves through the base class and then triggers the auto-start step.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.platform.windows.RegistryUtil;
import com.norlelix.ui.util.EnvironmentUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class GeneralPreferences
	extends PreferencesPageBase
//================================================
{
//constants:
//----------

public static final String HANDLE_ENTITY_CODES = "HandleEntityCodes";
public static final String HANDLE_INGREDIENTS  = "HandleIngredients";
public static final String SET_INGREDIENTS_VALUES  = "SetIngredientsValues";
public static final String CONNECTION_LOST_ALERT ="ConnectionLostAlert";
/**
 * Default values by preference name, filled once in the static block; keys without an entry, such
 * as HANDLE_ENTITY_CODES, get no default here.
 */
public static final Map<String,String> DEFAULTS = new HashMap<String,String>();

static
 {
 DEFAULTS.put(HANDLE_INGREDIENTS, String.valueOf(true));
 DEFAULTS.put(CONNECTION_LOST_ALERT, String.valueOf(true));
 }


// attributes:
// -----------

private StyledBooleanFieldEditor myIngredientsValuesFieldEditor;


//methods:
//--------


protected void createFieldEditors()
	{
	// Group: "Localization"
	Composite localizationGroup = addGroup(
			this.getFieldEditorParent(),
			Messages.getString("GeneralPreferences.LocalizationGroup"));

	// drop down box: "Interface Language: [English]"
	addField(new LanguagesListField(
			"InterfaceLanguage",
			Messages.getString("GeneralPreferences.Language"),
			localizationGroup,
			getConfig()));

	// time zone dropdown
	addField(new TimeZoneListField(
			"TimeZone",
			Messages.getString("GeneralPreferences.TimeZoneLabel"),
			localizationGroup,
			getConfig()));

	// Group: "System"
	Composite systemGroup = addGroup(
			this.getFieldEditorParent(),
			Messages.getString("GeneralPreferences.SystemGroup"));
	// Checkbox: "Start with Windows"
	
	if (RegistryUtil.canLaunchOnStartup()) {
		// Overwrites the stored preference with the registry state, so the checkbox shows whether
		// the Run value exists.
		RegistryUtil.initPreferences(); 
		addField(new StyledBooleanFieldEditor(
				RegistryUtil.START_WITH_WINDOWS,
				Messages.getString("GeneralPreferences.StartWithWindows"),
				systemGroup, 
				getConfig()));
	}
	addField(new StyledBooleanFieldEditor(
			"AllowManyInstances",
			Messages.getString("GeneralPreferences.AllowManyInstances"),
			systemGroup,
			getConfig()));

	// Group: "Advanced Features"
	Composite advancedGroup = addGroup(
			this.getFieldEditorParent(),
			Messages.getString("GeneralPreferences.AdvancedFeaturesGroup"));

	// Checkbox: "Handle ingredients"
	
	Composite ingredientsGroup = new Composite(advancedGroup, SWT.NONE);
	GridData gridData = new GridData();
	// The sub-composite spans two columns of the advanced group and fills the width.
	gridData.horizontalSpan = 2;
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	ingredientsGroup.setLayoutData(gridData);

	// and position it as follows:
	GridLayout gridLayout = new GridLayout();
	// Four equal-width columns lay out the two ingredient checkboxes in this sub-composite.
	gridLayout.numColumns = 4;    
	gridLayout.makeColumnsEqualWidth = true; 
	gridLayout.marginWidth = 0;
	gridLayout.marginHeight = 0;
	gridLayout.marginTop            = 0;
	gridLayout.marginBottom = 0;
	ingredientsGroup.setLayout(gridLayout);

	StyledBooleanFieldEditor ingredientsFieldEditor = new StyledBooleanFieldEditor(
			HANDLE_INGREDIENTS,
			Messages.getString("GeneralPreferences.HandleIngredients"),
			ingredientsGroup,
			getConfig(), true)
        {
        // The dependent editor field is assigned only after this editor is built, so this callback
        // relies on not running before then.
        @Override
        protected void onValueChanged(boolean newValue)
            {
            myIngredientsValuesFieldEditor.setVisible(newValue);
            if (!newValue) 
                {
                // Turning ingredients off also clears the dependent value, so it is not stored as
                // true while hidden.
                myIngredientsValuesFieldEditor.setValue(false);
                }
            }
        };
        addField(ingredientsFieldEditor);
        
        myIngredientsValuesFieldEditor = new StyledBooleanFieldEditor(
                SET_INGREDIENTS_VALUES,
                Messages.getString("GeneralPreferences.SetIngredientsValues"),
                ingredientsGroup,
                getConfig(), true);
        addField(myIngredientsValuesFieldEditor);

	addField(new StyledBooleanFieldEditor(
			HANDLE_ENTITY_CODES,
			Messages.getString("GeneralPreferences.HandleEntityCodes"),
			advancedGroup,
			getConfig(), true));

	addField(new StyledBooleanFieldEditor(
			CONNECTION_LOST_ALERT,
			Messages.getString("GeneralPreferences.ConnectionLostAlert"),
			advancedGroup,
			getConfig(), true));
	}
	
    @Override
    public boolean performOk()
        {
        boolean result = super.performOk();
        
        // Runs after super.performOk, so the field editors have already stored their values; the
        // base result is returned unchanged.
        EnvironmentUtil.triggerAutoStart();
        
        return result;
        }

}
