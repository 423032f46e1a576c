/*
 * Defines an abstract hand-drawn SWT button that stacks a top control, made by a subclass, above a
 * small centered caption label in a one-column grid. createContents builds both children, sets the
 * plain background and registers a delayed tooltip requestor with the shared ToolTipProvider. The
 * state paint hooks inherited from ManualDrawnButton pick colors. Basic and disabled states only
 * reset the child backgrounds. Hover, pressed and toggled states fill a two-tone shape that splits
 * between the top control and the caption. Every color and the caption font are looked up by key
 * in the AmsterdamConfig from getConfig.
 */
package com.norlelix.ui.atom.menu;

import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorAlways;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorDefaultDelayed;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Menu button.
 * It consists of top control and text.
 * If text is undefined, panel with top control occupies whole button, if defined, top control panel occupies upper half.
 * Top control must be provided somehow.
 */
public abstract class MenuButton extends ManualDrawnButton implements AmsterdamColors.CommonConfig, AmsterdamColors.MenuConfig {

	private static final int MARGIN_WIDTH = 2;
	private static final int MARGIN_HEIGHT = 4;
	/**
	 * Corner arc size for the filled and outlined shapes; paintColored also uses it as the
	 * distance the shapes run past the bottom edge.
	 */
	private static final int CORNERS = 10;
	private static final int SPACING = 4;

	/**
	 * Assigned by createTopControl inside createContents; painting, getMiddleY and paintBasic all
	 * assume it is already set.
	 */
	private Control myTopControl;
	/**
	 * Caption label; an empty text here is what isLabelled treats as having no caption.
	 */
	private Label myLabel;
	private ToolTipRequestorAlways myToolTipRequestor;

	/**
	 * Constructor.
	 */
	public MenuButton(Composite parent, AmsterdamConfig config) {
		this(parent, SWT.PUSH, config);
	}

	/**
	 * Constructor.
	 */
	public MenuButton(Composite parent, int style, AmsterdamConfig config) {
		super(parent, style, config);
	}

	@Override
	protected void createContents() {
		// One column puts the top control above the caption, and the vertical spacing is the gap
		// that getMiddleY splits in half.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = MARGIN_WIDTH;
		gridLayout.marginHeight = MARGIN_HEIGHT;
		gridLayout.verticalSpacing = SPACING;
		this.setLayout(gridLayout);

		// The subclass hook runs here, so any field the subclass assigns in it is set once
		// createContents returns.
		myTopControl = createTopControl(this);
		myTopControl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		myLabel = new Label(this, SWT.CENTER);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		myLabel.setLayoutData(gridData);
		myLabel.setForeground(this.getTextColor());
		myLabel.setFont(getConfig().getFonts().get("amsterdam.fonts.tiny"));

		setBackground(this.getBackgroundColor());

		// Anonymous subclass whose apply2hierarchy returns true; setTooltip later only changes the
		// text of this same requestor.
		myToolTipRequestor = new ToolTipRequestorDefaultDelayed(this) {
			public boolean apply2hierarchy() {
				return true;
			}
		};
		ToolTipProvider.getInstance().addRequestor(myToolTipRequestor);
	}

	/**
	 * Sets caption.
	 */
	public void setCaption(String caption) {
		myLabel.setText(caption);
		// Re-lays out because a new caption changes the label's preferred size and so the position
		// of the top control.
		layout();
	}

	/**
	 * Checks if there is a caption defined.
	 */
	public boolean isLabelled() {
		 // The label starts with empty text, so a button counts as unlabelled until setCaption
		 // gives it a non-empty caption.
		 return !"".equals(myLabel.getText());
	}

	/**
	 * Sets tooltip.
	 */
	public void setTooltip(String tooltip) {
		myToolTipRequestor.setText(tooltip);
	}

	@Override
	public void setEnabled(boolean enabled) {
		myLabel.setForeground(enabled ? getTextColor() : getDisabledTextColor());
		super.setEnabled(enabled);
	}

