/*
 * Runs AllTests inside a live workbench: a shop server is started on a fresh copy of the shop data
 * and its address is published as a property. This thread runs the workbench while a second thread
 * waits for the workbench window, runs the tests, then closes the workbench.
 */
package com.norlelix.ui.test;

import com.norlelix.ui.workbench.ApplicationWorkbenchAdvisor;

import java.io.File;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import shopserver.ShopServer;

/**
 * Starts a shop server on a copy of the shop folder, runs the order desk's workbench and, beside
 * it, the tests of AllTests; prints JUnit's closing line and exits with 0 only when all passed.
 */
public class TestApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        ShopServer server = new ShopServer(0, TestSupport.copyShopFolder());
        server.start();
        System.setProperty("orderdesk.server", "http://127.0.0.1:" + server.getPort());
        Display display = PlatformUI.createDisplay();
        // A one-element array lets the test thread hand back its Result; it stays null if the wait
        // times out or the run throws.
        Result[] result = new Result[1];
        Thread runner = new Thread(() -> {
            try {
                TestSupport.waitFor("the workbench window", () -> PlatformUI.isWorkbenchRunning()
                        && TestSupport.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null));
                result[0] = new JUnitCore().run(AllTests.class);
            } finally {
                // Closing in finally lets createAndRunWorkbench return even when the tests never
                // ran.
                display.asyncExec(() -> PlatformUI.getWorkbench().close());
            }
        }, "tests");
        runner.start();
        try {
            PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
        } finally {
            display.dispose();
            server.stop();
        }
        // Joining makes the test thread's write to result[0] visible here.
        runner.join();
        if (result[0] == null) {
            System.out.println("Tests did not run");
            return 1;
        }
        for (Failure failure : result[0].getFailures()) {
            System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.out.println(result[0].wasSuccessful() ? "OK (" + result[0].getRunCount() + " tests)"
                : "FAILURES!!! Tests run: " + result[0].getRunCount() + ",  Failures: " + result[0].getFailureCount());
        // Any failure, or a run that ended in an error, gives exit code 1.
        return result[0].wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
    }

    @Override
    public void stop() {
    }
}
