/*
 * Fills a JFace ColorRegistry with the whole UI palette by pairing dotted string keys with RGB
 * values. It covers the login dialog, orders, customers, shared widgets, tabs, order states, the
 * accountancy calendar, scroll bars, products, menus, sponsorship, tray and assistant. The nested
 * interfaces only declare the key strings, and the constructor gives each key its color with put.
 * A key can be read back through the inherited lookups only after the constructor has registered
 * it. Several keys share one local RGB, so editing that local recolors all of them together. Keys
 * given their own literal change independently even when their numbers match another key.
 */
package com.norlelix.ui.config;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.RGB;

/**
 * Extending ColorRegistry means the palette exists as soon as an instance is created. The
 * inherited getRGB returns the stored RGB for a key, and get builds an SWT Color from it on first
 * request and hands back that same Color afterwards. A key with no registered value yields null
 * from both lookups.
 */
public class AmsterdamColors extends ColorRegistry {
	
	/**
	 * The implicit super() is ColorRegistry's no-argument constructor, which binds the registry to
	 * Display.getCurrent(), so the object has to be created on the SWT UI thread. The body
	 * declares palette locals first and then registers keys section by section. Order only matters
	 * when one key string is put twice, because put replaces the earlier value, so two constants
	 * holding the same string would keep just the later color.
	 */
	public AmsterdamColors() {
		// Standard Amsterdam colors
		RGB RGB_orange              = new RGB(252, 223, 109);
		// The two orange locals form the selected order-overview gradient: RGB_orange at the top
		// and this paler tone at the bottom. The greyed pair below plays the same role for
		// unselected overviews.
		RGB RGB_paleorange          = new RGB(253, 236, 170);
		// Used for a single key, the selected border of a customer order, which sets it apart from
		// that order's black unselected border.
		RGB RGB_sharporange			= new RGB(206, 111, 4);
		
		// Greyed colors
		RGB RGB_greyedorange        = new RGB(202, 194, 159);//This is already greyed;
		// Together with RGB_greyedorange this forms the unselected overview gradient,
		// (202,194,159) over (224,219,199). RGB_greyedorange is also reused as the selected
		// overview shadow, so changing it moves both at once.
		RGB RGB_greyedpaleorange    = new RGB(224, 219, 199);
		// Shared by the order history background and the customer order background.
		RGB RGB_lightgray           = new RGB(245, 245, 245);
		// Used only for the unselected overview top and bottom text, while selected overview text
		// uses RGB_black.
		RGB RGB_darkgray            = new RGB(48, 37, 32);
		// Black is shared by the overview borders, selected overview text, the blinking
		// foreground, the drag-and-drop insertion highlight and the deprecated workflow border. It
		// also colors the customer order unselected border and unselected customer list text.
		RGB RGB_black	   			= new RGB(0, 0, 0);
		// White fills the main order backgrounds, the blinking overview background, the workflow
		// and print captions, selected customer list text, the light button background and the
		// default state foreground. Other keys that need white write their own literal and are not
		// tied to this local.
		RGB RGB_white               = new RGB(255, 255, 255);
		// The leading zeros make 000 an octal literal in Java. Its value is still 0, but a
		// leading-zero component is read in base 8: 045 would mean 37, and 08 would not compile.
		RGB RGB_darkblue        	= new RGB(000, 69, 156);
		// Shared by both order status background keys, the new order popup background and the
		// customer details background.
		RGB RGB_verylightblue       = new RGB(238, 245, 246);
		// Only the new order caption background uses this, just as RGB_darkblue serves only the
		// new order text.
		RGB RGB_cyan            	= new RGB(160, 255, 255);
		// The hover and pressed borders of the positive, negative and neutral workflow buttons and
		// of the print button all read this one brown, so those eight keys always change together.
		RGB RGB_brown			    = new RGB(113, 64, 32);
		// Text color for delivery text on the main order panel, order customer text, status text,
		// history and summary text, and item header and row text. Customer order and customer
		// details text use it as well.
		RGB RGB_graytext			= new RGB(46, 57, 65);
		// Login
		put(LoginConfig.TOP_GRADIENT, new RGB(216, 232, 236));
		// Login colors are written as literals rather than palette locals, so they can be tuned
		// without touching any other section. The two gradient keys differ only slightly:
		// (216,232,236) at the top and (229,241,243) at the bottom.
		put(LoginConfig.BOTTOM_GRADIENT, new RGB(229, 241, 243));
		put(LoginConfig.LABEL_TEXT, new RGB(0, 78, 118));
		put(LoginConfig.BUTTON_TEXT, new RGB(215, 20, 20));
		put(LoginConfig.LINK, new RGB(0, 94, 173));
		put(LoginConfig.BORDER, new RGB(133, 177, 189));
		// Error and info status texts have separate keys, so a status line changes color by
		// reading a different key: (205,1,1) for errors and (85,125,0) for information.
		put(LoginConfig.ERROR_TEXT, new RGB(205, 1, 1));
		put(LoginConfig.INFO_TEXT, new RGB(85, 125, 0));
		put(LoginConfig.PROCESS_TEXT, new RGB(95, 133, 143));
		put(LoginConfig.PROGRESS_BACKGROUND, new RGB(194, 217, 223));

		// Orders
		// Main
		put(OrderConfig.Main.DARKER_GRAY, RGB_white);
		// The darker and lighter main background keys both receive the same white, so anything
		// drawn from the pair shows no contrast until one of them gets a different value.
		put(OrderConfig.Main.LIGHTER_GRAY, RGB_white);
		put(OrderConfig.Main.TEXT_DELIVERY, RGB_graytext);
		// Orders customer
		put(OrderConfig.Customer.TEXT, RGB_graytext);
		// Status
		put(OrderConfig.Status.DARKER_GRAY, RGB_verylightblue);
		// As with the main pair, both status background keys share RGB_verylightblue, so they
		// render as one flat tone.
		put(OrderConfig.Status.LIGHTER_GRAY, RGB_verylightblue);
		put(OrderConfig.Status.TEXT, RGB_graytext);
		// Overview
		put(OrderConfig.Overview.SELECTED_TOP, RGB_orange);
		put(OrderConfig.Overview.SELECTED_BOTTOM, RGB_paleorange);
		// Unselected overviews keep the same two-part layout as selected ones but use the greyed
		// tones. A selected tile goes from (252,223,109) to (253,236,170); an unselected one goes
		// from (202,194,159) to (224,219,199).
		put(OrderConfig.Overview.UNSELECTED_TOP, RGB_greyedorange);
		put(OrderConfig.Overview.UNSELECTED_BOTTOM, RGB_greyedpaleorange);
		put(OrderConfig.Overview.SELECTED_BORDER, RGB_black);
		// Selected and unselected borders are both black, so selection shows through the fill,
		// shadow and text colors rather than the outline.
		put(OrderConfig.Overview.UNSELECTED_BORDER, RGB_black);
		put(OrderConfig.Overview.SELECTED_SHADOW, RGB_greyedorange);
		put(OrderConfig.Overview.SELECTED_TOP_TEXT, RGB_black);
		put(OrderConfig.Overview.SELECTED_BOTTOM_TEXT, RGB_black);
		put(OrderConfig.Overview.UNSELECTED_TOP_TEXT, RGB_darkgray);
		put(OrderConfig.Overview.UNSELECTED_BOTTOM_TEXT, RGB_darkgray);
		// The blinking keys give a pure red border, written as its own literal, around a white
		// background with a black foreground.
		put(OrderConfig.Overview.BLINKING_BORDER, new RGB(255, 0, 0));
		put(OrderConfig.Overview.BLINKING_BACKGROUND, RGB_white);
		put(OrderConfig.Overview.BLINKING_FOREGROUND, RGB_black);
		put(OrderConfig.Overview.DND_INSERTION_POINT_HIGHLIGHT, RGB_black);
		// Data
		put(OrderConfig.History.ORDER_HISTORY, RGB_lightgray);
		// The history border and the item header border both use (231,231,231), but as two
		// separate literals, so changing one leaves the other as it is.
		put(OrderConfig.History.BORDER, new RGB(231, 231, 231));
		put(OrderConfig.History.HISTORY_TEXT, RGB_graytext);
		put(OrderConfig.History.SUMMARY_TEXT, RGB_graytext);
		put(OrderConfig.Items.GRID, new RGB(228, 237, 239));
		put(OrderConfig.Items.HEADER_TEXT, RGB_graytext);
		put(OrderConfig.Items.CONTENT_TEXT, RGB_graytext);
		// The item header gradient goes light, then darker, then lighter again, with equal
		// channels: 249 at the top, 232 in the middle and 243 at the bottom.
		put(OrderConfig.Items.HEADER_BACKGROUND_TOP, new RGB(249, 249, 249));
		put(OrderConfig.Items.HEADER_BACKGROUND_MIDDLE, new RGB(232, 232, 232));
		put(OrderConfig.Items.HEADER_BACKGROUND_BOTTOM, new RGB(243, 243, 243));
		put(OrderConfig.Items.HEADER_BORDER, new RGB(231, 231, 231));
		put(OrderConfig.Items.CONTENT_BACKGROUND_ODD, new RGB(246, 246, 246));

		// Workflow
		put(OrderConfig.Workflow.POSITIVE_BASIC_BORDER, new RGB(145, 198, 59));
		put(OrderConfig.Workflow.POSITIVE_HOVER_BORDER, RGB_brown);
		put(OrderConfig.Workflow.POSITIVE_PRESSED_BORDER, RGB_brown);
		// Basic positive gradient stops are top (122,186,21), middle (169,241,55) and bottom
		// (150,210,56).
		put(OrderConfig.Workflow.POSITIVE_BASIC_TOP, new RGB(122, 186, 21));
		put(OrderConfig.Workflow.POSITIVE_BASIC_MIDDLE, new RGB(169, 241, 55));
		put(OrderConfig.Workflow.POSITIVE_BASIC_BOTTOM, new RGB(150, 210, 56));
		// The pressed gradient reuses the basic stops in a new order. The pressed top is the basic
		// middle (169,241,55), the pressed middle is the basic top (122,186,21), and the pressed
		// bottom repeats the basic middle.
		put(OrderConfig.Workflow.POSITIVE_PRESSED_TOP, new RGB(169, 241, 55));
		put(OrderConfig.Workflow.POSITIVE_PRESSED_MIDDLE, new RGB(122, 186, 21));
		put(OrderConfig.Workflow.POSITIVE_PRESSED_BOTTOM, new RGB(169, 241, 55));
		put(OrderConfig.Workflow.POSITIVE_SHADOW, new RGB(84, 157, 14));
		
		// The negative border equals its own basic bottom stop, (221,20,0). The positive and
		// neutral borders instead have values that appear in none of their gradient stops.
		put(OrderConfig.Workflow.NEGATIVE_BASIC_BORDER, new RGB(221, 20, 0));
		put(OrderConfig.Workflow.NEGATIVE_HOVER_BORDER, RGB_brown);
		put(OrderConfig.Workflow.NEGATIVE_PRESSED_BORDER, RGB_brown);
		put(OrderConfig.Workflow.NEGATIVE_BASIC_TOP, new RGB(199, 0, 0));
		put(OrderConfig.Workflow.NEGATIVE_BASIC_MIDDLE, new RGB(255, 54, 0));
		put(OrderConfig.Workflow.NEGATIVE_BASIC_BOTTOM, new RGB(221, 20, 0));
		// Same reordering as the positive set: top and middle swap, and the pressed bottom repeats
		// the basic middle (255,54,0).
		put(OrderConfig.Workflow.NEGATIVE_PRESSED_TOP, new RGB(255, 54, 0));
		put(OrderConfig.Workflow.NEGATIVE_PRESSED_MIDDLE, new RGB(199, 0, 0));
		put(OrderConfig.Workflow.NEGATIVE_PRESSED_BOTTOM, new RGB(255, 54, 0));
		put(OrderConfig.Workflow.NEGATIVE_SHADOW, new RGB(109, 2, 0));

		put(OrderConfig.Workflow.NEUTRAL_BASIC_BORDER, new RGB(238, 167, 0));
		put(OrderConfig.Workflow.NEUTRAL_HOVER_BORDER, RGB_brown);
		put(OrderConfig.Workflow.NEUTRAL_PRESSED_BORDER, RGB_brown);
		put(OrderConfig.Workflow.NEUTRAL_BASIC_TOP, new RGB(238, 136, 26));
		put(OrderConfig.Workflow.NEUTRAL_BASIC_MIDDLE, new RGB(255, 200, 0));
		put(OrderConfig.Workflow.NEUTRAL_BASIC_BOTTOM, new RGB(255, 204, 0));
		// Neutral pressed stops follow the same rule. The pressed bottom (255,200,0) is the basic
		// middle, not the basic bottom (255,204,0), even though the two are close.
		put(OrderConfig.Workflow.NEUTRAL_PRESSED_TOP, new RGB(255, 200, 0));
		put(OrderConfig.Workflow.NEUTRAL_PRESSED_MIDDLE, new RGB(238, 136, 26));
		put(OrderConfig.Workflow.NEUTRAL_PRESSED_BOTTOM, new RGB(255, 200, 0));
		put(OrderConfig.Workflow.NEUTRAL_SHADOW, new RGB(201, 112, 18));
		// The key constant is marked @Deprecated, but it is still registered, so any remaining
		// lookup of it keeps returning black.
		put(OrderConfig.Workflow.BORDER, RGB_black);
		put(OrderConfig.Workflow.CAPTION, RGB_white);
		
		// Print
		put(OrderConfig.Print.BASIC_BORDER, new RGB(145, 198, 59));
		put(OrderConfig.Print.HOVER_BORDER, RGB_brown);
		put(OrderConfig.Print.PRESSED_BORDER, RGB_brown);
		put(OrderConfig.Print.BASIC_TOP, new RGB(122, 186, 21));
		put(OrderConfig.Print.BASIC_MIDDLE, new RGB(169, 241, 55));
		put(OrderConfig.Print.BASIC_BOTTOM, new RGB(150, 210, 56));
		put(OrderConfig.Print.PRESSED_TOP, new RGB(169, 241, 55));
		put(OrderConfig.Print.PRESSED_MIDDLE, new RGB(122, 186, 21));
		put(OrderConfig.Print.PRESSED_BOTTOM, new RGB(169, 241, 55));
		put(OrderConfig.Print.SHADOW, new RGB(84, 157, 14));
		put(OrderConfig.Print.CAPTION, RGB_white);

		// New order
		put(OrderConfig.NewOrder.BACKGROUND, RGB_verylightblue);
		// The new order group pairs the very light blue background with dark blue text and a cyan
		// caption background. These are the only keys that use RGB_darkblue and RGB_cyan.
		put(OrderConfig.NewOrder.TEXT, RGB_darkblue);
		put(OrderConfig.NewOrder.CAPTION_BACKGROUND, RGB_cyan);

		// Customer
		put(CustomerConfig.Order.BACKGROUND, RGB_lightgray);
		// The selected customer order border gets the sharp orange, and the unselected one gets
		// black.
		put(CustomerConfig.Order.SELECTED_BORDER, RGB_sharporange);
		put(CustomerConfig.Order.UNSELECTED_BORDER, RGB_black);
		put(CustomerConfig.Order.TEXT, RGB_graytext);
		put(CustomerConfig.Details.BACKGROUND, RGB_verylightblue);
		// The same blue (132,192,252) is written out four times: for the details border, the
		// selected list row, and the collapsed item background and shadow. These are independent
		// literals, not one shared local.
		put(CustomerConfig.Details.BORDER, new RGB(132, 192, 252));
		put(CustomerConfig.Details.TEXT, RGB_graytext);
		put(CustomerConfig.Details.FULL_NAME, new RGB(0, 59, 139));
		put(CustomerConfig.List.SELECTED, new RGB(132, 192, 252));
		// Selected list text is white on that blue row, and unselected text is black.
		put(CustomerConfig.List.SELECTED_TEXT, RGB_white);
		put(CustomerConfig.List.UNSELECTED_TEXT, RGB_black);
		put(CustomerConfig.CollapsedItem.BACKGROUND, new RGB(132, 192, 252));
		put(CustomerConfig.CollapsedItem.SHADOW, new RGB(132, 192, 252));


		// Common
		put(CommonConfig.BACKGROUND, new RGB(250, 250, 255));
		put(CommonConfig.TEXT, new RGB(84, 105, 119));	
		put(CommonConfig.BORDER, new RGB(201, 219, 224));
		put(CommonConfig.SHADOW, new RGB(244, 245, 245));
		// Pure red (255,0,0) appears as separate literals for common error text, verify errors,
		// the blinking overview border, the sponsorship error border and the tray connection-down
		// title background.
		put(CommonConfig.ERROR_TEXT, new RGB(255, 0, 0));
		// No-data text and light text share (152,170,182), written as two literals.
		put(CommonConfig.NO_DATA_TEXT, new RGB(152, 170, 182));
		put(CommonConfig.EDITOR_BACKGROUND, new RGB(241, 247, 248));
		put(CommonConfig.MARK, new RGB(52, 171, 49));
		put(CommonConfig.LIGHT_TEXT, new RGB(152, 170, 182));
		put(CommonConfig.DISABLED_TEXT, new RGB(153, 153, 153));
		// Generic Links
		put(CommonConfig.LINK_BASIC, new RGB(87, 105, 117));
		// Octal 000 again; each component is 0, so link hover is black.
		put(CommonConfig.LINK_HOVER, new RGB(000, 000, 000));
		// Generic Buttons
		put(CommonConfig.BUTTON_BASIC_TOP, new RGB(209, 223, 227));
		// The basic button gradient runs from top (209,223,227) through middle (156,186,195) to
		// bottom (129,168,179).
		put(CommonConfig.BUTTON_BASIC_MIDDLE, new RGB(156, 186, 195));
		put(CommonConfig.BUTTON_BASIC_BOTTOM, new RGB(129, 168, 179));
		put(CommonConfig.BUTTON_BASIC_BORDER, new RGB(192, 212, 217));
		// Hover keeps the basic middle and bottom stops. It raises the top stop and the border to
		// (244,245,245), the same value as CommonConfig.SHADOW.
		put(CommonConfig.BUTTON_HOVER_TOP, new RGB(244, 245, 245));
		put(CommonConfig.BUTTON_HOVER_MIDDLE, new RGB(156, 186, 195));
		put(CommonConfig.BUTTON_HOVER_BOTTOM, new RGB(129, 168, 179));
		put(CommonConfig.BUTTON_HOVER_BORDER, new RGB(244, 245, 245));
		// Pressed moves the basic middle (156,186,195) up to the top, puts the hover top
		// (244,245,245) in the middle, and keeps the basic bottom (129,168,179).
		put(CommonConfig.BUTTON_PRESSED_TOP, new RGB(156, 186, 195));
		put(CommonConfig.BUTTON_PRESSED_MIDDLE, new RGB(244, 245, 245));
		put(CommonConfig.BUTTON_PRESSED_BOTTOM, new RGB(129, 168, 179));
		put(CommonConfig.BUTTON_PRESSED_BORDER, new RGB(244, 245, 245));
		// Disabled buttons use their own grayer stops and border, unrelated to the basic values.
		put(CommonConfig.BUTTON_DISABLED_TOP, new RGB(168, 176, 178));
		put(CommonConfig.BUTTON_DISABLED_MIDDLE, new RGB(130, 149, 155));
		put(CommonConfig.BUTTON_DISABLED_BOTTOM, new RGB(140, 157, 161));
		put(CommonConfig.BUTTON_DISABLED_BORDER, new RGB(161, 171, 174));
		put(CommonConfig.BUTTON_SHADOW, new RGB(145, 166, 172));
		put(CommonConfig.BUTTON_CAPTION, new RGB(255, 255, 255));

		put(CommonConfig.ToggleButton.CAPTION, new RGB(0, 0, 0));
		// The toggle border and SELECTION_BORDER further down are both (49,106,197), set as
		// separate literals.
		put(CommonConfig.ToggleButton.BORDER, new RGB(49, 106, 197));
		put(CommonConfig.ToggleButton.LIGHT_BACKGROUND, new RGB(206, 220, 242));
		put(CommonConfig.ToggleButton.DARK_BACKGROUND, new RGB(148, 177, 226));
		// Toggle backgrounds step from light (206,220,242) to dark (148,177,226) to darker
		// (104,144,214).
		put(CommonConfig.ToggleButton.DARKER_BACKGROUND, new RGB(104, 144, 214));

		put(CommonConfig.SELECTION_BORDER, new RGB(49, 106, 197));
		put(CommonConfig.LOCKED_TEXT, new RGB(255, 255, 255));
		put(CommonConfig.VERIFY_ERROR, new RGB(255, 0, 0));

		// Generic Triple Border Button
		put(CommonConfig.TripleBorderButtonConfig.BORDER, new RGB(207, 230, 236));
		put(CommonConfig.TripleBorderButtonConfig.BACKGROUND, new RGB(255, 255, 255));
		put(CommonConfig.TripleBorderButtonConfig.HOVER_BORDER, new RGB(123, 163, 175));
		// The top gradient has a single TOP stop, while the bottom gradient has three stops, from
		// (232,241,243) through (181,212,219) to (212,229,234).
		put(CommonConfig.TripleBorderButtonConfig.TOP_GRADIENT_TOP, new RGB(246, 251, 252));
		put(CommonConfig.TripleBorderButtonConfig.BOTTOM_GRADIENT_TOP, new RGB(232, 241, 243));
		put(CommonConfig.TripleBorderButtonConfig.BOTTOM_GRADIENT_MIDDLE, new RGB(181, 212, 219));
		put(CommonConfig.TripleBorderButtonConfig.BOTTOM_GRADIENT_BOTTOM, new RGB(212, 229, 234));

		// Generic Light Button
		put(CommonConfig.LightButtonConfig.BORDER, new RGB(206, 232, 238));
		put(CommonConfig.LightButtonConfig.DISABLED_BORDER, new RGB(222, 222, 222));
		put(CommonConfig.LightButtonConfig.BACKGROUND, RGB_white);
		put(CommonConfig.LightButtonConfig.SHADOW, new RGB(124, 166, 180));
		put(CommonConfig.LightButtonConfig.DISABLED_TEXT, new RGB(137, 137, 137));
		// Each light button state has a top part and a bottom part. Normal, hover and disabled
		// give the top part two stops and the bottom part three. Pressed reverses this, with three
		// top stops and two bottom stops.
		put(CommonConfig.LightButtonConfig.NORMAL_TOP_TOP, new RGB(245, 251, 252));
		put(CommonConfig.LightButtonConfig.NORMAL_TOP_BOTTOM, new RGB(248, 251, 251));
		put(CommonConfig.LightButtonConfig.NORMAL_BOTTOM_TOP, new RGB(236, 243, 245));
		put(CommonConfig.LightButtonConfig.NORMAL_BOTTOM_MIDDLE, new RGB(169, 204, 213));
		put(CommonConfig.LightButtonConfig.NORMAL_BOTTOM_BOTTOM, new RGB(204, 225, 230));
		put(CommonConfig.LightButtonConfig.HOVER_TOP_TOP, new RGB(250, 254, 254));
		put(CommonConfig.LightButtonConfig.HOVER_TOP_BOTTOM, new RGB(208, 231, 238));
		put(CommonConfig.LightButtonConfig.HOVER_BOTTOM_TOP, new RGB(185, 218, 228));
		put(CommonConfig.LightButtonConfig.HOVER_BOTTOM_MIDDLE, new RGB(148, 198, 212));
		put(CommonConfig.LightButtonConfig.HOVER_BOTTOM_BOTTOM, new RGB(184, 217, 226));
		put(CommonConfig.LightButtonConfig.PRESSED_TOP_TOP, new RGB(205, 228, 235));
		put(CommonConfig.LightButtonConfig.PRESSED_TOP_MIDDLE, new RGB(180, 215, 225));
		put(CommonConfig.LightButtonConfig.PRESSED_TOP_BOTTOM, new RGB(214, 233, 240));
		put(CommonConfig.LightButtonConfig.PRESSED_BOTTOM_TOP, new RGB(197, 225, 234));
		put(CommonConfig.LightButtonConfig.PRESSED_BOTTOM_BOTTOM, new RGB(247, 252, 254));
		// Disabled light button stops are plain grays with equal channels, from 249 at the top
		// down to 191 in the bottom middle.
		put(CommonConfig.LightButtonConfig.DISABLED_TOP_TOP, new RGB(249, 249, 249));
		put(CommonConfig.LightButtonConfig.DISABLED_TOP_BOTTOM, new RGB(251, 251, 251));
		put(CommonConfig.LightButtonConfig.DISABLED_BOTTOM_TOP, new RGB(241, 241, 241));
		put(CommonConfig.LightButtonConfig.DISABLED_BOTTOM_MIDDLE, new RGB(191, 191, 191));
		put(CommonConfig.LightButtonConfig.DISABLED_BOTTOM_BOTTOM, new RGB(211, 211, 211));

		// Generic Actives
		put(CommonConfig.LIGHT_ACTIVE_TEXT, new RGB(49, 122, 170));
		put(CommonConfig.DARK_ACTIVE_TEXT, new RGB(132, 143, 150));

		// Panel header
		put(CommonConfig.PANEL_BACKGROUND_TOP, new RGB(224, 238, 241));
		// The panel header gradient runs from (224,238,241) at the top to the much darker
		// (135,175,186) at the bottom.
		put(CommonConfig.PANEL_BACKGROUND_BOTTOM, new RGB(135, 175, 186));

		// Panel content
		put(CommonConfig.PANEL_CONTENT_BORDER, new RGB(207, 230, 236));

		// Tabs
		put(TabConfig.OLD_GRADIENT, new RGB(215,237, 242));
		put(TabConfig.OLD_SHADOW, new RGB(173, 203, 211));
		put(TabConfig.UNSELECTED_BOTTOM_BACKGROUND, new RGB(225, 242, 246));
		// The unselected bottom tab shadow (10,66,84) is far darker than the other tab colors
		// around it.
		put(TabConfig.UNSELECTED_BOTTOM_SHADOW, new RGB(10, 66, 84));
		put(TabConfig.HOVERED_TOP, new RGB(212, 234, 244));
		put(TabConfig.HOVERED_BOTTOM, new RGB(186, 221, 236));
		// Vertical
		put(TabConfig.VerticalConfig.BORDER, new RGB(167, 195, 203));
		// Vertical > Unselected
		put(TabConfig.VerticalConfig.UNSELECTED_GRADIENT_TOP, new RGB (239,245,247));
		put(TabConfig.VerticalConfig.UNSELECTED_GRADIENT_MIDDLE, new RGB (182,212,219));
		put(TabConfig.VerticalConfig.UNSELECTED_GRADIENT_BOTTOM, new RGB (213,230,235));
		// The unselected top gradient has only a TOP stop, (239,248,250), beside the three-stop
		// unselected gradient above.
		put(TabConfig.VerticalConfig.UNSELECTED_TOP_GRADIENT_TOP, new RGB (239, 248,250));
		// Vertical > Selected
		put(TabConfig.VerticalConfig.SELECTED_GRADIENT_LEFT, new RGB(218,238,243));
		// Shadow
		put(TabConfig.VerticalConfig.UNSELECTED_LEFT_SHADOW, new RGB (17,15,15));


		// Statuses
		put(StateConfig.DEFAULT_FOREGROUND, RGB_white); 
		// The default state background equals CommonConfig.BORDER, (201,219,224), but it is a
		// separate literal.
		put(StateConfig.DEFAULT_BACKGROUND, new RGB(201, 219, 224));
		// The trailing 00 is an octal literal equal to 0.
		put(StateConfig.NEW_ORDER_BACKGROUND, new RGB(146,200,00));
		put(StateConfig.NEW_ORDER_BLINK_FOREGROUND, new RGB(32, 32, 32));
		put(StateConfig.ACCEPTED_BACKGROUND, new RGB(71, 210, 163));
		put(StateConfig.REJECTED_BACKGROUND, new RGB(202, 187, 210));
		put(StateConfig.IN_DELIVERY_BACKGROUND, new RGB(255, 168, 0));
		put(StateConfig.DELIVERY_FAILURE_BACKGROUND, new RGB(210, 187, 11));
		put(StateConfig.DELIVERED_BACKGROUND, new RGB(187, 206, 211));
		
		// Accountancy
		put(AccountancyConfig.SELECTION, new RGB(243, 247, 248));
		// The weekday background (207,221,226) is also used for other-month text and selected
		// other-month text, as three independent literals.
		put(AccountancyConfig.Calendar.WEEKDAY_BACKGROUND, new RGB(207, 221, 226));
		put(AccountancyConfig.Calendar.SELECTED_TEXT, new RGB(255, 255, 255));
		// The selected calendar background (84,105,119) matches the hovered calendar text,
		// CommonConfig.TEXT and RowEditorConfig.LIGHTER_TEXT.
		put(AccountancyConfig.Calendar.SELECTED_BACKGROUND, new RGB(84, 105, 119));
		put(AccountancyConfig.Calendar.SELECTED_OTHER_MONTH_TEXT, new RGB(207, 221, 226));
		put(AccountancyConfig.Calendar.HOVERED_BACKGROUND, new RGB(227, 228, 229));
		put(AccountancyConfig.Calendar.OTHER_MONTH_TEXT, new RGB(207, 221, 226));
		put(AccountancyConfig.Calendar.HOVERED_TEXT, new RGB(84, 105, 119));
		put(AccountancyConfig.Calendar.HOVERED_OTHER_MONTH_TEXT, new RGB(255, 255, 255));
		
		// Scroll
		put(ScrollConfig.BACKGROUND_FILL, new RGB(241, 246, 248));
		put(ScrollConfig.BACKGROUND_BORDER, new RGB(221, 236, 236));
		put(ScrollConfig.FOREGROUND_FILL, new RGB(162, 197, 207));
		put(ScrollConfig.FOREGROUND_INNER_BORDER, new RGB(65, 152, 176));
		put(ScrollConfig.FOREGROUND_OUTER_BORDER, new RGB(151, 183, 192));
		// Around the scroll thumb, the inner border (65,152,176) is darker than the outer border
		// (151,183,192), and the spacing key is white.
		put(ScrollConfig.FOREGROUND_BORDER_SPACING, new RGB(255, 255, 255));
		
		// Products  
		put(ProductConfig.BACKGROUND, new RGB(255, 255, 255)); 
		// The main selected frame (117,187,202) is the same value as
		// RowEditorConfig.IMAGE_EDITOR_BORDER.
		put(ProductConfig.MAIN_SELECTED_FRAME, new RGB(117, 187, 202));
		// The moved variants use grayer versions of the main and branch selected frames:
		// (142,177,184) against (117,187,202), and (193,212,216) against (180,218,226).
		put(ProductConfig.MOVED_MAIN_SELECTED_FRAME, new RGB(142, 177, 184));
		put(ProductConfig.BRANCH_SELECTED_FRAME, new RGB(180, 218, 226));
		put(ProductConfig.MOVED_BRANCH_SELECTED_FRAME, new RGB(193, 212, 216));
		put(ProductConfig.FRAME_SELECTED_FRAME, new RGB(0, 0, 0));
		put(ProductConfig.CUT_FRAME, new RGB(177, 205, 211));
		put(ProductConfig.MOVE_TARGET, new RGB(149, 169, 174));
		// The minor move target is a neutral gray, (209,209,209), lighter than the main move
		// target (149,169,174).
		put(ProductConfig.MOVE_MINOR_TARGET, new RGB(209, 209, 209));
		
		// Product RowEditor
		put(ProductConfig.RowEditorConfig.MAIN_SELECTED_BACKGROUND, new RGB(255, 255, 255));
		put(ProductConfig.RowEditorConfig.SUB_SELECTED_BACKGROUND, new RGB(229, 246, 248));
		put(ProductConfig.RowEditorConfig.BRANCH_SELECTED_BACKGROUND, new RGB(203, 230, 235));
		put(ProductConfig.RowEditorConfig.MOVE_TARGET_BACKGROUND, new RGB(205, 216, 219));
		put(ProductConfig.RowEditorConfig.MOVE_SIBLING_BACKGROUND, new RGB(227, 236, 238));
		put(ProductConfig.RowEditorConfig.MOVE_MINOR_SIBLING_BACKGROUND, new RGB(244, 244, 244));
		put(ProductConfig.RowEditorConfig.DARKER_TEXT, new RGB(0, 65, 89)); 
		put(ProductConfig.RowEditorConfig.LIGHTER_TEXT, new RGB(84, 105, 119));
		// The basic image border is white, the same as MAIN_SELECTED_BACKGROUND.
		put(ProductConfig.RowEditorConfig.IMAGE_BASIC_BORDER, new RGB(255, 255, 255));
		// The hovered image border matches MenuConfig.HOVERED_BORDER (178,207,215), and the
		// pressed image border matches MenuConfig.HOVERED_TEXT_BACKGROUND (218,237,242).
		put(ProductConfig.RowEditorConfig.IMAGE_HOVERED_BORDER, new RGB(178, 207, 215));
		put(ProductConfig.RowEditorConfig.IMAGE_PRESSED_BORDER, new RGB(218, 237, 242));
		put(ProductConfig.RowEditorConfig.IMAGE_EDITOR_BORDER, new RGB(117, 187, 202));
		put(ProductConfig.RowEditorConfig.FIELDS_SEPARATOR, new RGB(157, 195, 203));
		
		// Product Ruler
		put(ProductConfig.RulerConfig.TEXT, new RGB(117, 180, 198));
		put(ProductConfig.RulerConfig.BACKGROUND_TOP, new RGB(237, 246, 248));
		put(ProductConfig.RulerConfig.BACKGROUND_BOTTOM, new RGB(250, 253, 253));
		put(ProductConfig.RulerConfig.INNER_BORDER, new RGB(207, 230, 236));
		put(ProductConfig.RulerConfig.OUTER_BORDER, new RGB(231, 242, 245));
		put(ProductConfig.RulerConfig.EDITED_TEXT, new RGB(255, 255, 255));
		// EDITED_BACKGROUND equals the ruler TEXT color (117,180,198) and EDITED_TEXT is white, so
		// an edited ruler label inverts to white text on the usual text color.
		put(ProductConfig.RulerConfig.EDITED_BACKGROUND, new RGB(117, 180, 198));
		
		// Product Unfolded dialog
		put(ProductConfig.UnfoldedConfig.TITLE_BACKGROUND, new RGB(231, 239, 247));
		put(ProductConfig.UnfoldedConfig.FIXED_TEXT, new RGB(115, 186, 206));

		// Menu
		put(MenuConfig.TEXT, new RGB(0, 114, 173));
		put(MenuConfig.TEXT_DISABLED, new RGB(179, 205, 212));
		put(MenuConfig.HOVERED_BORDER, new RGB(178, 207, 215));
		// The hovered background (239,247,249) is the same value as PRESSED_TEXT_BACKGROUND.
		put(MenuConfig.HOVERED_BACKGROUND, new RGB(239, 247, 249));
		put(MenuConfig.HOVERED_TEXT_BACKGROUND, new RGB(218, 237, 242));
		put(MenuConfig.PRESSED_BACKGROUND, new RGB(255, 255, 255));
		put(MenuConfig.PRESSED_TEXT_BACKGROUND, new RGB(239, 247, 249));
		put(MenuConfig.SEPARATOR, new RGB(207, 230, 236));

		// Sponsorship  
		put(SponsorshipConfig.CONTENT_DECOR, new RGB(161, 160, 156));
		put(SponsorshipConfig.LIGHT_BACKGROUND, new RGB(255, 255, 255));
		// The dark background is the only warm-toned tone in the sponsorship set, (236,233,216),
		// against a white light background.
		put(SponsorshipConfig.DARK_BACKGROUND, new RGB(236, 233, 216));
		put(SponsorshipConfig.LIGHT_TEXT, new RGB(87, 105, 117));
		put(SponsorshipConfig.DARK_TEXT, new RGB(0, 0, 0));
		put(SponsorshipConfig.INTERACTION_DECOR, new RGB(234, 236, 223));
		put(SponsorshipConfig.PROJECT, new RGB(200, 0, 16));
		put(SponsorshipConfig.ERROR_BACKGROUND, new RGB(255, 255, 153));
		put(SponsorshipConfig.ERROR_BORDER, new RGB(255, 0, 0));
		
		// Tray
		put(TrayConfig.CONNECTION_DOWN_TITLE_TEXT, new RGB(255, 255, 255));
		put(TrayConfig.CONNECTION_DOWN_TITLE_BACKGROUND, new RGB(255, 0, 0));
		
		// Assistant
		put(AssistantConfig.TITLE_DECOR, new RGB(222, 239, 244));

		// Table
		put(CommonConfig.TableConfig.HEADER_BACKGROUND, new RGB(239, 248, 250));	
		put(CommonConfig.TableConfig.LINE, new RGB(232, 242, 245));
		// (207,230,236) is also used for the triple border button border, the panel content
		// border, the ruler inner border and the menu separator, each as its own literal.
		put(CommonConfig.TableConfig.HEADER_LINE, new RGB(207, 230, 236));
		put(CommonConfig.TableConfig.SELECTED_BACKGROUND, new RGB(239, 251, 255));
	}
	
