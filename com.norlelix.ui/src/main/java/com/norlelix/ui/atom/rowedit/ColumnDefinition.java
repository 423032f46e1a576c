/*
 * Describes a row-editor column: reading its text from row data, its editor kind and flags for
 * text handling.
 */
package com.norlelix.ui.atom.rowedit;

public interface ColumnDefinition extends ColumnEditorDefinition, FieldSetter {
	String getValue(Object rowData);
	ColumnEditorType getType();
	boolean isConst();
	boolean reactivateOnVerifyError();
	boolean plainTextAsHtml();
	String postProcessViewText(Object rowData, String text);
}
