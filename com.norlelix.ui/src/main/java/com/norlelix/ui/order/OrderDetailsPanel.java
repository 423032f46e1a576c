/*
 * Shows one order's details, or a placeholder when no order is set, by switching a StackLayout
 * between a details composite and an empty composite. The details grid holds the customer and
 * history panels inside a shared sizable panel, a print panel only when a print service is found
 * at construction, an attributes panel, a workflow panel, a zoom-mode button and an items viewer.
 * setInput passes the shop and order to every child while redraw is suspended, then lays the
 * panels out again. The history panel lives in a container with no layout and is resized by hand
 * whenever that container moves or the sizable panel resizes.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.CustomerActivationListener;
import com.norlelix.ui.atom.button.SwitchZoomModeButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class OrderDetailsPanel extends Composite implements IOrderDetailsPanel, AmsterdamColors.OrderConfig.Main {
    private static final int HORIZONTAL_SPACING = 6;
    private static final int VERTICAL_SPACING = 6;
    private static final int CUSTOMER_INDENT_DECREASE = 6;
    /**
     * Cap on the customer panel's minimum width: a preferred width of 320 gives a minimum of 200,
     * while 150 stays 150.
     */
    private static final int CUSTOMER_PANEL_MAX_MIN_WIDTH = 200;
    private final AmsterdamConfig myConfig;
    private CustomerPanel myCustomerPanel;
    private OrderItemsViewer myItemsViewer;
    private OrderHistoryPanel myHistoryPanel;
    private OrderAttributesPanel myAttributesPanel;
    private OrderWorkflowPanel myWorkflowPanel;
    /**
     * Stays null when no print service was found while building the contents, so each use checks
     * for null first.
     */
    private OrderPrintPanel myPrintPanel;
    private IOrder myOrder = null;
    private final IOrdersUI myZoomGate;
    /**
     * One starter instance is shared by the print panel and the workflow panel.
     */
    private OrderPrinterStarter myOrderPrinterStarter;
    private StackLayout myStackLayout;
    private Composite myDetailsPanel;
    private Composite myEmptyPanel;
    private Composite mySizablePanel;
    private Composite myHistoryPanelContainer;

    public OrderDetailsPanel(Composite parent, AmsterdamConfig config, IOrdersUI zoomGate) {
        super(parent, SWT.NONE);

        myConfig = config;
        myZoomGate = zoomGate;
        myOrderPrinterStarter = new OrderPrinterStarter();

        // createContents must run first, since it creates the stack layout and both composites
        // that showDetails chooses between.
        createContents(this);
        showDetails(false);
    }

    @Override
    public Control asControl() {
        return this;
    }

    @Override
    public IOrder getOrder() {
        return myOrder;
    }

    @Override
    public void setInput(IShop shop, IOrder order) {
        myOrder = order;

        // Suspends painting while every child takes the new input, so no half-updated state is
        // drawn.
        setRedraw(false);

        // A null order shows the empty panel, but the children below still receive the null so
        // they drop the previous order.
        showDetails(myOrder != null);

        myCustomerPanel.setInput(shop, myOrder == null ? null : myOrder.getBuyer());
        // Recomputed after the customer panel gets its new buyer, because its preferred width
        // depends on that content.
        updateCustomerPanelMinWidth();
        myItemsViewer.setOrder(myOrder);
        myHistoryPanel.setInput(shop, myOrder);
        myAttributesPanel.setInput(shop, myOrder);
        myWorkflowPanel.setInput(shop, myOrder);

        if (myPrintPanel != null) {
            myPrintPanel.setOrder(myOrder);
        }

        setRedraw(true);

        // The details grid is laid out before the sizable panel so the new preferred sizes take
        // effect, and update() then flushes pending paints.
        myDetailsPanel.layout();
        mySizablePanel.layout();

        update();
    }

    @Override
    public void updateCustomer() {
        myCustomerPanel.updateCustomer();
        updateCustomerPanelMinWidth();

        myHistoryPanel.updateCustomer();

        mySizablePanel.layout();
    }

    private void updateCustomerPanelMinWidth() {
        // Passing true flushes cached sizes so the width reflects the current content.
        int preferredWidth = myCustomerPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
        ((GridData) myCustomerPanel.getLayoutData()).minimumWidth = Math.min(preferredWidth,
                CUSTOMER_PANEL_MAX_MIN_WIDTH);
    }

    private void createContents(Composite parent) {
        myStackLayout = new StackLayout();
        parent.setLayout(myStackLayout);

        // Both composites are children of this panel; the StackLayout shows only its topControl.
        myDetailsPanel = new Composite(parent, SWT.NONE);
        createDetailsContents(myDetailsPanel);

        myEmptyPanel = new Composite(parent, SWT.NONE);
        createEmptyContents(myEmptyPanel);
    }

    private void showDetails(boolean show) {
        myStackLayout.topControl = show ? myDetailsPanel : myEmptyPanel;
        layout();
    }

    private void createEmptyContents(Composite parent) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;

        parent.setLayout(gridLayout);

        SwitchZoomModeButton switchZoomModeButton = createSwitchZoomModeButton(parent);
        switchZoomModeButton.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));

        Label emptyLabel = new Label(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        // Shifting the label up by the button's height offsets the row the button takes above it.
        gridData.verticalIndent = -switchZoomModeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        emptyLabel.setLayoutData(gridData);
        emptyLabel.setFont(myConfig.getFonts().getBold("amsterdam.fonts.extra-large"));
        emptyLabel.setForeground(myConfig.getColors().get("common.text.no-data"));
        emptyLabel.setText(Messages.getString("OrderDetailsPanel.empty"));
    }

    private void createDetailsContents(Composite parent) {
        // Three columns: the sizable panel and the zoom button each span three rows, and the
        // middle column stacks print or attributes, attributes, and workflow.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = VERTICAL_SPACING;

        parent.setLayout(gridLayout);

        mySizablePanel = new Composite(parent, SWT.NONE);
        // Spans one column and three rows and takes extra horizontal space only.
        GridData sizablePanelGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
        mySizablePanel.setLayoutData(sizablePanelGridData);

        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = HORIZONTAL_SPACING;
        mySizablePanel.setLayout(gridLayout);

        myCustomerPanel = new CustomerPanel(mySizablePanel, myConfig);
        myCustomerPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // the container takes its size from the history panel, which is placed inside it by hand
        myHistoryPanelContainer = new Composite(mySizablePanel, SWT.NONE) {

            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                // The grid therefore reserves the history panel's own preferred size, since the
                // container has no layout of its own.
                return myHistoryPanel.computeSize(wHint, hHint, changed);
            }
        };

        myHistoryPanelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        // A move changes the container's x offset and thus the width left for the history panel.
        myHistoryPanelContainer.addListener(SWT.Move, new Listener() {
            @Override
            public void handleEvent(Event event) {
                updateHistoryPanelSize();
            }
        });

        mySizablePanel.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                updateHistoryPanelSize();
            }
        });

        myHistoryPanel = new OrderHistoryPanel(myHistoryPanelContainer, myConfig);
        // Pinned at the container's origin; its size is set only by updateHistoryPanelSize.
        myHistoryPanel.setLocation(0, 0);

        // With printers the print panel takes the first middle row and attributes the second;
        // without them attributes take both rows.
        if (hasPrinters()) {
            myPrintPanel = new OrderPrintPanel(parent, myConfig, myOrderPrinterStarter);
            GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
            myPrintPanel.setLayoutData(gridData);
        } else {
            createAttributesPanel(parent, 2);
        }

        SwitchZoomModeButton switchZoomModeButton = createSwitchZoomModeButton(parent);
        // The added and subtracted spacing cancel, so a button 24 pixels wide gives an indent of 6
        // + 24 − 6 = 24.
        sizablePanelGridData.horizontalIndent = HORIZONTAL_SPACING
                + switchZoomModeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - HORIZONTAL_SPACING;
        switchZoomModeButton.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 1, 3));

        if (myPrintPanel != null) {
            // Created after the button so the grid places it in the second row of the middle
            // column.
            createAttributesPanel(parent, 1);
        }

        myWorkflowPanel = new OrderWorkflowPanel(parent, myConfig, myOrderPrinterStarter);

        myWorkflowPanel.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false));
        myItemsViewer = new OrderItemsViewer(parent, myConfig);

        myItemsViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
    }

    /**
     * The history panel stretches from its container's left edge to the sizable panel's right edge
     * at full height: a sizable panel 800 wide with the container at x 300 gives a width of 500.
     */
    private void updateHistoryPanelSize() {
        Point sizablePanelSize = mySizablePanel.getSize();
        // Redraw is suspended during the resize and update() repaints once afterwards.
        myHistoryPanel.setRedraw(false);
        myHistoryPanel.setSize(sizablePanelSize.x - myHistoryPanelContainer.getLocation().x, sizablePanelSize.y);
        myHistoryPanel.setRedraw(true);
        myHistoryPanel.update();
    }

    private SwitchZoomModeButton createSwitchZoomModeButton(Composite parent) {
        SwitchZoomModeButton result = new SwitchZoomModeButton(parent, myConfig);
        result.setButtonListener(new ButtonListener() {
            @Override
            public void buttonPressed() {
                // Passing true asks the orders UI to show the zoom view instead of the details.
                myZoomGate.showZoomNotDetails(true);
            }
        });
        return result;
    }

    private void createAttributesPanel(Composite parent, int vSpan) {
        myAttributesPanel = new OrderAttributesPanel(parent, myConfig);
        myAttributesPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, vSpan));
    }

    @Override
    public void setCustomerActivationListener(CustomerActivationListener customerActivationListener) {
        myCustomerPanel.setCustomerActivationListener(customerActivationListener);
    }

    @Override
    public void functionKeyPressed(int keyCode) {
        myWorkflowPanel.functionKeyPressed(keyCode);
    }

    private boolean hasPrinters() {
        // Null flavor and attributes match every print service, so any one service found counts as
        // having printers.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (services != null && services.length > 0) {
            return true;
        }
        return false;
    }
}
