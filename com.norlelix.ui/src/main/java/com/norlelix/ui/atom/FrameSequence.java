/*
 * Cycles through a fixed array of image names and looks each one up in a config's image registry.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Image;

public class FrameSequence {
	private final String[] myFrameNames;
	private int myFrameIndex;

	public FrameSequence(String[] frameNames) {
		myFrameNames = frameNames;
		// -1 means not yet advanced and shows frame 0. The first nextFrame also lands on 0, so
		// with three names the frames run 0, 0, 1, 2, 0.
		myFrameIndex = -1;
	}

	public Image getCurrentFrame(AmsterdamConfig config) {
		return config.getImages().get(myFrameNames[(myFrameIndex == -1) ? 0 : myFrameIndex]);
	}

	public void nextFrame() {
		myFrameIndex++;
		if (myFrameIndex == myFrameNames.length) {
			myFrameIndex = 0;
		}
	}
}
