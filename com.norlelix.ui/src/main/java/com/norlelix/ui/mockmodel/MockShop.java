/*
 * Implements the shop interface with no data: it keeps no fields, getUrl returns fixed text, and
 * every other getter returns null. Every setter, notification and listener method ignores its
 * arguments. Because the setters store nothing, a value passed to setName or setNextOrderRef never
 * shows up through the matching getter. Callers reading collections such as orders, products or
 * buyers must handle null.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.IEmployeeCore;
import com.norlelix.model.IProductCore;
import com.norlelix.model.IWorkflowStateCore;
import com.norlelix.model.datatypes.OrderAttributeDeclarationSet;
import com.norlelix.resourcefw.asyncresources.IBinaryResources;
import com.norlelix.resourcefw.asyncresources.IBuyers;
import com.norlelix.resourcefw.asyncresources.IDeliveryMethods;
import com.norlelix.resourcefw.asyncresources.IEmployee;
import com.norlelix.resourcefw.asyncresources.IEmployees;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IPaymentMethods;
import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.ITags;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.IWorkflowStates;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IShopCreation;
import com.norlelix.resourcefw.creation.OperationResult;

import java.util.Map;

public class MockShop implements IShop
{
    /**
     * The only method that returns a non-null value.
     */
    public String getUrl()
    {
        return "Mock objects have no URL.";
    }

    public String getNextOrderRef()
    {
        return null;
    }

    /**
     * This boxed Boolean is returned as null, so testing it directly in an if unboxes it and
     * throws NullPointerException. The same holds for isHasOnlineTransactions and isEmergencyMode.
     */
    public Boolean isBlocked()
    {
        return null;
    }

    /**
     * Discards the value, so isBlocked stays null.
     */
    public void setBlocked(Boolean value)
    {
    }

    public void setName(String value)
    {
    }

    /**
     * Ignored, so getNextOrderRef keeps returning null.
     */
    public void setNextOrderRef(String value)
    {
    }

    public void setOwner(IEmployeeCore owner)
    {
    }

    public void setProductRoot(IProductCore rootProduct)
    {
    }

    public void setPublicInformation(String value)
    {
    }

    public void setWorkflowRoot(IWorkflowStateCore rootState)
    {
    }

    public IShopCreation getResourceCreation()
    {
        return null;
    }

    public String getDefaultInclude()
    {
        return null;
    }

    public void notifyResourceStateChanged(IShop resource)
    {
    }

    public void addResourceStateListener(SimpleResourceStateListener<IShop> listener)
    {
    }

    public void removeResourceStateListener(SimpleResourceStateListener<IShop> listener)
    {
    }

    /**
     * Returns null rather than an empty index, so code walking from the shop to its buyers,
     * employees, orders or products needs a null check before iterating.
     */
    public IBuyers getBuyers()
    {
        return null;
    }

    public IEmployees getEmployees()
    {
        return null;
    }

    public IOrders getOrders()
    {
        return null;
    }

    public IEmployee getOwner()
    {
        return null;
    }

    public IProduct getProductRoot()
    {
        return null;
    }

    public IProducts getProducts()
    {
        return null;
    }

    public IWorkflowState getWorkflowRoot()
    {
        return null;
    }

    public String getPhone()
    {
        return null;
    }

    public String getAddress()
    {
        return null;
    }

    public String getPostalCode()
    {
        return null;
    }

    public String getCity()
    {
        return null;
    }

    public IWorkflowStates getWorkflowStates()
    {
        return null;
    }

    public String getName()
    {
        return null;
    }

    public String getPublicInformation()
    {
        return null;
    }

    public String getShortName()
    {
        return null;
    }

    public IBinaryResources getBinaryResources()
    {
        return null;
    }

    /**
     * A read notification changes nothing here, whatever the include string or operation result.
     */
    public void notifyResourceRead(IShop resource, String includeString,
        OperationResult operationResult)
    {
    }

    public OrderAttributeDeclarationSet getOrderAttributeDeclarations()
    {
        return null;
    }

    public IDeliveryMethods getDeliveryMethods()
    {
        return null;
    }

    public IPaymentMethods getPaymentMethods()
    {
        return null;
    }

    public String getWorkflowType()
    {
        return null;
    }

    public Boolean isHasOnlineTransactions()
    {
        return null;
    }

    public Boolean isEmergencyMode()
    {
        return null;
    }

    public String getCurrency()
    {
        return null;
    }

    public IShop getFranchise()
    {
        return null;
    }

    public ITags getTags()
    {
        return null;
    }

    /**
     * Returns null rather than an empty map, so any lookup on the result throws
     * NullPointerException.
     */
    public Map<String, String> getPeppershopConfiguration()
    {
        return null;
    }

    public String getLoyaltyProgram()
    {
        return null;
    }

    public String getSiteUrl()
    {
        return null;
    }
}
