/*
 * Collects any order attributes a workflow transition needs and then moves the order to that
 * workflow state, all from the constructor. It builds input wrappers from the attributes the
 * transition declares and shows them in a dialog. It writes the entered values through each
 * wrapper, and only then sets the state and sends the order update asynchronously. When there is
 * nothing to ask, the state is set at once; when the dialog is not confirmed with OK, neither the
 * attributes nor the state change.
 */
package com.norlelix.ui.order;

import com.norlelix.model.datatypes.OrderAttributeDeclaration;
import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OrderOperationListener;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.service.WorkflowActionSupport;
import com.norlelix.ui.Activator;
import com.norlelix.ui.atom.contribution.ContributedDialog;
import com.norlelix.ui.atom.contribution.ContributedUIMode;
import com.norlelix.ui.atom.contribution.InputUIContribution;
import com.norlelix.ui.atom.contribution.UIContribution;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.order.model.FixedOrderAttributeWrappersProvider;
import com.norlelix.ui.order.model.GenericOrderAttributeDeclarationWrapper;
import com.norlelix.ui.order.model.OrderAttributeDeclarationWrapper;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class WorkflowStateSetter
{
    /**
     * Attribute names that the generic input path skips. Outside the accepted state,
     * seller_comment is still asked for, through the fixed seller-comment wrapper.
     */
    private static final String SELLER_COMMENT_DEPRECATED_GENERIC_ATTRIBUTE = "seller_comment";
    private static final Set<String> DEPRECATED_GENERIC_ATTRIBUTES = new HashSet<String>();

    static
    {
        DEPRECATED_GENERIC_ATTRIBUTES.add("delivery_time");
        DEPRECATED_GENERIC_ATTRIBUTES.add("comment");
        DEPRECATED_GENERIC_ATTRIBUTES.add(SELLER_COMMENT_DEPRECATED_GENERIC_ATTRIBUTE);
    }

    private final Shell myShell;
    private final AmsterdamConfig myConfig;
    private final IOrder myOrder;
    private final IWorkflowState myWorkflowState;

    private final WorkflowActionSupport myWorkflowActionSupport;
    private final IOrderCreation myOrderCreation;

    private final OrderPrinterStarter myOrderPrinterStarter;

    public WorkflowStateSetter(
            Shell shell, AmsterdamConfig config, IShop shop, IOrder order, IWorkflowState workflowState, OrderPrinterStarter orderPrinterStarter)
    {
        myShell = shell;
        myConfig = config;
        myOrder = order;
        myWorkflowState = workflowState;
        myWorkflowActionSupport = new WorkflowActionSupport(workflowState);
        myOrderPrinterStarter = orderPrinterStarter;
        myOrderCreation = (IOrderCreation) myOrder.getResourceCreation();

        final List<OrderAttributeDeclarationWrapper> attributeWrappers = new ArrayList<OrderAttributeDeclarationWrapper>();
        final Set<OrderAttributeDeclaration> declarations = myWorkflowActionSupport.getAttributesToEnter(order);
        // Example: for a state named shipped with declarations seller_comment and tracking_no,
        // this adds the fixed seller-comment wrapper here and a generic tracking_no wrapper below.
        // For accepted with comment and gift_note, it adds every fixed wrapper plus a generic
        // gift_note, and comment is dropped.
        if (!"accepted".equals(myWorkflowState.getName()))
        {
            // do not ask other completing order data
            for (final OrderAttributeDeclaration declaration : declarations)
            {
                if (SELLER_COMMENT_DEPRECATED_GENERIC_ATTRIBUTE.equals(declaration.getName()))
                {
                    attributeWrappers.add(FixedOrderAttributeWrappersProvider.getInstance().getSellerCommentWrapper());
                }
            }
        }
        else
        {
            attributeWrappers.addAll(FixedOrderAttributeWrappersProvider.getInstance().getAttributeDeclarationWrappers());
        }

        // Generic wrappers are appended after the fixed ones, and the dialog contributions are
        // built in this same order.
        for (final OrderAttributeDeclaration declaration : declarations)
        {
            if (!DEPRECATED_GENERIC_ATTRIBUTES.contains(declaration.getName()))
            {
                attributeWrappers.add(new GenericOrderAttributeDeclarationWrapper(declaration));
            }
        }

        if (!attributeWrappers.isEmpty())
        {
            final List<UIContribution> contributions = new ArrayList<UIContribution>();
            // Initial values are keyed by wrapper name, the same key the dialog's field values are
            // read back with below.
            final Map<String, String> initialValues = new HashMap<String, String>();

            for (final OrderAttributeDeclarationWrapper attributeWrapper : attributeWrappers)
            {
                contributions.add(new InputUIContribution(attributeWrapper.getType(), attributeWrapper.getName(),
                                                          attributeWrapper.getCaption(), attributeWrapper.isRequired()));
                initialValues.put(attributeWrapper.getName(), attributeWrapper.getInitialValue(myOrder));
            }

            final ContributedDialog attributesDialog =
                    new ContributedDialog(myShell, myConfig, contributions, initialValues, ContributedUIMode.OK, true, true,
                                          Messages.getString("OrderAttributesInputDialog.title")); //$NON-NLS-1$
            // Any result other than OK leaves the order untouched, since doSetState is reached
            // only from the OK branch or when there is nothing to ask.
            if (attributesDialog.open() == Dialog.OK)
            {
                final Map<String, String> name2value = attributesDialog.getFieldsValues();
                for (final OrderAttributeDeclarationWrapper attributeWrapper : attributeWrappers)
                {
                    final String value = name2value.get(attributeWrapper.getName());
                    // Fields left as an empty string are not written, so setValue is not called
                    // for them.
                    if (!"".equals(value))
                    {
                        attributeWrapper.setValue(myWorkflowActionSupport, myOrderCreation, myOrder, value);
                    }
                }
                doSetState();
            }
        }
        else
        {
            doSetState();
        }
    }

    /**
     * Printing happens before the state change is sent, and only when the PrintConfirmedOrders
     * preference is on and the target state is accepted.
     */
    private void doSetState()
    {
        if (Activator.getInstance().getPreferenceStore().getBoolean("PrintConfirmedOrders") &&
            "accepted".equals(myWorkflowState.getName()))
        {
            myOrderPrinterStarter.print(myOrder);
        }

        // The state goes onto the creation object first, then the collected workflow actions are
        // applied to it, and the combined change is sent in one update call.
        myOrderCreation.setWorkflowState(myWorkflowState);
        myWorkflowActionSupport.apply(myOrderCreation);
        ResourceService.getInstance().update(myOrderCreation, new OrderOperationListener()
        {
            // The update result arrives through this callback. Failures are only logged with the
            // server's error message, and nothing is retried or shown to the user.
            @Override
            public void onUpdate(IOrderCreation creation, IOrder resource, OperationResult result)
            {
                if (!result.isSuccess())
                {
                    LogUtil.error("Setting workflow state error: " + result.getServerCallResult().getErrorMessage());
                }
            }
        });
    }
}
