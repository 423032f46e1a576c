package com.norlelix.ui.util;

import com.norlelix.model.datatypes.Property;
import com.norlelix.model.datatypes.PropertySet;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;

import java.math.BigDecimal;

/**
 * A utility class that has some standard methods for getting properties' values;
 */
public class PropertyExtractor {

    public static final String PROPERTY_PRODUCT_NAME = "name";

    private static final String PROPERTY_UNIT_PRICE = "unit_price";
    private static final String PROPERTY_SUBTOTAL = "subtotal";

    /**
     * Method that extracts price value from a PropertyDefinitionSet
     * @param properties property set to extract a price from
     * @return parsed price as a BigDecimal or null if no valid value can be found
     */
    public static BigDecimal getPriceValue(final PropertyDefinitionSet properties) {
        // properties must not be null here, unlike the PropertySet overloads. Only the first
        // number in the price text is used: "9.99 EUR" gives 9.99.
        return MoneyUtil.getInstance().decode(properties.getPrice());
    }

    /**
     * Method that extracts price value from a PropertySet
     * @param properties property set to extract a price from
     * @return parsed price as a BigDecimal or null if no valid value can be found
     */
    public static BigDecimal getPriceValue(final PropertySet properties) {
        // A null set or a missing property yields null rather than an exception, because decode
        // returns null for null input.
        return MoneyUtil.getInstance().decode(getPropertyValue(PROPERTY_UNIT_PRICE, properties));
    }

    /**
     * Method that extracts subtotal value from a PropertySet
     * @param properties property set to extract a subtotal from
     * @return parsed subtotal as a BigDecimal or null if no valid value can be found
     */
    public static BigDecimal getSubtotalValue(final PropertySet properties) {
        return MoneyUtil.getInstance().decode(getPropertyValue(PROPERTY_SUBTOTAL, properties));
    }

    /**
     * Used to extract value of particular property from PropertySet
     * @param name property name
     * @param properties PropertySet to extract property from
     * @return null if properties==null or no item with such name was found in the collection
     */
    public static String getPropertyValue(final String name, final PropertySet properties) {
        // Also returns null when the property exists but holds a null value.
        if (properties == null) {
            return null;
        }
        final Property property = properties.getItem(name);
        return property == null ? null : property.getValue();
    }

    /**
     * Encodes a BigDecimal price and sets this encoded value to PropertyDefinitionSet price property
     * @param properties property collection to set the price in
     * @param price a BigDecimal price to store in the collection
     */
    public static void setPriceValue(final PropertyDefinitionSet properties, final BigDecimal price) {
        // properties must not be null. The stored text uses the encode format and the current
        // currency.
        properties.setPrice(MoneyUtil.getInstance().encode(price));
    }
}
