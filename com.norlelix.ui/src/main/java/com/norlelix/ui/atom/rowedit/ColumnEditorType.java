/*
 * Kinds of column editor a ColumnDefinition can report.
 */
package com.norlelix.ui.atom.rowedit;

public enum ColumnEditorType {
	BASIC,
	PRICE,
	DESCRIPTION	
}
