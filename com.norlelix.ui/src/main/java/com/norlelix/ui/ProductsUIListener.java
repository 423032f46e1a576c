package com.norlelix.ui;

/**
 * ProductsUIListener executes reloading of the products UI component
 * after the products set have changed.
 */

public interface ProductsUIListener {
	void reload();

	/**
	 * Shared no-op instance; reload does nothing.
	 */
	public static final ProductsUIListener NULL = new ProductsUIListener() {
		@Override
		public void reload() {
		}
	};
}
