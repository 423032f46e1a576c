package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.ui.util.PropertyExtractor;
import com.norlelix.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Order item utility.
 * 
 */
public class OrderItemUtil extends ResourceAccessUtil {

    /**
     * Reserved order item attributes. These attributes are extracted by dedicated getters, so they are skipped in the list of other attributes.
     */
    private static final Set<String> RESERVED_ATTRIBUTES = new HashSet<String>();

    static {
        // These attributes are left out of getNonReservedAttributes because dedicated getters read
        // them. Adding a name here hides it from that list.
        RESERVED_ATTRIBUTES.add("quantity");
    }

    /**
     * Get order item name.
     * 
     * @param orderItem
     *            order item
     * @return order item name or no product name message if it can't be determined
     */
    public static String getProduct(IOrderItem orderItem) {

        // First try getName
        String result = orderItem == null ? null : orderItem.getName();
        // An empty name is treated as missing, so the "name" property is tried next.
        if ("".equals(result)) {
            result = null;
        }

        // is still null, try to use name property
        if ((result == null) && (orderItem != null)) {
            // Fallback order is getName, then the "name" property, then the localized message, so
            // the result is never null.
            result = PropertyExtractor.getPropertyValue("name",
                    orderItem.getProperties());
        }

        // Still null, return no name message.
        if (result == null) {
            result = Messages.getString("OrderItemUtil.no_product_name");
        }
        return result;
    }

    /**
     * Get non reserved attributes not extracted by getters.
     * 
     * @param orderItem
     *            order item
     * @return attributes
     */
    public static Collection<Attribute> getNonReservedAttributes(IOrderItem orderItem) {

        // Convert items to simple list of attributes
        // and skip reserved ones
        ArrayList<Attribute> result = new ArrayList<Attribute>();
        // orderItem and its attribute collection must be non-null here, or a NullPointerException
        // is thrown. Result order follows getItems.
        for (Attribute attribute : orderItem.getAttributes().getItems()) {
            if (!RESERVED_ATTRIBUTES.contains(attribute.getName())) {
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * Get value of attribute item.
     * 
     * @param orderItem target item
     * @param attributeName name of attribute
     * @param expectedAttributeType expected type of attribute value (not checked here)
     * @return value of attribute, null if item has no attributes or attribute doesn't exist
     */
    private static Object getAttributeValue(IOrderItem orderItem, String attributeName, Class<?> expectedAttributeType) {

        // Do we have attributes
        if (orderItem.getAttributes() == null) {
            // No attribute collection is treated like a missing attribute, which getQuantity turns
            // into zero.
            return null;
        }

        // Get attribute value
        Attribute attribute =
                (Attribute) orderItem.getAttributes().getItem(attributeName);
        // expectedAttributeType is not checked, so a wrongly typed value surfaces only at the
        // caller's cast.
        if (attribute != null) {

            // Found attribute
            return attribute.getValue();
        }
        else {
            return null;
        }
    }

    /**
     * Get comments for order item.
     * 
     * @param orderItem
     *            item
     * @return comments
     */
    public static String getComments(IOrderItem orderItem) {
        return "";
    }

    /**
     * Get price of item.
     * 
     * @param orderItem
     *            order item
     * @return price
     */
    public static BigDecimal getPrice(IOrderItem orderItem) {
        // A null item or a missing price gives zero, never null, so callers can do arithmetic
        // without a null check.
        BigDecimal result = orderItem == null ? null : PropertyExtractor.getPriceValue(orderItem.getProperties());
        return (result == null) ? BigDecimal.ZERO : result;
    }

    /**
     * Get quantity of item.
     * 
     * @param orderItem
     *            order item
     * @return quantity
     */
    public static BigDecimal getQuantity(IOrderItem orderItem) {
        try {
            // A missing quantity gives zero, but a value that is not an Integer fails this cast
            // and is treated as one. A null orderItem throws NullPointerException rather than
            // giving zero.
            Integer value = (Integer) getAttributeValue(orderItem, "quantity", Integer.class);
            return value == null ? BigDecimal.ZERO : new BigDecimal(value);
        }
        catch (ClassCastException ex) {

            // Attribute type is wrong, assume single quantity and continue
            LogUtil.error("Unable to extract integer quantity from item: " + orderItem.getUrl(), ex);
            return BigDecimal.ONE;
        }
    }

    /**
     * Get subtotal for order item.
     * 
     * @param orderItem
     *            order item
     * @return subtotal
     */
    public static BigDecimal getSubTotal(IOrderItem orderItem) {
        // A null item or a missing subtotal gives zero, never null. The subtotal is read as stored
        // and is not computed from price and quantity.
        BigDecimal result = orderItem == null ? null
                : PropertyExtractor.getSubtotalValue(orderItem.getProperties());
        return (result == null) ? BigDecimal.ZERO : result;
    }
}
