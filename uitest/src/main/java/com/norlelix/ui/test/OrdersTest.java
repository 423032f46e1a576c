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
import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.order.OrdersUI;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.ui.print.JROrdersDataSource;
import com.norlelix.ui.print.OrderPrinter;
import com.norlelix.ui.workbench.SelectAndReveal;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.impl.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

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
 * tab caption, and a workflow key stores the next state on the server; the order fills the
 * print report.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdersTest {

    private static IOrder order;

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
            order = UnseenOrderRegistry.getInstance().getBlinking().iterator().next();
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

    /** As OrderPrinter fills the report before it sends it to the printer. */
    @Test
    public void test3PrintedReportHoldsTheOrder() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("REPORT_RESOURCE_BUNDLE", ResourceBundle.getBundle("com.norlelix.ui.print.messages", new BundleControl()));
        parameters.put("SUBREPORT_LOADER", new HashMap<String, InputStream>() {
            @Override
            public InputStream get(Object key) {
                return OrderPrinter.class.getClassLoader().getResourceAsStream((String) key);
            }
        });
        JasperPrint print = JasperFillManager.fillReport(OrderPrinter.class.getClassLoader().getResourceAsStream(
                "reports/" + OrderPrinter.DEFAULT_TEMPLATE), parameters, new JROrdersDataSource(Collections.singletonList(order), "Thank you"));
        StringBuilder text = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    text.append(((JRPrintText) element).getFullText()).append('\n');
                }
            }
        }
        for (String expected : new String[] { "A-1001", "Alex Buyer", "17.00", "Thank you" }) {
            assertTrue(text.toString(), text.indexOf(expected) >= 0);
        }
    }

    private static boolean shopFileContains(String path, String text) {
        try {
            return readShopFile(path).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
