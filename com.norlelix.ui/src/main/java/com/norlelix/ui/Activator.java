/*
 * Manages the plug-in life cycle in three ways. It publishes a static instance, fills the JFace
 * image registry with files from the bundle's images/ folder under dotted keys, and routes
 * preference access to the shared UserPreferenceStore. Each image is registered in one of four
 * ways: an untouched descriptor from the bundle URL, the top-left pixel value made fully
 * transparent, the whole image at half alpha, or top-left-valued pixels at half alpha with the
 * rest opaque. The three converting helpers all start from loadImage and edit the decoded
 * ImageData before wrapping it in a new descriptor. getInstance returns a value only between start
 * and stop.
 */
package com.norlelix.ui;

import com.norlelix.ui.config.UserPreferenceStore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{

	/**
	 * Static handle to the running plug-in. Only start and stop write it, so it is null before the
	 * bundle starts and again after it stops.
	 */
	private static Activator ourInstance = null;

	/**
	 * Returns the instance published by start, or null outside the start–stop window, so callers
	 * running during activation or after shutdown must handle null.
	 */
	public static Activator getInstance()
	{
		return ourInstance;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception
	{
		// The superclass is started first, so the instance is published only after the framework
		// start-up succeeded; if super.start throws, ourInstance is never set.
		super.start(context);
		ourInstance = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception
	{
		// Cleared before super.stop so getInstance no longer hands out a plug-in that is shutting
		// down; if super.stop throws, the handle is already gone.
		ourInstance = null;
		super.stop(context);
	}

	/**
	 * AbstractUIPlugin calls this once, the first time the image registry is requested, so every
	 * file below is read at that moment. Keys group images by area, with the suffixes .hover,
	 * .pressed and .disabled for button states. Consumers look images up by these exact strings,
	 * and ImageRegistry.get returns null for an unknown key, so renaming a key breaks callers only
	 * at run time. ImageRegistry.put rejects a key that already exists, so a duplicate key fails
	 * this whole initialization. Calling super first keeps any entries the base class adds.
	 */
	@Override
	protected void initializeImageRegistry(final ImageRegistry registry)
	{
		super.initializeImageRegistry(registry);
		// Files registered through loadImage keep whatever transparency the file itself carries,
		// because their pixel data is not edited here; the registry turns the descriptor into an
		// Image only when it is first fetched.
		registry.put("common.logo", loadImage("logo.png"));
		registry.put("common.print", createBackgroundTransparentImage("print.gif"));
		registry.put("atom.spin.left-arrow", createBackgroundTransparentImage("spinLeft.gif"));
		registry.put("atom.spin.left-arrow.hover", createBackgroundTransparentImage("spinLeft-hover.gif"));
		registry.put("atom.spin.left-arrow.pressed", createBackgroundTransparentImage("spinLeft-pressed.gif"));
		registry.put("atom.spin.right-arrow", createBackgroundTransparentImage("spinRight.gif"));
		registry.put("atom.spin.right-arrow.hover", createBackgroundTransparentImage("spinRight-hover.gif"));
		registry.put("atom.spin.right-arrow.pressed", createBackgroundTransparentImage("spinRight-pressed.gif"));
		registry.put("atom.switch-zoom-cross", createBackgroundTransparentImage("orders-cross-out.gif"));
		registry.put("atom.switch-zoom-cross.hover", createBackgroundTransparentImage("orders-cross-over.gif"));
		registry.put("atom.switch-zoom-cross.pressed", createBackgroundTransparentImage("orders-cross-down.gif"));
		// Every pixel of this image gets alpha 128, so it tints what lies beneath instead of
		// covering it.
		registry.put("atom.selection-background", createHalfTransparentImage("selection.gif"));
		registry.put("atom.calendar-icon", createBackgroundTransparentImage("calendar-icon.png"));
		registry.put("atom.locked-background", createHalfTransparentImage("locked.gif"));
		registry.put("atom.checked", createBackgroundTransparentImage("checked.gif"));
		registry.put("atom.unchecked", createBackgroundTransparentImage("unchecked.gif"));
		registry.put("atom.checked.disabled", createBackgroundTransparentImage("checked-disabled.gif"));
		registry.put("atom.unchecked.disabled", createBackgroundTransparentImage("unchecked-disabled.gif"));
		registry.put("atom.radio.checked", createBackgroundTransparentImage("radioChecked.gif"));
		registry.put("atom.radio.unchecked", createBackgroundTransparentImage("radioUnchecked.gif"));
		registry.put("atom.radio.checked.disabled", createBackgroundTransparentImage("radioChecked-disabled.gif"));
		registry.put("atom.radio.unchecked.disabled",
			createBackgroundTransparentImage("radioUnchecked-disabled.gif"));
		registry.put("atom.rowedit.no-image", createHalfTransparentImage("noImage.gif"));
		// Only this entry uses createBackgroundHalfTransparentImage: its background value becomes
		// semi-transparent while the drawn content stays opaque.
		registry.put("atom.rowedit.image-error", createBackgroundHalfTransparentImage("imageError.gif"));
		registry.put("atom.rowedit.clear-image", createBackgroundTransparentImage("clearImage.gif"));
		// Animation frames for download and scale are numbered from 0, unlike the login animation
		// keys, which start at 1.
		registry.put("atom.rowedit.download.0",
			createBackgroundTransparentImage("downloadFrame0.gif"));
		registry.put("atom.rowedit.download.1",
			createBackgroundTransparentImage("downloadFrame1.gif"));
		registry.put("atom.rowedit.scale.0",
			createBackgroundTransparentImage("scaleFrame0.gif"));
		registry.put("atom.rowedit.scale.1",
			createBackgroundTransparentImage("scaleFrame1.gif"));
		registry.put("atom.rowedit.background-pattern", loadImage("imageBackgroundPattern.png"));
		registry.put("customer.order.left-arrow",
			createBackgroundTransparentImage("customerOrderLeft.gif"));
		registry.put("customer.order.left-arrow.hover", createBackgroundTransparentImage("customerOrderLeft-hover.gif"));
		registry.put("customer.order.left-arrow.pressed",
			createBackgroundTransparentImage("customerOrderLeft-pressed.gif"));
		registry.put("customer.order.right-arrow",
			createBackgroundTransparentImage("customerOrderRight.gif"));
		registry.put("customer.order.right-arrow.hover", createBackgroundTransparentImage("customerOrderRight-hover.gif"));
		registry.put("customer.order.right-arrow.pressed",
			createBackgroundTransparentImage("customerOrderRight-pressed.gif"));
		registry.put("customer.order.up-arrow",
			createBackgroundTransparentImage("customerOrderUp.gif"));
		registry.put("customer.order.up-arrow.hover", createBackgroundTransparentImage("customerOrderUp-hover.gif"));
		registry.put("customer.order.up-arrow.pressed",
			createBackgroundTransparentImage("customerOrderUp-pressed.gif"));
		registry.put("customer.order.down-arrow",
			createBackgroundTransparentImage("customerOrderDown.gif"));
		registry.put("customer.order.down-arrow.hover", createBackgroundTransparentImage("customerOrderDown-hover.gif"));
		registry.put("customer.order.down-arrow.pressed",
			createBackgroundTransparentImage("customerOrderDown-pressed.gif"));
		registry.put("customer.up-arrow",
			createBackgroundTransparentImage("customerUp.gif"));
		registry.put("customer.up-arrow.hover", createBackgroundTransparentImage("customerUp-hover.gif"));
		registry.put("customer.up-arrow.pressed", createBackgroundTransparentImage("customerUp-pressed.gif"));
		registry.put("customer.down-arrow",
			createBackgroundTransparentImage("customerDown.gif"));
		registry.put("customer.down-arrow.hover", createBackgroundTransparentImage("customerDown-hover.gif"));
		registry.put("customer.down-arrow.pressed",
			createBackgroundTransparentImage("customerDown-pressed.gif"));
		registry.put("order.overview-list.left-arrow",
			createBackgroundTransparentImage("orderOverviewListLeft.gif"));
		registry.put("order.overview-list.left-arrow.hover", createBackgroundTransparentImage("orderOverviewListLeft-hover.gif"));
		registry.put("order.overview-list.left-arrow.pressed",
			createBackgroundTransparentImage("orderOverviewListLeft-pressed.gif"));
		registry.put("order.overview-list.right-arrow",
			createBackgroundTransparentImage("orderOverviewListRight.gif"));
		registry.put("order.overview-list.right-arrow.hover", createBackgroundTransparentImage("orderOverviewListRight-hover.gif"));
		registry.put("order.overview-list.right-arrow.pressed",
			createBackgroundTransparentImage("orderOverviewListRight-pressed.gif"));
		registry.put("tray.icon",
			createBackgroundTransparentImage("trayIconSmall.gif"));
		registry.put("customer.order.light-left-arrow",
			createBackgroundTransparentImage("lightCustomerOrderLeft.gif"));
		registry.put("customer.order.light-left-arrow.hover",
			createBackgroundTransparentImage("lightCustomerOrderLeft-hover.gif"));
		registry.put("customer.order.light-left-arrow.pressed",
			createBackgroundTransparentImage("lightCustomerOrderLeft-pressed.gif"));
		registry.put("customer.order.light-right-arrow",
			createBackgroundTransparentImage("lightCustomerOrderRight.gif"));
		registry.put("customer.order.light-right-arrow.hover",
			createBackgroundTransparentImage("lightCustomerOrderRight-hover.gif"));
		registry.put("customer.order.light-right-arrow.pressed",
			createBackgroundTransparentImage("lightCustomerOrderRight-pressed.gif"));
		registry.put("order.overview-list.light-left-arrow",
			createBackgroundTransparentImage("lightOrderOverviewListLeft.gif"));
		registry.put("order.overview-list.light-left-arrow.hover",
			createBackgroundTransparentImage("lightOrderOverviewListLeft-hover.gif"));
		registry.put("order.overview-list.light-left-arrow.pressed",
			createBackgroundTransparentImage("lightOrderOverviewListLeft-pressed.gif"));
		registry.put("order.overview-list.light-right-arrow",
			createBackgroundTransparentImage("lightOrderOverviewListRight.gif"));
		registry.put("order.overview-list.light-right-arrow.hover",
			createBackgroundTransparentImage("lightOrderOverviewListRight-hover.gif"));
		registry.put("order.overview-list.light-right-arrow.pressed",
			createBackgroundTransparentImage("lightOrderOverviewListRight-pressed.gif"));
		registry.put("tab.close",
			createBackgroundTransparentImage("closeTab.gif"));
		registry.put("tab.close.hover",
			createBackgroundTransparentImage("closeTab-hover.gif"));
		registry.put("tab.close.pressed",
			createBackgroundTransparentImage("closeTab-pressed.gif"));
		// Vertical tab pieces are loaded without color keying, so their PNG files must already
		// contain any transparency they need.
		registry.put("tab.vertical.hovered-top", loadImage("vtab-hovered-top.png"));
		registry.put("tab.vertical.hovered-bottom", loadImage("vtab-hovered-bottom.png"));
		registry.put("tab.vertical.selected-top", loadImage("vtab-selected-top.png"));
		registry.put("scroll.left-arrow",
			createBackgroundTransparentImage("scrollLeft.gif"));
		registry.put("scroll.left-arrow.hover",
			createBackgroundTransparentImage("scrollLeft-hover.gif"));
		registry.put("scroll.left-arrow.pressed",
			createBackgroundTransparentImage("scrollLeft-pressed.gif"));
		registry.put("scroll.right-arrow",
			createBackgroundTransparentImage("scrollRight.gif"));
		registry.put("scroll.right-arrow.hover",
			createBackgroundTransparentImage("scrollRight-hover.gif"));
		registry.put("scroll.right-arrow.pressed",
			createBackgroundTransparentImage("scrollRight-pressed.gif"));
		registry.put("scroll.up-arrow",
			createBackgroundTransparentImage("scrollUp.gif"));
		registry.put("scroll.up-arrow.hover",
			createBackgroundTransparentImage("scrollUp-hover.gif"));
		registry.put("scroll.up-arrow.pressed",
			createBackgroundTransparentImage("scrollUp-pressed.gif"));
		registry.put("scroll.down-arrow",
			createBackgroundTransparentImage("scrollDown.gif"));
		registry.put("scroll.down-arrow.hover",
			createBackgroundTransparentImage("scrollDown-hover.gif"));
		registry.put("scroll.down-arrow.pressed",
			createBackgroundTransparentImage("scrollDown-pressed.gif"));
		registry.put("product.fold", loadImage("fold.png"));
		registry.put("product.fold.hover", loadImage("fold-hover.png"));
		registry.put("product.fold.pressed", loadImage("fold-pressed.png"));
		registry.put("product.unfold", loadImage("unfold.png"));
		registry.put("product.unfold.hover", loadImage("unfold-hover.png"));
		registry.put("product.unfold.pressed", loadImage("unfold-pressed.png"));
		registry.put("product.unfold.disabled", loadImage("unfold-disabled.png"));
		registry.put("product.menu.save", createBackgroundTransparentImage("save.gif"));
		registry.put("product.menu.save.disabled", createBackgroundTransparentImage("save-disabled.gif"));
		registry.put("product.menu.create-next-category", createBackgroundTransparentImage("createCategory.gif"));
		registry.put("product.menu.create-next-category.disabled", createBackgroundTransparentImage("createCategory-disabled.gif"));
		registry.put("product.menu.create-sub-category", createBackgroundTransparentImage("createSubCategory.gif"));
		registry.put("product.menu.create-sub-category.disabled", createBackgroundTransparentImage("createSubCategory-disabled.gif"));
		registry.put("product.menu.create-product", createBackgroundTransparentImage("createProduct.gif"));
		registry.put("product.menu.create-product.disabled", createBackgroundTransparentImage("createProduct-disabled.gif"));
		registry.put("product.menu.delete", createBackgroundTransparentImage("delete.gif"));
		registry.put("product.menu.delete.disabled", createBackgroundTransparentImage("delete-disabled.gif"));
		registry.put("product.menu.edit", createBackgroundTransparentImage("edit.gif"));
		registry.put("product.menu.edit.disabled", createBackgroundTransparentImage("edit-disabled.gif"));
		registry.put("product.menu.undo", createBackgroundTransparentImage("undo.gif"));
		registry.put("product.menu.undo.disabled", createBackgroundTransparentImage("undo-disabled.gif"));
		registry.put("product.menu.redo", createBackgroundTransparentImage("redo.gif"));
		registry.put("product.menu.redo.disabled", createBackgroundTransparentImage("redo-disabled.gif"));
		registry.put("product.menu.cut", createBackgroundTransparentImage("cut.gif"));
		registry.put("product.menu.cut.disabled", createBackgroundTransparentImage("cut-disabled.gif"));
		registry.put("product.menu.paste", createBackgroundTransparentImage("paste.gif"));
		registry.put("product.menu.paste.disabled", createBackgroundTransparentImage("paste-disabled.gif"));
		registry.put("product.menu.copy", createBackgroundTransparentImage("copy.gif"));
		registry.put("product.menu.copy.disabled", createBackgroundTransparentImage("copy-disabled.gif"));
		registry.put("product.menu.move-up", createBackgroundTransparentImage("moveUp.gif"));
		registry.put("product.menu.move-up.disabled", createBackgroundTransparentImage("moveUp-disabled.gif"));
		registry.put("product.menu.move-down", createBackgroundTransparentImage("moveDown.gif"));
		registry.put("product.menu.move-down.disabled", createBackgroundTransparentImage("moveDown-disabled.gif"));
		registry.put("product.menu.attributes", loadImage("attributes.png"));
		registry.put("product.menu.attributes.disabled", loadImage("attributes-disabled.png"));
		registry.put("sponsorship.activator", createBackgroundTransparentImage("sponsorActivator.gif"));
		registry.put("sponsorship.activator.hover", createBackgroundTransparentImage("sponsorActivator-hover.gif"));
		registry.put("sponsorship.activator.pressed", createBackgroundTransparentImage("sponsorActivator-pressed.gif"));
		registry.put("sponsorship.popup", createBackgroundTransparentImage("sponsorPopup.gif"));
		registry.put("sponsorship.popup.hover", createBackgroundTransparentImage("sponsorPopup-hover.gif"));
		registry.put("sponsorship.popup.pressed", createBackgroundTransparentImage("sponsorPopup-pressed.gif"));
		registry.put("sponsorship.info", createBackgroundTransparentImage("info.gif"));
		registry.put("sponsorship.pepper", createBackgroundTransparentImage("sponsorPepper.gif"));
		registry.put("ordering-options.title", createBackgroundTransparentImage("orderingOptions-title.gif"));
		// The payment logos are loaded as they are, with no transparent pixel applied, unlike the
		// neighbouring ordering-options icons.
		registry.put("ordering-options.payment.online.paypal", loadImage("payment-paypal.gif"));
		registry.put("ordering-options.payment.online.gcheckout", loadImage("payment-gcheckout.gif"));
		registry.put("ordering-options.delete", createBackgroundTransparentImage("orderingOptions-delete.gif"));
		registry.put("login.background", loadImage("login-background.png"));
		registry.put("login.logo.static", loadImage("login-logo.png"));
		// Ten frames whose keys are numbered 1 to 10 without padding while the file names use two
		// digits. For example, frame 3 is key login.logo.animated.3 from
		// login-animation_slide_03.png, so code that builds keys by index must not zero-pad.
		registry.put("login.logo.animated.1", loadImage("login-animation_slide_01.png"));
		registry.put("login.logo.animated.2", loadImage("login-animation_slide_02.png"));
		registry.put("login.logo.animated.3", loadImage("login-animation_slide_03.png"));
		registry.put("login.logo.animated.4", loadImage("login-animation_slide_04.png"));
		registry.put("login.logo.animated.5", loadImage("login-animation_slide_05.png"));
		registry.put("login.logo.animated.6", loadImage("login-animation_slide_06.png"));
		registry.put("login.logo.animated.7", loadImage("login-animation_slide_07.png"));
		registry.put("login.logo.animated.8", loadImage("login-animation_slide_08.png"));
		registry.put("login.logo.animated.9", loadImage("login-animation_slide_09.png"));
		registry.put("login.logo.animated.10", loadImage("login-animation_slide_10.png"));
		registry.put("login.status.error", createBackgroundTransparentImage("login-statusError.png"));
		registry.put("login.status.info", createBackgroundTransparentImage("login-statusInfo.png"));
		registry.put("login.progress-pattern", loadImage("login-progress.gif"));
		registry.put("assistant.icon", loadImage("assistant-icon.gif"));
		registry.put("assistant.activator", loadImage("assistant-activator.gif"));
	}

	/**
	 * Looks fileName up under the bundle's images/ folder. The name is appended unchanged, so it
	 * must include the extension and any sub-folder. Bundle.getResource returns null when no such
	 * entry exists.
	 */
	private ImageDescriptor loadImage(final String fileName)
	{
		return ImageDescriptor.createFromURL(this.getBundle().getResource("images/" + fileName));
	}

	/**
	 * Decodes the file immediately, unlike loadImage, and gives every pixel the same alpha value.
	 */
	private ImageDescriptor createHalfTransparentImage(final String fileName)
	{
		final ImageData data = this.loadImage(fileName).getImageData();
		final int x = data.width;
		final int y = data.height;
		// One alpha byte per pixel, width times height, so a 16×16 icon gets 256 entries. Here x
		// holds the width and y holds the height.
		final byte[] alphas = new byte[y * x];
		for (int i = 0; i < alphas.length; i++)
		{
			// SWT reads alphaData as unsigned 0–255, so the byte -128 stands for 128, roughly half
			// opacity.
			alphas[i] = -128;
		}
		// Assigning alphaData replaces any per-pixel alpha that came from the file, and the edited
		// ImageData is wrapped directly in a new descriptor.
		data.alphaData = alphas;
		return ImageDescriptor.createFromImageData(data);
	}

	/**
	 * Decodes the file and takes the top-left pixel as the background value. Pixels equal to it
	 * get alpha 128 and all others get 255, so the background turns translucent while the content
	 * stays fully opaque.
	 */
	private ImageDescriptor createBackgroundHalfTransparentImage(final String fileName)
	{
		final ImageData data = this.loadImage(fileName).getImageData();
		final int x = data.width;
		final int y = data.height;
		// getPixel returns the raw pixel value, which is a palette index for indexed images such
		// as GIFs. Matching therefore compares values, not visible colors: two palette entries
		// holding the same color count as different.
		final int backgroundPixel = data.getPixel(0, 0);
		final byte[] alphas = new byte[y * x];
		// The loops walk column by column, but the index y1 * x + x1 is row-major, matching SWT's
		// alphaData layout; with width 10, pixel (3, 2) lands at index 23.
		for (int x1 = 0; x1 < x; x1++)
		{
			for (int y1 = 0; y1 < y; y1++)
			{
				final int pixel = data.getPixel(x1, y1);
				if (pixel == backgroundPixel)
				{
					alphas[y1 * x + x1] = -128;
				}
				else
				{
					// The byte -1 is 255 when read unsigned, meaning fully opaque.
					alphas[y1 * x + x1] = -1;
				}
			}
		}
		data.alphaData = alphas;
		return ImageDescriptor.createFromImageData(data);
	}

	/**
	 * Decodes the file and treats the top-left pixel's value as the transparent pixel. Every pixel
	 * with that value anywhere in the image is then left undrawn, not only the border area
	 * connected to the corner, so these images need a background value that the content never
	 * uses.
	 */
	private ImageDescriptor createBackgroundTransparentImage(final String fileName)
	{
		final ImageData data = this.loadImage(fileName).getImageData();
		data.transparentPixel = data.getPixel(0, 0);
		return ImageDescriptor.createFromImageData(data);
	}

	/**
	 * Preferences come from the shared UserPreferenceStore instead of the plug-in's own store.
	 * Paths set through setUserPreferencesPath therefore apply here too.
	 */
	@Override
	public IPreferenceStore getPreferenceStore()
	{
		return UserPreferenceStore.getInstance();
	}

	/**
	 * Delegates to the shared store singleton and keeps nothing in this plug-in, so the new path
	 * is seen by every holder of UserPreferenceStore.getInstance().
	 */
	public void setUserPreferencesPath(final String path)
	{
		UserPreferenceStore.getInstance().setUserPreferencesPath(path);
	}
}
