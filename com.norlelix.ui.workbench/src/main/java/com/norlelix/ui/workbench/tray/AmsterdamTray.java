/*
 * Shows a system tray icon with a show-window and exit menu, and opens a popup for each unseen
 * order of the current shop. setInput binds a shop: it closes the previous shop's popups, reloads
 * every unseen order passed in, and asynchronously reads today's orders so that later additions
 * and removals reach myOrdersListener. An unseen order is reloaded with its items, logs and buyer,
 * and OrderLoadListener opens a NewOrderPopup once that read succeeds, keyed by order in myPopups.
 * Popups close when their order is removed, marked seen in the orders view, clicked, or when the
 * shop changes.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrderOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrdersOperationListener;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrdersListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.StubbornLoader;
import com.norlelix.resourcefw.util.OrdersUtil;
import com.norlelix.ui.SelectionAdapter;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.ui.util.DialogUtil;
import com.norlelix.ui.util.ExitUtil;
import com.norlelix.ui.workbench.SelectAndReveal;
import com.norlelix.ui.workbench.view.IOrdersView;

import java.util.HashMap;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Singleton tray icon class
 */
public class AmsterdamTray implements AmsterdamImages.Tray
{
    /**
     * Set only by createInstance; getInstance returns null until then, and ConnectionDownPopup
     * reads its parent shell and config from this instance.
     */
    private static AmsterdamTray ourInstance;

    public static AmsterdamTray getInstance()
    {
        return ourInstance;
    }

    /**
     * Must run on the SWT UI thread, because the constructor builds its widgets on
     * Display.getCurrent().
     */
    public static void createInstance(AmsterdamConfig configRef, Shell mainWindowRef)
    {
        ourInstance = new AmsterdamTray(configRef, mainWindowRef);
    }

    private final TrayItem myTrayItem;
    private final AmsterdamConfig myConfig;
    /**
     * Never opened here; it serves as the parent of every order popup and error dialog, and
     * ConnectionDownPopup gets it through getToolTipShell.
     */
    private final Shell myToolTipShell;
    /**
     * Gate to the orders view, used to find that view in setInput and to select an order in it
     * when its popup is clicked.
     */
    private final SelectAndReveal myOrdersGate;
    private final OrdersListener myOrdersListener;
    // Popups must be kept in hash map, otherwise automatic closing does not work
    private HashMap<IOrder, NewOrderPopup> myPopups = new HashMap<IOrder, NewOrderPopup>();
    private IShop myShop;
    /**
     * Today's orders of the current shop, set by the read callback; myOrdersListener is attached
     * to it there and detached when setInput runs again.
     */
    private IOrders orders;
    /**
     * Allows the next all-attempts-failed error to show a dialog; it is cleared after one dialog
     * so repeated failures show it once, and set again by setInput or by any read answer for the
     * current shop.
     */
    private boolean myShowFailure;
    /**
     * Orders view that already carries the order-seen listener, so setInput adds that listener
     * only once per view instance.
     */
    private IOrdersView mySeenView;
    /**
     * Callback of the latest today's-orders read; replacing it in setInput makes answers to
     * earlier reads fail the identity check in onRead.
     */
    private OrdersOperationListener myOrdersRead;

