/*
 * Draws a custom scrollbar: two arrow buttons around a canvas trough whose thumb is painted from a
 * selection counted in abstract points. setValues sets the total points, the thumb's point span,
 * the selection and the page sizes, and updateThumb turns these into pixels at every paint. Arrow
 * buttons step by one point, the wheel by one per three units, pressing in the trough before or
 * after the thumb pages repeatedly through a timed spinner, and pressing on the thumb drags it,
 * mapping pixels back to points. Every selection change passes through doSetSelection, which
 * repaints and notifies the ScrollListener.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.ScrollListener;
import com.norlelix.ui.atom.button.ImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ManualDrawnScroll extends Composite implements AmsterdamImages.Scroll, AmsterdamColors.CommonConfig, AmsterdamColors.ScrollConfig 
{
	private static final int SPACING                         = 2;
	private static final int SCROLL_PANEL_WIDTH              = 16;
	private static final int CORNERS                         = 2;
	private static final int THUMB_BORDER_WIDTH              = 2;
	private static final int THUMB_MIN_LENGTH                = 10;
	/**
	 * Used as both Spinner arguments for repeated paging.
	 */
	private static final int SPINNING_DELAY                  = 200;
	
	private final boolean myIsHorizontal;
	private final AmsterdamConfig myConfig;

	private final ImageDrawnButton myBackwardButton;
	private final ImageDrawnButton myForwardButton;
	private Canvas myScrollPanel;
	
	/**
	 * Thumb position and length in pixels along the trough, recomputed by updateThumb from the
	 * point fields below.
	 */
	private int myThumbPixelBegin      = 0;
	private int myThumbPixelLength     = 0;
	/**
	 * Selection in points, kept within 0..getMaxSelectionPoint() by setValues and the move
	 * methods.
	 */
	private int mySelectionPoint       = 0;
	private int myThumbPointCount      = THUMB_MIN_LENGTH;
	private int myTotalPointCount      = 100;
	/**
	 * Page sizes in points for backward and forward paging; setValues keeps them at 1 or more.
	 */
	private int myBackwardPage         = 1;
	private int myForwardPage          = 1;
	/**
	 * Mouse position along the scroll axis; -1 until the first move or press, which keeps the
	 * backward page area inactive.
	 */
	private int myCurrentMousePixel    = -1;
	
	private boolean myIsDragThumb           = false;
	/**
	 * Mouse pixel and selection at press time; a drag offsets the thumb from where that selection
	 * would place it.
	 */
	private int myDragStartMousePixel    = -1;
	private int myDragStartSelectionPoint = -1;
    private ScrollListener myScrollListener    = ScrollListener.NULL;
    private PageScroller myBackwardPageScroller = new PageScroller() 
    {
		protected boolean activateCondition() 
		{
			// True while the mouse lies in the trough before the thumb.
			if (myCurrentMousePixel >= 0 && myCurrentMousePixel < myThumbPixelBegin) {
				return true;
			}
			return false;
		}

		protected void scrollPage(Runnable onSelectionChanged) 
		{
			pageBackward(onSelectionChanged);
		}
	};
	private PageScroller myForwardPageScroller  = new PageScroller() 
	{
		protected boolean activateCondition() 
		{
			// True while the mouse lies between the thumb's end and the trough's end.
			if (    myCurrentMousePixel >= myThumbPixelBegin + myThumbPixelLength 
				 && myCurrentMousePixel < getTotalLength()) 
			{
				return true;
			}
			return false;
		}

		protected void scrollPage(Runnable onSelectionChanged) 
		{
			pageForward(onSelectionChanged);
		}
	};
	
	public ManualDrawnScroll(Composite parent, AmsterdamConfig config, boolean isHorizontal) 
	{
		super(parent, SWT.NONE);
		myConfig       = config;
		myIsHorizontal = isHorizontal;
		
		// Three columns put backward button, panel and forward button in one row; one column
		// stacks them, so the creation order below sets their order.
		GridLayout gridLayout = new GridLayout(myIsHorizontal ? 3 : 1, false);
		gridLayout.marginWidth      = 0;
		gridLayout.marginHeight     = 0;
		gridLayout.horizontalSpacing    = SPACING;
		gridLayout.verticalSpacing  = SPACING;
		setLayout(gridLayout);
		setBackground(getBackgroundColor());
		
		myBackwardButton = new ImageDrawnButton(this, SWT.ARROW, myConfig) {
			protected String getBasicImageName () { return myIsHorizontal ? "scroll.left-arrow"         : "scroll.up-arrow"; }
			protected String getHoverImageName () { return myIsHorizontal ? "scroll.left-arrow.hover"   : "scroll.up-arrow.hover"; }
			protected String getPressedImageName  () { return myIsHorizontal ? "scroll.left-arrow.pressed" : "scroll.up-arrow.pressed"; }		
		};
		myBackwardButton.setLayoutData( new GridData(
				myIsHorizontal ? SWT.LEFT : SWT.CENTER, myIsHorizontal ? SWT.CENTER : SWT.TOP, false, false));
		myBackwardButton.setButtonListener(new ButtonListener() {
			public void buttonPressed    () { stepBackward(); }
		});
		
		createScrollPanel();
		
		myForwardButton = new ImageDrawnButton(this, SWT.ARROW, myConfig) {
			protected String getBasicImageName () { return myIsHorizontal ? "scroll.right-arrow"         : "scroll.down-arrow"; }
			protected String getHoverImageName () { return myIsHorizontal ? "scroll.right-arrow.hover"   : "scroll.down-arrow.hover"; }
			protected String getPressedImageName  () { return myIsHorizontal ? "scroll.right-arrow.pressed" : "scroll.down-arrow.pressed"; }		
		};
		myForwardButton.setLayoutData( new GridData(
				myIsHorizontal ? SWT.RIGHT : SWT.CENTER, myIsHorizontal ? SWT.CENTER : SWT.BOTTOM, false, false));
		myForwardButton.setButtonListener(new ButtonListener() {
			public void buttonPressed    () { stepForward(); }
		});
	}
	
	private void createScrollPanel()
	{
		myScrollPanel = new Canvas (this, SWT.DOUBLE_BUFFERED) {
				// Fixes only the cross-axis thickness at 16 pixels; -1 leaves the long axis to the
				// layout, which fills it through the GridData.
				public Point computeSize (int wHint, int hHint) {
					return new Point(myIsHorizontal ? -1 : SCROLL_PANEL_WIDTH, myIsHorizontal ? SCROLL_PANEL_WIDTH : -1);
				}
				
				// Layouts call this overload, so it returns the same fixed size.
				public Point computeSize (int wHint, int hHint, boolean changed) {
					return computeSize(wHint, hHint);
				}
			};
		myScrollPanel.setLayoutData(new GridData(myIsHorizontal ? SWT.FILL : SWT.CENTER, myIsHorizontal ? SWT.CENTER : SWT.FILL, myIsHorizontal, !myIsHorizontal));
		myScrollPanel.setBackground(getBackgroundFillColor());
		myScrollPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});
		myScrollPanel.addMouseMoveListener(new MouseMoveListener () {
			public void mouseMove (MouseEvent e) { 
				onMouseMove(e);
			}
		});
		myScrollPanel.addMouseListener(new MouseAdapter() {
			public void mouseDown (MouseEvent e) {
				// Only the first mouse button pages or drags.
				if (e.button == 1) { 
					onMouseDown(e); 
				}
			}
			public void mouseUp   (MouseEvent e) {
				if (e.button == 1) {
					onMouseUp();
				}
			}
		});
	}
	
	private void onPaint(GC gc)
	{
		// Recomputed at each paint so the thumb follows the panel's current size.
		updateThumb();
		
		Point size = myScrollPanel.getSize();
		gc.setForeground(myConfig.getColors().get("scroll.background.border"));
	    // Trough outline; the -1 keeps the right and bottom edges inside the panel.
	    gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, CORNERS, CORNERS);
		
	    gc.setBackground(myConfig.getColors().get("scroll.foreground.border.spacing"));
	    
	    int thumbX      = myIsHorizontal ? myThumbPixelBegin : 0;
	    int thumbY      = myIsHorizontal ? 0                 : myThumbPixelBegin;
	    int thumbWidth  = myIsHorizontal ? myThumbPixelLength : size.x;
	    int thumbHeight = myIsHorizontal ? size.y             : myThumbPixelLength;
	    gc.fillRoundRectangle(thumbX, thumbY, thumbWidth, thumbHeight, CORNERS, CORNERS);
	    
	    gc.setForeground(myConfig.getColors().get("scroll.foreground.border.outer"));
	    gc.drawRoundRectangle(
	    		thumbX,
	    		thumbY,
	    		thumbWidth  - 1, 
	    		thumbHeight - 1, CORNERS, CORNERS);
	    
	    // The inner fill is inset by THUMB_BORDER_WIDTH on every side, leaving a ring in the
	    // spacing colour around it.
	    gc.setBackground(myConfig.getColors().get("scroll.foreground.fill"));
	    gc.fillRectangle(
	    		thumbX + THUMB_BORDER_WIDTH,
	    		thumbY + THUMB_BORDER_WIDTH,
	    		thumbWidth  - 2 * THUMB_BORDER_WIDTH, 
	    		thumbHeight - 2 * THUMB_BORDER_WIDTH);
	    gc.setForeground(myConfig.getColors().get("scroll.foreground.border.inner"));
	    gc.drawRectangle(
	    		thumbX + THUMB_BORDER_WIDTH,
	    		thumbY + THUMB_BORDER_WIDTH,
	    		thumbWidth  - 2 * THUMB_BORDER_WIDTH - 1, 
	    		thumbHeight - 2 * THUMB_BORDER_WIDTH - 1);
	}
    
    private void onMouseMove(MouseEvent e)
    {
    	myCurrentMousePixel = getEventPixel(e);
    	if (myIsDragThumb) {
    		updateThumb();
    		// Example: max begin 160, max selection 80, thumb at pixel 81: 160 / 160 adds 1, so
    		// (81 + 1) * 80 / 160 gives selection 41.
    		int selection = myThumbPixelBegin == getThumbMaximumPixelBegin() 
    				? getMaxSelectionPoint() // Thumb is at the end of its range, so select the last point
    				: (myThumbPixelBegin + getThumbMaximumPixelBegin() / (getMaxSelectionPoint() * 2))  
    				  * getMaxSelectionPoint() / getThumbMaximumPixelBegin(); // Map the pixel to a point, shifted ahead by half a point for rounding
    		if (selection > getMaxSelectionPoint()) {
    			selection = getMaxSelectionPoint();
    		}
    		doSetSelection(selection, null);
    		myScrollPanel.redraw();
    	} else {
    		// Without a drag, any running page scroller pauses or resumes as the mouse leaves or
    		// re-enters its area.
    		myBackwardPageScroller.update(e);
    		myForwardPageScroller.update(e);
    	}
    }
    
    private void onMouseDown(MouseEvent e)
    {
    	myCurrentMousePixel  = getEventPixel(e);
    	// Backward is tried first; a press on neither side of the thumb lies on the thumb, so a
    	// drag starts.
    	if (!myBackwardPageScroller.start() && !myForwardPageScroller.start()) {
    		myIsDragThumb            = true;
    		myDragStartMousePixel    = getEventPixel(e);
    		myDragStartSelectionPoint = mySelectionPoint;
    	}
    }
    
    private void onMouseUp()
    {
    	// Ends the drag and any paging; the redraw makes updateThumb place the thumb from the
    	// selection again instead of from the mouse.
    	myIsDragThumb = false;
    	myBackwardPageScroller.stop();
    	myForwardPageScroller.stop();
    	myScrollPanel.redraw();
    }
    
    private void updateThumb()
    {
    	// Thumb length follows its share of points: a 200-pixel trough with 20 of 100 points gives
    	// 40 pixels; zero points makes it fill the trough, and it is at least THUMB_MIN_LENGTH.
    	myThumbPixelLength = myTotalPointCount == 0 ? getTotalLength() : getTotalLength() * myThumbPointCount / myTotalPointCount;
    	if (myThumbPixelLength < THUMB_MIN_LENGTH) {
    		myThumbPixelLength = THUMB_MIN_LENGTH;
    	}
    	if (myIsDragThumb) {
    		// During a drag, start where the press-time selection placed the thumb and add the
    		// mouse travel since the press.
    		int thumbPixelStart = getMaxSelectionPoint() == 0 ? 0 : getThumbMaximumPixelBegin() * myDragStartSelectionPoint / getMaxSelectionPoint(); 
    		myThumbPixelBegin   = thumbPixelStart + (myCurrentMousePixel - myDragStartMousePixel);
    		if (myThumbPixelBegin < 0) {
    			myThumbPixelBegin = 0;
    		}
    	} else {
    		// Example: max begin 160, max selection 80, selection 40 gives pixel 80.
    		myThumbPixelBegin = getMaxSelectionPoint() == 0 ? 0 : getThumbMaximumPixelBegin() * mySelectionPoint / getMaxSelectionPoint();  
    	}
    	// Clamps the thumb at the trough end and, without a drag, pins it there when the last
    	// point is selected.
    	if (    myThumbPixelBegin > getThumbMaximumPixelBegin() 
    		 || (!myIsDragThumb && mySelectionPoint == getMaxSelectionPoint()))
    	{
    		myThumbPixelBegin = getThumbMaximumPixelBegin();
    	}
    }

	private int getTotalLength() {
		return myIsHorizontal ? myScrollPanel.getSize().x : myScrollPanel.getSize().y;
	}

	private int getThumbMaximumPixelBegin() 
	{
		return getTotalLength() - myThumbPixelLength;
	}
	
    private int getMaxSelectionPoint()
    {
    	// Highest selection; e.g. 100 points with a 20-point thumb gives 80.
    	return myTotalPointCount - myThumbPointCount;
    }
    
    private void stepBackward()
    {
    	moveBackward(1, null);
    }
    
    private void stepForward()
    {
    	moveForward(1, null);
    }
    
    private void doSetSelection(int selection, Runnable onSelectionChanged) 
    {
    	// Does nothing when the value is unchanged or the scroll is hidden, so the listener hears
    	// of neither.
    	if (!(mySelectionPoint != selection && isVisible())) { return; }
    	mySelectionPoint = selection;
    	myScrollPanel.redraw();
    	// Paints before the callback and the listener run.
    	myScrollPanel.update();
        if (onSelectionChanged != null) {
        	onSelectionChanged.run();
        }
        myScrollListener.scrollPositionChanged(mySelectionPoint);
    }
    
    private void moveBackward(int offset, Runnable onSelectionChanged)
    {
    	if (!(mySelectionPoint > 0)) { return; }
    	// Steps back by offset, stopping at 0; e.g. selection 3 with offset 5 gives 0.
    	doSetSelection(mySelectionPoint - offset > 0 ? mySelectionPoint - offset : 0, onSelectionChanged);
    }
    
    private void moveForward(int offset, Runnable onSelectionChanged)
    {
    	if (!(mySelectionPoint < getMaxSelectionPoint())) { return; }
    	// Steps forward by offset, stopping at the maximum selection.
    	doSetSelection(mySelectionPoint + offset < getMaxSelectionPoint() ? mySelectionPoint + offset : getMaxSelectionPoint(), onSelectionChanged);
    }
    
    public void pageBackward()
    {
    	// Public paging acts only while the scroll is visible.
    	if (!getVisible()) { }else {
    		pageBackward(null);
    	}
    }
    
    public void pageForward()
    {
    	if (!getVisible()) { }else {
    		pageForward(null);
    	}
    }
    
    private void pageBackward(Runnable onSelectionChanged)
    {
    	moveBackward(myBackwardPage, onSelectionChanged);
    }
    
    private void pageForward(Runnable onSelectionChanged)
    {
    	moveForward(myForwardPage, onSelectionChanged);
    }
	
    public void setScrollListener(ScrollListener scrollListener)
    {
    	myScrollListener = scrollListener;
    }
    
	public void setValues(int selection, int thumb, int total, int upPage, int downPage) 
	{
		// Negative totals are ignored and leave every value as it was.
		if (total < 0) { return; }
		myTotalPointCount = total;
		// A thumb outside 0..total spans all points and resets the selection to 0; e.g. thumb 120
		// of 100 leaves nothing to scroll.
		if (thumb > total || thumb < 0) {
			myThumbPointCount = total;
			mySelectionPoint  = 0;
		} else {
			myThumbPointCount = thumb;
			// Otherwise the selection is clamped into 0..total-thumb.
			if (selection > getMaxSelectionPoint()) {
				mySelectionPoint = getMaxSelectionPoint();
			} else if (selection < 0) {
				mySelectionPoint = 0;
			} else {
				mySelectionPoint = selection;
			}
		}
		myBackwardPage = upPage   < 1 ? 1 : upPage;
		myForwardPage  = downPage < 1 ? 1 : downPage;
		
		myScrollPanel.redraw();
	}
	
	private int getEventPixel(MouseEvent e)
	{
		return myIsHorizontal ? e.x : e.y;
	}
	
	private Color getBackgroundColor()
	{
		return myConfig.getColors().get("common.background");
	}
	
	private Color getBackgroundFillColor()
	{
		return myConfig.getColors().get("scroll.background.fill");
	}
	
    public void processMouseWheel(Event event)
    {
    	// One scroll step per three wheel units, rounded away from zero, so -1 gives -1 as +1 gives 1
    	int offset = (int) (Math.signum(event.count) * Math.ceil(Math.abs(event.count) / 3.0f));
    	// Positive counts move backward.
    	if (offset > 0) { 
    		moveBackward(offset, null);
    	} else if (offset < 0) {
    		moveForward(-offset, null);
    	}
    }
    
    private abstract class PageScroller 
    {
    	/**
    	 * Repeats the page action; after each page the thumb is recomputed, and the spinner stops
    	 * once the thumb has reached the mouse, so paging halts under the cursor.
    	 */
    	private Spinner mySpinner = new Spinner(SPINNING_DELAY, SPINNING_DELAY) 
    	{
			@Override protected void doAction() 
			{
				scrollPage(new Runnable() 
				{
					@Override public void run() 
					{
						updateThumb();
						if (!activateCondition()) {
							mySpinner.stop();
						}
					}
				});	
			}
		};
		private boolean myIsSpinning = false;
		
    	public void update(MouseEvent e) 
    	{
			if (myIsSpinning) {
				// While spinning, pause when the mouse leaves the trough or this page area and
				// resume when it comes back.
				if (activateCondition() && getEventPixel(e) >= 0 && getEventPixel(e) < getTotalLength()) {
					mySpinner.start();
				} else {
					mySpinner.stop();
				}
			}
    	}
    	
    	public boolean start() 
    	{
    		// Repeats only if the mouse is in this scroller's area; the result tells onMouseDown
    		// whether to start a drag instead.
    		if (activateCondition()) {
	    		myIsSpinning = true;
	    		mySpinner.start();
	    		return true;
	    	}
    		return false;
		}
    	
    	public void stop() 
    	{
    		// Only a scroller that started is stopped.
    		if (myIsSpinning)
    		{
    			myIsSpinning = false;
    			mySpinner.stop();
    		}
		}
    	
    	protected abstract void scrollPage(Runnable onSelectionChanged);
		protected abstract boolean activateCondition(); 
    }
}
