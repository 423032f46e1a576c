/*
 * Name, caption and nullability of a column; a non-nullable column fails verification on empty
 * text.
 */
package com.norlelix.ui.atom.rowedit;

public interface ColumnEditorDefinition {
	String getName();
	String getCaption();
	boolean isNullable();
}
