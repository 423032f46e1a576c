package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.ui.product.saver.IItemAction;

/**
 * Updates the product an item was read from, so it has no index or target resource of its own.
 */
public class UpdateProductCommand extends EditProductCommandBase {

  private static final String NOT_SUPPORTED = "Method is not supported by an update command";

  /**
   * Create a new Command, which updates the existing product the Item's data
   * was read from.
   *
   * @param action the action that defines the flow
   */
  protected UpdateProductCommand(IItemAction action) {
    super(action);
  }

  @Override
  protected IProductCreation makeNewCreation() {
    // Both checks only write a log entry and neither returns early.
    if (getDataSource() == null) {
      CommandSaver.addLog("Target product isn't set - nothing to update");
    } else if (getDataSource().getSource() == null) {
      CommandSaver.addLog("Target product is apparently new on update attempt");
    }
    // The creation comes from the resource the item's data was read from.
    return (IProductCreation) getDataSource().getSource().getResourceCreation();
  }

  /**
   * @return COMMAND_UPDATE
   */
  @Override
  public CommandType getCommandType() {
    return CommandType.COMMAND_UPDATE;
  }

  /**
   * Updating, not creating.
   * @return null
   */
  @Override
  public IProducts getIndexResource() {
    // Null is reached only if notSupported returns normally.
    notSupported(NOT_SUPPORTED);
    return null;
  }

  /**
   * Updating, not creating.
   * @return null
   */
  @Override
  public IProduct getTargetResource() {
    notSupported(NOT_SUPPORTED);
    return null;
  }

}
