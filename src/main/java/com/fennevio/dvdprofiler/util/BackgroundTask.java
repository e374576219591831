package com.fennevio.dvdprofiler.util;

import android.os.AsyncTask;

/**
 * Downloads the first given URL off the UI thread. Subclasses receive the body as a byte array in
 * onPostExecute, or null when the download failed or returned nothing.
 */
public class BackgroundTask extends AsyncTask<String, Void, Object>
{
	public BackgroundTask()
	{
	}
	
	@Override
	protected Object doInBackground( String... urls )
	{
		// Only the first URL is read. Later ones are ignored, and execute with no URL throws.
		byte[] data = AppContext.downloadBytes( urls[0] );
		// downloadBytes hands back an empty array when the request fails, so callers test for null.
		if( data == null || data.length == 0 )
		{
			return null;
		}
		return data;
	}
}
