package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's host activity
 * (com.slidingmenu.lib.app.SlidingFragmentActivity): an ActionBarSherlock fragment activity whose
 * content view sits in a SlidingMenu, above the view given to setBehindContentView.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(layoutResID);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		attachSlidingMenu();
	}

	private void attachSlidingMenu() {
		if (slidingMenu.getParent() == null)
			super.setContentView(slidingMenu);
	}

	/**
	 * The library throws if onCreate skips this call; this stub does not.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	/** The sliding menu. */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

}
