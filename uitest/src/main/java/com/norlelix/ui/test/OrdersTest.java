package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.readShopFile;
import static com.norlelix.ui.test.TestSupport.stubsFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.view;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static com.norlelix.ui.test.TestSupport.writeShopFile;
import static org.junit.Assert.assertTrue;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.order.OrdersUI;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.ui.workbench.SelectAndReveal;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.impl.Messages;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart2;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The orders screen fed from the shop server: an order a buyer places shows up as unseen in the
 * tab caption, and a workflow key stores the next state on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdersTest {

    @Test
    public void test1NewOrderShowsUp() throws Exception {
        writeShopFile("buyers/1.xml", Files.readString(stubsFile("examples/buyer.xml").toPath()));
        writeShopFile("products/2.xml", Files.readString(stubsFile("examples/product.xml").toPath()));
        // the order is on its way: its next states are delivered (F2) and delivery failure (F3)
        writeShopFile("orders/1.xml", Files.readString(stubsFile("examples/order.xml").toPath())
                .replace("workflow_items/1<", "workflow_items/3<"));
        String caption = Messages.getString("OrdersView.OrdersTabCaptionWithUnseen", 1);
        waitFor("the unseen order in the tab caption", () -> caption.equals(ui(() -> ((IWorkbenchPart2) view(IOrdersView.ID)).getPartName())));
    }

    @Test
    public void test2RevealedOrderIsSeenAndF2StoresTheNextState() throws Exception {
        // as a click on the new-order popup does
        ui(() -> {
            IOrder order = UnseenOrderRegistry.getInstance().getBlinking().iterator().next();
            new SelectAndReveal(IOrdersView.ID).selectAndReveal(new StructuredSelection(order));
            return null;
        });
        waitFor("the order seen on the server", () -> shopFileContains("orders/1.xml", "<seen>true<"));
        ui(() -> {
            Event key = new Event();
            key.keyCode = SWT.F2;
            find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), OrdersUI.class).get(0)
                    .notifyListeners(SWT.KeyDown, key);
            return null;
        });
        waitFor("the delivered state on the server",
                () -> shopFileContains("orders/1.xml", "<workflow_state>/shops/1/workflow_items/4<"));
        assertTrue(readShopFile("orders/1.xml").contains("<order_log>"));
    }

    private static boolean shopFileContains(String path, String text) {
        try {
            return readShopFile(path).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
