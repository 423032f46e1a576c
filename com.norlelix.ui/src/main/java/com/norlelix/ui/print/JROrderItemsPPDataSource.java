/*
 * Feeds a report one row per order item like JROrderItemsDataSource, but puts deals first and adds
 * a LineLabel field that ties deal parts to numbered deal labels. reset builds the sorted list,
 * next walks it, and getFieldValue reads the current item. Deal numbers come from the position of
 * a deal's name in the uniqueDealNames list given by the caller, which cloneValue passes on
 * unchanged.
 */
package com.norlelix.ui.print;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.model.datatypes.CloneSupport;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.ui.order.model.OrderItemUtil;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.MoneyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JROrderItemsPPDataSource implements JRDataSource, CloneSupport<JROrderItemsPPDataSource>{

    private static final String CLASS_ATTRIBUTE = "__classes";

    private IOrder order;
    private Iterator<IOrderItem> iterator;
	private IOrderItem currentOrderItem = null;
    /**
     * Deal names supplied by the caller. Their order sets the number printed in each deal label,
     * and lookups use the exact name.
     */
    private List<String> dealNames;

	public JROrderItemsPPDataSource(IOrder order, List<String> uniqueDealNames) {
        this.dealNames = uniqueDealNames;
		this.order = order;
        reset();
	}

	public Object getFieldValue(JRField field) throws JRException {
		// Every field reads as null until next has returned true at least once.
		if (currentOrderItem != null) {
			if ("Product".equals(field.getName())) {
				return getProduct();
			} else if("ProductAttributes".equals(field.getName())) {
                return getProductAttributes();
            } else if ("Quantity".equals(field.getName())) {
				return OrderItemUtil.getQuantity(currentOrderItem);
			} else if ("Price".equals(field.getName())) {
				return OrderItemUtil.getPrice(currentOrderItem);
			} else if("Size".equals(field.getName())) {
                return getSize();
            } else if ("IsDeal".equals(field.getName())) {
			    return isDeal();
            } else if("IsPartOfDeal".equals(field.getName())) {
                return isPartOfDeal();
            } else if ("LineLabel".equals(field.getName())) {
                // Deal rows read as "[label] name". Other rows read as product, then optional
                // size, then for deal parts " - " plus the label of the referenced deal, so a part
                // and its deal show the same number.
                if (isDeal()) {
                    return "[" + getDealLabel(currentOrderItem.getName()) + "] " + currentOrderItem.getName();
                } else {
                    return getProduct() +
                            (getSize() != null ? " " + getSize() : "") +
                            (isPartOfDeal() ? " - " + getDealLabel(currentOrderItem.getDealRef().getName()) : "");
                }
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
			StringBuffer result = new StringBuffer();
            String separator = "";
            String plusSign = "+ ";
			// The text is the same as in JROrderItemsDataSource: one "+ " line per attribute
			// except __classes, with a "Name: " prefix only for names that do not start with __.
			for (Attribute<?> attribute : OrderItemUtil.getNonReservedAttributes(currentOrderItem)) {
                    if (!CLASS_ATTRIBUTE.equals(attribute.getName()))	{
                        result.append(separator);
                        result.append(plusSign);

                        // unnamed attributes
                        if(!attribute.getName().startsWith("__")) {
                            result.append(attribute.getName());
                            result.append(": ");
                        }

                        result.append(OrderUtil.attributeToString(attribute, OrderUtil.ATTRIBUTE_PRINT_FORMAT));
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

    /**
     * indexOf gives -1 for an unknown name, so such a deal gets number 0. A known name gets its
     * 1-based position, so the second name in the list gives 2.
     */
    private int dealNameNb(String dealName){
        return dealNames.indexOf(dealName) + 1;
    }

    private String getDealLabel(String dealName){
        // With one deal name or none, only the bare label is printed. With more names, the number
        // is appended directly, for example the label followed by 2 for the second name.
        return Messages.getString("PrintOrderItems.Deal") + (this.dealNames.size() > 1 ? dealNameNb(dealName) : "");
    }

	public boolean next() throws JRException {
        // Iterates the sorted list built in reset, not the order's own collection.
        if (iterator != null && iterator.hasNext()){
            currentOrderItem = iterator.next();
            return true;
        }
        return false;
	}

    public void reset() {
        if (order.getOrderItems() != null){
            // Makes two passes over the items, deals first and then everything else, and each pass
            // keeps the collection's order. Null items are dropped in both passes.
            Collection<IOrderItem> orderItemsSorted = new ArrayList<IOrderItem>();
            
            //Deals first - to be printed on their own lines
            List<String> alreadyAddedDealNames = new ArrayList<String>();
            for(IOrderItem orderItem: order.getOrderItems().getItems()) {
                if(orderItem != null && orderItem.isDeal() != null && orderItem.isDeal()) {
                    // A deal whose name was already added is skipped, so each deal name gets one
                    // row. For example, two deals both named Menu give one Menu row.
                    if(!alreadyAddedDealNames.contains(orderItem.getName())) {
                        alreadyAddedDealNames.add(orderItem.getName());
                        orderItemsSorted.add(orderItem);
                    }
                }
            }
            
            //Non deals - items or parts of a deal
            for(IOrderItem orderItem: order.getOrderItems().getItems()) {
                // A null deal flag counts as not a deal, so such items are added in this second
                // pass.
                if(orderItem != null && !(orderItem.isDeal() != null && orderItem.isDeal())) {
                    orderItemsSorted.add(orderItem);
                }
            }
            
		    this.iterator = orderItemsSorted.iterator();
        }
	}

    public JROrderItemsPPDataSource cloneValue() {
        // The clone shares the same deal-name list, so both instances number deals the same way.
        return new JROrderItemsPPDataSource(order, dealNames);
    }
}