	/**
	 * Colors that can be used anywhere across the system.
	 */
	public interface CommonConfig {
		/**
		 * Fields in these interfaces are implicitly public static final compile-time constants, so
		 * Java copies their string values into each class that reads them. After a value changes,
		 * those classes must be recompiled or they keep the old key. Key strings must also stay
		 * unique across all interfaces, since the registry keeps a single flat name space.
		 */
		String BACKGROUND = "common.background";
		String TEXT = "common.text";
		String BORDER = "common.border";
		String SHADOW = "common.shadow";
		String ERROR_TEXT = "common.text.error";
		String NO_DATA_TEXT = "common.text.no-data";
		String EDITOR_BACKGROUND = "common.editor.background";
		String VERIFY_ERROR = "common.verify.error";
		String MARK = "common.mark";
		String LIGHT_TEXT = "common.text.light";
		String DISABLED_TEXT = "common.text.disabled";
		String LINK_BASIC = "common.link.basic";
		String LINK_HOVER = "common.link.hover";
		String LIGHT_ACTIVE_TEXT = "common.text.active.light";
		String DARK_ACTIVE_TEXT = "common.text.active.dark";
		String LOCKED_TEXT = "common.locked.text";
		/**
		 * This constant is named SELECTION_BORDER but is stored under a key without a border
		 * suffix, so code must use the constant rather than a retyped string.
		 */
		String SELECTION_BORDER = "common.selection";
		
