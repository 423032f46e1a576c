/*
 * A holder with fixed values for the message and source item reported when preparing a command
 * fails. AssignImageCommand creates one when image data can't be loaded.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.product.model.Item;

public class CommandPrepareErrorImpl implements CommandPrepareError {
	private final String myMessage;
	private final Item mySourceItem;

	public CommandPrepareErrorImpl(String message, Item sourceItem) {
		this.myMessage = message;
		this.mySourceItem = sourceItem;
	}

	@Override
	public String getMessage() {
		return myMessage;
	}

	@Override
	public Item getSourceItem() {
		return mySourceItem;
	}

}
