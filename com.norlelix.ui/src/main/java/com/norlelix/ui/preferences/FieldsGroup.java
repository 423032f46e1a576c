/*
 * Draws a rounded border box with a caption on its top edge, used to group preference fields. The
 * caption label is created as a child of the canvas. The paint listener places the border's top
 * line at half the label's current height, so the line runs through the caption.
 * adjustForNumColumns makes the box span the given columns, gives it a grid layout with that
 * column count, and indents the caption to the left toward the border.
 */
package com.norlelix.ui.preferences;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FieldsGroup
	extends Canvas
	implements FieldsDecor, AmsterdamColors.CommonConfig
//===================================================
{
// constants:
// ----------

private static final int BORDER_MARGIN   =  4;
private static final int MARGIN_WIDTH    = 14;   // horizontal spacing for enclosed cells
private static final int MARGIN_BOTTOM   =  8;   // bottom spacing for enclosed cells
private static final int CAPTION_INDENT  = -8;
private static final int CAPTION_MARGIN_TOP = 2;
/**
 * Width and height of the corner arcs passed to drawRoundRectangle.
 */
private static final int CORNERS         = 10;
private static final int BORDER_WIDTH    =  1;
// attributes:
// -----------

// Caption control
private Label myCaptionLabel = new Label(this, SWT.NONE);


// methods:
// --------

public FieldsGroup(Composite parentArg, final AmsterdamConfig configArg)
	{
	// Field initializers, including the caption label, run after this call, so the label is
	// created once the canvas exists.
	super(parentArg, SWT.DOUBLE_BUFFERED);

	this.myCaptionLabel.setFont(configArg.getFonts().get("amsterdam.fonts.smallText"));
	this.myCaptionLabel.setForeground(configArg.getColors().get("common.text"));
	
	this.addPaintListener(new PaintListener()
			{
			public void paintControl(PaintEvent e)
				{
				e.gc.setAntialias(SWT.ON);        // for drawRoundRect() take effect

				Point size = FieldsGroup.this.getSize();
				e.gc.setForeground(configArg.getColors().get("common.border"));

				// The border's top edge sits halfway down the caption: with a 16-pixel label, y is
				// 2 + 8 = 10.
				int y = CAPTION_MARGIN_TOP + FieldsGroup.this.myCaptionLabel.getSize().y / 2;

				// Example: a 200×100 group with y = 10 draws a 192×86 rectangle from (4,10),
				// leaving 4 pixels on the left, right and bottom.
				e.gc.drawRoundRectangle(BORDER_MARGIN, y, 
				                        size.x - 2 * BORDER_MARGIN, 
				                        size.y - y - BORDER_MARGIN, 
				                        CORNERS, CORNERS);
				}
			});
	}


public void setCaption(String textArg) 
	{ 
	// One space on each side pads the caption text within the label.
	this.myCaptionLabel.setText(' ' + textArg + ' ');
	}


@Override
public void adjustForNumColumns(int numColumnsArg)
	{
	GridData gridData;

	// the whole box will span to all columns
	gridData = new GridData();
	gridData.horizontalSpan = numColumnsArg;
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	this.setLayoutData(gridData);

	// and position itself as follows:
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = numColumnsArg;    
	gridLayout.marginWidth = 19;
	gridLayout.marginHeight = 0;
	// Child rows start two pixels below the top, the same offset the paint listener adds for the
	// caption.
	gridLayout.marginTop            = CAPTION_MARGIN_TOP;
	gridLayout.marginBottom = 13;
	this.setLayout(gridLayout);

	// caption will be 'ragged' according to border margins
	gridData = new GridData();
	// With the 19-pixel margin, the caption starts 19 − 8 = 11 pixels from the left edge, near the
	// border drawn at 4.
	gridData.horizontalIndent = CAPTION_INDENT;
	gridData.horizontalSpan = numColumnsArg;
	this.myCaptionLabel.setLayoutData(gridData);
	}

}