		// Button 
		String BUTTON_BASIC_TOP = "common.button.basic.top";
		String BUTTON_BASIC_MIDDLE = "common.button.basic.middle";
		String BUTTON_BASIC_BOTTOM = "common.button.basic.bottom";
		String BUTTON_BASIC_BORDER = "common.button.basic.border";
		String BUTTON_HOVER_TOP = "common.button.hover.top";
		String BUTTON_HOVER_MIDDLE = "common.button.hover.middle";
		String BUTTON_HOVER_BOTTOM = "common.button.hover.bottom";
		String BUTTON_HOVER_BORDER = "common.button.hover.border";
		String BUTTON_PRESSED_TOP = "common.button.pressed.top";
		String BUTTON_PRESSED_MIDDLE = "common.button.pressed.middle";
		String BUTTON_PRESSED_BOTTOM = "common.button.pressed.bottom";
		String BUTTON_PRESSED_BORDER = "common.button.pressed.border";
		String BUTTON_DISABLED_TOP = "common.button.disabled.top";
		String BUTTON_DISABLED_MIDDLE = "common.button.disabled.middle";
		String BUTTON_DISABLED_BOTTOM = "common.button.disabled.bottom";
		String BUTTON_DISABLED_BORDER = "common.button.disabled.border";
		String BUTTON_SHADOW = "common.button.shadow";
		String BUTTON_CAPTION = "common.button.caption";

