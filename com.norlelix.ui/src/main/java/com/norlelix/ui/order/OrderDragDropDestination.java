/*
 * Holds where a dragged order should land: beside an anchor order panel, after it when the flag is
 * true and before it otherwise.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;

public class OrderDragDropDestination
{
  private IOrderPanel myAnchor;
  private boolean myAfterNotBefore;

  public OrderDragDropDestination(IOrderPanel anchor, boolean afterNotBefore)
  {
    myAfterNotBefore = afterNotBefore;

    myAnchor = anchor;
  }

  public IOrderPanel getAnchor()
  {
    return myAnchor;
  }

  public boolean isAfterNotBefore()
  {
    return myAfterNotBefore;
  }

  public IOrder getAnchorOrder()
  {
    // A null anchor yields no order.
    return myAnchor == null ? null : myAnchor.getOrder();
  }
}
