package com.norlelix.ui.order.model;

import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.service.WorkflowActionSupport;
import com.norlelix.ui.atom.contribution.UIContributionType;

/**
 * Generic order attribute wrapper.
 * 
 */
public class GenericOrderAttributeDeclarationWrapper implements OrderAttributeDeclarationWrapper {

    /**
     * Time is specified by string declared as 'time'.
     */
    private static final String TIME_TYPE_NAME = "time";

    /**
     * Wrapped attribute.
     */
    private final OrderAttributeDeclaration myDeclaration;

    /**
     * Constructor.
     * 
     * @param declaration
     *            wrapped attribute declaration
     */
    public GenericOrderAttributeDeclarationWrapper(
            OrderAttributeDeclaration declaration) {
        // Name, caption and type are all read from the declaration on every call. The type is TIME
        // only when the type name equals "time" exactly, and a null type name gives TEXT. setValue
        // passes the raw UI string unchanged to WorkflowActionSupport, keyed by this declaration.
        myDeclaration = declaration;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return myDeclaration.getName();
    }

    /**
     * {@inheritDoc}
     */
    public String getCaption() {
        // The caption is the declaration's human name, while getName gives its technical name.
        return myDeclaration.getHumanName();
    }

    /**
     * Generic attributes are not required.
     * 
     * {@inheritDoc}
     */
    public boolean isRequired() {
        // Generic attributes never have to be filled in, unlike the fixed confirmed delivery time.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public UIContributionType getType() {

        // Type has to be determined by type name of declaration
        return TIME_TYPE_NAME.equals(myDeclaration.getTypeName()) ? UIContributionType.TIME
                : UIContributionType.TEXT;
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(WorkflowActionSupport workflowActionSupport,
            IOrderCreation orderCreation,
            IOrder order,
            String value) {

        // Store final attribute change in order, set raw value as is in UI
        workflowActionSupport.setValue(myDeclaration, value);
    }

    /**
     * {@inheritDoc}
     */
    public String getInitialValue(IOrder order) {
        // Assume empty value
        return null;
    }
}