		// Triple border button
		interface TripleBorderButtonConfig {
			String BORDER = "common.triple-border-button.border";
			String BACKGROUND = "common.triple-border-button.background";
			String HOVER_BORDER = "common.triple-border-button.hover.border";
			String TOP_GRADIENT_TOP = "common.triple-border-button.top-gradient.top";
			String BOTTOM_GRADIENT_TOP = "common.triple-border-button.bottom-gradient.top";
			String BOTTOM_GRADIENT_MIDDLE = "common.triple-border-button.bottom-gradient.middle";
			String BOTTOM_GRADIENT_BOTTOM = "common.triple-border-button.bottom-gradient.bottom";
		}

		interface ToggleButton {
			String CAPTION = "common.toggle-button.caption";
			String BORDER = "common.toggle-button.border";
			String LIGHT_BACKGROUND = "common.toggle-button.background.light";
			String DARK_BACKGROUND = "common.toggle-button.background.dark";
			String DARKER_BACKGROUND = "common.toggle-button.background.darker";
		}

		// Light button
		interface LightButtonConfig {
			String BORDER = "common.light-button.border";
			String DISABLED_BORDER = "common.light-button.border.disabled";
			String BACKGROUND = "common.light-button.background";
			String SHADOW = "common.light-button.shadow";
			String DISABLED_TEXT = "common.light-button.text.disabled";
			String NORMAL_TOP_TOP = "common.light-button.normal.top.top";
			String NORMAL_TOP_BOTTOM = "common.light-button.normal.top.bottom";
			String NORMAL_BOTTOM_TOP = "common.light-button.normal.bottom.top";
			String NORMAL_BOTTOM_MIDDLE = "common.light-button.normal.bottom.middle";
			String NORMAL_BOTTOM_BOTTOM = "common.light-button.normal.bottom.bottom";
			String HOVER_TOP_TOP = "common.light-button.hover.top.top";
			String HOVER_TOP_BOTTOM = "common.light-button.hover.top.bottom";
			String HOVER_BOTTOM_TOP = "common.light-button.hover.bottom.top";
			String HOVER_BOTTOM_MIDDLE = "common.light-button.hover.bottom.middle";
			String HOVER_BOTTOM_BOTTOM = "common.light-button.hover.bottom.bottom";
			String PRESSED_TOP_TOP = "common.light-button.pressed.top.top";
			String PRESSED_TOP_MIDDLE = "common.light-button.pressed.top.middle";
			String PRESSED_TOP_BOTTOM = "common.light-button.pressed.top.bottom";
			String PRESSED_BOTTOM_TOP = "common.light-button.pressed.bottom.top";
			String PRESSED_BOTTOM_BOTTOM = "common.light-button.pressed.bottom.bottom";
			String DISABLED_TOP_TOP = "common.light-button.disabled.top.top";
			String DISABLED_TOP_BOTTOM = "common.light-button.disabled.top.bottom";
			String DISABLED_BOTTOM_TOP = "common.light-button.disabled.bottom.top";
			String DISABLED_BOTTOM_MIDDLE = "common.light-button.disabled.bottom.middle";
			String DISABLED_BOTTOM_BOTTOM = "common.light-button.disabled.bottom.bottom";
		}

