/*
 * Represents one line of a mock order by holding its owning order and its product, plus an
 * attribute set that starts with a quantity of 1. The name, properties, package, deal and points
 * getters return null, so callers read the item's text through getProduct.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.datatypes.AttributeSet;
import com.norlelix.model.datatypes.PropertySet;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderItem;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IOrderItemCreation;

import java.math.BigDecimal;

public class MockOrderItemImpl implements IOrderItem
{
    private final IOrder myOrder;
    private final IProduct myProduct;
    /**
     * Starts with a single integer "quantity" attribute of value 1, which matches the "quantity"
     * declaration that MockProductImpl adds to its products.
     */
    private AttributeSet myAttributes = new AttributeSet();

    public MockOrderItemImpl(IOrder order, IProduct product)
    {
        myOrder = order;
        myProduct = product;
        myAttributes.addItem("quantity", "integer", "1");
    }

    @Override
    public IOrder getOrder()
    {
        return myOrder;
    }

    @Override
    public IProduct getProduct()
    {
        return myProduct;
    }

    @Override
    public String getUrl()
    {
        return "Mock objects have no URL.";
    }

    public String getDefaultInclude()
    {
        return null;
    }

    @Override
    public void notifyResourceStateChanged(IOrderItem resource)
    {
    }

    @Override
    public void addResourceStateListener(SimpleResourceStateListener<IOrderItem> listener)
    {
    }

    @Override
    public void removeResourceStateListener(SimpleResourceStateListener<IOrderItem> listener)
    {
    }

    @Override
    public IOrderItemCreation getResourceCreation()
    {
        return null;
    }

    @Override
    public AttributeSet getAttributes()
    {
        return myAttributes;
    }

    @Override
    public PropertySet getProperties()
    {
        return null;
    }

    /**
     * Returns null rather than the product name, which lives on the product.
     */
    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public IOrderItem getPackageRef()
    {
        return null;
    }

    public BigDecimal getPointsEarned()
    {
        return null;
    }

    @Override
    public BigDecimal getPointsSpent()
    {
        return null;
    }

    /**
     * This boxed Boolean is null here, so unboxing it in a condition throws NullPointerException.
     */
    @Override
    public Boolean isDeal()
    {
        return null;
    }

    @Override
    public IOrderItem getDealRef()
    {
        return null;
    }
}
