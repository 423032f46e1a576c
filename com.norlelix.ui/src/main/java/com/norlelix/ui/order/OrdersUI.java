/*
 * Shows the detailed orders view: a tool panel on top and, below it, a resizable panel that holds
 * an overview list of the filtered orders with a details panel for the selected order. Input
 * events from the shared FilteredOrders are mirrored into the overview list while painting is
 * suspended, and order or buyer changes refresh the details panel when it shows the affected
 * order. Key and mouse-wheel listeners are installed on the whole widget hierarchy; they move the
 * selection, zoom out and forward function keys. The constructor registers the input listener
 * before createContents runs, but its callbacks use the list and the resizable panel, so no event
 * may arrive until the constructor has finished.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.CustomerActivationListener;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.NavigationPanelAdapter;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.coloring.Blinker;
import com.norlelix.util.LogUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class OrdersUI extends Composite implements InputListenersSupplier,
        OrdersVisibleFrameSetter, AmsterdamColors.CommonConfig {
    private final AmsterdamConfig myConfig;

    /**
     * Null until setShop is called; it is passed to the overview list and details panel on their
     * next input update.
     */
    private IShop myShop;

    /**
     * Assigned inside the FilledPanelSupplier callback during createContents; its redraw is
     * switched off around list updates and selection changes.
     */
    private Composite mySizablePanel;

    private OverviewList myOverviewList;

    private IOrderDetailsPanel myOrderDetailsPanel;

    private ToolPanel myToolPanel;

    /**
     * Runnable executed on the daemon thread started by startBeepingThread; the thread object
     * itself is not kept.
     */
    private BeepingThread myBeepingThread;

    private final FilteredOrders myFilteredOrders;

    private final IOrdersUIAppearance myAppearance;

    /**
     * Created with useDoubleClick true, so a double click, not a single mouse-up, switches the
     * root to the zoomed-out view.
     */
    private final ZoomOutModeSwitcher myModeSwitcher;

    private KeyListener myKeyListener;

    private Listener myMouseWheelListener;

    private final IOrdersUI myRoot;

    public OrdersUI(IOrdersUI root, AmsterdamConfig config,
            FilteredOrders filteredOrders, IOrdersUIAppearance appearance,
            OrdersUIWithZoom.FilteredContentPanelSupplier filteredContentPanelSupplier) {
        // The root's composite is the SWT parent, so this view lives inside the root's layout.
        super(root.asComposite(), SWT.NONE);
        myRoot = root;
        myModeSwitcher = new ZoomOutModeSwitcher(myRoot, true);
        myConfig = config;
        myAppearance = appearance;
        myFilteredOrders = filteredOrders;
        myFilteredOrders.addInputListener(new FilteredOrders.InputListener() {
            public void orderRemoved(final FilteredOrders.InputEvent event) {
                // Redraw stays suspended while the row is removed and the buyer is refreshed, so
                // both changes appear in one repaint.
                runWhileRedrawLocked(new Runnable() {
                    public void run() {
                        IOrder order = event.getSubjectOrder();
                        myOverviewList.removeOrder(order);
                        // Refreshes the details panel only if it currently shows an order of the
                        // same buyer.
                        updateCustomer(order.getBuyer());
                    }
                });
            }

            public void orderAdded(final FilteredOrders.InputEvent event) {
                runWhileRedrawLocked(new Runnable() {
                    public void run() {
                        IOrder order = event.getSubjectOrder();
                        myOverviewList.addOrder(order);
                        updateCustomer(order.getBuyer());
                    }
                });
            }

            public void inputStructureChanged(final FilteredOrders.InputEvent event) {
                runWhileRedrawLocked(new Runnable() {
                    public void run() {
                        // The previous selection is read only while the list is visible; a subject
                        // order carried by the event takes precedence. For example, with subject X
                        // and previous selection Y the list reselects X, and with no subject it
                        // reselects Y.
                        IOrder selectedOrderBefore = null;
                        if (myOverviewList.isVisible()) {
                            selectedOrderBefore = myOverviewList
                                    .getSelectedOrder();
                        }
                        myOverviewList.setInput(myShop, event
                                .getFilteredInput(), (event.getSubjectOrder() != null) ? event
                                .getSubjectOrder()
                                : selectedOrderBefore);
                    }
                });
            }

            // Empty-state changes are handled by the FilteredContentPanel, which swaps in the
            // no-data panel.
            public void emptyStateChanged() {
            }

            public void orderChanged(FilteredOrders.InputEvent event) {
                // Unlike the other events, this runs without suspending redraw.
                updateOrder(event.getSubjectOrder());
            }
        });
        createContents(this, filteredContentPanelSupplier);
        startBeepingThread();
        // Hidden until the overview list reports that it is not empty, through the listener added
        // below.
        myOrderDetailsPanel.asControl().setVisible(false);
        myOverviewList.addListener(new NavigationPanelAdapter() {
            public void emptyStateChanged() {
                myOrderDetailsPanel.asControl().setVisible(
                        !myOverviewList.isEmpty());
            }
        });
    }

    /**
     * Each call adds another adapter to the overview list; nothing here removes one.
     */
    public void addOrderSelectionListener(
            final SelectionListener selectionListener) {
        myOverviewList.addListener(new NavigationPanelAdapter() {
            public void selectionChanged(Object selected) {
                selectionListener.selectionChanged(selected);
            }
        });
    }

    /**
     * The finally block switches redraw back on even if the runnable throws, so the panel never
     * stays frozen.
     */
    private void runWhileRedrawLocked(Runnable runnable) {
        mySizablePanel.setRedraw(false);
        try {
            runnable.run();
        } finally {
            mySizablePanel.setRedraw(true);
        }
    }

    /**
     * Only the tool panel is updated at once; the list and details pick up the new shop on their
     * next setInput.
     */
    public void setShop(IShop shop) {
        myShop = shop;
        myToolPanel.setInput(shop);
    }

    /**
     * The row and the details panel are refreshed only if the list holds the order, and the
     * details only when they show this exact instance (identity comparison); the buyer refresh
     * runs in every case.
     */
    private void updateOrder(IOrder order) {
        if (myOverviewList.containsOrder(order)) {
            myOverviewList.updateOrder(order);
            if (myOrderDetailsPanel.getOrder() == order) {
                myOrderDetailsPanel.setInput(myShop, order);
            }
        }
        updateCustomer(order.getBuyer());
    }

    /**
     * Selects order in OverviewList.
     * 
     * @param order
     *            to select
     * @return <code>true<code> in case that order was
     * found in the {@link OverviewList}, <code>false<code> otherwise
     */
    public boolean selectOrder(IOrder order) {
        // A false result tells OrdersUIWithZoom.doSelectOrder that the order is outside the
        // current filtered list.
        if (myOverviewList.containsOrder(order)) {
            myOverviewList.selectOrder(order);
            return true;
        } else {
            return false;
        }
        // zobrazenie details panela je zabezpecene cez emptyStateChanged Listener na navigationPanele
    }

    /**
     * Buyers are compared by identity; when no order is shown, nothing happens.
     */
    public void updateCustomer(IBuyer customer) {
        IOrder currentOrder = myOrderDetailsPanel.getOrder();
        if ((currentOrder != null) && (currentOrder.getBuyer() == customer)) {
            myOrderDetailsPanel.updateCustomer();
        }
    }

    /**
     * @return filtered orders count
     */
    public int getOrdersCount() {
        return myOverviewList.getModelDataSize();
    }

    /**
     * @return selected order of the overview list
     */
    public IOrder getSelectedOrder() {
        return myOverviewList.getSelectedOrder();
    }

    /**
     * @return first visible order of the overview list
     */
    public IOrder getFirstVisibleOrder() {
        return myOverviewList.getFirstVisibleOrder();
    }

    public void setBlinker(Blinker blinker) {
        myOverviewList.setBlinker(blinker);
    }

    /**
     * Builds a single-column grid with no margins or spacing: the tool panel takes its natural
     * height at the top and the filtered content panel fills the rest. The supplier is expected to
     * call the FilledPanelSupplier callback synchronously, because that callback creates
     * mySizablePanel, the overview list and the details panel that the code below uses.
     */
    private void createContents(Composite parent,
            OrdersUIWithZoom.FilteredContentPanelSupplier filteredContentPanelSupplier) {
        parent.setBackground(getBackgroundColor());
        // INHERIT_FORCE makes every child draw with this background.
        parent.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        parent.setLayout(gridLayout);

        myToolPanel = new ToolPanel(parent, myConfig, myFilteredOrders, myRoot);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        myToolPanel.setLayoutData(gridData);

        Composite filteredContentPanel = filteredContentPanelSupplier
                .createPanel(parent,
                        new OrdersUIWithZoom.FilledPanelSupplier() {
                            public Composite createPanel(Composite parent) {
                                mySizablePanel = new Composite(parent,
                                        SWT.DOUBLE_BUFFERED);
                                fillSizablePanel(mySizablePanel);
                                mySizablePanel
                                        .addMouseListener(myModeSwitcher);
                                return mySizablePanel;
                            }
                        });

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        filteredContentPanel.setLayoutData(gridData);

        myKeyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                case SWT.ARROW_LEFT:
                    myOverviewList.moveSelectionBackward();
                    break;
                case SWT.ARROW_RIGHT:
                    myOverviewList.moveSelectionForward();
                    break;
                case '=':
                case '+':
                case 'z':
                case 'Z':
                    // Only with Ctrl held do =, +, z and Z zoom out; without Ctrl these keys are
                    // ignored here.
                    if ((e.stateMask & SWT.CTRL) > 0) {
                        myRoot.showZoomNotDetails(true);
                    }
                    break;
                // F2 to F15 are passed to the details panel with their key code; F1 is not
                // handled.
                case SWT.F2:
                case SWT.F3:
                case SWT.F4:
                case SWT.F5:
                case SWT.F6:
                case SWT.F7:
                case SWT.F8:
                case SWT.F9:
                case SWT.F10:
                case SWT.F11:
                case SWT.F12:
                case SWT.F13:
                case SWT.F14:
                case SWT.F15:
                    myOrderDetailsPanel.functionKeyPressed(e.keyCode);
                    break;
                default:
                }
            }
        };
        // Added to every control in the hierarchy, so the keys work whichever child has focus;
        // getKeyListener exposes the same instance to the root.
        ListenersSupport.addKeyListenerForHierarchy(this, myKeyListener);

        // The overview list supplies the wheel handler, so scrolling anywhere in the view scrolls
        // the list.
        myMouseWheelListener = myOverviewList.createMouseWheelListener();
        ListenersSupport.addMouseWheelListenerForHierarchy(this,
                myMouseWheelListener);

        // Clicks on this composite itself also switch to the zoomed-out view.
        parent.addMouseListener(myModeSwitcher);
    }

    /**
     * Lays out the resizable panel with a FormLayout: the overview list is a top band and the
     * details panel fills the space below it. Both share one split point. For example, with
     * percentage part 30, margin top 5, fixed part 40 and details margin height 8, the list ends
     * at 30% plus 45 px, and the details run from 30% plus 53 px down to 100% minus 8 px.
     */
    private void fillSizablePanel(Composite parent) {
        parent.setBackground(getBackgroundColor());
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        parent.setLayout(new FormLayout());

        myOverviewList = new OverviewList(parent, myConfig);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, myAppearance
                .getOverviewMarginWidth());
        formData.top = new FormAttachment(0, myAppearance
                .getOverviewMarginTop());
        // A negative offset from the 100% edge pulls the right side inward by the margin.
        formData.right = new FormAttachment(100, -myAppearance
                .getOverviewMarginWidth());
        formData.bottom = new FormAttachment(myAppearance
                .getOverviewPercentagePart(), myAppearance
                .getOverviewMarginTop()
                + myAppearance.getOverviewHeightFixedPart());

        myOverviewList.setLayoutData(formData);
        // A click on empty space in the list also triggers the zoom-out switcher.
        myOverviewList.addClickOnEmptySpaceListener(myModeSwitcher);

        myOrderDetailsPanel = myAppearance.createOrderDetailsPanel(parent,
                myRoot);
        formData = new FormData();
        formData.left = new FormAttachment(0, myAppearance
                .getDetailsMarginLeft());
        formData.top = new FormAttachment(myAppearance
                .getOverviewPercentagePart(), myAppearance
                .getOverviewMarginTop()
                + myAppearance.getOverviewHeightFixedPart()
                + myAppearance.getDetailsMarginHeight());
        formData.right = new FormAttachment(100, -myAppearance
                .getDetailsMarginRight());
        formData.bottom = new FormAttachment(100, -(myAppearance
                .getDetailsMarginHeight()));

        myOrderDetailsPanel.asControl().setLayoutData(formData);

        // This pair of callbacks brackets each selection change: redraw is off from before the
        // change until the details panel has the new order, and then update() paints at once, so
        // the old details never flash beside the new selection.
        myOverviewList.addListener(new NavigationPanelAdapter() {
            public void beforeSelectionChanged(Object selected) {
                mySizablePanel.setRedraw(false);
            }

            public void selectionChanged(Object selected) {
                // redraw was switched off in beforeSelectionChanged and is switched on
                // again once the details panel shows the new selection
                myOrderDetailsPanel.setInput(myShop, (IOrder) selected);

                mySizablePanel.setRedraw(true);
                mySizablePanel.update();
            }
        });
        // The decorator is optional per appearance; it attaches itself to the given widgets, and
        // no reference to it is kept here.
        if (myAppearance.shouldDecorateSelectedOrder()) {
            new SelectedOrderDecorator(mySizablePanel, myOrderDetailsPanel,
                    myOverviewList, myAppearance);
        }
    }

    public KeyListener getKeyListener() {
        return myKeyListener;
    }

    public Listener getMouseWheelListener() {
        return myMouseWheelListener;
    }

    /**
     * Read from the configured color map under the common.background key.
     */
    private Color getBackgroundColor() {
        return myConfig.getColors().get("common.background");
    }

    public void setCustomerActivationListener(
            CustomerActivationListener customerActivationListener) {
        myOrderDetailsPanel
                .setCustomerActivationListener(customerActivationListener);
    }

    public void setVisibleFrame(IOrder selected, IOrder leftmost) {
        myOverviewList.setVisibleFrame(selected, leftmost);
    }

    /**
     * Daemon status keeps the thread from holding the JVM open at exit, and the handler logs any
     * uncaught error instead of leaving it to the default handler.
     */
    private void startBeepingThread() {
        myBeepingThread = new BeepingThread();
        Thread beepingThread = new Thread(myBeepingThread, "Beeping thread");
        beepingThread.setDaemon(true);
        beepingThread
                .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread t, Throwable e) {
                        LogUtil.error("Error in beeping thread", e);
                    }
                });
        beepingThread.start();
    }

    /**
     * Mouse handler that asks the root to show the zoomed-out view; the flag chooses whether a
     * double click or a mouse-up triggers it, and the event contents are not used.
     */
    private static class ZoomOutModeSwitcher extends MouseAdapter {
        private final IOrdersUI myGate;

        private boolean myUseDoubleClick;

        public ZoomOutModeSwitcher(final IOrdersUI zoomGate,
                final boolean useDoubleClick) {
            super();
            myGate = zoomGate;
            myUseDoubleClick = useDoubleClick;
        }

        public void mouseDoubleClick(MouseEvent e) {
            if (myUseDoubleClick) {
                switchToZoomOut(e);
            }
        }

        public void mouseUp(MouseEvent e) {
            if (!myUseDoubleClick) {
                switchToZoomOut(e);
            }
        }

        private void switchToZoomOut(MouseEvent e) {
            myGate.showZoomNotDetails(true);
        }
    }
}
