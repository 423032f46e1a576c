/*
 * Canvas label that draws its text with a transparent background, aligned left, right or centre,
 * and sizes itself to the text extent. A GC on the canvas, kept for the widget's lifetime,
 * measures text in the current font and is disposed with the widget.
 */
package com.norlelix.ui.atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ManualDrawnLabel extends Canvas implements IManualDrawnLabel {
	private final GC myEstimatorGC;
	private String myText = "";
	private int myAlignment = SWT.LEFT;
	/**
	 * SWT.DEFAULT leaves text antialiasing at the platform setting.
	 */
	private int myAntialiasing = SWT.DEFAULT;

	public ManualDrawnLabel(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
		// setFont must keep this GC's font in step, or the measured sizes and alignment drift from
		// what paint draws.
		myEstimatorGC = new GC(this);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				myEstimatorGC.dispose();
			}
		});
	}
	
	public Control asControl() {
		return this;
	}
	
	private void onPaint(PaintEvent e) {
		int x;
		switch (myAlignment) {
			case SWT.RIGHT:
				// For example, a width of 100 and text 40 wide gives x = 60; text wider than the
				// control gives a negative x and is clipped on the left.
				x = getSize().x - getTextSize().x;
				break;
			case SWT.CENTER:
				x = (getSize().x - getTextSize().x) / 2;
				break;
			default:
				// Any other alignment value falls back to left.
				x = 0;
		}
		e.gc.setTextAntialias(myAntialiasing);
		// The true flag draws transparently, so the canvas background shows behind the glyphs.
		e.gc.drawText(myText, x, 0, true);
	}
	
	public void setText(String text) {
		myText = text;
		// Only repaints: the preferred size changes but no layout is requested, so the parent must
		// re-lay out to fit a new width.
		redraw();
	}
	
	public String getText() {
		return myText;
	}
	
	public void setAlignment(int alignment) {
		myAlignment = alignment;
		redraw();
	}
	
	private Point getTextSize() {
		return myEstimatorGC.textExtent(myText);
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		// getFont returns the font actually applied, which is the default one when null was
		// passed.
		myEstimatorGC.setFont(getFont());
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point result = getTextSize();
		// Each non-default hint overrides the measured text size in that dimension.
		if (wHint != SWT.DEFAULT) result.x = wHint;
		if (hHint != SWT.DEFAULT) result.y = hHint;
		return result;
	}
	
	public void setAntialiasing(int antialiasing) {
		// No redraw here; the setting takes effect on the next paint.
		myAntialiasing = antialiasing;
	}
}
