package com.beltenix.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads and the SD card database live, and the package check of a downloaded file.
 */
public final class AdConfig {
	private static final String DOWNLOAD_DIR = "beltenix" + File.separator + "download";

	/**
	 * The download folder on the SD card, made if missing; "" without an SD card.
	 */
	public static String getDownloadDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(getDownloadPath());
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + DOWNLOAD_DIR;
	}

	public static String getSdCardDbPath() {
		return getDownloadPath() + File.separator + "beltenix.db";
	}

	/**
	 * The package name of the APK at path, or null when it is no APK.
	 */
	public static String getApkPackageName(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info == null ? null : info.packageName;
	}
}
