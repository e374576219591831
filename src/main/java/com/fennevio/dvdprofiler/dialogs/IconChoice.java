package com.fennevio.dvdprofiler.dialogs;

import android.graphics.Bitmap;

public class IconChoice {

	/**
	 * An iconResourceId of -1 means no icon resource, so DialogIconChoices falls back to the
	 * bitmap file.
	 */
	public String text = "";
	public int iconResourceId = -1;
	public Bitmap bitmap = null;
	public int value = -1;

	/**
	 * A choice with a drawable resource icon and no bitmap.
	 */
	public IconChoice(String text, int iconResourceId, final int value) {
		this.text = text;
		this.bitmap = null;
		this.iconResourceId = iconResourceId;
		this.value = value;
	}

	/**
	 * A choice with a bitmap icon. Its iconResourceId is -1, so the bitmap path is used.
	 */
	public IconChoice(String text, Bitmap bitmap, final int value) {
		this.text = text;
		this.bitmap = bitmap;
		this.iconResourceId = -1;
		this.value = value;
	}
	
}
