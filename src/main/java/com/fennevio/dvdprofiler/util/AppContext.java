package com.fennevio.dvdprofiler.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.FragmentNavMenu;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategoryStore;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.Model.sync.ConnectionList;
import com.fennevio.dvdprofiler.Model.sync.CountryOfOriginList;
import com.fennevio.dvdprofiler.Model.sync.LocalityList;
import com.popup.notice.PopupNotice;
import com.pelleren.CrashMode;
import com.pelleren.PellerenSdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

public class AppContext
{
	
	public static final int NAVY_BLUE = Color.rgb( 0, 0, 127 );
	
	/**
	 * Object that keeps track of all the files in the application
	 */
	static AppContext instance = null;
	
	/** Returns the singleton instance of the app */
	public static AppContext getInstance2()
	{
		return instance;
	}
	
	public static int indexOfActiveCollection()
	{
		return getInstance2().collectionStore.connections.indexOf(
				getActiveDatabase() );
	}
	
	public static CollectionCategoryStore getActiveCollection()
	{
		return getInstance2().collectionStore.getCollection();
	}
	/**
	 * SimpleDateFormat is not thread safe, so these shared formatters must only be used from one
	 * thread at a time.
	 */
	private static final SimpleDateFormat monthYearFormat = new
			SimpleDateFormat( "MMMM yyyy", Locale.getDefault() );
	
