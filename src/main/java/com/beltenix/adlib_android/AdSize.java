/*
 * Fixed set of ad sizes, each a width, height and type code; the private constructor limits them
 * to four constants, and BANNER and SPREAD are both 320 by 50 but differ in code.
 */
package com.beltenix.adlib_android;

/**
 * 广告尺寸
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50, 1);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, 5);
	public static final AdSize LARGE_PORTRAIT = new AdSize(320, 480, 6);
	public static final AdSize SPREAD = new AdSize(320, 50, 7);
	
	private int width, height, typeCode;
	
	private AdSize(int w, int h, int type) {
		width = w;
		height = h;
		typeCode = type;
	}

	public final int getHeight() {
		return height;
	}
	
	public final int getTypeCode() {
		return typeCode;
	}
}
