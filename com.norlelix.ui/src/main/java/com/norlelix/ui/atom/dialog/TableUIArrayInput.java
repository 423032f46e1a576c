/*
 * Keeps the choices in the ArrayList given by the caller, held by reference rather than copied;
 * setChoices swaps the list, while title and save remain abstract.
 */
package com.norlelix.ui.atom.dialog;

import java.util.ArrayList;

public abstract class TableUIArrayInput<C> implements TableUIInput<C> {
	private ArrayList<C> myChoices;

	public TableUIArrayInput(ArrayList<C> initialChoices) {
		myChoices = initialChoices;
	}

	public void addChoice (C choice) {
		myChoices.add(choice);
	}

	public void removeChoice (C choice) {
		myChoices.remove(choice);
	}

	public ArrayList<C> getChoices () {
		return myChoices;
	}

	public void setChoices (ArrayList<C> choices) {
		myChoices = choices;
	}
}
