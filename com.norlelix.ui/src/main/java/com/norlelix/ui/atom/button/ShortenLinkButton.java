/*
 * A link button that shows text shortened to fit, delegating the text handling, sizing and tooltip
 * to a ShortenTextBehavior. Plain text or HTML can be set; for HTML, the decoded style ranges are
 * kept and re-applied to the visible link after every underline update and every setRedraw(true),
 * clipped to the part of the original text that is still shown. The behavior hands text back
 * through ShortableLinkButtonAdapter, which records that shown part in the shared
 * myTextOriginalPart field.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.ShortableTextControl;
import com.norlelix.ui.atom.ShortenTextBehavior;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.LinkedList;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ShortenLinkButton extends LinkButton {

	private ShortenTextBehavior myBehavior;
	/**
	 * Null after setText and non-null after setStyledText; updateUnderline applies extra ranges
	 * only in the second case.
	 */
	private LinkedList<StyleRange> myStyles;
	/**
	 * Length of the original text still shown after shortening; every adapter of this button
	 * writes it, including those built by createControl.
	 */
	private String myTextOriginalPart = "";

    public ShortenLinkButton(Composite parent, final AmsterdamConfig config, final boolean underlined, final boolean wrap) {
        super(parent, config, underlined, wrap);
		
		// The behavior wraps this button and can build further link buttons with the same config,
		// underline and wrap settings through createControl.
		myBehavior = new ShortenTextBehavior(new ShortableLinkButtonAdapter(this)) {
			@Override
			protected ShortableTextControl createControl(Composite parent) {
				return new ShortableLinkButtonAdapter(new LinkButton(parent, config, underlined, wrap));
			}
		};
		
	}
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        myBehavior.setFont(font);
    }

    @Override
	public void setText(String text) {
		myStyles = null;
		doSetText(text);
	}
	
    public void setStyledText(String html) {
		myStyles = new LinkedList<StyleRange>();
		doSetText(Escaper.getInstance().decodeHtml(html, myStyles));
	}

	private void doSetText(String text) {
		myBehavior.setText(text);
		// Empty text disables the button.
		innerSetEnabled(text.length() != 0);
	}

	@Override
	protected void updateUnderline() {
		super.updateUnderline();
		
		if (myStyles == null) return;
		
		for (StyleRange styleRange : myStyles) {
			// Ranges starting past the shown part are dropped, and the loop stops at the first
			// one. A range reaching past the end is cut: with a shown part of length 10, start 6
			// and length 8 becomes length 4.
			if (styleRange.start >= myTextOriginalPart.length()) break;
			
			StyleRange style2set = (StyleRange)styleRange.clone();
			if (style2set.start + style2set.length > myTextOriginalPart.length()) {
				style2set.length = myTextOriginalPart.length() - style2set.start;
			}
			// On an underlined button each styled range follows the enabled state, so a disabled
			// button shows no underline there.
			if ( isUnderlined() ) {
			    style2set.underline = isEnabled();
			}
			
			getLink().setStyleRange(style2set);
		}
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return myBehavior.computeSize(wHint, hHint, changed);
	}
	
	@Override
	public void setRedraw(boolean redraw) {
		super.setRedraw(redraw);
		// Styles are re-applied when redraw is turned back on.
		if (redraw) {
			updateUnderline();
		}
	}
	
	public void createTooltip() {
		myBehavior.createTooltip();
	}
	
	private class ShortableLinkButtonAdapter implements ShortableTextControl {

		private final LinkButton myLinkButton;

		public ShortableLinkButtonAdapter(LinkButton linkButton) {
			myLinkButton = linkButton;
		}

		public void setText(String text, String originalPart) {
			myTextOriginalPart = originalPart;
			myLinkButton.getLink().setText(text);
		}

		public Control getInnerControl() {
			return myLinkButton.getLink();
		}

		public Composite getOuterControl() {
			return myLinkButton;
		}

	}

}
