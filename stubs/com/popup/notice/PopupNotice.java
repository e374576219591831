package com.popup.notice;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the popup-notice library (com.popup.notice.PopupNotice): a one-line notice laid
 * over the top or bottom edge of an activity's content and taken away again after a few seconds.
 * STYLE_INFO notices are blue, STYLE_STANDARD ones dark grey; the text is white on both.
 */
public class PopupNotice {

	public static final int STYLE_STANDARD = 0;
	public static final int STYLE_INFO = 1;

	static final long DISPLAY_MILLIS = 3000;

	private final Activity activity;
	private final String text;
	private final int style;
	private int gravity = Gravity.TOP;

	private PopupNotice(Activity activity, String text, int style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static PopupNotice make(Activity activity, String text, int style) {
		return new PopupNotice(activity, text, style);
	}

	/** Gravity.TOP or Gravity.BOTTOM: the edge of the content the notice lies on. */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void show() {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null)
			return;

		final TextView notice = new TextView(activity);
		notice.setText(text);
		notice.setTextColor(Color.WHITE);
		notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		notice.setGravity(Gravity.CENTER);
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		notice.setPadding(padding, padding, padding, padding);
		notice.setBackgroundColor(style == STYLE_INFO ? Color.rgb(51, 102, 204) : Color.rgb(68, 68, 68));

		content.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		notice.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(notice);
			}
		}, DISPLAY_MILLIS);
	}

}
