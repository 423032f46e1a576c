/*
 * Callbacks for a styled editor's edit start and its parent-resize layout, with NULL as a shared
 * no-op instance.
 */
package com.norlelix.ui.atom;

public interface StyledEditorListener {

	StyledEditorListener NULL = new StyledEditorListener() {
		@Override
		public void editStarted() {}

		@Override
		public void beforeLayoutOnParentResize(PerformCheck check) {}
	};

	void editStarted();
	void beforeLayoutOnParentResize(PerformCheck check);

}
