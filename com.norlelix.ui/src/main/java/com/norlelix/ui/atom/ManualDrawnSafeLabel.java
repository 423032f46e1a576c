/*
 * Shows label text in a disabled StyledText that fills a zero-margin one-column grid, either as
 * plain text or as HTML turned into styles by Escaper. Alignment works by moving the text's
 * GridData, except for wrapped labels. setEstimationText measures a sample text once, and
 * computeSize then reports that sample's height in place of the current one, so the label's height
 * stays fixed while its text changes.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.atom.rowedit.TextStyles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ManualDrawnSafeLabel extends Composite implements IManualDrawnLabel
{
	private StyledText myStyledText;
	private GridData   myGridData;
	private Point      myPreferredSize;
	
	private final boolean myIsWrapped;
	private final boolean myIsStyled;
	
	public ManualDrawnSafeLabel(Composite parent, boolean isWrapped)
	{
		this(parent, isWrapped, false);
	}

	public ManualDrawnSafeLabel(Composite parent, boolean isWrapped, boolean isStyled)
	{
		super(parent, SWT.NO_FOCUS);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth  = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		myIsWrapped = isWrapped;
		myIsStyled  = isStyled;
		myStyledText  = new StyledText(this, isWrapped ? SWT.WRAP : SWT.NONE);
		myStyledText.setAlignment(SWT.LEFT);
		// A disabled StyledText takes no typing or selection.
		myStyledText.setEnabled(false);
		// Each paint asks for one extra redraw; the flag flips so the second paint does not
		// request a third.
		myStyledText.addListener(SWT.Paint, new Listener() {
			private boolean myIsSecondPaint = false;
			public void handleEvent(Event event) {
				if (myIsSecondPaint) {
					myIsSecondPaint = false;
				} else {
					myIsSecondPaint = true;
					myStyledText.redraw();
				}
			}
		});
		// Fills the composite; setAlignment later changes only its horizontal alignment.
		myGridData = new GridData(SWT.FILL, SWT.FILL , true, true);
		myStyledText.setLayoutData(myGridData);
	}
	
	public Control asControl() {
		return this;
	}
	
	public void setText(String text)
	{
		if (myIsStyled) {
			Escaper.getInstance().fillStyledTextWithHtml(myStyledText, text);
		} else {		
			myStyledText.setText(text);
		}
		// Re-lays out so the new text's size takes effect.
		layout();
	}
	
	public String getText()
	{
		return myStyledText.getText();
	}
	
	public void setAlignment(int alignment)
	{
		// Wrapped text keeps filling the width, so alignment changes are skipped.
		if (myIsWrapped) {
			return;
		}
		myGridData.horizontalAlignment = alignment;
		layout();
	}
	
	public void setFont(Font font)
	{
		myStyledText.setFont(font);
	}
	
	public void setTextStyle(TextStyles style)
	{
		StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		// Covers only the characters present now, so set the text before the style.
		styleRange.length = myStyledText.getCharCount();
		styleRange.fontStyle = (style == TextStyles.BOLD) ? SWT.BOLD : ((style == TextStyles.ITALIC) ? SWT.ITALIC : SWT.NORMAL);
		styleRange.underline = (style == TextStyles.UNDERLINE);
		myStyledText.setStyleRange(styleRange);
		layout();
	}
	
	public void setForeground(Color color)
	{
		myStyledText.setForeground(color);
	}
	
	public Point estimateSize(int wHint, int hHint)
	{
		// Calls the superclass directly to get the real content size, bypassing the height
		// override below.
		return super.computeSize(wHint, hHint, true);
	}
	
	public void setEstimationText(final String estimationText)
	{
		if (estimationText == null) {
			myPreferredSize = null;
		} else { 
			// The sample is set, measured and cleared, so any text shown before is lost; call this
			// before setText. Null removes the fixed height.
			myStyledText.setText(estimationText);
			myPreferredSize = estimateSize(SWT.DEFAULT, SWT.DEFAULT);
			myStyledText.setText("");
		}
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
    {
    	Point result = super.computeSize(wHint, hHint, changed);
        if (myPreferredSize != null) {
        	// Only the height is replaced; the width still follows the current text.
        	result.y = myPreferredSize.y;
        }
        return result;
    }
}
