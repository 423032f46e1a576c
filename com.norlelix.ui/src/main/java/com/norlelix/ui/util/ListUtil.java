/*
 * Returns the first string of a list, or null for a null or empty list.
 */
package com.norlelix.ui.util;

import java.util.List;

public class ListUtil {

    public static String getFirstOrNull(List<String> strings) {
        return strings == null || strings.size() == 0 ? null : strings.get(0);
    }

}
