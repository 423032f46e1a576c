/*
 * Helpers that turn server-side order resources into display values: localized workflow state
 * names, copies and counts of items, money totals, creation dates, attribute text, and delivery
 * time strings relative to the order's creation. Most methods only read the IOrder passed in.
 * Three pieces of static state are shared across all calls: a per-state deadline map, the set of
 * orders whose seen update has been sent, and the date formats used by getDateString.
 * markAlreadySeen is the only method that writes to the server: it sends an update through
 * ResourceService and stops blinking in UnseenOrderRegistry when the reply succeeds.
 */
package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.model.datatypes.AttributeValueType;
import com.norlelix.model.datatypes.ClassItem;
import com.norlelix.model.datatypes.EnumItem;
import com.norlelix.model.datatypes.SetItem;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrderLogs;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrderOperationListener;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.config.ApplicationConfig;
import com.norlelix.ui.i18n.BundleControl;
import com.norlelix.ui.order.UnseenOrderRegistry;
import com.norlelix.util.CalendarUtil;
import com.norlelix.util.LogUtil;
import com.norlelix.util.ModelParameters;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OrderUtil extends ResourceAccessUtil {
    /**
     * Both formats use the pattern {0}, so a price passed to formatItem is never printed; they
     * differ only in separator, a comma for screens and a newline for print.
     */
    public static final AttributeValueFormat ATTRIBUTE_UI_FORMAT = new AttributeValueFormatImpl("{0}", ", ");
    public static final AttributeValueFormat ATTRIBUTE_PRINT_FORMAT = new AttributeValueFormatImpl("{0}", "\n");
    /**
     * Shared by every caller of getDeadline, so a state keeps the deadline it was first given for
     * as long as the class is loaded.
     */
    private static final DeadlinesHack ourGlobalRegistry = new DeadlinesHack();

    /**
     * Orders whose seen update markAlreadySeen has already sent, matched by the order's equals and
     * hashCode.
     */
    private static HashSet<IOrder> ourOrders2BecomeSeen = new HashSet<IOrder>();

    /**
     * Lower-case keys for which getStateName looks up a translated label.
     */
    private static final Set<String> KNOWN_WORKFLOW_STATE_NAMES = new HashSet<String>();
    public static final String WORKFLOW_STATE_NEW_ORDER = "new_order";
    public static final String WORKFLOW_STATE_ACCEPTED = "accepted";
    public static final String WORKFLOW_STATE_REJECTED = "rejected";
    public static final String WORKFLOW_STATE_DELIVERED = "delivered";
    public static final String WORKFLOW_STATE_DELIVERY_FAILURE = "delivery_failure";
    public static final String WORKFLOW_STATE_IN_DELIVERY = "in_delivery";

    static {
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_NEW_ORDER);
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_ACCEPTED);
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_REJECTED);
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_DELIVERED);
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_DELIVERY_FAILURE);
        KNOWN_WORKFLOW_STATE_NAMES.add(WORKFLOW_STATE_IN_DELIVERY);
    }

    /**
     * The six English labels; each becomes a key of KNOWN_WORKFLOW_STATE_NAMES once its spaces
     * become underscores and its letters are lowered.
     */
    private static final Set<String> EN_WORKFLOW_STATE_NAMES;

    static {
        EN_WORKFLOW_STATE_NAMES = new HashSet<String>();
        EN_WORKFLOW_STATE_NAMES.add("New order");
        EN_WORKFLOW_STATE_NAMES.add("Accepted");
        EN_WORKFLOW_STATE_NAMES.add("Rejected");
        EN_WORKFLOW_STATE_NAMES.add("Delivered");
        EN_WORKFLOW_STATE_NAMES.add("Delivery failure");
        EN_WORKFLOW_STATE_NAMES.add("In delivery");
    }

    /**
     * Returns null for a null state. A name matching a known key, e.g. new_order, is replaced by
     * the message KnownWorkflowStateName.new_order; any other name is returned unchanged.
     */
    public static String getStateName(IWorkflowState workflowState) {
        String name = getSafeState(workflowState);
        if (name == null) {
            return null;
        }

        // Only under the ru_RU locale is the raw name normalized first, so In delivery becomes
        // in_delivery and then gets its translation; in other locales that label stays as it came.
        if ("ru_RU".equals(ApplicationConfig.getInstance().getLocale().toString())) {
            name = name.replace(' ', '_').toLowerCase();
        }

        return KNOWN_WORKFLOW_STATE_NAMES.contains(name)
            ? Messages.getString("KnownWorkflowStateName." + name)
            : name;
    }

    public static String getSafeState(IWorkflowState workflowState) {
        return workflowState == null ? null : workflowState.getName();
    }

    public static String getOrderState(IOrder order) {
        return getSafeState(order.getWorkflowState());
    }

    /**
     * The message receives the display name of the current state and the deadline stored for that
     * state.
     */
    public static String formatDeadline(IOrder order) {
        IWorkflowState state = order.getWorkflowState();
        return Messages.getString("OrderUtil.dead_line", getStateName(state), getDeadline(state));
    }

    /**
     * The first request for a state records now plus 40 minutes; later requests return that same
     * Date object.
     */
    public static Date getDeadline(IWorkflowState state) {
        return ourGlobalRegistry.getDeadline(state);
    }

    /**
     * Returns a new list, empty when the order has no item collection; adding to or removing from
     * it leaves the order untouched, though the item objects are shared.
     */
    public static List<IOrderItem> copyOrderItemsCollection(IOrder order) {
        List<IOrderItem> items = new LinkedList<IOrderItem>();
        if (order.getOrderItems() != null) {
            for (IOrderItem next : order.getOrderItems().getItems()) {
                items.add(next);
            }
            return items;
        }
        return items;
    }

    /**
     * Same items in the same order as copyOrderItemsCollection, in an array sized exactly to the
     * item count.
     */
    public static IOrderItem[] copyOrderItemsArray(IOrder order) {
        List<IOrderItem> items = copyOrderItemsCollection(order);
        return items.toArray(new IOrderItem[items.size()]);
    }

    /**
     * Zero when the order has no item collection.
     */
    public static int getNumberOrderItems(IOrder order) {
        if (order.getOrderItems() != null) {
            return order.getOrderItems().getItems().size();
        }
        return 0;
    }

    /**
     * Sums OrderItemUtil.getSubTotal over all items, starting from zero, e.g. subtotals 2.50 and
     * 3.25 give 5.75; an order without items yields zero.
     */
    public static BigDecimal getTotalMonetaryAmount(IOrder order) {
        BigDecimal result = BigDecimal.ZERO;
        if (order.getOrderItems() != null) {
            for (IOrderItem next : order.getOrderItems().getItems()) {
                result = result.add(OrderItemUtil.getSubTotal(next));
            }
            return result;
        }
        return result;

    }

    /**
     * Prefers the timestamp of the first log entry in iteration order; falls back to the order's
     * own creation time when there are no logs or the log list is empty.
     */
    public static Date getCreationDate(IOrder order) {
        IOrderLogs orderLogs = order.getOrderLogs();
        if (orderLogs != null) {
            Iterator<IOrderLog> itLogs = orderLogs.getItems().iterator();
            if (itLogs.hasNext()) {
                IOrderLog log = itLogs.next();
                return log.getCreatedAt();
            }
        }
        return order.getCreatedAt();
    }

    /**
     * Caches one generated deadline per workflow state object, keyed by the state's equals and
     * hashCode; a null state is a key like any other.
     */
    private static class DeadlinesHack {
        private final HashMap<IWorkflowState, Date> myDeadlines = new HashMap<IWorkflowState, Date>();

        public Date getDeadline(IWorkflowState state) {
            Date result = myDeadlines.get(state);
            if (result == null) {
                // 40 * 60 * 1000 = 2,400,000 ms, forty minutes, well within int range before it is
                // added to the long time.
                result = new Date(System.currentTimeMillis() + 40 * 60 * 1000);
                myDeadlines.put(state, result);
            }
            return result;
        }
    }

    /**
     * marks order as Seen and update Seen status in the server
     */
    public static void markAlreadySeen(final IOrder order) {
        final UnseenOrderRegistry reg = UnseenOrderRegistry.getInstance();
        // Skips orders already seen or already sent; adding the order before the request means a
        // second call while the update is in flight sends nothing more.
        if (!order.isSeen() && !ourOrders2BecomeSeen.contains(order)) {
            ourOrders2BecomeSeen.add(order);
            // The seen flag is set on the order's creation object, which is what gets passed to
            // ResourceService.update.
            final IOrderCreation creation = (IOrderCreation) order.getResourceCreation();
            creation.setSeen(true);
            ResourceService.<IOrder, IOrderCreation>getInstance().update(creation,
                new OrderOperationListener() {
                    public void onUpdate(IOrderCreation creation, IOrder resource, OperationResult result) {
                        // On failure only the server's error message is logged; on success the
                        // registry stops the order blinking, if it still holds it.
                        if (!result.isSuccess()) {
                            LogUtil.error("Error marking order as seen: " + result.getServerCallResult().getErrorMessage());
                        } else {
                            if (reg.containsOrder(resource)) {
                                reg.setBlinking(resource, false);
                            }
                        }
                    }
                }
            );
        }
    }

    /**
     * Builds one display item per value: each list element for ENUM and SET, the single ClassItem
     * for CLASS, and one item wrapping toString with no price for STRING, INTEGER and BOOLEAN. Any
     * other type is logged and yields an empty list, never null.
     */
    public static List<AttributeValueItem> getAttributeItems(
        final Attribute attribute
    ) {
        ArrayList<AttributeValueItem> result = new ArrayList<AttributeValueItem>();
        if (attribute.getType() == AttributeValueType.ENUM) {
            final List<EnumItem> enumItems = (List<EnumItem>) attribute.getValue();
            for (EnumItem item : enumItems) {
                result.add(new EnumAttributeValueItem(item));
            }
        } else if (attribute.getType() == AttributeValueType.SET) {
            final List<SetItem> setItems = (List<SetItem>) attribute.getValue();
            for (SetItem item : setItems) {
                result.add(new SetAttributeValueItem(item));
            } 
        } else if (attribute.getType() == AttributeValueType.CLASS) {
            result.add(new ClassAttributeValueItem((ClassItem) attribute.getValue()));
        } else if (
            attribute.getType() == AttributeValueType.STRING
            || attribute.getType() == AttributeValueType.INTEGER
            || attribute.getType() == AttributeValueType.BOOLEAN
        ) {
            // Reads attribute.getValue() each time getValue is called, not when the item is built.
            result.add(new AttributeValueItem() {
                public String getValue() {
                    return attribute.getValue().toString();
                }

                public String getPrice() {
                    return null;
                }
            });
        } else {
            LogUtil.error("Unknown attribute type (OrderUtil): " + attribute.getType());
        }
        return result;
    }

    /**
     * Joins the formatted items with the format's separator, e.g. two enum values with
     * ATTRIBUTE_UI_FORMAT give Cheese, Bacon; an empty item list gives an empty string.
     */
    public static String attributeToString(Attribute attribute, AttributeValueFormat valueFormat) {
        final List<AttributeValueItem> items = getAttributeItems(attribute);
        StringBuffer result = new StringBuffer();
        for (AttributeValueItem item : items) {
            // A separator is added only once the buffer holds text, so none leads the result.
            if (result.length() > 0) {
                result.append(valueFormat.getSeparator());
            }
            result.append(valueFormat.formatItem(item.getValue(), item.getPrice()));
        }
        return result.toString();
    }

    private static class AttributeValueFormatImpl implements AttributeValueFormat {
        private String myItemFormat;
        private String mySeparator;

        public AttributeValueFormatImpl(String itemFormat, String separator) {
            myItemFormat = itemFormat;
            mySeparator = separator;
        }

        /**
         * A null price returns the value as is; otherwise both are passed to MessageFormat with
         * the stored pattern.
         */
        public String formatItem(String value, String priceDelta) {
            return priceDelta == null ? value : MessageFormat.format(myItemFormat, value, priceDelta);
        }

        public String getSeparator() {
            return mySeparator;
        }
    }

    /**
     * The time is shown relative to the order's creation date; an ASAP order wraps that text in
     * the OrderUtil.asap message, which receives null when no expected time is set.
     */
    public static String getExpectedDeliveryTimeString(final IOrder order) {
        String dateString = getDateString(order.getCreatedAt(), order.getExpectedDeliveryTime());
        return order.isAsapDelivery()
            ? Messages.getString("OrderUtil.asap", dateString)
            : dateString;
    }

    /**
     * Relative to the creation date; null when no confirmed time is set.
     */
    public static String getConfirmedDeliveryTimeString(IOrder order) {
        return getDateString(order.getCreatedAt(), order.getConfirmedDeliveryTime());
    }

    /**
     * Returns null for a null value, otherwise HH:mm with a day prefix chosen from the day
     * interval between baseDate and value: nothing for 0, Tomorrow for 1, and weekday plus day of
     * month for any other interval. The weekday prefix, and the Tomorrow prefix outside test runs,
     * begin with a newline.
     */
    static String getDateString(Date baseDate, Date value) {
        if (value == null) {
            return null;
        }
        final String time = timeFormat.format(value);
        String day = "";
        final int bias = CalendarUtil.getIntervalInDays(baseDate, value);
        if (bias != 0) {
            if (bias == 1) {
                // Test runs use fixed English text and Locale.ENGLISH, so results don't depend on
                // message bundles or the user's locale.
                if (ModelParameters.testRun) {
                    day = "Tomorrow ";
                } else {
                    day = "\n" + Messages.getString("OrderUtil.Tomorrow") + " ";
                }
            } else {
                final Locale locale;
                if (ModelParameters.testRun) {
                    locale = Locale.ENGLISH;
                } else {
                    locale = BundleControl.getUserLocale();
                }

                // Rebuilt on each such call from the locale chosen just above, e.g. a value two
                // days later in English reads like Sunday 7.
                dayFormat = new SimpleDateFormat("EEEE d", locale);
                day = "\n" + dayFormat.format(value) + " ";
            }
        }
        return day + time;
    }

    private static SimpleDateFormat dayFormat;
    /**
     * 24-hour clock, e.g. 20:10; one instance is shared by every call.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
}
