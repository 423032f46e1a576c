package com.norlelix.ui.localdata;

import com.norlelix.resourcefw.asyncresources.IOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Provides ordering operations for IOrder objects which does not have its own
 * order property (because of external reasons).
 * 
 */
public class OrderComparatorService implements Comparator<IOrder> {

    public interface Listener {

        void orderingChanged();
    }

    /** Increment of the unique key used for ordering data among application launches */
    private static final long DEFAULT_INCREMENT = 0x100L;

    private final ArrayList<Listener> myListeners = new ArrayList<Listener>(5);

    private final OrdersRegistry myRegistry;

    private final RegistryIO myIO;

    /**
     * Sorted by ordering key. A key must not change while its element is inside this set.
     */
    private TreeSet<LocalOrderData> myActualOrdering = new TreeSet<LocalOrderData>();

    public OrderComparatorService(final OrdersRegistry registry, final RegistryIO io) {
        myRegistry = registry;
        myIO = io;
    }

    public void addListener(final Listener listener) {
        myListeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        myListeners.remove(listener);
    }

    @Override
    public int compare(final IOrder o1, final IOrder o2) {
        LocalOrderData data1 = myRegistry.getLocalData(o1);
        LocalOrderData data2 = myRegistry.getLocalData(o2);
        // getLocalData creates and registers data for an order not seen yet, so comparing can grow
        // the ordering.
        return data1.compareTo(data2);
    }

    /**
     * Moves the subject behind the given after
     * 
     * @param subject
     *            the movable element
     * @param after
     *            the anchor element, behind which this subject will be put into
     *            the list
     */
    public void moveAfter(final IOrder subject, final IOrder after) {
        LocalOrderData subjectData = myRegistry.getLocalData(subject);
        LocalOrderData afterData = myRegistry.getLocalData(after);
        // The current successor of the anchor, or null when the anchor is last.
        LocalOrderData beforeData = myActualOrdering.higher(afterData);
        if (beforeData == subjectData) {
            return;
        }
        // Taken out before its key changes, because a key changed inside a TreeSet breaks lookups.
        // This also keeps it out of any renumbering below.
        myActualOrdering.remove(subjectData);
        long afterKey = afterData.getOrderingKey();
        // With no successor, the subject lands 256 past the anchor, e.g. anchor 0x300 gives 0x400.
        long beforeKey = afterKey + 2 * DEFAULT_INCREMENT;
        if (beforeData != null) {
            beforeKey = beforeData.getOrderingKey();
        }
        // No whole number lies between the two keys, so every element is renumbered 256, 512, ...
        // and both keys are read again.
        if ((beforeKey - afterKey) <= 1) {
            normalizeOrdering(DEFAULT_INCREMENT);
            afterKey = afterData.getOrderingKey();
            if (beforeData != null) {
                beforeKey = beforeData.getOrderingKey();
            }
        }
        // Midpoint of the two neighbours, e.g. 0x100 and 0x200 give 0x180.
        subjectData.setOrderingKey((beforeKey + afterKey) / 2);
        myIO.saveLocalData(subjectData, false);
        myActualOrdering.add(subjectData);
        notifyOrderingChanged();
    }

    /**
     * Moves the subject before the given anchor.
     * 
     * @param subject
     *            movable part
     * @param anchor
     *            element, ahead which the subject will be moved
     */
    public void moveBefore(final IOrder subject, final IOrder anchor) {
        LocalOrderData subjectData = myRegistry.getLocalData(subject);
        LocalOrderData anchorData = myRegistry.getLocalData(anchor);
        LocalOrderData justBeforeTheAnchor = myActualOrdering.lower(anchorData);
        if (justBeforeTheAnchor == subjectData) {
            return;
        }
        // Inserting after the predecessor is the same as inserting before the anchor. Only a
        // first-place anchor falls through to the code below.
        if (justBeforeTheAnchor != null) {
            moveAfter(subject, justBeforeTheAnchor.getOrder());
            return;
        }
        myActualOrdering.remove(subjectData);
        long anchorKey = anchorData.getOrderingKey();
        // Keys must stay positive, since 0 means "unassigned". Renumbering from 0x200 leaves 0x100
        // free below the anchor.
        if (anchorKey <= 1) {
            normalizeOrdering(DEFAULT_INCREMENT * 2);
            anchorKey = anchorData.getOrderingKey();
        }
        // For example, anchor 0x100 gives the subject 0x80.
        subjectData.setOrderingKey(anchorKey / 2);
        myIO.saveLocalData(subjectData, false);
        myActualOrdering.add(subjectData);
        notifyOrderingChanged();
    }

    /**
     * Tests whether the 1st parameter (<i>left</i>) is ordering exactly before
     * the 2nd parameter (<i>right</i>)
     * 
     * @param left
     *            left side parameter
     * @param right
     *            right side parameter
     * @return <code>true</code> if the 1st param is exactly before the 2nd
     *         parameter, <code>false</code> otherwise
     */
    public boolean isExactlyBefore(final IOrder left, final IOrder right) {
        LocalOrderData leftData = myRegistry.getLocalData(left);
        LocalOrderData rightData = myRegistry.getLocalData(right);
        if (rightData != null) {
            // True only when left is the immediate predecessor of right.
            if (myActualOrdering.lower(rightData) == leftData) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the registry after a LocalOrderData object was constructed.
     * It takes care of inserting the data object into the ordering set
     * 
     * @param data
     *            the newly created data object
     */
    void localDataCreated(final LocalOrderData data) {
        // New entries go after the current last one: its key plus 256, or 256 when the set is
        // empty.
        if (data.getOrderingKey() == 0) {
            LocalOrderData last = myActualOrdering.isEmpty() ? null : myActualOrdering.last();
            data.setOrderingKey(last == null ? DEFAULT_INCREMENT : last.getOrderingKey() + DEFAULT_INCREMENT);
            myIO.saveLocalData(data, false);
        }
        // If the key equals one already in the set, this add does nothing.
        myActualOrdering.add(data);
    }

    /**
     * Reorders all known IOrder elements in a way, that their ordering keys
     * will reflect their current position in the ordered list
     * 
     * @param keyForTheLeast
     *            the key for the first element in the list
     */
    private void normalizeOrdering(final long keyForTheLeast) {
        long nextKey = keyForTheLeast;
        TreeSet<LocalOrderData> normalizedOrdering = new TreeSet<LocalOrderData>();
        for (Iterator<LocalOrderData> it = myActualOrdering.iterator(); it.hasNext();) {
            LocalOrderData next = it.next();
            // Removed through the iterator, because the key changes next.
            it.remove();
            next.setOrderingKey(nextKey);
            // Flushing is deferred and done once after the loop.
            myIO.saveLocalData(next, true);
            nextKey += DEFAULT_INCREMENT;
            normalizedOrdering.add(next);
        }
        myActualOrdering = normalizedOrdering;
        myIO.flush();
    }

    /**
     * Notify all listeners about a modification of the list ordering
     */
    private void notifyOrderingChanged() {
        // Iterates over a copy, so listeners may add or remove listeners while being notified.
        for (Listener next : myListeners.toArray(new Listener[myListeners.size()])) {
            next.orderingChanged();
        }
    }
}
