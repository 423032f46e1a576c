/*
 * Callback receiving loaded image file storage together with its name.
 */
package com.norlelix.ui;

import com.norlelix.ui.model.image.ImageFileStorage;

public interface ImageResourceDataListener
{

	void dataLoaded(final ImageFileStorage fileStorage, final String name);
}
