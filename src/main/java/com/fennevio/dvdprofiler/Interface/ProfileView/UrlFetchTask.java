/*
 * Fetches the given service URLs in the background and joins their bodies into one string. On the
 * UI thread it then dismisses the profile view's progress dialog; subclasses extend this step to
 * use the text.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.fennevio.dvdprofiler.util.AppContext;

//*** Background task for fetching one or more urls using the HTTP Protocol.
public class UrlFetchTask extends AsyncTask<Object, Void, Object>
{
	final FragmentProfileView profile;
	public UrlFetchTask(FragmentProfileView fpv)
	{
		profile = fpv;
	}
	
	protected String fetchUrls(String... urls)
	{
		StringBuilder sb = new StringBuilder();

		// Responses are joined in order with line breaks dropped. A URL that fails adds nothing
		// and the loop moves on, so if every URL fails the result is an empty string.
		for (String url : urls)
		{
		    HttpClient client = new DefaultHttpClient();
		    // Each entry passes through AppContext.serviceUrl before the request is made.
		    HttpGet request = new HttpGet(AppContext.serviceUrl(url));
		    HttpResponse response;

		    try
		    {
		        response = client.execute(request);
	
		        // Get the response
		        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	
		        String line = "";
		        while ((line = rd.readLine()) != null) 
		            sb.append(line);
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		}

		return sb.toString();
	}
	
	protected void dismissProgress(String rv)
	{
		// A null dialog is skipped.
		if (profile.progressDialog != null)
			profile.progressDialog.dismiss();
	}
		
	@Override
	protected Object doInBackground(Object... urls)
	{
		// The Object varargs array is cast to String[], so the array given to execute must itself
		// be a String array.
		return fetchUrls((String[])urls);
	}
	
    @Override
    protected void onPostExecute(Object r)
    {
    	dismissProgress((String)r);
    }
}
