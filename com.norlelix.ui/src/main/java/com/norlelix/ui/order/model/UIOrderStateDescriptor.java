/*
 * Describes one order state: its name, deadline formatting, and the states it can move to, with
 * EMPTY_ARRAY as a shared zero-length array.
 */
package com.norlelix.ui.order.model;

import java.util.Date;

public interface UIOrderStateDescriptor {
    String getStateName();
    String formatWithDeadline(Date date);

    UIOrderStateDescriptor[] EMPTY_ARRAY = new UIOrderStateDescriptor[0];

    UIOrderStateDescriptor[] copyTransitions();
    UIOrderStateDescriptor getTransitionAt(int n);
    int getTransitionsCount();
}
