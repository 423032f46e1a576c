package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.IWorkflowStateCore;
import com.norlelix.model.datatypes.WorkflowActionSet;

public interface IWorkflowState extends ISimpleResource<IWorkflowState>, IWorkflowStateCore
{
	String getName();

	/** True for a successful end, false for a failed one, null for neither. */
	Boolean isSuccessful();

	/** The state from which this one is reached. */
	IWorkflowState getParent();

	/** What switching an order into this state does. */
	WorkflowActionSet getActions();
}
