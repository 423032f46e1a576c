/*
 * Color set for the new design, registered as RGB values under string keys. Several text colors
 * copy the RGB of "common.text", so that key must already resolve when this constructor runs;
 * otherwise get returns nothing to copy.
 */
package com.norlelix.ui.config;

import org.eclipse.swt.graphics.RGB;

public class ColorsNewDesign extends AmsterdamColors {
	public ColorsNewDesign() {
		final RGB RGB_white = new RGB(255, 255, 255);
		put("common.background", RGB_white);
		put("customer.order.selected.border", new RGB(120, 184, 202));
		put("customer.collapsed-item.background", new RGB(228, 245, 249));
		put("customer.collapsed-item.background.selected", new RGB(194, 232, 243));
		put("customer.collapsed-item.shadow", new RGB(163, 212, 225));
		// Copies the RGB value, not a link: a later change to "common.text" does not reach these
		// keys.
		put("order.items.header.text", get("common.text").getRGB());
		put("order.items.rows.text", get("common.text").getRGB());
		put("order.items.grid", new RGB(228, 237, 239));
		put("orders.customer.text", get("common.text").getRGB());
		put("order.history.order-history.text", get("common.text").getRGB());
		put("order.history.summary.text", get("common.text").getRGB());
	}
}
