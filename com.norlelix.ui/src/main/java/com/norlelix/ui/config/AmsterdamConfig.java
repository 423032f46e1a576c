/*
 * Gathers the fonts, colors and image lookup used by widgets. Each is built once in the
 * constructor and shared through getters, together with two fixed spacing values in pixels.
 */
package com.norlelix.ui.config;

public class AmsterdamConfig {

	private static final int TABS_SPACING = 3; // what approach should we take with this property?

	private final AmsterdamFonts myFonts;
	private final AmsterdamColors myColors;
	private final AmsterdamImages myImages;

	public AmsterdamConfig() {
		myFonts = new AmsterdamFonts();
		myColors = new ColorsNewDesign();
		myImages = new ImagesNewDesign();
	}

	public AmsterdamFonts getFonts() {
		return myFonts;
	}

	public AmsterdamColors getColors() {
		return myColors;
	}

	public AmsterdamImages getImages() {
		return myImages;
	}

	public int getCommonSpacing() {
		return 8;
	}

	public int getTabsSpacing() {
		return TABS_SPACING;
	}
}
