/*
 * Sets up GradientSupport on the parent with the common panel top and bottom background colours
 * from the config, then passes the parent to addEventSupplier.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.GradientSupport;

import org.eclipse.swt.widgets.Composite;

public class GradientBackground extends GradientSupport implements AmsterdamColors.CommonConfig {
	public GradientBackground(final Composite parent, final AmsterdamConfig config) {
		super(parent, 
				config.getColors().get("common.panel.background.top"),
				config.getColors().get("common.panel.background.bottom"), 
				false, true, true);
		addEventSupplier(parent);
	}
}
