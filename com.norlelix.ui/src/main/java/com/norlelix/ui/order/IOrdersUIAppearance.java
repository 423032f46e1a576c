/*
 * Supplies the layout values of the orders view and creates its order details panel. The nested
 * constants hold the light-design integers, and OrdersUIAppearance returns them unchanged through
 * the getters. Callers therefore read layout through the interface rather than through the
 * constants.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public interface IOrdersUIAppearance {
	
	/**
	 * Implementing this interface, as OrdersUIAppearance does, brings these constants into scope
	 * without qualification.
	 */
	interface OrdersUIAppearanceConstants {

		public static final int LIGHT_DESIGN_OVERVIEW_PERCENTAGE = 0;
		public static final int LIGHT_DESIGN_OVERVIEW_FIXEDPART = 112;
		public static final int LIGHT_DESIGN_OVERVIEW_MARGIN_TOP = 20;
		public static final int LIGHT_DESIGN_OVERVIEW_MARGIN_WIDTH = 6;
		
		/**
		 * Used for both the left and the right details margin.
		 */
		public static final int LIGHT_DESIGN_DETAILS_MARGIN_WIDTH = 37;
		public static final int LIGHT_DESIGN_DETAILS_MARGIN_HEIGHT = 22;
		public static final int LIGHT_DESIGN_BORDER_CORNERS = 10;
		public static final int LIGHT_DESIGN_BORDER_WIDTH = 1;
		public static final int LIGHT_DESIGN_SHADOW_WIDTH = 5;
		public static final int LIGHT_DESIGN_DETAILS_BORDER_MARGIN_WIDTH = 30;
		public static final int LIGHT_DESIGN_DETAILS_BORDER_MARGIN_TOP = 6;
		public static final int LIGHT_DESIGN_DETAILS_BORDER_MARGIN_BOTTOM = 6;

		public static final int LIGHT_DESIGN_DECOR_HEIGHT = 11;

		public static final int THUMBNAILS_HORIZONTAL_SPACING = 10;
		public static final int THUMBNAILS_VERTICAL_SPACING = 8;
		
	}
	
	public int getOverviewPercentagePart();
	public int getOverviewHeightFixedPart();
	public int getOverviewMarginTop();
	public int getOverviewMarginWidth();

	public int getDetailsMarginHeight();
	public int getDetailsMarginLeft();
	public int getDetailsMarginRight();
	
	public IOrderDetailsPanel createOrderDetailsPanel(Composite parent, IOrdersUI zoomGate);

	AmsterdamConfig getConfig();
	
	boolean shouldDecorateSelectedOrder();
	
	/**
	 * Fixed appearance: each getter returns a constant, and shouldDecorateSelectedOrder returns
	 * true. Only the config given to the constructor differs between instances.
	 */
	public class OrdersUIAppearance implements IOrdersUIAppearance, OrdersUIAppearanceConstants {

		private final AmsterdamConfig myConfig;
		@Override
		public boolean shouldDecorateSelectedOrder() {
			return true;
		}

		public OrdersUIAppearance(AmsterdamConfig config) {
			myConfig = config;
		}
		@Override
		public AmsterdamConfig getConfig() {
			return myConfig;
		}

		@Override
		public int getOverviewPercentagePart() {
		    return LIGHT_DESIGN_OVERVIEW_PERCENTAGE;
		}

		@Override
		public int getOverviewHeightFixedPart() {
			return LIGHT_DESIGN_OVERVIEW_FIXEDPART;
		}

		@Override
		public int getOverviewMarginTop() {
			return LIGHT_DESIGN_OVERVIEW_MARGIN_TOP;
		}

		@Override
		public int getDetailsMarginHeight() {
			return LIGHT_DESIGN_DETAILS_MARGIN_HEIGHT;
		}

		@Override
		public int getDetailsMarginLeft() {
			return LIGHT_DESIGN_DETAILS_MARGIN_WIDTH;
		}

		@Override
		public int getDetailsMarginRight() {
			return LIGHT_DESIGN_DETAILS_MARGIN_WIDTH;
		}

		@Override
		public int getOverviewMarginWidth() {
			return LIGHT_DESIGN_OVERVIEW_MARGIN_WIDTH;
		}

		@Override
		public IOrderDetailsPanel createOrderDetailsPanel(Composite parent, IOrdersUI zoomGate) {
			// Each call builds a new panel under parent with this appearance's config, and hands
			// zoomGate to that panel.
			return new OrderDetailsPanel(parent, myConfig, zoomGate);
		}
		
	}

}
