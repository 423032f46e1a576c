/*
 * Describes a failed command preparation: a message and the item it concerns.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.product.model.Item;

public interface CommandPrepareError {
	public String getMessage();
	public Item getSourceItem();
}
