/*
 * Shows an order's attributes as one wrapped, disabled block of text in which each caption is
 * bold. setInput joins values from the fixed attribute wrappers with the order's generic
 * attributes, leaving out excluded names and blank values, and records a style range for each
 * caption.
 */
package com.norlelix.ui.order;

import com.norlelix.model.datatypes.Attribute;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.order.model.FixedOrderAttributeWrappersProvider;
import com.norlelix.ui.order.model.GenericOrderAttributeWrapper;
import com.norlelix.ui.order.model.OrderAttributeWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class OrderAttributesPanel extends Composite implements AmsterdamColors.CommonConfig { 

	/**
	 * Width used by computeSize when no width hint is given.
	 */
	private static int MIN_WIDTH = 165;
	private final StyledText myText;
	
	/**
	 * Generic attributes with these names are skipped in setInput.
	 */
	private static final Set<String> DEPRECATED_GENERIC_ATTRIBUTES = new HashSet<String>();
	static {
		DEPRECATED_GENERIC_ATTRIBUTES.add("delivery_time");
		DEPRECATED_GENERIC_ATTRIBUTES.add("comment");
		DEPRECATED_GENERIC_ATTRIBUTES.add("seller_comment");
		DEPRECATED_GENERIC_ATTRIBUTES.add("wanted_delivery_time");
	}
	
	public OrderAttributesPanel(Composite parent, AmsterdamConfig config) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		myText = new StyledText(this, SWT.WRAP);
		myText.setFont(config.getFonts().get("amsterdam.fonts.smallText"));
		myText.setForeground(config.getColors().get("common.text"));
		myText.setEnabled(false);
	}
		
	public void setInput(IShop shop, IOrder order) {
		// Clears the text when there is no order, or when the order has no generic attributes and
		// neither delivery time. Because && binds tighter than ||, a null order short-circuits
		// before any getter is called.
		if (order == null || (order.getOrderAttributes() == null || 
				order.getOrderAttributes().getItems().size() == 0) &&
				order.getConfirmedDeliveryTime() == null && 
				order.getExpectedDeliveryTime() == null) {
			myText.setText("");
			return;
		}
		StringBuffer text = new StringBuffer();
		LinkedList<StyleRange> nameStyles = new LinkedList<StyleRange>();
		ArrayList<OrderAttributeWrapper> attributeWrappers = new ArrayList<OrderAttributeWrapper>();
		attributeWrappers.addAll(FixedOrderAttributeWrappersProvider.getInstance().getAttributeWrappers());
		if (order.getOrderAttributes() != null) {
			for (Attribute attribute: order.getOrderAttributes().getItems())
				if (!DEPRECATED_GENERIC_ATTRIBUTES.contains(attribute.getName()))
					attributeWrappers.add(new GenericOrderAttributeWrapper(attribute));
		}
		for (OrderAttributeWrapper attributeWrapper: attributeWrappers) {
			if(text.length()>0) {
				text.append(Messages.getString("OrderAttributesPanel.separator"));
			}
			String attributeValue = attributeWrapper.getValue(order);
			if (attributeValue != null && attributeValue.trim().length() > 0) {
				StyleRange nameStyle = new StyleRange();
				nameStyle.fontStyle = SWT.BOLD;
				// The range starts at the current end of the text and covers only the formatted
				// caption, so the value after it stays plain. For example, text of length 12 and a
				// caption of 7 characters give start 12 and length 7.
				nameStyle.start = text.length();
				String name = Messages.getString("OrderAttributesPanel.name", attributeWrapper.getCaption(order));
				nameStyle.length = name.length();
				text.append(name);
				text.append(attributeValue);
				nameStyles.add(nameStyle);
			}
		}		
		myText.setText(text.toString());
		// Each range starts at the end of the text built so far, so the ranges are ascending and
		// non-overlapping, as StyledText expects.
		myText.setStyleRanges(nameStyles.toArray(new StyleRange[0]));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Substitutes MIN_WIDTH only when no width hint is given. The changed flag is passed as
		// true, so cached sizes are recomputed.
		return super.computeSize(wHint == SWT.DEFAULT ? MIN_WIDTH : wHint, hHint, true);
	}
	
}
