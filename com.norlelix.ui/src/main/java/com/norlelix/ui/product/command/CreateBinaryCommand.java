/*
 * Creates a binary resource from a MIME type and a byte array. getCreation builds a fresh creation
 * from the supplier each time it is called and fills in type and data. Once the resource exists,
 * resourceEdited records it so getTargetResource can return it. The index resource is not
 * supported.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IBinaryResource;
import com.norlelix.resourcefw.asyncresources.IBinaryResources;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.util.BinaryResourceSupplier;

/**
 * <p>
 * Command to create {@link IBinaryResource}.
 * </p>
 */
public class CreateBinaryCommand extends EditCommandBase<IBinaryResourceCreation, IBinaryResource, IBinaryResources> {

    /**
     * @param action {@link IItemAction}.
     * @param supplier Supplier to create {@link IBinaryResourceCreation}.
     * @param mimeType mime type of resource.
     * @param data Resource data (image, text etc).
     */
    protected CreateBinaryCommand(IItemAction action, BinaryResourceSupplier supplier, String mimeType, byte[] data) {
        super(action);
        myMimeType = mimeType;
        this.data = data;
        this.supplier = supplier;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_CREATE;
    }

    @Override
    public IBinaryResourceCreation getCreation() {
        // A new creation is requested on every call, and it receives the byte array held by this
        // command.
        IBinaryResourceCreation result = supplier.create();
        result.setMimeType(myMimeType);
        result.setData(data);
        return result;
    }

    @Override
    public IBinaryResources getIndexResource() {
        // Reports the unsupported call, then returns null.
        notSupported(NOT_SUPPORTED);
        return null;
    }

    @Override
    public IBinaryResource getTargetResource() {
        // Null until resourceEdited has been called with the created resource.
        return myCreatedTarget;
    }

    @Override
    public void resourceEdited(IBinaryResource resource) {
        // Base handling runs first; the created resource is recorded afterwards.
        super.resourceEdited(resource);
        myCreatedTarget = resource;
    }

    private BinaryResourceSupplier supplier;
    private byte[] data;
    private String myMimeType;
    private IBinaryResource myCreatedTarget;
    private static final String NOT_SUPPORTED = "Method is not supported by a create command";

}
