/*
 * Supplies the multiline editor with the text-editor model and the key listener it forwards to.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.events.KeyListener;

/**
 * 
 * MultilineEditorModel.java
 * 
 */
public interface MultilineEditorModel {

	TextEditorModel getTextEditorModel();

	KeyListener getKeyListener();
}
