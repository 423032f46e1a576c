/*
 * Supplies one shared, eagerly built set of order attributes bound to fixed order fields instead
 * of generic declaration metadata. The constructor builds two anonymous objects, confirmed
 * delivery time and seller comment, that serve both as editable declarations and as displayable
 * attributes, plus a display-only expected delivery time attribute, and then fills two lists from
 * them. Editing goes through setValue, which writes into the IOrderCreation. Display reads from
 * the IOrder, directly or through OrderUtil. The shared TIME_FORMAT pattern converts between Date
 * values and HH:mm strings in both directions.
 */
package com.norlelix.ui.order.model;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.service.WorkflowActionSupport;
import com.norlelix.ui.atom.contribution.UIContributionType;
import com.norlelix.util.CalendarUtil;
import com.norlelix.util.LogUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Order attributes which are always present for order. Binded to fixed fields in order without any generic meta data in loaded order.
 * 
 */
public class FixedOrderAttributeWrappersProvider {

    /**
     * Time formatter.
     */
    private static final MessageFormat TIME_FORMAT = new MessageFormat("{0,time,HH:mm}");

    /**
     * Instance.
     */
    private static final FixedOrderAttributeWrappersProvider ourInstance = new FixedOrderAttributeWrappersProvider();

    /**
     * Seller comment wrapper.
     */
    private final OrderAttributeDeclarationWrapper mySellerCommentWrapper;

    /**
     * Known attributes (for reorder and save).
     */
    private final ArrayList<OrderAttributeDeclarationWrapper> myAttributeDeclarationWrappers;

    /**
     * Known attributes.
     */
    private final ArrayList<OrderAttributeWrapper> myAttributeWrappers;

    /**
     * Get instance.
     * 
     * @return instance
     */
    public static FixedOrderAttributeWrappersProvider getInstance() {
        // The instance is created during class initialization, so every caller gets the same lists
        // and wrapper objects.
        return ourInstance;
    }

