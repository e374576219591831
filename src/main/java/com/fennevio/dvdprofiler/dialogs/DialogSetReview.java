/*
 * Edits up to four review values (film, video, audio and extras) with star rating bars. Stored
 * integers arrive through the arguments and are shown as stars, value v becoming (v+1)/2, except
 * that 0 stays 0. DisplaySettings of the active database decide which rows are visible. Each bar's
 * tag records which review field it edits. Every change passes through RatingChangeListener into
 * applyRating, which converts stars back to an integer and calls the static ReviewListener. That
 * listener is shared by all instances and set through setListener.
 */
package com.fennevio.dvdprofiler.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class DialogSetReview extends DialogFragment {

	/**
	 * Set in onCreateView; the find helpers below work only after that.
	 */
	private View rootView = null;
	private RatingBar findRatingBar(int id) {
		return ((RatingBar)rootView.findViewById(id));
	}
	private TextView findTextView(int id) {
		return ((TextView)rootView.findViewById(id));
	}
	private View findView(int id) {
		return rootView.findViewById(id);
	}
	
	
	/**
	 * Static, so one listener serves every instance. Setting it on any dialog replaces it for all
	 * of them.
	 */
	static ReviewListener listener = null; 
	/**
	 * Slot i of these three arrays holds one layout row: its container, rating bar and label.
	 */
	View[] layouts = new View[4];
	RatingBar[] ratingBars = new RatingBar[4];
	TextView[] labels = new TextView[4];

	public static DialogSetReview newInstance(String title, int movieReviewVal, int videoReviewVal, int audioReviewVal, int extrasReviewVal) {
		DialogSetReview f = new DialogSetReview();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("reviewValFilm", movieReviewVal);
		args.putInt("reviewValVideo", videoReviewVal);
		args.putInt("reviewValAudio", audioReviewVal);
		args.putInt("reviewValExtras", extrasReviewVal);
		f.setArguments(args);
		return f;
	}

	/**
	 * Converts stars back to the stored integer as stars*2-1, never below 0. For example, 3.5
	 * stars give 6, which onCreateView shows again as (6+1)/2 = 3.5. One star gives 1, and a
	 * rating below 1 is cleared and reported as 0.
	 */
	void applyRating(RatingBar ratingBar, float rating) {
		
		// a rating below 1 is reset to 0
		if (rating<1)
			ratingBar.setRating(0);
		
		// get what field was changed
		Integer tag = (Integer)ratingBar.getTag();
		
		// call listener
		if (listener!=null)
			listener.onReviewChanged(tag, Math.max(0, ((int)(ratingBar.getRating()*2))-1));
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// get current values
		Bundle args = getArguments();
		// A missing key reads as 0, which is shown as no stars.
		int movieReviewVal = args.getInt("reviewValFilm");
		int videoReviewVal = args.getInt("reviewValVideo");
		int audioReviewVal = args.getInt("reviewValAudio");
		int extraReviewVal = args.getInt("reviewValExtras");
		// For example, a stored 6 becomes 3.5 stars. A stored 0 would become 0.5, so the checks
		// below force it to 0.
		float movieReview = ((float)movieReviewVal + 1) / 2;
		float videoReview = ((float)videoReviewVal + 1) / 2;
		float audioReview = ((float)audioReviewVal + 1) / 2;
		float extraReview = ((float)extraReviewVal + 1) / 2;
		if (movieReviewVal==0)
			movieReview = 0;
		if (videoReviewVal==0)
			videoReview = 0;
		if (audioReviewVal==0)
			audioReview = 0;
		if (extraReviewVal==0)
			extraReview = 0;
		
		rootView = inflater.inflate(R.layout.view_dialog_set_review, container, false);

		layouts[0] = findView(R.id.dlg_review_layout1);
		ratingBars[0] = findRatingBar(R.id.dlg_review_rb1);
		labels[0] = findTextView(R.id.dlg_review_text1);

		layouts[1] = findView(R.id.dlg_review_layout2);
		ratingBars[1] = findRatingBar(R.id.dlg_review_rb2);
		labels[1] = findTextView(R.id.dlg_review_text2);
		
		layouts[2] = findView(R.id.dlg_review_layout3);
		ratingBars[2] = findRatingBar(R.id.dlg_review_rb3);
		labels[2] = findTextView(R.id.dlg_review_text3);

		layouts[3] = findView(R.id.dlg_review_layout4);
		ratingBars[3] = findRatingBar(R.id.dlg_review_rb4);
		labels[3] = findTextView(R.id.dlg_review_text4);
		
		// Every row starts hidden; exactly one of the branches below shows the rows for the
		// current settings.
		for (int i = 0; i < 4; i++)
			layouts[i].setVisibility(View.GONE);
		
		DisplaySettings settings = AppContext.getActiveDatabase().getCollectionInfo();
		
		// if to show languages, we show only one review item with the "Review" title
		if (settings.showLanguages)
		{
			layouts[0].setVisibility(View.VISIBLE);
			ratingBars[0].setTag(0);
			ratingBars[0].setRating(movieReview);
			labels[0].setText(R.string.review_);
		}
		// otherwise, if box sets are shown, we show the enabled Film, Video, Audio and Extras reviews
		else if (settings.showBoxSet) {
			// nReviews packs the shown rows into the first slots with no gaps, while the tag keeps
			// the field identity. If showRuntime is false and showRating is true, slot 0 edits
			// video with tag 1. At most four rows are added, so the index stays within the arrays.
			int nReviews = 0;
			// show film
			if (settings.showRuntime) {
				layouts[nReviews].setVisibility(View.VISIBLE);
				ratingBars[nReviews].setTag(0);
				ratingBars[nReviews].setRating(movieReview);
				labels[nReviews].setText(R.string.film_);
				++nReviews;
			}
			// show video
			if (settings.showRating) {
				layouts[nReviews].setVisibility(View.VISIBLE);
				ratingBars[nReviews].setTag(1);
				ratingBars[nReviews].setRating(videoReview);
				labels[nReviews].setText(R.string.video_);
				++nReviews;
			}
			// show audio
			if (settings.showNotes) {
				layouts[nReviews].setVisibility(View.VISIBLE);
				ratingBars[nReviews].setTag(2);
				ratingBars[nReviews].setRating(audioReview);
				labels[nReviews].setText(R.string.audio_);
				++nReviews;
			}
			// show extras
			if (settings.showPersonalNotes) {
				layouts[nReviews].setVisibility(View.VISIBLE);
				ratingBars[nReviews].setTag(3);
				ratingBars[nReviews].setRating(extraReview);
				labels[nReviews].setText(R.string.extras_);
				++nReviews;
			}
		}
		// otherwise we show only "Film" and "Media" reviews
		else {
			// Two rows are shown. The second is labelled media but edits the video value with tag
			// 1.
			layouts[0].setVisibility(View.VISIBLE);
			ratingBars[0].setTag(0);
			ratingBars[0].setRating(movieReview);
			labels[0].setText(R.string.film_);
			layouts[1].setVisibility(View.VISIBLE);
			ratingBars[1].setTag(1);
			ratingBars[1].setRating(videoReview);
			labels[1].setText(R.string.media_);
		}
		
		getDialog().setTitle(args.getString("title"));

		// set also the rating bar listeners
		for (int i = 0; i < 4; i++) {
			// Listeners are attached to all four bars, including hidden ones.
			ratingBars[i].setOnRatingBarChangeListener(new RatingChangeListener(this));
		}

		return rootView;

	}

	public void setListener(ReviewListener listener)
	{
		// Assigns the shared static field, not a per-instance one.
		DialogSetReview.listener = listener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// set the dialog size to wrap content
		Window window = getDialog().getWindow();
		// The window wraps its visible rows and is centred on the screen.
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
