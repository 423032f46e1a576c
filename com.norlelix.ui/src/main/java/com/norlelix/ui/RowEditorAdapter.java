/*
 * Provides empty implementations of all RowEditorListener callbacks, including the SWT key events
 * and the inherited mouse and drag callbacks, so a subclass overrides only the notifications it
 * needs. RowEditorListener.NULL is an instance of this class, so an editor holding it can notify
 * without null checks.
 */
package com.norlelix.ui;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.model.image.UploadImageResource;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public class RowEditorAdapter implements RowEditorListener {
	@Override
	public void beforeEditAction() {
	}

	@Override
	public void editStarted() {
	}

	@Override
	public void editFinished(boolean append) {
	}

	@Override
	public void foldedChanged(Event event) {
	}

	@Override
	public void dragStarted(Event event) {
	}

	@Override
	public void dragFinished() {
	}

	@Override
	public void dragPositionChanged(Event event) {
	}

	@Override
	public void mouseUp(boolean movedMoreThanAllowed) {
	}

	@Override
	public void mouseDown(Event event) {
	}

	/**
	 * PerformCheck arguments are left untouched here, so the adapter itself never changes a
	 * check's outcome.
	 */
	@Override
	public void mouseDoubleClick(PerformCheck checker) {
	}

	@Override
	public void beforeNeighbourRowEditRequested(boolean forward, boolean sameParent, PerformCheck checker) {
	}

	@Override
	public void neighbourRowEditRequested(boolean forward, boolean sameParent, String fieldName, Event event) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void beforePictureChoose(PerformCheck checker) {
	}

	@Override
	public void beforePictureChooseApplied(UploadImageResource uploadImageResource) {
	}

	@Override
	public void fieldEditStarted(final String fieldName, final FieldSetter setter, final String oldValue) {
	}

	@Override
	public void fieldEditFinished(String field) {
	}

	@Override
	public void emptyVerifyFailed() {
	}
	
	@Override
	public void columnEditorSelected(ColumnDefinition columnDef) {
	}

	public void buttonDragStarted(Event event) {
	}

	public void buttonDragPositionChanged(Event event) {
	}

	public void buttonDragFinished(boolean fullFinish) {
	}
	

}
