/*
 * Feeds JasperReports one record per order, plus sub data sources for each order's lists. The
 * constructor takes an iterator over the given orders. Each call to next() stores the next order
 * in currentOrder and builds fresh item, item-by-deal, log, attribute and VAT sub sources for it.
 * getFieldValue then maps a report field name to a value that the private helpers derive from that
 * shared currentOrder. The helpers return null when the part they need is missing, and
 * getFieldValue turns blank strings into null. Before the first successful next(), every field
 * resolves to null.
 */
package com.norlelix.ui.print;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.model.datatypes.CloneSupport;
import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.model.datatypes.Property;
import com.norlelix.model.datatypes.PropertyDefinitionSetCore;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.util.AttributeUtil;
import com.norlelix.ui.order.model.OrderItemUtil;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.Address;
import com.norlelix.util.ObjectUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Grid data source, that will give JasperPlugin some arrays of data for subreports.
 *
 */
public class JROrdersDataSource implements JRDataSource {

    /**
     * Names of order attributes counted as standard, so hasCustomAttributes ignores them.
     */
    private static final String SELLER_COMMENT = "seller_comment";
    private static final String EXPECTED_DELIVERY_TIME = "wanted_delivery_time";
    private static final String CONFIRMED_DELIVERY_TIME = "delivery_time";

    /**
     * hasCustomAttributes compares attribute names against this array, and any attribute whose
     * name is not listed makes the HasCustomAttributes field read "true".
     */
    public static final String[] STANDARD_ATTRIBUTES =
    {
        EXPECTED_DELIVERY_TIME,
        CONFIRMED_DELIVERY_TIME,
        SELLER_COMMENT

    };

    /**
     * Curently selected order.
     */
    private IOrder currentOrder = null;
    /**
     * DataSource of order items.
     */
    private JROrderItemsDataSource currentItems = null;
    /**
     * DataSource of order items, in PP format.
     */
    private JROrderItemsPPDataSource currentItemsPP = null;
    /**
     * DataSource of order logs.
     */
    private JROrderLogDataSource currentLogs = null;
    /**
     * DataSource of order atributes.
     */
    private JROrderAttributesDataSource currentAttributes = null;
    /**
     * Datasource of VAT values.
     */
    private JROrderVATDataSource currentVat = null;

    /**
     * Iterator over collection of orderes, this is the actual
     * DataSource for JasperPlugin
     */
    private Iterator<IOrder> iterator;

    /**
     * Source for fetching the tax rate for a given order.
     */
    private TaxRateSource taxRateSource = new TaxRateSource();

    /**
     * Footer text, to be displayed on each page
     */
    private String footer;

    /**
     * @param orders collection of orders to be printed..
     */
    public JROrdersDataSource(Collection<IOrder> orders) {
        // Passes a null footer, so the Footer field resolves to null for reports built this way.
        this(orders, null);
    }

    /**
     * @param orders collection of orders to be printed..
     * @param footer text to be printed on each page
     */
    public JROrdersDataSource(Collection<IOrder> orders, String footer) {
        this.footer = footer;
        // The iterator is taken once, so this data source can be walked through only a single
        // time, and a null collection fails here.
        iterator = orders.iterator();
    }


