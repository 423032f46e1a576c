// Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGCodec, writing through ImageIO.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
