package com.norlelix.ui;

import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.model.image.UploadImageResource;

/**
 * A listener for the image editor
 */
public interface ImageEditorListener
{

	/**
	 * No-op listener. Both callbacks do nothing, so choosing an image has no side effects.
	 */
	public static ImageEditorListener NULL = new ImageEditorListener()
	{

		@Override
		public void beforeChoose(final PerformCheck performCheck)
		{
			// nothing
		}

		@Override
		public void choosed(final UploadImageResource image)
		{
			// nothing
		}
	};

	/**
	 * Will be invoked when a image should be chosen
	 * 
	 * @param performCheck see. {@link PerformCheck}
	 */
	void beforeChoose(PerformCheck performCheck);

	/**
	 * Will be invoked when the choose was finished (should be called on success)
	 * 
	 * @param image the image to upload
	 */
	void choosed(UploadImageResource image);

}
