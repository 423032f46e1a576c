/*
 * An order's sequence of states with indexed access, a copy, and the current state.
 */
package com.norlelix.ui.order.model;

public interface UIOrderHistory {
    UIOrderState[] copyStates();
    UIOrderState getStateAt(int n);
    int getStatesCount();
    UIOrderState getCurrentState();
}
