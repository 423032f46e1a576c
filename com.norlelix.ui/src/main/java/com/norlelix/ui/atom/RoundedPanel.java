package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel with rounded corners, optional border and shadow, holding a content panel filled by subclasses.
 */
public abstract class RoundedPanel extends Canvas
{
	/**
	 * Used as both arc width and arc height of every rounded fill. RoundedPanelBorderPainter reads
	 * it directly.
	 */
	final int myCornersDiameter;
	protected final AmsterdamConfig myConfig;

	Composite myContentPanel;
	/** Listener to paint border of this panel with it's margins and shadow effect. **/
	protected PaintListener myBorderPainter;
	private ContentLayoutCreator myContentLayoutCreator;


	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent composite.
	 * @param config
	 *            Application Amsterdam config.
	 * @param cornersDiameter
	 *            Diameter of rounded corners' arc.
	 */
	public RoundedPanel(final Composite parent, final AmsterdamConfig config, final int cornersDiameter)
	{
		// Double buffering lets the shadow, border and background fills of one paint reach the
		// screen together.
		this(parent, config, cornersDiameter, SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent composite.
	 * @param config
	 *            Application Amsterdam config.
	 * @param cornersDiameter
	 *            Diameter of rounded corners' arc.
	 * @param styles
	 *            SWT styles flags to be passed to Canvas constructor.
	 */
	public RoundedPanel(final Composite parent, final AmsterdamConfig config, final int cornersDiameter,
			int styles)
	{
		super(parent, styles);

		// Fields are set before createContents because the hooks it calls may read myConfig and
		// the corner diameter. Subclass fields are still at their defaults during these calls.
		myConfig = config;
		myCornersDiameter = cornersDiameter;

		createContents();
		// createBorderPainter may return null. The default background is painted only from the
		// border painter, so null also means no content background.
		setBorderPainter(createBorderPainter());
	}

	/***
	 * Callback to create customized painter of border of the panel.
	 * 
	 * @return Border painter; Null for no border.
	 */
	protected PaintListener createBorderPainter()
	{
		return new RoundedPanelBorderPainter();
	}

	public synchronized PaintListener getBorderPainter()
	{
		return myBorderPainter;
	}

	/**
	 * Replaces existing border painter listener by a new one.
	 * 
	 * @param newPainter
	 *            New border painter for the panel.
	 */
	public synchronized void setBorderPainter(final PaintListener newPainter)
	{
		// The old painter is removed first, so the panel never carries two border painters.
		// Passing the current painter again removes it and adds it back.
		if(myBorderPainter != null)
		{
			removePaintListener(myBorderPainter);
		}

		myBorderPainter = newPainter;
		if(myBorderPainter != null)
		{
			addPaintListener(myBorderPainter);
		}
	}

	/**
	 * Called on paint to paint background of content panel. Can be overridden to paint with gradient etc. Default
	 * implementation fills background of the panel excluding its inner margin with background color.
	 */
	protected void paintContentBackground(final GC gc, final Point location, final Point size,
			final int cornersDiameter)
	{
		// With no color, postPaint is skipped as well.
		if(getBackgroundColor() == null)
			return;

		gc.setBackground(getBackgroundColor());
		// Inset by the full margin on every side. Size comes from the border painter, already
		// reduced by the shadow width. Example: size 100x50 with inner margin 1 and outer 2 gives
		// a fill at (3,3) of 94x44.
		gc.fillRoundRectangle(getFullMarginWidth(), getFullMarginWidth(), size.x - getFullMarginWidth() * 2,
				size.y - getFullMarginWidth() * 2, myCornersDiameter, myCornersDiameter);
		postPaint(gc, size);
	}

	@Override public void layout()
	{
		// The layout is rebuilt on every call, so changed margin or shadow hooks take effect.
		setLayout(myContentLayoutCreator.createLayout());
		super.layout();
		myContentPanel.layout();
	}

	/**
	 * Object of classes derived from this one serve as layouts creators for this panel with different content types by
	 * different conditions.
	 */
	public abstract class ContentLayoutCreator
	{
		public abstract GridLayout createLayout();

		protected GridLayout prepareLayout()
		{
			final GridLayout result = new GridLayout(1, false);
			// Keeps content out of the right and bottom strip where the shadow is painted.
			result.marginRight = getShadowWidth();
			result.marginBottom = getShadowWidth();
			return result;
		}
	}

	/**
	 * To use in most cases when panel has only 1 element inside. Enough for images and texts.
	 */
	public class MiddleLayoutCreator extends ContentLayoutCreator
	{
		@Override public GridLayout createLayout()
		{
			final GridLayout result = prepareLayout();
			// The radius is padded by one pixel. r(1 - 1/sqrt 2) is the gap along the diagonal
			// between the corner of the bounding square and the arc. Example: diameter 20 gives
			// radius 11, gap 3; with max inner margin 2 and outer 0 the margins are 3+2+0+1 = 6.
			final double fullRadius = myCornersDiameter / 2.0 + 1.0;
			final int contentPanelMargins = (int)Math.round(fullRadius * (1.0 - 1.0/Math.sqrt(2.0)))
					+ getMaxInnerMarginWidth() + getOuterMarginWidth() + 1;
			result.marginWidth = contentPanelMargins;
			result.marginHeight = contentPanelMargins;
			return result;
		}
	}

	/**
	 * Used when content panel horizontal size can change.
	 */
	public class HorizontalLayoutCreator extends ContentLayoutCreator
	{
		@Override public GridLayout createLayout()
		{
			final GridLayout result = prepareLayout();

			final double fullRadius = myCornersDiameter / 2.0 + 1.0;
			// Only the margins are reserved horizontally, while vertically the whole radius is
			// kept clear. Example: diameter 20 and max inner margin 2 give marginWidth 2 and
			// marginHeight 11+2+0+1 = 14.
			result.marginWidth = getMaxInnerMarginWidth() + getOuterMarginWidth();
			result.marginHeight = (int)Math.round(fullRadius) + getMaxInnerMarginWidth() + getOuterMarginWidth()
					+ 1;
			return result;
		}
	}

	private void createContents()
	{
		// Kept so that layout() can rebuild the same kind of layout later.
		myContentLayoutCreator = getContentLayoutCreator();

		// The layout must be in place before the content panel gets its GridData.
		setLayout(myContentLayoutCreator.createLayout());

		myContentPanel = new Composite(this, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		myContentPanel.setLayoutData(gridData);

		// With INHERIT_NONE the content panel gets its own color. Otherwise children inherit what
		// this canvas paints.
		if(getBackgroundInheritance() == SWT.INHERIT_NONE)
		{
			myContentPanel.setBackground(getBackgroundColor());
		}
		else
		{
			setBackgroundMode(getBackgroundInheritance());
		}
		fillContentPanel(myContentPanel);
		// Content always starts hidden. Subclasses must call setContentVisible(true) to show it.
		setContentVisible(false);
	}

	/**
	 * Default implementation represents {@link MiddleLayoutCreator}. But you can override it to use another one.
	 */
	protected ContentLayoutCreator getContentLayoutCreator()
	{
		return new MiddleLayoutCreator();
	}
	

	/** Fill in content panel with control elements. Called by default implementation of the class on construction. **/
	protected abstract void fillContentPanel(final Composite panel);

	/**
	 * To set visible or not visible all elements added to content panel - cal /{@link #fillContentPanel(Composite)}/.
	 */
	protected abstract void setContentVisible(boolean isVisible);

	/** Background color of the content. Null means no background is painted. **/
	protected abstract Color getBackgroundColor();

	/** Border color. Null means no border. Border will not visible anyway in case of zero {@link #getBorderPixelWidth()}. **/
	protected abstract Color getBorderColor();

	/** Border width. Zero means no border. You may not use color in this case. Border color in this case will not be used. **/
	protected abstract int getBorderPixelWidth();

	/**
	 * Panel's elements margin. Set it to zero if you need element to be drawn on the border. The default implementation
	 * simply returns {@link #getBorderPixelWidth()}.
	 */
	protected int getInnerMarginWidth()
	{
		return getBorderPixelWidth();
	}
	
	/**
	 * Layout creators reserve this width, not getInnerMarginWidth, around the content panel.
	 */
	protected abstract int getMaxInnerMarginWidth();

	/** Shadow color. Used only when shadow width is non zero. **/
	protected abstract Color getShadowColor();

	/** Shadow width. Set it to non zero in case of shadow is needed. **/
	protected abstract int getShadowWidth();

	/**
	 * Panel's margin between border and shadow or between border and anything else if shadow is not needed. The default
	 * implementation simply returns zero.
	 */
	protected int getOuterMarginWidth()
	{
		return 0;
	}

	/** Sum of all margins' widths. **/
	protected int getFullMarginWidth()
	{
		// Inset used by the default content background fill.
		return getInnerMarginWidth() + getOuterMarginWidth();
	}

	/**Called after default border implementation for this panel is painted.**/
	protected void postPaint(GC gc, Point size)
	{
	}
	
	/**
	 * Default implementation returns SWT.INHERIT_NONE, so we can use 
	 * myContentPanel.setBackground method directly. 
	 * This method can be overriden in inheritor's to avoid custom 
	 * background painting in the paintContentBackground method.
	 * 
	 * @return mode that will be set for the background of RoundedPanel
	 * @see SWT#INHERIT_NONE
	 * @see SWT#INHERIT_DEFAULT
	 * @see SWT#INHERIT_FORCE
	 */
	protected int getBackgroundInheritance()
	{
		return SWT.INHERIT_NONE;
	}

}
