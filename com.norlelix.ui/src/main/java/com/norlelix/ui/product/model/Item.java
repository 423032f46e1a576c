/*
 * Item is the base node of the product tree, holding the parent, the next-sibling link, the image,
 * the source product, the attribute set and an out-of-stock flag. Every constructor ends in the
 * five-argument one, which builds the attribute set through the subclass hook and reports the new
 * item to OperationsLogger. The out-of-stock flag travels in the source name as a leading '!',
 * read by decodeName and written by encodeName. createItemMover swaps the attribute set between
 * its original and a moved version.
 */
package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.model.image.DownloadImageResource;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.product.OperationsLogger;
import com.norlelix.ui.util.BinaryResourceSupplier;

import java.io.Serializable;

/** <code>Item</code> class defines an item in the product hierarchy.
 * <code>Category</code> and <code>Product</code> classes are derived from this one.
 */
public abstract class Item<A extends ItemAttributeSet> implements Serializable {
	private static final long serialVersionUID = 1621701813973689819L;
	private static final char OUT_OF_STOCK_PREFIX = '!';

	private Category myParent;
	private Item myNextSibling; // may be null if last
	private ImageResource myImageResource;
	private IProduct mySource;
	private A myAttributeSet;
	private boolean myIsOutOfStock;

	public Item(Category parent, IProduct source, Item nextSibling, ImageResource imageResource, boolean outOfStock) {
	    myParent = parent;
		mySource = source;
		myNextSibling = nextSibling;
		myImageResource = imageResource;
		// This runs before subclass field initializers, so a createAttributeSet override cannot
		// rely on the subclass's own fields.
		myAttributeSet = createAttributeSet();
		myIsOutOfStock = outOfStock;
		OperationsLogger.getInstance().onItemCreated(this);
	}

	public A getAttributeSet() {
		return myAttributeSet;
	}

	public Item(Category parent, Item nextSibling) {
		this(parent, null, nextSibling, null, false);
	}

	public Item(Category parent, IProduct source, Item nextSibling, BinaryResourceSupplier binaryResourceSupplier) {
		// getInitialImage is static because it runs before the object exists.
		this(parent, source, nextSibling, getInitialImage(source, binaryResourceSupplier), false);
	}

	/** Parses the out-of-stock flag of the product name and returns
	 * the actual product name (i.e. name without the exclamation mark).
	 * @param sourceName name as stored in the source
	 * @return name without the out-of-stock prefix
	 */
	protected final String decodeName(String sourceName) {
		// Examples: "!Shoes" sets the flag and returns "Shoes", while "Shoes" or "" clears the
		// flag and returns the input unchanged.
		myIsOutOfStock = ((sourceName.length() > 0) && (sourceName.charAt(0) == OUT_OF_STOCK_PREFIX));
		return (myIsOutOfStock ? sourceName.substring(1) : sourceName);
	}

	public String encodeName(String name) {
		// Uses the current flag: with the flag set, "Shoes" becomes "!Shoes", the inverse of
		// decodeName.
		return (myIsOutOfStock ? OUT_OF_STOCK_PREFIX + name : name);
	}

	public boolean isOutOfStock() {
		return myIsOutOfStock;
	}

	public void setOutOfStock(boolean isOutOfStock) {
		myIsOutOfStock = isOutOfStock;
	}

	/**
	 * Returns null when there is no source or when both the picture and the thumbnail are absent.
	 * Otherwise either one may still be null.
	 */
	private static ImageResource getInitialImage(IProduct source, BinaryResourceSupplier binaryResourceSupplier) {
		if (source==null)
			return null;
		IBinaryResource picture = source.getPropertyDefinitions().getPicture();
		IBinaryResource thumbnail = source.getPropertyDefinitions().getThumbnail();
		if (picture==null && thumbnail==null)
			return null;
		return new DownloadImageResource(picture, thumbnail, binaryResourceSupplier);
	}

	public abstract String getItemName();

	public IProduct getSource() {
		return mySource;
	}

	public void setSource(IProduct source) {
		mySource = source;
	}

	public Category getParent() {
		return myParent;
	}

	public void setParent(Category parent) {
		myParent = parent;
	}

	public Item getNextSibling() {
		return myNextSibling;
	}

	public void setNextSibling(Item nextSibling) {
		myNextSibling = nextSibling;
	}

	public ImageResource getImageResource() {
		return myImageResource;
	}

	public void setImageResource(ImageResource imageResource) {
		myImageResource = imageResource;
	}

	/**
	 * Save data is taken now, at creation. The moved set is built on the first move only and
	 * reused afterwards, and unmove restores the original, so move and unmove can alternate
	 * without rebuilding.
	 */
	public ItemMover createItemMover() {
		final A initialAttributeSet = myAttributeSet;
		final ItemAttributeSetSaveData attributeSetSaveData = myAttributeSet.createSaveData();

		return new ItemMover() {
			private A myMovedAttributeSet;

			@Override
			public void move() {
				if (myMovedAttributeSet == null) {
					myMovedAttributeSet = moveAttributeSet(attributeSetSaveData);
				}
				myAttributeSet = myMovedAttributeSet;
			}
			@Override
			public void unmove() {
				myAttributeSet = initialAttributeSet;
			}
		};
	}

	protected abstract A createAttributeSet();
	protected abstract A moveAttributeSet(ItemAttributeSetSaveData attributeSetSaveData);

	public abstract Item copy(Category parent);
}