	private static final SimpleDateFormat mediumDateFormat = new
			SimpleDateFormat( "MMM dd, yyyy", Locale.getDefault() );
	private static final SimpleDateFormat timeFormatUs = new
			SimpleDateFormat( "hh:mm:ss aa", Locale.US );
	private static final SimpleDateFormat shortDateFormat = new
			SimpleDateFormat( "MM/dd/yyy", Locale.US );
	private static final SimpleDateFormat timeFormatLocal = new
			SimpleDateFormat( "hh:mm:ss aa", Locale.getDefault() );
	private static final SimpleDateFormat dateTimeFormat = new
			SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.US );
	
	public long lastRequestTime = 0;
	public String appDataPath = "";
	
	public static String getOnlineImagesDir()
	{
		File onlineImage = new File( getInstance2().cacheAppDataPath, "OnlineImages" );
		if( !onlineImage.isDirectory() )
		{
			onlineImage.mkdirs();
		}
		return onlineImage.toString();
	}
	
	public String cacheAppDataPath = "";
	
	public static String getOnlineProfilesDir()
	{
		File onlineProfiles = new File( getInstance2().cacheAppDataPath, "OnlineProfiles" );
		if( !onlineProfiles.isDirectory() )
		{
			onlineProfiles.mkdirs();
		}
		return onlineProfiles.toString();
	}
	
	public static String getOnlineThumbnailsDir()
	{
		File onlineThumbnails = new File( getInstance2().cacheAppDataPath, "OnlineThumbnails" );
		if( !onlineThumbnails.isDirectory() )
		{
			onlineThumbnails.mkdirs();
		}
		return onlineThumbnails.toString();
	}
	
	public String localitiesPath = "";
	public String hashValue = null;
	
	public ConnectionList collectionStore;
	private CollectionSync connection;
	
	public LocalityList searchSettings = new LocalityList();
	public CollectionType collectionType = CollectionType.CollectionTypeOwned;
	public CountryOfOriginList coosData = new CountryOfOriginList();
	private boolean isTabletCached = false;
	private boolean isTablet = false;
	private long startNanos = 0;
	private Context context = null;
	private Charset charset = null;
	private SharedPreferences prefs;
	public PellerenSdk analytics;
	
	/** Returns the decimal separator used in number formatting */
	public static String getDecimalSeparator2()
	{
		// Falls back to "." when the default NumberFormat is not a DecimalFormat.
		NumberFormat nf = NumberFormat.getInstance();
		String ret = ".";
		if( nf instanceof DecimalFormat )
		{
			ret = Character
					.toString( ( (DecimalFormat) nf )
							.getDecimalFormatSymbols().getDecimalSeparator() );
		}
		return ret;
	}
	
	/** Trims the hours, minutes, and seconds off of a date */
	public static Date getDateOnly( Date d )
	{
		Calendar c = Calendar.getInstance();
		c.setTime( d );
		return stripTimeOfDay( c );
	}
	
	public static Date getEpochDate()
	{
		// clear() zeroes every field first so the result carries no milliseconds or time of day
		// from the current clock; month 11 is December because Calendar months are zero-based.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set( Calendar.YEAR, 1899 );
		c.set( Calendar.MONTH, 11 );
		c.set( Calendar.DAY_OF_MONTH, 30 );
		c.set( Calendar.HOUR, 0 );
		c.set( Calendar.MINUTE, 0 );
		c.set( Calendar.SECOND, 0 );
		return c.getTime();
	}
	
	public static Date getStartOfWeek()
	{
		Calendar c = Calendar.getInstance();
		c.setTime( new Date() );
		// DAY_OF_WEEK 1 is Calendar.SUNDAY, so this steps back one day at a time to the most
		// recent Sunday, at most six steps, regardless of the locale's first day of week.
		while( c.get( Calendar.DAY_OF_WEEK ) != 1 )
		{
			c.add( Calendar.DAY_OF_WEEK, -1 );
		}
		return stripTimeOfDay( c );
	}
	
	public static Date getToday()
	{
		return getDateOnly( new Date() );
	}
	
	public static CoverBanner getMediaBannerType()
	{
		// The stored preference is an ordinal into CoverBanner.values(); reordering that enum
		// changes saved meanings, and a stored value outside its range throws
		// ArrayIndexOutOfBoundsException.
		CoverBanner cb = CoverBanner.values()[getPrefInt( "MediaBanners", CoverBanner.CoverBannerAuto.ordinal() )];
		return cb;
	}
	
	public static String getLoanReminderTitle()
	{
		return getString2( R.string.loan_reminder );
	}
	
	public static String getLoanReminderBody()
	{
		String body = "$fname,\n\n" + getString2( R.string.as_a_reminder_you_borrowed_the_media_title_on_borrowed_ ) + getString2( R.string.generated_with_dvd_profiler_for_android );
		return body;
	}
	
	/** Returns n to the power of e */
	public static int power( int n, int e )
	{
		int power = 1;
		// A negative or zero e returns 1; results past Integer.MAX_VALUE wrap around silently.
		for( int i = 0; i < e; i++ )
		{
			power *= n;
		}
		return power;
	}
	
	/** Counts the instances of c within the given string */
	public static int countChar( String s, char c )
	{
		int count = 0;
		for( int i = 0; i < s.length(); i++ )
		{
			if( s.charAt( i ) == c )
			{
				count++;
			}
		}
		return count;
	}
	
	/** Finds the number of days between d1 and d2 */
	public static int daysBetween( Date d1, Date d2 )
	{
		// Integer division truncates toward zero: 47 hours gives 1 day and -47 hours gives -1; a
		// daylight saving shift of one hour can drop a day. The result is negative when d2 is
		// before d1.
		return (int) ( ( d2.getTime() - d1.getTime() ) / ( 1000 * 60 * 60 * 24 ) );
	}
	
	public static long getPrefLong( String name, long defaultVal )
	{
		return getInstance2().prefs.getLong( name, defaultVal );
	}
	
	public static void setPrefLong( String name, long value )
	{
		getInstance2().prefs.edit().putLong( name, value ).commit();
	}
	
	/**
	 * Creates a reader for a zlib deflated stream
	 * 
	 * @throws IOException
	 */
	public static BinaryInputStream inflateToReader( InputStream s ) throws IOException
	{
		// The whole inflated content is held in memory before the reader is returned, so memory
		// use grows with the uncompressed size.
		InflaterInputStream iis = new InflaterInputStream( s );
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStream( iis, baos );
		iis.close();
		
		return new BinaryInputStream( new ByteArrayInputStream( baos
				.toByteArray() ) );
	}
	
	/** Returns a singleton instance of the app context */
	public static AppContext initialize( Context ctx )
	{
		logMessage( "getInstance(Context) called" );
		// Only the first call builds the singleton; later calls ignore ctx and return the existing
		// instance. Every static helper reads getInstance2(), so they fail with a
		// NullPointerException until this has run.
		if( instance == null )
		{
			instance = new AppContext();
			instance.context = ctx;
			instance.analytics = PellerenSdk.getInstance( ctx, "YOUR_PELLEREN_SECRET_KEY" );
			instance.analytics.setLayoutMode( CrashMode.SILENT );
			// initialize file paths
			instance.prefs = ctx.getSharedPreferences( "com.fennevio.dvdprofiler", 0 );
			// Paths are assigned before collectionStore.load and loadCoos, which build file names
			// from appDataPath.
			instance.appDataPath = AppContext.getFilesAppDataDir( ctx );
			instance.cacheAppDataPath = AppContext.getCacheAppDataDir( ctx );
			instance.collectionStore = new ConnectionList();
			instance.collectionStore.load();
			// load localities
			File locPath = new File( AppContext.getFilesAppDataDir( ctx ),
					"Localities.xod" );
			// The bundled raw resource is copied only on first run; an existing file is kept so
			// later edits to it survive restarts.
			if( !locPath.exists() )
			{
				instance.copyLocalitiesFromRaw( locPath );
			}
			// localitiesPath must be set before loadLocalities, which loads from and restores to
			// this path.
			instance.localitiesPath = locPath.toString();
			instance.loadLocalities();
			
			// load country of origins
			File coosPath = new File( AppContext.getFilesAppDataDir( ctx ),
					"coos.xod" );
			if( !coosPath.exists() )
			{
				instance.copyCoosFromRaw( coosPath );
			}
			instance.loadCoos();
			
			// Installs a process-wide cookie store so HttpURLConnection requests made afterwards
			// share cookies.
			CookieHandler.setDefault( new CookieManager() );
			instance.enabledAtStart = getPrefBoolean( "PCEnableAtStart", true );
		}
		return instance;
	}
	
	/** Returns the application version name */
	public static String getVersionName()
	{
		String versionName = "";
		try
		{
			versionName = getInstance2().context.getPackageManager().getPackageInfo( getInstance2().context.getPackageName(), 0 ).versionName;
		}
		catch( PackageManager.NameNotFoundException e )
		{}
		return versionName;
	}
	
	/** Returns the application version code */
	public static int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			versionCode = getInstance2().context.getPackageManager().getPackageInfo( getInstance2().context.getPackageName(), 0 ).versionCode;
		}
		catch( PackageManager.NameNotFoundException e )
		{}
		return versionCode;
	}
	
	public static String getString2( int resourceId )
	{
		return getInstance2().context.getResources().getString( resourceId );
	}
	
	public static String stripExtension( String filename )
	{
		String ret = filename;
		if( filename.contains( "." ) )
		{
			ret = filename.substring( 0, filename.lastIndexOf( '.' ) );
		}
		return ret;
	}
	
	public boolean enabledAtStart = true;
	
	/** Builds an SQL IN list of quoted values */
	public static String toSqlInList( ArrayList<String> in )
	{
		StringBuilder sb = new StringBuilder( "(" );
		for( String s : in )
		{
			// Doubling single quotes keeps a value containing ' inside its SQL string literal.
			String escaped = s.replace( "'", "''" );
			// Length 1 means only "(" has been written, which marks the first item so that no
			// leading comma is added. An empty list gives "()". Example: [a, O'Neil] gives
			// ('a','O''Neil').
			if( sb.length() == 1 )
			{
				sb.append( String.format( "'%s'", escaped ) );
			}
			else
			{
				sb.append( String.format( ",'%s'", escaped ) );
			}
		}
		sb.append( ")" );
		return sb.toString();
	}
	
	public boolean hasGenreFilter()
	{
		// The genre filter applies only while parental controls are enabled both for this session
		// and for the active collection.
		if( enabledAtStart && getActiveDatabase().getCollectionInfo().showSpecialFeatures )
		{
			return getActiveDatabase().getCollectionInfo().showSubtitles;
		}
		return false;
	}
	
	/**
	 * Returns null, meaning "no filter", when parental controls are off for this session, the
	 * active connection is local only, or the collection has controls disabled.
	 */
	public String getSearchFilterClause()
	{
		if( !enabledAtStart )
		{
			return null;
		}
		if( getActiveDatabase().connectionType.equals( ConnectionType.ConnectionTypeLocalOnly ) )
		{
			return null;
		}
		if( !getActiveDatabase().getCollectionInfo().showSpecialFeatures )
		{
			return null;
		}
		String outGenreInRating = null;
		if( getActiveDatabase().getCollectionInfo().showSubtitles )
		{
			// Every one of the five genre columns must differ from 3 for a row to pass.
			outGenreInRating = String.format(
					"((ZGenre1!=%d) AND (ZGenre2!=%d) AND (ZGenre3!=%d) AND (ZGenre4!=%d) AND (ZGenre5!=%d)) ",
					3, 3, 3, 3, 3 );
		}
		String outAdultInRat = null;
		switch( getActiveDatabase().getCollectionInfo().adultRatingDefault )
		{
			case AdultRatingDefAdult:
			{
				outAdultInRat = "(ZRatingIsAdult != 1) ";
				break;
			}
			case AdultRatingDef16:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<16))";
				break;
			}
			case AdultRatingDef17:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<17))";
				break;
			}
			case AdultRatingDef18:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<18))";
				break;
			}
			case AdultRatingDef19:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<19))";
				break;
			}
			case AdultRatingDef20:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<20))";
				break;
			}
			case AdultRatingDef21:
			{
				outAdultInRat = "((ZRatingIsAdult!=1) AND (ZRatingAge<21))";
				break;
			}
			default:
			{
				break;
			}
		}
		// Returns whichever clause exists; when both exist they are joined with AND, so a row must
		// satisfy both the genre and the rating restrictions.
		if( outGenreInRating != null || outAdultInRat != null )
		{
			String orClause = null;
			if( outGenreInRating == null )
			{
				orClause = outAdultInRat;
			}
			else
				if( outAdultInRat == null )
				{
					orClause = outGenreInRating;
				}
				else
				{
					return String.format( "(%s AND %s) ", outGenreInRating,
							outAdultInRat );
				}
			return orClause;
		}
		return null;
	}
	
	public boolean flagM = false;
	public boolean flagN = false;
	public boolean flagO = false;
	public boolean flagP = false;
	public boolean flagQ = false;
	public boolean flagR = false;
	/** Set when another database was chosen or added; the category list reloads and clears it */
	public boolean databaseSwitched = false;
	/** Set when the databases page should go back to the category list */
	public boolean returnToCategories = false;
	/** Set when the shown profile must be read again; the profile view clears it */
	public boolean profileReloadPending = false;
	/** Set when the shown profile must be reset; the profile view clears it */
	public boolean profileResetPending = false;
	/** True while the first-run interview sets up the first database */
	public boolean initialSetup = false;
	public FragmentNavMenu navMenu = null;
	
	public Drawable toDrawable( Bitmap b )
	{
		return new BitmapDrawable( context.getResources(), b );
	}
	
	public void copyRawToFile( int resourceId, File dest ) throws IOException
	{
		// Streams are not closed if copying throws, and an existing dest file is overwritten.
		InputStream ins = context.getResources().openRawResource( resourceId );
		FileOutputStream fos;
		fos = new FileOutputStream( dest );
		copyStream( ins, fos );
		ins.close();
		fos.close();
	}
	
	public Drawable getRawDrawable( int resourceId )
	{
		return new BitmapDrawable( context.getResources(),
				decodeRawBitmap( resourceId ) );
	}
	
	/** Returns true while less than 1.8 seconds have passed since the last request */
	public boolean isWithinSession()
	{
		// System.nanoTime values are only meaningful as differences, so lastRequestTime must also
		// come from System.nanoTime; 1800000000 ns is 1.8 seconds, and with the initial 0 the
		// result depends on how long the device has been running.
		return System.nanoTime() - lastRequestTime < 1800000000;
	}
	
	public Bitmap decodeRawBitmap( int resourceId )
	{
		InputStream ins = openRawStream( resourceId );
		return BitmapFactory.decodeStream( ins );
	}
	
	public InputStream openRawStream( int resourceId )
	{
		return context.getResources().openRawResource( resourceId );
	}
	
	/** Loads the countries of origin for the application, copying the default file if needed */
	public void loadCoos()
	{
		File coosFile = new File( appDataPath, "coos.xod" );
		try
		{
			coosData.load( coosFile.toString() );
		}
		catch( Exception e )
		{
			// If the stored file cannot be loaded, it is overwritten with the bundled default and
			// loaded once more; a second failure leaves coosData as it was.
			copyCoosFromRaw( coosFile );
			try
			{
				coosData.load( coosFile.toString() );
			}
			catch( Exception ex )
			{
				e.printStackTrace();
			}
		}
	}
	
	/** Loads the localities for the application, copying the default file if needed */
	public void loadLocalities()
	{
		try
		{
			searchSettings.load( instance.localitiesPath );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			// copy from original
			copyLocalitiesFromRaw( new File( localitiesPath ) );
			// try again
			try
			{
				searchSettings.load( instance.localitiesPath );
			}
			catch( Exception ex )
			{}
		}
	}
	
	/** Copies localities file from project compiled resource to the given file */
	private void copyLocalitiesFromRaw( File dest )
	{
		try
		{
			copyRawToFile( R.raw.localities, dest );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/** Copies countries of origin file from project compiled resource to the given file */
	private void copyCoosFromRaw( File dest )
	{
		try
		{
			instance.copyRawToFile( R.raw.coos, dest );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public CollectionSync getConnection()
	{
		if( connection == null )
		{
			connection = new CollectionSync();
			// The same CollectionSync is reused until closeConnection clears it.
			logMessage( "Creating new connection" );
		}
		logMessage( "Returning new connection" );
		return connection;
	}
	
	public void closeConnection()
	{
		// The next getConnection call then creates a new CollectionSync.
		connection = null;
	}
	
	public static boolean hasBackCamera()
	{
		// Any one camera facing backward is enough; devices without cameras report zero and return
		// false.
		boolean hasBackCamera = false;
		for( int i = 0; i < Camera.getNumberOfCameras(); i++ )
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo( i, info );
			if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
			{
				hasBackCamera = true;
				break;
			}
		}
		return hasBackCamera;
	}
	
	public static String encode64( String text )
	{
		if( text == null )
		{
			text = "";
		}
		// getBytes uses the platform default charset; Base64.DEFAULT inserts line breaks in long
		// output and ends it with a newline. null is encoded as the empty string.
		return Base64.encodeToString( text.getBytes(), Base64.DEFAULT );
	}
	
	public static boolean getPrefBoolean( String name, boolean defaultVal )
	{
		return getInstance2().prefs.getBoolean( name, defaultVal );
	}
	
	public static void setPrefBoolean( String name, boolean value )
	{
		getInstance2().prefs.edit().putBoolean( name, value ).commit();
	}
	
	public static int getPrefInt( String name, int defaultVal )
	{
		return getInstance2().prefs.getInt( name, defaultVal );
	}
	
	public static void setPrefInt( String name, int value )
	{
		getInstance2().prefs.edit().putInt( name, value ).commit();
	}
	
	public static String getPrefString( String name, String defVal )
	{
		return getInstance2().prefs.getString( name, defVal );
	}
	
	public static void setPrefString( String name, String value )
	{
		getInstance2().prefs.edit().putString( name, value ).commit();
	}
	
	/** With the preference ServiceUrl set, puts its scheme and host in place of those of an online-service URL */
	public static String serviceUrl( String url )
	{
		String base = getPrefString( "ServiceUrl", "" );
		int path = url.indexOf( '/', url.indexOf( "//" ) + 2 );
		return base.length() == 0 ? url : base.replaceAll( "/+$", "" ) + ( path < 0 ? "/" : url.substring( path ) );
	}
	
	public static CollectionSync getActiveDatabase()
	{
		return getInstance2().collectionStore.currentConnection;
	}
	
	/** Records the current time for logElapsed */
	public static void startTimer()
	{
		getInstance2().startNanos = System.nanoTime();
	}
	
	public static String md5Of( String s )
	{
		// getBytes uses the platform default charset, so characters outside ASCII may hash
		// differently from another encoding.
		return md5Hex( s.getBytes() );
	}
	
	/** Formats a date as abbreviated month, day and year */
	public static String formatDate( Date d )
	{
		if( isEpochOrNull( d ) )
		{
			return "";
		}
		return mediumDateFormat.format( d );
	}
	
	public static String formatDateOr( Date d, String defaultDate )
	{
		if( isEpochOrNull( d ) )
		{
			return defaultDate;
		}
		return monthYearFormat.format( d );
	}
	
	/** Formats the time of day of a date in US format */
	public static String formatTime( Date d )
	{
		return timeFormatUs.format( d );
	}
	
	/** Formats a date as MM/dd/yyy */
	public static String formatDateUs( Date d )
	{
		return shortDateFormat.format( d );
	}
	
	/** Formats a date with day, month, year and 24 hour time */
	public static String formatDateTime( Date d )
	{
		return dateTimeFormat.format( d );
	}
	
	/** Applies the time of day parsed from a local time string to the given date */
	public static Date applyTimeOfDay( Date d, String time )
	{
		Calendar c = Calendar.getInstance();
		c.setTime( d );
		try
		{
			Calendar parsed = Calendar.getInstance();
			// The string is parsed with the local 12 hour format; on failure the date is returned
			// unchanged, and milliseconds are always kept from d.
			parsed.setTime( timeFormatLocal.parse( time ) );
			c.set( Calendar.HOUR_OF_DAY, parsed.get( Calendar.HOUR_OF_DAY ) );
			c.set( Calendar.MINUTE, parsed.get( Calendar.MINUTE ) );
			c.set( Calendar.SECOND, parsed.get( Calendar.SECOND ) );
		}
		catch( ParseException e )
		{}
		return c.getTime();
	}
	
	public static String digitsOnly( String s )
	{
		return s.replaceAll( "[^\\d]", "" );
	}
	
	/** Parses a locale number into a BigDecimal, returning the default when it cannot be parsed */
	public static BigDecimal parseDecimal( String s, double defaultVal )
	{
		// Parsing follows the device locale, so "1,5" is 1.5 in a locale using a comma separator;
		// DecimalFormat.parse stops at the first character it cannot use, so "12abc" gives 12.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance( Locale.getDefault() );
		df.setParseBigDecimal( true );
		BigDecimal ret;
		try
		{
			ret = (BigDecimal) df.parse( s );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			ret = BigDecimal.valueOf( defaultVal );
		}
		return ret;
	}
	
	/** Parses a short, returning the default when null or invalid */
	public static short parseShort( String s, short defaultVal )
	{
		if( s != null )
		{
			try
			{
				// Out of range values such as "40000" throw and leave the default in place.
				defaultVal = Short.parseShort( s );
			}
			catch( Exception e )
			{}
		}
		return defaultVal;
	}
	
	/** Parses an int, returning the default when null or invalid */
	public static int parseInt( String s, int defaultVal )
	{
		if( s != null )
		{
			try
			{
				defaultVal = Integer.parseInt( s );
			}
			catch( Exception e )
			{}
		}
		return defaultVal;
	}
	
	/** Returns true when the string starts with 'Y' or 'T' */
	public static boolean parseBoolean( String s )
	{
		boolean ret = false;
		if( s != null && s.length() != 0 )
		{
			char first = s.charAt( 0 );
			// Only uppercase 'Y' or 'T' count as true; "yes", "true" and the empty string give
			// false.
			if( first == 'Y' || first == 'T' )
			{
				ret = true;
			}
		}
		return ret;
	}
	
	/** Logs the elapsed time since start in seconds */
	public static void logElapsed()
	{
		long stopNanos = System.nanoTime();
		float elapsed = (float) ( stopNanos - getInstance2().startNanos ) / 1000000000.0f;
		logOrDebug( String.format( "Time elapsed: %.3f seconds", elapsed ),
				true );
	}
	
	/** Logs a message as info when forced, otherwise through logMessage */
	public static void logOrDebug( String message, boolean forceLog )
	{
		if( forceLog )
		{
			Log.i( "KSC", message );
		}
		else
		{
			logMessage( message );
		}
	}
	
	/** Gets the external sdcard path */
	public static String getExternalSdCardPath()
	{
		File externalFlash = (File) StorageLocations.getStorageLocations().get( "externalSdCard" );
		return externalFlash == null ? null : externalFlash.toString();
	}
	
	/** Gets whether the current build uses a single or dual screen architecture */
	public boolean isLargeDevice()
	{
		boolean largeDevice = false;
		if( context.getResources().getBoolean( R.bool.is_large_device ) )
		{
			largeDevice = true;
			
		}
		return largeDevice;
	}
	
	/** Gets whether the display is at least 640 pixels wide */
	public boolean isWideScreen()
	{
		if( !isTabletCached )
		{
			new DisplayMetrics();
			// isTabletCached is never set, so the width is read again on every call.
			isTablet = context.getResources().getDisplayMetrics().widthPixels >= 640;
		}
		return isTablet;
	}
	
	public static boolean isEpochOrNull( Date d )
	{
		// A date within one day either side of getEpochDate counts as "no date", so a stored epoch
		// value that shifted by a few hours through time zone handling still formats as empty;
		// null is treated the same way.
		return d == null || Math.abs( d.getTime()
				- AppContext.getEpochDate().getTime() ) <= 1000 * 60 * 60 * 24; // One
																				// day
																				// difference
																				// or
																				// less
	}
	
	/** Gets whether the external storage is mounted */
	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return state.equals( Environment.MEDIA_MOUNTED );
	}
	
	/** Gets whether or not the device has a removable SD card */
	public static boolean hasExternalSdCard()
	{
		return getExternalSdCardPath() != null;
	}
	
	/** Gets the device name provided by Android */
	public static String getDeviceName()
	{
		logMessage( "Device Name: " + Build.MODEL );
		return String.format( "Android:%s", Build.MODEL );
	}
	
	/** Gets the Windows-1252 character set */
	public static Charset getCharset()
	{
		AppContext app = getInstance2();
		if( app.charset == null )
		{
			app.charset = Charset.forName( "Windows-1252" );
		}
		return app.charset;
	}
	
	/** Used for showing additional logging information */
	private final static boolean SHOW_LOGS = false;
	
	/** Logs a message to main logstream depending on SHOW_LOGS */
	public static void logMessage( String message )
	{
		if( SHOW_LOGS )
		{
			Log.v( "KSC", message );
		}
	}
	
	public static void resetCollection()
	{
		getInstance2().collectionStore.resetCollectionCache();
		getInstance2().collectionStore.save( null );
	}
	
	/** Refreshes the navigation menu when one is attached */
	public static void refreshNavMenu()
	{
		if( getInstance2().navMenu != null )
		{
			try
			{
				getInstance2().navMenu.buildNavMenu();
			}
			catch( Exception e )
			{}
		}
	}
	
	/** Deletes the folder and all of its contents; returns true if all files could be deleted */
	public static boolean deleteRecursive( File fileOrDir ) throws FileNotFoundException
	{
		boolean allDeleted = true;
		logMessage( "Deleting " + fileOrDir.toString() );
		// A missing path throws instead of returning false, so callers must handle
		// FileNotFoundException.
		if( !fileOrDir.exists() )
		{
			throw new FileNotFoundException( fileOrDir.getAbsolutePath() );
		}
		if( fileOrDir.isDirectory() )
		{
			// A failure stops further deletions through short-circuit evaluation, and the
			// directory itself is then left in place.
			for( File child : fileOrDir.listFiles() )
			{
				// delete all files
				allDeleted = allDeleted && deleteRecursive( child );
			}
		}
		if( allDeleted )
		{
			allDeleted = fileOrDir.delete();
		}
		return allDeleted;
	}
	
	/** Deletes the file or folder at the given path and all of its contents */
	public static boolean deletePath( String path ) throws FileNotFoundException
	{
		logMessage( "Staring to Delete: " + path );
		return deleteRecursive( new File( path ) );
	}
	
	/** Moves a file, copying and deleting it when it cannot be renamed */
	public static boolean moveFile( String fromPath, String toPath )
	{
		File from = new File( fromPath );
		File to = new File( toPath );
		// renameTo fails across file systems, such as internal storage to an SD card, so the
		// fallback copies the bytes and then deletes the source. The result of that delete is not
		// checked, so true can be returned while the source still exists.
		if( !from.renameTo( to ) )
		{
			try
			{
				FileInputStream fis = new FileInputStream( from );
				FileOutputStream fos = new FileOutputStream( to );
				copyStream( fis, fos );
				fos.close();
				fis.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
				return false;
			}
			from.delete();
		}
		return true;
	}
	
	/** Downloads a remote file to the local filesystem; a failed download leaves the file as it was */
	public static boolean downloadFile( String urlStr, String localPath )
	{
		try
		{
			File outFile = new File( localPath );
			// The download goes to a side file, which takes the file's place only once complete.
			File partFile = new File( localPath + ".part" );
			FileOutputStream os = new FileOutputStream( partFile );
			// The file stream is closed by downloadTo only when the download succeeds.
			if( downloadTo( urlStr, os ) )
			{
				return partFile.renameTo( outFile );
			}
			os.close();
			partFile.delete();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/** Downloads a remote file into a byte array, which is empty when the download fails */
	public static byte[] downloadBytes( String urlStr )
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		return downloadTo( urlStr, os ) ? os.toByteArray() : new byte[0];
	}
	
	/** Internal method for downloading bytes to a given output stream; true when all arrived */
	private static boolean downloadTo( String urlStr, OutputStream os )
	{
		try
		{
			URL url = new URL( serviceUrl( urlStr ) );
			// create the new connection
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// set up some things on the connection
			urlConnection.setRequestMethod( "GET" );
			urlConnection
					.setRequestProperty( "User-Agent", "Mozilla/5.0 ( compatible ) " );
			urlConnection.setRequestProperty( "Accept", "*/*" );
			// and connect!
			urlConnection.connect();
			// this will be used to read the data from the server
			BufferedInputStream inputStream = new BufferedInputStream( urlConnection
					.getInputStream() );
			// this is the total size of the file we are downloading
			int totalSize = urlConnection.getContentLength();
			int downloadedSize = 0;
			// create a buffer...
			byte[] buffer = new byte[2048];
			int bufferLength = 0;// used to store a temporary size of
									// the buffer
			while( ( bufferLength = inputStream.read( buffer ) ) > 0 )
			{
				os.write( buffer, 0, bufferLength );
				// add up the size so we know how much is downloaded
				downloadedSize += bufferLength;
			}
			// close the output stream when done
			os.close();
			// a connection that ends early leaves fewer bytes than the length announced
			return totalSize < 0 || downloadedSize == totalSize;
		}
		catch( MalformedURLException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/** Gets the application data directory as a string */
	public static String getFilesAppDataDir( Context ctx )
	{
		File file = ctx.getFilesDir();
		// mkdir creates only this last level; the files directory itself is expected to exist.
		File data = new File( file.getAbsolutePath() + "/AppData" );
		if( !data.isDirectory() )
		{
			data.mkdir();
		}
		return data.toString();
	}
	
	/** Gets the cache data directory as a string */
	public static String getCacheAppDataDir( Context ctx )
	{
		File file = ctx.getCacheDir();
		File data = new File( file.toString(), "AppData" );
		if( !data.isDirectory() )
		{
			data.mkdirs();
		}
		return data.toString();
	}
	
	/** Formats a date in short format (number slashes) for the current locale */
	public static String formatDateShort( Date d )
	{
		if( isEpochOrNull( d ) )
		{
			return "";
		}
		// Locale short date format, for example 3/5/13 in the US or 05/03/13 in the UK;
		// parseLocalDate reads the same format back.
		DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT,
				Locale.getDefault() );
		return df.format( d );
	}
	
	/** Prints the stacktrace of an exception */
	public static void printError( Exception e )
	{
		e.printStackTrace();
	}
	
	/** Replaces all instances of token with value in buffer */
	public static void replaceAllInBuilder( StringBuilder buffer, String token,
			String value )
	{
		int indexOf = 0;
		// Searching goes on after the inserted value, so a value that contains token is not
		// replaced again; an empty token also steps past the next character.
		while( indexOf <= buffer.length() && ( indexOf = buffer.indexOf( token, indexOf ) ) != -1 )
		{
			buffer.replace( indexOf, indexOf + token.length(), value );
			indexOf += value.length() + ( token.length() == 0 ? 1 : 0 );
		}
	}
	
	/** Gets the directory containing dialog icons relative to the app data dir */
	public static String getTempDialogIconsDir()
	{
		File tempIcon = new File( getInstance2().appDataPath, "tempDialogIcons" );
		tempIcon.mkdirs();
		return tempIcon.toString();
	}
	
	/** Gets whether the beta is expired, showing an alert if necessary */
	public static boolean checkBetaExpired( Activity a )
	{
		boolean isExpired = false;
		Date today = new Date(), expire = makeDate( 2013, java.util.Calendar.MAY, 21 );
		if( today.getTime() > expire.getTime() )
		{
			new AlertDialog.Builder( a ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( "Beta Expired" )
					.setMessage( "This Beta version has expired. Please check the Android Beta forum for an updated Beta, or install the final version when available." )
					.setPositiveButton( R.string.ok, new FinishActivityListener( a ) )
					.show();
			// Callers should stop their own startup when true is returned, since the dialog's
			// button finishes the activity.
			isExpired = true;
		}
		return isExpired;
	}
	
	/** Creates a date from year, month (0-indexed!), and day */
	public static Date makeDate( int yr, int mo, int day )
	{
		// Clearing first leaves the time at midnight with no milliseconds.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set( Calendar.YEAR, yr );
		c.set( Calendar.MONTH, mo );
		c.set( Calendar.DAY_OF_MONTH, day );
		return c.getTime();
	}
	
	/** Used by getDateOnly */
	private static Date stripTimeOfDay( Calendar c )
	{
		// Builds a fresh cleared Calendar instead of zeroing fields on c, so hours, minutes,
		// seconds and milliseconds are all 0 whatever c held; c itself is left unchanged.
		Calendar stripped = Calendar.getInstance();
		stripped.clear();
		stripped.set( Calendar.YEAR, c.get( Calendar.YEAR ) );
		stripped.set( Calendar.MONTH, c.get( Calendar.MONTH ) );
		stripped.set( Calendar.DAY_OF_MONTH, c.get( Calendar.DAY_OF_MONTH ) );
		return stripped.getTime();
	}
	
	/** Returns a new date with the given number of days added */
	public static Date addDays( Date d, int days )
	{
		Calendar c = Calendar.getInstance();
		c.setTime( d );
		c.add( Calendar.DAY_OF_MONTH, days );
		return c.getTime();
	}
	
	/** Saves the options of the active collection */
	public static void saveOptions()
	{
		// The options file sits beside the categories file, with ".opt" appended to that path.
		String optionsName = String.format( "%s.opt", getActiveDatabase().getCategoriesPath() );
		try
		{
			getActiveCollection().saveOptions( optionsName );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/** Converts the md5 digest bytes to a hex string */
	public static String md5Hex( byte[] fileData )
	{
		String outVal = "";
		try
		{
			MessageDigest m = MessageDigest.getInstance( "MD5" );
			outVal = toHex( m.digest( fileData ) );
		}
		catch( NoSuchAlgorithmException e )
		{
			AppContext.printError( e );
		}
		return outVal;
	}
	
	/**
	 * Used by md5Hex to translate byte array into string
	 * 
	 * @param b
	 * @return
	 */
	public static String toHex( byte[] b )
	{
		// Returns null for empty input, so md5Hex and sha1Hex can return null as well as a hex
		// string or "" when the digest algorithm is missing.
		if( b != null && b.length > 0 )
		{
			char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			char[] outHex = new char[2 * b.length];
			for( int i = 0; i < b.length; ++i )
			{
				// Masking with 0xF after the shift drops the sign bits that Java's signed bytes
				// carry, so byte 0xAB gives "AB" rather than an index out of range.
				outHex[2 * i] = hexChar[( b[i] >> 4 ) & 0xF];
				outHex[2 * i + 1] = hexChar[b[i] & 0xF];
			}
			return String.valueOf( outHex );
		}
		return null;
	}
	
	/**
	 * Converts a byte array into a hex hash value with sha1
	 * 
	 * @param fileData
	 * @return
	 */
	public static String sha1Hex( byte[] fileData )
	{
		String outVal = "";
		try
		{
			MessageDigest m = MessageDigest.getInstance( "SHA-1" );
			outVal = toHex( m.digest( fileData ) );
		}
		catch( NoSuchAlgorithmException e )
		{
			AppContext.printError( e );
		}
		return outVal;
	}
	
	/**
	 * Writes the string with a BinaryOutputStream and returns the sha1 hash of the written bytes
	 * 
	 * @param data
	 * @return
	 */
	public static String sha1OfEncoded( String data )
	{
		// Hashes the bytes BinaryOutputStream writes for the string, not its raw characters, so
		// the result depends on that encoding; on a write error "" is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BinaryOutputStream writer = new BinaryOutputStream( baos );
		String outVal = "";
		try
		{
			writer.writeString( data );
			writer.close();
			baos.close();
		}
		catch( IOException e )
		{
			return outVal;
		}
		outVal = sha1Hex( baos.toByteArray() );
		return outVal;
	}
	
	/** Copies an InputStream to an OutputStream */
	public static void copyStream( InputStream in, OutputStream out ) throws IOException
	{
		int read = 0;
		byte[] bytes = new byte[2048];
		// The loop stops when read returns -1 at end of stream; neither stream is closed here, so
		// closing them is the caller's job.
		while( ( read = in.read( bytes ) ) > 0 )
		{
			out.write( bytes, 0, read );
		}
	}
	
	public static void showCroutonRes( Activity a, int resourceId, boolean upperBottom )
	{
		showCrouton( a, AppContext.getString2( resourceId ), upperBottom );
	}
	
	public static void showInfoRes( Activity a, int resourceId )
	{
		showCroutonInfo( a, AppContext.getString2( resourceId ), true );
	}
	
	public static void showCroutonInfo( Activity a, String text, boolean upperBottom )
	{
		PopupNotice crouton = PopupNotice.make( a, text, PopupNotice.STYLE_INFO );
		crouton.setGravity( upperBottom ? Gravity.BOTTOM : Gravity.TOP );
		crouton.show();
	}
	
	public static void showToastRes( Activity a, int resourceId )
	{
		showToast( a, AppContext.getString2( resourceId ) );
	}
	
	public static void showToast( Activity a, String text )
	{
		showCrouton( a, text, true );
	}
	
	public static void showCrouton( Activity a, String text, boolean upperBottom )
	{
		PopupNotice crouton = PopupNotice.make( a, text, PopupNotice.STYLE_STANDARD );
		crouton.setGravity( upperBottom ? Gravity.BOTTOM : Gravity.TOP );
		crouton.show();
	}
	
	public static void showFragment( SherlockFragmentActivity frag, Fragment fileListFragment )
	{
		FragmentTransaction xact = frag.getSupportFragmentManager().beginTransaction();
		xact.add( R.id.fragment_container, fileListFragment );
		xact.setTransition( FragmentTransaction.TRANSIT_NONE );
		xact.commit();
	}
	
	public static void replaceFragment( Fragment frag, Fragment fileListFragment )
	{
		FragmentTransaction xact = frag.getFragmentManager().beginTransaction();
		xact.replace( R.id.fragment_container, fileListFragment );
		xact.setTransition( FragmentTransaction.TRANSIT_NONE );
		// Adding a null back stack entry lets the back button restore the replaced fragment;
		// replaceFragmentNoBack omits this step.
		xact.addToBackStack( (String) null );
		xact.commit();
	}
	
	public static void replaceFragmentNoBack( Fragment frag, Fragment fileListFragment )
	{
		FragmentTransaction xact = frag.getFragmentManager().beginTransaction();
		xact.replace( R.id.fragment_container, fileListFragment );
		xact.setTransition( FragmentTransaction.TRANSIT_NONE );
		xact.commit();
	}
	
	public static void focusAndShowKeyboard( Activity a, EditText editMsg )
	{
		editMsg.requestFocus();
		InputMethodManager imgr = (InputMethodManager) a.getSystemService( Context.INPUT_METHOD_SERVICE );
		imgr.showSoftInput( editMsg, InputMethodManager.SHOW_IMPLICIT );
	}
	
	public static void hideKeyboard( FragmentActivity a )
	{
		InputMethodManager imm = (InputMethodManager) a.getSystemService( Context.INPUT_METHOD_SERVICE );
		// With no focused view there is no window token to use, so nothing is hidden.
		if( a.getCurrentFocus() != null )
		{
			imm.hideSoftInputFromWindow( a.getCurrentFocus().getWindowToken(), 0 );
		}
	}
	
	public static void createFile( File f )
	{
		try
		{
			f.createNewFile();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/** Deletes all files in a directory that were modified at least daysOld days ago */
	public static void deleteOlderThan( String dirPath, int daysOld )
	{
		Date today = new Date();
		File dir = new File( dirPath );
		for( File f : dir.listFiles() )
		{
			Date lastModified = new Date( f.lastModified() );
			// Uses truncated whole days, so with daysOld 7 a file modified 6 days 23 hours ago is
			// kept. listFiles returns null when dirPath is not a readable directory, and the loop
			// then throws.
			if( daysBetween( lastModified, today ) >= daysOld )
			{
				f.delete();
			}
		}
	}
	
	/** Returns the first available (unused) filter set path */
	public static String nextFilterSetPath()
	{
		String filterDir = getFilterSetsDir();
		int i = 0;
		File ret = null;
		// Probes 0.flt, 1.flt, ... and returns the first name not yet on disk; the file itself is
		// not created, so two calls before either file is written return the same path.
		while( ( ret = new File( filterDir, String.format( "%d.flt", i ) ) ).exists() )
		{
			i++;
		}
		return ret.toString();
	}
	
	public static String getFilterSetsDir()
	{
		File ret = new File( getInstance2().appDataPath, "FilterSets" );
		if( !ret.exists() )
		{
			ret.mkdirs();
		}
		return ret.toString();
	}
	
	/** Gets the active filter set path */
	public static String getActiveFiltersPath()
	{
		return new File( getInstance2().appDataPath, "ActiveFilters.dat" ).toString();
	}
	
	/** Parses a date in the short format for this locale */
	public static Date parseLocalDate( String dateStr )
	{
		Date ret = null;
		try
		{
			ret = DateFormat.getDateInstance( DateFormat.SHORT,
					Locale.getDefault() ).parse( dateStr );
		}
		catch( ParseException e )
		{
			// Just use today's date i guess
			e.printStackTrace();
			// An unparseable string gives the current date and time, not null.
			ret = new Date();
		}
		return ret;
	}
	
	public static String formatDateLong( Date d )
	{
		String ret = "";
		if( isEpochOrNull( d ) )
		{
			return ret;
		}
		DateFormat df = DateFormat.getDateInstance( DateFormat.LONG,
				Locale.getDefault() );
		return df.format( d );
	}
	
	/**
	 * Parses a date in the long format for this locale, as formatDateLong writes it; a value that
	 * cannot be parsed throws IllegalArgumentException.
	 */
	public static Date parseDateLong( String dateStr )
	{
		try
		{
			return DateFormat.getDateInstance( DateFormat.LONG, Locale.getDefault() ).parse( dateStr );
		}
		catch( ParseException e )
		{
			throw new IllegalArgumentException( dateStr, e );
		}
	}
	
	/** Gets the date of the first day of the month of the given date */
	public static Date startOfMonth( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		// Only the day is changed; the time of day is kept from d.
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		return cal.getTime();
		
	}
	
	/** Moves the given date back to the first day of its week */
	public static Date startOfWeekOf( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		cal.set( Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() );
		return cal.getTime();
		
	}
	
	/** Sets January 1 on the given date */
	public static Date startOfYear( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		cal.set( Calendar.MONTH, Calendar.JANUARY );
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		return cal.getTime();
	}
	
	/** Parses a MM/dd/yyy date, using the epoch date when empty or invalid */
	public static Date parseDateShort( String dateStr )
	{
		Date ret = null;
		// An empty string, or one that fails to parse, gives the epoch date, which formatDate and
		// isEpochOrNull treat as "no date". A null string throws.
		if( dateStr.length() == 0 )
		{
			ret = getEpochDate();
		}
		else
		{
			try
			{
				ret = shortDateFormat.parse( dateStr );
			}
			catch( ParseException e )
			{
				ret = getEpochDate();
			}
		}
		return ret;
	}
	
	/** Get year as int of date */
	public static int getYear( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		return cal.get( Calendar.YEAR );
	}
	
	/** Get month of the year for this date */
	public static int getMonth( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		return cal.get( Calendar.MONTH );
	}
	
	/** Get day of month for date */
	public static int getDayOfMonth( Date d )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( d );
		return cal.get( Calendar.DAY_OF_MONTH );
	}
	
	/** Gets the year and month of a date as one number, e.g. 201305 for May 2013; 0 for null */
	public static int toDateInt( Date d )
	{
		if( d == null )
		{
			return 0;
		}
		return getYear( d ) * 100 + getMonth( d ) + 1;
	}
}
