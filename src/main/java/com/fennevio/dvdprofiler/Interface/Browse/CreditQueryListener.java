package com.fennevio.dvdprofiler.Interface.Browse;

import com.actionbarsherlock.widget.SearchView;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * This listenr is used to capture user input from the credit search form.
 */
class CreditQueryListener implements SearchView.OnQueryTextListener
{
	/**
	 * Fragment which owns this listener.
	 */
	final FragmentBrowseCredits credits;

	CreditQueryListener(FragmentBrowseCredits credits)
	{
		this.credits = credits;
	}

	/**
	 * Called when the user presses the Search button on the search form.
	 */
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		AppContext.hideKeyboard(credits.getActivity());
		AppContext.logMessage("Query changed:" + query);
		return true;
	}

	/**
	 * Called when the search text changes.
	 */
	@Override
	public boolean onQueryTextChange(String newText)
	{
		AppContext.logMessage("onQueryTextChange: " + newText);
		// Repeated events with the same text are ignored, so no search is restarted.
		if (!newText.equals(credits.lastQuery))
		{
			//kill the current search if necessary
			if (credits.searchTask != null)
				credits.searchTask.cancel(true);

			//perform a new search
			credits.lastQuery = newText;
			// Resetting before the new task starts shows the loading row while it runs.
			credits.resetList( );

			credits.searchTask = new CreditSearchTask(credits);			
			credits.searchTask.execute(new String[] {newText});

		}
		return true;
	}
}
