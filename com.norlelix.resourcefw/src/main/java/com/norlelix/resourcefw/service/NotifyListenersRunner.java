package com.norlelix.resourcefw.service;

import com.norlelix.util.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;

/**
 * Runs doRun() later on the thread that notifies listeners: the UI thread of the application's
 * Display, or, where there is no Display (tests), a thread of its own. execute() never runs it on
 * the caller's thread.
 */
public abstract class NotifyListenersRunner
{
	private static volatile Display ourDisplay;
	private static final Executor ourThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Listener notification");
		thread.setDaemon(true);
		return thread;
	});

	public abstract void doRun();

	public void execute()
	{
		Runnable task = () -> {
			try
			{
				doRun();
			}
			catch (Throwable t)
			{
				LogUtil.error("Error while notifying listeners", t);
			}
		};
		findDisplay();
		Display display = ourDisplay;
		if (display != null && !display.isDisposed())
		{
			display.asyncExec(task);
		}
		else
		{
			ourThread.execute(task);
		}
	}

	/** Takes the Display of the calling thread, if it has one, as the application's. */
	static void findDisplay()
	{
		if (ourDisplay == null || ourDisplay.isDisposed())
		{
			try
			{
				Display current = Display.getCurrent();
				if (current != null)
				{
					ourDisplay = current;
				}
			}
			catch (LinkageError e)
			{
				// no SWT library here: the own thread notifies
			}
		}
	}
}
