/*
 * Requestor that shows a label's own text as a tooltip only when the label is narrower than its
 * preferred size. A plain SWT Label is wrapped in ManualDrawnLabelAdaptor.
 */
package com.norlelix.ui.atom.tooltip;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.ManualDrawnLabelAdaptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ToolTipRequestorLabel extends ToolTipRequestorBase {

	private final IManualDrawnLabel myLabel;

	public ToolTipRequestorLabel(IManualDrawnLabel label) {
		myLabel = label;
	}

	public ToolTipRequestorLabel(Label label) {
		myLabel = new ManualDrawnLabelAdaptor(label);
	}
	
	@Override
	public Control asControl() {
		return myLabel.asControl();
	}

	@Override
	public String getText() {
		return myLabel.getText();
	}

	/**
	 * For example, a label 60 px wide whose preferred width is 90 px returns true.
	 */
	@Override
	public boolean show() {
		// show only when the label is narrower than its full text
		if(myLabel.asControl().getSize().x 
				< myLabel.asControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x)
			return true;
		return false;
	}

}