		// Panel header
		String PANEL_BACKGROUND_TOP = "common.panel.background.top";
		String PANEL_BACKGROUND_BOTTOM = "common.panel.background.bottom";

		// Panel content
		String PANEL_CONTENT_BORDER = "common.panel.content.border";

		// Table
		interface TableConfig {
			String HEADER_BACKGROUND = "common.table.header.background";
			String LINE = "common.table.line";
			String HEADER_LINE = "common.table.header.line";
			String SELECTED_BACKGROUND = "common.table.s.background";
		}
		
	}

	/**
	 * Colors that can be used on the Login dialog.
	 */
	public interface LoginConfig {
		String TOP_GRADIENT = "login.gradient.top";
		String BOTTOM_GRADIENT = "login.gradient.bottom";
		String LABEL_TEXT = "login.label-text";
		String BUTTON_TEXT = "login.button-text";
		String LINK = "login.link";
		String BORDER = "login.border";
		String ERROR_TEXT = "login.status.error-text";
		String INFO_TEXT = "login.status.info-text";
		String PROCESS_TEXT = "login.process-text";
		String PROGRESS_BACKGROUND = "login.progress-background";
	}
	
	/**
	 * Colors that can be used on Tabs.
	 */
	public interface TabConfig {
		String OLD_GRADIENT = "tab.gradient-old";
		String OLD_SHADOW = "tab.shadow-old";
		String UNSELECTED_BOTTOM_BACKGROUND = "tab.background.unselected.bottom";
		String UNSELECTED_BOTTOM_SHADOW = "tab.shadow.unselected.bottom";
		String HOVERED_TOP = "tab.hovered.top";
		String HOVERED_BOTTOM = "tab.hovered.bottom";
		
