// Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGEncodeParam.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/**
	 * quality runs from 0 (smallest) to 1 (best). ImageIO's JPEG writer always scales its tables
	 * within baseline limits, so forceBaseline needs no handling.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
