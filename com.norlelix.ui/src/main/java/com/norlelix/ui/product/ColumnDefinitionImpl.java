/*
 * Base ColumnDefinition that holds name, caption, editor type and nullability, and gives fixed
 * answers for the remaining flags. Subclasses supply getValue and setValue, as CategoryEditor's
 * anonymous columns do.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnEditorType;

public abstract class ColumnDefinitionImpl implements ColumnDefinition {
	private final String myName;
	private final String myCaption;
	private final ColumnEditorType myType;
	private final boolean myIsNullable;

	public ColumnDefinitionImpl(String name, String caption, ColumnEditorType type, boolean isNullable) {
		myName = name;	
		myCaption = caption;
		myType = type;
		myIsNullable = isNullable;
	}

	/**
	 * The short form makes the column nullable.
	 */
	public ColumnDefinitionImpl(String name, String caption, ColumnEditorType type) {
		this(name, caption, type, true);
	}
	
	@Override
	public String getName() {
		return myName;
	}

	@Override
	public String getCaption() {
		return myCaption;
	}


	@Override
	public ColumnEditorType getType() {
		return myType;
	}

	@Override
	public boolean isNullable() {
		return myIsNullable;
	}

	/**
	 * Only PRICE columns are constant, and every other editor type reports false.
	 */
	@Override
	public boolean isConst() {
		if (getType() == ColumnEditorType.PRICE) return true;
		else return false;
	}

	@Override
	public boolean reactivateOnVerifyError() {
		return true;
	}
	
	@Override
	public boolean plainTextAsHtml() {
		return true;
	}

	@Override
	public String postProcessViewText(Object model, String viewText) {
		return viewText;
	}
}
