package com.norlelix.ui.product.command;

/**
 * Kinds of edit command, returned by getCommandType on edit commands.
 */
public enum CommandType {COMMAND_CREATE, COMMAND_UPDATE, COMMAND_DELETE, COMMAND_SAVE_IMAGE}
