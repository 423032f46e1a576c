package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.util.MoneyUtil;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * Editor for entering prices.
 * 
 */
public class PriceEditor extends InnerSimpleTextEditor {

	private static final int SPACING = 2;

	private final ManualDrawnLabel myCurrencyLabel;

	/**
	 * @param model
	 *            model
	 */
	public PriceEditor(TextEditorModel model) {
		super(model);

		// ... adjust the layout
		final GridLayout gridLayout = (GridLayout) getLayout();

		// The text control from the superclass constructor takes the first column; the currency
		// label added below takes the second.
		gridLayout.numColumns = 2;
		// getSpacing is overridable and runs during construction, before subclass fields are set.
		gridLayout.horizontalSpacing = getSpacing();

		myCurrencyLabel = new ManualDrawnLabel(this);

		model.applyViewAppearance(myCurrencyLabel);
		myCurrencyLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		MoneyUtil.getInstance().fillLabelIntoGrid(myCurrencyLabel);
	}

	/**
	 * @param newText
	 *            new text
	 * @return true if the new text is empty or can be parsed as money and
	 *         contains a non-negative value
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#verify(java.lang.String)
	 */
	@Override
	public boolean verify(String newText) {
		// Empty input means no price and is accepted.
		if ("".equals(newText)) {
			return true;
		} else {
			BigDecimal parsed = MoneyUtil.getInstance().parseInput(newText);
			// Unparsable input is rejected, and so is a negative value. A value parsing to -1
			// fails, while one parsing to 0 passes.
			if ((parsed == null) || (parsed.compareTo(BigDecimal.ZERO) < 0)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * @param modelValue
	 *            model value
	 * @return the text to be shown based on the real value kept in the model
	 * @see com.norlelix.ui.atom.rowedit.TextEditorBase#getViewText(java.lang.String)
	 */
	@Override
	public String getViewText(String modelValue) {
		// An empty model value stays empty; anything else is parsed and shown in the default money
		// format.
		return "".equals(modelValue) ? "" : MoneyUtil.getInstance()
				.formatMoneyDefault(MoneyUtil.getInstance().parseInput(modelValue));
	}

	/**
	 * @return the horizontal spacing between the text and the currency label
	 */
	protected int getSpacing() {
		return SPACING;
	}

	/**
	 * @param font
	 *            font
	 */
	public void setCurrencyFont(Font font) {
		myCurrencyLabel.setFont(font);
	}

}
