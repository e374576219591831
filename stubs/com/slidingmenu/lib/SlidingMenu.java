package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library's view (com.slidingmenu.lib.SlidingMenu): a menu view
 * that lies behind the content and is shown by sliding the content to the right, by a call or
 * by a horizontal swipe. Swipes that start on an ignored view are left to that view.
 */
public class SlidingMenu extends ViewGroup {

	/** Room the open menu leaves for the content at the right edge. */
	private static final int BEHIND_OFFSET_DP = 60;
	private static final int SLIDE_MILLIS = 250;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private View menu;
	private View content;
	private final List<View> ignoredViews = new ArrayList<View>();

	private boolean menuShowing = false;
	private ValueAnimator slide;

	private final int touchSlop;
	private float downX, downY, downOffset;
	private boolean dragging, touchIgnored;

	public SlidingMenu(Context context) {
		super(context);
		// The library's own id for this view, kept out of the app's resource-id range so that no
		// findViewById for an app id can land on it; with an id, the window saves its state.
		setId(ResourceIds.slidingmenumain & 0x00ffffff);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		addView(menuFrame);
		addView(contentFrame);
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		content = view;
		contentFrame.addView(view);
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menu = view;
		menuFrame.addView(view);
	}

	public View getContent() {
		return content;
	}

	public View getMenu() {
		return menu;
	}

	/** This stand-in has a left menu only. */
	public View getSecondaryMenu() {
		return null;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shows the content, closing the menu. */
	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!menuShowing);
	}

	/** Swipes that start on this view don't move the menu. */
	public void addIgnoredView(View view) {
		if (!ignoredViews.contains(view))
			ignoredViews.add(view);
	}

	private int menuWidth() {
		int offset = Math.round(BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density);
		return Math.max(0, getWidth() - offset);
	}

	private float offset() {
		return contentFrame.getTranslationX();
	}

	private void setOffset(float offset) {
		contentFrame.setTranslationX(offset);
		menuFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void slideTo(boolean open) {
		menuShowing = open;
		if (slide != null)
			slide.cancel();
		float target = open ? menuWidth() : 0;
		if (getWidth() == 0 || getWindowToken() == null) {
			// Not laid out yet: onLayout puts the content in place.
			setOffset(target);
			return;
		}
		slide = ValueAnimator.ofFloat(offset(), target);
		slide.setDuration(SLIDE_MILLIS);
		slide.setInterpolator(new EaseOutQuartInterpolator());
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		final boolean layers = content != null && menu != null;
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (layers)
					post(new LayerTypeUpdater(SlidingMenu.this, View.LAYER_TYPE_NONE));
			}
		});
		// Both sides draw from hardware layers while they move.
		if (layers)
			post(new LayerTypeUpdater(this, View.LAYER_TYPE_HARDWARE));
		slide.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int offset = Math.round(BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density);
		menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - offset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), menuFrame.getMeasuredHeight());
		contentFrame.layout(0, 0, r - l, b - t);
		if ((slide == null || !slide.isRunning()) && !dragging)
			setOffset(menuShowing ? menuWidth() : 0);
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] here = new int[2];
		int[] there = new int[2];
		getLocationOnScreen(here);
		for (View view : ignoredViews) {
			// Views that have left the screen are kept in the list but no longer count.
			if (!view.isShown())
				continue;
			view.getLocationOnScreen(there);
			float x = ev.getX() + here[0] - there[0];
			float y = ev.getY() + here[1] - there[1];
			if (x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight())
				return true;
		}
		return false;
	}

	private boolean onContent(MotionEvent ev) {
		return ev.getX() >= offset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset();
			dragging = false;
			touchIgnored = isInIgnoredView(ev);
			// While the menu is open, a touch on the uncovered content belongs to the menu.
			return menuShowing && onContent(ev);
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		if (touchIgnored || dragging)
			return dragging;
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0)) {
			dragging = true;
			if (slide != null)
				slide.cancel();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return !touchIgnored;
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev))
				setOffset(Math.max(0, Math.min(menuWidth(), downOffset + ev.getX() - downX)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				slideTo(offset() > menuWidth() / 2);
			} else if (menuShowing && onContent(ev)) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), menuShowing);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		menuShowing = savedState.menuShowing;
		requestLayout();
	}

	/** Whether the menu was open. */
	static class SavedState extends BaseSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		final boolean menuShowing;

		SavedState(Parcelable superState, boolean menuShowing) {
			super(superState);
			this.menuShowing = menuShowing;
		}

		SavedState(Parcel in) {
			super(in);
			menuShowing = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(menuShowing ? 1 : 0);
		}
	}

}
