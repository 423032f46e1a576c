/*
 * Contract for the choice list, title and save step a TableUI dialog edits.
 */
package com.norlelix.ui.atom.dialog;

import java.util.ArrayList;
import java.util.Collection;

public interface TableUIInput<C> {
	String getTitle();
	Collection<C> getChoices();
	void setChoices(ArrayList<C> choices);
	void addChoice(C choice);
	void removeChoice(C choice);
	void save();
}
