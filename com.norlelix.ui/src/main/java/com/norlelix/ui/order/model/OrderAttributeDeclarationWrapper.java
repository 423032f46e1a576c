package com.norlelix.ui.order.model;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.service.WorkflowActionSupport;
import com.norlelix.ui.atom.contribution.UIContributionType;

/**
 * Wrapper for {@link com.norlelix.model.datatypes.OrderAttributeDeclaration}.
 * 
 */
public interface OrderAttributeDeclarationWrapper {

    /**
     * Get name for this attribute. This is technical name of attribute for internal use.
     * 
     * @return name
     */
    String getName();

    /**
     * @return caption
     */
    String getCaption();

    /**
     * Is this attribute required to have filled.
     * 
     * @return is required
     */
    boolean isRequired();

    /**
     * Get type of this attribute (style).
     * 
     * @return type (style)
     */
    UIContributionType getType();

    /**
     * Set current value of attribute.
     * 
     * @param workflowActionSupport
     *            workflow action support which is target for resource->property change
     * @param orderCreation
     *            order creation which is root of change to perform
     * @param currentOrder
     *            current order (during reorder)
     * @param currentValueStr
     *            current value as reported by UI
     */
    void setValue(WorkflowActionSupport workflowActionSupport,
            IOrderCreation orderCreation,
            IOrder currentOrder,
            String currentValueStr);

    /**
     * Get initial value which should be set into UI
     * 
     * @param order
     *            order to get initial value from
     * @return initial value
     */
    String getInitialValue(IOrder order);
}
