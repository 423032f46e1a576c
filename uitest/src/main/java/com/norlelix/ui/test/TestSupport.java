package com.norlelix.ui.test;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests share: the shop folder the server serves, the UI thread, waiting, widget search.
 */
public final class TestSupport {

    private static final long TIMEOUT = 30000;
    private static File ourShopFolder;

    private TestSupport() {
    }

    static File copyShopFolder() throws IOException {
        Path source = stubsFile("shopdata").toPath();
        Path target = Files.createTempDirectory("shop");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ourShopFolder = target.toFile();
        return ourShopFolder;
    }

    /** A file of the stubs folder, e.g. "examples/order.xml". */
    public static File stubsFile(String path) {
        return new File(System.getProperty("orderdesk.test.stubs"), path);
    }

    /** A file of the shop served as /shops/1/..., e.g. "orders/1.xml". */
    public static File shopFile(String path) {
        return new File(ourShopFolder, "shops/1/" + path);
    }

    public static void writeShopFile(String path, String content) throws IOException {
        File file = shopFile(path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    public static String readShopFile(String path) throws IOException {
        return Files.readString(shopFile(path).toPath());
    }

    /** Runs on the UI thread and returns the result. */
    public static <T> T ui(Callable<T> callable) {
        Object[] result = new Object[1];
        RuntimeException[] failure = new RuntimeException[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception | AssertionError e) {
                failure[0] = new RuntimeException(e);
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** The view, on the UI thread; null while it is not open. */
    public static IViewPart view(String id) {
        return ui(() -> page().findView(id));
    }

    /** The window's menu item menu > item (texts without mnemonics), selected as a user does. */
    public static void selectMenuItem(String menu, String item) {
        ui(() -> {
            for (MenuItem top : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
                if (top.getText().replace("&", "").equals(menu)) {
                    top.getMenu().notifyListeners(SWT.Show, new Event());
                    for (MenuItem entry : top.getMenu().getItems()) {
                        if (entry.getText().replace("&", "").startsWith(item)) {
                            Display.getCurrent().asyncExec(() -> entry.notifyListeners(SWT.Selection, new Event()));
                            return null;
                        }
                    }
                }
            }
            throw new IllegalStateException("No menu item " + menu + " > " + item);
        });
    }

    /** The first control of a type in any open shell, once there is one. */
    public static <T extends Control> T waitForControl(Class<T> type) {
        Object[] found = new Object[1];
        waitFor("a " + type.getSimpleName(), () -> ui(() -> {
            for (Shell shell : Display.getCurrent().getShells()) {
                List<T> controls = find(shell, type);
                if (!controls.isEmpty()) {
                    found[0] = controls.get(0);
                }
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }

    /** A left click on a control, as its mouse listeners see one; later, on the UI thread. */
    public static void click(Control control) {
        Display.getDefault().asyncExec(() -> {
            for (int type : new int[] { SWT.MouseEnter, SWT.MouseDown, SWT.MouseUp }) {
                Event event = new Event();
                event.button = 1;
                control.notifyListeners(type, event);
            }
        });
    }

    /** Enter pressed in a text field. Call on the UI thread. */
    public static void pressEnter(Control control) {
        Event enter = new Event();
        enter.character = '\r';
        enter.keyCode = SWT.CR;
        control.notifyListeners(SWT.KeyDown, enter);
    }

    /** The controls of a type under a composite, in tree order. Call on the UI thread. */
    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }
}
