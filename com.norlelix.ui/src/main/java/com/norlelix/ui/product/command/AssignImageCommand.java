/*
 * Saves an image chosen for an item in up to three steps: create the picture binary, create the
 * thumbnail binary, then update the product so it refers to them. prepare first gathers image data
 * into PreparedData, either by downloading it or by loading and scaling an upload. notifyPrepared
 * then stores the data and, only when there is no error, builds the step commands. Each later
 * resourceEdited call feeds the current step and moves to the next once a binary step reports
 * complete. getCreation, getIndexResource and getTargetResource delegate to the current step and
 * return null after the last one.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.atom.rowedit.FieldSetter;
import com.norlelix.ui.model.image.DownloadImageResource;
import com.norlelix.ui.model.image.ImageFileStorage;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.saver.ActionChooseImage;
import com.norlelix.ui.product.saver.ActionEdit;
import com.norlelix.ui.product.saver.ActionUpdateBase;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.ui.util.ImageScaler;
import com.norlelix.ui.util.ListenersGrouper;
import com.norlelix.util.LogUtil;

public class AssignImageCommand extends EditCommandBase<IResourceCreation, ISimpleResource, IIndexResource> implements ImageSizes {
	private CreateBinaryCommand pictureCommand;
	private CreateBinaryCommand thumbnailCommand;
	private UpdateProductCommand productCommand;
	/**
	 * This is the step that receives the next saved resource. It stays null until a successful
	 * preparation and becomes null again after the product step.
	 */
	private IEditCommand currentCommand;
	private ActionChooseImage imageAction;
	private PreparedData myPreparedData;
	private BinaryResourceSupplier myBinaryResourceSupplier;

	protected AssignImageCommand(IItemAction action, BinaryResourceSupplier binaryResourceSupplier,
			ProgressListener progress) {
		super(action);
		imageAction = (ActionChooseImage) action;
		myBinaryResourceSupplier = binaryResourceSupplier;
	}

	@Override
	public boolean merge(IItemAction action) {
		// A later image choice for the same item replaces the stored action; any other action is
		// refused, so the caller keeps it separate.
		if (isSameItem(action) && action instanceof ActionChooseImage) { // by now just replace
			this.imageAction = (ActionChooseImage) action;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Binary steps are created only for data that exists. For example, with a thumbnail but no
	 * picture, the steps are thumbnail then product, and the product update sets the picture to
	 * null.
	 */
	private void createAtomCommands() {
		productCommand = new UpdateProductImagesCommand(getUpdateAction(imageAction));

		if (getPictureData() != null) {
			pictureCommand = new CreateBinaryCommand(
					imageAction, 
					myBinaryResourceSupplier, 
					myPreparedData.getPictureMimeType(), 
					getPictureData());
		}
		if (getThumbnailData() != null) {
			thumbnailCommand = new CreateBinaryCommand(
					imageAction,
					myBinaryResourceSupplier, 
					myPreparedData.getThumbnailMimeType(), 
					getThumbnailData());
		}
		
		currentCommand = pictureCommand != null ? pictureCommand :
			thumbnailCommand != null ? thumbnailCommand :
				productCommand;
	}

	
	private byte[] getPictureData(){
		return isPrepared()? myPreparedData.getPictureData(): null;
	}
	
	private byte[] getThumbnailData(){
		return isPrepared()? myPreparedData.getThumbnailData() : null;
	}
	
	
	/**
	 * Logs an error if the data is read before prepare has delivered PreparedData.
	 */
	private boolean isPrepared() {
		if(myPreparedData == null){
			LogUtil.error("use of unprepared AssignImageCommand");
			return false;
		}else{
			return true;
		}
	}


	private ActionUpdateBase getUpdateAction(final ActionChooseImage action) {
		// The FieldSetter does nothing because the image references are set in
		// UpdateProductImagesCommand.getCreation and not through a field edit.
		return new ActionEdit(action.getTarget(), new FieldSetter() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void setValue(Object model, String field) {
			}
		});
	}

	@Override
	public CommandType getCommandType() {
		if (currentCommand != null) {
			return currentCommand.getCommandType();
		} else {
			// This covers the time before preparation and the case where preparation failed.
			return CommandType.COMMAND_SAVE_IMAGE;
		}
	}

	@Override
	public void resourceEdited(ISimpleResource resource) {
		if (currentCommand != null) {
			currentCommand.resourceEdited(resource);
			// The product step is last, so handling its resource ends the command.
			if (currentCommand == productCommand) {
				currentCommand = null;
			} else if (currentCommand == thumbnailCommand) {
				// A binary step may take several resourceEdited calls, so the command advances
				// only once isComplete is true.
				if (thumbnailCommand.isComplete()) {
					currentCommand = productCommand; // tertiary command
				}
			} else if (currentCommand == pictureCommand) {
				if (pictureCommand.isComplete()) {
					currentCommand = thumbnailCommand != null ? thumbnailCommand : productCommand; // secondary command
																									// or tertiary
				}
			}
		}
		// After a failed preparation currentCommand is null, so the first resourceEdited call
		// marks the command complete.
		this.complete = currentCommand == null;
	}

	@Override
	public IResourceCreation getCreation() {
		return currentCommand == null ? null : currentCommand.getCreation();
	}

	@Override
	public IIndexResource getIndexResource() {
		return currentCommand == null ? null : currentCommand.getIndexResource();
	}

	@Override
	public ISimpleResource getTargetResource() {
		return currentCommand == null ? null : currentCommand.getTargetResource();
	}

	@Override
	public void prepare(EditCommandListener listener) {
		ImageResource imageResource = imageAction.getImageResource();
		// Downloads fetch both the stored picture and the thumbnail, while uploads load and scale
		// the chosen file. Any other resource gives empty data with no error, which leaves only
		// the product step, and that step clears both images.
		if (imageResource instanceof DownloadImageResource) {
			new DownloadPreparer((DownloadImageResource)imageResource, listener);
		} else if (imageResource instanceof UploadImageResource) {
			new UploadPreparer((UploadImageResource)imageResource, listener);
		} else {
			notifyPrepared(new PreparedData(), listener, null);
		}
	}

	class UpdateProductImagesCommand extends UpdateProductCommand {
		protected UpdateProductImagesCommand(IItemAction action) {
			super(action);
		}

		@Override
		public IProductCreation getCreation() {
			// By the time this last step runs, the binary steps have finished, so their target
			// resources are the new picture and thumbnail. A binary step that was never created
			// gives null.
			IProductCreation result = makeNewCreation();
			result.getPropertyDefinitions().setPicture(pictureCommand == null ? null : pictureCommand.getTargetResource());
			result.getPropertyDefinitions().setThumbnail(thumbnailCommand == null ? null : thumbnailCommand.getTargetResource());
			return result;
		}	
	}

	/**
	 * Holds the loaded image storages and their MIME types. The byte data is read from storage
	 * only when a getter asks for it.
	 */
	private class PreparedData {
		private ImageFileStorage myPictureStorage = null;
		private ImageFileStorage myThumbnailStorage = null;
		private String myPictureMimeType = null;
		private String myThumbnailMimeType = null;

		public PreparedData() {
		}

		public byte[] getPictureData(){
			return myPictureStorage == null? null: myPictureStorage.getImageData();
		}

		public String getPictureMimeType() {
			return myPictureMimeType;
		}

		public void setPictureMimeType(String pictureMimeType) {
			myPictureMimeType = pictureMimeType;
		}

		public byte[] getThumbnailData() {
			return myThumbnailStorage == null? null: myThumbnailStorage.getImageData();
		}

		public String getThumbnailMimeType() {
			return myThumbnailMimeType;
		}

		public void setPictureStorage(ImageFileStorage pictureStorage) {
			myPictureStorage = pictureStorage;
		}

		public void setThumbnailMimeType(String thumbnailMimeType) {
			myThumbnailMimeType = thumbnailMimeType;
		}
		
		public void setThumbnailStorage(
				ImageFileStorage thumbnailStorage) {
			myThumbnailStorage = thumbnailStorage;	
		}

	}

	/**
	 * Collects the picture and thumbnail results through two listeners. If either one arrives
	 * without data, the whole preparation is flagged as failed.
	 */
	private abstract class Preparer extends ListenersGrouper{
		
		private final EditCommandListener myListener;
		private final PreparedData myData;
		private boolean myHasErrors;

		public Preparer(EditCommandListener listener) {
			myListener = listener;
			myData = new PreparedData();
			myHasErrors = false;
		}

		protected final PreparedData getData(){
			return myData;
		}

		@Override
		protected void allNotified() {
			// Runs when the grouper reports that all listeners have been notified, and passes the
			// collected data on with the subclass's error, or with null if every load succeeded.
			notifyPrepared(myData, myListener, myHasErrors? getError(): null);
		}

		protected abstract CommandPrepareError getError();

		private class PreparerElementaryListener extends  ListenersGrouper.ElementaryListener implements ImageResourceDataListener {
			@Override
			public void dataLoaded(ImageFileStorage resultData, String resultMimeType) {
				if(resultData == null){
					myHasErrors = true;
				}
				// Each listener must report, even when it fails, so that the grouper can reach
				// allNotified.
				notified();
			}
		}

		public class PictureElementaryListener extends PreparerElementaryListener{
			
			public PictureElementaryListener() {
			}


			@Override
			public void dataLoaded(ImageFileStorage resultData,
					String resultMimeType) {
				// The storage is recorded before the super call, so it is in place before
				// notified() can trigger allNotified.
				getData().setPictureStorage(resultData);
				super.dataLoaded(resultData, resultMimeType);
			}
		}

		public class ThumbnailElementaryListener extends PreparerElementaryListener{
			
			public ThumbnailElementaryListener() {
			}

			@Override
			public void dataLoaded(ImageFileStorage resultData,
					String resultMimeType) {
				getData().setThumbnailStorage(resultData);
				super.dataLoaded(resultData, resultMimeType);
			}
		}
	}

	private class DownloadPreparer extends Preparer {
		public DownloadPreparer(final DownloadImageResource imageResource, EditCommandListener listener) {
			super(listener);
			PictureElementaryListener pictureListener = new PictureElementaryListener() {
				@Override
				public void dataLoaded(ImageFileStorage resultData, String resultMimeType) {
					// The MIME type is recorded only when the download actually delivered data.
					if(resultData != null){
						getData().setPictureMimeType(imageResource.getPictureMimeType());
					}
					super.dataLoaded(resultData, resultMimeType);
				}
			};
			ThumbnailElementaryListener thumbnailListener = new ThumbnailElementaryListener() {
				@Override
				public void dataLoaded(ImageFileStorage resultData, String resultMimeType) {
					if(resultData != null){
						getData().setThumbnailMimeType(imageResource.getThumbnailMimeType());
					}
					super.dataLoaded(resultData, resultMimeType);
				}
			};
			imageResource.downloadPicture(pictureListener);
			imageResource.downloadThumbnail(thumbnailListener);
		}

		@Override
		protected CommandPrepareError getError() {
			return new CommandPrepareErrorImpl(Messages.getString("AssignImageCommand.scalingError"), imageAction.getTarget());
		}
	}

	private class UploadPreparer extends Preparer{
		public UploadPreparer(UploadImageResource imageResource, EditCommandListener listener) {
			super(listener);
			PictureElementaryListener pictureListener = new PictureElementaryListener();
			ThumbnailElementaryListener thumbnailListener = new ThumbnailElementaryListener();
			// Both images get the MIME type derived from the uploaded file's extension, because
			// both are scaled from that one file.
			String mimeType = ImageScaler.getInstance().getMimeTypeByExtension(
					UploadImageResource.extractExtension(imageResource.getFileName()));
			getData().setPictureMimeType(mimeType);
			getData().setThumbnailMimeType(mimeType);
			// maximum sizes of the scaled picture and thumbnail
			imageResource.loadImageData(pictureListener, PICTURE_SIZE, true);
			imageResource.loadImageData(thumbnailListener, THUMBNAIL_SIZE);
		}

		@Override
		protected CommandPrepareError getError() {
			return new CommandPrepareErrorImpl(Messages.getString("AssignImageCommand.scalingError"), imageAction.getTarget());
		}
	}

	private void notifyPrepared(PreparedData data, EditCommandListener listener, CommandPrepareError error){
		// The data is stored even on error, so later reads do not log the unprepared-use error.
		// The listener is always told, with the error or with null.
		myPreparedData = data;
		if(error == null){
			createAtomCommands();
		}
		listener.prepared(error);
	}

}
