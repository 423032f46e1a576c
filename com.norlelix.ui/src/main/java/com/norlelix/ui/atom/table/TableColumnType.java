/*
 * Kinds of column content, from plain text to several editor types.
 */
package com.norlelix.ui.atom.table;

public enum TableColumnType {
    TEXT, CHECK, DELETE, LINK, TEXT_EDITOR, PRICE_EDITOR, RADIO, LIST_EDITOR
}
