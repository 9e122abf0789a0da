/*
 * Returns the standard Base64 alphabet encoding of the given bytes, with padding and no line
 * breaks, as a new byte array.
 */
package com.alsara.msn;

import java.util.Base64;

public final class Base64Encoder {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
