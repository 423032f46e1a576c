/*
 * A selectable panel that can report the order it shows.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.atom.SelectablePanel;

public interface IOrderPanel extends SelectablePanel {

	IOrder getOrder();

}
