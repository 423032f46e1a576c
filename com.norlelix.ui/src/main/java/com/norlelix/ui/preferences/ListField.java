/*
 * Field editor that shows a label and a read-only dropdown for a string preference. Subclasses
 * supply the items and the default item, and may change how the current item is chosen and what
 * value is stored. The base FieldEditor constructor calls doFillIntoGrid, which creates the combo,
 * so this constructor can style it afterwards. doLoad fills the list, selects the current item and
 * records it in oldChoice; isValueChanged compares the combo text with that record, and doStore
 * and resetChangeFlag update it.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.GridUtil;
import com.norlelix.util.LogUtil;

import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ListField
	extends FieldEditor
	implements AmsterdamColors.CommonConfig
//===================================================
{
// constants:
// ----------

private static final int VISIBLE_ITEM_COUNT = 15;   // to have enough visible items


// attributes:
// -----------

private Combo coreList;
/**
 * The selection as last loaded or stored; null until doLoad or doLoadDefault sets it.
 */
private String oldChoice;
/**
 * Kept so subclasses can style their own widgets with the same fonts and colours.
 */
private AmsterdamConfig config;

// methods:
// --------


public ListField(
		String nameArg, 
		String labelTextArg,
		Composite parentArg,
		AmsterdamConfig configArg)
	{ 
	super(nameArg, labelTextArg, parentArg);
	this.config = configArg;
	
	getLabelControl().setFont(configArg.getFonts().get("amsterdam.fonts.smallText"));
	getLabelControl().setForeground(configArg.getColors().get("common.text"));
	
	// coreList is non-null here because the superclass constructor has already built the controls
	// through doFillIntoGrid.
	coreList.setFont(configArg.getFonts().get("amsterdam.fonts.smallText"));
	coreList.setForeground(configArg.getColors().get("common.text"));
	coreList.setBackground(configArg.getColors().get("common.editor.background"));
	
	coreList.addSelectionListener(new SelectionListener()
			{
			public void widgetDefaultSelected(SelectionEvent e) 
				{
				// Plain and default selection both pass the combo's text to the subclass hook.
				selectionChanged(coreList.getText()); 
				}

			public void widgetSelected(SelectionEvent e) 
				{
				selectionChanged(coreList.getText()); 
				}
			});
	}


public void setVisible(boolean visibleArg)
	{
	// The label and the dropdown are hidden or shown together.
	GridUtil.setControlsVisible(visibleArg,
	                            getLabelControl(), 
	                            this.coreList);
	}
	

protected void selectionChanged(String newValue)
	{
	// intentionally left blank
	}


/**
 * The column span is set in doFillIntoGrid instead.
 */
@Override
protected void adjustForNumColumns(int numColumnsArg)
	{
	// This method must be overridden but... nothing here
	}


@Override
protected void doFillIntoGrid(Composite parentArg, int numColumnsArg)
	{
	Control control = getLabelControl(parentArg);
	GridData gridData = new GridData();
	control.setLayoutData(gridData);

	control = getCoreList(parentArg);
	gridData = new GridData();
	// The label takes one column and the combo the rest; with 3 columns the combo spans 2.
	gridData.horizontalSpan = numColumnsArg - 1;
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	control.setLayoutData(gridData);
	}


private Combo getCoreList(Composite parentArg)
	{
	if (this.coreList == null)
		{
		// Created once and reused across grid fills; read-only, so the user can only pick listed
		// items.
		this.coreList = new Combo(parentArg, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.coreList.setVisibleItemCount(VISIBLE_ITEM_COUNT);
		this.coreList.addDisposeListener(new DisposeListener()
			{
			public void widgetDisposed(DisposeEvent event)
				{
				// Clearing the field on dispose makes later loads skip the combo and lets a new
				// grid fill create a fresh one.
				coreList = null;
				}
			});
		}
	return this.coreList;
	}


protected abstract List<String> getItems();


@Override
protected void doLoad()
	{
	// Nothing happens when the combo has not been created or has been disposed.
	if (this.coreList != null) 
		{
		resetList();
		String currentItem = getCurrentItem();
		if (currentItem == null)
		    {
		    LogUtil.error("M1251 is reproduced (currentItem == null), "
		            + "getStoreName() == " + getStoreName(), new RuntimeException());
		    }
		// A null item is shown as empty text.
		this.coreList.setText(currentItem == null ? "" : currentItem);
		// getCurrentItem is called again, and its result becomes the baseline for isValueChanged.
		oldChoice = getCurrentItem();
		}
	}


protected void resetList()
    {
    if (this.coreList != null) 
        {
        this.coreList.removeAll();
        List<String> items = getItems();
        for (String item : items)
            {
            this.coreList.add(item); 
            }
        }
    }
	

protected String getCurrentItem()
	{
	String result = getPreferenceStore().getString(getStoreName());

	// An empty stored value falls back to the default item, which is then written to the store so
	// later reads find it.
	if (result == null || result.length() == 0)
	    {
	    result = getDefaultItem();
	    if (result == null)
	        {
            result = "";
            LogUtil.error("M1251 is reproduced (getDefaultItem() == null), "
                    + "getStoreName() == " + getStoreName(), new RuntimeException());
	        }
	    // putValue stores the value without notifying preference listeners.
	    getPreferenceStore().putValue(getStoreName(), result);
	    }

	return result;
	}
	
	
protected void setValue(String value)
    {
    this.coreList.setText(value);
    }


@Override
protected void doLoadDefault()
	{
	if (this.coreList != null) 
		{
		this.coreList.setText(getDefaultItem());
		// The default item also becomes the baseline, so a later store reports a change only if
		// the user picks another item.
		oldChoice = getDefaultItem();
		}
	}


protected abstract String getDefaultItem();

	
/**
 * The preference name is also the store key.
 */
protected final String getStoreName() { return getPreferenceName(); }


@Override
protected void doStore() 
	{
	// Subclasses change what is written by overriding getValueToStore, as the languages field does
	// when it maps display names to locales.
	getPreferenceStore().putValue(getStoreName(), getValueToStore());
	resetChangeFlag();
	}
	
	
protected String getValueToStore()
	{
	return this.coreList.getText();
	}


/**
 * One label and one combo.
 */
@Override
public int getNumberOfControls() { return 2; }

protected boolean isValueChanged()
    {
    // Needs a prior doLoad or doLoadDefault, since oldChoice is null before then.
    return !this.oldChoice.equals(this.coreList.getText());
    }

protected void resetChangeFlag()
    {
    // Marks the current selection as unchanged, so isValueChanged returns false until the user
    // picks another item.
    this.oldChoice = this.coreList.getText();
    }

protected AmsterdamConfig getConfig()
    {
    return this.config;
    }

}