    private AmsterdamTray(AmsterdamConfig configRef, Shell mainWindowRef)
    {
        myConfig = configRef;
        myToolTipShell = new Shell(Display.getCurrent());
        Listener showWindowAction = new Listener()
        {
            public void handleEvent(Event e)
            {
                mainWindowRef.setVisible(true);
                mainWindowRef.setMinimized(false);
            }
        };

        myTrayItem = new TrayItem(Display.getCurrent().getSystemTray(), SWT.NONE);
        myTrayItem.setImage(myConfig.getImages().get("tray.icon"));
        myTrayItem.setVisible(true);

        // Activating the tray icon and the first menu item share one action: make the main window
        // visible and un-minimize it.
        myTrayItem.addListener(SWT.DefaultSelection, showWindowAction);

        Menu menu = new Menu(mainWindowRef, SWT.POP_UP);

        final MenuItem showWindowMenuItem = new MenuItem(menu, SWT.PUSH);
        showWindowMenuItem.setText(Messages.getString("AmsterdamTray.MenuItemShowWindow"));
        showWindowMenuItem.addListener(SWT.Selection, showWindowAction);

        // add separator
        new MenuItem(menu, SWT.SEPARATOR);

        final MenuItem exitMenuItem = new MenuItem(menu, SWT.PUSH);
        exitMenuItem.setText(Messages.getString("AmsterdamTray.MenuItemExit"));
        exitMenuItem.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                ExitUtil.exit();
            }
        });

        Listener showMenuAction = new Listener()
        {
            public void handleEvent(Event e)
            {
                menu.setVisible(true);
            }
        };

        // A TrayItem has no menu of its own, so the popup menu is shown when the tray reports
        // MenuDetect.
        myTrayItem.addListener(SWT.MenuDetect, showMenuAction);

        myOrdersGate = new SelectAndReveal("com.norlelix.ui.workbench.view.OrdersView");
        // New children of today's orders go through the same unseen check as the initial list;
        // removed children lose their popup.
        myOrdersListener = new OrdersListener()
        {

            @Override
            public void onChildAdded(IOrder resource)
            {
                setupOrderListener(resource, myOrdersGate);

            }

            @Override
            public void onChildRemoved(IOrder resource)
            {
                unsetupOrderListener(resource);
            }

        };

    }

    public void hide()
    {
        myTrayItem.setVisible(false);
    }

    public void setInput(IShop shopRef, IOrders unseenOrdersRef)
    {
        if (myShop != null)
        {
            // Iterates over a copy of the keys because unsetupOrderListener removes entries from
            // myPopups; iterating the live key set would throw ConcurrentModificationException.
            for (IOrder order : myPopups.keySet().toArray(new IOrder[0]))
            {
                unsetupOrderListener(order);
            }
        }
        // Detaches from the previous shop's collection so its changes no longer open or close
        // popups.
        if (orders != null)
            orders.removeResourceStateListener(myOrdersListener);
        myShop = shopRef;
        myShowFailure = true;
        // Cleared before any new read starts, so an answer still pending for the previous shop
        // fails the identity check; with a null shop it stays null and every late answer is
        // dropped.
        myOrdersRead = null;
        if (myShop != null)
        {
            IOrdersView view = (IOrdersView) myOrdersGate.getView();
            if (view != mySeenView)
            {
                mySeenView = view;
                view.addOrderSeenListener(new SelectionAdapter()
                {
                    @Override
                    public void selectionChanged(Object selectedObject)
                    {
                        unsetupOrderListener((IOrder) selectedObject);
                    }

                });
            }
            // Unseen orders passed in are handled at once; orders added later arrive through
            // myOrdersListener after the read below completes.
            readUnseenOrders(unseenOrdersRef);
            myOrdersRead = new OrdersOperationListener()
                    {

                        @Override
                        public void onRead(IOrders resource, String includeString, OperationResult operationResult)
                        {
                            // Answers to a read that setInput has since replaced are ignored.
                            if (this != myOrdersRead)
                                return;
                            orders = resource;
                            orders.addResourceStateListener(myOrdersListener);

                        }
                    };
            OrdersUtil.getInstance(myShop).readOrdersSinceToday(myOrdersRead);
        }
    }

    /**
     * unseenOrdersRef must not be null when a shop is set; each of its items goes through
     * setupOrderListener.
     */
    private void readUnseenOrders(IOrders unseenOrdersRef)
    {
        for (IOrder order : unseenOrdersRef.getItems())
        {
            setupOrderListener(order, myOrdersGate);
        }

    }

    /**
     * Reloads the order if it has not been seen yet, so that a popup can be shown for it.
     *
     * @param order order to be set up
     * @param gateRef gate to be used to select order in orders view
     */
    private void setupOrderListener(IOrder order, SelectAndReveal gateRef)
    {
        if (!order.isSeen())
        {
            reloadOrder(order, gateRef);
        }
    }

    /**
     * Safe to call for any removed or seen order, because orders without an entry in myPopups are
     * skipped.
     */
    private void unsetupOrderListener(IOrder order)
    {
        if (!myPopups.containsKey(order))
        {
            // no popup is open for this order
            return;
        }
        myPopups.remove(order).close();
    }

    public Shell getToolTipShell()
    {
        return myToolTipShell;
    }

    public AmsterdamConfig getConfig()
    {
        return myConfig;
    }

    /**
     * The loader reads the order with its items, logs and buyer, which the popup needs for name,
     * address and totals, and reports to a new OrderLoadListener; giving up is reported through
     * allAttemptsFailed.
     */
    private void reloadOrder(final IOrder order, final SelectAndReveal gateRef)
    {
        StubbornLoader<IOrder> loader = new StubbornLoader<IOrder>(order, "order_items.order_item+order_logs.order_log+buyer")
        {
            @Override
            protected void allAttemptsFailed()
            {
                super.allAttemptsFailed();
                // The dialog work is posted to the UI thread; setInput may have switched shops
                // before it runs, hence the shop check inside.
                Display.getCurrent().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        // shop changed
                        if (myShop != order.getShop())
                            return;
                        if (myShowFailure)
                        {
                            DialogUtil.showErrorMessage(myToolTipShell, Messages.getString("AmsterdamTray.ErrorDialogTitle"), Messages.getString("AmsterdamTray.ErrorMessage"));
                            myShowFailure = false;
                        }

                    }
                });
            }
        };
        loader.load(new OrderLoadListener());

    }

    /**
     * Turns a finished order read into a popup unless the shop has changed, the read failed, a
     * popup already exists or the order was seen meanwhile.
     */
    private class OrderLoadListener extends OrderOperationListener
    {
        @Override
        public void onRead(final IOrder order, String includeString, OperationResult opResult)
        {
            if (myShop != order.getShop())
                return;
            // Any answer for the current shop re-arms the failure dialog, even an unsuccessful
            // one, because it is set before the success check.
            myShowFailure = true;
            if (!opResult.isSuccess())
            {
                return;
            }

            // Prevents a second popup when the same order reaches setupOrderListener twice, for
            // example from setInput and from myOrdersListener.
            if (myPopups.containsKey(order) || order.isSeen())
            {
                return;
            }
            // Flags the order as blinking in UnseenOrderRegistry before its popup opens.
            UnseenOrderRegistry.getInstance().setBlinking(order, true);
            final NewOrderPopup popup = new NewOrderPopup(myToolTipShell, myConfig, order);
            popup.open();
            myPopups.put(order, popup);
            // addMouseListener needs the content that open creates, so it must follow open.
            popup.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseDown(MouseEvent e)
                {
                    // A click closes this popup through the map and then selects the order in the
                    // orders view.
                    unsetupOrderListener(order);
                    myOrdersGate.selectAndReveal(new StructuredSelection(order));
                }
            });
        }
    }
}
