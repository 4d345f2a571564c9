/*
 * Encrypts a string with DES under a key built from the bytes of the key string and returns the
 * ciphertext as uppercase hex. Any exception during encryption or hex conversion is swallowed, and
 * the result is null.
 */
package com.beltenix.adlib_android;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class DesEncryptor {
	
	private static SecretKey sKey = null;
	
	public static final String encryptDes(String strEnc, String strKey) {
		
		String strExternEncryPwd = null;
		
		byte[] baPwd = strKey.getBytes();
		
		try {
			// DESKeySpec uses the first 8 bytes of the key and throws if fewer are given.
			DESKeySpec dks = new DESKeySpec(baPwd);
			SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
			sKey = skFactory.generateSecret(dks);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			byte[] baEnc = strEnc.getBytes();
			byte[] bEncrypted = null;
			if (sKey != null) {
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, sKey);
				bEncrypted = cipher.doFinal(baEnc);
			}
			strExternEncryPwd = toHex(bEncrypted);
		} catch (Exception e) {
		}

		return strExternEncryPwd;
	}

	/**
	 * Each byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a" and ends up
	 * as "0A" after upper-casing.
	 */
	private static String toHex(byte[] baData) {
		String strHex = "";
		for (int i = 0; i < baData.length; i++) {
			String strTemp = Integer.toHexString(baData[i] & 0xFF);
			if (strTemp.length() == 1)
				strHex = strHex + "0" + (strTemp);
			else
				strHex = strHex + strTemp;
		}
		return strHex.toUpperCase();
	}
}
