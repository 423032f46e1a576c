/*
 * Collection resource whose items are employee resources.
 */
package com.norlelix.resourcefw.asyncresources;

public interface IEmployees extends IIndexResource<IEmployee, IEmployees>
{
}
