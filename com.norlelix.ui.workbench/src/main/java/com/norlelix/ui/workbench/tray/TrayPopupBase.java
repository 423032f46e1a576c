/*
 * Base window for tray popups of a fixed 240 by 180 size, placed upward from the bottom-right
 * corner of the screen. A static counter of open popups, raised in open before the window is
 * created and lowered in close, decides how high a new popup sits. myIsOpen keeps a repeated close
 * from lowering the counter twice. After opening, the shell is forced active.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TrayPopupBase extends Window
{
	private static final int SCREEN_SAVER_HACK_TYPE = 1;
	private static final int CONTINUOUS_REPAINT_DELAY = 100;

	private static final int WINDOW_WIDTH = 240;
	private static final int WINDOW_HEIGHT = 180;

	/**
	 * Shared by all subclasses, so connection and order popups stack in one column.
	 */
	private static int myNrPopupsOpen;

	private AmsterdamConfig myConfig;

	private boolean myIsOpen;

	public TrayPopupBase(Shell parentShell, AmsterdamConfig config)
	{
		super(parentShell);
		setShellStyle(16481);
		myConfig = config;
	}

	protected final AmsterdamConfig getConfig()
	{
		return myConfig;
	}

	@Override
	public int open()
	{
		synchronized (this)
		{
			myIsOpen = true;
			// Raised before super.open so getInitialLocation, called while the window is created,
			// already counts this popup.
			myNrPopupsOpen++;

			int result = super.open();
			getShell().setText("PepperShop");
			if (SCREEN_SAVER_HACK_TYPE == 1)
			{
				getShell().forceActive();
			}
			else if (SCREEN_SAVER_HACK_TYPE == 2)
			{
				runContinuousRepaint();
			}
			return result;
		}
	}

	private void runContinuousRepaint()
	{
		Display.getCurrent().timerExec(CONTINUOUS_REPAINT_DELAY, new Runnable()
		{
			public void run()
			{
				Rectangle bounds = getShell().getBounds();
				getShell().redraw(0, 0, bounds.width, bounds.height, true);
				getShell().update();
				runContinuousRepaint();
			}
		});
	}

	@Override
	public boolean close()
	{
		synchronized (this)
		{
			if (!myIsOpen)
			{
				return false;
			}
			else
			{
				myIsOpen = false;
			}
			boolean closed = super.close();
			if (closed)
			{
				myNrPopupsOpen--;
			}

			return closed;
			
		}
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(WINDOW_WIDTH, WINDOW_HEIGHT);
	}

	/**
	 * Location is set so that it is in bottom right corner of screen. If more
	 * than one popups are open, more popups are placed above of them.
	 */
	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		Rectangle area = Display.getCurrent().getClientArea();
		// Example: with a 1920 by 1080 client area and this as the second open popup, x = 1920 -
		// 240 - 10 = 1670 and y = 1080 - 180 * 2 - 5 = 715.
		return new Point(area.width - initialSize.x - 10, area.height
				- initialSize.y * myNrPopupsOpen - 5);
	}
	
}
