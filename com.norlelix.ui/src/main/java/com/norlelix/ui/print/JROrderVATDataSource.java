/*
 * Groups the order's items by VAT rate and feeds the report one row per rate, holding the tax
 * contained in the gross subtotals and the net price. reset calls getTaxes to recompute the rows
 * from the current order items, next walks them, and getFieldValue reads the current row.
 * cloneValue builds a new instance over the same order, which computes its rows again.
 */
package com.norlelix.ui.print;

import com.norlelix.model.datatypes.CloneSupport;
import com.norlelix.model.datatypes.Property;
import com.norlelix.model.datatypes.PropertyDefinitionSetCore;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.ui.order.model.OrderItemUtil;
import com.norlelix.ui.util.MoneyUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Provides the VAT amount and the price without VAT for each tax rate of the order.
 */
public class JROrderVATDataSource implements JRDataSource, CloneSupport<JROrderVATDataSource>{
    private IOrder order;
    private Iterator<VATItem> iterator;
	private VATItem currentItem = null;

	public JROrderVATDataSource(IOrder order){
		this.order = order;
        reset();
	}
	
	private List<VATItem> getTaxes(IOrder order){
		Map<BigDecimal, BigDecimal> taxes = new HashMap<BigDecimal, BigDecimal>(); 
		Map<BigDecimal, BigDecimal> prices = new HashMap<BigDecimal, BigDecimal>();
		
		TaxRateSource taxRateSource = new TaxRateSource();
		// Items without their own VAT property use this rate, which TaxRateSource gives for the
		// whole order.
		final BigDecimal defaultRate = new BigDecimal(taxRateSource.getTaxRate(order));
		for (IOrderItem orderItem : order.getOrderItems().getItems()) {
			BigDecimal rate = defaultRate;

			Property<String> rateProperty = orderItem.getProperties().getItem(
			    PropertyDefinitionSetCore.VAT_PROPERTY);
			if(rateProperty != null)
				rate = new BigDecimal(rateProperty.getValue());
		
			// Rates are map keys, and BigDecimal equality includes scale, so 19 and 19.0 form
			// separate groups.
			BigDecimal value = taxes.get(rate);
			BigDecimal price = prices.get(rate);
			
			if(value == null)
				value = BigDecimal.ZERO;
			if(price == null)
				price = BigDecimal.ZERO;
			
			// Subtotals are treated as gross amounts that contain the tax. For example, a subtotal
			// of 119 at rate 19 gives 119 × 0.19 / 1.19 = 19.00000 tax and 119 / 1.19 = 100.00000
			// net, both at five decimals.
			final BigDecimal onePercent = rate.divide(new BigDecimal("100"));
            final BigDecimal onePlusOnePercent = onePercent.add(BigDecimal.ONE);
			value = value.add(
				OrderItemUtil.getSubTotal(orderItem).multiply(onePercent)
					.divide(onePlusOnePercent, 5, RoundingMode.HALF_UP));

			price = price.add(
				OrderItemUtil.getSubTotal(orderItem)
					.divide(onePlusOnePercent, 5, RoundingMode.HALF_UP));
			
			taxes.put(rate, value);
			prices.put(rate, price);
		}

		List<VATItem> taxesList = new ArrayList<VATItem>();
		
		// HashMap iteration has no fixed order, so the rows come in no particular rate order.
		for (BigDecimal rate : taxes.keySet()) {
			VATItem item = new VATItem();
			item.label = Messages.getString("PrintOrder.TaxRateLabel", rate);			
			
			// Value holds the display text for the formatted tax amount, while Tax, Rate and Price
			// keep the raw numbers.
			item.value = Messages.getString("PrintOrder.TaxRateFormat",  
                MoneyUtil.getInstance().formatMoneyDefault(taxes.get(rate)));
			
			item.rate = rate;
			item.tax = taxes.get(rate);
			item.price = prices.get(rate);
			
			taxesList.add(item);			
		}
		
		return taxesList;
	}

	public Object getFieldValue(JRField field) throws JRException {
		if (currentItem != null) {
			if ("Label".equals(field.getName())) {
				return currentItem.label;
			} else if ("Value".equals(field.getName())) {
				return currentItem.value;
            } else if ("Rate".equals(field.getName())) {
                return currentItem.rate;
            } else if ("Tax".equals(field.getName())) {
                return currentItem.tax;
            }  else if ("Price".equals(field.getName())) {
                return currentItem.price;
            }
        }
		return null;
	}

	public boolean next() throws JRException {
        // The constructor's reset sets the iterator before next can run.
        if (iterator.hasNext()){
            currentItem = iterator.next();
            return true;
        }
		return false;
	}
	
	/**
	 * One row per distinct rate, filled once in getTaxes and only read afterwards.
	 */
	private class VATItem {
		String label;
		String value;
        BigDecimal rate;
        BigDecimal tax;
        BigDecimal price;
	}


    public void reset() {
        this.iterator = getTaxes(order).iterator();
    }

    public JROrderVATDataSource cloneValue() {
        return new JROrderVATDataSource(this.order);
    }
}
