package com.fennevio.dvdprofiler.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.net.URL;

/**
 * Loads the images of a list's rows off the UI thread. Each image is kept in the online
 * thumbnails folder and read from there when present. A row view is marked with the URL it wants,
 * so a recycled row that now shows another entry is not given an old image.
 */
public class ListScrollHelper
{
	private final ListView list;
	
	public ListScrollHelper( ListView list )
	{
		this.list = list;
	}
	
	public void loadImage( URL url, ImageView view )
	{
		// The tag is set before the task starts, because onPostExecute compares against it to spot
		// a row reused meanwhile.
		view.setTag( url.toString() );
		new ImageLoadTask( view, url ).execute();
	}
	
	/** The cache file of an image: the last part of its path, which holds the UPC */
	static File getCacheFile( URL url )
	{
		// Only the last path part is kept, so the paths a/1.jpg and b/1.jpg share one cache file,
		// 1.jpg. Any query string is dropped.
		String name = new File( url.getPath() ).getName();
		return new File( AppContext.getOnlineThumbnailsDir(), name );
	}
	
	class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		final ImageView view;
		final URL url;
		
		ImageLoadTask( ImageView view, URL url )
		{
			this.view = view;
			this.url = url;
		}
		
		@Override
		protected Bitmap doInBackground( Void... params )
		{
			File cacheFile = getCacheFile( url );
			if( !cacheFile.exists() )
			{
				AppContext.downloadFile( url.toString(), cacheFile.toString() );
			}
			Bitmap image = BitmapFactory.decodeFile( cacheFile.toString() );
			// A failed or partial download leaves a file that is no image; it is dropped so the
			// next request tries again.
			if( image == null )
			{
				cacheFile.delete();
			}
			return image;
		}
		
		@Override
		protected void onPostExecute( Bitmap image )
		{
			// The placeholder the adapter set stays when there is no image, when the row has been
			// reused for another entry in the meantime, or when the list is no longer shown.
			if( image != null && url.toString().equals( view.getTag() )
					&& list.getWindowToken() != null )
			{
				view.setImageBitmap( image );
			}
		}
	}
}
