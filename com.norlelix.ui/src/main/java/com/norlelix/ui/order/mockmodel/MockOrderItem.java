/*
 * Represents an order item with a product and a comment, at a fixed price of 42.31 and quantity 1,
 * so its amount always equals its price.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.ui.order.model.UIOrderItem;

import java.math.BigDecimal;

public class MockOrderItem 
	implements UIOrderItem
{
	private final static BigDecimal PRICE = new BigDecimal("42.31");
	private final String myProduct;
	private final String myComments;
	
	
	public MockOrderItem( String product, String comment )
	{
		myProduct = product;
		myComments = comment;
	}

	@Override
	public BigDecimal getMonetaryAmount(){
		return PRICE;
	}
	
	@Override
	public String getComments(){
		return myComments;
	}
	
	@Override
	public BigDecimal getPrice(){
		return PRICE;
	}

	@Override
	public Number getQuantity(){
		return 1;
	}

	@Override
	public String getProduct(){
		return myProduct;
	}
	
}
