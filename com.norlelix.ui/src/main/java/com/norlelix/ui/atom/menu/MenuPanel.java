/*
 * Lays out a single row of menu buttons and separators, adding one grid column for each control. A
 * button becomes a text button when text is given and an image button otherwise. Buttons with a
 * caption share one width, and buttons without a caption share another. Each width is the largest
 * natural width seen so far in that group. Separators are narrow canvases that draw a centered
 * vertical line.
 */
package com.norlelix.ui.atom.menu;

import com.norlelix.ui.atom.rowedit.TextStyles;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Menu panel.
 * It has a line of buttons with optional labels.
 * Width of buttons with labels and those without are set consistently for each type, if that type is present.
 */
public class MenuPanel extends Composite implements AmsterdamColors.MenuConfig {

	private static final int MARGIN_WIDTH = 2;
	private static final int MARGIN_HEIGHT = 0;
	private static final int SPACING = 1;
	private static final int SEPARATOR_WIDTH = 3;
	private static final int SEPARATOR_MARGIN_HEIGHT = 4;

	private final AmsterdamConfig myConfig;
	private GridLayout myGridLayout;
	private ArrayList<MenuButton> myButtons = new ArrayList<MenuButton>();
	/**
	 * Maps "has a caption" to the shared width for that group; both keys start at 0, so get never
	 * returns null while unboxing.
	 */
	private Map<Boolean, Integer> myIsLabelled2Width;

	/**
	 * Constructor.
	 */
	public MenuPanel(Composite parent, AmsterdamConfig config) {
		super(parent, SWT.NONE);
		myConfig = config;

		myGridLayout = new GridLayout(0, false);
		myGridLayout.marginWidth = MARGIN_WIDTH;
		myGridLayout.marginHeight = MARGIN_HEIGHT;
		myGridLayout.horizontalSpacing = SPACING;
		this.setLayout(myGridLayout);

		myIsLabelled2Width = new HashMap<Boolean, Integer>();
		myIsLabelled2Width.put(true, 0);
		myIsLabelled2Width.put(false, 0);
	}

	/**
	 * Creates and returns image button.
	 */
	public MenuButton createButton(String caption, Image image, Image disabledImage, boolean isToggle, String tooltip) {
		return createButton(caption, image, disabledImage, null, null, null, isToggle, tooltip);
	}

	/**
	 * Creates and returns text button.
	 */
	public MenuButton createButton(String caption, String text, TextStyles textStyle, Font textFont, boolean isToggle, String tooltip) {
		return createButton(caption, null, null, text, textStyle, textFont, isToggle, tooltip);
	}

	/**
	 * Creates and returns image or text button.
	 * If text is defined, button is text button, else an image button.
	 */
	public MenuButton createButton(String caption, Image image, Image disabledImage, String text, TextStyles textStyle, Font textFont, boolean isToggle, String tooltip) {
		// Only an empty caption makes the button unlabelled; this decides which width group it
		// joins.
		boolean isLabelled = !"".equals(caption);

		// Adding one column for each child keeps every control in a single row.
		myGridLayout.numColumns++;

		int style = isToggle ? SWT.TOGGLE : SWT.PUSH;
		MenuButton result;
		if (text == null) {
			MenuImageButton imageButton = new MenuImageButton(this, style, myConfig);
			imageButton.setImage(image);
			imageButton.setDisabledImage(disabledImage);
			result = imageButton;
		} else {
			MenuTextButton textButton = new MenuTextButton(this, style, myConfig);
			textButton.setFont(textFont);
			textButton.setText(text);
			textButton.setTextStyle(textStyle);
			result = textButton;
		}
		myButtons.add(result);

		GridData newGridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		// Starts from the group's current width, so a narrower new button is widened at once with
		// no loop.
		newGridData.widthHint = myIsLabelled2Width.get(isLabelled);
		result.setLayoutData(newGridData);

		// Caption and tooltip are set before measuring, because the caption affects the natural
		// width computed below.
		result.setCaption(caption);
		result.setTooltip(tooltip);
		
		// keep buttons of same type (i.e. with or without labels) same width
		int newButtonWidth = result.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		// Only a wider button changes the group. For example, with labelled buttons at 52, a new
		// 60-pixel button raises the shared width to 60 and the loop widens the earlier ones. A
		// 40-pixel button keeps the hint of 52.
		if (newButtonWidth > myIsLabelled2Width.get(isLabelled)) {
			myIsLabelled2Width.put(isLabelled, newButtonWidth);
			// Each button is matched by its current label state, which agrees with the caption
			// test above for the captions this method sets.
			for (MenuButton button : myButtons) {
				if (button.isLabelled() == isLabelled) {
					((GridData)button.getLayoutData()).widthHint = myIsLabelled2Width.get(isLabelled);
				}
			}
		}

		// Re-lays out so the new column and any changed width hints take effect.
		layout();
		return result;
	}

	/**
	 * Creates and returns separator.
	 */
	public Control createSeparator() {
		myGridLayout.numColumns++;
		Separator separator = new Separator(this);
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gridData.widthHint = SEPARATOR_WIDTH;
		separator.setLayoutData(gridData);

		layout();
		return separator;
	}

	/**
	 * Canvas whose width comes from its 3-pixel width hint and whose height fills the row.
	 */
	private class Separator extends Canvas {
		public Separator(Composite parent) {
			super(parent, SWT.DOUBLE_BUFFERED);
			addListener(SWT.Paint, new Listener() {
				public void handleEvent(Event event) {
					onPaint(event.gc);
				}
			});
		}

		private void onPaint(GC gc) {
			Point size = this.getSize();
			// Centers the line and insets it at both ends. For a 3 by 40 canvas, it runs at x=1
			// from y=4 to y=35.
			int x = size.x / 2;
			gc.setForeground(myConfig.getColors().get("menu.separator"));
			gc.drawLine(x, SEPARATOR_MARGIN_HEIGHT, x, size.y - SEPARATOR_MARGIN_HEIGHT -1);
		}
		
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// Returns the hints unchanged, so its size comes from its layout data and not from any
			// content.
			return new Point(wHint, hHint);
		}
	}
}
