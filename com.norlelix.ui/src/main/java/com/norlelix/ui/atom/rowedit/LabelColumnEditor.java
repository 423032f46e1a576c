package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class LabelColumnEditor.
 */
public abstract class LabelColumnEditor extends ColumnEditor {

	/** The Constant MARGIN_WIDTH. */
	private static final int MARGIN_WIDTH = 2;

	/** The Constant MARGIN_HEIGHT. */
	private static final int MARGIN_HEIGHT = 0;

	/** The label. */
	private IManualDrawnLabel myLabel;

	/** The tool tip requestor. */
	private final TextEditorToolTipRequestorLabel myToolTipRequestor;

	/**
	 * Instantiates a new label column editor.
	 * 
	 * @param parent
	 *            the parent
	 * @param config
	 *            the config
	 * @param colDef
	 *            the col def
	 * @param isViewer
	 *            the is viewer
	 * @param columnAppearance
	 *            the column appearance
	 * @param rootComposite
	 *            the root composite
	 */
	public LabelColumnEditor(Composite parent, AmsterdamConfig config, ColumnDefinition colDef, boolean isViewer,
			ColumnAppearance columnAppearance, Composite rootComposite) {
		// One column with a two-pixel side margin holds the label.
		super(parent, config, colDef, isViewer, columnAppearance, rootComposite);

		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = LabelColumnEditor.MARGIN_WIDTH;
		gridLayout.marginHeight = LabelColumnEditor.MARGIN_HEIGHT;

		getViewPanel().setLayout(gridLayout);

		// createLabel is overridable and runs inside this constructor, before subclass fields are
		// initialized.
		myLabel = createLabel(getViewPanel());
		columnAppearance.apply(myLabel, config);

		// Registered with the shared provider so the label shows tool tips; the tool tip text goes
		// through the requestor, not the label.
		myToolTipRequestor = createToolTipRequestor(myLabel);

		ToolTipProvider.getInstance().addRequestor(myToolTipRequestor);

	}

	@Override
	protected void setViewText(String labelText) {
		myLabel.setText(labelText);
	}

	@Override
	protected void setViewToolTipText(String toolTipText) {
		myToolTipRequestor.setText(toolTipText);

	}

	protected IManualDrawnLabel createLabel(Composite parent) {
		IManualDrawnLabel result = new ManualDrawnLabel(parent);
		// Fills horizontally and centres vertically within its row.
		result.asControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		return result;
	}

	protected TextEditorToolTipRequestorLabel createToolTipRequestor(IManualDrawnLabel label) {
		return new TextEditorToolTipRequestorLabel(label);
	}
}
