/*
 * Adapts an attribute already loaded on an order for display. The caption is resolved by
 * AttributeUtil from the order and the attribute's name. The value is formatted from the wrapped
 * attribute alone with OrderUtil's UI format.
 */
package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.util.AttributeUtil;

/**
 * Generic order attribute wrapper.
 * 
 */
public class GenericOrderAttributeWrapper implements OrderAttributeWrapper {

    /**
     * Wrapped attribute.
     */
    private final Attribute myAttribute;

    /**
     * Constructor.
     * 
     * @param attribute
     *            wrapped attribute
     */
    public GenericOrderAttributeWrapper(Attribute attribute) {
        // The wrapped attribute is the only state; both getters read from it.
        myAttribute = attribute;
    }

    /**
     * {@inheritDoc}
     */
    public String getCaption(IOrder order) {
        // The display name depends on the order passed in, not only on the attribute.
        return AttributeUtil.getAttributeDisplayName(order, myAttribute.getName());
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(IOrder order) {
        // The order argument is unused; the value comes entirely from the wrapped attribute.
        return OrderUtil.attributeToString(myAttribute, OrderUtil.ATTRIBUTE_UI_FORMAT);
    }
}
