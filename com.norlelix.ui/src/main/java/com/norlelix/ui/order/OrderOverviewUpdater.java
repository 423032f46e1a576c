/*
 * Copies one order's data into labels that its owner created. updateWithOrder writes the optional
 * order number, the creation time, the formatted total, the state name and the reference directly.
 * It then passes the buyer to a CustomerDetailsUIHelper whose only non-empty callback sets the
 * name label. The address label is filled here from the buyer's street and city rather than
 * through the helper.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.atom.ShortenLabel;
import com.norlelix.ui.localdata.OrdersRegistry;
import com.norlelix.ui.model.CustomerTotals;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.Address;

import java.text.SimpleDateFormat;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class OrderOverviewUpdater
{
    /**
     * One formatter is shared by all updaters. SimpleDateFormat is not thread-safe, so updates
     * must not run on several threads at once.
     */
    private static final SimpleDateFormat ourTimeFormat =
        new SimpleDateFormat(Messages.getString("OrderOverviewUpdater.date_format"));

    /**
     * May be null, in which case the order number is not shown.
     */
    private final Label orderNumberLabel;
    private final Label timeLabel;
    private final Label totalMoneyLabel;
    private final Label stateNameLabel;
    private final Label refLabel;
    private final ShortenLabel addressLabel;
    private final ShortenLabel nameLabel;

    private final CustomerDetailsUIHelper myCustomerDetailsUIHelper;

    public OrderOverviewUpdater(
        Control disposeProvider,
        Label orderNumber,
        Label time,
        Label totalMoney,
        Label stateName,
        Label ref,
        ShortenLabel address,
        ShortenLabel name)
    {
        this.orderNumberLabel = orderNumber;
        this.timeLabel = time;
        this.totalMoneyLabel = totalMoney;
        this.stateNameLabel = stateName;
        this.refLabel = ref;
        this.addressLabel = address;
        this.nameLabel = name;

        // Only the full name is shown. The totals, address and email callbacks are left empty on
        // purpose, so those updates have no effect here.
        myCustomerDetailsUIHelper = new CustomerDetailsUIHelper(disposeProvider, false)
        {
            @Override
            protected void updateFullName(String fullName)
            {
                nameLabel.setText(fullName);
            }

            @Override
            protected void updateTotals(CustomerTotals totals)
            {
            }

            @Override
            protected void updateAddress(Address address)
            {
            }

            @Override
            protected void updateEmail(String email)
            {
            }
        };
    }

    /**
     * Order must be non-null because its fields are read directly. When the buyer is null, the
     * address label keeps whatever text it had before.
     */
    public void updateWithOrder(IOrder order)
    {
        if (orderNumberLabel != null)
        {
            // The number comes from the OrdersRegistry lookup for this order, not from the order
            // itself.
            orderNumberLabel.setText(String.valueOf(OrdersRegistry.getRegistry().getOrderNumber(order)));
        }

        timeLabel.setText(ourTimeFormat.format(OrderUtil.getCreationDate(order)));

        totalMoneyLabel.setText(MoneyUtil.getInstance().formatMoneyDefault(OrderUtil.getTotalMonetaryAmount(order)));
        
        stateNameLabel.setText(OrderUtil.getStateName(order.getWorkflowState()));

        // Resizes the label to its new text, since state names differ in length.
        stateNameLabel.pack();
        String orderRef = order.getOrderRef();
        // A missing reference shows as empty text.
        refLabel.setText(orderRef == null ? "" : orderRef);

        // The helper fills the name label through updateFullName.
        myCustomerDetailsUIHelper.setCustomer(null, order.getBuyer());
        
        if(order.getBuyer() != null)
        {
            
            String street = order.getBuyer().getAddress().getAddress();
            String city = order.getBuyer().getAddress().getCity();
            
            String addressAndCity;
            
            // Empty parts are left out. Street "" with city "Springfield" gives "Springfield",
            // street "Main St 1" with city "" gives "Main St 1", and both non-empty go through the
            // localized pattern. When both are empty, the first branch yields the empty city.
            if("".equals(street))
            {
                addressAndCity = city;
            }
            else if("".equals(city))
            {
                addressAndCity = street;
            }
            else
            {
                addressAndCity = Messages.getString("OrderOverviewUpdater.address_and_city", street, city); //$NON-NLS-1$
            }
            
            addressLabel.setText(addressAndCity);
        }
    }
}