    /**
     * Retrieves data fields from the current order.
     *
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    public Object getFieldValue(JRField field) throws JRException {
        // Starts as null, so unknown field names and the state with no current order both yield
        // null.
        Object result = null;
        // currentOrder is null until next() first returns true, so every field stays null before
        // that.
        if (currentOrder != null) {
            // These are separate ifs rather than else-ifs, so when a name matches twice the later
            // assignment wins; "CompanyName" is matched twice and ends with getCompanyName(),
            // which yields the same humanized value as getBuyerCompanyName().
            if ("OrderRef".equals(field.getName())) {
                result = currentOrder.getOrderRef();
            }
            if ("Created".equals(field.getName())) {
                result = getCreationDate();
            }
            if ("Buyer".equals(field.getName())) {
                result = getBuyerName();
            }
            if ("Phone".equals(field.getName())) {
                result = getBuyerPhone();
            }
            if ("Address".equals(field.getName())) {
                result = getBuyerAddress();
            }
            if ("CompanyName".equals(field.getName())) {
                result = getBuyerCompanyName();
            }
            if ("Building".equals(field.getName())) {
                result = getBuyerBuilding();
            }
            if ("Floor".equals(field.getName())) {
                result = getBuyerFloor();
            }
            if ("Door".equals(field.getName())) {
                result = getBuyerDoor();
            }
            if ("Email".equals(field.getName())) {
                result = getEmail();
            }
            if ("CompanyName".equals(field.getName())) {
                result = getCompanyName();
            }
            if ("DeliveryInformation".equals(field.getName())) {
                result = getBuyerDeliveryInfo();
            }
            if ("WorkflowState".equals(field.getName())) {
                result = getWorkflowState();
            }
            if ("OrderTotals".equals(field.getName())) {
                result = getOrderTotals();
            }
            if ("AttributesAsText".equals(field.getName())) {
                result = getOrderAttributesAsText();
            }
            if ("ShopName".equals(field.getName())) {
                result = getShopName();
            }
            if ("ItemCount".equals(field.getName())) {
                result = getItemCount();
            }

            // take the DataSources for sublists.
            if ("OrderItems".equals(field.getName())) {
                // The sub sources are built in next(), so each request for this field returns the
                // same object until the next order is reached.
                result = currentItems;
            }
            if ("OrderItemsPP".equals(field.getName())) {
                result = currentItemsPP;
            }
            if ("OrderLogs".equals(field.getName())) {
                result = currentLogs;
            }
            if ("Attributes".equals(field.getName())) {
                result = currentAttributes;
            }
            if ("VAT".equals(field.getName())) {
                result = currentVat;
            }
            if ("Taxes".equals(field.getName())) {
                result = getTaxes();
            }
            if ("ShopSite".equals(field.getName())) {
                result = getShopSite();
            }
            if ("ShopPhone".equals(field.getName())) {
                result = getShopPhone();
            }
            if ("ShopAddress".equals(field.getName())) {
                result = getShopAddress();
            }
            if ("Footer".equals(field.getName())) {
                result = footer;
            }

            if ("ExtraFields".equals(field.getName())) {
                // This field always resolves to null.
                result = null;
            }
            if ("PaymentMethodType".equals(field.getName())) {
                result = getPaymentMethodType();
            }
            if ("DeliveryMethodName".equals(field.getName())) {
                result = getDeliveryMethodName();
            }
            if ("DeliveryMethodDescription".equals(field.getName())) {
                // This field always resolves to null.
                result = null;
            }
            if ("ExpectedDeliveryTime".equals(field.getName())) {
                result = getExpectedDeliveryTime();
            }
            if ("ConfirmedDeliveryTime".equals(field.getName())) {
                result = getConfirmedDeliveryTime();
            }
            if ("SellerComment".equals(field.getName())) {
                result = getSellerComment();
            }
            if ("HasCustomAttributes".equals(field.getName())) {
                result = hasCustomAttributes();
            }
            if ("PointsSpent".equals(field.getName())) {
                result = getPointsSpent();
            }
            if ("PointsEarned".equals(field.getName())) {
                result = getPointsEarned();
            }
            if ("DeliveryZone".equals(field.getName())) {
                result = getDeliveryZone();
            }
            if ("HasLoyaltyProgram".equals(field.getName())) {
                result = hasLoyaltyProgram();
            }
            if ("Resetter".equals(field.getName())) {
                // Returns at once, skipping the blank check below; each request creates a new
                // Resetter.
                return new Resetter();
            }
            if ("ThisSource".equals(field.getName())) {
                // Wraps this source as a one-record source whose field values are read from the
                // current order, so a subreport can reuse this report's fields; each request
                // creates a new wrapper.
                return new JRPipedDataSource(this);
            }
        }
        // Any value whose toString() is empty or whitespace becomes null; for example, a buyer
        // with empty first and last names gives " ", which ends up as null. Boolean false prints
        // "false" and is kept.
        if (result != null && result.toString().trim().length() == 0) {
            result = null;
        }
        return result;
    }

    private String getBuyerName() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            // Humanizes each name part and joins them with one space, so a missing part still
            // leaves the separating space.
            return ObjectUtils.humanize(currentOrder.getBuyer().getFirstName())
                    + " " + ObjectUtils.humanize(currentOrder.getBuyer().getLastName());
        }
        return null;
    }
    private String getBuyerPhone() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getPhoneNumber().getPhoneNumber();
        }
        return null;
    }
    private String getBuyerAddress() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            // addressToString returns null when the formatted address collapses to nothing.
            return addressToString(currentOrder.getBuyer().getAddress());
        }
        return null;
    }
    private String getBuyerCompanyName() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return ObjectUtils.humanize(currentOrder.getBuyer().getCompanyName());
        }
        return null;
    }

    private String getBuyerBuilding() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getBuilding();
        }
        return null;
    }

    private String getBuyerFloor() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getFloor();
        }
        return null;
    }

    private String getBuyerDoor() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getDoor();
        }
        return null;
    }

    private String getEmail() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getEmail();
        }
        return null;
    }

    private String getCompanyName() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            // Produces the same value as getBuyerCompanyName; the CompanyName field ends up using
            // this method.
            return ObjectUtils.humanize(currentOrder.getBuyer().getCompanyName());
        }
        return null;
    }

    private String getBuyerDeliveryInfo() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getDeliveryInformation();
        }
        return null;
    }

    private String getWorkflowState() {
        if (currentOrder != null) {
            return OrderUtil.getStateName(currentOrder.getWorkflowState());
        }
        return null;
    }

    private Date getCreationDate() {
        // There is no null check here; getFieldValue only calls this while currentOrder is set.
        return OrderUtil.getCreationDate(currentOrder);
    }

    private String getOrderTotals() {
        if (currentOrder != null) {
            // The order total comes from OrderUtil and is formatted with the default money format.
            return MoneyUtil.getInstance().formatMoneyDefault(OrderUtil.getTotalMonetaryAmount(currentOrder));
        }
        return null;
    }

    private String getShopName() {
        if (currentOrder != null && currentOrder.getShop() != null) {
            return currentOrder.getShop().getName();
        }
        return null;
    }

    private Integer getItemCount() {
        if (currentOrder != null && currentOrder.getOrderItems() != null) {
            // Sums the quantity of each item as an int; for example, quantities 2 and 3 give 5,
            // and an empty item list gives 0.
            int result = 0;

            for (IOrderItem item : currentOrder.getOrderItems().getItems()) {
                result += OrderItemUtil.getQuantity(item).intValue();
            }

            return result;
        }
        return null;
    }
    private String getOrderAttributesAsText() {
        if (currentOrder != null && currentOrder.getOrderAttributes() != null) {
            StringBuffer result = new StringBuffer();

            for (Attribute attribute : currentOrder.getOrderAttributes().getItems()) {
                OrderAttributeDeclaration declaration =
                    AttributeUtil.findAttributeDeclaration(currentOrder, attribute.getName());
                // Attributes without a declaration for this order are left out of the text.
                if (declaration != null) {
                    result.append(declaration.getHumanName());
                    result.append(": ");
                    result.append(OrderUtil.attributeToString(
                            attribute, OrderUtil.ATTRIBUTE_PRINT_FORMAT));
                    result.append("\n");
                }
            }

            // Strips one trailing newline so the last "Name: value" line does not end with a
            // break; an empty result becomes null in getFieldValue.
            return result.toString().replaceAll("\\n$", "");
        }

        return null;
    }

    private String getTaxes() {
        if (currentOrder != null) {
            // A TreeMap keyed by BigDecimal compares by value and keeps the first key object it
            // sees, so items rated 20.0 and then 20 share a line printed with rate 20.0.
            Map<BigDecimal, BigDecimal> rateAmounts = new TreeMap<BigDecimal, BigDecimal>();
            // Fallback rate, in percent, for items without their own VAT property.
            BigDecimal defaultRate = new BigDecimal(taxRateSource.getTaxRate(currentOrder));

            for (IOrderItem orderItem : currentOrder.getOrderItems().getItems()) {
                BigDecimal rate = defaultRate;
                Property rateProperty =
                orderItem.getProperties().getItem(PropertyDefinitionSetCore.VAT_PROPERTY);
                if (rateProperty != null) {
                    // An item's VAT property overrides the default rate for that item only.
                    rate = new BigDecimal(rateProperty.getValue());
                }
                // Rates are keyed by numeric value, so rates 20 and 20.0 land in the same entry
                // and print as one line.
                BigDecimal amount = rateAmounts.get(rate);
                if (amount == null) {
                    amount = BigDecimal.ZERO;
                }
                // Each item adds subtotal times rate divided by 100; for example, a subtotal of 50
                // at rate 20 adds 10. Division by 100 always terminates, so this BigDecimal.divide
                // call never needs rounding.
                amount = amount.add(
                        OrderItemUtil.getSubTotal(orderItem).multiply(rate).divide(new BigDecimal(100)));
                rateAmounts.put(rate, amount);
            }

            StringBuffer result = new StringBuffer();
            // The separator is empty before the first line and a newline afterwards, so lines are
            // joined with no leading or trailing break; an order with no items gives an empty
            // string, which getFieldValue turns into null.
            String separator = "";
            // The rate lines come out sorted by rate.
            for (BigDecimal rate : rateAmounts.keySet()) {
                result.append(separator);
                result.append(Messages.getString("PrintOrder.TaxRateLabel", rate));
                result.append(" ");
                result.append(Messages.getString("PrintOrder.TaxRateFormat",
                        MoneyUtil.getInstance().formatMoneyDefault(rateAmounts.get(rate))));
                separator = "\n";
            }
            return result.toString();
        }
        return null;
    }

    private String getShopSite() {
        if (currentOrder != null && currentOrder.getShop() != null) {
            String siteUrl = currentOrder.getShop().getSiteUrl();
            if (siteUrl != null) {
                siteUrl = siteUrl.replaceAll("(?i)^https*://", "").replaceAll(":\\d+$", "");
            }
            return siteUrl;
        }
        return null;
    }

    private String getShopPhone() {
        if (currentOrder != null && currentOrder.getShop() != null && currentOrder.getShop().getPhone() != null) {
            return currentOrder.getShop().getPhone();
        }
        return null;
    }

    private String getShopAddress() {
        if (currentOrder != null && currentOrder.getShop() != null && currentOrder.getShop().getAddress() != null) {
            IShop shop = currentOrder.getShop();
            String result =
                Messages.getString("PrintOrder.AddressFormat",
                        shop.getAddress(),
                        shop.getPostalCode(),
                        shop.getCity());
            // Removes a leading run of whitespace followed by a comma and a newline, such as an
            // empty first address part can leave, then trims whitespace at both ends.
            result = result.replaceAll("^\\s*,\\n", "").replaceAll("^\\s+", "").replaceAll("\\s+$", "");
            return result;
        }
        return null;
    }

    private String getPaymentMethodType() {
        if (currentOrder != null && currentOrder.getPaymentMethod() != null) {
            String type = currentOrder.getPaymentMethod().getType();
            // Two known payment types map to localized labels; any other type is humanized, and a
            // null type gives null.
            if ("paypal".equals(type)) {
                return Messages.getString("PrintOrder.Paypal");
            } else if ("payment_on_delivery".equals(type)) {
                return Messages.getString("PrintOrder.PaymentOnDelivery");
            }
            return type == null ? null : ObjectUtils.humanize(type);
        }
        return null;
    }

    private String getDeliveryMethodName() {
        if (currentOrder != null && currentOrder.getDeliveryMethod() != null) {
            return currentOrder.getDeliveryMethod().getName();
        }
        return null;
    }

    private String getExpectedDeliveryTime() {
        if (currentOrder != null && currentOrder.getExpectedDeliveryTime() != null) {
            return OrderUtil.getExpectedDeliveryTimeString(currentOrder);
        }
        return null;
    }

    private String getConfirmedDeliveryTime() {
        if (currentOrder != null && currentOrder.getConfirmedDeliveryTime() != null) {
            return OrderUtil.getConfirmedDeliveryTimeString(currentOrder);
        }
        return null;
    }

    private String getSellerComment() {
        if (currentOrder != null && currentOrder.getSellerComment() != null) {
            return currentOrder.getSellerComment();
        }
        return null;
    }

    private String getPointsSpent  (){
        if (currentOrder != null && currentOrder.getTotalPointsSpent() != null) {
            // The "0.##" pattern prints at most two fraction digits and no grouping, so 3 prints
            // as "3" and 12.5 as "12.5".
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format(currentOrder.getTotalPointsSpent());
        }
        // A missing value gives "0" rather than null, and "0" is not blank, so the field still
        // shows a value.
        return "0";
    }

    private String getPointsEarned (){
        if (currentOrder != null && currentOrder.getTotalPointsEarned() != null) {
            DecimalFormat df = new DecimalFormat("0.##");
            // Uses the same "0.##" formatting as getPointsSpent.
            return df.format(currentOrder.getTotalPointsEarned());
        }
        // A missing value falls back to "0", the same as for points spent.
        return "0";
    }

    private String getDeliveryZone() {
        if (currentOrder != null && currentOrder.getBuyer() != null) {
            return currentOrder.getBuyer().getDeliveryZone();
        }
        return null;
    }

    /**
     * Returns the strings "true" or "false" rather than a Boolean; the check stops at the first
     * attribute whose name is not in STANDARD_ATTRIBUTES, and an order with no attributes gives
     * "false".
     */
    private String hasCustomAttributes() {
        if (currentOrder != null && currentOrder.getOrderAttributes() != null) {
            for (Attribute<?> attribute : currentOrder.getOrderAttributes().getItems()) {
                boolean found = false;
                for (String name : STANDARD_ATTRIBUTES) {
                    if (name.equals(attribute.getName())) {
                        found = true;
                    }
                }
                // found stays false only when no standard name matched, which makes this attribute
                // custom.
                if (!found) {
                    return "true";
                }
            }
        }
        return "false";
    }

