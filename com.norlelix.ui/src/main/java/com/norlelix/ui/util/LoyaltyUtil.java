/*
 * Gives null-safe handling and pluralized display text for loyalty point amounts through one
 * shared instance.
 */
package com.norlelix.ui.util;

import java.math.BigDecimal;

public class LoyaltyUtil {

    /**
     * Utility class for loyalty points operations
     */

    private static final LoyaltyUtil ourInstance = new LoyaltyUtil();

    public static LoyaltyUtil getInstance() {
        return ourInstance;
    }

    private LoyaltyUtil() {
    }

    public BigDecimal getSafeLoyaltyPointsValue(BigDecimal loyaltyPoints) {
        return loyaltyPoints == null ? BigDecimal.ZERO : loyaltyPoints;
    }

    public String formatLoyaltyPoints(final BigDecimal loyaltyPoints) {
        // Amounts below 2, such as 0, 1 or 1.5, use the singular message key, and 2 and above use
        // the plural one.
        return Messages.getString(loyaltyPoints.compareTo(new BigDecimal("2")) == -1 ? "LoyaltyUtil.loyalty_point"
            : "LoyaltyUtil.loyalty_points", loyaltyPoints);
    }
}
