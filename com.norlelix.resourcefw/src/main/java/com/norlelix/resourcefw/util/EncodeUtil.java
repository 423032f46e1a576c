/*
 * Turns bytes into standard Base64 text, padded, without line breaks.
 */
package com.norlelix.resourcefw.util;

import java.util.Base64;

public class EncodeUtil
{
	public static String base64Encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}
}
