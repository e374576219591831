package com.fennevio.dvdprofiler.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the storage folders of the device: "sdCard" is the primary external storage, and
 * "externalSdCard" a removable card when the system names one in SECONDARY_STORAGE. A key is
 * missing when there is no such folder.
 */
public class StorageLocations
{
	public static final String SD_CARD = "sdCard";
	public static final String EXTERNAL_SD_CARD = "externalSdCard";
	
	public static Map<String, File> getStorageLocations()
	{
		Map<String, File> map = new HashMap<String, File>();
		// Added whenever the path is non-null, whether or not the storage is mounted.
		File primary = Environment.getExternalStorageDirectory();
		if( primary != null )
		{
			map.put( SD_CARD, primary );
		}
		String secondary = System.getenv( "SECONDARY_STORAGE" );
		if( secondary != null )
		{
			// The variable lists one or more mount points separated by colons; the first folder
			// that is present and readable, and is not the primary storage, is the removable card.
			for( String path : secondary.split( ":" ) )
			{
				File dir = new File( path );
				// Empty entries from leading or doubled colons are skipped. For example, "/a::/b"
				// splits into "/a", "" and "/b".
				if( path.length() > 0 && dir.isDirectory() && dir.canRead()
						&& !dir.equals( primary ) )
				{
					map.put( EXTERNAL_SD_CARD, dir );
					break;
				}
			}
		}
		return map;
	}
}
