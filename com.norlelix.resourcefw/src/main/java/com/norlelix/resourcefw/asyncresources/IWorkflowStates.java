/*
 * Collection resource whose items are a shop's workflow states.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IWorkflowStates extends IIndexResource<IWorkflowState, IWorkflowStates>
{
}
