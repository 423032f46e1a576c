package com.norlelix.ui.order.model;

import java.util.Date;

/**
 * <p>Returns state of the order wrapping time of enter in the state and deadline if applicable.</p>
 */
public interface UIOrderState {
    Date getWasEntered();
    /**
     * Only some states have a deadline, as the note above says.
     */
    Date getDeadLine();
    UIOrderStateDescriptor getDescriptor();
    String formatWithDeadline();
}
