package com.beltenix.adlib_android;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and string helpers of the library.
 */
public final class FileUtil {

	/**
	 * Parses the layout's ad types ("1,3"); null when none are given.
	 */
	public static int[] parseAdTypes(String adType) {
		if (isEmpty(adType)) {
			return null;
		}
		String[] parts = adType.split(",");
		int[] types = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			types[i] = Integer.parseInt(parts[i].trim());
		}
		return types;
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Writes the bytes to the file at path.
	 */
	public static File getFileFromBytes(byte[] b, String path) throws IOException {
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(b);
		} finally {
			out.close();
		}
		return file;
	}
}
