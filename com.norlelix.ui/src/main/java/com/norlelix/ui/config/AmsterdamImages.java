/*
 * Resolves image keys to Images from the plug-in's shared JFace ImageRegistry. It can redirect
 * keys through a name mapping first. The nested interfaces only group string key constants by
 * screen area. A widget implements one of them, as SpinSelector does with Atom, to use the
 * constants without a prefix.
 */
package com.norlelix.ui.config;

import com.norlelix.ui.Activator;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class AmsterdamImages {

	/**
	 * Maps a requested key to another registry name. It is empty here, and subclasses in this
	 * package can fill it to swap images without changing the key constants the widgets use.
	 */
	protected HashMap<String, String> myImageMapping = new HashMap<String, String>();

	/**
	 * Looks up the Activator singleton on every call, not in a cached field.
	 */
	private ImageRegistry getImages() {
		return Activator.getInstance().getImageRegistry();
	}

	/**
	 * A mapped key is translated once before lookup; an unmapped key goes to the registry as it
	 * is. JFace returns null for a name that was never registered.
	 */
	public Image get(String key) {
		if (myImageMapping.containsKey(key)) {
			// Example: if "atom.spin.left-arrow" is mapped to another name, the registry is
			// searched for that name and not for the key itself.
			return getImages().get(myImageMapping.get(key));
		}
		return getImages().get(key);
	}

	/**
	 * Keys for the assistant icon and its activator.
	 */
	public static interface Assistant {
		String ICON = "assistant.icon";
		String ACTIVATOR = "assistant.activator";
	}

	/**
	 * Small widget images. Arrow and zoom keys come as base, hover and pressed triples, which fill
	 * the three image-name hooks of an ImageDrawnButton.
	 */
	public static interface Atom {

		/**
		 * SpinSelector uses the six spin arrow keys below for its two buttons.
		 */
		String SPIN_LEFT_ARROW = "atom.spin.left-arrow";
		String SPIN_LEFT_ARROW_HOVER = "atom.spin.left-arrow.hover";
		String SPIN_LEFT_ARROW_PRESSED = "atom.spin.left-arrow.pressed";
		String SPIN_RIGHT_ARROW = "atom.spin.right-arrow";
		String SPIN_RIGHT_ARROW_HOVER = "atom.spin.right-arrow.hover";
		String SPIN_RIGHT_ARROW_PRESSED = "atom.spin.right-arrow.pressed";
		String SELECTION_BACKGROUND = "atom.selection-background";
		String CALENDAR_ICON = "atom.calendar-icon";
		String LOCKED_BACKGROUND = "atom.locked-background";
		String SWITCH_ZOOM = "atom.switch-zoom-cross";
		String SWITCH_ZOOM_HOVER = "atom.switch-zoom-cross.hover";
		String SWITCH_ZOOM_PRESSED = "atom.switch-zoom-cross.pressed";
		/**
		 * Check box and radio states, each with a disabled counterpart.
		 */
		String CHECKED = "atom.checked";
		String UNCHECKED = "atom.unchecked";
		String RADIO_CHECKED = "atom.radio.checked";
		String RADIO_UNCHECKED = "atom.radio.unchecked";
		String CHECKED_DISABLED = "atom.checked.disabled";
		String UNCHECKED_DISABLED = "atom.unchecked.disabled";
		String RADIO_CHECKED_DISABLED = "atom.radio.checked.disabled";
		String RADIO_UNCHECKED_DISABLED = "atom.radio.unchecked.disabled";

		/**
		 * Row editor images; DOWNLOAD and SCALE each have two numbered frames, 0 and 1.
		 */
		public static interface RowEdit {
			String NO_IMAGE = "atom.rowedit.no-image";
			String CLEAR_IMAGE = "atom.rowedit.clear-image";
			String IMAGE_ERROR = "atom.rowedit.image-error";
			String DOWNLOAD_FRAME0 = "atom.rowedit.download.0";
			String DOWNLOAD_FRAME1 = "atom.rowedit.download.1";
			String SCALE_FRAME0 = "atom.rowedit.scale.0";
			String SCALE_FRAME1 = "atom.rowedit.scale.1";
			String BACKGROUND_PATTERN = "atom.rowedit.background-pattern";
		}
	}

	/**
	 * Keys for the application logo and the print image.
	 */
	public static interface Common {
		String LOGO = "common.logo";
		String PRINT = "common.print";
	}

	/**
	 * Two sets of up and down arrows, one under the "customer.order" prefix and one directly under
	 * "customer", each in base, hover and pressed forms.
	 */
	public static interface Customer {
		String LEFT_ARROW = "customer.order.left-arrow";
		String LEFT_ARROW_HOVER = "customer.order.left-arrow.hover";
		String LEFT_ARROW_PRESSED = "customer.order.left-arrow.pressed";
		String RIGHT_ARROW = "customer.order.right-arrow";
		String RIGHT_ARROW_HOVER = "customer.order.right-arrow.hover";
		String RIGHT_ARROW_PRESSED = "customer.order.right-arrow.pressed";
		String UP_ARROW = "customer.order.up-arrow";
		String UP_ARROW_HOVER = "customer.order.up-arrow.hover";
		String UP_ARROW_PRESSED = "customer.order.up-arrow.pressed";
		String DOWN_ARROW = "customer.order.down-arrow";
		String DOWN_ARROW_HOVER = "customer.order.down-arrow.hover";
		String DOWN_ARROW_PRESSED = "customer.order.down-arrow.pressed";
		String CUSTOMER_UP_ARROW = "customer.up-arrow";
		String CUSTOMER_UP_ARROW_HOVER = "customer.up-arrow.hover";
		String CUSTOMER_UP_ARROW_PRESSED = "customer.up-arrow.pressed";
		String CUSTOMER_DOWN_ARROW = "customer.down-arrow";
		String CUSTOMER_DOWN_ARROW_HOVER = "customer.down-arrow.hover";
		String CUSTOMER_DOWN_ARROW_PRESSED = "customer.down-arrow.pressed";
	}

	/**
	 * Login screen images; the animated logo uses ten frame keys numbered 1 to 10, separate from
	 * the static logo key.
	 */
	public static interface Login {
		String BACKGROUND = "login.background";
		String STATIC_LOGO = "login.logo.static";
		String ANIMATED_LOGO_FRAME1 = "login.logo.animated.1";
		String ANIMATED_LOGO_FRAME2 = "login.logo.animated.2";
		String ANIMATED_LOGO_FRAME3 = "login.logo.animated.3";
		String ANIMATED_LOGO_FRAME4 = "login.logo.animated.4";
		String ANIMATED_LOGO_FRAME5 = "login.logo.animated.5";
		String ANIMATED_LOGO_FRAME6 = "login.logo.animated.6";
		String ANIMATED_LOGO_FRAME7 = "login.logo.animated.7";
		String ANIMATED_LOGO_FRAME8 = "login.logo.animated.8";
		String ANIMATED_LOGO_FRAME9 = "login.logo.animated.9";
		String ANIMATED_LOGO_FRAME10 = "login.logo.animated.10";
		/**
		 * Icons for error and info status messages.
		 */
		String STATUS_ERROR_ICON = "login.status.error";
		String STATUS_INFO_ICON = "login.status.info";
		String PROGRESS_PATTERN = "login.progress-pattern";
	}

	/**
	 * Left and right arrows for the order overview list, each in base, hover and pressed forms.
	 */
	public static interface Order {
		String LEFT_ARROW = "order.overview-list.left-arrow";
		String LEFT_ARROW_HOVER = "order.overview-list.left-arrow.hover";
		String LEFT_ARROW_PRESSED = "order.overview-list.left-arrow.pressed";
		String RIGHT_ARROW = "order.overview-list.right-arrow";
		String RIGHT_ARROW_HOVER = "order.overview-list.right-arrow.hover";
		String RIGHT_ARROW_PRESSED = "order.overview-list.right-arrow.pressed";
	}

	/**
	 * Title, online payment choices and delete images for the ordering options.
	 */
	public static interface OrderingOptions {
		String TITLE = "ordering-options.title";
		String ONLINE_PAYMENT_PAYPAL = "ordering-options.payment.online.paypal";
		String ONLINE_PAYMENT_GOOGLE_CHECKOUT = "ordering-options.payment.online.gcheckout";
		String DELETE = "ordering-options.delete";

	}

	/**
	 * Fold and unfold toggles; only unfold has a disabled state.
	 */
	public static interface Product {
		String FOLD = "product.fold";
		String FOLD_HOVER = "product.fold.hover";
		String FOLD_PRESSED = "product.fold.pressed";
		String UNFOLD = "product.unfold";
		String UNFOLD_HOVER = "product.unfold.hover";
		String UNFOLD_PRESSED = "product.unfold.pressed";
		String UNFOLD_DISABLED = "product.unfold.disabled";

		/**
		 * Toolbar images, each action paired with a disabled key that ends in ".disabled".
		 */
		public static interface Menu {
			String SAVE = "product.menu.save";
			String SAVE_DISABLED = "product.menu.save.disabled";
			String CREATE_NEXT_CATEGORY = "product.menu.create-next-category";
			String CREATE_NEXT_CATEGORY_DISABLED = "product.menu.create-next-category.disabled";
			String CREATE_SUB_CATEGORY = "product.menu.create-sub-category";
			String CREATE_SUB_CATEGORY_DISABLED = "product.menu.create-sub-category.disabled";
			String CREATE_PRODUCT = "product.menu.create-product";
			String CREATE_PRODUCT_DISABLED = "product.menu.create-product.disabled";
			String DELETE = "product.menu.delete";
			String DELETE_DISABLED = "product.menu.delete.disabled";
			String EDIT = "product.menu.edit";
			String EDIT_DISABLED = "product.menu.edit.disabled";
			String UNDO = "product.menu.undo";
			String UNDO_DISABLED = "product.menu.undo.disabled";
			String REDO = "product.menu.redo";
			String REDO_DISABLED = "product.menu.redo.disabled";
			String CUT = "product.menu.cut";
			String CUT_DISABLED = "product.menu.cut.disabled";
			String PASTE = "product.menu.paste";
			String PASTE_DISABLED = "product.menu.paste.disabled";
			String COPY = "product.menu.copy";
			String COPY_DISABLED = "product.menu.copy.disabled";
			String MOVE_UP = "product.menu.move-up";
			String MOVE_UP_DISABLED = "product.menu.move-up.disabled";
			String MOVE_DOWN = "product.menu.move-down";
			String MOVE_DOWN_DISABLED = "product.menu.move-down.disabled";
			String ATTRIBUTES = "product.menu.attributes";
			String ATTRIBUTES_DISABLED = "product.menu.attributes.disabled";
		}
	}

	/**
	 * Scroll arrows in all four directions, each in base, hover and pressed forms.
	 */
	public static interface Scroll {
		String LEFT_ARROW = "scroll.left-arrow";
		String LEFT_ARROW_HOVER = "scroll.left-arrow.hover";
		String LEFT_ARROW_PRESSED = "scroll.left-arrow.pressed";
		String RIGHT_ARROW = "scroll.right-arrow";
		String RIGHT_ARROW_HOVER = "scroll.right-arrow.hover";
		String RIGHT_ARROW_PRESSED = "scroll.right-arrow.pressed";
		String UP_ARROW = "scroll.up-arrow";
		String UP_ARROW_HOVER = "scroll.up-arrow.hover";
		String UP_ARROW_PRESSED = "scroll.up-arrow.pressed";
		String DOWN_ARROW = "scroll.down-arrow";
		String DOWN_ARROW_HOVER = "scroll.down-arrow.hover";
		String DOWN_ARROW_PRESSED = "scroll.down-arrow.pressed";
	}

	/**
	 * Sponsorship activator and popup triples, plus info and pepper images.
	 */
	public static interface Sponsorship {
		String ACTIVATOR = "sponsorship.activator";
		String ACTIVATOR_HOVER = "sponsorship.activator.hover";
		String ACTIVATOR_PRESSED = "sponsorship.activator.pressed";
		String POPUP = "sponsorship.popup";
		String POPUP_HOVER = "sponsorship.popup.hover";
		String POPUP_PRESSED = "sponsorship.popup.pressed";
		String INFO = "sponsorship.info";
		String PEPPER = "sponsorship.pepper";
	}

	/**
	 * Tab close button triple.
	 */
	public static interface Tab {
		String CLOSE = "tab.close";
		String CLOSE_HOVER = "tab.close.hover";
		String CLOSE_PRESSED = "tab.close.pressed";

		/**
		 * Hover and selection edges for vertical tabs.
		 */
		public static interface Vertical {
			String HOVERED_TOP = "tab.vertical.hovered-top";
			String HOVERED_BOTTOM = "tab.vertical.hovered-bottom";
			String SELECTED_TOP = "tab.vertical.selected-top";
		}
	}

	/**
	 * Key for the tray icon.
	 */
	public static interface Tray {
		String ICON = "tray.icon";
	}
}
