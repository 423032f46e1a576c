/*
 * Defines what a row editor reports to its listener: edit start and finish, folding, moves to
 * neighbouring rows, picture choosing, per-field editing, failed empty checks and column editor
 * selection. These come on top of SWT key events and the callbacks of MouseSelectionListener.
 */
package com.norlelix.ui;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.model.image.UploadImageResource;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;

public interface RowEditorListener extends KeyListener, MouseSelectionListener {
	void beforeEditAction();
	void editStarted();
	void editFinished(boolean append);
	void foldedChanged(Event event);
	void beforeNeighbourRowEditRequested(boolean forward, boolean sameParent, PerformCheck canMove);
	void neighbourRowEditRequested(boolean forward, boolean sameParent, String field, Event sourceEvent);
	void beforePictureChoose(PerformCheck checker);
	void beforePictureChooseApplied(UploadImageResource uploadImageResource);
	void fieldEditStarted(String fieldName, FieldSetter fieldSetter, String oldValue);
	void fieldEditFinished(String field);
	void emptyVerifyFailed();
	void columnEditorSelected(ColumnDefinition column);
	void mouseDoubleClick(PerformCheck checker);
	
	/**
	 * A shared RowEditorAdapter, so every callback on it is a no-op; it can sit where no real
	 * listener is set.
	 */
	RowEditorListener NULL = new RowEditorAdapter(); 
}
