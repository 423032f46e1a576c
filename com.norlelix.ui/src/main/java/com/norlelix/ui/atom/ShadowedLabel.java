package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Label panel for simple text to fill in for example an itemized list. Have to be filled in with pure text and has
 * default font configuration. Another approach would be to make base class having some generic method to fill in
 * content panel.
 */
public abstract class ShadowedLabel extends Canvas implements AmsterdamColors.CommonConfig
{
	/**
	 * Fixed values, returned by the final margin getters.
	 */
	private static int DEFAULT_MARGIN_WIDTH = 6;
	private static int DEFAULT_MARGIN_HEIGHT = 0;
	
	protected final AmsterdamConfig myConfig;
	private CLabel myLabel;
	
	/** Constructor that just sets config and creates all contents. **/
	public ShadowedLabel(final Composite parent, final AmsterdamConfig config, final Shadow shadow)
	{
		super(parent, SWT.DOUBLE_BUFFERED);
		
		myConfig = config;
		// Layout and label are built first. Hooking the shadow then makes it paint this canvas
		// under the label.
		createContents(this, shadow);
		shadow.hookOwner(this);
	}
	
	public void setText(final String text)
	{
		myLabel.setText(text);
		
		// layout resizes the label for the new text; update paints it at once.
		layout();
		update();
	}
	
	private void createContents(final Composite parent, final Shadow shadow)
	{
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = getMarginWidth();
		gridLayout.marginHeight = getMarginHeight();
		// Keeps the label off the right and bottom strip where the shadow is painted.
		gridLayout.marginRight = shadow.getShadowWidth();
		gridLayout.marginBottom = shadow.getShadowWidth();
		parent.setLayout(gridLayout);
		
		myLabel = new CLabel(parent, SWT.NONE);
		// Copied once. Later Shadow.setBackgroundColor calls do not reach the label.
		myLabel.setBackground(shadow.getBackgroundColor());
		myLabel.setForeground(getTextColor());
		myLabel.setFont(myConfig.getFonts().getBold("amsterdam.fonts.smallText"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		myLabel.setLayoutData(gridData);
	}
	
	protected Color getTextColor()
	{
		return myConfig.getColors().get("common.text");
	}
	
	protected final int getMarginWidth()
	{
		return DEFAULT_MARGIN_WIDTH;
	}
	
	protected final int getMarginHeight()
	{
		return DEFAULT_MARGIN_HEIGHT;
	}
}
