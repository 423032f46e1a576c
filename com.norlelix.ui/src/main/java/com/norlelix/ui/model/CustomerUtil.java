/*
 * Static helpers for a buyer: one builds a display name from first and last name, the other copies
 * the buyer's order items into a new list.
 */
package com.norlelix.ui.model;

import com.norlelix.resourcefw.asyncresources.IBuyer;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.order.model.ResourceAccessUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CustomerUtil extends ResourceAccessUtil {

    public static String getFullName(IBuyer buyer) {
        StringBuffer buf = new StringBuffer();
        // TODO: read locale and consider lastname, firstname
        buf.append(buyer.getFirstName());
        // The separating space is added only if the first name produced text, so an empty first
        // name gives no leading space.
        if (buf.length() > 0)
            buf.append(" ");
        buf.append(buyer.getLastName());
        return buf.toString();
    }
    
    public static Collection<IOrder> collectOrders(IBuyer buyer) {
        // A new list is returned, so callers can change it without altering the buyer's own
        // collection.
        List<IOrder> orders = new LinkedList<IOrder>();
        
        // The buyer and its orders must not be null here.
        for (IOrder order : buyer.getOrders().getItems()) {
            orders.add(order);
        }
        
        return orders;
        
    }
    
}
