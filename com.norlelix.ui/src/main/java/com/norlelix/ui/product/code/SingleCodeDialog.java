/*
 * A one-field dialog for entering a single code. It is built from a static contribution list
 * holding one text input under the key "code", prefilled with the caller's initial value, and it
 * reads the entered text back from the dialog's field values.
 */
package com.norlelix.ui.product.code;

import com.norlelix.ui.atom.contribution.ContributedDialog;
import com.norlelix.ui.atom.contribution.ContributedUIMode;
import com.norlelix.ui.atom.contribution.InputUIContribution;
import com.norlelix.ui.atom.contribution.UIContribution;
import com.norlelix.ui.atom.contribution.UIContributionType;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class SingleCodeDialog extends ContributedDialog {
	/**
	 * This list is shared by every instance and filled once in the static block below.
	 */
	private static final ArrayList<UIContribution> CONTRIBUTIONS = new ArrayList<UIContribution>();
	private static final String CODE_FIELD = "code";

	static {
		CONTRIBUTIONS.add(new InputUIContribution(UIContributionType.TEXT, CODE_FIELD, 
				Messages.getString("SingleCodeDialog.code_field"), true));
	}
	
	/**
	 * Maps the code field's key to the initial value so that the contributed text field opens
	 * prefilled.
	 */
	private static Map<String, String> createInitialValues(String initialCodeValue) {
		Map<String, String> result = new HashMap<String, String>();
		result.put(CODE_FIELD, initialCodeValue);
		return result;
	}
	
	public SingleCodeDialog(Shell parent, AmsterdamConfig config, String initialCodeValue) {
		super(parent, config, CONTRIBUTIONS, createInitialValues(initialCodeValue), ContributedUIMode.OK, false, 
				Messages.getString("SingleCodeDialog.title"));
	}
	
	public String getCodeValue() {
		// Reads the value stored under the same key used for the contribution and the initial
		// values.
		return (String) this.getFieldsValues().get(CODE_FIELD);
	}

}