    /**
     * Constructor.
     */
    private FixedOrderAttributeWrappersProvider() {
        //
        // Declarations
        //

        // Confirmed delivery time declaration
        FixedOrderAttributeAndDeclarationWrapper confirmedDeliveryTimeWrapper =
                new FixedOrderAttributeAndDeclarationWrapper() {

                    /**
                     * {@inheritDoc}
                     */
                    public String getName() {
                        // Technical name; the "fixed:" prefix marks it as bound to a dedicated
                        // order field rather than a declared attribute.
                        return "fixed:ConfirmedDeliveryTime";
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getCaption() {
                        // Caption text is looked up in the package message bundle by key.
                        return Messages.getString("FixedOrderAttributes.caption_4_confirmed_delivery_time");
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public UIContributionType getType() {
                        // TIME makes the UI treat the value as an HH:mm string, which matches what
                        // setValue parses below.
                        return UIContributionType.TIME;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public void setValue(WorkflowActionSupport workflowActionSupport,
                            IOrderCreation orderCreation,
                            IOrder order,
                            String value) {

                        // Supplied value is string representation of time, extract it from formatted string
                        Calendar time = Calendar.getInstance();
                        // A new Calendar starts at the current moment; only its hour and minute
                        // are read further down.
                        try {
                            // parse returns an Object array whose first element is the Date for
                            // the single time placeholder; for example, "14:30" gives a Date with
                            // hour 14 and minute 30.
                            time.setTime((Date) TIME_FORMAT.parse(value)[0]);
                        }
                        catch (ParseException ex) {
                            // Unparseable input is logged, not rethrown, so saving continues.
                            LogUtil.error("Error parsing time", ex);
                            // The calendar is passed to CalendarUtil.clearTime, and its hour and
                            // minute still feed the result below.
                            CalendarUtil.clearTime(time);
                        }

                        // Copy time to expected delivery time
                        Calendar date = CalendarUtil.createDay(order.getExpectedDeliveryTime());
                        // The day comes from the order's expected delivery time and only hour and
                        // minute come from the UI. For example, an expected day with input "14:30"
                        // yields that day at 14:30.
                        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

                        // Store to binded field
                        orderCreation.setConfirmedDeliveryTime(date.getTime());
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public boolean isRequired() {
                        // The confirmed delivery time must be filled before the order can be
                        // saved.
                        return true;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getValue(IOrder order) {
                        // Displays the confirmed time stored on the order, while getInitialValue
                        // proposes the expected time as the starting value.
                        return OrderUtil.getConfirmedDeliveryTimeString(order);
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getInitialValue(IOrder order) {

                        // Time equal to expected time 
                        return TIME_FORMAT.format(new Object[] { order.getExpectedDeliveryTime() });
                    }
                };

        // Seller comment
        FixedOrderAttributeAndDeclarationWrapper sellerCommentWrapper =
                new FixedOrderAttributeAndDeclarationWrapper() {

                    /**
                     * {@inheritDoc}
                     */
                    public String getName() {
                        // Technical name of the seller comment attribute, using the same "fixed:"
                        // prefix as the confirmed time.
                        return "fixed:SellerComment";
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getCaption() {
                        // Caption text is looked up in the package message bundle by key.
                        return Messages.getString("FixedOrderAttributes.caption_4_seller_comment");
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public UIContributionType getType() {
                        // Rendered as free text; setValue stores the UI string without conversion.
                        return UIContributionType.TEXT;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public void setValue(WorkflowActionSupport workflowActionSupport,
                            IOrderCreation orderCreation,
                            IOrder order,
                            String value) {

                        // Store to binded field
                        orderCreation.setSellerComment(value);
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public boolean isRequired() {
                        // The seller comment may be left empty.
                        return false;
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getValue(IOrder order) {
                        // Display reads the comment straight from the order.
                        return order.getSellerComment();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public String getInitialValue(IOrder order) {
                        // Null initial value means the UI field starts empty.
                        return null;
                    }
                };
        // Kept in its own field so callers can reach the seller comment without searching the
        // lists.
        mySellerCommentWrapper = sellerCommentWrapper;

        //
        // Wrappers
        //

        // 4 expected time
        OrderAttributeWrapper expectedDeliveryTimeWrapper = new OrderAttributeWrapper() {
            /**
             * {@inheritDoc}
             */
            public String getCaption(IOrder order) {
                // Caption text is looked up in the package message bundle by key.
                return Messages.getString("FixedOrderAttributes.caption_4_expected_delivery_time");
            }

            /**
             * {@inheritDoc}
             */
            public String getValue(IOrder order) {
                // Display only: this object is not an OrderAttributeDeclarationWrapper, so it
                // never appears among the editable declarations.
                return OrderUtil.getExpectedDeliveryTimeString(order);
            }
        };

        //
        // Complete
        //

        // Attribute declarations
        myAttributeDeclarationWrappers = new ArrayList<OrderAttributeDeclarationWrapper>();
        // Insertion order is the order callers iterate over the editable declarations.
        myAttributeDeclarationWrappers.add(confirmedDeliveryTimeWrapper);
        myAttributeDeclarationWrappers.add(sellerCommentWrapper);

        // Attribute wrappers
        myAttributeWrappers = new ArrayList<OrderAttributeWrapper>();
        // Expected time comes first in the display list, ahead of the two editable attributes.
        myAttributeWrappers.add(expectedDeliveryTimeWrapper);
        // The same object as the declaration is reused, so editing and display share one name and
        // caption.
        myAttributeWrappers.add(confirmedDeliveryTimeWrapper);
        myAttributeWrappers.add(sellerCommentWrapper);
    }

    /**
     * List of attribute declarations.
     * 
     * @return attribute declarations
     */
    public Collection<OrderAttributeDeclarationWrapper> getAttributeDeclarationWrappers() {
        // Returns the backing list rather than a copy.
        return myAttributeDeclarationWrappers;
    }

    /**
     * List of attributes.
     * 
     * @return attributes
     */
    public Collection<OrderAttributeWrapper> getAttributeWrappers() {
        // Returns the backing list rather than a copy.
        return myAttributeWrappers;
    }

    /**
     * Get wrapper for seller comment.
     * 
     * @return wrapper
     */
    public OrderAttributeDeclarationWrapper getSellerCommentWrapper() {
        // The same object is also the second entry of both lists.
        return mySellerCommentWrapper;
    }

    /**
     * Fixed attribute which is both declaration and attribute; caption doesn't depend on order.
     */
    private abstract class FixedOrderAttributeAndDeclarationWrapper implements
            OrderAttributeDeclarationWrapper, OrderAttributeWrapper {
        /**
         * {@inheritDoc}
         */
        public String getCaption(IOrder order) {
            // Bridges the order-aware caption of OrderAttributeWrapper to the order-independent
            // caption of the declaration interface, so subclasses implement only getCaption().
            return getCaption();
        }
    }
}
