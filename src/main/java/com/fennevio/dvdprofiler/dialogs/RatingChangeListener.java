/*
 * Forwards every RatingBar change, whether from the user or code, to the owning DialogSetReview's
 * applyRating.
 */
package com.fennevio.dvdprofiler.dialogs;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	final DialogSetReview review;

	RatingChangeListener(DialogSetReview review) {
		this.review = review;
	}

	@Override
	public void onRatingChanged(RatingBar rb, float rating, boolean user) {
		review.applyRating(rb, rating);
	}

}
