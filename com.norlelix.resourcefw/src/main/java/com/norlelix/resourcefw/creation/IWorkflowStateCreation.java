/*
 * Change set for a workflow state; adds nothing to the base change set.
 */
package com.norlelix.resourcefw.creation;

public interface IWorkflowStateCreation extends IResourceCreation
{
}
