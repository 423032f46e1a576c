package com.norlelix.resourcefw.service;

import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.impl.Resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The states an order can go to from each workflow state of the shop.
 */
public class WorkflowStateUtil
{
	private static final Map<IWorkflowState, Collection<IWorkflowState>> ourNextStates = new HashMap<IWorkflowState, Collection<IWorkflowState>>();

	/** Takes the next states of the shop's states. */
	public static synchronized void initialize(Collection<IWorkflowState> states)
	{
		ourNextStates.clear();
		for (IWorkflowState state : states)
		{
			if (state instanceof Resources.WorkflowState)
			{
				ourNextStates.put(state, ((Resources.WorkflowState) state).getNextStates());
			}
		}
	}

	/** The states that can follow the state; empty for a final state, null for a state not known. */
	public static synchronized Collection<IWorkflowState> getPossibleNextStates(IWorkflowState state)
	{
		return ourNextStates.get(state);
	}
}
