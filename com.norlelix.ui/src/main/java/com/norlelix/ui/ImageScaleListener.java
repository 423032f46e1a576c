/*
 * Callback receiving the ImageFileStorage that holds a scaled image.
 */
package com.norlelix.ui;

import com.norlelix.ui.model.image.ImageFileStorage;

public interface ImageScaleListener
{

	void scaled(final ImageFileStorage fileStorage);
}
