/*
 * A ListItemAdderPanel that differs only by answering false from isFixed; the superclass decides
 * what that flag changes.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public class EditableListItemAdderPanel extends ListItemAdderPanel {

	public EditableListItemAdderPanel(final Composite parent, final AmsterdamConfig config) {
		super(parent, config);
	}

	@Override
	protected boolean isFixed() {
		return false;
	}
}
