/*
 * Makes the top control a ManualDrawnSafeLabel that shows text, and keeps its color in step with
 * the caption when the button is enabled or disabled. Font and text style calls go to that label.
 */
package com.norlelix.ui.atom.menu;

import com.norlelix.ui.atom.ManualDrawnSafeLabel;
import com.norlelix.ui.atom.rowedit.TextStyles;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Menu text button.
 * With provided text.
 */
public class MenuTextButton extends MenuButton {

	private ManualDrawnSafeLabel myTextControl;

	/**
	 * Constructor.
	 */
	public MenuTextButton(Composite parent, AmsterdamConfig config) {
		super(parent, config);
		// Runs after super(...) because it needs myTextControl, which createTopControl must have
		// assigned by the time the superclass constructor returns.
		init();
	}
	
	/**
	 * Constructor.
	 */
	public MenuTextButton(Composite parent, int style, AmsterdamConfig config) {
		super(parent, style, config);
		init();
	}
	
	private void init() {
		myTextControl.setForeground(this.getTextColor());
	}

	/**
	 * Sets text.
	 */
	public void setText(String text) {
		myTextControl.setText(text);
	}

	/**
	 * Sets text style.
	 */
	public void setTextStyle(TextStyles textStyle) {
		myTextControl.setTextStyle(textStyle);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Recolors the text like the caption, then lets the base class recolor the caption and
		// apply the state.
		myTextControl.setForeground(enabled ? getTextColor() : getDisabledTextColor());
		super.setEnabled(enabled);
	}

	@Override
	protected Control createTopControl(Composite parent) {
		myTextControl = new ManualDrawnSafeLabel(parent, false);
		return myTextControl;
	}

	@Override
	public void setFont(Font font) {
		// Applies the font to the text control only and does not call super, so the caption keeps
		// the tiny font that createContents set.
		myTextControl.setFont(font);
	}
}
