/*
 * Callback invoked with an ImageContainer once loading has finished.
 */
package com.norlelix.ui;

import com.norlelix.ui.model.image.ImageContainer;

public interface ImageResourceListener
{

	void loaded(final ImageContainer container);
}
