package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.readShopFile;
import static com.norlelix.ui.test.TestSupport.stubsFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.view;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static com.norlelix.ui.test.TestSupport.writeShopFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.atom.ManualDrawnScroll;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.UserPreferenceStore;
import com.norlelix.ui.order.OrderOverviewPanel;
import com.norlelix.ui.order.OrdersUI;
import com.norlelix.ui.order.SelectableTextContributionImpl;
import com.norlelix.ui.order.SelectableTextContributionStyle;
import com.norlelix.ui.order.SelectableTextPanel;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.ui.print.OrderPrinter;
import com.norlelix.ui.util.coloring.Blinker;
import com.norlelix.ui.workbench.SelectAndReveal;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.util.CurrentShop;
import com.norlelix.ui.workbench.view.impl.Messages;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart2;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The orders screen fed from the shop server: an order a buyer places shows up as unseen in the
 * tab caption, and a workflow key stores the next state on the server; the order prints on the
 * PDF printer.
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

    /** Printed as the print link prints, on the PDF printer of the README's Printing section. */
    @Test
    public void test3PrintedPdfHoldsTheOrderAndFooter() throws Exception {
        UserPreferenceStore.getInstance().putValue(OrderPrinter.PRINTER_NAME, "PDF");
        // two lines, as the footer field stores them
        UserPreferenceStore.getInstance().putValue(OrderPrinter.PRINTER_FOOTER, "Thank you\\nCome again");
        long start = System.currentTimeMillis() / 1000 * 1000;
        new OrderPrinter().print(order);
        waitFor("the printed PDF", () -> !printedText(start).isEmpty());
        String text = printedText(start);
        assertTrue(text, text.matches("(?s).*A-1001.*Alex Buyer.*\\nThank you\\nCome again\\n.*"));
        System.out.println("OrdersTest: the order printed on PDF, its PDF in " + pdfFolder() + " holds the ref, buyer and footer");
    }

    /** The buyer's links in the details: found where they are drawn after the text or the width changes. */
    @Test
    public void test4LinksFollowTheTextAndTheWidth() {
        boolean[] handCursor = ui(() -> {
            Shell shell = new Shell();
            shell.setLayout(new FillLayout());
            shell.setSize(200, 300);
            SelectableTextPanel panel = new SelectableTextPanel(shell, new AmsterdamConfig(), 0, 0);
            SelectableTextContributionImpl text = new SelectableTextContributionImpl(SelectableTextContributionStyle.NORMAL);
            SelectableTextContributionImpl mail = new SelectableTextContributionImpl(SelectableTextContributionStyle.LINK);
            SelectableTextContributionImpl site = new SelectableTextContributionImpl(SelectableTextContributionStyle.LINK);
            for (SelectableTextContributionImpl contribution : new SelectableTextContributionImpl[] { text, mail, site }) {
                panel.addContribution(contribution);
                contribution.setVisible(true);
            }
            text.setText("Alex Buyer, Elm Street 12, 1001 Springfield, second floor, the door on the left");
            mail.setText("alex@example.com");
            site.setText("example.com");
            int mailStart = text.getText().length() + 1;
            int siteStart = mailStart + mail.getText().length() + 1;
            shell.layout(true, true);
            panel.updateText();
            StyledText styledText = find(shell, StyledText.class).get(0);
            // hovered, then the site link goes: the next move must not reach for the old highlight
            moveTo(styledText, styledText.getTextBounds(siteStart, siteStart));
            site.setVisible(false);
            panel.updateText();
            moveTo(styledText, new Rectangle(190, 290, 1, 1));
            boolean handOffTheLinks = styledText.getCursor() == shell.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
            // wider: the address takes one line, so the mail link moves up, and is found there
            shell.setSize(1000, 300);
            shell.layout(true, true);
            moveTo(styledText, styledText.getTextBounds(mailStart, mailStart));
            boolean handOnTheMail = styledText.getCursor() == shell.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
            shell.dispose();
            return new boolean[] { handOffTheLinks, handOnTheMail };
        });
        assertFalse(handCursor[0]);
        assertTrue(handCursor[1]);
    }

    /** A disposed order card no longer follows the unseen orders. */
    @Test
    public void test5DisposedCardIgnoresTheUnseenOrders() {
        ui(() -> {
            Shell shell = new Shell();
            OrderOverviewPanel card = new OrderOverviewPanel(shell, new AmsterdamConfig());
            Blinker blinker = new Blinker();
            card.setBlinker(blinker);
            card.setModelData(CurrentShop.getShop(), order);
            shell.dispose();
            UnseenOrderRegistry.getInstance().setBlinking(order, false);
            blinker.finish();
            return null;
        });
    }

    /** A wheel notch of either sign moves the overview list by one step. */
    @Test
    public void test6WheelScrollsBothWays() {
        List<Integer> positions = new ArrayList<Integer>();
        ui(() -> {
            // in the shown window, as the wheel only scrolls a shown bar
            ManualDrawnScroll scroll = new ManualDrawnScroll(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    new AmsterdamConfig(), true);
            scroll.setValues(5, 1, 10, 1, 1);
            scroll.setScrollListener(positions::add);
            Event wheel = new Event();
            wheel.count = -1;
            scroll.processMouseWheel(wheel);
            wheel.count = 1;
            scroll.processMouseWheel(wheel);
            scroll.dispose();
            return null;
        });
        assertEquals("[6, 5]", positions.toString());
    }

    private static void moveTo(StyledText styledText, Rectangle bounds) {
        Event move = new Event();
        move.x = bounds.x + bounds.width / 2;
        move.y = bounds.y + bounds.height / 2;
        styledText.notifyListeners(SWT.MouseMove, move);
    }

    /** Where cups-pdf writes: its Out folder, ${HOME} the printing user's home. */
    private static File pdfFolder() throws IOException {
        return new File(Files.readAllLines(Path.of("/etc/cups/cups-pdf.conf")).stream().filter(line -> line.startsWith("Out "))
                .findFirst().get().substring(4).trim().replace("${HOME}", System.getenv("HOME")));
    }

    /** The text of the PDFs cups-pdf wrote since a time. */
    private static String printedText(long since) {
        StringBuilder text = new StringBuilder();
        try {
            File[] pdfs = pdfFolder().listFiles((dir, name) -> name.endsWith(".pdf"));
            for (File pdf : pdfs == null ? new File[0] : pdfs) {
                if (pdf.lastModified() >= since) {
                    // in reading order, in ASCII (the ref's hyphen is a minus sign in the PDF)
                    Process pdftotext = new ProcessBuilder("pdftotext", "-raw", "-enc", "ASCII7", pdf.getPath(), "-").start();
                    text.append(new String(pdftotext.getInputStream().readAllBytes()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString();
    }

    private static boolean shopFileContains(String path, String text) {
        try {
            return readShopFile(path).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
