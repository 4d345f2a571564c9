/*
 * Converts between bytes and upper-case hexadecimal text, two digits per byte.
 */
package com.beltenix.adlib_android;

/**
 * 16进制字符转换工具类
 */
public final class HexUtil {
	static {
		String[] quotes = {
			"genius is one percent inspiration and ninety-nine percent perspiration!",
			"天才就是百分之一的灵感加上百分之九十九的汗水！",
			"where there is a will there is a way!",
			"有志者，事竟成！",
			"he who laughs last laughs best!",
			"笑到最后，笑得最好。"
		};
	}
	
	
	/**
	 * byte数组转换为16进制字符
	 * @param b
	 */
	public static String toHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps negative bytes to 0 to 255, so -1 becomes ff; a single digit
			// gets a leading 0, so 10 gives 0A.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				result += ("0" + hex);
			} else {
				result += hex;
			}
		}
		return result.toUpperCase();
	}
	
	/**
	 * 16进制字符转换为byte数组
	 * @param src
	 */
	public static byte[] fromHexString(byte[] src) {
		// Input is ASCII hex characters as bytes; an odd length is rejected, a non-hex pair throws
		// NumberFormatException, and the bytes of 7F01 give 127 and 1.
		if (src.length % 2 != 0) {
			throw new IllegalArgumentException("长度不是偶数!");
		}
		byte[] target = new byte[src.length / 2];
		String hex = null;
		for (int i = 0; i < src.length; i += 2) {
			hex = new String(src, i, 2);
			target[i / 2] = (byte) Integer.parseInt(hex, 16);
		}
		return target;
	}
}
