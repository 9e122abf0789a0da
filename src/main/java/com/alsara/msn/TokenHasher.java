package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Answers a notification server challenge (CHL) for the product id that QRY sends.
 */
public final class TokenHasher {

	private static final String PRODUCT_ID = "PROD0101{0RM?UBW"; //NOI18N

	private static final String PRODUCT_KEY = "CFHUR$52U_{VIX5T"; //NOI18N

	/**
	 * The MD5 of challenge + key, read as four little-endian ints, seeds a 64-bit key over
	 * challenge + product id (padded with '0' to a multiple of 8); the key's halves are XORed into
	 * the MD5, which is written as 32 lowercase hex digits.
	 */
	public static String hashToken(String challenge) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest( //NOI18N
					(challenge + PRODUCT_KEY).getBytes("US-ASCII")); //NOI18N
			long[] hash = new long[4];
			for (int i = 0; i < 4; i++) {
				// Masking to 31 bits keeps every product below 2^63, so the long arithmetic below
				// never overflows.
				hash[i] = littleEndian(md5, i * 4) & 0x7FFFFFFFL;
			}

			StringBuffer chl = new StringBuffer(challenge).append(PRODUCT_ID);
			// For example, a 20-character challenge plus the 16-character id is 36 long, padded to
			// 40, which gives five 8-byte blocks.
			while (chl.length() % 8 != 0) {
				chl.append('0');
			}
			byte[] data = chl.toString().getBytes("US-ASCII"); //NOI18N

			long high = 0;
			long low = 0;
			for (int i = 0; i < data.length; i += 8) {
				long temp = (littleEndian(data, i) * 0x0E79A9C1L) % 0x7FFFFFFFL;
				temp = (hash[0] * (temp + high) + hash[1]) % 0x7FFFFFFFL;
				high = (littleEndian(data, i + 4) + temp) % 0x7FFFFFFFL;
				high = (hash[2] * high + hash[3]) % 0x7FFFFFFFL;
				// low is not reduced inside the loop, only once after it.
				low = low + high + temp;
			}
			high = (high + hash[1]) % 0x7FFFFFFFL;
			low = (low + hash[3]) % 0x7FFFFFFFL;

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 4; i++) {
				// Even MD5 words take high and odd words take low. high and low are below 2^31, so
				// the result stays 32 bits.
				long value = littleEndian(md5, i * 4) ^ (i % 2 == 0 ? high : low);
				for (int b = 0; b < 4; b++) {
					int octet = (int) (value >> (8 * b)) & 0xFF;
					// Each word is written low byte first, as two lowercase hex digits per byte,
					// for 32 digits in all.
					sb.append(Character.forDigit(octet >> 4, 16)).append(Character.forDigit(octet & 0xF, 16));
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime must provide MD5 and US-ASCII, so neither exception is expected.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads four bytes as an unsigned 32-bit little-endian value. offset + 3 must lie inside b.
	 */
	private static long littleEndian(byte[] b, int offset) {
		return (b[offset] & 0xFFL) | (b[offset + 1] & 0xFFL) << 8
				| (b[offset + 2] & 0xFFL) << 16 | (b[offset + 3] & 0xFFL) << 24;
	}
}
