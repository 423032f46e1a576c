/*
 * Makes the top control an image label and swaps between a normal and a disabled image as the
 * enabled state changes. The disabled image is only stored until setEnabled(false) shows it.
 */
package com.norlelix.ui.atom.menu;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Menu image button.
 * With provided normal and disabled image.
 */
public class MenuImageButton extends MenuButton {

	private Image myNormalImage = null;
	private Image myDisabledImage = null;
	/**
	 * Has no initializer on purpose: an explicit one would run after the superclass constructor
	 * and would overwrite a value assigned from it.
	 */
	private Label myImageControl;

	/**
	 * Constructor.
	 */
	public MenuImageButton(Composite parent, AmsterdamConfig config) {
		super(parent, config);
	}

	/**
	 * Constructor.
	 */
	public MenuImageButton(Composite parent, int style, AmsterdamConfig config) {
		super(parent, style, config);
	}

	/**
	 * Sets normal state image.
	 */
	public void setImage(Image image) {
		myNormalImage = image;
		// Always shows the normal image, even on a disabled button, until setEnabled is called
		// again.
		myImageControl.setImage(myNormalImage);
		layout();
	}

	/**
	 * Sets disabled state image.
	 */
	public void setDisabledImage(Image image) {
		myDisabledImage = image;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Swaps the image before the base class recolors the caption and applies the state.
		myImageControl.setImage(enabled ? myNormalImage : myDisabledImage);
		super.setEnabled(enabled);
	}

	@Override
	protected Control createTopControl(Composite parent) {
		myImageControl = new Label(parent, SWT.NONE);
		return myImageControl;
	}
}
