/*
 * View click handler that sends every click to the fullscreen cover image fragment's onImageClick.
 */
package com.fennevio.dvdprofiler;

import android.view.View;

class CoverImageClickListener implements View.OnClickListener {
	final ActivityFullscreenImage.CoverImageFragment fragment;
	
	CoverImageClickListener(ActivityFullscreenImage.CoverImageFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View v) {
		fragment.onImageClick();
	}
}
