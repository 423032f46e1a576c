/*
 * Prints an order on a new background thread for each call, so print returns at once. Checked
 * printing failures are wrapped in RuntimeException, which ends the thread and reaches the
 * uncaught-exception handler, where they are logged.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.print.OrderPrinter;
import com.norlelix.util.LogUtil;

import java.awt.print.PrinterException;
import java.io.IOException;

import net.sf.jasperreports.engine.JRException;

public class OrderPrinterStarter
{
    /**
     * A single printer is shared by every thread that print starts, so two quick calls use it at
     * the same time.
     */
    private final OrderPrinter myPrinter = new OrderPrinter();

    public void print(final IOrder order)
    {
        Thread runner = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    myPrinter.print(order);
                }
                catch (JRException e)
                {
                    // run cannot throw checked exceptions, so each one is wrapped in order to
                    // reach the handler set below.
                    throw new RuntimeException(e);
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                catch (PrinterException e)
                {
                    throw new RuntimeException(e);
                }
            }
        });

        // Set before start so that any failure in the thread is logged under a fixed message.
        runner.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread t, Throwable e)
            {
                LogUtil.error("Error while printing order", e);
            }
        });

        runner.start();
    }
}
