/*
 * Shows two strings on one CLabel line with dots between them filling the width. setText(left,
 * right) stores the pair and recomputes the padded text, and each resize recomputes it for the new
 * width. The inherited single-string setText is rejected.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class DotPaddedLabel extends CLabel {
	private static final int CLABEL_INDENT = 3;
	private static final String DOT = ".";

	/**
	 * Flags passed to every textExtent call, so left, right and dot widths are measured the same
	 * way.
	 */
	private static int CLABEL_DRAW_FLAGS = SWT.DRAW_TAB | SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER;

	private String myLeft = "";
	private String myRight = "";

	public DotPaddedLabel(Composite parent, int style) {
		super(parent, style);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateDotPadding();				
			}
		});
	}

	@Override
	public void setText(String text) {
		throw new UnsupportedOperationException("Use setText(String, String) instead");
	}

	public void setText(String left, String right) {
		left = safeString(left);
		right = safeString(right);
		// Skips measuring when neither string changed; null and empty count as the same.
		if (!left.equals(myLeft) || !right.equals(myRight)) {
			myLeft = left;
			myRight = right;
			updateDotPadding();
		}
	}

	private void updateDotPadding() {
		if (myLeft.isEmpty() && myRight.isEmpty()) {
			super.setText("");
			return;
		}

		Rectangle rect = getClientArea();
		final int availableWidth = rect.width - 2 * CLABEL_INDENT;
		String paddedText;
		GC gc = new GC(this);
		Point leftSize = gc.textExtent(myLeft, CLABEL_DRAW_FLAGS);
		Point rightSize = gc.textExtent(myRight, CLABEL_DRAW_FLAGS);
		// When both texts do not fit, they are joined with no dots between them.
		if (leftSize.x + rightSize.x > availableWidth) {
			paddedText = myLeft + myRight;
		} else {
			Point dotSize = gc.textExtent(DOT, CLABEL_DRAW_FLAGS);
			// Integer division rounds down, so the dots never exceed the free width. For example,
			// width 200 gives 194 available; with left 50, right 40 and a 4-pixel dot, (194-90)/4
			// = 26 dots.
			int dotCount = (availableWidth - rightSize.x - leftSize.x) / dotSize.x;
			paddedText = addDotPadding(myLeft, dotCount, myRight);
		}
		gc.dispose();

		super.setText(paddedText);
	}

	private static String safeString(String value) {
		return (value == null) ? "" : value;
	}

	private static String addDotPadding(String left, final int dots, String right) {
		StringBuffer result = new StringBuffer(left);
		for (int i = 0; i < dots; i++) {
			result.append(DOT);
		}
		result.append(right);
		return result.toString();
	}

}
