/*
 * Holds one product class together with a column name, through a getter and setter.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.product.model.ProductClass;

public interface ProductClassContainer {
	
	public ProductClass getProductClass();
	
	public void setProductClass( ProductClass pclass );
	
	public String getColumnName();
	
}
