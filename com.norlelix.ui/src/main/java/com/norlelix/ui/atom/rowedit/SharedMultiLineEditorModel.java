/*
 * Multiline editor model that also supplies the control to dock to.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.widgets.Control;

public interface SharedMultiLineEditorModel extends MultilineEditorModel {
    Control getDock();
}
