/*
 * Models a product node in the item tree with a name, description, formatted price string, code
 * and two point amounts. The source-based constructor reads these from an IProduct once, so later
 * changes to the source aren't seen, and the setters change only this object. copy builds a
 * detached duplicate under a new parent with the same image, stock flag and field values. Its
 * attribute set is copied from this product's set rather than created fresh.
 */
package com.norlelix.ui.product.model;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.ui.util.PropertyExtractor;

import java.math.BigDecimal;
import java.text.MessageFormat;

public class Product extends Item<ProductAttributeSet>
{
    private String myName;
    private String myDescription;
    private String myPrice;

    private String myCode;
    private BigDecimal myPointsEarned;
    private BigDecimal myPointsRequired;

    /**
     * Starts with empty strings and zero points, so getters return non-null values for a product
     * built without a source.
     */
    public Product(Category parent, Item nextSibling)
    {
        super(parent, nextSibling);
        myName = "";
        myDescription = "";
        myPrice = "";

        myCode = "";
        myPointsEarned = BigDecimal.ZERO;
        myPointsRequired = BigDecimal.ZERO;
    }

    /**
     * Creates a new instance, isolated from any hierarchy.
     *
     * @param name        Product name.
     * @param description Description.
     * @param price       Price.
     */
    @Deprecated
    public Product(String name, String description, String price)
    {
        // Only the three given values are set here, so code and both point amounts are left null,
        // unlike in the other constructors.
        super(null, null);
        myName = name;
        myDescription = description;
        myPrice = price;
    }

    public Product(Category parent, IProduct source, Item nextSibling, BinaryResourceSupplier binaryResourceSupplier)
    {
        super(parent, source, nextSibling, binaryResourceSupplier);
        // Without a source every field stays null. With one, the name passes through decodeName
        // and the price through priceToString, while description, code and points are copied as
        // given.
        if (source != null)
        {
            myName = decodeName(getSource().getName());
            myDescription = getSource().getDescription();
            myPrice = priceToString(getSource());

            myCode = getSource().getPropertyDefinitions().getCode();
            myPointsEarned = getSource().getPropertyDefinitions().getPointsEarned();
            myPointsRequired = getSource().getPropertyDefinitions().getPointsRequired();
        }
    }

    public static String priceToString(IProduct product)
    {        	
    	// Returns an empty string when the price property is absent. Otherwise the amount is
    	// formatted with the localized Product.price_format pattern, where MessageFormat applies
    	// its number formatting to the BigDecimal.
    	BigDecimal price = PropertyExtractor.getPriceValue(product.getPropertyDefinitions());    	

        if (price == null)
        {
            return "";
        }

        return MessageFormat.format(Messages.getString("Product.price_format"), price);
    }

    /**
     * Takes every value directly, including an existing image resource and stock flag, so copy can
     * duplicate a product without reading a source.
     */
    private Product(Category parent, IProduct source, Item nextSibling, ImageResource imageResource,
            String name, String description, String price, String productCode, boolean isOutOfStock,
            BigDecimal pointsEarned, BigDecimal pointsRequired)
    {
        super(parent, source, nextSibling, imageResource, isOutOfStock);
        myName = name;
        myDescription = description;
        myPrice = price;

        myCode = productCode;
        myPointsEarned = pointsEarned;
        myPointsRequired = pointsRequired;
    }

    @Override
    public String getItemName()
    {
        return getName();
    }

    public String getName()
    {
        return myName;
    }

    public String getDescription()
    {
        return myDescription;
    }

    public String getPrice()
    {
        return myPrice;
    }

    public String getCode()
    {
        return myCode;
    }

    public BigDecimal getPointsEarned()
    {
        return myPointsEarned;
    }

    public BigDecimal getPointsRequired()
    {
        return myPointsRequired;
    }

    public void setName(String name)
    {
        myName = name;
    }

    public void setDescription(String description)
    {
        myDescription = description;
    }

    public void setPrice(String price)
    {
        myPrice = price;
    }

    public void setCode(String code)
    {
        myCode = code;
    }

    public void setPointsEarned(BigDecimal p)
    {
        myPointsEarned = p;
    }

    public void setPointsRequired(BigDecimal p)
    {
        myPointsRequired = p;
    }    

    @Override
    public Item copy(final Category newParent)
    {
        final Product copySource = this;
        // A null source and next sibling detach the copy from server data and sibling order. The
        // anonymous subclass makes the copy's attribute set a copy of this product's set, owned by
        // the copy.
        return new Product(newParent, null, null, getImageResource(), getName(), getDescription(), getPrice(), getCode(), isOutOfStock(), getPointsEarned(), getPointsRequired())
        {
            @Override
            protected ProductAttributeSet createAttributeSet()
            {
                return copySource.getAttributeSet().copy(this);
            }
        };
    }

    @Override
    protected ProductAttributeSet createAttributeSet()
    {
        return new ProductAttributeSet(this);
    }

    @Override
    protected ProductAttributeSet moveAttributeSet(ItemAttributeSetSaveData attributeSetSaveData)
    {
        // Rebuilds the attribute set for this product from previously saved attribute data.
        return new ProductAttributeSet(this, attributeSetSaveData);
    }
}
