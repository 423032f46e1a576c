/*
 * Styles a view-mode label for a column using the shared configuration.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.config.AmsterdamConfig;

public interface ColumnAppearance {
	void apply(IManualDrawnLabel label, AmsterdamConfig config);
}
