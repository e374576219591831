package com.fennevio.dvdprofiler.Interface.Browse;

import android.database.Cursor;
import android.os.AsyncTask;

import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Searches the database for cast or crew members and fills in the CreditAdapter with the results.
 * This task is created and executed by the owning fragment and by CreditQueryListener when the search text changes.
 * A running task is cancelled when a new search starts; the results of a cancelled task are not delivered.
 */
public class CreditSearchTask extends AsyncTask
{
	final FragmentBrowseCredits owner;
	
	/**
	 * Initialize the task by passing it a pointer to its owning fragment.
	 */
	public CreditSearchTask(FragmentBrowseCredits credits)
	{
		super();
		owner = credits;
	}
	
	/**
	 * Run the task in the background and return the filled adapter.
	 */
	protected CreditAdapter searchCredits(String... query)
	{
        AppContext.startTimer();
        
        CreditAdapter adapter = null;
        
    	// Each query builds a new adapter; only the last one is returned.
    	for (int q = 0; q < query.length; q++) {
    		String whereClause = owner.buildQuery(query[q]);	
    	
	        adapter = new CreditAdapter(owner.getActivity());
	        adapter.isCast = owner.showCast;
	        adapter.query = query[q];
	        
	    	Cursor cursor;
	    	// The empty query has no placeholders, so no arguments are bound.
	    	if (query[q].length() == 0) {
				cursor = AppContext.getActiveDatabase().getReadDatabase().rawQuery(whereClause, null); // search
	    	}
	    	else {
				cursor = AppContext.getActiveDatabase().getReadDatabase().rawQuery(whereClause, new String[] {query[q] + "%", query[q] + "%" } ); //search
	    	}
            
	    	//execute the search and cache the results
			if(cursor.moveToFirst())
			{
				do
				{
					// The loop stops after the current row once the task is cancelled, so a
					// partial list may be built but is never delivered.
					adapter.add(new CreditItem(cursor.getInt(0) ));
				} while(!isCancelled() && cursor.moveToNext()); //stop searching if canceled
			}
			cursor.close();
    	}

		AppContext.logElapsed();
		return adapter;
	}

	/**
	 * Insert the results into the current list adapter if this message was not canceled.
	 */
	protected void deliverResults(CreditAdapter results)
	{
		// A cancelled task never replaces the newer search's list.
		if(!isCancelled())
			owner.setResults(results);
	}

	/**
	 * Forwards any string arguments to searchCredits, executes the task in the background and returns the result.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		return searchCredits((String[])params);
	}

	/**
	 * Calls deliverResults with the result of the background task call.
	 */
	@Override
	protected void onPostExecute(Object result)
	{
		deliverResults((CreditAdapter)result);
	}
}
