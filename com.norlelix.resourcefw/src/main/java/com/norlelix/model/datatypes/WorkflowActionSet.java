package com.norlelix.model.datatypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The actions a workflow state runs, in order, each a name with parameters, e.g.
 * "input_order_attribute" {attribute: "delivery_time"}.
 */
public class WorkflowActionSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> myNames = new ArrayList<String>();
	private final List<Map<String, String>> myParameters = new ArrayList<Map<String, String>>();

	public void addItem(String actionName, Map<String, String> parameters) {
		myNames.add(actionName);
		myParameters.add(parameters);
	}

	/**
	 * The parameters of every action of that name, in order.
	 */
	public List<Map<String, String>> getParameters(String actionName) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = 0; i < myNames.size(); i++) {
			if (myNames.get(i).equals(actionName)) {
				result.add(myParameters.get(i));
			}
		}
		return result;
	}
}
