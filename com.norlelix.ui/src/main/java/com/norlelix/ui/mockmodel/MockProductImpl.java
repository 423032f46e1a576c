/*
 * Describes a mock product by name, with one property definition holding its unit price and one
 * integer attribute declaration named quantity. The constructor fills both sets, and
 * getPropertyDefinitions and getAttributeDeclarations return them directly. The remaining getters
 * return null, false or fixed text, and the listener methods do nothing.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.datatypes.IntegerAttributeDeclarationType;
import com.norlelix.model.datatypes.ProductAttributeDeclaration;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.ITag;
import com.norlelix.resourcefw.asyncresources.PropertyDefinitionSet;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IProductCreation;

import java.util.Collection;

public class MockProductImpl implements IProduct
{
    private final String myName;
    private PropertyDefinitionSet myProperties = new PropertyDefinitionSet();
    private ProductAttributeDeclarationSet myAttributes = new ProductAttributeDeclarationSet();

    public MockProductImpl(String name, double price)
    {
        myName = name;
        // The price is stored as text from String.valueOf, so 0.25 becomes "0.25" and 0.0 becomes
        // "0.0".
        myProperties.addItem("unit_price", String.valueOf(price));
        // Declares the attribute that MockOrderItemImpl sets to 1 on each item.
        myAttributes.addItem(new ProductAttributeDeclaration("quantity", new IntegerAttributeDeclarationType("integer")));
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return myName;
    }

    @Override
    public IShop getShop()
    {
        return null;
    }

    /**
     * Returns null rather than false, so unboxing it throws NullPointerException.
     */
    public Boolean isAutomatic()
    {
        return null;
    }

    /**
     * Always false, so a mock product is never treated as a category.
     */
    @Override
    public Boolean isCategory()
    {
        return false;
    }

    @Override
    public IProduct getNextSibling()
    {
        return null;
    }

    @Override
    public String getUrl()
    {
        return "Mock objects have no URL.";
    }

    @Override
    public IProduct getParent()
    {
        return null;
    }

    public String getDefaultInclude()
    {
        return null;
    }

    @Override
    public void notifyResourceStateChanged(IProduct resource)
    {
    }

    @Override
    public void addResourceStateListener(SimpleResourceStateListener<IProduct> listener)
    {
    }

    @Override
    public void removeResourceStateListener(SimpleResourceStateListener<IProduct> listener)
    {
    }

    @Override
    public IProductCreation getResourceCreation()
    {
        return null;
    }

    public ProductAttributeDeclarationSet getAttributeDeclarations()
    {
        return myAttributes;
    }

    @Override
    public PropertyDefinitionSet getPropertyDefinitions()
    {
        return myProperties;
    }

    /**
     * Returns null even though getAttributeDeclarations returns a filled set, so asking for own
     * declarations yields nothing here.
     */
    @Override
    public ProductAttributeDeclarationSet getOwnAttributeDeclarations()
    {
        return null;
    }

    public Collection<ITag> getTags()
    {
        return null;
    }
}
