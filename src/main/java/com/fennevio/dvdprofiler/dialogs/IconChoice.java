package com.fennevio.dvdprofiler.dialogs;

import android.graphics.Bitmap;

public class IconChoice {

	/**
	 * A value of -1 means no icon resource, so DialogIconChoices falls back to the bitmap file.
	 */
	public String text = "";
	public int value = -1;
	public Bitmap bitmap = null;
	public int resourceId = -1;

	/**
	 * A choice with a drawable resource icon and no bitmap.
	 */
	public IconChoice(String text, int value, final int resourceId) {
		this.text = text;
		this.bitmap = null;
		this.value = value;
		this.resourceId = resourceId;
	}

	/**
	 * A choice with a bitmap icon. Its value is -1, so the bitmap path is used.
	 */
	public IconChoice(String text, Bitmap bitmap, final int resourceId) {
		this.text = text;
		this.bitmap = bitmap;
		this.value = -1;
		this.resourceId = resourceId;
	}
	
}
