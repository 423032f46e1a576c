package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.ApplicationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Turns a message of "Name=locale" pairs separated by ";" into display names shown to the user and
 * locale codes that get stored.
 */
public class LanguagesListField
	extends ListField
//==============================================
{
// constants:
// ----------

// locale that will be used by default
private static final String DEFAULT_LOCALE = "en_US";


// attributes:
// -----------

// items to be displayed
private List<String> items = new ArrayList<String>();
// translation between item shown to user and respective locale
private Map<String,String> itemTranslations = new HashMap<String,String>();
// translation between locale and item shown to user
private Map<String,String> itemNames = new HashMap<String,String>();


// methods:
// --------


public LanguagesListField(
		String nameArg, 
		String labelTextArg,
		Composite parentArg,
		AmsterdamConfig configArg)
	{ 
	super(nameArg, labelTextArg, parentArg, configArg);

	// fill items collections
	String[] itemsArray = Messages.getString("LanguagesListField.Languages").split(";");

	for (String item : itemsArray)
		{
		String[] itemParts = item.split("=");

		items.add(itemParts[0]);
		itemTranslations.put(itemParts[0], itemParts[1]);
        // The reverse map is keyed by the full locale and by language; en_US and en_GB share "en"
        // and the first listed entry keeps it.
        itemNames.put(itemParts[1].toLowerCase(), itemParts[0]);
        if (!itemNames.containsKey(getLangAbbr(itemParts[1])))
            {
            itemNames.put(getLangAbbr(itemParts[1]), itemParts[0]);
            }
		} 
	}

private String getLangAbbr(String lang) 
    {
    // Drops everything from the first underscore and lowercases, e.g. "de_DE" becomes "de".
    return lang.replaceAll("_.*","").toLowerCase();
    }

/**
 * Prefers the item mapped to en_US, then the first item, and gives "" when the list is empty.
 */
@Override
protected String getDefaultItem() 
	{
	// find default locale
	for (Map.Entry<String,String> itemTranslation: itemTranslations.entrySet())
		{
		if (DEFAULT_LOCALE.equals(itemTranslation.getValue()))
			{
			return itemTranslation.getKey();
			}
		}

	// if no default locale configured, return the first one
	return (items.size() > 0 ? items.get(0) : "");
	}


@Override
protected List<String> getItems() 
	{
	return items; 
	}


@Override
protected String getValueToStore() 
	{
	// Stores the locale code, not the display name. A name missing from the map gives null.
	return itemTranslations.get(super.getValueToStore());
	}


@Override
protected String getCurrentItem() 
	{
	// The current item comes from the application locale, not the preference store. It is matched
	// by full locale, then by language, and falls back to the default item.
	String result = ApplicationConfig.getInstance().getLocale().toString();

	if (result != null)
		{
		String name = itemNames.get(result.toLowerCase());
		result = (name != null ? name : itemNames.get(getLangAbbr(result)));
		}

	if (result == null)
		{
		result = getDefaultItem();
		}
	
	return result;
	}

@Override
protected void doStore()
    {
    // The locale is set on every store, but the information box appears only when the selection
    // differs from the loaded one.
    ApplicationConfig.getInstance().setLocale(getValueToStore());
    
    if (isValueChanged())
        {
        MessageBox messageBox = new MessageBox(getLabelControl().getShell(), SWT.ICON_INFORMATION | SWT.OK);
        messageBox.setText(Messages.getString("LanguagesListField.WarningDialogTitle"));
        messageBox.setMessage(Messages.getString("LanguagesListField.WarningMessage"));
        messageBox.open();
        }
    
    // Resetting the baseline stops the next store from showing the box again.
    resetChangeFlag();
    }

}
