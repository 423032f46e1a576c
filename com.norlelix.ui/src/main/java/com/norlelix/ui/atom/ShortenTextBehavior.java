/*
 * Shows as much of a text as fits in a control's width, ending a cut text with an ellipsis, and
 * can add a tooltip with the full text that appears only while the text is cut. A hidden twin
 * control, built by createControl inside the parent's outer control, always holds the full text,
 * so computeSize reports the size the whole text would need. Each setText and each resize of the
 * parent's inner control runs updateText. updateText puts the full text in the parent and, if that
 * is too wide, bisects for the longest prefix that still fits with the ellipsis.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * It is useful to add shorten to widget
 * the doesn't support it by it self.
 * <p>
 * The behavior shows only those part of the full
 * text that fit to the control size
 *
 */
public abstract class ShortenTextBehavior {

	public static final String DEFAULT_ELLIPSIS = "...";

	private final ShortableTextControl myParent;
	/**
	 * Hidden, layout-excluded twin that holds the full text and is used only to answer
	 * computeSize.
	 */
	private final ShortableTextControl mySizeComputer;
	private final String myEllipsis;

	private String myText;
	/**
	 * True while the parent shows a cut text; read by isShorten and by the tooltip's show.
	 */
	private boolean myIsShorten;


	public ShortenTextBehavior(ShortableTextControl parent) {
		this(parent, DEFAULT_ELLIPSIS);
	}

	public ShortenTextBehavior(ShortableTextControl parent, String ellipsis) {
		myText = "";
		myIsShorten = false;
		myParent = parent;
		myEllipsis = ellipsis;
		mySizeComputer = createControl(myParent.getOuterControl());
		mySizeComputer.getOuterControl().setVisible(false);
		{
			GridData gridData = new GridData();
			// Exclusion makes a GridLayout parent reserve no cell for the hidden twin.
			gridData.exclude = true;
			mySizeComputer.getOuterControl().setLayoutData(gridData);
		}
		// update text on size change
		myParent.getInnerControl().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateText();
			}
		});
	}

	protected abstract ShortableTextControl createControl(Composite parent);

	public void setFont(Font font) {
		// Only the hidden twin gets the font, so this changes the size that computeSize reports.
		mySizeComputer.getOuterControl().setFont(font);
	}

	public void setText(final String text) {
		myText = text;
		mySizeComputer.setText(myText, myText);
		updateText();
	}

	public String getText() {
		return myText;
	}


	public Point computeSize(int wHint, int hHint, boolean flushCache) {
		return mySizeComputer.getOuterControl().computeSize(wHint, hHint, flushCache);
	}

	private void updateText() {
		Point containerSize = myParent.getInnerControl().getSize();
		Composite wrapper = myParent.getOuterControl();
		// Redraw is suspended so the probe texts set during bisection are never painted.
		wrapper.setRedraw(false);
		myIsShorten = false;
		myParent.setText(myText, myText);

		// Bisection runs only when the full text is wider than the container; the height hint
		// keeps the measurement at the current height.
		if (myText.length() > 0 /* bisection */
			&& myParent.getInnerControl().computeSize(SWT.DEFAULT, containerSize.y, true).x > containerSize.x) {
			// The prefix ending at endIndex, plus the ellipsis, is too wide; the prefix ending at
			// beginIndex is taken to fit. For 10 chars: a 5-char probe fits (begin 4), a 7-char
			// probe is too wide (end 6), a 6-char probe fits (begin 5), and the loop ends with
			// that 6-char probe already shown. For 1 or 2 chars the loop never runs and a 1-char
			// prefix is shown.
			int beginIndex = 0;
			int endIndex = myText.length() - 1;
			boolean updateText = true;
			while (endIndex - beginIndex > 1) {
				int middleIndex = (beginIndex + endIndex) / 2;
				setShortenText(myText.substring(0, middleIndex + 1));
				boolean moreThanContainer =
					myParent.getInnerControl().computeSize(SWT.DEFAULT, containerSize.y, true).x > containerSize.x;
				updateText = moreThanContainer;
				if (moreThanContainer) {
					endIndex = middleIndex;
				} else {
					beginIndex = middleIndex;
				}
			}

			// A final set is needed only when the last probe was too wide; if it fit, that probe
			// is already the shown text.
			if (updateText) {
				setShortenText(myText.substring(0, beginIndex + 1)); // show shorter string
			}
		}
		wrapper.setRedraw(true);
	}

	private void setShortenText(String text) {
		myIsShorten = true;
		myParent.setText(text + myEllipsis, text);
	}

	public boolean isShorten() {
		return myIsShorten;
	}

	public void createTooltip() {
		ToolTipProvider.getInstance().addRequestor(
			new ToolTipRequestorBase() {

				@Override
				public Control asControl() {
					return myParent.getOuterControl();
				}

				@Override
				public int getDelay() {
					return DEFAULT_DELAY_MSEC;
				}

				@Override
				public String getText() {
					return myText;
				}

				@Override
				public boolean show() {
					return myIsShorten;
				}

				@Override
				public boolean apply2hierarchy() {
					return true;
				}
			}
		);
	}
}
