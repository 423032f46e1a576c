/*
 * Feeds a report the order's attributes one row at a time, as a Name and Value field pair, and
 * skips the names listed in JROrdersDataSource.STANDARD_ATTRIBUTES. next moves past such names and
 * getFieldValue reads the current attribute, so fields are filled only after next has returned
 * true.
 */
package com.norlelix.ui.print;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.util.AttributeUtil;
import com.norlelix.ui.order.model.OrderUtil;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Provides order attributes.
 * There are predefined attributes (which are already shown in other parts of the report) which will filtered.
 */
public class JROrderAttributesDataSource implements JRDataSource {
	private IOrder order;
    private Iterator<Attribute<?>> iterator;
    private Attribute<?> currentAttribute = null;

    public JROrderAttributesDataSource(IOrder order) {
        this.order = order;

        // Without an attribute set the iterator stays null, and next reports no rows.
        if (order.getOrderAttributes()!= null) {
            this.iterator = order.getOrderAttributes().getItems().iterator();
        }
    }

    public Object getFieldValue(JRField field) throws JRException {
        if (currentAttribute != null) {
            if ("Name".equals(field.getName())) {
                return getName();
            }
            else if ("Value".equals(field.getName())) {
                return getValue();
            }
        }
        return null;
    }

    private String getName() {
    	if (currentAttribute != null){
    		// The display name is looked up through the order rather than taken raw from the
    		// attribute.
    		return AttributeUtil.getAttributeDisplayName(order, currentAttribute.getName());
    	}
    	return null;
    }

    private String getValue() {
    	if (currentAttribute != null){
    		return OrderUtil.attributeToString(currentAttribute, OrderUtil.ATTRIBUTE_PRINT_FORMAT);
    	}
    	return null;
    }

    public boolean next() throws JRException {
    	if (iterator != null && iterator.hasNext()){
            currentAttribute = iterator.next();
            // This skips a run of predefined attributes. If the list ends on one, the check below
            // makes next return false instead of emitting that attribute.
            while (isPredefinedAttribute(currentAttribute) && iterator.hasNext()){
                currentAttribute = iterator.next();
            }
            return !isPredefinedAttribute(currentAttribute);
    	}
    	else
    		return false;
    }

    private boolean isPredefinedAttribute(Attribute<?> attribute){
        for (String name : JROrdersDataSource.STANDARD_ATTRIBUTES) {
            if(name.equals(attribute.getName())) return true;
        }
        return false;
    }
}