		/**
		 * An interface nested in an interface is implicitly public and static, so these keys are
		 * reached as TabConfig.VerticalConfig members from anywhere.
		 */
		interface VerticalConfig {
			String BORDER = "tab.vertical.border";
			String UNSELECTED_GRADIENT_TOP = "tab.vertical.unselected-gradient.top";
			String UNSELECTED_GRADIENT_MIDDLE = "tab.vertical.unselected-gradient.middle";
			String UNSELECTED_GRADIENT_BOTTOM = "tab.vertical.unselected-gradient.bottom";
			String UNSELECTED_TOP_GRADIENT_TOP = "tab.vertical.unselected-top-gradient.top";
			String SELECTED_GRADIENT_LEFT = "tab.vertical.selected-gradient.left";
			String UNSELECTED_LEFT_SHADOW = "tab.vertical.unselected-left-shadow";
		}
	}
	
	/**
	 * Colors that can be on Order's state.
	 */
	public interface StateConfig {
		String DEFAULT_FOREGROUND = "state.default.foreground";
		String DEFAULT_BACKGROUND = "state.default.background";
		String NEW_ORDER_BACKGROUND = "state.new-order.background";
		String NEW_ORDER_BLINK_FOREGROUND = "state.new-order.blink.foreground";
		String ACCEPTED_BACKGROUND = "state.accepted.background";
		String REJECTED_BACKGROUND = "state.rejected.background";
		String IN_DELIVERY_BACKGROUND = "state.in-delivery.background";
		String DELIVERY_FAILURE_BACKGROUND = "state.delivery.failure.background";
		String DELIVERED_BACKGROUND = "state.delivered.background";
	}
		
