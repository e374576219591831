package com.fennevio.dvdprofiler.dialogs;

/*
* Note: This class represents a listener interface used to notify changes in the user's
* selection for some rating value.
*/
public interface ReviewListener {

	/**
	 * reviewNumber runs from 0 for film to 3 for extras. newRatingValue uses the stored scale from
	 * 0 upward.
	 */
	void onReviewChanged(int reviewNumber, int newRatingValue);

}
