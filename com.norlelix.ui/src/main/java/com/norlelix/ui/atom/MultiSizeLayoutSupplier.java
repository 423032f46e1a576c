/*
 * Supplies per-item sizes and indents, plus shared spacing and margin, for a layout whose items
 * differ in size; NULL answers zero for everything.
 */
package com.norlelix.ui.atom;

public interface MultiSizeLayoutSupplier {
	int getItemSize(int itemIndex);

	int getItemIndent(int itemIndex);

	int getSpacing();

	int getMarginWidth();

	MultiSizeLayoutSupplier NULL = new MultiSizeLayoutSupplier() {
		@Override
		public int getItemSize(int itemIndex) {
			return 0;
		}

		@Override
		public int getItemIndent(int itemIndex) {
			return 0;
		}

		@Override
		public int getSpacing() {
			return 0;
		}

		@Override
		public int getMarginWidth() {
			return 0;
		}
	};
}
