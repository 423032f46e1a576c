package com.norlelix.ui.config;

/**
 *
 * This class contains further, new design images, that should be used only with
 * prepared resources or so
 */
@SuppressWarnings("javadoc")
public class ImagesNewDesign extends AmsterdamImages {
	/**
	 * Old arrow keys are redirected to their light variants, so code asking for an old key gets
	 * the new image.
	 */
	public ImagesNewDesign() {
		// Further, for these original icons we have new one, so replace in all
		// the places
		// - use light colored ones
		myImageMapping.put("order.overview-list.left-arrow", "order.overview-list.light-left-arrow");
		// The target must stay identical to Order.LEFT_ARROW_HOVER; change both together.
		myImageMapping.put("order.overview-list.left-arrow.hover", "order.overview-list.light-left-arrow.hover");
		myImageMapping.put("order.overview-list.left-arrow.pressed", "order.overview-list.light-left-arrow.pressed");
		myImageMapping.put("order.overview-list.right-arrow", "order.overview-list.light-right-arrow");
		myImageMapping.put("order.overview-list.right-arrow.hover", "order.overview-list.light-right-arrow.hover");
		myImageMapping.put("order.overview-list.right-arrow.pressed", "order.overview-list.light-right-arrow.pressed");
	}

	public static interface Customer {
		String LEFT_ARROW = "customer.order.light-left-arrow";
		String LEFT_ARROW_HOVER = "customer.order.light-left-arrow.hover";
		String LEFT_ARROW_PRESSED = "customer.order.light-left-arrow.pressed";

		String RIGHT_ARROW = "customer.order.light-right-arrow";
		String RIGHT_ARROW_HOVER = "customer.order.light-right-arrow.hover";
		String RIGHT_ARROW_PRESSED = "customer.order.light-right-arrow.pressed";
	}
	
	/**
	 * These are the same keys the constructor maps to, so callers can ask for the new images
	 * directly.
	 */
	public static interface Order {
		String LEFT_ARROW = "order.overview-list.light-left-arrow";
		/**
		 * Must match the mapping target in the constructor exactly.
		 */
		String LEFT_ARROW_HOVER = "order.overview-list.light-left-arrow.hover";
		String LEFT_ARROW_PRESSED = "order.overview-list.light-left-arrow.pressed";

		String RIGHT_ARROW = "order.overview-list.light-right-arrow";
		String RIGHT_ARROW_HOVER = "order.overview-list.light-right-arrow.hover";
		String RIGHT_ARROW_PRESSED = "order.overview-list.light-right-arrow.pressed";
	}
}
