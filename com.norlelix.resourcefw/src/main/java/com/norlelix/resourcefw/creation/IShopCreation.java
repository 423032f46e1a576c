/*
 * Change set for a shop; only its emergency mode can be set.
 */
package com.norlelix.resourcefw.creation;

public interface IShopCreation extends IResourceCreation
{
	void setEmergencyMode(boolean emergencyMode);
}
