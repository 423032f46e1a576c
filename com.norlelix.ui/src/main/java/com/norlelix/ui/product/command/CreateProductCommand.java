/*
 * Creates a product under the given products index. New creation data comes from the
 * ResourceService instance for that index, and the index and target getters are unsupported.
 * resourceEdited links the created product back to the data source item and marks the command
 * complete.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.product.saver.IItemAction;

public class CreateProductCommand extends EditProductCommandBase {

	
	private IProducts indexResource;

	
	protected CreateProductCommand(IItemAction action, IProducts indexResource)
	{
		super(action);
		this.indexResource = indexResource;
	}
	
	@Override
	protected IProductCreation makeNewCreation()
	{
		return (IProductCreation)ResourceService.getInstance().createResourceData(indexResource);
	}
	
	@Override
	public CommandType getCommandType() 
	{
		return CommandType.COMMAND_CREATE;
	}
	
	public IProducts getIndexResource()
	{
		notSupported(NOT_SUPPORTED);
		return null;
	}

	public IProduct getTargetResource()
	{
		notSupported(NOT_SUPPORTED);
		return null;
	}

	public void resourceEdited(IProduct resource)
	{
		// A null resource means creation failed; the exception leaves the command incomplete and
		// the item unlinked.
		if (resource == null) throw new RuntimeException("Error while creating a product");
		getDataSource().setSource(resource);
		// The command counts as complete only after its item has been given the created product as
		// source.
		complete = true; 
	}

	private static final String NOT_SUPPORTED = "Method is not supported by a create command";
	


}
