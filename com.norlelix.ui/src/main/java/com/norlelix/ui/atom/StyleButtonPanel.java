package com.norlelix.ui.atom;

import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.rowedit.TextStyles;

public interface StyleButtonPanel {

	/**
	 * Shows or hides the whole panel with all its style buttons.
	 */
	void setVisible(boolean visible);

	/**
	 * Return button for specific style
	 * It should return always the same button for same style
	 *
	 * This method can't return null.
	 *
	 * @param style the style
	 * @return button that fit to style
	 */
	ManualDrawnButton getStyleButton(TextStyles style);

}