	/**
	 * Colors that can be used within Accountancy part.
	 */
	public interface AccountancyConfig {
		String SELECTION = "accountancy.selection";
		
		/**
		 * Calendar keys fall into three states. The base state pairs a weekday background with
		 * other-month text. Hovered and selected each have a text key, a background key and an
		 * other-month text key.
		 */
		interface Calendar {
			String WEEKDAY_BACKGROUND = "accountancy.calendar.background.weekday";
			String OTHER_MONTH_TEXT =	 "accountancy.calendar.text.other-month";
				
			String HOVERED_TEXT =	 "accountancy.calendar.text.hovered";				
			String HOVERED_BACKGROUND =	 "accountancy.calendar.background.hovered";
			String HOVERED_OTHER_MONTH_TEXT =	 "accountancy.calendar.text.other-month.hovered";
				
			String SELECTED_TEXT =	 "accountancy.calendar.text.selected";
			String SELECTED_BACKGROUND =	 "accountancy.calendar.background.selected";
			String SELECTED_OTHER_MONTH_TEXT =	 "accountancy.calendar.text.other-month.selected";
		}		
	}
	
	/**
	 * Colors that can be used within Scroll.
	 */
	public interface ScrollConfig {
		String BACKGROUND_FILL = "scroll.background.fill";
		String BACKGROUND_BORDER = "scroll.background.border";
		String FOREGROUND_FILL = "scroll.foreground.fill";
		String FOREGROUND_INNER_BORDER = "scroll.foreground.border.inner";
		String FOREGROUND_OUTER_BORDER = "scroll.foreground.border.outer";
		String FOREGROUND_BORDER_SPACING = "scroll.foreground.border.spacing";	}
	
	/**
	 * Colors that can be used within Products part.
	 */
	public interface ProductConfig {
		
		// Common qualifiers for Products
		String BACKGROUND = "product.background";
		/**
		 * Each MOVED_ key appends .moved to its matching selected frame key. The registry treats
		 * the dots as plain characters, so the two are unrelated names.
		 */
		String MAIN_SELECTED_FRAME = "product.selected.main.frame";
		String BRANCH_SELECTED_FRAME = "product.selected.branch.frame";
		String FRAME_SELECTED_FRAME = "product.selected.frame.frame";
		String CUT_FRAME = "product.selected.cut.frame";
		String MOVE_TARGET = "product.move.target";
		String MOVE_MINOR_TARGET = "product.move.minor.target";
		String MOVED_MAIN_SELECTED_FRAME = "product.selected.main.frame.moved";
		String MOVED_BRANCH_SELECTED_FRAME = "product.selected.branch.frame.moved";
		
		//Products (RowEditor)
		interface RowEditorConfig {
			String MAIN_SELECTED_BACKGROUND = "product.roweditor.selected.main.background";
			String SUB_SELECTED_BACKGROUND = "product.roweditor.selected.sub.background";
			String BRANCH_SELECTED_BACKGROUND = "product.roweditor.selected.branch.background";
			String MOVE_TARGET_BACKGROUND = "product.roweditor.highlighted.move.target.background";
			String MOVE_SIBLING_BACKGROUND = "product.roweditor.highlighted.move.sibling.background";
			String MOVE_MINOR_SIBLING_BACKGROUND = "product.roweditor.highlighted.move.minor.sibling.background";
			String DARKER_TEXT = "product.roweditor.text.darker";
			String LIGHTER_TEXT = "product.roweditor.text.lighter";
			String IMAGE_BASIC_BORDER = "product.roweditor.image.border.basic";
			String IMAGE_HOVERED_BORDER = "product.roweditor.image.border.hovered";
			String IMAGE_PRESSED_BORDER = "product.roweditor.image.border.pressed";
			String IMAGE_EDITOR_BORDER = "product.roweditor.image-editor.border";
			String FIELDS_SEPARATOR = "product.roweditor.fields-separator";
		}
		
		// Products (Ruler)
		interface RulerConfig {
			String TEXT = "product.ruler.text";
			String BACKGROUND_TOP = "product.ruler.background.top";
			String BACKGROUND_BOTTOM = "product.ruler.background.bottom";
			String OUTER_BORDER = "product.ruler.border.outer";
			String INNER_BORDER = "product.ruler.border.inner";
			String EDITED_TEXT = "product.ruler.edited.text";
			String EDITED_BACKGROUND = "product.ruler.edited.background";
		}
		
		// Product Unfolded dialog
		interface UnfoldedConfig {
			String TITLE_BACKGROUND = "product.unfolded.title-background";
			String FIXED_TEXT = "product.unfolded.fixed-text";
		}
	}
	
	/**
	 * Colors that can be used within Menu.
	 */
	public interface MenuConfig {
		String TEXT = "menu.text";
		String TEXT_DISABLED = "menu.text.disabled";
		String HOVERED_BORDER = "menu.hovered.border";
		String HOVERED_BACKGROUND = "menu.hovered.background";
		String HOVERED_TEXT_BACKGROUND = "menu.hovered.text-background";
		String PRESSED_BACKGROUND = "menu.pressed.background";
		String PRESSED_TEXT_BACKGROUND = "menu.pressed.text-background";
		String SEPARATOR = "menu.separator";
	}
	
	/**
	 * Colors that can be used within Orders.
	 */
	public interface OrderConfig {
		
		// Main
		interface Main {
			String DARKER_GRAY = "order.main.background.darker";
			String LIGHTER_GRAY = "order.main.background.lighter";
			String TEXT_DELIVERY = "order.main.text.delivery";
		}
		interface Customer {
			String LIGHT_GRAY = "orders.customer.background.light";
			String SHADOW_GRAY = "orders.customer.background.shadow";
			String TEXT = "orders.customer.text";
		}
		
		// Status
		interface Status {
			String DARKER_GRAY = "order.status.background.darker";
			String LIGHTER_GRAY = "order.status.background.lighter";
			String TEXT = "order.status.text";
		}
		
		// Overview
		interface Overview {
			String SELECTED_TOP = "order.overview.selected.top";
			String SELECTED_BOTTOM = "order.overview.selected.bottom";

			String UNSELECTED_TOP = "order.overview.unselected.top";
			String UNSELECTED_BOTTOM = "order.overview.unselected.bottom";

			String SELECTED_BORDER = "order.overview.selected.border";
			String UNSELECTED_BORDER = "order.overview.unselected.border";
			
			String SELECTED_SHADOW = "order.overview.selected.shadow";
					
			String SELECTED_TOP_TEXT = "order.overview.selected.top.text";
			String SELECTED_BOTTOM_TEXT = "order.overview.selected.bottom.text";

			String UNSELECTED_TOP_TEXT = "order.overview.unselected.top.text";
			String UNSELECTED_BOTTOM_TEXT = "order.overview.unselected.bottom.text";
			
