/*
 * Lets a grid decoration adjust its span to the page's column count.
 */
package com.norlelix.ui.preferences;

public interface FieldsDecor
//==================================================
{
// methods:
// --------


public void adjustForNumColumns(int numColumnsArg);

}
