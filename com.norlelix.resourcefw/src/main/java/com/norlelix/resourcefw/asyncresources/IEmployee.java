/*
 * Single employee resource that also serves as the model's employee type.
 */
package com.norlelix.resourcefw.asyncresources;

import com.norlelix.model.IEmployeeCore;

public interface IEmployee extends ISimpleResource<IEmployee>, IEmployeeCore
{
}