    private Boolean hasLoyaltyProgram() {
        if (currentOrder != null && currentOrder.getShop() != null) {
            if (currentOrder.getShop().getLoyaltyProgram() != null &&
                    currentOrder.getShop().getLoyaltyProgram().trim().length() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Moves the DataSource to next order.
     * Also prepares the sub data sources for each order.
     *
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // Once the orders run out this returns false, but currentOrder and the sub sources still
        // hold the last order.
        if (iterator.hasNext()) {
            currentOrder = iterator.next();
            // Every sub source is rebuilt for each order, so subreports never see rows from the
            // previous order.
            currentItems = new JROrderItemsDataSource(currentOrder);

            // The distinct deal names of this order are handed to the PP item source.
            List<String> dealNames = getDealNames(currentOrder);

            currentItemsPP = new JROrderItemsPPDataSource(currentOrder, dealNames);
            currentLogs = new JROrderLogDataSource(currentOrder);
            currentAttributes =  new JROrderAttributesDataSource(currentOrder);
            currentVat = new JROrderVATDataSource(currentOrder);
            return true;
        }
        return false;
    }

    private List<String> getDealNames(IOrder order) {
        List<String> result = new ArrayList<String>();

        // Collects distinct deal names in order of first appearance; items without a deal
        // reference are skipped.
        for (IOrderItem orderItem : order.getOrderItems().getItems()) {
            if (orderItem.getDealRef() != null) {
                String dealName = orderItem.getDealRef().getName();
                if (!result.contains(dealName)) {
                    result.add(dealName);
                }
            }
        }

        return result;

    }

    private String addressToString(Address address) {
        if (address != null) {
            String result = "";
            // Uses the format with a street number only when that number is present and non-empty;
            // otherwise it uses the shorter format.
            if (address.getStreetNumber() != null && !address.getStreetNumber().equals("")) {
                result = Messages.getString("PrintOrder.AddressFormatWithStreetNb",
                        address.getStreetNumber(),
                        address.getAddress(),
                        address.getPostalCode(),
                        address.getCity());
            } else {
                result = Messages.getString("PrintOrder.AddressFormat",
                        address.getAddress(),
                        address.getPostalCode(),
                        address.getCity());
            }
            // Applies the same cleanup as getShopAddress, so an address whose parts are all empty
            // shrinks to an empty string.
            result = result.replaceAll("^\\s*,\\n", "").replaceAll("^\\s+", "").replaceAll("\\s+$", "");
            // An empty string after cleanup returns null instead.
            if (result.length() > 0) {
                return result;
            }
        }
        return null;
    }

    // Map whose lookups return a fresh clone of the given key.
    private class Resetter extends HashMap<CloneSupport<Object>, Object> {

        private static final long serialVersionUID = 1L;

        /**
         * Ignores the map's contents: any lookup treats its key as a CloneSupport and returns that
         * key's clone. For example, looking up a JRPipedDataSource yields a new pipe whose single
         * record can be read again. A key that does not implement CloneSupport causes a
         * ClassCastException.
         */
        @Override
        public Object get(Object value) {
            @SuppressWarnings("unchecked") CloneSupport<Object> clonable = (CloneSupport<Object>) value;
            return clonable.cloneValue();
        }

    }
}
