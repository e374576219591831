/*
 * Hosts the first-run interview screens. On a fresh start it shows the start fragment, and later
 * screens are stacked on top of it through the support fragment manager. Pressing back on the
 * bottom screen asks for confirmation instead of closing at once.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.FinishActivityListener;

public class ActivityInitialInterview extends RootFragmentActivity
{
	/** Whether or not we are at the root screen. */
	private boolean isAtRootScreen()
	{
		// No back stack entries means only the first interview screen is showing.
		return this.getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Skipped when restoring state, because the fragment manager recreates its fragments
		// itself and adding another would stack a duplicate start screen.
		if (savedInstanceState == null)
			AppContext.showFragment(this, new FragmentInitialInterviewStart());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key
		boolean consumed = false;
		// Only the back key is intercepted, and only on the root screen; deeper screens keep the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (this.isAtRootScreen())
			{
				// We are at the top of the stack.
				new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.close_dvd_profiler_)
					.setMessage("")
					.setPositiveButton(R.string.yes, new FinishActivityListener(this))
					.setNegativeButton(R.string.no, null)
					.show();

				consumed = true;
			}
		}

		// Once the dialog is shown the key counts as consumed; otherwise the default key handling
		// runs.
		return consumed || super.onKeyDown(keyCode, event);
	}
}
