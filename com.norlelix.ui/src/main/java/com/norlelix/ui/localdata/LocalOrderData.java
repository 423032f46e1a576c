package com.norlelix.ui.localdata;

import com.norlelix.resourcefw.asyncresources.IOrder;

/**
 * Local data of an IOrder. Contains simple Java stuff which cannot be
 * represented on the Server side
 * 
 */
class LocalOrderData implements Comparable<LocalOrderData> {

    private final IOrder myOrder;

    /**
     * A per-run sequence number starting at 1, assigned on first lookup. It is never persisted.
     */
    private int myLocalNumber;

    /**
     * 0 means no key was stored yet; localDataCreated then assigns one.
     */
    private long myOrderingKey;

    public LocalOrderData(final IOrder order) {
        myOrder = order;
    }

    /**
     * @return the order
     */
    public IOrder getOrder() {
        return myOrder;
    }

    /**
     * @return the localNumber
     */
    public int getLocalNumber() {
        return myLocalNumber;
    }

    /**
     * @param localNumber
     *            the localNumber to set
     */
    public void setLocalNumber(final int localNumber) {
        myLocalNumber = localNumber;
    }

    /**
     * @return the orderingKey
     */
    public long getOrderingKey() {
        return myOrderingKey;
    }

    /**
     * @param orderingKey
     *            the orderingKey to set
     */
    public void setOrderingKey(final long orderingKey) {
        myOrderingKey = orderingKey;
    }

    @Override
    public int compareTo(final LocalOrderData that) {
        // Compares instead of subtracting, so large keys cannot overflow an int result. In a
        // TreeSet, equal keys count as the same element.
        long thisKey = getOrderingKey();
        long thatKey = that.getOrderingKey();
        if (thisKey == thatKey) {
            return 0;
        }
        return (thisKey > thatKey) ? 1 : -1;
    }

    @Override
    public String toString() {
        return myOrder.getUrl() + "[" + getOrderingKey() + "]";
    }
}
