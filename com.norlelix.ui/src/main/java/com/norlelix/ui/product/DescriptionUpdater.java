/*
 * Callback that receives a new description string.
 */
package com.norlelix.ui.product;

public interface DescriptionUpdater {
	void setDescription(String description);
}
