/*
 * Workbench view that hosts the orders UI and keeps it in step with the buyers of the current
 * shop. setInput swaps shops: it detaches from the previous shop's buyer collection and disposes
 * the old CustomerUpdater. It then attaches a fresh updater to every existing buyer, and through
 * the buyers listener to buyers added later, so buyer changes reach the UI's updateCustomer. A
 * registry listener rewrites the tab caption with the count of unseen orders. An external
 * selection of an IOrder selects that order in the UI. createPartControl must run first, because
 * every other method uses the orders UI it creates.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.BuyersListener;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.order.BlinkingOrderRegistryListener;
import com.norlelix.ui.order.IOrdersUI;
import com.norlelix.ui.order.OrdersUIWithZoom;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.ui.workbench.view.IOrdersView;
import com.norlelix.ui.workbench.view.impl.hack.IViewPartTabAccessor;
import com.norlelix.ui.workbench.view.impl.hack.ViewPartTabUpdateHack;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class OrdersView extends ViewPart implements IOrdersView {

    private IOrdersUI myOrdersUI;
    private BuyersListener myBuyersListener;
    private CustomerUpdater myCustomerUpdater;
    private IShop myShop;

    /**
     * Adapter through which the tab updater changes this view's name, image and properties.
     * getAnyComposite reads the orders UI, so it works only after createPartControl.
     */
    private ViewPartTabUpdateHack tabUpdater = new ViewPartTabUpdateHack(new IViewPartTabAccessor() {
        @Override
        public void fireViewPartPropertyChange(int id) {
            OrdersView.this.firePropertyChange(id);
        }

        @Override
        public Composite getAnyComposite() {
            return myOrdersUI.asComposite();
        }

        @Override
        public void setPartName(String name) {
            OrdersView.this.setPartName(name);
        }

        @Override
        public void setTitleImage(Image image) {
            OrdersView.this.setTitleImage(image);
        }
    });

    @Override
    public void createPartControl(final Composite parent) {
        parent.setLayout(new FillLayout());

        AmsterdamConfig config = new AmsterdamConfig();
        myOrdersUI = new OrdersUIWithZoom(parent, config);
        //support of external page selection
        getSite().setSelectionProvider(new SingleSelectionProvider() {
            @Override
            protected void doSetSelectedObject(Object object) {
                if (object instanceof IOrder) {
                    selectOrder((IOrder) object);
                }
            }

            @Override
            protected Object doGetSelectedObject() {
                return null;
            }
        });

        UnseenOrderRegistry.getInstance().addRegistryListener(new BlinkingOrderRegistryListenerImpl());
    }

    private class BlinkingOrderRegistryListenerImpl implements BlinkingOrderRegistryListener {
        @Override
        public void orderAdded(IOrder order) {
            updateTabLabel();
        }

        @Override
        public void orderRemoved(IOrder order) {
            updateTabLabel();
        }

        private void updateTabLabel() {
            // With 0 unseen orders the plain caption is used; with 3, the caption that shows the
            // unseen count receives 3 as its parameter.
            int countOfBlinked = UnseenOrderRegistry.getInstance().size();

            String label = countOfBlinked == 0
                    ? Messages.getString("OrdersView.OrdersTabCaption")
                    : Messages.getString("OrdersView.OrdersTabCaptionWithUnseen", countOfBlinked);

            tabUpdater.setPartName(label);
        }
    }

    @Override
    public void addOrderSeenListener(SelectionListener listener) {
        myOrdersUI.setOrderSeenListener(listener);
    }

    @Override
    public InputListenersSupplier getInputListenersSupplier() {
        return myOrdersUI;
    }

    @Override
    public void setFocus() {
        myOrdersUI.forceFocus();
    }

    public void selectOrder(IOrder order) {
        myOrdersUI.selectOrder(order, true);
    }

    @Override
    public void setInput(LoginResult loginResult) {
        if (myShop != null) {
            // Removes the same lazily created listener instance that was added, so the removal
            // matches it. Buyers of the old shop keep the disposed updater, whose onChange then
            // returns without reaching the UI.
            myShop.getBuyers().removeResourceStateListener(getBuyersListener());
            myCustomerUpdater.dispose();
            myCustomerUpdater = null;
        }

        myShop = loginResult.getShop();
        myOrdersUI.setInput(loginResult);

        // The UI still receives a result that has no shop, but no listeners are attached; because
        // myShop stays null, the next call skips the cleanup above.
        if (myShop == null) {
            return;
        }

        myShop.getBuyers().addResourceStateListener(getBuyersListener());
        myCustomerUpdater = new CustomerUpdater(myOrdersUI);

        for (IBuyer customer : myShop.getBuyers().getItems()) {
            customer.addResourceStateListener(myCustomerUpdater);
        }
    }

    private BuyersListener getBuyersListener() {
        // Created once and reused, so every add and remove across shop switches refers to one
        // object. Its callbacks read myCustomerUpdater when they fire, so they use the updater of
        // the current shop.
        if (myBuyersListener == null) {
            myBuyersListener = new BuyersListener() {
                @Override
                public void onChildAdded(IBuyer resource) {
                    resource.addResourceStateListener(myCustomerUpdater);
                }

                @Override
                public void onChildRemoved(IBuyer resource) {
                    resource.removeResourceStateListener(myCustomerUpdater);
                }
            };
        }

        return myBuyersListener;
    }

    /**
     * Static, so it holds only the orders UI and not the view itself.
     */
    private static class CustomerUpdater extends CustomerUpdaterBase<IOrdersUI> {

        public CustomerUpdater(final IOrdersUI ui) {
            super(ui);
        }

        @Override
        protected void innerOnChange(final IBuyer resource) {
            getUI().updateCustomer(resource);
        }

    }
}
