package com.norlelix.resourcefw.asyncresources;

import java.util.Date;

public interface IOrderLog extends ISimpleResource<IOrderLog>
{
	Date getCreatedAt();

	/** The state the order entered. */
	IWorkflowState getWorkflowState();
}