	@Override
	protected void paintBasic(PaintEvent e) {
		// Resets both child backgrounds so colors left by a hover or pressed paint do not stay
		// after the button returns to its basic state.
		myLabel.setBackground(getBackgroundColor());
		myTopControl.setBackground(getBackgroundColor());
	}

	private Color getBackgroundColor() {
		return getConfig().getColors().get("common.background");
	}

	private Color getHoveredBackgroundColor() {
		return getConfig().getColors().get("menu.hovered.background");
	}

	private Color getPressedBackgroundColor() {
		return getConfig().getColors().get("menu.pressed.background");
	}

	private Color getHoveredBorderColor() {
		return getConfig().getColors().get("menu.hovered.border");
	}

	private Color getHoveredTextBackgroundColor() {
		return getConfig().getColors().get("menu.hovered.text-background");
	}

	private Color getPressedTextBackgroundColor() {
		return getConfig().getColors().get("menu.pressed.text-background");
	}

	protected final Color getTextColor() {
		return getConfig().getColors().get("menu.text");
	}

	protected final Color getDisabledTextColor() {
		return getConfig().getColors().get("menu.text.disabled");
	}

	@Override
	protected void paintDisabled(PaintEvent e) {
		myLabel.setBackground(getBackgroundColor());
		myTopControl.setBackground(getBackgroundColor());
	}

	private int getMiddleY() {
		// With a caption, this returns the midpoint of the gap between the top control's bottom
		// and the label's top. For example, a control at y=4 with height 24 ends at 28, and a
		// label at y=32 gives (28+32)/2 = 30. Without a caption, it returns the empty label's top.
		return isLabelled() ? (myTopControl.getLocation().y + myTopControl.getSize().y + myLabel.getLocation().y) / 2 : myLabel.getLocation().y;
	}

	/**
	 * topBackground fills the whole button and bottomBackground the caption band below getMiddleY,
	 * and each child gets the matching color so it blends with the fill.
	 */
	private void paintColored(PaintEvent e, Color bottomBackground, Color topBackground) {
		myLabel.setBackground(bottomBackground);
		myTopControl.setBackground(topBackground);

		// rectangles extend below the bottom edge so only the top corners appear rounded
		int topRadius = CORNERS;
		e.gc.setBackground(topBackground);
		// Height is the button height plus the corner size, so the bottom corners fall outside the
		// control and only the top corners show rounded.
		e.gc.fillRoundRectangle(0, 0, getSize().x, getSize().y + topRadius, CORNERS, CORNERS);

		e.gc.setBackground(bottomBackground);
		// Inset by one pixel on the left and right so the band does not cover the border drawn
		// next.
		e.gc.fillRoundRectangle(1, getMiddleY(), getSize().x - 2, getSize().y - getMiddleY() + topRadius, CORNERS, CORNERS);

		e.gc.setForeground(getHoveredBorderColor());
		// Width is size minus one because an outline covers one pixel more than its width; the
		// height again runs past the bottom so no lower border shows.
		e.gc.drawRoundRectangle(0, 0, getSize().x - 1, getSize().y + topRadius, CORNERS, CORNERS);
	}

	@Override
	protected void paintHover(PaintEvent e) {
		paintColored(e, getHoveredTextBackgroundColor(), getHoveredBackgroundColor());
	}

	@Override
	protected void paintPressed(PaintEvent e) {
		paintColored(e, getPressedTextBackgroundColor(), getPressedBackgroundColor());
	}

	@Override
	protected void paintBasicToggled(PaintEvent e) {
		paintColored(e, getPressedTextBackgroundColor(), getPressedBackgroundColor());
	}

	@Override
	protected void paintHoverToggled(PaintEvent e) {
		// Keeps the pressed color on top, so a hovered toggled button differs from a plain toggled
		// one only in the caption band.
		paintColored(e, getHoveredTextBackgroundColor(), getPressedBackgroundColor());
	}

	/**
	 * Creates top control.
	 */
	protected abstract Control createTopControl(Composite parent);
}
