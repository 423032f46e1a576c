/*
 * Holds the current shop in a static field shared by all callers; getShop returns null until
 * setShop has been called.
 */
package com.norlelix.ui.workbench.util;

import com.norlelix.resourcefw.asyncresources.IShop;

public class CurrentShop {

    private static IShop myCurrentShop;

    /**
     * @return the current shop.
     */
    public static IShop getShop() {
        return myCurrentShop;
    }

    public static void setShop(IShop shop) {
        myCurrentShop = shop;
    }
}
