/*
 * Draws a rounded, optionally shadowed frame around a content control, and optionally a smaller
 * tab-like frame around a top control. Both controls must be direct children of this canvas. A
 * hidden panel with a grid layout holds two placeholder composites. layout() sizes that panel to
 * the canvas and lays it out; the panel then copies each placeholder's location and size onto its
 * real control and repaints the canvas. The paint listener reads the same placeholder geometry to
 * place both frames, and resizing the canvas reruns the whole chain.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Holder extends Canvas implements AmsterdamColors.CommonConfig {
	
	/**
	 * Pixel sizes: border plus margin give the 11-pixel inset from getMarginWidth, the shadow is
	 * reserved only when shadowed, and CORNERS is both the painter's rounding and extra spacing
	 * between the places.
	 */
	private static final int BORDER_WIDTH = 1;
	private static final int SHADOW_WIDTH = 5;
	private static final int MARGIN_WIDTH = 10;
	private static final int CORNERS = 10;
	
	private Control myTopControl = null;
	private Control myContentControl = null;
	/**
	 * Placeholders whose geometry is copied onto myTopControl and myContentControl; they live
	 * inside the hidden panel.
	 */
	private Place myTopPlace;
	private Place myContentPlace;
	private final boolean myTopOverContent;
	/**
	 * Width of the spacer columns on each side of the top place; a negative value switches to a
	 * single centred column (see fillTop).
	 */
	private final int myTopMarginWidth;
	private final boolean myShadowed;
	/**
	 * Never shown, it only computes geometry. Only its size is ever set, so it stays at the canvas
	 * origin and placeholder coordinates are also canvas coordinates.
	 */
	private Composite myPlacesPanel;
	private AmsterdamConfig myConfig;
	
	public Holder(Composite parent, AmsterdamConfig config, boolean topOverContent, int topMarginWidth, boolean shadowed) {
		super(parent, SWT.DOUBLE_BUFFERED);
		myConfig = config;
		
		myTopOverContent = topOverContent;
		myTopMarginWidth = topMarginWidth;
		myShadowed = shadowed;
		
		createStructure(this);
	}
	
	private void createStructure(Composite parent) {
		// After the grid places the placeholders, geometry is pushed to both controls explicitly,
		// because a newly set control gets no move or resize event when its placeholder does not
		// change.
		myPlacesPanel = new Composite(parent, SWT.NONE) {
			public void layout() {
				super.layout();
				myTopPlace.onMove();
				myContentPlace.onMove();
				myTopPlace.onResize();
				myContentPlace.onResize();
				
				// Frames are painted from placeholder positions, so every layout forces a repaint.
				parent.redraw();
			}
		};
		myPlacesPanel.setVisible(false);
		createPlaces(myPlacesPanel);
		
		parent.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				Holder.this.layout();
			}
		});
		
		// Built once with the colours read at creation and shared by the body frame and the top
		// frame.
		final RoundedShadowedRectanglePainter roundedShadowedRectanglePainter =
			new RoundedShadowedRectanglePainter(
					getBackgroundColor(),
					getBorderColor(),
					getShadowColor(),
					BORDER_WIDTH,
					SHADOW_WIDTH,
					CORNERS
				);

		parent.setBackground(getBackgroundColor());
		// Children inherit the frame background so they sit on the painted fill.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setAntialias(SWT.ON);
				
				// Below-content mode: the top frame is painted first so the body frame drawn next
				// covers its lower edge.
				if (!myTopOverContent && myTopPlace.hasControl()) {
					drawTopBorder(e.gc);
				}
				
				// The body frame starts one margin above the content place; in over-content mode
				// it starts about halfway up instead. For example, content y 60 and shadowed gives
				// (60 - 11 - 5) / 2 + 1 = 23, so the top frame overlaps it.
				int top = myContentPlace.getLocation().y - getMarginWidth();
				if (myTopOverContent) {
					top -= getShadowWidth();
					top /= 2;
					top++;
				}
				
				roundedShadowedRectanglePainter.draw(e.gc, 0, top, parent.getSize().x - getShadowWidth(), parent.getSize().y - top - getShadowWidth(), myShadowed);
				
				// Over-content mode paints the top frame last so it lies on top of the body frame.
				if (myTopOverContent && myTopPlace.hasControl()) {
					drawTopBorder(e.gc);
				}
			}

			private void drawTopBorder(GC gc) {
				if (topControlVisible) {
					// In below-content mode the height gains CORNERS so the top frame's rounded
					// lower corners reach under the body frame and are hidden by it.
					int height = myTopPlace.getSize().y + 2*getMarginWidth() + (myTopOverContent ? 0 : CORNERS);
					
					roundedShadowedRectanglePainter.draw(gc, myTopPlace.getLocation().x - getMarginWidth(), 0, myTopPlace.getSize().x + 2*getMarginWidth(), height, myShadowed);
				}
			}
		});
	}
	
	/**
	 * Read at paint time; it suppresses the top frame even while a top control is set.
	 */
	boolean topControlVisible = true;
	
	/**
	 * Also hides the control itself; laying out the panel triggers the repaint that drops or
	 * restores the top frame.
	 */
	public void setTopControlVisible(boolean visible) {
		topControlVisible = visible;
		if (myTopControl != null) {
			myTopControl.setVisible(visible);
		}
		myPlacesPanel.layout();
	}
	
	private int getMarginWidth() {
		return MARGIN_WIDTH + BORDER_WIDTH;
	}
	
	private boolean fillTop() {
		if (myTopMarginWidth >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private int getShadowWidth() {
		return myShadowed ? SHADOW_WIDTH : 0;
	}
	
	private void createPlaces(Composite parent) {
		// With fillTop the grid has three columns, fixed spacers of myTopMarginWidth around a
		// stretching top place; otherwise there is one column with the top place centred.
		GridLayout gridLayout = new GridLayout(fillTop() ? 3 : 1, false);
		gridLayout.marginWidth = getMarginWidth();
		// Shadow room is added only on the right and bottom, where the painter draws the shadow.
		gridLayout.marginRight = getShadowWidth();
		gridLayout.marginHeight = getMarginWidth();
		gridLayout.marginBottom = getShadowWidth();
		// Gap between the top and content places. For example, shadowed over-content gives 11 + 5
		// + 10 = 26 pixels, leaving room for both frames' margins and corners.
		gridLayout.verticalSpacing = getMarginWidth() + (myTopOverContent ? getShadowWidth() : 0) + CORNERS;
		gridLayout.horizontalSpacing = 0;
		parent.setLayout(gridLayout);
		
		if (fillTop()) {
			Composite leftTopMargin = new Composite(parent, SWT.NONE);
			GridData gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
			gridData.widthHint = myTopMarginWidth;
			// Zero height so the spacers only reserve width.
			gridData.heightHint = 0;
			leftTopMargin.setLayoutData(gridData);
		}
		
		GridData gridData = new GridData(fillTop() ? SWT.FILL : SWT.CENTER, SWT.TOP, true, false);
		// Both places pass true, so an empty place keeps a Composite's default size instead of
		// collapsing to 0 by 0.
		myTopPlace = new Place(parent, true) {
			@Override protected Control getControl() {
				return myTopControl;
			}
		};
		myTopPlace.setLayoutData(gridData);
		
		if (fillTop()) {
			Composite rightTopMargin = new Composite(parent, SWT.NONE);
			gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
			gridData.widthHint = myTopMarginWidth;
			gridData.heightHint = 0;
			rightTopMargin.setLayoutData(gridData);
		}
		
		// The content place spans every column and takes all remaining space.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, fillTop() ? 3 : 1, 1);
		myContentPlace = new Place(parent, true) {
			@Override protected Control getControl() {
				return myContentControl;
			}
		};
		myContentPlace.setLayoutData(gridData);
	}
	
	/**
	 * The preferred size is the grid's, which includes margins, spacing and the controls' own
	 * preferred sizes reported through the placeholders.
	 */
	public Point computeSize(int wHint, int hHint) {
		return myPlacesPanel.computeSize(wHint, hHint);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return myPlacesPanel.computeSize(wHint, hHint, changed);
	}
	
	/**
	 * The control must already be a child of this canvas because it is positioned in canvas
	 * coordinates; a null argument fails on getParent. It takes on the current top visibility
	 * before layout.
	 */
	public void setTopControl(Control topControl) {
		if (topControl.getParent() != this) {
			throw new RuntimeException("topControl should be a child of the Holder");
		}
		myTopControl = topControl;
		myTopControl.setVisible(topControlVisible);
		layout();
	}
	
	public void setContentControl(Control contentControl) {
		if (contentControl.getParent() != this) {
			throw new RuntimeException("contentControl should be a child of the Holder");
		}
		myContentControl = contentControl;
		layout();
	}
	
	private abstract class Place extends Composite {
		
		private final boolean myNoControlCollapse;
		private final Place mySelf;
		
		public Place(Composite parent, boolean noControlCollapse) {
			super(parent, SWT.NONE);
			myNoControlCollapse = noControlCollapse;
			mySelf = this;
			// Keeps the control tracking the placeholder whenever the grid moves or resizes it.
			addControlListener(new ControlListener() {
				public void controlMoved(ControlEvent e) {
					onMove();
				}
				public void controlResized(ControlEvent e) {
					onResize();
				}
			});
		}
		
		public void onMove() {
			if (hasControl()) {
				getControl().setLocation(mySelf.getLocation());
			}
		}
		
		public void onResize() {
			if (hasControl()) {
				getControl().setSize(mySelf.getSize());
			}
		}
		
		public boolean hasControl() {
			if (getControl() != null) {
				return true;
			} else {
				return false;
			}
		}
		
		public Point computeSize(int wHint, int hHint) {
			// A placeholder reports its control's preferred size, so the grid sizes each place
			// around the real control.
			return hasControl() ? getControl().computeSize(wHint, hHint) : (myNoControlCollapse ? super.computeSize(wHint, hHint) : new Point(0, 0));
		}
		
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return hasControl() ? getControl().computeSize(wHint, hHint, changed) : (myNoControlCollapse ? super.computeSize(wHint, hHint, changed) : new Point(0, 0));
		}
		
		protected abstract Control getControl();
	}
	
	/**
	 * Entry point for the setters and the resize listener; the panel must match the canvas size
	 * before it is laid out.
	 */
	public void layout() {
		myPlacesPanel.setSize(getSize());
		myPlacesPanel.layout();
	}
	
	private Color getBackgroundColor() {
		return myConfig.getColors().get("common.background");
	}
	
	private Color getBorderColor() {
		return myConfig.getColors().get("common.border");
	}
	
	private Color getShadowColor() {
		return myConfig.getColors().get("common.shadow");
	}
}
