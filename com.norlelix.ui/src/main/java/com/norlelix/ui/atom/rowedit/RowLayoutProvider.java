/*
 * Creates and caches one RowLayout per RowDefinition, all sharing the estimator parent, config and
 * preference prefix. The listener starts as RowLayoutListener.NULL and is pushed to every cached
 * and future layout, so layouts handed out here always have one before use. clearValueSuppliers
 * and layout fan out to every cached layout.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.RowLayoutListener;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

public class RowLayoutProvider {
	private final Composite myEstimatorsParent;
	private final AmsterdamConfig myConfig;
	private final String myPreferencePrefix;

	private RowLayoutListener myListener = RowLayoutListener.NULL;
	/**
	 * Lookup relies on RowDefinition's equals and hashCode; entries are never removed.
	 */
	private HashMap<RowDefinition, RowLayout> myRowLayouts = new HashMap<RowDefinition, RowLayout>();
	
	public RowLayoutProvider(Composite estimatorsParent, AmsterdamConfig config, String preferencePrefix) {
		myEstimatorsParent = estimatorsParent;
		myConfig = config;
		myPreferencePrefix = preferencePrefix;
	}
	
	public void setListener(RowLayoutListener listener) {
		myListener = listener;
		for (RowLayout rowLayout: myRowLayouts.values()) {
			rowLayout.setListener(myListener);
		}
	}
	
	public RowLayout getRowLayout(RowDefinition rowDefinition) {
		if (myRowLayouts.containsKey(rowDefinition))
			return myRowLayouts.get(rowDefinition);
		final RowLayout newInstance = new RowLayout(myEstimatorsParent, myConfig, rowDefinition, myPreferencePrefix);
		newInstance.setListener(myListener);
		myRowLayouts.put(rowDefinition, newInstance);
		return newInstance;
	}
	
	public void clearValueSuppliers() {
		for (RowLayout rowLayout: myRowLayouts.values()) {
			rowLayout.clearValueSuppliers();
		}
	}
	
	public void layout() {
		for (RowLayout rowLayout: myRowLayouts.values()) {
			rowLayout.layout();
		}
	}
}
