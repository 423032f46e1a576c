/*
 * Feeds a report one row per order item, in the order the item collection yields them, so deals
 * and the items belonging to them appear as ordinary consecutive rows. getFieldValue maps field
 * names such as Product, Quantity, Amount and IsDeal to the current item, which next sets. reset
 * rebuilds the iterator from the order, and cloneValue returns a fresh instance that starts again
 * before the first item.
 */
package com.norlelix.ui.print;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.model.datatypes.CloneSupport;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.ui.order.model.OrderItemUtil;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.MoneyUtil;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Provides order items, deals and parts of deals are simply printed after each other.
 */
public class JROrderItemsDataSource implements JRDataSource, CloneSupport<JROrderItemsDataSource>{

    /**
     * This attribute holds the item's classes. It is appended to the product name and left out of
     * the attribute text.
     */
    private static final String CLASS_ATTRIBUTE = "__classes";

    private IOrder order;
    private Iterator<IOrderItem> iterator;
	private IOrderItem currentOrderItem = null;

	public JROrderItemsDataSource(IOrder order) {
		this.order = order;
        reset();
	}

	public Object getFieldValue(JRField field) throws JRException {
		// Before the first successful next every field reads as null, and unknown field names also
		// give null.
		if (currentOrderItem != null) {
			if ("Product".equals(field.getName())) {
				return getProduct();
			} else if("ProductAttributes".equals(field.getName())) {
                return getProductAttributes();
            } else if("Quantity".equals(field.getName())) {
				return OrderItemUtil.getQuantity(currentOrderItem);
			} else if("Price".equals(field.getName())) {
				return OrderItemUtil.getPrice(currentOrderItem);
			} else if("Size".equals(field.getName())) {
                return  getSize();
            } else if ("IsDeal".equals(field.getName())) {
                return isDeal();
			} else if ("IsPartOfDeal".equals(field.getName())) {
			    return isPartOfDeal();
			} else if ("Amount".equals(field.getName())) {
                return OrderItemUtil.getSubTotal(currentOrderItem);
            } else if ("AmountFormatted".equals(field.getName())) {
                return getAmountFormatted();
            } else if ("Comments".equals(field.getName())) {
				return OrderItemUtil.getComments(currentOrderItem);
			}
		}
		return null;
	}

	private String getProduct(){
		if (currentOrderItem != null){
			String result = OrderItemUtil.getProduct(currentOrderItem);
	        
            // add classes to the product name
	        Attribute<?> classAttribute = currentOrderItem.getAttributes().getItem(CLASS_ATTRIBUTE);
	        if (classAttribute != null)
	            result += " (" + classAttribute.getValue() + ")";
	        
            return result;
		}
		return null;
	}

    private String getProductAttributes() {
        if (currentOrderItem != null){
            // Builds one line per attribute except __classes, each starting with "+ ", joined by
            // newlines. For example, a Size attribute and an attribute named __x give "+ Size: "
            // followed by its value, then "+ " followed by the other value.
            StringBuffer result = new StringBuffer();
            String separator = "";
            String plusSign = "+ ";
			for (Attribute<?> attribute : OrderItemUtil.getNonReservedAttributes(currentOrderItem)) {
                if (!CLASS_ATTRIBUTE.equals(attribute.getName())) {
                    result.append(separator);
                    result.append(plusSign);

                    //unnamed attributes
                    if(!attribute.getName().startsWith("__")) {
                        result.append(attribute.getName());
                        result.append(": ");
                    }

                    result.append(OrderUtil.attributeToString(attribute, OrderUtil.ATTRIBUTE_PRINT_FORMAT));
                    // The separator is set only after the first line is written, so the text has
                    // no leading newline.
                    separator = "\n";
                }
            }
            return result.toString();
        }
        return null;
    }


	private String getAmountFormatted(){
		if (currentOrderItem != null){
			return MoneyUtil.getInstance().formatMoneyDefault(OrderItemUtil.getSubTotal(currentOrderItem));
		}
		return null;
	}

    private String getSize() {
        if (currentOrderItem != null && currentOrderItem.getAttributes() != null){
            Attribute<?> attribute = currentOrderItem.getAttributes().getItem("Size");
            if (attribute != null){
                return OrderUtil.attributeToString(attribute, OrderUtil.ATTRIBUTE_PRINT_FORMAT);
            }
        }
        return null;
    }

	private Boolean isDeal(){
	    // A null deal flag counts as not a deal, so the Boolean field is never null.
	    if (currentOrderItem != null && currentOrderItem.isDeal() != null)
	        return currentOrderItem.isDeal();
	    return false;
	}

    private Boolean isPartOfDeal(){
        if(currentOrderItem != null && currentOrderItem.getDealRef() != null) {
            if (currentOrderItem.getDealRef() != null) {
                return true;
            };
        }
        return false;
    }

	public boolean next() throws JRException {
        // The iterator is null when the order had no item collection at reset, and then there are
        // no rows.
        if (iterator != null && iterator.hasNext()){
            currentOrderItem = iterator.next();
        } else {
            return false;
        }
        return true;
	}

    public void reset() {
        // If the order has no item collection, the previous iterator, or null, is kept.
        if (order.getOrderItems() != null){
		    this.iterator = order.getOrderItems().getItems().iterator();
        }
	}

    public JROrderItemsDataSource cloneValue() {
        return new JROrderItemsDataSource(this.order);
    }
}
