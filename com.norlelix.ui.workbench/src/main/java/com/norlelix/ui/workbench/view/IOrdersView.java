/*
 * Orders view contract, adding a view ID and a listener for orders being seen.
 */
package com.norlelix.ui.workbench.view;

import com.norlelix.ui.SelectionListener;

public interface IOrdersView extends IAmsterdamView {

    String ID = "com.norlelix.ui.workbench.view.OrdersView";

    void addOrderSeenListener(SelectionListener listener);
}
