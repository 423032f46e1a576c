/*
 * Exposes one selected object through the JFace selection-provider contract, with subclasses
 * storing and returning that object. Listeners are never registered or notified.
 */
package com.norlelix.ui.workbench.view.impl;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class SingleSelectionProvider implements ISelectionProvider {

	@Override	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public void setSelection(ISelection selection) {
		// Other selection types are ignored, and an empty structured selection passes null on to
		// the subclass.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structured = (IStructuredSelection) selection;
			Object singleSelected = structured.getFirstElement();
			doSetSelectedObject(singleSelected);
		}
	}
	
	@Override
	public ISelection getSelection() {
		Object selected = doGetSelectedObject();
		
		// A null object becomes the empty selection, never a selection holding null.
		return selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
	}

	protected abstract void doSetSelectedObject(Object singleSelected);

	protected abstract Object doGetSelectedObject();

}
