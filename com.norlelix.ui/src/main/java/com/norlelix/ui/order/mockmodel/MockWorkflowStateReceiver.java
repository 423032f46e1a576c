/*
 * Defines a callback that receives an IWorkflowState to inject.
 */
package com.norlelix.ui.order.mockmodel;

import com.norlelix.resourcefw.asyncresources.IWorkflowState;

public interface MockWorkflowStateReceiver
{
	void injectState(IWorkflowState state);
}