			String BLINKING_BORDER = "order.overview.blinking.border";
			String BLINKING_BACKGROUND = "order.overview.blinking.background";
			String BLINKING_FOREGROUND = "order.overview.blinking.foreground";
			String DND_INSERTION_POINT_HIGHLIGHT = "order.overview.dnd.highlight";
		}
		
		// (History, Items)
		interface History {
			/**
			 * HISTORY_TEXT extends the ORDER_HISTORY key with .text. The registry keeps no
			 * hierarchy, so each needs its own put.
			 */
			String ORDER_HISTORY = "order.history.order-history";
			String BORDER = "order.history.border";
			String HISTORY_TEXT = "order.history.order-history.text";
			String SUMMARY_TEXT = "order.history.summary.text";
		}
		interface Items {
			String GRID = "order.items.grid";
			String HEADER_TEXT = "order.items.header.text";
			String CONTENT_TEXT = "order.items.rows.text";
			String HEADER_BACKGROUND_TOP = "order.items.header.background.top";
			String HEADER_BACKGROUND_MIDDLE = "order.items.header.background.middle";
			String HEADER_BACKGROUND_BOTTOM = "order.items.header.background.bottom";
			String HEADER_BORDER = "order.items.header.border";
			String CONTENT_BACKGROUND_ODD = "order.items.content.background.odd";
		}

		// NewOrder
		interface NewOrder {
			String BACKGROUND = "order.new.popup.background";
			String CAPTION_BACKGROUND = "order.new.caption.background";
			String TEXT = "order.new.text";
		}
		
		// Print
		interface Print {
			String BASIC_BORDER = "order.print.basic.border";
			String HOVER_BORDER = "order.print.hover.border";
			String PRESSED_BORDER = "order.print.pressed.border";
			String BASIC_TOP = "order.print.basic.top";
			String BASIC_MIDDLE = "order.print.basic.middle";
			String BASIC_BOTTOM = "order.print.basic.bottom";
			String PRESSED_TOP = "order.print.pressed.top";
			String PRESSED_MIDDLE = "order.print.pressed.middle";
			String PRESSED_BOTTOM = "order.print.pressed.bottom";
			String SHADOW = "order.print.shadow";
			String CAPTION = "order.print.caption";
		}
		
		// Workflow
		interface Workflow {
			String POSITIVE_BASIC_BORDER = "order.workflow.positive.basic.border";
			String POSITIVE_HOVER_BORDER = "order.workflow.positive.hover.border";
			String POSITIVE_PRESSED_BORDER = "order.workflow.positive.pressed.border";
			String POSITIVE_BASIC_TOP = "order.workflow.positive.basic.top";
			String POSITIVE_BASIC_MIDDLE = "order.workflow.positive.basic.middle";
			String POSITIVE_BASIC_BOTTOM = "order.workflow.positive.basic.bottom";
			String POSITIVE_PRESSED_TOP = "order.workflow.positive.pressed.top";
			String POSITIVE_PRESSED_MIDDLE = "order.workflow.positive.pressed.middle";
			String POSITIVE_PRESSED_BOTTOM = "order.workflow.positive.pressed.bottom";
			String POSITIVE_SHADOW = "order.workflow.positive.shadow";
			
			String NEGATIVE_BASIC_BORDER = "order.workflow.negative.basic.border";
			String NEGATIVE_HOVER_BORDER = "order.workflow.negative.hover.border";
			String NEGATIVE_PRESSED_BORDER = "order.workflow.negative.pressed.border";
			String NEGATIVE_BASIC_TOP = "order.workflow.negative.basic.top";
			String NEGATIVE_BASIC_MIDDLE = "order.workflow.negative.basic.middle";
			String NEGATIVE_BASIC_BOTTOM = "order.workflow.negative.basic.bottom";
			String NEGATIVE_PRESSED_TOP = "order.workflow.negative.pressed.top";
			String NEGATIVE_PRESSED_MIDDLE = "order.workflow.negative.pressed.middle";
			String NEGATIVE_PRESSED_BOTTOM = "order.workflow.negative.pressed.bottom";
			String NEGATIVE_SHADOW = "order.workflow.negative.shadow";
			
			String NEUTRAL_BASIC_BORDER = "order.workflow.neutral.basic.border";
			String NEUTRAL_HOVER_BORDER = "order.workflow.neutral.hover.border";
			String NEUTRAL_PRESSED_BORDER = "order.workflow.neutral.pressed.border";
			String NEUTRAL_BASIC_TOP = "order.workflow.neutral.basic.top";
			String NEUTRAL_BASIC_MIDDLE = "order.workflow.neutral.basic.middle";
			String NEUTRAL_BASIC_BOTTOM = "order.workflow.neutral.basic.bottom";
			String NEUTRAL_PRESSED_TOP = "order.workflow.neutral.pressed.top";
			String NEUTRAL_PRESSED_MIDDLE = "order.workflow.neutral.pressed.middle";
			String NEUTRAL_PRESSED_BOTTOM = "order.workflow.neutral.pressed.bottom";
			String NEUTRAL_SHADOW = "order.workflow.neutral.shadow";
			
			@Deprecated
			String BORDER = "order.workflow.border";
			String CAPTION = "order.workflow.caption";
		}
	}
	
	/**
	 * Colors that can be used within Sponsorship.
	 */
	public interface SponsorshipConfig {
	
		String CONTENT_DECOR = "sponsorship.content-decor";
		/**
		 * Constant names and key strings differ here. LIGHT_BACKGROUND and LIGHT_TEXT are stored
		 * under header keys, and DARK_BACKGROUND and DARK_TEXT under body keys, so renaming one
		 * side does not rename the other.
		 */
		String LIGHT_BACKGROUND = "sponsorship.header.background";
		String DARK_BACKGROUND = "sponsorship.body.background";
		String LIGHT_TEXT = "sponsorship.header.foreground";
		String DARK_TEXT = "sponsorship.body.foreground";
		String INTERACTION_DECOR = "sponsorship.interaction-decor";
		String PROJECT = "sponsorship.project";
		String ERROR_BACKGROUND = "sponsorship.error.background";
		String ERROR_BORDER = "sponsorship.error.border";
		
	}
	
	/**
	 * Colors that can be used within Tray.
	 */
	public interface TrayConfig {
		String CONNECTION_DOWN_TITLE_TEXT = "tray.connection-down-title.text";
		String CONNECTION_DOWN_TITLE_BACKGROUND = "tray.connection-down-title.background";
	}

	/**
	 * Colors that can be used within Assistant.
	 */
	public interface AssistantConfig {
		String TITLE_DECOR = "assistant.title-decor";
	}
	
	/**
	 * Colors that can be used within Customers part.
	 */
	public interface CustomerConfig {
		
		/**
		 * Keys here start with customer.order., while OrderConfig.Customer keys start with
		 * orders.customer., so the two groups cannot collide in the registry.
		 */
		interface Order {
			String BACKGROUND = "customer.order.background";
			String SELECTED_BORDER = "customer.order.selected.border";
			String UNSELECTED_BORDER = "customer.order.unselected.border";
			String TEXT = "customer.order.text";
		}
		
		interface Details {
			String BORDER = "customer.details.border";
			String BACKGROUND = "customer.details.background";
			String TEXT = "customer.details.text";
			String FULL_NAME = "customer.details.full-name";
		}
		
		interface List {
			String SELECTED = "customer.list.selected";
			String SELECTED_TEXT = "customer.list.selected.text";			
			String UNSELECTED_TEXT = "customer.list.unselected.text";			
		}
		
		// Collapsed customers list
		interface CollapsedItem {
			String BACKGROUND = "customer.collapsed-item.background";
			String SELECTED_BACKGROUND = "customer.collapsed-item.background.selected";
			String SHADOW = "customer.collapsed-item.shadow";
		}
	}
	
}
