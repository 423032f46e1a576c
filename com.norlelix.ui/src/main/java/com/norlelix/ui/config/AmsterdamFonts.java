/*
 * A JFace FontRegistry preloaded with eight named fonts, keyed by the string constants. The family
 * names come from Messages and the sizes are in points. Widgets ask for them by key, including
 * derived variants such as getBold.
 */
package com.norlelix.ui.config;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class AmsterdamFonts extends FontRegistry {

	public static final String DEFAULT_SMALL = "amsterdam.fonts.smallText";
	public static final String BIG = "amsterdam.fonts.big";
	public static final String TINY = "amsterdam.fonts.tiny";
	public static final String LARGE = "amsterdam.fonts.large";
	public static final String XL = "amsterdam.fonts.extra-large";
	public static final String FAT = "amsterdam.fonts.fat";
	public static final String XXL = "amsterdam.fonts.extra-extra-large";
	public static final String XXXL = "amsterdam.fonts.extra-extra-extra-large";

	/**
	 * Every entry is resolved at construction, so the registry must be created where
	 * Display.getCurrent() gives the calling thread's display, that is, on the UI thread.
	 */
	public AmsterdamFonts() {
		put(TINY, fromFont(Messages.getString("AmsterdamFonts.verdana"), 7, SWT.NORMAL));
		put(DEFAULT_SMALL, fromFont(Messages.getString("AmsterdamFonts.verdana"), 8, SWT.NORMAL));
		put(BIG, fromFont(Messages.getString("AmsterdamFonts.verdana"), 8, SWT.BOLD));
		put(LARGE, fromFont(Messages.getString("AmsterdamFonts.verdana"), 10, SWT.NORMAL));
		put(XL, fromFont(Messages.getString("AmsterdamFonts.verdana"), 12, SWT.NORMAL));
		put(FAT, fromFont(Messages.getString("AmsterdamFonts.arial"), 12, SWT.BOLD));
		put(XXL, fromFont(Messages.getString("AmsterdamFonts.verdana"), 19, SWT.NORMAL));
		put(XXXL, fromFont(Messages.getString("AmsterdamFonts.verdana"), 22, SWT.BOLD));
	}

	/**
	 * Builds a temporary Font only to read its FontData array. The array is plain data and stays
	 * usable after the finally block disposes the native font.
	 */
	private static FontData[] fromFont(String name, int size, int style) {
		final Font tempFont = new Font(Display.getCurrent(), new FontData(name, size, style));
		try {
			return tempFont.getFontData();
		} finally {
			tempFont.dispose();
		}
	}
}
