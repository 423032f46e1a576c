/*
 * Change set for an order; in OrderCreation each setter marks one field to send.
 */
package com.norlelix.resourcefw.creation;

import com.norlelix.resourcefw.asyncresources.IWorkflowState;

import java.util.Date;

public interface IOrderCreation extends IResourceCreation
{
	void setSeen(boolean seen);

	void setWorkflowState(IWorkflowState state);

	void setConfirmedDeliveryTime(Date time);

	void setSellerComment(String comment);
}
