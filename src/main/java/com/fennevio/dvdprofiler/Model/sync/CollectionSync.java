/*
 * Keeps a local SQLite collection (ZDVD rows, ZTags and ZTagAssignment, plus a separate credits
 * database) and per-profile files in step with a sync server, and answers display queries against
 * that data. Requests are framed by buildRequest (command ordinal and session id) or buildHeader
 * (stream type and device fields), then either posted inline through openPostConnection or
 * postRequest, or handed to CollectionUpdateTask and SyncTask, whose replies come back through
 * processResponse and handleEvent. A command sync starts with initSignIn, whose reply stores the
 * session and calls signIn; queueSyncOps then fills collectionList, and runNextOp sends one
 * command at a time. processResponse ends an OK reply by calling the listener's
 * onCollectionChanged, which on this object sends the next command; categories, displayedDvds,
 * dvdCache and imageHashes carry the sync between steps, and the busy and dbOpen flags stop or
 * pause the download loops.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTagList;
import com.fennevio.dvdprofiler.Model.Collection.CustomMediaTypeList;
import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.Model.Collection.ItemRecordList;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.DVD.TreeNode;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.Model.constants.StorageLocation;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ItemListener;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.DVD.DVDEvent;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.Model.DVD.DVDCategory;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import java.util.Collections;
import java.util.HashSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import android.util.Base64;
import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.observers.NamedCollectionListener;
import java.io.FileOutputStream;
import com.fennevio.dvdprofiler.Model.DVD.LanguageComparator;
import com.fennevio.dvdprofiler.util.DataFormatException;
import java.io.FileInputStream;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import java.util.Arrays;
import android.os.Environment;

// Local collection database access and synchronization with the profile server.
public class CollectionSync implements CollectionListener {
	/**
	 * Cached enum switch tables indexed by ordinal. The sort-order, image-resolution and
	 * connection-type tables are filled on first use by their getters through buildSwitchTable, so
	 * each slot holds ordinal + 1.
	 */
	private static int[] connectionTypeSwitchTable;
	private static int[] sortOrderSwitchTable;
	private static int[] imageResolutionSwitchTable;
	private static int[] syncCommandSwitchTable;
	private static int[] collectionFilterSwitchTable;
	/**
	 * pendingCount, imageWidth, errorCount2 and errorCount3 are read from the server's
	 * profile-data reply in readProfileData, and are reset to zero there when that reply carries
	 * no data.
	 */
	public int pendingCount;
	/**
	 * Account name sent in every header whose stream type is not 0. handleEvent replaces it from
	 * the stream-0 reply, and writeSettings stores it Base64-encoded.
	 */
	public String userName2 = "";
	/**
	 * Set by downloadProfileFiles from collectionName and userName2 before the stream-1 header is
	 * built; buildHeader then sends it with every non-zero stream type.
	 */
	public String deviceKey;
	/**
	 * Session id from the init sign-in reply. While it is null, buildRequest and rewriteSyncBlob
	 * write an empty string in its place; autoLogin clears it before its first request, so that
	 * request goes out without a session.
	 */
	public String sessionId;
	/**
	 * Server database label. It is read only from a successful sign-in reply and becomes userName
	 * for the fourth connection type in updateConnectionLabel.
	 */
	public String customLabel;
	public String localityName;
	/**
	 * Set from the sign-in result: true only for ssirOKReadOnly. Persisted by writeSettings.
	 */
	public boolean isReadOnly;
	/**
	 * Set by runDatabaseCleanup once the cleanup steps after a profile copy have run.
	 */
	public boolean syncComplete;
	public int imageWidth;
	public int errorCount2;
	public int errorCount3;

	/**
	 * Drives updateConnectionLabel and getSourceLabel through getConnectionOrdinals, so case 2
	 * there means the second ConnectionType constant. It is stored as a one-byte ordinal, so
	 * reordering the enum changes the meaning of saved settings.
	 */
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	public String userName = "";
	public String cachePath = "";
	public String collectionName = "";
	public String serverHost = "";
	/**
	 * Sent with userName as "userName;serverName" (Base64) by signIn, and hashed with the session
	 * token in autoLogin.
	 */
	public String serverName = "";
	/**
	 * Port used by openPostConnection; persisted by writeSettings.
	 */
	public int serverPort = 32847;
	/**
	 * Front-cover switch: receiveProfileImages writes the front image only when it is set, and
	 * syncCoverImages checks only front dates when it is set alone.
	 */
	public boolean autoSync = true;
	/**
	 * Back-cover switch, paired with autoSync: receiveProfileImages writes the back image only
	 * when it is set, and syncCoverImages checks only back dates when it is set alone. With both
	 * false, no cover step runs.
	 */
	public boolean autoDownload = true;
	/**
	 * Hash entries per syncWithServer request in uploadCollectionInBatches. Each OK reply
	 * overwrites it, so later batches use the size the server sent.
	 */
	public int batchSize = 40;
	/**
	 * Profiles per upload in submitPendingLists. Only the reply to the last hash batch
	 * (filterReset true) carries a new value.
	 */
	public int pendingBatchSize = 20;
	public boolean forceSync2 = false;
	/**
	 * Cover size asked of the server: requestCoverImages sends getImagePoint of this value as the
	 * width and height.
	 */
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public WiFiImageResolution largeImageRes = WiFiImageResolution.WiFiImageResHuge;
	public int retryCount2 = 0;
	/**
	 * Taken from the profile-data reply in readProfileData, and set to null when that reply
	 * carries no data.
	 */
	public Date lastSyncDate = null;
	public boolean dirty = false;

	/**
	 * Server hash list as DvdBackup entries (dvdId is the UPC, dvdTitle the profile hash, dvdPath
	 * the personal hash), filled by readProfileData. loadDvdHashes and findStaleEntries remove the
	 * entries they match, so one pass uses the list up and it has to be read again before another.
	 */
	public ArrayList categories = new ArrayList();
	/**
	 * UPCs listed in the reply to the last hash batch of syncWithServer; submitPendingLists
	 * uploads the profile of each of them.
	 */
	public ArrayList deletedDvds = new ArrayList();
	/**
	 * UPCs still to download. setDisplayedDvds fills it, sendPendingDeletes requests the first 41,
	 * and readDpoProfiles removes those 41 once read; handleEvent ends the download phase when it
	 * is empty.
	 */
	public ArrayList displayedDvds = null;
	/**
	 * Collection categories read from the profile-data reply by readProfileData.
	 */
	public ArrayList downloadQueue = new ArrayList();
	/**
	 * UPC -> newer online profile version, built by fetchProfileUpdates and walked by
	 * downloadUpdatedProfiles; saveImageHashes resets it.
	 */
	HashMap dvdCache = null;
	/**
	 * UPC -> new online image hash from fetchProfileUpdates. saveImageHashes makes imageHashes
	 * point at this same map, which applyImageHashes then walks.
	 */
	HashMap collectionIndex = null;
	/**
	 * displayCount and completedDownloads give the DownloadProfiles progress: readDpoProfiles
	 * reports completedDownloads * 100 / displayCount.
	 */
	public int displayCount = 0;
	public int completedDownloads = 0;
	/**
	 * Queue of sync commands set by queueSyncOps. runNextOp sends the head and removes it; an
	 * IOException sets the queue to null, which stops it.
	 */
	public ArrayList collectionList = null;
	public DVDUserManager dvdInfo = null;
	public StorageLocation storageLocation = StorageLocation.InternalStorage;
	public String collectionDirName = "";
	/**
	 * downloadCount and pendingDownloads count the profiles that syncProfiles queued and
	 * readProfiles saved; retryCount and errorCount do the same for cover pairs in syncCoverImages
	 * and receiveProfileImages.
	 */
	int downloadCount;
	int pendingDownloads;
	int retryCount;
	int errorCount;
	boolean cancelled = false;
	public boolean loggedIn = false;
	public boolean downloadComplete = false;
	public int syncRound = 0;
	/**
	 * CollectionType -> SUM(ZCountAs) for that type. loadCollectionCounts replaces the whole map,
	 * while readSettings adds the saved entries to it.
	 */
	public HashMap collectionCounts = new HashMap();
	/**
	 * Receives the start of a sync step (onItemAdded from reportStep), its end (onItemRemoved from
	 * dispatchEvent), progress fractions and error texts.
	 */
	public ItemListener progressListener = null;
	/**
	 * Token from the init sign-in reply; autoLogin hashes it together with serverName for its
	 * sign-in.
	 */
	private String sessionToken = "";
	/**
	 * collection.sqlite, opened lazily read-write by getDatabase.
	 */
	private SQLiteDatabase database = null;
	/**
	 * credits.sqlite, opened lazily by getReadDatabase and used for the cast and crew tables.
	 */
	private SQLiteDatabase database2 = null;

	/**
	 * Cached compiled statements: hashStatement holds the UPDATE from buildUpdateStatement, and
	 * updateStatement the INSERT from buildInsertStatement. They stay open and are rebound in full
	 * on every saveDvd call.
	 */
	private SQLiteStatement hashStatement = null;
	private SQLiteStatement updateStatement = null;
	/**
	 * Caches the SELECT text of selectQuery.
	 */
	private String databaseName = null;
	/**
	 * Lazily loaded file-backed objects: collectionGroup from CustomGenres.dat, collectionIndex2
	 * from CustomMediaTypes.dat, collectionFilter from Excluded.dat, collectionSort from
	 * DesktopConfig.dat and currentSync from Global.chg. Setting one of them to null makes its
	 * getter load it again.
	 */
	private CollectionTagList collectionGroup = null;
	private CustomMediaTypeList collectionIndex2 = null;
	private ItemRecordList collectionFilter = null;
	private DisplaySettings collectionSort = null;
	private ChangeLog2 currentSync = null;

	/**
	 * Pause flag, read and written under this object's lock. While isPaused returns true,
	 * downloadUpdatedProfiles and applyImageHashes sleep in 500 ms steps.
	 */
	private boolean dbOpen = false;
	/**
	 * Stop flag, read and written under this object's lock. Once it is set, the download loops end
	 * early, most of them after refreshing the collection counts.
	 */
	private boolean busy = false;
	public boolean hasNewCollection = false;
	/**
	 * When set, syncCoverImages requests every profile that has a server image date and ignores
	 * the local dates.
	 */
	public boolean forceSync = false;
	// Cleared when the parental-control settings screen opens.
	public boolean parentalControlPromptPending = false;

	/**
	 * Looks for a stored UPC that equals upc or is upc followed by a dot and a suffix: for 1234
	 * the second pattern is "1234.%". Returns the stored value of the first match, or null for an
	 * empty upc or no match.
	 */
	private String findUpc(String upc)
	{
		String value = null;
		if (!TextUtils.isEmpty(upc))
		{
			SQLiteDatabase db = this.getDatabase();
			final String prepend = "SELECT ZUPC FROM ZDVD WHERE ZUPC=? OR ZUPC LIKE ? LIMIT 1;";
			Cursor cursor = db.rawQuery(prepend, new String[] {upc, String.format("%s.%%", new Object[] {upc}), });
			if (cursor.moveToFirst())
			{
				value = cursor.getString(0);
			}
		}
		return value;
	}

	/**
	 * Creates the directory and its .nomedia marker only when the directory is missing; an
	 * existing directory is left as it is.
	 */
	private void ensureNoMediaDir(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
			File file = new File(path, ".nomedia");
			AppContext.createFile(file);
		}
	}

	/**
	 * filter is a column name pasted into the SQL. The result is true when at least one row in the
	 * selected collection types has that column equal to 1; the selection is refreshed first so
	 * that the IN list is current.
	 */
	private boolean hasCollectionMatching(String filter) {

		SQLiteDatabase db = this.getDatabase();
		AppContext.getActiveCollection().refreshSelection();
		String query = String.format(
				"SELECT ZUPC FROM ZDVD WHERE (%s==1) AND ZCollectionType IN (%s) LIMIT 1;",
				new Object[] { filter,
						AppContext.getActiveCollection().getSelectedTypesList() });
		Cursor c = db.rawQuery(query, null);
		boolean b = c.moveToFirst();
		c.close();

		return b;
	}

	/**
	 * Removes every tag link of one profile; applyTags calls it before it inserts the new set.
	 */
	private void deleteTagAssignments(String profileId) {
		SQLiteStatement stmt = this
				.compileSql("DELETE FROM ZTagAssignment WHERE ZProfileID=?;");
		try {
			stmt.bindString(1, profileId);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Returns "" when no row matches, so callers can test the length instead of null.
	 */
	private String getBoxSetParent(String upc) {
		String parent = "";
		Cursor cursor = this.getDatabase().rawQuery(
				"SELECT ZBoxSetParent FROM ZDVD WHERE ZUPC=?;", new String[] { upc });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : parent;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns 0 when no row matches.
	 */
	private int getCollectionNumber(String upc) {
		int number = 0;
		Cursor cursor = this.getDatabase().rawQuery(
				"SELECT ZCollectionNumber FROM ZDVD WHERE ZUPC=?;", new String[] { upc });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : number;
		} finally {
			cursor.close();
		}
	}

	// Falls back to the highest sort number among the box set's children.
	private int getBoxSetCollectionNumber(String upc) {
		// A box set without a positive number of its own takes the highest sort number among its
		// children: for children sorted 5 and 12 the parent gets 12.
		int number = this.getCollectionNumber(upc);
		if (number <= 0) {
			Cursor cursor = this.getDatabase().rawQuery(
					"SELECT MAX(ZCollectionNumberSort) FROM ZDVD WHERE ZBoxSetParent=?;",
					new String[] { upc });
			try {
				if (cursor.moveToFirst()) {
					number = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return number;
	}

	/**
	 * Chooses the smaller of the rounded height and width ratios, or 1 when the image already
	 * fits. Example: a 1000 x 900 image against 200 x 300 gives a height ratio of 3 and a width
	 * ratio of 5, so the sample size is 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int sampleSize = 1;
		if (height > maxHeight || width > maxWidth) {
			sampleSize = Math.round((float) height / maxHeight);
			int widthRatio = Math.round((float) width / maxWidth);
			if (sampleSize >= widthRatio) {
				sampleSize = widthRatio;
			}
		}
		return sampleSize;
	}

	// Accessors for the background tasks.
	static BinaryInputStream callReadResponse(CollectionSync sync,
			HttpURLConnection connection) throws IOException {
		return sync.readResponse(connection);
	}

	/**
	 * Reads the whole body into memory in 2 KB chunks until read returns 0 or less. The caller can
	 * therefore disconnect before it parses the reply, as sendRequest and post do.
	 */
	BinaryInputStream readResponse(HttpURLConnection connection)
			throws IOException {
		InputStream in = new BufferedInputStream(connection.getInputStream());
		connection.getContentLength();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[2048];
		int total = 0;
		while (true) {
			int read = in.read(buffer);
			if (read <= 0) {
				out.close();
				ByteArrayInputStream data = new ByteArrayInputStream(out.toByteArray());
				return new BinaryInputStream(data);
			}
			out.write(buffer, 0, read);
			total += read;
		}
	}

	/**
	 * Finds the credit by name and birth year (creditOrder holds the year). When that fails, it
	 * searches by name alone if the year is 0, and otherwise by name with year 0. The stored UPC
	 * list "[123][456]" is then turned into "'123','456'", ready for an SQL IN clause; with no
	 * match the result is empty.
	 */
	private String buildCreditIdList(Credit credit, String column) {
		SQLiteDatabase db = this.getReadDatabase();
		StringBuilder builder = new StringBuilder();
		if (this.findCreditIdWithBirthYear(db, column, credit.firstName, credit.lastName,
				credit.creditOrder, builder) == -1) {
			if (credit.creditOrder == 0) {
				this.findCreditId(db, column, credit.firstName, credit.lastName, builder);
			} else {
				this.findCreditIdWithBirthYear(db, column, credit.firstName, credit.lastName, 0, builder);
			}
		}
		AppContext.replaceAllInBuilder(builder, "][", "','");
		AppContext.replaceAllInBuilder(builder, "]", "'");
		AppContext.replaceAllInBuilder(builder, "[", "'");
		return builder.toString();
	}

	/**
	 * Case numbers are ordinal + 1 from buildSwitchTable, so case 1 is the first SortOrder
	 * constant; any constant past the fourteenth gets an empty title.
	 */
	public static String getSortOrderTitle(SortOrder order) {
		String title;
		switch (getSortOrderSwitchTable()[order.ordinal()]) {
		case 1:
			title = AppContext.getString2(R.string.title);
			break;
		case 2:
			title = AppContext.getString2(R.string.collection_number);
			break;
		case 3:
			title = AppContext.getString2(R.string.release_date);
			break;
		case 4:
			title = AppContext.getString2(R.string.purchase_date);
			break;
		case 5:
			title = AppContext.getString2(R.string.last_watched);
			break;
		case 6:
			title = AppContext.getString2(R.string.production_year);
			break;
		case 7:
			title = AppContext.getString2(R.string.media_type);
			break;
		case 8:
			title = AppContext.getString2(R.string.rating);
			break;
		case 9:
			title = AppContext.getString2(R.string.runtime);
			break;
		case 10:
			title = AppContext.getString2(R.string.random_order);
			break;
		case 11:
			title = AppContext.getString2(R.string.review);
			break;
		case 12:
			title = AppContext.getString2(R.string.genres);
			break;
		case 13:
			title = AppContext.getString2(R.string.country_of_origin);
			break;
		case 14:
			title = AppContext.getString2(R.string.wish_priority);
			break;
		default:
			title = "";
			break;
		}
		return title;
	}

	/**
	 * Gives the label plus the pixel size from getImagePoint: the fourth constant gives the medium
	 * label and "(240 x 340)". The ninth returns the unlimited label alone, and an unknown value
	 * gives " (1 x 1)" with an empty label.
	 */
	public static String getImageResolutionTitle(WiFiImageResolution resolution) {
		Point point = getImagePoint(resolution);
		int resId;
		switch (getImageResolutionSwitchTable()[resolution.ordinal()]) {
		case 1:
			resId = R.string.very_small;
			break;
		case 2:
			resId = R.string.smaller;
			break;
		case 3:
			resId = R.string.small;
			break;
		case 4:
			resId = R.string.medium;
			break;
		case 5:
			resId = R.string.large;
			break;
		case 6:
			resId = R.string.larger;
			break;
		case 7:
			resId = R.string.very_large;
			break;
		case 8:
			resId = R.string.huge;
			break;
		case 9:
			return AppContext.getString2(R.string.unlimited);
		default:
			resId = -1;
			break;
		}
		return String.format("%s (%d x %d)", new Object[] {
				resId > -1 ? AppContext.getString2(resId) : "",
				Integer.valueOf(point.x), Integer.valueOf(point.y) });
	}

	// Switch tables for the enum switches of this class: each constant maps to its ordinal + 1,
	// the number that its case label uses.
	private static int[] buildSwitchTable(Enum[] values) {
		int[] table = new int[values.length];
		for (Enum value : values) {
			table[value.ordinal()] = value.ordinal() + 1;
		}
		return table;
	}

	/**
	 * Built once and then reused; two threads could both build it, and the results would be equal.
	 */
	static int[] getSortOrderSwitchTable() {
		if (sortOrderSwitchTable == null) {
			sortOrderSwitchTable = buildSwitchTable(SortOrder.values());
		}
		return sortOrderSwitchTable;
	}

	static int[] getImageResolutionSwitchTable() {
		if (imageResolutionSwitchTable == null) {
			imageResolutionSwitchTable = buildSwitchTable(WiFiImageResolution.values());
		}
		return imageResolutionSwitchTable;
	}

	static int[] getConnectionOrdinals() {
		if (connectionTypeSwitchTable == null) {
			connectionTypeSwitchTable = buildSwitchTable(ConnectionType.values());
		}
		return connectionTypeSwitchTable;
	}

	/**
	 * Posts body to the host named by lastSyncHash on serverPort, with an empty path. The body is
	 * fully written before return, so the request is already sent and readResponse only has to
	 * read; the caller must disconnect. The connect timeout is fixed at 10 s, and the read timeout
	 * is timeout in milliseconds.
	 */
	HttpURLConnection openPostConnection(int timeout, byte body[])
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http",
				this.lastSyncHash, this.serverPort, "").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("User-Agent", "DVDProfiler");
		connection.setUseCaches(false);
		connection.setReadTimeout(timeout);
		connection.setConnectTimeout(10000);
		connection.setRequestProperty("Content-Length", Integer.toString(body.length));
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		return connection;
	}

	static HttpURLConnection callOpenPostConnection(CollectionSync sync,
			int timeout, byte body[]) throws IOException {
		return sync.openPostConnection(timeout, body);
	}

	static ArrayList callFindChangedProfiles(CollectionSync sync,
			HashMap localHashes, HashMap serverHashes, HashMap localDates,
			HashMap serverDates) {
		return sync.findChangedProfiles(localHashes, serverHashes, localDates, serverDates);
	}

	// Profiles whose hash differs from the server, or whose server image is newer.
	ArrayList findChangedProfiles(HashMap localHashes,
			HashMap serverHashes, HashMap localDates, HashMap serverDates) {
		ArrayList changed = new ArrayList();
		HashMap changedByHash = new HashMap();
		for (String upc : (Set<String>) serverHashes.keySet()) {
			String serverHash = (String) serverHashes.get(upc);
			String localHash = (String) localHashes.get(upc);
			// A UPC that is missing locally or has a different hash counts as changed.
			// loadLocalHashes stores "" for rows of collection type 0, so those count as changed
			// whenever the server hash is not empty.
			if (localHash != null && serverHash.equals(localHash)) {
				continue;
			}
			changed.add(upc);
			// changedByHash stops the date pass from adding the same UPC a second time.
			changedByHash.put(upc, "1");
			AppContext.logMessage(changed.size() + " - " + upc + " - s:" + serverHash
					+ " c:" + localHash);
		}
		for (String upc : (Set<String>) serverDates.keySet()) {
			Date serverDate = (Date) serverDates.get(upc);
			Date localDate = (Date) localDates.get(upc);
			// Dates count as different only when they are more than 4 s apart: 10 000 ms against
			// 13 000 ms is 3 s and is skipped, while 10 000 against 15 000 is added. A server date
			// with no local date is added unless the hash pass already added that UPC.
			if (serverDate != null
					&& (localDate == null || Math.abs(serverDate.getTime()
							- localDate.getTime()) > 4000L)
					&& changedByHash.get(upc) == null) {
				changed.add(upc);
			}
		}
		return changed;
	}

	private void reportProgress(float progress) {
		if (this.progressListener != null) {
			this.progressListener.onProgress(progress);
		}
	}

	static void callRunSync(CollectionSync sync, ListChangeListener changeListener) {
		sync.runHashSync(changeListener);
	}

	static void callFetchProfiles(CollectionSync sync, ArrayList upcs,
			CollectionListener listener) {
		sync.fetchBasicCollection(upcs, listener);
	}

	static void callLoadLocalHashes(CollectionSync sync, HashMap localHashes,
			HashMap coverDates) {
		sync.loadLocalHashes(localHashes, coverDates);
	}

	/**
	 * Sends a command with no parameters through CollectionUpdateTask with a 12 s timeout; the
	 * task handles the reply, not this method.
	 */
	private void fetchBinaryFile(SyncCommand command, CollectionListener listener)
			throws IOException {
		ByteArrayOutputStream request = this.buildRequest(command);
		AppContext.logMessage("getting binary file: " + command.toString());
		new CollectionUpdateTask(this, command, listener, request.toByteArray())
				.execute(new Integer[] { Integer.valueOf(12000) });
	}

	/**
	 * onItemAdded marks the start of a sync step; dispatchEvent sends onItemRemoved for its end.
	 */
	private void reportStep(DBSyncStep step) {
		if (this.progressListener != null) {
			this.progressListener.onItemAdded(step);
		}
	}

	/**
	 * Uploads the listed profiles under stream type 6 as a deflated body: the count, then for each
	 * UPC its profile hash, its byte length and the records copied from its .doi file. The reply
	 * is not read; any failure reports onRangeChanged(5, 2).
	 */
	private void uploadProfiles(ListChangeListener changeListener, ArrayList upcs) {
		try {
			ByteArrayOutputStream dataStream = buildHeader(6);

			ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
			DeflaterOutputStream defstream = new DeflaterOutputStream(
					requestStream);
			BinaryOutputStream writer = new BinaryOutputStream(
					defstream);

			writer.writeInt(upcs.size());
			for (String upc : (ArrayList<String>) upcs) {
				writer.writeCompactString(getProfileHash(upc));
				ByteArrayOutputStream dvdBytes = readProfileData(upc);
				writer.writeInt(dvdBytes.size());
				writer.write(dvdBytes.toByteArray());
			}

			// The deflater is closed before requestStream is read, so its final block gets
			// written; reading earlier would give a cut-off stream.
			writer.close();
			defstream.close();
			requestStream.close();
			dataStream.write(requestStream.toByteArray());

			String url = String.format("%sdvdpro/MyProfiler/Synchronize.aspx",
					new Object[] { "http://www.catalog-sync.example/" });
			postRequest(url, dataStream.toByteArray(), 90000);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			changeListener.onRangeChanged(5, 2);
		}
	}

	private void insertTagAssignment(String profileId, int tagId) {
		SQLiteStatement stmt = this
				.compileSql("INSERT INTO ZTagAssignment (ZTagID, ZProfileID) VALUES (?,?);");
		try {
			stmt.bindLong(1, tagId);
			stmt.bindString(2, profileId);
			stmt.execute();
		} finally {
			stmt.close();
		}

	}

	/**
	 * A side that was not downloaded is stored as 0.
	 */
	private void updateCoverImageDates(String upc, long frontCoverDate,
			long backCoverDate) {
		SQLiteStatement stmt = this
				.compileSql("UPDATE ZDVD SET ZLOCALCOVERIMAGEFRONTDT=?, ZLOCALCOVERIMAGEBACKDT=? WHERE ZUPC=?;");
		try {
			stmt.bindLong(1, frontCoverDate);
			stmt.bindLong(2, backCoverDate);
			stmt.bindString(3, upc);
			stmt.execute();

		} finally {
			stmt.close();
		}
	}

	/**
	 * Sends one batch of DvdBackup entries under stream type 5: device name, userName, the
	 * filterReset flag (true only for the last batch), a short count and the entries. A reply
	 * status of 0 brings a new batchSize; after the last batch it also brings pendingBatchSize and
	 * the UPC list stored in deletedDvds. Failures report onRangeChanged(5, 2).
	 */
	private void syncWithServer(ArrayList filterList, boolean filterReset,
			ListChangeListener changeListener) {
		try {
			ByteArrayOutputStream dataStream = buildHeader(5);

			ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
			DeflaterOutputStream defstream = new DeflaterOutputStream(
					requestStream);
			BinaryOutputStream writer = new BinaryOutputStream(
					defstream);

			String deviceName = AppContext.getDeviceName();
			writer.writeCompactString(deviceName);
			writer.writeCompactString(userName);
			writer.writeBoolean(filterReset);

			int size = filterList.size();

			writer.writeShort(size);

			for (int i = 0; i < size; i++) {
				DvdBackup fcriteria = (DvdBackup) filterList
						.get(i);
				fcriteria.writeTo(writer);
			}

			writer.close();
			defstream.close();
			requestStream.close();
			ByteArrayInputStream instream = new ByteArrayInputStream(
					requestStream.toByteArray());

			AppContext.copyStream(instream, dataStream);
			byte buffer[] = dataStream.toByteArray();
			int timeout = 30000;

			String url = String.format("%sdvdpro/MyProfiler/Synchronize.aspx",
					new Object[] { "http://www.catalog-sync.example/" });
			BinaryInputStream reader = postRequest(url, buffer, timeout);
			int status = reader.readInt();

			boolean b = status == 0;
			if (b) {
				this.batchSize = reader.readInt();
				if (filterReset) {
					this.pendingBatchSize = reader.readInt();
					ArrayList deletedList = new ArrayList();
					this.deletedDvds = deletedList;
					int deletedCount = reader.readInt();
					for (int index = 0; index < deletedCount; ++index) {
						String d = reader.readCompactString();
						deletedList.add(d);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			changeListener.onRangeChanged(5, 2);
		}
	}

	/**
	 * Fills localHashes (UPC -> personal hash) and coverDates (UPC -> server image date) from the
	 * active database. Rows of collection type 0 map to "", so findChangedProfiles treats them as
	 * changed whenever the server has a hash.
	 */
	void loadLocalHashes(HashMap localHashes, HashMap coverDates) {
		SQLiteDatabase db = AppContext.getActiveDatabase().getDatabase();
		Cursor c = db
				.rawQuery(
						"SELECT ZUPC, ZLocalPersonalHash, ZServerImageDT, ZCollectionType FROM ZDVD;",
						null);

		try {
			String upc;
			boolean b = c.moveToFirst();
			if (b) {
				do {
					upc = c.getString(0);
					String hashCode = c.getString(1);
					Date coverDate = new Date(c.getLong(2));
					int collectionType = c.getInt(3);
					if (collectionType == 0) {
						localHashes.put(upc, "");
					} else {
						localHashes.put(upc, hashCode);
					}
					coverDates.put(upc, coverDate);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

	}

	static byte[] callRewriteSyncBlob(CollectionSync sync, byte buffer[]) {
		return sync.rewriteSyncBlob(buffer);
	}

	// Copies the blob, replacing its session field with the current session id.
	byte[] rewriteSyncBlob(byte[] buffer) {
		byte result[] = null;
		try {
			BinaryInputStream reader = new BinaryInputStream(
					new ByteArrayInputStream(buffer));
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			BinaryOutputStream writer = new BinaryOutputStream(byteStream);

			// Copies the two leading ints, the version string and the command ordinal unchanged,
			// in the layout written by buildRequest. The old session string is read and dropped,
			// and the rest is copied as it is; a parse error returns null.
			int version = reader.readInt();
			writer.writeInt(version);
			version = reader.readInt();
			writer.writeInt(version);

			String s = reader.readString();
			writer.writeString(s);

			version = reader.readInt();
			writer.writeInt(version);

			reader.readString();

			if (this.sessionId != null)
				writer.writeString(this.sessionId);
			else
				writer.writeString("");

			AppContext.copyStream(reader, writer);

			writer.close();
			byteStream.close();

			result = byteStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Loads box-set children, and rows without a positive number, as TreeNodes (value is the
	 * collection number, level the current sort number, label the parent UPC). Each child is
	 * attached to its parent only when the parent was also loaded and has no positive number.
	 */
	private void fixBoxSetCollectionNumbers() {
		HashMap treeNodes = new HashMap();
		Cursor cursor = this
				.getDatabase()
				.rawQuery(
						"SELECT ZUPC, ZCollectionNumber, ZCollectionNumberSort, ZBoxSetParent FROM ZDVD WHERE (ZBoxSetParent <> '') OR (ZCollectionNumber <= 0);",
						null);
		if (cursor.moveToFirst()) {
			do {
				TreeNode node = new TreeNode();
				node.value = cursor.getInt(1);
				node.level = cursor.getInt(2);
				node.label = cursor.getString(3);
				treeNodes.put(cursor.getString(0), node);
			} while (cursor.moveToNext());
		}

		Iterator iterator = treeNodes.keySet().iterator();

		while (iterator.hasNext()) {
			String upc = (String) iterator.next();
			TreeNode node = (TreeNode) treeNodes.get(upc);
			if (!TextUtils.isEmpty(node.label)) {
				TreeNode parentNode = (TreeNode) treeNodes.get(node.label);
				if ((parentNode == null) || (parentNode.value > 0))
					continue;
				parentNode.addChild(node);
			}
		}

		iterator = treeNodes.keySet().iterator();

		// The getMaxValue(0) result of each node is written as its sort number only when it
		// differs from the stored one.
		while (iterator.hasNext()) {
			String profileId = (String) iterator.next();

			TreeNode node = (TreeNode) treeNodes.get(profileId);

			int maxValue = node.getMaxValue(0);
			if (node.level != maxValue) {
				setCollectionNumberSort(profileId, maxValue);
			}
		}

	}

	/**
	 * Removes the tags that no profile references.
	 */
	private void deleteUnusedTags() {
		this.executeSql("DELETE FROM ZTags WHERE ROWID NOT IN (SELECT ZTagID FROM ZTagAssignment);");
	}

	/**
	 * Cleanup after a profile copy. Parents are fixed before the sort numbers, because
	 * fixBoxSetCollectionNumbers reads ZBoxSetParent. Unused tags are pruned before loadDvdFile
	 * adds the tags of TagList.dat again, and counts are computed last, once the rows are final.
	 */
	final void runDatabaseCleanup() {
		this.fixBoxSetParents();
		this.deleteUnusedTags();
		this.loadDvdFile();
		this.fixBoxSetCollectionNumbers();
		this.loadCollectionCounts();
		this.syncComplete = true;
		AppContext.resetCollection();
	}

	/**
	 * Runs four updates in one transaction. ZBoxSetParentRec is copied first, parents that point
	 * at no existing row are cleared next, and only then are the ZHasBoxSetChildren flags
	 * recomputed from the resulting parent links.
	 */
	private void fixBoxSetParents() {
		this.getDatabase().beginTransaction();
		try {
			this.executeSql("UPDATE ZDVD SET ZBoxSetParent=ZBoxSetParentRec WHERE ZBoxSetParent <> ZBoxSetParentRec;");
			this.executeSql("UPDATE ZDVD SET ZBoxSetParent='' WHERE ZBoxSetParent <> '' AND ZBoxSetParent NOT IN (SELECT ZUPC FROM ZDVD);");
			this.executeSql("UPDATE ZDVD SET ZHasBoxSetChildren=1 WHERE ZUPC IN (SELECT ZBoxSetParent FROM ZDVD);");
			this.executeSql("UPDATE ZDVD SET ZHasBoxSetChildren=0 WHERE NOT (ZUPC IN (SELECT ZBoxSetParent FROM ZDVD));");
		}

		finally {
			this.getDatabase().setTransactionSuccessful();
			this.getDatabase().endTransaction();
		}
	}

    /**
     * Used as the host name by openPostConnection and shown by getSourceLabel; persisted by
     * writeSettings.
     */
    public String lastSyncHash = "";

    /**
     * Compiled once and cached. The column order, with ZUPC in the WHERE clause as parameter 62,
     * matches the INSERT of buildInsertStatement, so saveDvd binds both statements with the same
     * indexes.
     */
    private SQLiteStatement buildUpdateStatement() {
        if (hashStatement == null) {
            hashStatement = compileSql("UPDATE ZDVD SET ZCOLLECTIONNUMBER=?,ZCOLLECTIONTYPE=?,ZCOUNTAS=?,ZCOUNTRYOFORIGIN=?,ZGENRE1=?,ZGENRE2=?,ZGENRE3=?,ZGENRE4=?,ZGENRE5=?"
                                       + ",ZHASBOXSETCHILDREN=?,ZISLOANEDOUT=?,ZLOCALITY=?,ZMEDIACOMPANY1=?,ZMEDIACOMPANY2=?,ZMEDIACOMPANY3=?,ZMEDIATYPEBD=?,ZMEDIATYPEDVD=?"
                                       + ",ZMEDIATYPEHDDVD=?,ZOLIMAGEHASH=?,ZOLPROFILEVERSION=?,ZPRODUCTIONYEAR=?,ZRATINGAGE=?,ZRATINGSYSTEM=?,ZRATINGVARIANT=?,ZREVIEWFILM=?"
                                       + ",ZRUNNINGTIME=?,ZSTUDIO1=?,ZSTUDIO2=?,ZSTUDIO3=?,ZWISHPRIORITY=?,ZBACKBANNER=?,ZEXCLUDEFROMIOS=?,ZFRONTBANNER=?,ZDVDRELEASEDATE=?"
                                       + ",ZDVDRELEASEMONTH=?,ZLOANDUE=?,ZPURCHASEDATE=?,ZPURCHASEMONTH=?,ZAUDIOTRACKS=?,ZBOXSETPARENT=?,ZMEDIATYPECUSTOM=?"
                                       + ",ZCOONAME=?,ZEDITION=?,ZFEATURES=?,ZLOANEDTO=?,ZLOCALPERSONALHASH=?,ZMEDIATYPESDESC=?,ZORIGINALTITLE=?,ZPERSONALHASH=?,ZPURCHASEPLACE=?"
                                       + ",ZSORTTITLE=?,ZTITLE=?,ZFIRSTGENRENAME=?,ZPROFILEHASH=?,ZLASTWATCHED=?,ZLASTWATCHEDMONTH=?,ZCOLLECTIONNUMBERSORT=?,ZBACKBANNER=?"
                                       + ",ZRATINGISADULT=?,ZCOUNTRYOFORIGIN2=?,ZCOUNTRYOFORIGIN3=? WHERE ZUPC=?");
        }
        return hashStatement;
    }

    /**
     * The same 62 columns in the same order as the UPDATE, with ZUPC last.
     */
    private SQLiteStatement buildInsertStatement() {
        if (updateStatement == null) {
            updateStatement = compileSql("INSERT INTO ZDVD (ZCOLLECTIONNUMBER,ZCOLLECTIONTYPE,ZCOUNTAS,ZCOUNTRYOFORIGIN,ZGENRE1,ZGENRE2,ZGENRE3,ZGENRE4,ZGENRE5"
                                         + ",ZHASBOXSETCHILDREN,ZISLOANEDOUT,ZLOCALITY,ZMEDIACOMPANY1,ZMEDIACOMPANY2,ZMEDIACOMPANY3,ZMEDIATYPEBD,ZMEDIATYPEDVD"
                                         + ",ZMEDIATYPEHDDVD,ZOLIMAGEHASH,ZOLPROFILEVERSION,ZPRODUCTIONYEAR,ZRATINGAGE,ZRATINGSYSTEM,ZRATINGVARIANT,ZREVIEWFILM"
                                         + ",ZRUNNINGTIME,ZSTUDIO1,ZSTUDIO2,ZSTUDIO3,ZWISHPRIORITY,ZBACKBANNER,ZEXCLUDEFROMIOS,ZFRONTBANNER,ZDVDRELEASEDATE"
                                         + ",ZDVDRELEASEMONTH,ZLOANDUE,ZPURCHASEDATE,ZPURCHASEMONTH,ZAUDIOTRACKS,ZBOXSETPARENT,ZMEDIATYPECUSTOM"
                                         + ",ZCOONAME,ZEDITION,ZFEATURES,ZLOANEDTO,ZLOCALPERSONALHASH,ZMEDIATYPESDESC,ZORIGINALTITLE,ZPERSONALHASH,ZPURCHASEPLACE"
                                         + ",ZSORTTITLE,ZTITLE,ZFIRSTGENRENAME,ZPROFILEHASH,ZLASTWATCHED,ZLASTWATCHEDMONTH,ZCOLLECTIONNUMBERSORT,ZBACKBANNER"
                                         + ",ZRATINGISADULT,ZCOUNTRYOFORIGIN2,ZCOUNTRYOFORIGIN3,ZUPC)"
                                         + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        }
        return updateStatement;
    }

    /**
     * The column order fixes the cursor indexes 0 to 29 that loadDvd reads; a new column belongs
     * at the end, or loadDvd must change with it.
     */
    private String selectQuery() {
        if (databaseName == null) {
            databaseName = "SELECT ZTITLE,ZMEDIATYPEBD,ZMEDIATYPEDVD,ZMEDIATYPEHDDVD,ZMEDIATYPECUSTOM,ZDVDRELEASEDATE,ZRATINGAGE,ZRATINGSYSTEM,ZRATINGVARIANT, "
                           + "ZPRODUCTIONYEAR,ZREVIEWFILM,ZRUNNINGTIME,ZGENRE1,ZGENRE2,ZGENRE3,ZGENRE4,ZGENRE5,ZCOUNTRYOFORIGIN,ZWISHPRIORITY,ZCOLLECTIONNUMBER, "
                           + "ZCOLLECTIONTYPE,ZPURCHASEDATE,ZHASBOXSETCHILDREN,ZLASTWATCHED,ZLOANEDTO,ZISLOANEDOUT,ZLOANDUE,ZBOXSETPARENT,ZEDITION,ZORIGINALTITLE "
                           + "FROM ZDVD WHERE ZUPC=? LIMIT 1;";
        }
        return databaseName;
    }

    // Collects local entries that are new or whose personal hash changed; entries left
    // in categories afterwards no longer exist locally and are flagged as removed.
    private ArrayList<DvdBackup> loadDvdHashes() {
        ArrayList<DvdBackup> result = new ArrayList<DvdBackup>();
        Cursor cursor = getDatabase().rawQuery("SELECT ZUPC, ZLocalPersonalHash, ZProfileHash FROM ZDVD;", null);

        try {
            if (cursor.moveToFirst()) {
            	do {
            		String upc = cursor.getString(0);
            		String hash = cursor.getString(1);
            		String profileHash = cursor.getString(2);
            		// findCategoryByName searches categories linearly, so this pass costs rows
            		// times entries.
            		DvdBackup item = findCategoryByName(upc);
                    if (item == null) {
                    	// A row the server does not know is sent with its local hashes.
                    	item = new DvdBackup();
                    	item.dvdId = upc;
                    	item.dvdPath = hash;
                    	item.dvdTitle = profileHash;
                        result.add(item);
                    } else {
                    	// Equal personal hashes mean no change: the entry leaves categories and is
                    	// not sent.
                    	if(item.dvdPath.equals(hash)) {
                    		this.categories.remove(item);
                    	} else {
                    		result.add(item);
                    		// An empty local hash is replaced by "_D" plus the change file's date,
                    		// so the server still receives a value that differs from its own.
                    		if(TextUtils.isEmpty(hash)) {
                    			hash = String.format("_D%s", AppContext.formatDateTime(this.getLastModified(upc)));
                    		}
                    		item.dvdPath = hash;
                    		item.dvdTitle = profileHash;
                    		this.categories.remove(item);
                    	}
                    }
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        
        // Every entry still in categories is marked through isLocal and appended after the new and
        // changed rows. The list therefore ends with the removals.
        Iterator<DvdBackup> iterator = this.categories.iterator();

        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            DvdBackup remaining = iterator.next();
            remaining.isLocal = true;
            result.add(remaining);
        }
        return result;
    }
    
    /**
     * Blocking two-step sign-in. The init request, sent with no session, returns the session id
     * and token; the sign-in request then carries the MD5 of "token;serverName". Returns true only
     * when both replies report ssrOK, and other IOExceptions reach the caller. The timeout 0x1B58
     * is 7000 ms.
     */
    final boolean autoLogin() throws IOException {
        boolean result = false;
        boolean success;
        AppContext.logMessage("doAutomaticLogin");
        this.sessionId = null;
        HttpURLConnection connection = this.openPostConnection(0x1B58, this.buildRequest( SyncCommand.sccInitSignIn ).toByteArray() );
        try {
            BinaryInputStream response = this.readResponse( connection );
            if( SyncServerResult.values()[response.readInt()] != SyncServerResult.ssrOK ) {
                return result;
            }
            this.sessionId = response.readString();
            this.sessionToken = response.readString();
        } finally {
            connection.disconnect();
        }
        ByteArrayOutputStream buffer = this.buildRequest( SyncCommand.sccSignIn );
        connection = this.openPostConnection( 0x1B58, buffer.toByteArray() );
        try {
            String passwordHash = AppContext.md5Of(String.format("%s;%s", this.sessionToken, this.serverName));
            BinaryOutputStream outStream = new BinaryOutputStream( buffer );
            outStream.writeString( passwordHash );
            outStream.close();
            try {
            	connection = this.openPostConnection( 0x1B58, buffer.toByteArray() );
          } catch (Exception ex) {
        	  return result;
          }
            success = SyncServerResult.values()[this.readResponse( connection ).readInt()] == SyncServerResult.ssrOK;
        } finally {
            connection.disconnect();
        }
        if( !success ) {
            AppContext.logMessage("doAutomaticLogin failed" );
            return result;
        }
        AppContext.logMessage( "doAutomaticLogin got OK" );
        return true;
    }

	/**
	 * Recomputes the sort number of a profile and then of each box-set parent above it; the depth
	 * limit of 1000 ends the walk if the parent links form a cycle.
	 */
	private void updateSortNumbers(String cUPC, int lilCnt) {
		int cNum = getBoxSetCollectionNumber(cUPC);
		setCollectionNumberSort(cUPC,cNum);
		String bsUPC = getBoxSetParent(cUPC);
		if((bsUPC.length() > 0) && lilCnt < 1000) { updateSortNumbers(bsUPC, lilCnt + 1); }
	}
	/**
	 * For each UPC in serverCache that is missing from masterUPCs, deletes its files and rows,
	 * then deletes the whole set again with two IN statements. Example: serverCache {A, B} and
	 * masterUPCs {A} build "('B')".
	 */
	void deleteObsoleteDVDs(HashMap serverCache, HashMap masterUPCs) {
		StringBuilder sWhere = new StringBuilder();
		for(String upc : (Set<String>) serverCache.keySet()) {
			if(masterUPCs.get(upc) == null) {
				// Quotes are doubled so the UPC stays a single SQL literal
				String safeUpc = (upc != null) ? upc.replace("'", "''") : null;
				if(sWhere.length() == 0) { sWhere.append(String.format("('%s'", safeUpc)); }
				else { sWhere.append(String.format(",'%s'", safeUpc)); }
				deleteProfile(upc,false);
			} 
		}
		if(sWhere.length() > 0) {
			sWhere.append(")");
			AppContext.logMessage("Obsolete:" + sWhere.toString());
			executeSql(String.format("DELETE FROM ZDVD WHERE ZUPC IN %s", sWhere.toString()));
			executeSql(String.format("DELETE FROM ZTagAssignment WHERE ZProfileID IN %s", sWhere.toString()));
		}
	}
	/**
	 * Cache for getSyncCommandMap.
	 */
	private static int[] collectionTypeOrdinals2;

	// Lazily built table mapping SyncCommand ordinals to switch case numbers
	static int[] getSyncCommandMap() {
		int[] arrayOfInt = collectionTypeOrdinals2;
		// Each slot is set in its own try, so a constant missing at run time leaves only its own
		// slot at 0. Ordinals without a mapping stay 0 and fall to the default branch of
		// processResponse and runNextOp. The case numbers are fixed values, not ordinals:
		// sccInitSignIn is 1 and sccSignIn is 2.
		if (arrayOfInt == null) {
			arrayOfInt = new int[SyncCommand.values().length];
			try {
				arrayOfInt[SyncCommand.sccAddUserEvent.ordinal()] = 27;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccAddUserEventMobile.ordinal()] = 63;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccCheckUpdates.ordinal()] = 19;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccEndMobileSync.ordinal()] = 58;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetActor.ordinal()] = 12;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetActors.ordinal()] = 20;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetBoxSetChildren.ordinal()] = 37;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCNCollisions.ordinal()] = 31;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollListBasic.ordinal()] = 43;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollListBasicHash.ordinal()] = 44;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollectionCategoryList.ordinal()] = 26;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollectionCount.ordinal()] = 8;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollectionCounts.ordinal()] = 15;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollectionList.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCollectionList_Plugin.ordinal()] = 25;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetConnectedClients.ordinal()] = 40;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCoverImages.ordinal()] = 46;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCreditCount.ordinal()] = 22;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCreditCounts.ordinal()] = 23;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCredits.ordinal()] = 16;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCrewMember.ordinal()] = 21;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCustomGenreList.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCustomMediaTypesMobile.ordinal()] = 54;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetCustomMediaTypes_UNUSED.ordinal()] = 39;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetDVD.ordinal()] = 10;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetDVDCoverImage.ordinal()] = 11;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetDVDLock.ordinal()] = 28;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetDVDs.ordinal()] = 45;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetDesktopConfig.ordinal()] = 50;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetFindOrAddTagTree.ordinal()] = 14;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetLocalityList.ordinal()] = 47;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetNextManualID.ordinal()] = 64;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetPCPasswordMatches.ordinal()] = 17;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetReportsInPath.ordinal()] = 65;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetRetailers.ordinal()] = 30;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetRetailersFull.ordinal()] = 48;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetServerStatus.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetStudios.ordinal()] = 24;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetSuggestedNum.ordinal()] = 32;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetTagList.ordinal()] = 7;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetThumbnail.ordinal()] = 13;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetUserList.ordinal()] = 9;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetUserPhoto.ordinal()] = 59;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccGetUsers.ordinal()] = 60;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccInitSignIn.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccMoveBoxSetChildren.ordinal()] = 34;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccReleaseDVDLock.ordinal()] = 29;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccRemotePrintURL.ordinal()] = 53;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccRemoveDVD.ordinal()] = 52;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccRunReport.ordinal()] = 66;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSelectOnClient.ordinal()] = 41;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSelectOnRemotes.ordinal()] = 18;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetDVD.ordinal()] = 33;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetDVDCovers.ordinal()] = 51;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetDisc.ordinal()] = 56;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetDueDate.ordinal()] = 38;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetNotes.ordinal()] = 55;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetRetailer.ordinal()] = 49;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetReview.ordinal()] = 35;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetTags.ordinal()] = 36;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetUser.ordinal()] = 61;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSetUserPhoto.ordinal()] = 62;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccShowWindow.ordinal()] = 42;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSignIn.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccSignOut.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				arrayOfInt[SyncCommand.sccStartMobileSync.ordinal()] = 57;
			} catch (NoSuchFieldError e) {}
			collectionTypeOrdinals2 = arrayOfInt;
		}
		return arrayOfInt;
	}
	/**
	 * Copies both blank databases from the raw resources only when collection.sqlite is missing;
	 * credits.sqlite is not checked on its own. Copy errors are only printed.
	 */
	private void createDatabaseIfMissing() {
		File fo = new File(getCollectionDbPath());
		File foc = new File(this.getCreditsDbPath());
		if(fo.exists() == false) {
			try {
				new File(this.getDataDirectory()).mkdirs();
				AppContext.logMessage("Copying a blank database in");
				AppContext.getInstance2().copyRawToFile(R.raw.collection, fo);
				AppContext.getInstance2().copyRawToFile(R.raw.credits, foc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Pixel box for each resolution, by switch case number: the first constant gives 80 x 115 and
	 * the ninth 1440 x 2025, while an unknown value gives 1 x 1.
	 */
	public static Point getImagePoint(WiFiImageResolution target) {
		Point rP;
		switch(getImageResolutionSwitchTable()[target.ordinal()]) {
		case 1:
			rP = new Point(80,115);
			break;
		case 2:
			rP = new Point(120,170);
			break;
		case 3:
			rP = new Point(180,260);
			break;
		case 4:
			rP = new Point(240,340);
			break;
		case 5:
			rP = new Point(320,450);
			break;
		case 6:
			rP = new Point(500,700);
			break;
		case 7:
			rP = new Point(640,900);
			break;
		case 8:
			rP = new Point(960,1350);
			break;
		case 9:
			rP = new Point(1440,2025);
			break;
		default:
			 rP = new Point(1,1);
			 break;
		}
		return rP;
	}
	/**
	 * Posts through post(), which uses openPostConnection, and maps the first int of the reply to
	 * SyncServerResult. The result is ssrNoConnection when no reply came back, and ssrGeneralError
	 * when the int cannot be read.
	 */
	private SyncServerResult readResult(byte[] indata,int timeout) {
		SyncServerResult rssr = SyncServerResult.ssrNoConnection;
		BinaryInputStream inStream = this.post(indata,30000);
		if(inStream != null) { //Read the response
			try {
				rssr = SyncServerResult.values()[inStream.readInt()];
			} catch (IOException e) {
				rssr = SyncServerResult.ssrGeneralError;
			}
		} 
		return rssr;
	}
	/**
	 * Signals the end of a sync step.
	 */
	private void dispatchEvent(DBSyncStep step) {
		if(this.progressListener != null) {
            this.progressListener.onItemRemoved(step);
        }
	}
	/**
	 * Header for the stream-type requests: the int 3 and streamType, then cachePath for type 0, or
	 * userName2, deviceKey and "Android" for any other type. Callers append a body, often
	 * deflated; the types used here are 0, 1, 5, 6, 7, 8 and 9.
	 */
	private ByteArrayOutputStream buildHeader(int streamType) throws IOException {
        final ByteArrayOutputStream rBaos = new ByteArrayOutputStream();
        final BinaryOutputStream lBOS = new BinaryOutputStream(rBaos);
        lBOS.writeInt(3);
        lBOS.writeInt(streamType);
        if(streamType == 0) {
            lBOS.writeCompactString(this.cachePath);
        } else { 
            lBOS.writeCompactString(this.userName2);
            lBOS.writeCompactString(this.deviceKey);
            lBOS.writeCompactString("Android");
        }
        lBOS.close();
        return rBaos;
	}
	/**
	 * Command request frame: two fixed ints, the string "1.0", the command ordinal and the session
	 * id ("" while null). Callers write their parameters after it. The ordinal goes on the wire,
	 * so the order of the SyncCommand constants is part of the protocol.
	 */
	private ByteArrayOutputStream buildRequest(SyncCommand sc) throws IOException {
		final ByteArrayOutputStream rBaos = new ByteArrayOutputStream();
		final BinaryOutputStream lBOS = new BinaryOutputStream(rBaos);
		lBOS.writeInt(6);
		lBOS.writeInt(2);
		lBOS.writeString("1.0");
		lBOS.writeInt(sc.ordinal());
		if(this.sessionId != null) { lBOS.writeString(this.sessionId); }
		else { lBOS.writeString(""); }
		lBOS.close();
		return rBaos;
	}
	private void setCollectionNumberSort(String aUPC, int colNum) {
		SQLiteStatement s = this.compileSql("UPDATE ZDVD SET ZCollectionNumberSort=? WHERE ZUPC=?;");
		try {
			s.bindLong(1, colNum);
			s.bindString(2, aUPC);
			s.execute();
		} finally {
			s.close();
		}
	}
	/**
	 * Requests the basic list for the given UPCs (their count, then each as a string) with a 30 s
	 * timeout. A build failure reports ssrGeneralError to the listener.
	 */
	void fetchBasicCollection(ArrayList dvds, CollectionListener listener) {
		ByteArrayOutputStream baos;
		try {
			baos = this.buildRequest(SyncCommand.sccGetCollListBasic);
			final BinaryOutputStream oBS = new BinaryOutputStream(baos);
			oBS.writeInt(dvds.size());
			String eStr;
			Iterator it = dvds.iterator();
			while(it.hasNext()) { 
				eStr = (String)it.next();
				oBS.writeString(eStr);
			}
			oBS.close();
			new CollectionUpdateTask(this, SyncCommand.sccGetCollListBasic, listener, baos.toByteArray()).execute(30000);
		} catch (IOException e) {
			listener.onCollectionItemChanged(SyncCommand.sccGetCollListBasic, SyncServerResult.ssrGeneralError);
		}
	}
	
	/**
	 * Makes sure each user named in the profile's events exists. A new user gets age 18 and is
	 * enabled for a watched event or made visible otherwise. An existing user is enabled by a
	 * watched event, or made visible by a borrow or a return. The users file is saved only when
	 * something changed, and save errors are dropped.
	 */
	private void mergeUserEvents(DVDProfile dvdf) {
		boolean forceSave = false;
        for(DVDEvent de : (ArrayList<DVDEvent>) dvdf.events) {
        	// Users are matched by first and last name only; phone and email are copied
        	// when a new user is made but are not compared.
        	DVDUser du = getDvdProfile().findUser(de.user.firstName, de.user.lastName);
        	if(du == null) {
        		du = new DVDUser();
    			du.firstName = de.user.firstName;
    			du.lastName = de.user.lastName;
    			du.phone = de.user.phone;
    			du.email = de.user.email;
    			du.age = 18; 
    			if(de.eventType == DVDEventType.DVDEventWatched) { du.enabled = true; }
    			else { du.visible = true;  }
    			this.getDvdProfile().users.add(du);
    			forceSave = true;
        	} else if(de.eventType == DVDEventType.DVDEventWatched && du.enabled == false) {
				du.enabled = true;
				forceSave = true;
			} else if(du.visible == false && (de.eventType == DVDEventType.DVDEventBorrowed || de.eventType == DVDEventType.DVDEventReturned)) {
				du.visible = true;
				forceSave = true;
			}
        }
        if(forceSave) { try {
								this.getDvdProfile().saveToFile(getUsersPath());
							} catch (IOException ex) {}
		}
	}
	
	public ArrayList itemList;

	public int syncRetryCount;
	private static int[] commandOrdinalMap;

	// Encodes the profile's feature flags as two-digit codes, each followed by a semicolon.
	private String buildFlagString(DVDProfile profile) {
		// Example: deleted scenes and a trailer give "01;03;", and a profile with no flags gives
		// "".
		StringBuilder res = new StringBuilder();
		if (profile.hasDeletedScenes) {
			res.append(String.format("%02d;", 1));
		}
		if (profile.hasBloopers) {
			res.append(String.format("%02d;", 2));
		}
		if (profile.hasTrailer) {
			res.append(String.format("%02d;", 3));
		}
		if (profile.hasBonusTrailers) {
			res.append(String.format("%02d;", 4));
		}
		if (profile.hasMakingOf) {
			res.append(String.format("%02d;", 5));
		}
		if (profile.hasProductionNotes) {
			res.append(String.format("%02d;", 6));
		}
		if (profile.hasInterviews) {
			res.append(String.format("%02d;", 7));
		}
		if (profile.hasStoryboards) {
			res.append(String.format("%02d;", 8));
		}
		if (profile.hasPhotoGallery) {
			res.append(String.format("%02d;", 9));
		}
		if (profile.hasSceneAccess) {
			res.append(String.format("%02d;", 10));
		}
		if (profile.hasGame) {
			res.append(String.format("%02d;", 11));
		}
		if (profile.hasMultiAngle) {
			res.append(String.format("%02d;", 12));
		}
		if (profile.hasBluRayLive) {
			res.append(String.format("%02d;", 13));
		}
		if (profile.hasDigitalCopy) {
			res.append(String.format("%02d;", 14));
		}
		if (profile.hasDvdRomContent) {
			res.append(String.format("%02d;", 15));
		}
		if (profile.hasClosedCaptions) {
			res.append(String.format("%02d;", 16));
		}
		if (profile.hasThx) {
			res.append(String.format("%02d;", 17));
		}
		if (profile.hasMusicVideos) {
			res.append(String.format("%02d;", 18));
		}
		if (profile.hasPip) {
			res.append(String.format("%02d;", 19));
		}
		return res.toString();
	}

	/**
	 * Order matters: the hashes of profiles with change files are cleared first, so
	 * updateHashesInDb recomputes them along with any other empty ones. The locality list is
	 * fetched next, and then the collection sync runs.
	 */
	void runHashSync(ListChangeListener listener) {
		AppContext.logMessage("clearHashesForDVDsWithChanges starting");
		clearDvdHashes();
		AppContext.logMessage("updateHashesInDB starting");
		updateHashesInDb();
		AppContext.logMessage("downloadLocalityList starting");
		downloadLocalityList();
		AppContext.logMessage("doDPOCustCollDownload starting");
		synchronize(listener);
	}

	/**
	 * Sends the active collection's data under stream type 8 as a deflated body. The reply is not
	 * read; an IOException reports onRangeChanged(9, 2).
	 */
	private void uploadProfile(ListChangeListener listener) {
		try {
			ByteArrayOutputStream buildHeader = buildHeader(8);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DeflaterOutputStream deflateOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
			BinaryOutputStream binaryOutputStream2 = new BinaryOutputStream(deflateOutputStream);
			AppContext.getActiveCollection().writeTo(binaryOutputStream2);
			binaryOutputStream2.close();
			deflateOutputStream.close();
			byteArrayOutputStream.close();
			AppContext.copyStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), buildHeader);
			postRequest(String.format("%sdvdpro/MyProfiler/Synchronize.aspx", "http://www.vendor.example/"), buildHeader.toByteArray(), 30000);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onRangeChanged(9, 2);
		}
	}

	/**
	 * Recomputes the missing hashes before the upload.
	 */
	void updateHashesAndUpload(ListChangeListener listener) {
		updateHashesInDb();
		uploadProfile(listener);
	}

	/**
	 * Compares the local rows with the server list in categories and applies the result: profiles
	 * that exist only locally are deleted, and the rest are queued in displayedDvds.
	 */
	void saveCollectionList(ListChangeListener listener) {
		ArrayList list = AppContext.getActiveDatabase().findStaleEntries();
		AppContext.getActiveDatabase().setDisplayedDvds(list);
	}

	/**
	 * Sends the entries from loadDvdHashes in batches of batchSize, and only the last batch has
	 * filterReset set. Example: 95 entries with batchSize 40 are sent at indexes 39, 79 and 94 and
	 * report 41, 83 and 98 percent. With no entries, one empty batch is sent with the flag set, so
	 * the server still returns its pending list.
	 */
	private void uploadCollectionInBatches(ListChangeListener listener) {
		ArrayList dvdHashes = loadDvdHashes();
		ArrayList list = new ArrayList();
		int listSize = dvdHashes.size();
		if (listSize == 0) {
			syncWithServer(list, true, listener);
		} else {
			for (int iSubset = 0; iSubset < listSize; iSubset++) {
				list.add((DvdBackup) dvdHashes.get(iSubset));
				if (list.size() == batchSize || iSubset == listSize - 1) {
					syncWithServer(list, iSubset == listSize - 1, listener);
					list = new ArrayList();
					listener.onItemMoved(SyncPhase.UploadProfiles, (iSubset * 100) / listSize);
				}
			}
		}
	}

	/**
	 * Uploads deletedDvds in groups of pendingBatchSize: 45 UPCs with a size of 20 go as 20, 20
	 * and 5. An empty list sends nothing.
	 */
	private void submitPendingLists(ListChangeListener listener) {
		ArrayList list = new ArrayList();
		int listSize = deletedDvds.size();
		for (int iSubset = 0; iSubset < listSize; iSubset++) {
			list.add((String) deletedDvds.get(iSubset));
			if (list.size() == pendingBatchSize || iSubset == listSize - 1) {
				uploadProfiles(listener, list);
				list = new ArrayList();
			}
		}
	}

	// The UploadProfiles phase: the profile hashes go up in batches, then the profiles that the
	// server asked for.
	void uploadProfiles(ListChangeListener listener) {
		uploadCollectionInBatches(listener);
		submitPendingLists(listener);
	}

	/**
	 * Requests the hash list with a 20 s timeout; a build failure reports ssrGeneralError.
	 */
	private void requestBasicHashes(CollectionListener listener) {
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			byteArrayOutputStream = buildRequest(SyncCommand.sccGetCollListBasicHash);
			new CollectionUpdateTask(this, SyncCommand.sccGetCollListBasicHash, listener, byteArrayOutputStream.toByteArray()).execute(new Integer[]{20000});
		} catch (IOException unused) {
			listener.onCollectionItemChanged(SyncCommand.sccGetCollListBasicHash, SyncServerResult.ssrGeneralError);
		}
	}

	/**
	 * Lists the Images directory once into a lowercase set and queues every UPC that has no
	 * "<upc>f.jpg". Each queued cover is then downloaded by clearImageHash, stopping early when
	 * busy. The progress loop runs only over missing covers, so no division happens when nothing
	 * is missing.
	 */
	void downloadMissingCovers(ListChangeListener listener) {
		int progress = 0;
		ArrayList upcs = getUpcs();
		ArrayList missing = new ArrayList();
		AppContext.logMessage("starting check for available cover images, " + upcs.size());
		AppContext.startTimer();
		File imagesDir = new File(getImagesDir());
		String[] files = imagesDir.list();
		HashSet set = new HashSet();
		for (String file : files) {
			set.add(file.toLowerCase());
		}
		Iterator iterator = upcs.iterator();
		while (iterator.hasNext()) {
			String upc = (String)iterator.next();
			if (!set.contains(String.format("%sf.jpg", upc.toLowerCase()))) {
				missing.add(upc);
			}
		}
		AppContext.logElapsed();
		int count = missing.size();
		iterator = missing.iterator();
		while (iterator.hasNext() && !isBusy()) {
			clearImageHash((String)iterator.next());
			progress++;
			listener.onItemMoved(SyncPhase.DownloadImages, (progress * 100) / count);
		}
	}

	/**
	 * Downloads the high-quality cover, saves it under the images directory and rebuilds the
	 * thumbnail. Returns true only when the download returned at least one byte.
	 */
	public boolean clearImageHash(String upc) {
		byte[] imageBytes = AppContext.downloadBytes(DvdRecord.getHighQualityImageUrl(upc));
		DvdRecord.saveImagesTo(imageBytes, upc, getImagesDir());
		updateThumbnail(upc, true);
		return imageBytes.length > 0;
	}

	/**
	 * True when hasCollectionFiles finds pending changes, or when the user manager reports pending
	 * changes.
	 */
	public boolean hasChanges() {
		return hasCollectionFiles() || getDvdProfile().hasPendingChanges();
	}

	/**
	 * Each file in Changes is named after a UPC; clearing that row's local hash makes
	 * updateHashesInDb recompute it.
	 */
	public void clearDvdHashes() {
		File[] files = new File(getChangesDir()).listFiles();
		if (files != null) {
			for (File file : files) {
				String upc = AppContext.stripExtension(file.getName());
				clearLocalPersonalHash(upc);
			}
		}
	}

	/**
	 * Deletes every file in the Changes directory; any error is ignored.
	 */
	public void clearCoverCache() {
		try {
			File[] files = new File(getChangesDir()).listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void downloadLocalityList() {
		AppContext.downloadFile(String.format("%sappdata/dvdpro/localities.xod", "http://www.vendor.example/"), AppContext.getInstance2().localitiesPath);
	}

	/**
	 * Hashes every row whose personal or profile hash is empty or null, the personal ones first; a
	 * row can be in both lists. Progress goes out every 20 rows: with 30 personal and 10 profile
	 * rows, 40 in all, it reports 0.5 and then 1.0. The cursor is read in full before any update
	 * runs.
	 */
	public void updateHashesInDb() {
		reportStep(DBSyncStep.DBSyncProgressStepScanningCollection);
		Cursor cursor;
		ArrayList needPersonalHash = new ArrayList();
		ArrayList needProfileHash = new ArrayList();
		cursor = getDatabase().rawQuery("SELECT ZUPC, ZLocalPersonalHash, ZProfileHash FROM ZDVD WHERE (ZLocalPersonalHash='') OR (ZProfileHash='') OR (ZLocalPersonalHash IS NULL) OR (ZProfileHash IS NULL);", null);
		if (cursor.moveToFirst()) {
			do {
				String upc = cursor.getString(0);
				String personalHash = cursor.getString(1);
				String profileHash = cursor.getString(2);
				if (TextUtils.isEmpty(personalHash)) {
					needPersonalHash.add(upc);
				}
				if (TextUtils.isEmpty(profileHash)) {
					needProfileHash.add(upc);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		int iBaseCount = needPersonalHash.size();
		int iTotal = iBaseCount + needProfileHash.size();
		int iCount = 0;
		Iterator iterator = needPersonalHash.iterator();
		while (iterator.hasNext()) {
			updateProfileHash((String)iterator.next(), true);
			++iCount;
			if ((iCount % 20) == 0) {
				reportProgress((float)iCount / (float)iTotal);
			}
		}
		iterator = needProfileHash.iterator();
		while (iterator.hasNext()) {
			updateProfileHash((String)iterator.next(), false);
			++iCount;
			if ((iCount % 20) == 0) {
				reportProgress((float)iCount / (float)iTotal);
			}
		}
	}

	/**
	 * Sorts the local rows against the server list for download. A row unknown to the server
	 * becomes a DvdBackup with isLocal set, marked for deletion; a row with a matching hash is
	 * removed from categories; a row with a different hash stays there. The remaining categories
	 * entries, new or changed on the server, are then appended.
	 */
	public ArrayList findStaleEntries() {
		ArrayList list = new ArrayList();
		SQLiteDatabase database = getDatabase();
		String query = "SELECT ZUPC, ZLocalPersonalHash FROM ZDVD;";
		Cursor c = database.rawQuery(query, null);
		if (c.moveToFirst()) {
			do {
				String upc = c.getString(0);
				String localPersonalHash = c.getString(1);
				DvdBackup backup = findCategoryByName(upc);
				if (backup == null) {
					DvdBackup skipItem = new DvdBackup();
					skipItem.dvdId = upc;
					skipItem.isLocal = true;
					list.add(skipItem);
					AppContext.logMessage("No match, queue for delete");
				} else if (!backup.dvdPath.equals(localPersonalHash)) {
					AppContext.logMessage("Different, queue for download");
				} else {
					categories.remove(backup);
				}
			} while (c.moveToNext());
		}
		c.close();
		AppContext.logMessage("After processing, list contains " + categories.size() + " entries");
		for (DvdBackup tempBackup : (ArrayList<DvdBackup>) categories) {
			list.add(tempBackup);
		}
		return list;
	}

	/**
	 * Loads Users.dat once; a missing or unreadable file leaves an empty manager.
	 */
	public DVDUserManager getDvdProfile() {
		if (dvdInfo == null) {
			dvdInfo = new DVDUserManager();
			if (new File(getUsersPath()).exists()) {
				try {
					dvdInfo.loadFromFile(getUsersPath());
				} catch (IOException ignored) {
				}
			}
		}
		return dvdInfo;
	}

	/**
	 * Loads CustomGenres.dat once; processResponse clears the cache after a new file arrives.
	 */
	public CollectionTagList getCollectionHolder() {
		if (collectionGroup == null) {
			collectionGroup = new CollectionTagList();
			collectionGroup.loadFromFile(getCustomGenresPath());
		}
		return collectionGroup;
	}

	public void saveCollection() {
		if (collectionGroup != null) {
			collectionGroup.saveToFile(getCustomGenresPath());
		}
	}

	/**
	 * Drops the cached desktop settings so that the next getCollectionInfo call loads them again.
	 */
	public void resetCollectionCache() {
		collectionSort = null;
	}

	public DisplaySettings getCollectionInfo() {
		if (collectionSort == null) {
			collectionSort = new DisplaySettings();
			if (new File(getDesktopConfigPath()).exists()) {
				try {
					collectionSort.loadFromFile(getDesktopConfigPath());
				} catch (IOException ignored) {
				}
			}
		}

		return collectionSort;
	}

	/**
	 * Not cached: each call reads Retailers.dat again, or returns an empty list when the file is
	 * missing.
	 */
	public CollectionItemList loadCollectionData() {
		CollectionItemList collectionItemList = new CollectionItemList();
		if (new File(getRetailersPath()).exists()) {
			collectionItemList.loadFromFile(getRetailersPath());
		}

		return collectionItemList;
	}

	public ItemRecordList getCollectionSettings() {
		if (collectionFilter == null) {
			collectionFilter = new ItemRecordList();
			if (new File(getExcludedPath()).exists()) {
				try {
					collectionFilter.loadFromFile(getExcludedPath());
				} catch (IOException ignored) {
				}
			}
		}

		return collectionFilter;
	}

	/**
	 * Creates a change entry and registers it with the global change log; the log reaches disk
	 * only through loadSettings.
	 */
	public CollectionChange createMediaList() {
		CollectionChange collectionChange = new CollectionChange();
		getSettings().addChange(collectionChange);
		return collectionChange;
	}

	public ChangeLog2 getSettings() {
		if (currentSync == null) {
			currentSync = new ChangeLog2();
			if (new File(getGlobalChangesPath()).exists()) {
				try {
					currentSync.loadFromFile(getGlobalChangesPath());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return currentSync;
	}

	/**
	 * Writes the global change log to Global.chg.
	 */
	public void loadSettings() {
		try {
			getSettings().saveToFile(getGlobalChangesPath());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes Global.chg and drops the cached log, so the next getSettings call starts empty.
	 */
	public void deleteSettings() {
		new File(getGlobalChangesPath()).delete();
		currentSync = null;
	}

	/**
	 * Synchronized lazy load of CustomMediaTypes.dat; without the file, the standard types are
	 * added instead. clearTagCache drops this cache.
	 */
	public CustomMediaTypeList getCustomMediaTypeList() {
		synchronized (this) {
			if (collectionIndex2 == null) {
				collectionIndex2 = new CustomMediaTypeList();
				File file = new File(getMediaTypesPath());
				if (file.exists()) {
					try {
						collectionIndex2.loadFromFile(getMediaTypesPath());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else {
					collectionIndex2.addStandardTypes();
				}
			}
			return collectionIndex2;
		}
	}

	/**
	 * Case numbers are ordinal + 1, so cases 2, 3 and 4 are the second to fourth ConnectionType
	 * constants; anything else gets the default label.
	 */
	public void updateConnectionLabel() {
		switch (getConnectionOrdinals()[connectionType.ordinal()]) {

			case 2:
				userName = AppContext.getString2(R.string.local_collection);
				break;
			case 3:
				userName = AppContext.getString2(R.string.dvd_profiler_online);
				break;
			case 4:
				userName = customLabel;
				break;
			default:
				userName = AppContext.getString2(R.string.default_);
				break;
		}
	}

	/**
	 * Blocking request that returns null on any failure or a non-OK result.
	 */
	public String getNextManualId() {
		String string = null;
		try {
			BinaryInputStream inputStream = post(buildRequest(SyncCommand.sccGetNextManualID).toByteArray(),
					30000);
			if (!(inputStream == null || SyncServerResult.values()[inputStream.readInt()] !=
					SyncServerResult.ssrOK)) {
				string = inputStream.readString();
			}
		} catch (IOException ignored) {
		}
		return string;
	}

	/**
	 * Collects each country id of 0 or more once from the three country columns of the selected
	 * rows, then sorts them with CountryOfOriginIdComparator.
	 */
	public ArrayList getCountriesOfOrigin() {
		ArrayList list = new ArrayList();
		HashSet set = new HashSet();
		SQLiteDatabase database = getDatabase();
		AppContext.getActiveCollection().refreshSelection();
		String format = String.format("SELECT ZCountryOfOrigin, ZCountryOfOrigin2, ZCountryOfOrigin3 FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZCOOName;",
				AppContext.getActiveCollection().getSelectedTypesList());
		String queryText = format;
		Cursor iCursor = database.rawQuery(queryText, null);
		if (iCursor.moveToFirst()) {
			do {
				for (int i = 0; i < 3; i++) {
					Integer thisId = iCursor.getInt(i);
					if (thisId >= 0 && !set.contains(thisId)) {
						list.add(thisId);
						set.add(thisId);
					}
				}

			} while (iCursor.moveToNext());
		}
		iCursor.close();
		Collections.sort(list, new CountryOfOriginIdComparator());
		return list;
	}

	/**
	 * Each tag comes back with its ROWID in sortOrder and its full path in label, ordered by path.
	 */
	public ArrayList getTags() {
		ArrayList dVDCategoryList = new ArrayList();
		SQLiteDatabase database = this.getDatabase();
		String queryText = "SELECT ROWID, ZTagPathAndName FROM ZTags ORDER BY ZTagPathAndName;";
		Cursor iCursor = database.rawQuery(queryText, null);
		if (iCursor.moveToFirst()) {
			do {
				DVDCategory dVDCategory = new DVDCategory();
				dVDCategory.sortOrder = iCursor.getInt(0);
				dVDCategory.label = iCursor.getString(1);
				dVDCategoryList.add(dVDCategory);
			} while (iCursor.moveToNext());
		}
		iCursor.close();
		return dVDCategoryList;
	}

	public boolean hasHdDvd() {
		return hasCollectionMatching("ZMediaTypeHDDVD");
	}

	public boolean hasBluRay() {
		return hasCollectionMatching("ZMediaTypeBD");
	}

	/**
	 * Rows are ordered by year, so each decade is added once, when it is first reached: 1987 and
	 * 1989 both give 1980.
	 */
	public ArrayList getDecades() {
		int iLastDecade = -1;
		ArrayList list = new ArrayList();
		AppContext.getActiveCollection().refreshSelection();
		String query = String.format("SELECT ZProductionYear FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZProductionYear;",
				AppContext.getActiveCollection().getSelectedTypesList());
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				int iDecade = (cursor.getInt(0) / 10) * 10;
				if (iDecade > iLastDecade) {
					list.add(iDecade);
					iLastDecade = iDecade;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Walks the UPCs that start with M, ordered by length and then by text (M0, M1, ..., M9, M10),
	 * and returns the first missing number. With M0, M1 and M3 it returns M2; with none it returns
	 * M0.
	 */
	public String getNextMiscUpc() {
		int iLetter = 0;
		Cursor c = getDatabase().rawQuery("SELECT ZUPC FROM ZDVD WHERE ZUPC LIKE 'M%%' ORDER BY LENGTH(ZUPC), ZUPC;", null);
		try {
			if (c.moveToFirst()) {
				do {
					String letter = String.format("M%d", iLetter);
					if (letter.equals(c.getString(0))) {
						iLetter++;
					} else {
						return letter;
					}
				} while (c.moveToNext());
			}
			return String.format("M%d", iLetter);
		} finally {
			c.close();
		}
	}

	/**
	 * name is the table to search. A match replaces the content of upcList with the stored
	 * bracketed UPC list; -1 means no match and leaves upcList as it was.
	 */
	public int findCreditIdWithBirthYear(SQLiteDatabase database, String name, String givenName, String surName, int birthYear, StringBuilder upcList) {
		int creditId = -1;
		Cursor c = database.rawQuery(String.format("SELECT CreditID, UPCs FROM %s WHERE SurName=? COLLATE NOCASE AND GivenName=? COLLATE NOCASE AND BirthYear=? LIMIT 1;", name),
				new String[]{surName, givenName, String.format("%d", birthYear)});
		if (c.moveToFirst()) {
			creditId = c.getInt(0);
			upcList.setLength(0);
			upcList.append(c.getString(1));
		}
		c.close();
		return creditId;
	}

	/**
	 * Works like findCreditIdWithBirthYear but ignores the birth year, and appends the UPC list
	 * instead of replacing it.
	 */
	public int findCreditId(SQLiteDatabase database, String entityName, String givenName, String surName, StringBuilder upcList) {
		int creditId = -1;
		Cursor c = database.rawQuery(String.format("SELECT CreditID, UPCs FROM %s WHERE SurName=? COLLATE NOCASE AND GivenName=? COLLATE NOCASE LIMIT 1;", entityName),
				new String[]{surName, givenName});
		if (c.moveToFirst()) {
			creditId = c.getInt(0);
			upcList.append(c.getString(1));
		}
		c.close();
		return creditId;
	}

	/**
	 * CollectionTypeNone asks for the total over the categories; other types use the cached
	 * counts, or 0 when absent.
	 */
	public int getCollectionCount(CollectionType collectionType) {
		if (collectionType.equals(CollectionType.CollectionTypeNone)) {
			return countCollectionItems();
		}
		return collectionCounts.containsKey(collectionType) ? ((Integer)collectionCounts.get(collectionType)).intValue() : 0;
	}

	/**
	 * Finds the lowest collection number that no other row uses (excludedNumber is the UPC to
	 * leave out) and that getCollectionSettings does not report. Example: used numbers 1, 2 and 5
	 * give 3; if 3 and 4 are reported, the walk passes 5 and gives 6. With showCoverArt, the
	 * numbers of all types count and hasValue is asked; otherwise only collectionType's numbers
	 * count and hasEntry is asked. Returns 0 when the category is missing or not owned or shown.
	 */
	public int findFirstFreeNumber(CollectionType collectionType, String excludedNumber) {
		int iExpected = 1;
		boolean done = false;
		CollectionCategory collectionCategory = AppContext.getActiveCollection().findCategory(collectionType);
		if (collectionCategory == null || !collectionCategory.isOwnedOrShown()) {
			return 0;
		}
		String query = getCollectionInfo().showCoverArt ? "SELECT ZCollectionNumber FROM ZDVD WHERE ZCollectionNumber > 0 AND (ZUPC <> ?) ORDER BY ZCollectionNumber;" : String.format("SELECT ZCollectionNumber FROM ZDVD WHERE ZCollectionNumber > 0 AND ZCollectionType = %d AND (ZUPC <> ?) ORDER BY ZCollectionNumber;", collectionType.ordinal());
		Cursor cursor = AppContext.getActiveDatabase().getDatabase().rawQuery(query, new String[]{excludedNumber});
		try {
			if (cursor.moveToFirst()) {
				do {
					int iFound = cursor.getInt(0);
					while (iFound > iExpected) {
						if (getCollectionInfo().showCoverArt) {
							if (!getCollectionSettings().hasValue(iExpected)) {
								done = true;
								break;
							}
						} else if (!getCollectionSettings().hasEntry(iExpected, collectionType)) {
							done = true;
							break;
						}
						iExpected++;
					}
					if (done) {
						break;
					}
					iExpected = iFound + 1;
				} while (cursor.moveToNext());
				return iExpected;
			}
			return iExpected;
		} finally {
			cursor.close();
		}
	}

	// Part of the collection sync class: bitmap and image lookup, the web service
	// requests that send user events, discs and reviews, and the database writes
	// for credits and dates.
    
    public String responseText;    

    /**
     * Persisted by writeSettings.
     */
    public int recordCount = 0;
        
    /**
     * Decodes the cover file at a sample size for width x height, after a pass that reads only the
     * bounds, and returns null when the file is missing. With a banner code other than -100, a
     * banner bitmap is scaled to the cover's width and drawn above it, so the result is taller. A
     * 400 x 40 banner on a 200 x 300 cover becomes 20 pixels high, and the result is 200 x 320.
     */
    public Bitmap getCoverBitmap(String upc, boolean front, int width, int height) {
        Bitmap bitmap = null;
        String imagePath = getImageFile(upc, front);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap cover = null;
        File f = new File(imagePath);
        if (f.exists()==true)
            cover = BitmapFactory.decodeFile(imagePath, options);
        
        if (cover!=null) {
            CoverBanner banner = CoverBanner.values()[AppContext.getPrefInt("MediaBanners", CoverBanner.CoverBannerAuto.ordinal())];
            // -100 means no banner, -1 to -5 are the built-in media types
            int mediaTypeID = -100; 
            // Auto uses the stored banner code of that side, On uses the media type code for the
            // front only, and any other setting keeps -100.
            if (banner.equals(CoverBanner.CoverBannerAuto))                                            
                mediaTypeID = getBannerId(upc, front);
            else if (banner.equals(CoverBanner.CoverBannerOn))   
                mediaTypeID = front?getMediaTypeCode(upc):-100;                

            if (mediaTypeID==-100) {
                bitmap = cover;
            } else {
                
                boolean retrieveInternally;
                Bitmap mediaTypeBitmap = null;
                // Local-only collections use the built-in banners; the others try the custom media
                // type icon first and fall back to the built-ins when it has none.
                if (connectionType.equals(ConnectionType.ConnectionTypeLocalOnly))       
                    retrieveInternally = true;
                else {
                    CustomMediaTypeList mediaTypeList = getCustomMediaTypeList();                    
                    mediaTypeBitmap = mediaTypeList.getIconById(mediaTypeID);
                    if (mediaTypeBitmap!=null) {
                        retrieveInternally = false;
                    } else
                        retrieveInternally = true;
                }
                
                if (retrieveInternally) {
     
                    switch(mediaTypeID) {        

                        case -1:
                            mediaTypeBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.banner_dvd);                        
                            break;

                        case -3:
                            mediaTypeBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.banner_bluray);
                            break;

                        case -2:
                            mediaTypeBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.banner_hddvd);
                            break;

                        case -5:
                            mediaTypeBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.banner_bluray_dvd);
                            break;                                                    

                        case -4:
                            mediaTypeBitmap = AppContext.getInstance2().decodeRawBitmap(R.drawable.banner_hddvd_dvd);
                            break;                               

                        default:
                            mediaTypeBitmap = null;
                            break;
                    }                    
                }
                
                // A code with no built-in banner leaves the cover unchanged.
                if (mediaTypeBitmap==null) {
                    bitmap = cover;
                } else {
                    int bitmapWidth = mediaTypeBitmap.getWidth();
                    int bitmapHeight = mediaTypeBitmap.getHeight();
                    int coverWidth = cover.getWidth();
                    int coverHeight = cover.getHeight();
                    float aspectRatio = ((float)bitmapHeight)/((float)bitmapWidth);
                    int newHeight = (int)(aspectRatio*coverWidth);
                    bitmap = Bitmap.createBitmap(coverWidth, coverHeight + newHeight, Bitmap.Config.ARGB_8888);                
                    Paint p = new Paint();
                    Canvas canvas = new Canvas(bitmap);  
                    canvas.drawBitmap(Bitmap.createScaledBitmap(mediaTypeBitmap, coverWidth, newHeight, true), 0, 0, p);
                    canvas.drawBitmap(cover, 0, newHeight, p);
                }
            }
        } 
        return bitmap;
    }      

    /**
     * Decodes the thumbnail. When it is missing and checkNetwork is set, builds it with
     * updateThumbnail from the stored cover and decodes again; the result may be null.
     */
    public Bitmap getBitmap(String upc, boolean front, boolean checkNetwork) {
        String imagePath = getImagePath(upc, front);
        Bitmap b = BitmapFactory.decodeFile(imagePath);        
        if (b==null && checkNetwork) {
            updateThumbnail(upc, front);
            b = BitmapFactory.decodeFile(imagePath); 
        }
        return b;
    }    
    
    /**
     * Reads one credit from the cast or crew table of the credits database; BirthYear goes into
     * creditOrder and the UPC list into bracketedTag. Returns null when the id is not found.
     */
    public Credit getCastMember(int creditId, boolean cast){
        String table = cast? "CastMembers":"CrewMembers";
        SQLiteDatabase db = getReadDatabase();                
        Cursor cursor = db.rawQuery(String.format("SELECT GivenName, SurName, BirthYear, UPCs FROM %s WHERE CreditID=? LIMIT 1;", table), new String[] {String.format("%d", creditId)});
        Credit credit=null;
        if (cursor.moveToFirst()) {       
            credit = new Credit();            
            credit.firstName = cursor.getString(0);
            credit.lastName = cursor.getString(1);
            credit.creditOrder = cursor.getShort(2);
            credit.bracketedTag = cursor.getString(3);
        }
        cursor.close();
        return credit;
    }

    /**
     * Sends the event as the UPC, the event type ordinal as one byte, the date, the notes, the
     * pair count and the key/value strings. values must hold at least as many items as keys; any
     * exception gives ssrGeneralError.
     */
    public SyncServerResult addUserEvent(String upc, DVDEventType eventType, ArrayList<String> keys, ArrayList<String> values, Date date, String notes){        
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccAddUserEventMobile);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);
            byte eventTypeByte = (byte)eventType.ordinal();
            binaryOutputStream.writeByte(eventTypeByte);
            binaryOutputStream.writeDate(date);
            binaryOutputStream.writeString(notes);
            binaryOutputStream.writeInt(keys.size());
            for (int i=0; i<keys.size() ; i++) {
                String key = keys.get(i);
                String value = values.get(i);
                binaryOutputStream.writeString(key);
                binaryOutputStream.writeString(value);
            }
            byte[] messageBytes = byteArrayOutputStream.toByteArray();
            return readResult(messageBytes, 30);
        } catch (Exception e){
            return SyncServerResult.ssrGeneralError;
        }
    }

    /**
     * Sends the full profile after two flags and two fixed ints; the profile comes from
     * loadDvdRecord with its personal data and pending changes.
     */
    public SyncServerResult setDvd(String upc, String dvdProfileFilename){        
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetDVD);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            
            DVDProfile profile = loadDvdRecord(upc, false);            
            binaryOutputStream.writeBoolean(true);
            binaryOutputStream.writeBoolean(false);
            binaryOutputStream.writeInt(0);
            binaryOutputStream.writeInt(65536);
            profile.writeProfile(binaryOutputStream);
            
            byte[] messageBytes = byteArrayOutputStream.toByteArray();
            return readResult(messageBytes, 30);
        } catch (Exception e){
            return SyncServerResult.ssrGeneralError;
        }
    }    
    
    public SyncServerResult setDueDate(String upc, Date dueDate){        
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetDueDate);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);
            binaryOutputStream.writeDate(dueDate);      
            byte[] messageBytes = byteArrayOutputStream.toByteArray();
            return readResult(messageBytes, 30);
        } catch (Exception e){
            return SyncServerResult.ssrGeneralError;
        }
    }

    /**
     * The four shorts are written as ints.
     */
    public SyncServerResult setReview(String upc, short version, short disc, short average, short count){
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetReview);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);
            binaryOutputStream.writeInt(version);
            binaryOutputStream.writeInt(disc);
            binaryOutputStream.writeInt(average);
            binaryOutputStream.writeInt(count);            
            byte[] messageBytes = byteArrayOutputStream.toByteArray();
            return readResult(messageBytes, 30);
        } catch (Exception e){
            return SyncServerResult.ssrGeneralError;
        }
    }
    
    /**
     * The slot, personal text, price and date follow only when the disc is not removed.
     */
    public SyncServerResult setDisc(String upc, short discIndex, boolean isRemoved, String slot, String personalText, String pricePaid, String purchaseDate){
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetDisc);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);            
            binaryOutputStream.writeShort(discIndex);
            binaryOutputStream.writeBoolean(isRemoved);
            if (isRemoved==false) {
                binaryOutputStream.writeString(slot);
                binaryOutputStream.writeString(personalText);
                binaryOutputStream.writeString(pricePaid);
                binaryOutputStream.writeString(purchaseDate);
            }
            byte[] messageBytes = byteArrayOutputStream.toByteArray();
            return readResult(messageBytes, 30);
        } catch (Exception e){
            return SyncServerResult.ssrGeneralError;
        }
    }

    /**
     * Posts data to the service URL for serverUri and returns the whole reply buffered in memory.
     * Returns null on a non-200 status, after logging the error body, or on an I/O error.
     * timeOutSeconds goes straight to setReadTimeout, which counts milliseconds, and callers pass
     * values such as 30000; no connect timeout is set.
     */
    public BinaryInputStream postRequest(String serverUri, byte[] data, int timeOutSeconds) {
        try {
            URL url = new URL(AppContext.serviceUrl(serverUri));
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection(); 
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true); 
            httpUrlConnection.setRequestProperty("User-Agent", "DVDProfiler"); 
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setReadTimeout(timeOutSeconds);
            httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));

            OutputStream streamOut = httpUrlConnection.getOutputStream();
            streamOut.write(data);
            streamOut.close();

            int responseCode = httpUrlConnection.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK) {
                InputStream streamIn = new BufferedInputStream(httpUrlConnection.getInputStream());             
                int contentLength = httpUrlConnection.getContentLength();
              
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int read;
                int totalRead = 0;
                byte[] buffer = new byte[2048];
                while((read=streamIn.read(buffer)) > 0) {
                    byteOut.write(buffer, 0, read);
                    totalRead += read;
                } 
                byteOut.close();         
                
                ByteArrayInputStream inputStream = new ByteArrayInputStream(byteOut.toByteArray());
                BinaryInputStream binaryInputStream = new BinaryInputStream(inputStream);
                return binaryInputStream;                
            } else {
                AppContext.logMessage("responseCode: "+responseCode);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getErrorStream()));
                String line = reader.readLine();
                while(line!=null) {                    
                    AppContext.logMessage(line);
                    line = reader.readLine();
                }
            }
        } catch (MalformedURLException e) {            
            e.printStackTrace();
        } catch (IOException e) {            
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Like postRequest, but goes through openPostConnection (the lastSyncHash host) and returns
     * null on any failure. The reply is buffered, so it can still be read after the disconnect.
     */
    public BinaryInputStream post(byte[] data, int timeOutSeconds) {
        BinaryInputStream result = null;
        try {
            HttpURLConnection client = openPostConnection(timeOutSeconds, data);
            try {
                result = readResponse(client);
            } finally {
                client.disconnect();
            }  
        } catch (Exception e) {
        }
        return result;       
    }    
    
    public String getCastFilmography(Credit credit) {
        String table = "CastMembers";        
        return buildCreditIdList(credit, table);
    }    
    
    /**
     * Searches with upc reduced by AppContext.digitsOnly, then with a 0 in front: 12345 is tried
     * as 12345 and then as 012345. Both searches use findUpc, so a stored "12345.2" also matches.
     */
    public String findUpc2(String upc) {      
        AppContext.logMessage("upcForInexact got "+upc);
        String upcNaked = AppContext.digitsOnly(upc);
        AppContext.logMessage("naked: "+upcNaked);
        String result = findUpc(upcNaked);        
        if (result==null) {
           result = findUpc(String.format("0%s", upcNaked));
        }
        return result;
    }
    
    /**
     * Thumbnail path in the cache's Thumbnails directory: "<upc>f.jpg" for the front and
     * "<upc>b.jpg" for the back.
     */
    public String getImagePath(String upc, Boolean front) {
        String imageFile = String.format("%s%s.jpg", upc, front?"f":"b");
        return new File(getThumbnailsDir(), imageFile).toString();
    }    
    
    /**
     * Gathers the other genres found on rows that carry genreId, within the selected collection
     * types. Ids of 0 or less, genreId itself and, when the genre filter is on, genre 3 are left
     * out; each id appears once.
     */
    public ArrayList<Integer> getGenreIds(int genreId) {
        HashSet<Integer> genreIds = new HashSet<Integer>();
        
        SQLiteDatabase db = getDatabase();
        // The collection types are refreshed first so that getSelectedTypesList gives the current
        // list for the IN clause.
        AppContext.getActiveCollection().refreshSelection();
        String sql = String.format(
            "SELECT ZGenre1, ZGenre2, ZGenre3, ZGenre4, ZGenre5 "+
            "FROM ZDVD "+
            "WHERE ((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d)) "+
            "AND ZCollectionType IN (%s);",
            genreId,
            genreId,
            genreId,
            genreId,
            genreId,
            AppContext.getActiveCollection().getSelectedTypesList());
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {            
            do {
                for (int i=0; i<5; i++) {
                    int gid = cursor.getInt(i);
                    if (!(gid==3 && AppContext.getInstance2().hasGenreFilter())&&gid>0&&gid!=genreId) {
                        genreIds.add(gid);
                    }
                }
            } while (cursor.moveToNext());    
        }        
        cursor.close();
        ArrayList<Integer> sortedGenreIds= new ArrayList<Integer>();
        for (Integer id: genreIds) {
            sortedGenreIds.add(id);
        }        
        return sortedGenreIds;
    }

    /**
     * extraRatingsOption selects both ZLocality and the locality in the search settings, and
     * localityId selects ZRatingSystem and the rating group. Rows come sorted, so each distinct
     * (age, variant) pair is looked up once, and pairs the group does not know are skipped. No
     * query runs when the locality or the group is missing.
     */
    public ArrayList<Rating> getRatings(int extraRatingsOption, int localityId){
        ArrayList<Rating> ratings = new ArrayList<Rating>();
        AppContext.getActiveCollection().refreshSelection();
        String sql = String.format(
                "SELECT ZRatingAge, ZRatingVariant "+
                "FROM ZDVD "+
                "WHERE ZLocality=%d "+
                "AND ZRatingSystem=%d "+
                "AND ZCollectionType IN (%s) "+
                "ORDER BY ZRatingAge, ZRatingVariant;",                
                extraRatingsOption,
                localityId,
                AppContext.getActiveCollection().getSelectedTypesList());
        
        Locality locality = AppContext.getInstance2().searchSettings.findLocality(extraRatingsOption);
        if (locality!=null) {
            RatingGroup ratingGroup = locality.findRatingGroup(localityId);
            if (ratingGroup!=null) {            
                SQLiteDatabase db = getDatabase();
                Cursor cursor = db.rawQuery(sql, null);
                int previousAge = -1;
                int previousVariant = -1;
                if (cursor.moveToFirst()) {            
                    do {
                        int age = cursor.getInt(0);
                        int variant = cursor.getInt(1);
                        if (age!=previousAge || variant!=previousVariant) {          
                          Rating rating = ratingGroup.findRating(age, variant);
                          if (rating!=null)
                            ratings.add(rating);
                          previousAge = age;
                          previousVariant = variant;
                        }
                    } while (cursor.moveToNext());    
                }
                cursor.close();
            }
        }
        return ratings;
    }

    /**
     * Deletes the collection's whole data directory; a missing path is only logged.
     */
    protected void writeFile() {
        try {
            AppContext.deletePath(getDataDirectory()); 
        } catch (FileNotFoundException e) {
            AppContext.printError(e);
        }
    }

    /**
     * Handles the reply to a stream-type request by commandId. 0 reads the account name and starts
     * the profile file download; 7 refreshes counts when busy, ends the phase when displayedDvds
     * is empty, and otherwise requests the next batch; 9 reads the sync reply. Every value except
     * 0 then reports onRangeChanged(commandId, 0).
     */
    public void handleEvent(int commandId, ListChangeListener listener, BinaryInputStream binaryInput) {
        try {
        switch(commandId) {          
          // This command reads the response text and starts the download, then returns early.
          // onRangeChanged is not called for it here.
          case 0:                              
            userName2 = binaryInput.readCompactString();
            downloadProfileFiles(listener);            
            return;            
          case 1:                    
            AppContext.logMessage("Recs:"+categories.size());
            break;
          case 7:
            if (isBusy()) 
                loadCollectionCounts();                     
            else if (displayedDvds.size()==0) 
                listener.onItemChanged(SyncPhase.DownloadProfiles);
            else
                sendPendingDeletes(listener);  
            break;
          case 9:
            processSyncReply(binaryInput, listener);
            break;
          default:
            break;
        }
        listener.onRangeChanged(commandId, 0);
        } catch (IOException e) {
            AppContext.printError(e);
        }            
    }        

    public void updateBirthYear(SQLiteDatabase db, String table, int creditId, int birthYear) {
        SQLiteStatement stmt = db.compileStatement(String.format("UPDATE %s SET BirthYear=? WHERE CreditID=?;", table));   
        try {
          stmt.bindLong(1, birthYear);
          stmt.bindLong(2, creditId);
          stmt.execute();                
        } finally {
          stmt.close();
        }
    }    

    public void updateUpcs(SQLiteDatabase db, String table, int creditId, String upcs) {            
        SQLiteStatement stmt = db.compileStatement(String.format("UPDATE %s SET UPCs=? WHERE CreditID=?;", table));   
        try {
          stmt.bindString(1, upcs);
          stmt.bindLong(2, creditId);
          stmt.execute();           
        } finally {
          stmt.close();
        }
    }        
    
    /**
     * Adds a credit row whose birth year comes from creditOrder and whose UPC list holds only
     * "[bracketedUpc]".
     */
    public void insertCredit(SQLiteDatabase db, String table, Credit credit, String bracketedUpc) {        
        SQLiteStatement stmt = db.compileStatement(String.format("INSERT INTO %s (GivenName, SurName, BirthYear, UPCs) VALUES (?,?,?,?);", table));
        try {
          stmt.bindString(1, credit.firstName);
          stmt.bindString(2, credit.lastName);
          stmt.bindLong(3, credit.creditOrder);
          stmt.bindString(4, String.format("[%s]", bracketedUpc)); 
          stmt.execute();
        } finally {
            stmt.close();
        }       
    }    

    /**
     * Stores the profile's created time as its server image date, the value that syncCoverImages
     * compares with the local cover dates.
     */
    public void updateServerImageDate(DVDProfile profile) {
        SQLiteStatement stmt = compileSql("UPDATE ZDVD SET ZServerImageDT=? WHERE ZUPC=?;");
        try {
            stmt.bindLong(1, profile.created.getTime());
            stmt.bindString(2, profile.profileId);                
            stmt.execute();                 
        } finally {
            stmt.close();
        }
    }    

	/**
	 * Holds the sync settings and local database state for one collection, and reacts to server
	 * command results as a CollectionListener.
	 */
	// settings
	
	private static int[] syncCommandSwitchMap;
	/**
	 * When true, readProfiles skips loading the previous profile, rebuilding the thumbnail and
	 * removing the change file.
	 */
	public boolean initialImport = false;
	
	/**
	 * Writes one profile row: an UPDATE when the UPC exists and an INSERT otherwise, binding all
	 * 62 parameters in the shared column order. Both hash columns are written empty, so
	 * updateHashesInDb recomputes them unless the caller sets them afterwards, as readProfiles and
	 * readDpoProfiles do. With saveDetails, credits are compared with previous when it is a
	 * different object, and then sort numbers, tags and users are updated.
	 */
	public void saveDvd(DVDProfile profile, boolean saveDetails, DVDProfile previous)
	{
		SQLiteStatement statement;
		boolean insert;
		// update the existing row, or insert a new one
		if (dvdExists(profile.profileId))
		{
			statement = buildUpdateStatement();
			insert = false;
		}
		else
		{
			statement = buildInsertStatement();
			insert = true;
		}
		statement.bindLong(1, profile.collectionNumber);
		statement.bindLong(2, profile.collectionType.ordinal());
		statement.bindLong(3, profile.countAs);
		statement.bindLong(4, profile.countryOfOrigin);
		statement.bindLong(5, profile.genres[0]);
		statement.bindLong(6, profile.genres[1]);
		statement.bindLong(7, profile.genres[2]);
		statement.bindLong(8, profile.genres[3]);
		statement.bindLong(9, profile.genres[4]);
		// Stored as a flag only: 1 when there is at least one box-set child, else 0.
		statement.bindLong(10, profile.boxSetChildren.size() > 0 ? 1 : 0);
		statement.bindLong(11, profile.isCurrentlyBorrowed() ? 1 : 0);
		statement.bindLong(12, profile.getProfileId());
		statement.bindString(13, profile.getMediaCompany(0));
		statement.bindString(14, profile.getMediaCompany(1));
		statement.bindString(15, profile.getMediaCompany(2));
		statement.bindLong(16, profile.hasBluRay ? 1 : 0);
		statement.bindLong(17, profile.hasDvd ? 1 : 0);
		statement.bindLong(18, profile.hasHdDvd ? 1 : 0);
		statement.bindLong(19, profile.fileFlags);
		statement.bindLong(20, profile.onlineProfileVersion);
		statement.bindLong(21, profile.productionYear);
		statement.bindLong(22, profile.ratingAge);
		statement.bindLong(23, profile.ratingSystem);
		statement.bindLong(24, profile.ratingVariant);
		statement.bindLong(25, profile.filmRating);
		statement.bindLong(26, profile.runningTime);
		statement.bindString(27, profile.getStudio(0));
		statement.bindString(28, profile.getStudio(1));
		statement.bindString(29, profile.getStudio(2));
		statement.bindLong(30, profile.wishPriority);
		statement.bindLong(31, profile.backBanner.ordinal());
		// Only bit value 4 of exclusions is kept, as a 0 or 1 flag.
		statement.bindLong(32, (profile.exclusions & 4) == 4 ? 1 : 0);
		statement.bindLong(33, profile.getFrontBannerCode());
		statement.bindLong(34, profile.releaseDate.getTime());
		statement.bindLong(35, AppContext.toDateInt(profile.releaseDate));
		statement.bindLong(36, profile.loanedDue.getTime());
		statement.bindLong(37, profile.purchaseDate.getTime());
		statement.bindLong(38, AppContext.toDateInt(profile.purchaseDate));
		statement.bindString(39, profile.getAudioTrackCodes());
		statement.bindString(40, profile.boxSetParent);
		statement.bindLong(41, profile.mediaFormatId);
		statement.bindString(42, profile.getCountryOfOrigin());
		statement.bindString(43, profile.distributionTrait);
		statement.bindString(44, buildFlagString(profile));
		// A null borrower (after a return) is stored as an empty string, because bindString needs a value.
		statement.bindString(45, profile.loanedTo == null ? "" : profile.loanedTo);
		statement.bindString(46, "");
		statement.bindString(47, profile.getFormatText());
		statement.bindString(48, profile.originalTitle);
		statement.bindString(49, profile.unusedText);
		statement.bindString(50, profile.purchasePlace);
		// Without a private sort title, the upper-cased title is used.
		if (TextUtils.isEmpty(profile.privateSortTitle))
		{
			statement.bindString(51, profile.title.toUpperCase());
		}
		else
		{
			statement.bindString(51, profile.privateSortTitle);
		}
		statement.bindString(52, profile.title);
		statement.bindString(53, DVDProfile.getGenreName(profile.genres[0]));
		statement.bindString(54, "");
		statement.bindLong(55, profile.getLastWatchedDate().getTime());
		statement.bindLong(56, AppContext.toDateInt(profile.getLastWatchedDate()));
		// The sort number starts as the collection number; updateSortNumbers may replace it for
		// box sets.
		statement.bindLong(57, profile.collectionNumber);
		statement.bindLong(58, profile.getBackBannerCode());
		statement.bindLong(59, profile.isAdultRated() ? 1 : 0);
		statement.bindLong(60, profile.countryOfOrigin2);
		statement.bindLong(61, profile.countryOfOrigin3);
		statement.bindString(62, profile.profileId);
		if (insert)
		{
			statement.executeInsert();
		}
		else
		{
			statement.execute();
		}
		if (saveDetails)
		{
			// The credit comparison is skipped when previous is the same object, because it would
			// find no difference.
			if (previous != profile)
			{
				saveDvdChanges(previous == null ? null : previous.cast, profile.cast, profile.profileId, "CastMembers");
				saveDvdChanges(previous == null ? null : previous.crew, profile.crew, profile.profileId, "CrewMembers");
			}
			updateSortNumbers(profile.profileId, 0);
			applyTags(profile);
			mergeUserEvents(profile);
		}
	}
	
	/**
	 * When a queued command finishes, the next one is sent.
	 */
	@Override
	public void onCollectionChanged(SyncCommand command) 
	{
		runNextOp();
	}

	/**
	 * A failed command only reports its result text; the queue does not advance.
	 */
	@Override
	public void onCollectionItemChanged(SyncCommand command, SyncServerResult result)
	{
		if (progressListener != null) progressListener.onNameChanged(result.toString());
	}

	@Override
	public void onGroupChanged(SignInResult result) {
	}
	
	/**
	 * Handles one server reply. The branch is chosen through getSyncCommandMap, which maps
	 * the command ordinal to a case number, so the case numbers are not the command ordinals. The
	 * listener is told of completion at the end, except for the cases that return early.
	 */
	public void processResponse(SyncServerResult result, CollectionListener listener, CollectionUpdateTask task, SyncCommand sccCommand, int dataLength, BinaryInputStream inputStream)
    {		
        try
        {
            if (result == SyncServerResult.ssrOK)
            {
                switch (getSyncCommandMap()[sccCommand.ordinal()])
                {
                    case 2:
                        AppContext.logMessage("Sign In Response Received");
                        final SignInResult ssirResult = SignInResult.values()[inputStream.readInt()];
                        isReadOnly = (ssirResult == SignInResult.ssirOKReadOnly);
                        AppContext.logMessage("Sign In Result: " + ssirResult.toString());
                        // A label is read only on a successful sign-in; any other result is passed
                        // to onGroupChanged, and the label keeps its earlier value in the log
                        // line.
                        if (ssirResult == SignInResult.ssirOKReadOnly || ssirResult == SignInResult.ssirOKReadWrite)
                        {
                            customLabel = inputStream.readString();
                            listener.onCollectionChanged(sccCommand);
                        }
                        else {
                            listener.onGroupChanged(ssirResult);
                        }
                        AppContext.logMessage("Server DB Name: " + customLabel);
                        return;
                    // Init sign-in reply: the session is stored and the sign-in request follows at
                    // once. The early return leaves onCollectionChanged to the sign-in reply.
                    case 1:
                        sessionId = inputStream.readString();
                        sessionToken = inputStream.readString();
                        AppContext.logMessage("Session Key:" + sessionId);
                        this.signIn(listener);
                        return;
                    // Case numbers follow getSyncCommandMap: 48 is the full retailer list.
                    case 48:
                        readRetailerList(task.listener, inputStream);
                        break;
                    // Case 45 is the profiles reply. If task.items still holds UPCs, the next
                    // batch is requested, or, when busy, the method returns without notifying the
                    // listener; an empty list ends the copy-profiles step.
                    case 45:
                        if (task.items.size() > 0)
                        {
                        	if (!AppContext.getActiveDatabase().isBusy())
                        	{
                        		requestProfiles(task.items, listener);
                        	}
                        	else
                        	{
                        		return;
                        	}
                        }
                        else
                        {
                        	dispatchEvent(DBSyncStep.DBSyncProgressStepCopyProfiles);
                        }
                        break;
                    // 47 is the locality list, sent compressed.
                    case 47:
                        saveStream(inputStream, AppContext.getInstance2().localitiesPath, true);
                        AppContext.getInstance2().loadLocalities();
                        break;
                    // 54 is the custom media types, saved raw. Clearing the cache makes the next
                    // getCustomMediaTypeList call read the new file.
                    case 54:                    	
                        saveStream(inputStream, getMediaTypesPath(), false);
                        clearTagCache();
                        break;
                    // 50 is the desktop config, sent compressed; the cached display settings are
                    // dropped.
                    case 50:
                        saveStream(inputStream, getDesktopConfigPath(), true);
                        AppContext.getActiveDatabase().resetCollectionCache();
                        break;
                    // 46 is the cover images reply, continued in batches like the profiles reply.
                    case 46:                    	
                        if (task.items.size() > 0)
                        {
                            this.requestCoverImages(task.items, listener);
                        }
                        else
                        {
                        	dispatchEvent(DBSyncStep.DBSyncProgressStepCopyImages);
                        }
                        break;
                    case 7:                    	
                        this.saveStream(inputStream, getTagListPath(), false);
                        break;
                    case 5:                    	
                        this.saveStream(inputStream, getCustomGenresPath(), false);
                        // Clearing the cached group forces it to be rebuilt from the new
                        // custom genres file.
                        collectionGroup = null;
                        break;
                    // 26 is the category list; the active collection is reset so it picks the list
                    // up.
                    case 26:                        
                        saveStream(inputStream, getCategoriesPath(), false);
                        AppContext.resetCollection();
                        break;
                    // 10 saves one profile file named after task.serverMessage.
                    case 10:
                        saveDoiFile(task.serverMessage, task.listener, inputStream);
                        break;
                    // 60 is sccGetUsers; applyRetailers reads its user list.
                    case 60:                    
                        applyRetailers(task.listener, inputStream);
                        break;
                    // 43 only ends the read-database step.
                    case 43:
                    	progressListener.onItemRemoved(DBSyncStep.DBSyncProgressStepReadDB);
                        break;
                    default:
                        break;
                }                
            }
            else
            {
                // Any non-OK result goes to onCollectionItemChanged and skips onCollectionChanged.
                AppContext.logMessage("Got response " + result.toString());
                listener.onCollectionItemChanged(sccCommand, result);
                return;
            }
            listener.onCollectionChanged(sccCommand);                
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
	
	public void startSync(SyncPhase samPhase, ListChangeListener listener)
    {
        // runs the sync phase in the background
        SyncTask task = new SyncTask(this, samPhase, listener);
        task.execute(0);
    }
	
	/**
	 * Posts a stream-type 9 header and reads the inflated collection data when the status is 0.
	 * Any exception, including one from a missing reply, reports onRangeChanged(9, 2).
	 */
	public void synchronize(ListChangeListener listener)
    {
        try
        {
        	ByteArrayOutputStream upSyncDir = buildHeader(9);
            String uri = String.format("%sdvdpro/MyProfiler/Synchronize.aspx", "http://www.dvdcatalog.example/");
            BinaryInputStream responseStream = this.postRequest(uri, upSyncDir.toByteArray(), 30000);
            int num = responseStream.readInt();
            if (num == 0)
            {
            	processSyncReply(responseStream, listener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            listener.onRangeChanged(9, 2);
        }
    }
	
	public void requestLocalityList(CollectionListener listener) throws IOException
    {
        this.fetchBinaryFile(SyncCommand.sccGetLocalityList, listener);
    }
	
	/**
	 * Replaces Retailers.dat with the count-prefixed entries of the reply. A read error leaves the
	 * file untouched, because the save comes after the loop.
	 */
	public void readRetailerList(CollectionListener listener, BinaryInputStream inputReader)
    {
        try
        {
            int num2;
            CollectionItemList cir = new CollectionItemList();
            int count = inputReader.readInt();
            for (num2 = 0; num2 < count; num2++)
            {
                cir.readEntry(inputReader, 0);
            }
            cir.saveToFile(getRetailersPath());
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }

	/**
	 * Reads the fields in exactly the order writeSettings writes them; collectionName and
	 * userName2 are Base64 text, and enum fields are ordinals read back by index. The saved
	 * collection counts are added to the current map instead of replacing it.
	 */
	public void readSettings(BinaryInputStream reader, int version) throws IOException
    {
        int num;
        this.userName = reader.readString();
        this.connectionType = ConnectionType.values()[reader.readByte()];
        this.cachePath = reader.readString();
        this.collectionName = new String(Base64.decode(reader.readString(), 0));
        this.lastSyncHash = reader.readString();
        this.storageLocation = StorageLocation.values()[reader.readByte()];
        this.serverName = reader.readString();
        this.serverPort = reader.readInt();
        this.userName2 = new String(Base64.decode(reader.readString(), 0));
        this.recordCount = reader.readInt();
        int count = reader.readInt();
        for (num = 0; num < count; num++)
        {
            CollectionType key = CollectionType.values()[reader.readShort()];
            int num5 = reader.readInt();
            this.collectionCounts.put(key, num5);
        }
        this.imageResolution = WiFiImageResolution.values()[reader.readByte()];
        this.localityName = reader.readString();
        this.isReadOnly = reader.readBoolean();
        this.largeImageRes = WiFiImageResolution.values()[reader.readByte()];
        this.autoSync = reader.readBoolean();
        this.autoDownload = reader.readBoolean();
        this.retryCount2 = reader.readInt();
        this.dirty = reader.readBoolean();
        this.collectionDirName = reader.readString();
    }
	
	/**
	 * Inflates the rest of the reply, loads it into the active collection, and saves it to
	 * CollectionCategories.dat plus a ".opt" options file.
	 */
	public void processSyncReply(BinaryInputStream reader, ListChangeListener listener) 
	{
        try
        {
            BinaryInputStream appContextReader = AppContext.inflateToReader(reader);
            AppContext.getActiveCollection().readFrom(appContextReader);
            appContextReader.close();
            AppContext.getActiveCollection().save(AppContext.getActiveDatabase().getCategoriesPath());
            AppContext.getActiveCollection().saveOptions(AppContext.getActiveDatabase().getCategoriesPath() + ".opt");
        }
        catch (IOException exception1)
        {
            exception1.printStackTrace();
        }
    }
	
	/**
	 * decompress selects BinaryInputStream.extractTo; otherwise the remaining bytes are copied
	 * unchanged.
	 */
	public void saveStream(BinaryInputStream inputStream, String destinationPath, boolean decompress) throws IOException
    {
        if (decompress)
        {
            inputStream.extractTo(destinationPath);
        }
        else
        {
            FileOutputStream output = new FileOutputStream(destinationPath);
            AppContext.copyStream(inputStream, output);
            output.close();
        }
    }
	
	/**
	 * The field order is the file format shared with readSettings, so the two must change
	 * together. Collection counts are written as a count, then a short ordinal and an int for each
	 * entry.
	 */
	public void writeSettings(BinaryOutputStream outputStream) throws IOException
    {
        outputStream.writeString(this.userName);
        outputStream.writeByte((byte)this.connectionType.ordinal());
        outputStream.writeString(this.cachePath);
        outputStream.writeString(AppContext.encode64(this.collectionName));
        outputStream.writeString(this.lastSyncHash);
        outputStream.writeByte(this.storageLocation.ordinal());
        outputStream.writeString(this.serverName);
        outputStream.writeInt(this.serverPort);
        outputStream.writeString(AppContext.encode64(this.userName2));
        outputStream.writeInt(this.recordCount);
        Set keys = this.collectionCounts.keySet();
        outputStream.writeInt(keys.size());
        for (Object key : keys)
        {
            outputStream.writeShort(((CollectionType)key).ordinal());
            outputStream.writeInt((Integer)this.collectionCounts.get(key));
        }
        outputStream.writeByte((byte)this.imageResolution.ordinal());
        outputStream.writeString(this.localityName);
        outputStream.writeBoolean(this.isReadOnly);
        outputStream.writeByte((byte) this.largeImageRes.ordinal());
        outputStream.writeBoolean(this.autoSync);
        outputStream.writeBoolean(this.autoDownload);
        outputStream.writeInt(this.retryCount2);
        outputStream.writeBoolean(this.dirty);
        outputStream.writeString(this.collectionDirName);
    }
	
	/**
	 * Here localityName carries the profile UPC and personId the table name, as saveDvdChanges
	 * passes them. The credit is found by name and birth year, then by name alone (year 0), or by
	 * name with year 0, in which case its birth year is then filled in. A new credit is inserted
	 * with "[upc]"; an existing one gets "[upc]" appended, so "[A][B]" becomes "[A][B][C]".
	 */
	public void addCredit(String localityName, Credit credit, SQLiteDatabase database, String personId)
    {
        StringBuilder upcList = new StringBuilder();
		int creditKey = findCreditIdWithBirthYear(database, personId, credit.firstName, credit.lastName, credit.creditOrder, upcList);
        if (creditKey == -1)
        {
            if (credit.creditOrder == 0)
            {
                creditKey = findCreditId(database, personId, credit.firstName, credit.lastName, upcList);
            }
            else {
                creditKey = findCreditIdWithBirthYear(database, personId, credit.firstName, credit.lastName, 0, upcList);
                if (creditKey > -1)
                {
                    updateBirthYear(database, personId, creditKey, credit.creditOrder);
                }
            }
            
        }
        if (creditKey == -1)
        {
            insertCredit(database, personId, credit, localityName);
        }
        else {
            updateUpcs(database, personId, creditKey, upcList.append(String.format("[%s]", localityName)).toString());
        }
    }
	
	/**
	 * Turns a comma list of tag row ids, such as "3,7", into tag paths in a fresh tags list.
	 */
	public void parseBoxSetChildren(String hegSetChildren, DVDProfile boxSetParent)
    {
        boxSetParent.tags = new ArrayList<String>();
        try
        {
        	String[] sets = hegSetChildren.split("\\,");
        	for (String s:sets)
        	{
                boxSetParent.tags.add(getTagPath(Integer.parseInt(s)));
        	}
        }
        catch (Exception exception1)
        {
            // malformed ids leave the list as far as it was read
        }
    }
	
	/**
	 * Copies the reply into the .doi file named by filePath, then passes that name to a
	 * NamedCollectionListener.
	 */
	public void saveDoiFile(String filePath, CollectionListener listener, BinaryInputStream bis)
	throws IOException {
        String fullPath = getDoiFile(filePath);
        FileOutputStream os = new FileOutputStream(new File(fullPath));
        
        AppContext.copyStream(bis, os);
        os.close();
        if ((listener != null) && (listener instanceof NamedCollectionListener))
            ((NamedCollectionListener)listener).onCollectionRenamed(filePath);
        
    }
	
	/**
	 * mediaBannerSize is the column name pasted into the SQL, and largeImageRes is the value
	 * stored for upc.
	 */
	public void updateDvdColumn(String upc, String mediaBannerSize, int largeImageRes)
    {
    	SQLiteStatement s = compileSql(String.format("UPDATE ZDVD SET %s=? WHERE ZUPC=?", mediaBannerSize));
    	long value = largeImageRes;
    	try
    	{
	    	s.bindLong(1, value);
	    	s.bindString(2, upc);
	    	s.execute();
    	}
    	finally
    	{
    		s.close();
    	}
    }
	
	/**
	 * personalHash goes to ZProfileHash and hash to ZLocalPersonalHash; readDpoProfiles passes
	 * dvdTitle and dvdPath in that order.
	 */
	public void updateHashes(String upc, String personalHash, String hash)
    {
    	SQLiteStatement statement = compileSql("UPDATE ZDVD SET ZProfileHash=?, ZLocalPersonalHash=? WHERE ZUPC=?;");
    	try
    	{
    	statement.bindString(1, personalHash);
        statement.bindString(2, hash);
        statement.bindString(3, upc);
        statement.execute();
    	}
    	finally
    	{
    		statement.close();
    	}
    }
	
	/**
	 * Loads each change file, replaces the watcher names through replaceWatchers, and saves only
	 * the files it changed; a file that fails to load or save is skipped.
	 */
	public void replaceInChangeLogs(String civUserName, String oldLogin, String nemLogin, String oldCivLogin)
    {
        File changeDir = new File(this.getChangesDir());
        for (String file : changeDir.list())
        {
            ChangeLog change = new ChangeLog();
            try
            {
                change.load(new File(changeDir, file).toString());
                if (change.replaceWatchers(civUserName, oldLogin, nemLogin, oldCivLogin))
                {
                    change.save(new File(changeDir, file).toString());
                }
            }
            catch (IOException e) 
            {
              e.printStackTrace();
            }
        }
    }
	
	/**
	 * Builds the thumbnail from the stored cover. The cover is decoded at twice the target size,
	 * then scaled to the target width, with the height following its aspect: at the 176-wide
	 * setting, a 352 x 500 cover becomes 176 x 250. The thumbnail is saved as JPEG at quality 85,
	 * and write errors are ignored.
	 */
	public void updateThumbnail(String upc, boolean isBack)
    {
        AppContext.logMessage("updating thumbnail for " + upc);
        String filePath = getImageFile(upc, isBack);
        String thumbPath =  getImagePath(upc, isBack);
        boolean highResTnails = AppContext.getPrefBoolean("HighResThumbs", AppContext.getInstance2().isWideScreen());
        float imageWidth = highResTnails ? 176 : 88;
        float imageHeight = highResTnails ? 246 : 123;
        if (new File(filePath).exists())
        {
            Bitmap source = getCoverBitmap(upc, isBack, (int) (imageWidth * 2f), (int) (imageHeight * 2f));
            if (source != null)
            {
            	float aWidth = source.getWidth();
                float aHeight = source.getHeight();
                if ((aWidth != 0f) && (aHeight != 0f))
                {                    
                	float cpect = aWidth / aHeight;
                    if (cpect > 0f)
                    {
                        imageHeight = (imageWidth / aWidth) * aHeight;
                    }
                    else {
                        imageWidth = (imageHeight / aHeight) * aWidth;
                    }
                    Bitmap bitmap = Bitmap.createScaledBitmap(source, (int) imageWidth, (int) imageHeight, true);
                    try
                    {
                    	FileOutputStream output = new FileOutputStream(thumbPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
	                    output.close();
                    }
                    catch (Exception exception1)
                    {
                    	// a failed thumbnail write is ignored
                    }
                }
            }
        }
    }
	
	/**
	 * Resets the download queue from a findStaleEntries list. The global change log and all change
	 * files are removed, isLocal entries are deleted along with their files, and the others are
	 * queued by UPC. Box-set links and counts are refreshed once at the end rather than after each
	 * deletion.
	 */
	public void setDisplayedDvds(ArrayList newList) 
    { 
        displayedDvds = new ArrayList();
        deleteSettings();
        clearCoverCache();
        for (DvdBackup backup : (ArrayList<DvdBackup>)newList)
        {
            if (backup.isLocal)
            {
                deleteProfile(backup.dvdId, false);
            }
            else
            {
                displayedDvds.add(backup.dvdId);
            }
        }
        fixBoxSetParents();
        loadCollectionCounts();
        displayCount = this.displayedDvds.size();
        completedDownloads = 0;
    }

	/**
	 * Asks for up to 8 of the UPCs. The whole list goes to the task, so that reply handling can
	 * drop what arrived and ask again. When busy, no request is sent and only the counts are
	 * refreshed.
	 */
	public void requestProfiles(ArrayList items, CollectionListener listener) 
	throws IOException 
	{			
        int itemCount = 0;
        ByteArrayOutputStream stream = buildRequest(SyncCommand.sccGetDVDs);
        BinaryOutputStream writer = new BinaryOutputStream(stream);
        writer.writeInt(Math.min(items.size(), 8));
        for (Object o : items)
        {
            String upc = (String) o; 
            writer.writeString(upc);
            itemCount++;
            if (itemCount >= 8)
                break;
        }
        writer.close();
        AppContext.logMessage("getting profiles");
        if (AppContext.getActiveDatabase().isBusy())
        {
        	loadCollectionCounts();        	
        }
        else
        {
	        CollectionUpdateTask task = new CollectionUpdateTask(this, SyncCommand.sccGetDVDs, listener, stream.toByteArray());
	        task.items = items;
	        task.execute(30000);
        }
    }
	
	/**
	 * Reads up to 8 profiles from the reply, in the order of items. Each entry holds its .doi
	 * bytes, the personal hash, and a run of fields read only to stay aligned with the next entry.
	 * The previous summary is loaded before the file is overwritten, for the credit comparison.
	 * updatePersonalHash runs after saveDvd because saveDvd writes empty hashes; saved UPCs are
	 * removed from items.
	 */
	public void readProfiles(ArrayList items, CollectionListener listener, BinaryInputStream bis) 
	throws IOException 
	{	
        ArrayList doneList = new ArrayList();
        int downloadCount = 0;
        for (Object o : items)
        {
        	if (isBusy())
        	{
        		loadCollectionCounts(); 
        		break;
        	}
            String upc = (String)o;
            DVDProfile backParse = null;
            if (!initialImport)
            {
            	backParse = loadDvdRecord(upc, true);
            }
            
            int backupSize = bis.readInt();
            String fullPath = getDoiFile(upc);
            FileOutputStream fs = new FileOutputStream(new File(fullPath));
            bis.transferTo(fs, backupSize);
            fs.close();

            String personalHash = bis.readString();
            // the remaining reply fields are read and skipped
            int personalSize = bis.readInt();
            for (int num3 = 0; num3 < personalSize; num3++)
            {
                bis.readInt();
                bis.readBoolean();
            }

            int numPicturesItems = bis.readInt();
            for (int num5 = 0; num5 < numPicturesItems; num5++)
            {
                bis.readInt();
                bis.readBoolean();                
            }
            bis.readInt();
            bis.readInt();
            bis.readBoolean();
            bis.readBoolean();
            bis.readBoolean();
            bis.readBoolean();
            bis.readBoolean();
            bis.readFloat();
            bis.readFloat();
            bis.readDate();
            bis.readString();
            int myTrust = bis.readInt();
            for (int num6 = 0; num6 < myTrust; num6++)
            {
                bis.readInt();
            }
            if (!initialImport)
            {
            	int mediaBannerSize = AppContext.getPrefInt("MediaBanners", CoverBanner.CoverBannerAuto.ordinal());
                boolean custom = mediaBannerSize != CoverBanner.CoverBannerOff.ordinal();
                if (custom)
                {
                    updateThumbnail(upc, true);
                }
                File changes = new File(getChangeFilePath(upc));
                changes.delete();
            }
            
            DVDProfile personalProfile = loadDvdRecord(upc, true);
            
            saveDvd(personalProfile, true, backParse);

            updatePersonalHash(upc, personalHash);            
            doneList.add(upc);
            downloadCount++;
            if (downloadCount < 8)
                continue;
            break;
        }
        for (Object o : doneList)
        {
            String upc = (String)o;
            items.remove(upc);
            pendingDownloads++;
        }
    }

	// Keeps the local collection database in step with the server: saving and fetching DVD changes,
	// reading rating systems and tags, and running the queued sync commands.
	private static int[] connectionTypeSwitchMap;
	private static int[] imageResolutionSwitchMap;
	private static int[] syncStepSwitchMap;
	private static int[] collectionTypeSwitchMap;
	
	public int dvdCount = 0;
	
	/**
	 * Asks for online updates of the listed UPCs; the request is a 0, the count and the UPCs, and
	 * the reply repeats UPC, version and image hash until an empty UPC. A version higher than in
	 * localClv goes into dvdCache, and a positive image hash that differs from localIdx goes into
	 * collectionIndex. A missing reply ends the method quietly.
	 */
	public void fetchProfileUpdates(ArrayList chlList, HashMap localClv, HashMap localIdx) {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		BinaryOutputStream bos = new BinaryOutputStream(bas);
		byte[] reqData;

		try {
			bos.writeInt(0);
			bos.writeInt(chlList.size());
			for (Iterator it = chlList.iterator(); it.hasNext();)
				bos.writeCompactString((String)it.next());

			bos.close();
			reqData = bas.toByteArray();
			
			BinaryInputStream bin = postRequest("http://www.profiles.example/dvdpro/iPhone/GetProfileUpdates.aspx", reqData, 60000);
			if (bin == null)
				return;

			String key;
	    	while (!TextUtils.isEmpty(key = bin.readCompactString())) {
	    		int clv = bin.readInt();
	    		int idx = bin.readInt();
	    		
	    		if (clv > (Integer)localClv.get(key))
	    	    	dvdCache.put(key, clv);
	    		
	    		if ((idx > 0) && (idx != (Integer)localIdx.get(key)))
	    	    	collectionIndex.put(key, idx);
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a change in the credit list of one profile (crewType is its UPC and itemRole the
	 * credit table). Credits are keyed by toKey and unlisted ones are ignored, so old {A, B} and
	 * new {B, C} remove A and add C. With no difference the database is not touched; otherwise all
	 * changes run in one transaction with synchronous writes off, which are turned back on
	 * afterwards.
	 */
	public void saveDvdChanges(ArrayList oldItems, ArrayList newItems, String crewType, String itemRole) {
		HashMap removed = new HashMap();
		HashMap added = new HashMap();
		HashMap oldIndex = null;
		HashMap newIndex;

		if (oldItems != null)
			oldIndex = indexByUpc(oldItems);

		newIndex = indexByUpc(newItems);

		if (oldItems != null)
			for (Iterator it = oldItems.iterator(); it.hasNext();) {
				Credit dvd = (Credit)it.next();
				if (dvd.isUnlisted())
					continue;

				String upc = dvd.toKey();
				if (!newIndex.containsKey(upc))
					removed.put(upc, dvd);
			}

		for (Iterator it = newIndex.keySet().iterator(); it.hasNext();) {
			String upc = (String)it.next();
			if ((oldIndex == null) || !oldIndex.containsKey(upc))
				added.put(upc, newIndex.get(upc));
		}

		if (removed.keySet().size() + added.keySet().size() <= 0)
			return;

		SQLiteDatabase db = getReadDatabase();
		
		db.execSQL("pragma synchronous=0;");
		db.beginTransaction();

		for (Iterator it = removed.keySet().iterator(); it.hasNext();) {
			removeCreditEntry(crewType, (Credit)removed.get((String)it.next()), db, itemRole);
		}

		for (Iterator it = added.keySet().iterator(); it.hasNext();) {
			addCredit(crewType, (Credit)added.get((String)it.next()), db, itemRole);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.execSQL("pragma synchronous=1;");
	}
	
	/**
	 * Returns each rating group used by the selected rows once. Rows are sorted by locality and
	 * system, so a pair is looked up only when it differs from the previous row.
	 */
	public ArrayList getRatingSystems() {
		int ratingBy = -1;
		int ratingIdx;
		RatingGroup ratingVal;
		ArrayList ratings = new ArrayList();
		Cursor cur;
		SQLiteDatabase db;

		ratingIdx = -1;

		AppContext.getActiveCollection().refreshSelection();
		String qry = String.format("SELECT ZLocality, ZRatingSystem FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZLocality, ZRatingSystem;", AppContext.getActiveCollection().getSelectedTypesList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);
		if (cur.moveToFirst()) {
			do {
				int loc = cur.getInt(0);
				int rat = cur.getInt(1);

				if ((loc != ratingIdx) || (rat != ratingBy)) {
					Locality locVal = AppContext.getInstance2().searchSettings.findLocality(loc);
					if (locVal != null) {
						ratingVal = locVal.findRatingGroup(rat); 
						if (ratingVal != null)
							ratings.add(ratingVal);
					}

					ratingBy = rat;
					ratingIdx = loc;
				}
			} while (cur.moveToNext() == true);

			cur.close();
		}

		return ratings;
	}

	/**
	 * ZAudioTracks holds three-character groups whose first two characters are a number: "01;05;"
	 * gives 1 and 5. A last group without its third character is dropped, so "01;05" gives only 1.
	 * Codes are kept once each and sorted with LanguageComparator.
	 */
	public ArrayList getAudioTrackCodes() {
		int n;
		String code;
		ArrayList langCodes = new ArrayList();
		HashMap cache = new HashMap();
		Cursor cur;
		SQLiteDatabase db;

		AppContext.getActiveCollection().refreshSelection();
		String qry = String.format("SELECT ZAudioTracks FROM ZDVD WHERE ZCollectionType IN (%s);", AppContext.getActiveCollection().getSelectedTypesList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);
		if (cur.moveToFirst()) {
			do {
				String str = cur.getString(0);
				n = 0;
				while ((str != null) && (str.length() >= n + 3)) {
					code = str.substring(n, n + 2);
					if (cache.get(code) == null) {
						cache.put(code, code);
						langCodes.add(Integer.parseInt(code));
					}

					n += 3;
				}
			} while (cur.moveToNext() == true);
		}

		Collections.sort(langCodes, new LanguageComparator());
		return langCodes;
	}

	public void refreshAll() {
		fixBoxSetParents();
		fixBoxSetCollectionNumbers();
		loadCollectionCounts();
	}
	
	/**
	 * Sign-out with a 20 s timeout and no listener; build errors are ignored.
	 */
	public void signOut() {
		try {
			ByteArrayOutputStream bas = buildRequest(SyncCommand.sccSignOut);
			CollectionUpdateTask task = new CollectionUpdateTask(this, SyncCommand.sccSignOut, null, bas.toByteArray());
			task.execute(20000);
		} catch (IOException e) {}
	}

	/**
	 * Source text for each connection type (case number = ordinal + 1). The second type shows the
	 * local collection text unless userName already equals it, the third shows cachePath and the
	 * fourth lastSyncHash; the others give "".
	 */
	public String getSourceLabel() {
		String lbl = "";

		switch (getConnectionOrdinals()[connectionType.ordinal()]) {
		case 2:
			lbl = (userName.equals("Local Collection") ? "" : "Local Collection");
			break;

		case 3:
			lbl = String.format("DVD Profiler Online: %s", cachePath);
			break;

		case 4:
			lbl = String.format("DVD Profiler for PC: %s", lastSyncHash);
			break;
		}
		return lbl;
	}
	
	/**
	 * Sums the cached counts of the categories, skipping CollectionTypeNone and custom types whose
	 * showWishList is set.
	 */
	public int countCollectionItems() {
		int total = 0;
		for (Iterator it = AppContext.getActiveCollection().categories.iterator(); it.hasNext();) {
			CollectionCategory cat = (CollectionCategory)it.next();
			if (cat.type.equals(CollectionType.CollectionTypeNone) || ((cat.type.ordinal() >= CollectionType.CollectionTypeCustom0.ordinal()) && cat.showWishList))
				continue;

			total += getCollectionCount(cat.type);
		}

		return total;
	}

	/**
	 * Recomputes the total row count and, for each category other than CollectionTypeNone, its
	 * SUM(ZCountAs). The map is replaced, not merged, and the active collection is reset at the
	 * end.
	 */
	public void loadCollectionCounts() {
		SQLiteDatabase db;
		Cursor cur;

		db = AppContext.getActiveDatabase().getDatabase();
		cur = db.rawQuery("SELECT COUNT(ZUPC) FROM ZDVD;", null);

		try {
			cur.moveToFirst();
			dvdCount = cur.getInt(0);
			collectionCounts = new HashMap();
			for (Iterator it = AppContext.getActiveCollection().categories.iterator(); it.hasNext();) {
				CollectionCategory cat = (CollectionCategory)it.next();
				if (!cat.type.equals(CollectionType.CollectionTypeNone))
					collectionCounts.put(cat.type, countByCollectionTypeAlt(cat.type));
			}

			AppContext.resetCollection();
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Reads TagList.dat (a count, then DVDCategory records). Each tag with a positive count is
	 * linked to the tag whose sortOrder equals that count, and a ZTags row is created for every
	 * full path. A read error stops the method before any row is created.
	 */
	public void loadDvdFile() {
		File tagFile = new File(getTagListPath());
		if (!tagFile.exists())
			return;

		ArrayList tagItems = new ArrayList();
		try {
			FileInputStream legacyFileInput = new FileInputStream(getTagListPath());
			BinaryInputStream bin = new BinaryInputStream(legacyFileInput);
			int n = bin.readInt();

			for (int i = 0; i < n; i++) {
				DVDCategory tag = new DVDCategory();
				tag.readFrom(bin);
				tagItems.add(tag);
			}
			bin.close();
			legacyFileInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		for (Iterator it = tagItems.iterator(); it.hasNext();) {
			DVDCategory tag = (DVDCategory)it.next();
			if (tag.count > 0)
				for (Iterator par = tagItems.iterator(); par.hasNext();) {
					DVDCategory pc = (DVDCategory)par.next();
					if (tag.count == pc.sortOrder) {
						tag.parent = pc;
						break;
					}
				}
		}

		for (Iterator it = tagItems.iterator(); it.hasNext();) {
			DVDCategory tag = (DVDCategory)it.next();
			getOrCreateTagId(tag.getFullPath(), true);
		}
	}

	public boolean hasTags() {
		SQLiteDatabase db;
		Cursor cur;

		db = AppContext.getActiveDatabase().getDatabase();
		cur = db.rawQuery("SELECT ZTagID FROM ZTagAssignment LIMIT 1;", null);

		try {
			return cur.moveToFirst();
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Drops the cached custom media type list, so the next getCustomMediaTypeList call loads it
	 * again.
	 */
	public void clearTagCache() {
		collectionIndex2 = null;
	}
	
	public ArrayList getUpcs() {
		ArrayList upcList = new ArrayList();
		SQLiteDatabase db = getDatabase();
		Cursor cur = db.rawQuery("SELECT ZUPC FROM ZDVD;", null);
		if (cur.moveToFirst()) {
			do {
				upcList.add(cur.getString(0));
			} while (cur.moveToNext() == true);
		}

		cur.close();
		return upcList;
	}
	
	/**
	 * The pause and busy flags are read and written only under this object's lock.
	 */
	public boolean isPaused() {
		synchronized (this) {
			return dbOpen;
		}
	}
	
	public void startSyncing() {
		synchronized (this) {
			dbOpen = true;
		}
	}
	
	public void stopSyncing() {
		synchronized (this) {
			dbOpen = false;
		}
	}
	
	public void markBusy() {
		synchronized (this) {
			busy = true;
		}
	}
	
	public boolean isBusy() {
		synchronized (this) {
			return busy;
		}
	}

	public void clearBusy() {
		synchronized (this) {
			busy = false;
		}
	}
	
	/**
	 * Marks the send-changes step as started, then starts the change upload on a ChangeSyncTask.
	 */
	public void sendChanges() {
		reportStep(DBSyncStep.DBSyncProgressStepSendChanges);
		new ChangeSyncTask(this).execute("");
	}
	
	/**
	 * Queues the command sync in a fixed order that ends with the hash list, marks the read step
	 * as started and sends the first command.
	 */
	public void queueSyncOps() {
		collectionList = new ArrayList();
		collectionList.add(SyncCommand.sccGetCollectionCategoryList);
		collectionList.add(SyncCommand.sccGetTagList);
		collectionList.add(SyncCommand.sccGetCustomGenreList);
		collectionList.add(SyncCommand.sccGetCustomMediaTypesMobile);
		collectionList.add(SyncCommand.sccGetUserList);
		collectionList.add(SyncCommand.sccGetLocalityList);
		collectionList.add(SyncCommand.sccGetRetailersFull);
		collectionList.add(SyncCommand.sccGetDesktopConfig);
		collectionList.add(SyncCommand.sccGetCollListBasicHash);
		reportStep(DBSyncStep.DBSyncProgressStepReadDB);
		runNextOp();
	}

	/**
	 * Sends the head command and removes it at once; its reply, through onCollectionChanged, sends
	 * the next. Case 9, the user list, sends sccGetUsers through requestUsers, case 54 sends the
	 * media types request through fetchTags, and case 43 sends nothing. An IOException reports its
	 * message and clears the queue.
	 */
	public void runNextOp() {
		if ((collectionList == null) || (collectionList.size() <= 0))
			return;

		try {
			AppContext.logMessage("Starting task:" + ((SyncCommand)collectionList.get(0)).toString());
			switch (getSyncCommandMap()[((SyncCommand) collectionList.get(0)).ordinal()]) {
			case 5:
				requestCustomGenres(this);
				progressListener.onProgress(0.05f);
				break;

			case 9:
				requestUsers(this);
				progressListener.onProgress(0.1f);
				break;

			case 7:
				requestTagList(this);
				progressListener.onProgress(0.04f);
				break;

			case 47:
				requestLocalityList(this);
				progressListener.onProgress(0.12f);
				break;

			case 26:
				requestCollectionCategories(this);
				progressListener.onProgress(0.02f);
				break;

			case 44:
				requestBasicHashes(this);
				break;

			case 43:
				progressListener.onItemRemoved(DBSyncStep.DBSyncProgressStepReadDB);
				break;

			case 50:
				requestDesktopConfig(this);
				progressListener.onProgress(0.16f);
				break;

			case 54:
				fetchTags(this);
				progressListener.onProgress(0.08f);
				break;

			case 48:
				requestRetailers(this);
				progressListener.onProgress(0.14f);
				break;
			}
			collectionList.remove(0);
		} catch (IOException e) {
			progressListener.onNameChanged(e.getLocalizedMessage());
			collectionList = null;
		}
	}

	/**
	 * Sums ZCountAs of rows released between 15 days ago and one day ahead: on day D the window
	 * runs from D-15 to D+1, both ends exclusive. Owned uses the selected types, None uses all
	 * rows, and any other type only its own rows.
	 */
	public int countByCollectionType(CollectionType colTyp) {
		String qry;
		Cursor cur;
		SQLiteDatabase db;

		db = AppContext.getActiveDatabase().getDatabase();
		if (colTyp.equals(CollectionType.CollectionTypeOwned)) {
			AppContext.getActiveCollection().refreshSelection();
			qry = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<? AND ZCollectionType IN (%s);", AppContext.getActiveCollection().getSelectedTypesList());
		}
		else if (colTyp.equals(CollectionType.CollectionTypeNone))
			qry = "SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<?;";
		else
			qry = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<? AND ZCollectionType=%d;", colTyp.ordinal());

		Date beginDate = AppContext.addDays(new Date(), -15);
		Date endDate = AppContext.addDays(new Date(), 1);
		cur = db.rawQuery(qry, new String[] { String.format("%d", beginDate.getTime()), String.format("%d", endDate.getTime()) });

		try {
			cur.moveToFirst();
			return cur.getInt(0);
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Opens collection.sqlite once in read-write mode, creating the blank databases first when
	 * they are missing; later calls reuse it until closeDatabases.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			createDatabaseIfMissing();
			database = SQLiteDatabase.openDatabase(getCollectionDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}

		return database;
	}
	
	/**
	 * Blocking request with no parameters; any failure gives ssrGeneralError. The reply is
	 * buffered before the disconnect, so it can be read afterwards.
	 */
	public SyncServerResult sendRequest(SyncCommand cmd) {
		SyncServerResult rslt = SyncServerResult.ssrGeneralError;

		try {
			ByteArrayOutputStream bas = buildRequest(cmd);
			HttpURLConnection conn = openPostConnection(20000, bas.toByteArray());
			BinaryInputStream bin;
			try {
				bin = readResponse(conn);
			} finally {
				conn.disconnect();
			}
			rslt = SyncServerResult.values()[bin.readInt()];
		} catch (Exception e) {}
		return rslt;
	}

	public SyncServerResult sendNotes(String locality, String index) {
		SyncServerResult rslt = SyncServerResult.ssrGeneralError;

		try {
			ByteArrayOutputStream bas = buildRequest(SyncCommand.sccSetNotes);
			BinaryOutputStream bos = new BinaryOutputStream(bas);
			
			bos.writeString(locality);
			bos.writeString(index);
			rslt = readResult(bas.toByteArray(), 30);
		} catch (Exception e) {}
		
		return rslt;
	}
	
	/**
	 * The first field says whether both names are empty, and only in that case is no user written.
	 * A known user is sent as stored, an unknown one with just the names.
	 */
	public SyncServerResult sendUser(String locality, String index, String firstName, String lastName) {
		SyncServerResult rslt = SyncServerResult.ssrGeneralError;
		DVDUser user;

		try {
			ByteArrayOutputStream bas = buildRequest(SyncCommand.sccSetUser);
			BinaryOutputStream bos = new BinaryOutputStream(bas);
			boolean userBlank = TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName);

			bos.writeBoolean(userBlank);
			bos.writeString(locality);
			bos.writeString(index);
			if (!userBlank) {
				user = getDvdProfile().findUser(firstName, lastName);
				if (user == null) {
					user = new DVDUser();
					user.firstName = firstName;
					user.lastName = lastName;
				}

				user.write(bos);
			}

			rslt = readResult(bas.toByteArray(), 30);
		} catch (Exception e) {}
		
		return rslt;
	}
	
	public String getCrewFilmography(Credit credit) {
		return buildCreditIdList(credit, "CrewMembers");
	}

	/**
	 * Joins the row ids of the profile's tags with commas, creating any missing tags: two tags
	 * with ids 4 and 9 give "4,9".
	 */
	public String joinGenreIds(DVDProfile dvd) {
		int gid;
		String tag;
		StringBuilder bld = new StringBuilder();

		for (Iterator it = dvd.tags.iterator(); it.hasNext();) {
			tag = (String)it.next();
			gid = getOrCreateTagId(tag, true);
			if (bld.length() > 0)
				bld.append(",");
			bld.append(String.format("%d", gid));
		}

		return bld.toString();
	}
	
	public String getDoiFile(String upc) {
		String doiName = String.format("%s.doi", upc);
		return (new File(getProfilesDir(), doiName)).toString();
	}

	public String getImageFile(String upc, Boolean front) {
		String fileName = String.format("%s%s.jpg", upc, front ? "f" : "b");
		return (new File(getImagesDir(), fileName)).toString();
	}

	/**
	 * Distinct production years in [start, start + 10), ascending.
	 */
	public ArrayList getYearsInDecade(int start) {
		int year;
		int lastYear = -1;
		ArrayList years = new ArrayList();
		Cursor cur;
		SQLiteDatabase db;

		AppContext.getActiveCollection().refreshSelection();
		String qry = String.format("SELECT ZProductionYear FROM ZDVD WHERE ZProductionYear>=%d AND ZProductionYear<%d AND ZCollectionType IN (%s) ORDER BY ZProductionYear;", 
				start, start + 10, AppContext.getActiveCollection().getSelectedTypesList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);

		if (cur.moveToFirst()) {
			do {
				year = cur.getInt(0);
				if (year > lastYear) {
					years.add(year);
					lastYear = year;
				}
			} while (cur.moveToNext() == true);
		}

		return years;
	}
	
	/**
	 * Maps Credit.toKey to the credit, skipping unlisted ones; a later duplicate key replaces an
	 * earlier one.
	 */
	public HashMap indexByUpc(ArrayList list) {
		HashMap indexMap = new HashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Credit dvd = (Credit)it.next();
			if (!dvd.isUnlisted())
				indexMap.put(dvd.toKey(), dvd);
		}

		return indexMap;
	}
	
	/**
	 * Requests the next download batch: up to 41 UPCs from the head of displayedDvds (the check
	 * after each add stops at 41), under stream type 7 with a 30 s timeout. readDpoProfiles
	 * removes the same 41.
	 */
	public void sendPendingDeletes(ListChangeListener listener) {
		int n = 0;
		ArrayList upcList = new ArrayList();
		for (Iterator it = displayedDvds.iterator(); it.hasNext();) {
			upcList.add((String)it.next());
			if (++n > 40)
				break;
		}

		try {
			ByteArrayOutputStream bas = buildHeader(7);
			BinaryOutputStream bos = new BinaryOutputStream(bas);
			bos.writeInt(upcList.size());
			for (Iterator it = upcList.iterator(); it.hasNext();) {
				String upc = (String)it.next();
				bos.writeCompactString(upc);
			}

			bos.close();
			SyncTask st = new SyncTask(this, 7, listener, bas.toByteArray());
			st.execute(30000);
		} catch (IOException e) {
			AppContext.printError(e);
		}
	}

	public void requestRetailers(CollectionListener listener) throws IOException {
		fetchBinaryFile(SyncCommand.sccGetRetailersFull, listener);
	}

	/**
	 * Clears the users, reads the count-prefixed users from the reply and saves Users.dat; a read
	 * or format error skips the save.
	 */
	public void applyRetailers(CollectionListener listener, BinaryInputStream bin) {
		try {
			getDvdProfile().clearUsers();
			int n = bin.readInt();
			for (int i = 0; i < n; i++)
				getDvdProfile().readUser(bin);

			getDvdProfile().saveToFile(getUsersPath());
		} catch (IOException e) {
		} catch (DataFormatException e) {
		}
	}

	private static int[] collectionTypeOrdinals;

	/**
	 * Parses the server's profile-data reply. A leading flag is skipped, and a double of 0 means
	 * no data and resets the counters. Otherwise the date, two skipped strings, four counters, the
	 * categories and then DvdBackup entries up to an empty UPC are read, and categories is
	 * replaced. A read error reports onRangeChanged(1, 2).
	 */
	public void readProfileData(BinaryInputStream stream, ListChangeListener listener) {
		try {
			stream.readBoolean();
			if(stream.readDouble() != 0) {
				this.lastSyncDate = stream.readDate();
				stream.readCompactString();
				stream.readCompactString();
				this.imageWidth = stream.readInt();
				this.errorCount2 = stream.readInt();
				this.errorCount3 = stream.readInt();
				this.pendingCount = stream.readInt();
				this.downloadQueue = new ArrayList();
				int categoryCount = stream.readInt();
				int index = 0;
				while(index < categoryCount) {
					CollectionCategory category = new CollectionCategory();
					category.label = stream.readCompactString();
					category.type = CollectionType.values()[stream.readByte()];
					category.showWishList = stream.readBoolean();
					category.count = stream.readInt();
					this.downloadQueue.add(category);
					++index;
				}

				this.categories = new ArrayList();
				new DvdBackup();
				String dvdId = stream.readCompactString();
				while(dvdId.length() > 0) {
					DvdBackup backup = new DvdBackup();
					backup.dvdId = dvdId;
					backup.kind = stream.readByte();
					backup.dvdTitle = stream.readCompactString();
					backup.dvdPath = stream.readCompactString();
					stream.readDate();
					this.categories.add(backup);
					dvdId = stream.readCompactString();
				}

				return;
			}

			this.lastSyncDate = null;
			this.imageWidth = 0;
			this.errorCount2 = 0;
			this.errorCount3 = 0;
			this.pendingCount = 0;
		}
		catch(IOException e) {
			if(listener != null) {
				listener.onRangeChanged(1, 2);
			}

			e.printStackTrace();
		}
	}

	/**
	 * Unlinks one UPC from a credit found by name and birth year. A list that is exactly "[upc]"
	 * deletes the credit row; otherwise the bracketed UPC is cut out, so removing A from "[A][B]"
	 * leaves "[B]". Nothing happens when the credit or the UPC is not found.
	 */
	public void removeCreditEntry(String upc, Credit credit, SQLiteDatabase database, String zdvdPName) {
		StringBuilder builder = new StringBuilder();
		int creditId = this.findCreditIdWithBirthYear(database, zdvdPName, credit.firstName, credit.lastName, credit.creditOrder, builder);
		if(creditId > -1) {
			String upcTag = String.format("[%s]", new Object[]{upc});
			if(builder.toString().equals(upcTag)) {
				String deleteQuery = String.format("DELETE FROM %s WHERE CreditID=?;", new Object[]{zdvdPName});
				SQLiteStatement deleteStatement = database.compileStatement(deleteQuery);
				try {
					deleteStatement.bindLong(1, ((long)creditId));
					deleteStatement.execute();
				}
				finally {
					deleteStatement.close();
				}

				return;
			}

			int index = builder.indexOf(upcTag);
			if(index < 0) {
				return;
			}

			builder.replace(index, upcTag.length() + index, "");
			this.updateUpcs(database, zdvdPName, creditId, builder.toString());
		}
	}

	/**
	 * Hashes the profile's file data, with local choosing the personal column. An empty hash
	 * leaves the column as it is, so updateHashesInDb picks the row up again.
	 */
	public void updateProfileHash(String profileId, boolean local) {
		String column;
		String profileHash = DVDProfile.readProfileBytes(profileId, local);
		if(local) {
			column = "ZLocalPersonalHash";
		}
		else {
			column = "ZProfileHash";
		}

		if(!TextUtils.isEmpty(profileHash)) {
			String sql = String.format("UPDATE ZDVD SET %s=? WHERE ZUPC=?;", new Object[]{column});
			SQLiteStatement statement = this.compileSql(sql);
			try {
				statement.bindString(1, profileHash);
				statement.bindString(2, profileId);
				statement.execute();
			}
			finally {
				statement.close();
			}
		}
	}

	/**
	 * Asks for the covers of up to 3 profiles (a front and a back name each, so up to 6 files) at
	 * imageResolution's size, JPEG quality 85 and a 40 s timeout. The whole list goes to the task
	 * for the next round.
	 */
	public void requestCoverImages(ArrayList profileIds, CollectionListener listener) throws IOException {
		ByteArrayOutputStream request = this.buildRequest(SyncCommand.sccGetCoverImages);
		BinaryOutputStream binStream = new BinaryOutputStream(request);
		Point imagePoint = CollectionSync.getImagePoint(this.imageResolution);
		binStream.writeInt(imagePoint.x);
		binStream.writeInt(imagePoint.y);
		binStream.writeByte(85);
		binStream.writeInt(Math.min(profileIds.size(), 3) * 2);
		int count = 0;
		for(String profileId_AUPC : (ArrayList<String>)profileIds) {
			binStream.writeString(String.format("%sf.jpg", profileId_AUPC));
			binStream.writeString(String.format("%sb.jpg", profileId_AUPC));
			if(++count >= 3) {
				break;
			}
		}
		binStream.close();
		AppContext.logMessage("getting cover images");
		CollectionUpdateTask task = new CollectionUpdateTask(this, SyncCommand.sccGetCoverImages, listener, request.toByteArray());
		task.items = profileIds;
		task.execute(new Integer[]{40000});
	}

	/**
	 * Reads up to 3 cover pairs in the order of upcs. Each side is a size, the bytes and a date; a
	 * side that is turned off is skipped but still consumed, so the next entry stays aligned, and
	 * a back size of 0 copies the front file. The cover dates are then stored, the thumbnails
	 * removed and the front one rebuilt; handled UPCs leave upcs, and errorCount counts them.
	 */
	public void receiveProfileImages(ArrayList upcs, CollectionListener listener, BinaryInputStream inStream) throws IOException {
		ArrayList received = new ArrayList();
		int attempts = 0;
		for(String profileId : (ArrayList<String>)upcs) {
			if(this.isBusy()) {
				break;
			}
			String imageDateFile = this.getImageFile(profileId, true);
			String imageBackFile = this.getImageFile(profileId, false);
			long imageDate = 0;
			long imageDateBack = 0;
			int imageSize = inStream.readInt();
			if(this.autoSync) {
				FileOutputStream fos = new FileOutputStream(new File(imageDateFile));
				inStream.transferTo(fos, imageSize);
				fos.close();
				imageDate = inStream.readDate().getTime();
			}
			else {
				inStream.skip(imageSize);
				inStream.readDate();
			}

			int imageSize2 = inStream.readInt();
			if(this.autoDownload) {
				FileOutputStream fos2 = new FileOutputStream(new File(imageBackFile));
				if(imageSize2 > 0) {
					inStream.transferTo(fos2, imageSize2);
				}
				else {
					// No back image was sent: reuse the front image
					FileInputStream fis = new FileInputStream(imageDateFile);
					AppContext.copyStream(fis, fos2);
					fis.close();
				}

				fos2.close();
				imageDateBack = inStream.readDate().getTime();
			}
			else {
				inStream.skip(imageSize2);
				inStream.readDate();
			}

			this.updateCoverImageDates(profileId, imageDate, imageDateBack);
			this.deleteChangeFiles(profileId);
			this.updateThumbnail(profileId, true);
			received.add(profileId);
			++attempts;
			if(attempts >= 3) {
				break;
			}
		}

		for(String profileId : (ArrayList<String>)received) {
			upcs.remove(profileId);
			++this.errorCount;
		}
	}

	/**
	 * Like countByCollectionType but without the date window; loadCollectionCounts uses it.
	 */
	public int countByCollectionTypeAlt(CollectionType collection) {
		String sql;
		SQLiteDatabase database = AppContext.getActiveDatabase().getDatabase();

		if(collection.equals(CollectionType.CollectionTypeOwned)) {
			AppContext.getActiveCollection().refreshSelection();
			String osql = AppContext.getActiveCollection().getSelectedTypesList();
			sql = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZCollectionType IN (%s);", new Object[]{osql});
		}
		else {
			sql = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZCollectionType=%d;", new Object[]{collection.ordinal()});
		}

		Cursor items = database.rawQuery(sql, null);
		try {
			items.moveToFirst();
			int result = items.getInt(0);
			return result;
		}
		finally {
			items.close();
		}
	}

	/**
	 * Opens credits.sqlite once; flag 0 is SQLiteDatabase.OPEN_READWRITE.
	 */
	public SQLiteDatabase getReadDatabase() {
		if(this.database2 == null) {
			this.createDatabaseIfMissing();
			this.database2 = SQLiteDatabase.openDatabase(this.getCreditsDbPath(), null, 0);
		}

		return this.database2;
	}

	/**
	 * Sends the four strings as an sccSetRetailer request and returns the server result.
	 */
	public SyncServerResult queryProfile(String zDVDUPCName, String zDVDProductCodeName, String zDVDProductDateName, String studio) {
		SyncServerResult serverResult;
		try {
			ByteArrayOutputStream request = this.buildRequest(SyncCommand.sccSetRetailer);
			BinaryOutputStream responseStream = new BinaryOutputStream(request);
			responseStream.writeString(zDVDUPCName);
			responseStream.writeString(zDVDProductCodeName);
			responseStream.writeString(zDVDProductDateName);
			responseStream.writeString(studio);
			serverResult = this.readResult(request.toByteArray(), 30);
		}
		catch(Exception e) {
			serverResult = SyncServerResult.ssrGeneralError;
		}

		return serverResult;
	}

	/**
	 * <Profiles>/<id>.p, the personal data file that loadDvdRecord reads.
	 */
	public String getDvdHash(String profileId) {
		String profilePath = String.format("%s.p", profileId);
		return new File(this.getProfilesDir(), profilePath).toString();
	}

	public ArrayList getProfileIdsByTag(int zTagsWHERE) {
		ArrayList result = new ArrayList();
		String sql = "SELECT ZProfileID FROM ZTagAssignment WHERE ZTagID=?;";
		SQLiteDatabase db = this.getDatabase();
		String tagId = String.format("%d", new Object[]{zTagsWHERE});
		Cursor cursor = db.rawQuery(sql, new String[]{tagId});
		if(cursor.moveToFirst()) {
			do {
				result.add(cursor.getString(0));
			}
			while(cursor.moveToNext());
		}

		return result;
	}

	/**
	 * Replaces the profile's tag links, creating any missing tags.
	 */
	public void applyTags(DVDProfile dvdProfile) {
		this.deleteTagAssignments(dvdProfile.profileId);
		for(String tagName: (ArrayList<String>)dvdProfile.tags) {
			int tagId = this.getOrCreateTagId(tagName, true);
			this.insertTagAssignment(dvdProfile.profileId, tagId);
		}
	}

	/**
	 * Stream type 0 carries cachePath; the SyncTask gets 0, the value handleEvent switches on.
	 */
	public void downloadDesktopConfig(ListChangeListener listener) throws IOException {
		ByteArrayOutputStream request = this.buildHeader(0);
		new SyncTask(this, 0, listener, request.toByteArray()).execute(new Integer[]{20000});
	}

	public void requestTagList(CollectionListener listener) throws IOException {
		this.fetchBinaryFile(SyncCommand.sccGetTagList, listener);
	}

	/**
	 * Reads the inflated profile stream: a count, then for each profile one sub-stream with the
	 * .doi data and one with the personal .p data. The .doi goes to a temporary "_.doi" first, so
	 * its id can be read and checked with isPlainFileName before it names any file; the second
	 * sub-stream of a rejected profile is still consumed. Stops when busy.
	 */
	public void readDpoProfiles(BinaryInputStream stream, ListChangeListener listener) {
		try {
			AppContext.logMessage("processDPOProfileDownload");
			stream = AppContext.inflateToReader(stream);
			CollectionItemList collection = this.loadCollectionData();
			int count = stream.readInt();
			for(int i = 0; i < count; i++) {
				if(this.isBusy()) {
					this.loadCollectionCounts();
					return;
				}

				BinaryInputStream profile = stream.readSubStream();
				DVDProfile dvdProfile = new DVDProfile();
				String tempName = new File(this.getProfilesDir(), "_.doi").toString();
				FileOutputStream profileStream = new FileOutputStream(tempName);
				AppContext.copyStream(profile, profileStream);
				profileStream.close();
				dvdProfile.loadProfile(tempName, true);
				if(!this.isPlainFileName(dvdProfile.profileId)) {
					AppContext.logMessage("Skipping dpoProfile with invalid id");
					new File(tempName).delete();
					stream.readSubStream();
					continue;
				}

				// The previous record is loaded before the rename, so saveDvd can compare credits.
				DVDProfile previousProfile = this.loadDvdRecord(dvdProfile.profileId, false);
				new File(tempName).renameTo(new File(this.getDoiFile(dvdProfile.profileId)));
				profile = stream.readSubStream();
				FileOutputStream personalStream = new FileOutputStream(this.getDvdHash(dvdProfile.profileId));
				AppContext.copyStream(profile, personalStream);
				personalStream.close();
				DVDProfile personalProfile = this.loadDvdRecord(dvdProfile.profileId, false);
				this.saveDvd(personalProfile, true, previousProfile);
				// A new purchase place is added to the retailer list and saved at once.
				if(!TextUtils.isEmpty(personalProfile.purchasePlace) && collection.findByName(personalProfile.purchasePlace) == null) {
					CollectionItem item = new CollectionItem();
					item.name = personalProfile.purchasePlace;
					item.ownership = personalProfile.purchasePlaceType;
					item.sortName = personalProfile.purchasePlaceWebsite;
					collection.entries.add(item);
					collection.saveToFile(AppContext.getActiveDatabase().getRetailersPath());
				}

				// Hashes come from the server list and are set after saveDvd, which writes them
				// empty.
				DvdBackup backup = this.findCategoryByName(personalProfile.profileId);
				if(backup != null) {
					AppContext.logMessage("setting hashes in DB: " + personalProfile.profileId + ", " + backup.dvdTitle + ", " + backup.dvdPath);
					this.updateHashes(personalProfile.profileId, backup.dvdTitle, backup.dvdPath);
				}
				else {
					AppContext.logMessage("Can\'t find dpoProfile for " + personalProfile.profileId);
				}

				this.deleteChangeFiles(personalProfile.profileId);
				++this.completedDownloads;
				AppContext.logMessage(String.format("%d/%d: %s", this.completedDownloads, this.displayCount, personalProfile.profileId));
				listener.onItemMoved(SyncPhase.DownloadProfiles, this.completedDownloads * 100 / this.displayCount);
			}
			// The batch asked for (sendPendingDeletes: the first 41 at most) leaves the list once read, so a retry asks for a failed one again
			this.displayedDvds.subList(0, Math.min(41, this.displayedDvds.size())).clear();
		}
		catch(IOException e) {
			e.printStackTrace();
			listener.onRangeChanged(7, 2);
		}
	}

	/**
	 * Runs a one-parameter statement with width bound as a string; deleteProfile uses it for its
	 * deletes.
	 */
	public void updateColumn(String sql, String width) {
		SQLiteStatement stmt = this.compileSql(sql);
		try {
			stmt.bindString(1, width);
			stmt.execute();
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * Removes every file of the profile (.doi, .p, both covers, both thumbnails and the change
	 * file) along with its rows. refresh recomputes box-set links and counts; callers deleting
	 * many profiles pass false and refresh once.
	 */
	public void deleteProfile(String profile, boolean refresh) {
		new File(this.getDoiFile(profile)).delete();
		new File(this.getDvdHash(profile)).delete();
		new File(this.getImageFile(profile, true)).delete();
		new File(this.getImageFile(profile, false)).delete();
		new File(this.getImagePath(profile, true)).delete();
		new File(this.getImagePath(profile, false)).delete();
		new File(this.getChangeFilePath(profile)).delete();
		this.updateColumn("DELETE FROM ZDVD WHERE ZUPC=?;", profile);
		this.updateColumn("DELETE FROM ZTagAssignment WHERE ZProfileID=?;", profile);
		if(refresh) {
			this.fixBoxSetParents();
			this.loadCollectionCounts();
		}
	}

	/**
	 * Returns the stored banner code for that side, or 0 when the UPC is not found.
	 */
	public int getBannerId(String upc, boolean front) {
		int ret = 0;
		synchronized(this) {
			String bannerColumn =  front ? "ZFrontBanner" : "ZBackBanner";
			String sql = String.format("SELECT %s FROM ZDVD WHERE ZUPC=?;", bannerColumn);
			Cursor cursor = AppContext.getActiveDatabase().getDatabase().rawQuery(sql, new String[]{upc});
			try {
				if(cursor.moveToFirst()) {
					ret = cursor.getInt(0);
				}
			}
			finally {
				cursor.close();
			}

			return ret;
		}
	}

	/**
	 * Returns null when the tag row does not exist.
	 */
	public String getTagPath(int tagID) {
		String sql = "SELECT ZTagPathAndName FROM ZTags WHERE ROWID=? LIMIT 1;";
		SQLiteDatabase database = this.getDatabase();
		String tagRowId = String.format("%d", tagID);
		Cursor cursor = database.rawQuery(sql, new String[]{tagRowId});
		try {
			if(!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		}
		finally {
			cursor.close();
		}
	}

	public String getChangeFilePath(String profile) {
		String profileName = String.format("%s.chg", profile);
		return new File(this.getChangesDir(), profileName).toString();
	}

	/**
	 * Closes both databases; the next getter call opens them again.
	 */
	public void closeDatabases() {
		if(this.database != null) {
			this.database.close();
			this.database = null;
		}

		if(this.database2 != null) {
			this.database2.close();
			this.database2 = null;
		}
	}

	/**
	 * Reads the purchase place, the online version and ZOLImageHash (into fileFlags), the columns
	 * that saveDvd writes from those same fields.
	 */
	public void loadPurchaseInfo(DVDProfile dvdProfile) {
		String sql = "SELECT ZPurchasePlace, ZOLProfileVersion, ZOLImageHash FROM ZDVD WHERE ZUPC=? LIMIT 1;";
		SQLiteDatabase dbRead = AppContext.getActiveDatabase().getDatabase();
		Cursor dataBase = dbRead.rawQuery(sql, new String[]{dvdProfile.profileId});
		try {
			if(dataBase.moveToFirst()) {
				dvdProfile.purchasePlace = dataBase.getString(0);
				dvdProfile.onlineProfileVersion = dataBase.getInt(1);
				dvdProfile.fileFlags = dataBase.getInt(2);
			}
		}
		finally {
			dataBase.close();
		}
	}

	/**
	 * deviceKey must be set before buildHeader(1), which writes it; it is derived with
	 * AppContext.sha1OfEncoded from collectionName and userName2.
	 */
	public void downloadProfileFiles(ListChangeListener listener) throws IOException {
		String deviceMobile = String.format("%s%s", AppContext.sha1OfEncoded(this.collectionName), this.userName2);
		this.deviceKey = AppContext.sha1OfEncoded(deviceMobile);
		ByteArrayOutputStream request = this.buildHeader(1);
		new SyncTask(this, 1, listener, request.toByteArray()).execute(new Integer[]{20000});
	}

	public void requestDesktopConfig(CollectionListener collectionListener) throws IOException {
		this.fetchBinaryFile(SyncCommand.sccGetDesktopConfig, collectionListener);
	}

	/**
	 * Sets both personal hash columns to the same value, so syncProfiles no longer selects the
	 * row.
	 */
	public void updatePersonalHash(String profileId, String sha1) {
		String sql = "UPDATE ZDVD SET ZLocalPersonalHash=?, ZPersonalHash=? WHERE ZUPC=?;";
		SQLiteStatement stmt = this.compileSql(sql);
		try {
			stmt.bindString(1, sha1);
			stmt.bindString(2, sha1);
			stmt.bindString(3, profileId);
			stmt.execute();
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * tags is a comma list of tag ids. With orFlag, each profile with any of the tags is returned;
	 * otherwise rows ordered by profile are counted, and a profile is added when its count reaches
	 * the number of tags. Example for "4,9": rows (P,4), (P,9), (Q,4) give [P].
	 */
	public ArrayList getProfileIdsForTags(String tags, boolean orFlag) {
		ArrayList profileIds = new ArrayList();
		ArrayList tagsList = new ArrayList(Arrays.asList(tags.split(",")));
		int wantMatches = tagsList.size();
		String sql = (orFlag
				? String.format("SELECT DISTINCT ZProfileID FROM ZTagAssignment WHERE ZTagID IN %s", AppContext.toSqlInList(tagsList))
				: String.format("SELECT ZProfileID, ZTagID FROM ZTagAssignment WHERE ZTagID IN %s ORDER BY ZProfileID", AppContext.toSqlInList(tagsList)));
		SQLiteDatabase database = this.getDatabase();
		Cursor cur = database.rawQuery(sql, null);
		if(cur.moveToFirst()) {
			String nextProfileId, lastProfileId = null;
			int matchCount = 0;
			do {
				nextProfileId = cur.getString(0);
				if(orFlag || wantMatches == 1) {
					profileIds.add(nextProfileId);
				}
				else if(nextProfileId.equals(lastProfileId)) {
					if(++matchCount == wantMatches) {
						profileIds.add(nextProfileId);
					}
				}
				else {
					matchCount = 1;
					lastProfileId = nextProfileId;
					continue;
				}
			} while(cur.moveToNext());
		}

		cur.close();
		return profileIds;
	}

	public void clearCache() {
		// Picks the first LocalData_N directory that does not exist yet and creates it
		int counter = 0;
		// Example: with LocalData_0 and LocalData_1 present, the loop stops at LocalData_2, which
		// is then created.
		do {
			this.collectionDirName = String.format("LocalData_%d", Integer.valueOf(counter++));
		}
		while(new File(this.getDataDirectory()).isDirectory());
		new File(this.getDataDirectory()).mkdirs();
	}

	/**
	 * A missing or unreadable change file leaves the profile as it was loaded.
	 */
	public void applyPendingChanges(DVDProfile profile) {
		String changeFilePath = this.getChangeFilePath(profile.profileId);
		try {
			ChangeLog log = new ChangeLog();
			log.load(changeFilePath);
			log.applyChanges(profile);
		}
		catch(Exception ignored) {
		}
	}

	/**
	 * Starts the UpdateProfiles phase. It gathers the online version and image hash of rows with a
	 * version above 0, resets dvdCache and collectionIndex (shared with imageHashes), and asks for
	 * updates 100 UPCs at a time. Progress covers 0 to 20: 250 rows report 8, 16 and 20.
	 */
	public void saveImageHashes(ListChangeListener listener) {
		Cursor cursor;
		HashMap versionMap = new HashMap();
		HashMap hashMap = new HashMap();
		this.dvdCache = new HashMap();
		this.imageHashes = this.collectionIndex = new HashMap();
		String sql = "SELECT ZUPC, ZOLProfileVersion, ZOLImageHash FROM ZDVD WHERE ZOLProfileVersion > 0;";
		SQLiteDatabase coll = this.getDatabase();
		cursor = coll.rawQuery(sql, null);

		if(cursor.moveToFirst()) {
			do {
				String upc = cursor.getString(0);
				int version = cursor.getInt(1);
				int imageHash = cursor.getInt(2);
				versionMap.put(upc, version);
				hashMap.put(upc, imageHash);

			} while(cursor.moveToNext());
		}
		ArrayList batch = new ArrayList();
		int size = versionMap.keySet().size();
		int count = 0;
		for(String uid : (Set<String>)versionMap.keySet()) {
			batch.add(uid);
			++count;
			if(batch.size() >= 100 || count == size) {
				this.fetchProfileUpdates(batch, versionMap, hashMap);
				batch = new ArrayList();
				listener.onItemMoved(SyncPhase.UpdateProfiles, count * 20 / size);
			}
		}
	}

	public void requestUsers(CollectionListener listener) throws IOException {
		this.fetchBinaryFile(SyncCommand.sccGetUsers, listener);
	}

	/**
	 * Removes the two thumbnail files of the profile.
	 */
	public void deleteChangeFiles(String profileId) {
		new File(this.getImagePath(profileId, true)).delete();
		new File(this.getImagePath(profileId, false)).delete();
	}

	public void updatePurchasePlace(String oldPlaceName, String newPlaceName) {
		String sql = "UPDATE ZDVD SET ZPurchasePlace=? WHERE ZPurchasePlace=?;";
		SQLiteStatement stmt = this.compileSql(sql);
		try {
			stmt.bindString(1, newPlaceName);
			stmt.bindString(2, oldPlaceName);
			stmt.execute();
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * With summaryOnly, only the .doi file is read; otherwise the .p personal data, pending
	 * changes and database purchase info are added and the events sorted. Any failure gives an
	 * empty profile, never null.
	 */
	public DVDProfile loadDvdRecord(String profileId, boolean summaryOnly) {
		DVDProfile profile;
		try {
			profile = new DVDProfile();
			profile.loadProfile(this.getDoiFile(profileId), false);
			if(!summaryOnly) {
				String profileStoredHashPath = this.getDvdHash(profileId);
				try {
					BinaryInputStream stream = new BinaryInputStream(new FileInputStream(profileStoredHashPath));
					profile.readProfile(stream, false, false);
				}
				catch(Exception ignored) {
				}

				this.applyPendingChanges(profile);
				this.loadPurchaseInfo(profile);
				profile.sortEvents();
			}
		}
		catch(Exception ignored) {
			profile = new DVDProfile();
		}

		return profile;
	}

	/**
	 * Makes sure the profile, image and thumbnail directories exist, with .nomedia markers.
	 */
	public void clearSyncState() {
		this.ensureNoMediaDir(this.getProfilesDir());
		this.ensureNoMediaDir(this.getImagesDir());
		this.ensureNoMediaDir(this.getThumbnailsDir());
	}

	/**
	 * For each UPC in dvdCache: waits while paused, stops if busy, then downloads the .doi from a
	 * directory named by the first two UPC characters (hence the length check) and saves it with
	 * the previous record for the credit comparison. The old summary is kept as "<upc>.doi.p".
	 * Progress covers 20 to 100: 4 UPCs report 40, 60, 80 and 100.
	 */
	public void downloadUpdatedProfiles(ListChangeListener listener) {
		int profileBaseCount = this.dvdCache.keySet().size();
		int completedCount = 0;
		for(String profileIdRetrieve : (Set<String>)this.dvdCache.keySet()) {
			while(this.isPaused()) {
				try {
					Thread.sleep(500);
				}
				catch(InterruptedException ignored) {
					break;
				}
			}

			if(this.isBusy()) {
				return;
			}

			if(!TextUtils.isEmpty(profileIdRetrieve) && profileIdRetrieve.length() > 1 && this.isPlainFileName(profileIdRetrieve)) {
				String persist_tag = this.getDoiFile(profileIdRetrieve);
				DVDProfile profile = this.loadDvdRecord(profileIdRetrieve, false);
				String address = String.format("http://www.profiledata.example/appdata/dvdpro/data/%s/%s.doi", profileIdRetrieve.substring(0, 2), profileIdRetrieve);
				boolean downloaded = AppContext.downloadFile(address, this.getDoiFile(profileIdRetrieve));
				try {
					profile.saveSummaryToFile(String.format("%s.p", persist_tag));
				}
				catch(IOException e) {
					e.printStackTrace();
				}

				DVDProfile profileNew = this.loadDvdRecord(profileIdRetrieve, false);
				this.saveDvd(profileNew, true, profile);
				// A failed download keeps the old version number, so the next update asks again.
				if (downloaded)
					this.updateDvdColumn(profileIdRetrieve, "ZOLProfileVersion", (Integer)this.dvdCache.get(profileIdRetrieve));
			}

			++completedCount;
			listener.onItemMoved(SyncPhase.UpdateProfiles, completedCount * 80 / profileBaseCount + 20);
		}
	}

	/**
	 * Requests the custom media types with two size values chosen by screen width, and a 12 s
	 * timeout.
	 */
	public void fetchTags(CollectionListener collectionListener) throws IOException {
		ByteArrayOutputStream request = this.buildRequest(SyncCommand.sccGetCustomMediaTypesMobile);
		BinaryOutputStream binaryOutputStream = new BinaryOutputStream(request);
		if(AppContext.getInstance2().isWideScreen()) {
			binaryOutputStream.writeInt(1000);
			binaryOutputStream.writeInt(116);
		}
		else {
			binaryOutputStream.writeInt(500);
			binaryOutputStream.writeInt(58);
		}

		binaryOutputStream.close();
		new CollectionUpdateTask(this, SyncCommand.sccGetCustomMediaTypesMobile, collectionListener, request.toByteArray()).execute(new Integer[]{12000});
	}

	/**
	 * True only for a plain name: not empty, not "." or "..", and without a slash or backslash;
	 * the File.getName comparison catches the slash.
	 */
	private boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * Empties the local personal hash, so the row gets hashed again.
	 */
	public void clearLocalPersonalHash(String profileId) {
		String sql = "UPDATE ZDVD SET ZLocalPersonalHash=\'\' WHERE ZUPC=?;";
		SQLiteStatement stmt = this.compileSql(sql);
		try {
			stmt.bindString(1, profileId);
			stmt.execute();
		}
		finally {
			stmt.close();
		}
	}

	public int totalCount;
	public String statusMessage;
	
	// reporting
	
	public String password = "";
	public boolean downloadFrontCovers = true;
	public boolean downloadBackCovers = true;
	
	// UPC -> image hash
	HashMap imageHashes = null;
	
	boolean initialized = false;
	int profilesToFetch = 0;
	int profilesFetched = 0;
	int imagesToFetch = 0;
	int imagesFetched = 0;
	private boolean pauseRequested = false;
	
	// When set, all cover images are requested regardless of their local dates.
	public boolean forceImageRefresh = false;
	
	/**
	 * Looks up a tag's row id by its full path; creates the tag when create is set, and otherwise
	 * returns -1.
	 */
	public int getOrCreateTagId(String tagPathName, boolean create) {
		int result = -1;
		Cursor cur = AppContext.getActiveDatabase().getDatabase()
				.rawQuery("SELECT ROWID FROM ZTags WHERE ZTagPathAndName=?;", new String[]{tagPathName});
		try {
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
			else if (create) {
				result = insertTag(tagPathName);
			}
		} finally {
			cur.close();
			// do not close db
		}
		
		return result;
	}
	
	// <data>/Cache on an external SD card, otherwise the app's cache folder plus the collection folder.
	public String getCacheDirectory() {
		String folderPath;
		if (storageLocation.equals(StorageLocation.ExternalSDCard)) {
			File sdPath = new File(getDataDirectory(), "Cache");
			if (!sdPath.isDirectory()) {
				sdPath.mkdirs();
				File nomedia = new File(sdPath, ".nomedia");
				AppContext.createFile(nomedia);
			}
			folderPath = sdPath.toString();
		}
		else {
			File intCacheDir = new File(AppContext.getInstance2().cacheAppDataPath, collectionDirName);
			if (!intCacheDir.isDirectory()) {
				intCacheDir.mkdirs();
				File nomedia = new File(intCacheDir, ".nomedia");
				AppContext.createFile(nomedia);
			}
			folderPath  = intCacheDir.toString();
		}
		return folderPath;
	}
	
	/**
	 * Returns null when the UPC is not found.
	 */
	public String getProfileHash(String profileId) {
		String hash = null;
		Cursor cur = getDatabase().rawQuery("SELECT ZProfileHash FROM ZDVD WHERE ZUPC = ?;", new String[]{profileId});
		try {
			return cur.moveToFirst() ? cur.getString(0) : hash;
		} finally {
			cur.close();
		}
	}
	
	/**
	 * For each UPC with a new image hash: waits while paused, stops if busy, then downloads the
	 * cover and stores the hash. Progress covers 0 to 100.
	 */
	public void applyImageHashes(ListChangeListener listener) {
		int size = imageHashes.keySet().size();
		int done = 0;
		for (String upc : (Set<String>) imageHashes.keySet()) {
			while (isPaused()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (isBusy()) {
				return;
			}
			if (!TextUtils.isEmpty(upc) && upc.length() > 1) {
				// A failed download keeps the old hash, so the next update asks again.
				if (clearImageHash(upc))
					updateDvdColumn(upc, "ZOLImageHash", ((Integer) imageHashes.get(upc)).intValue());
			}
			done++;
			listener.onItemMoved(SyncPhase.UpdateProfiles, done * 100 / size);
		}
	}
	
	public void requestCollectionCategories(CollectionListener listener) throws IOException {
		fetchBinaryFile(SyncCommand.sccGetCollectionCategoryList, listener);
	}
	
	/**
	 * Same frame as setDvd, with a different fourth int.
	 */
	public SyncServerResult uploadDvd(String profileId) {
		SyncServerResult ssrResult;
		try {
			ByteArrayOutputStream request = buildRequest(SyncCommand.sccSetDVD);
			BinaryOutputStream contents = new BinaryOutputStream(request);
			DVDProfile profile = loadDvdRecord(profileId, false);
			contents.writeBoolean(true);
			contents.writeBoolean(false);
			contents.writeInt(0);
			contents.writeInt(147472);
			profile.writeProfile(contents);
			ssrResult = readResult(request.toByteArray(), 30);
		} catch (Exception ex) {
			ssrResult = SyncServerResult.ssrGeneralError;
		}
		return ssrResult;
	}
	
	// Directory where the collection data is stored, depending on the storage location.
	public String getDataDirectory() {
		// Every path getter builds on this, so changing storageLocation or collectionDirName moves
		// all the collection's files.
		String folderPath;
		switch (storageLocation) {
		case InternalStorage:
			folderPath = AppContext.getInstance2().appDataPath;
			break;
			
		case InternalSDCard:
			String sdCardPath = Environment.getExternalStorageDirectory().toString();
			folderPath = new File(sdCardPath,
					"/Fennevio/DVD Profiler").toString();
			break;
			
		 default : // ExternalSDCard
			 String externalSdPath = AppContext.getExternalSdCardPath();
			 folderPath = new File(externalSdPath,
					 "/Fennevio/DVD Profiler").toString();
			break;
		}
		return (new File(folderPath, collectionDirName)).toString();
	}
	
	public void requestCustomGenres(CollectionListener listener) throws IOException {
		fetchBinaryFile(SyncCommand.sccGetCustomGenreList, listener);
	}
	
	// Uploads the front and back cover images; the front image is sent twice when there is no back image.
	public SyncServerResult uploadCovers(String profileId) {
		SyncServerResult ssrResult;
		try {
			// A missing front cover counts as success, and nothing is sent.
			File imageFile = new File(getImageFile(profileId, Boolean.valueOf(true)));
			if (!imageFile.exists()) {
				ssrResult = SyncServerResult.ssrOK;
			} else {
				ByteArrayOutputStream request = buildRequest(SyncCommand.sccSetDVDCovers);
				BinaryOutputStream contents = new BinaryOutputStream(request);
				contents.writeString(profileId);
				FileInputStream frontStream = new FileInputStream(imageFile);
				contents.writeInt((int) imageFile.length());
				AppContext.copyStream(frontStream, contents);
				frontStream.close();
				File backFile = new File(getImageFile(profileId, Boolean.valueOf(false)));
				if (backFile.exists()) {
					imageFile = backFile;
				}
				FileInputStream backStream = new FileInputStream(imageFile);
				contents.writeInt((int) imageFile.length());
				AppContext.copyStream(backStream, contents);
				backStream.close();
				ssrResult = readResult(request.toByteArray(), 30000);
			}
		} catch (Exception ex) {
			ssrResult = SyncServerResult.ssrGeneralError;
		}
		return ssrResult;
	}
	
	// <data>/collection.sqlite
	public String getCollectionDbPath() {
		return new File(getDataDirectory(), "collection.sqlite").toString();
	}
	
	public void syncCoverImages(CollectionListener listener) {
		// Nothing is queried or requested when neither front nor back covers are wanted; the step
		// is then reported done at once, so the update goes on to sign out.
		if (autoSync || autoDownload) {
			reportStep(DBSyncStep.DBSyncProgressStepCopyImages);
			ArrayList profileIds = new ArrayList<>();
			SQLiteDatabase db = AppContext.getActiveDatabase().getDatabase();
			AppContext.startTimer();
			StringBuilder query = new StringBuilder("SELECT ZUPC, ZServerImageDT, ZLOCALCOVERIMAGEFRONTDT, ZLOCALCOVERIMAGEBACKDT FROM ZDVD ");
			query.append("WHERE (NOT (ZServerImageDT IS NULL)) ");
			// With forceSync set no date filter is added, so every profile that has a
			// server image date is requested.
			if (!forceSync) {
				if (autoSync && autoDownload) {
					query.append("AND ((ABS(ZServerImageDT - MAX(ZLOCALCOVERIMAGEFRONTDT,ZLOCALCOVERIMAGEBACKDT)) > 4000) OR (ZLOCALCOVERIMAGEFRONTDT IS NULL) OR (ZLOCALCOVERIMAGEBACKDT IS NULL));");
				} else if (autoSync) {
					query.append("AND ((ABS(ZServerImageDT - ZLOCALCOVERIMAGEFRONTDT) > 4000) OR (ZLOCALCOVERIMAGEFRONTDT IS NULL));");
				} else {
					query.append("AND ((ABS(ZServerImageDT - ZLOCALCOVERIMAGEBACKDT) > 4000) OR (ZLOCALCOVERIMAGEBACKDT IS NULL));");
				}
			}
			Cursor cur = db.rawQuery(query.toString(), null);
			try {
				if (cur.moveToFirst()) do {
					String profileId = cur.getString(0);
					Date serverDate = new Date(cur.getLong(1));
					Date frontDate = new Date(cur.getLong(2));
					Date backDate = new Date(cur.getLong(3));
					AppContext.logMessage("server:" + serverDate + " cf:" + frontDate + " cb:" + backDate);
					// Rows whose server date is the epoch or null are skipped. retryCount holds
					// the total, and errorCount the number received.
					if (profileId != null && !AppContext.isEpochOrNull(serverDate)) {
						profileIds.add(profileId);
					}
				} while (cur.moveToNext());
			} finally {
				cur.close();
			}
			AppContext.logElapsed();
			AppContext.logMessage("Need to get " + profileIds.size() + " image pairs");
			retryCount = profileIds.size();
			errorCount = 0;
			try {
				requestCoverImages(profileIds, listener);
			} catch (IOException e) {
				listener.onCollectionItemChanged(SyncCommand.sccGetCoverImages, SyncServerResult.ssrGeneralError);
			}
		} else {
			dispatchEvent(DBSyncStep.DBSyncProgressStepCopyImages);
		}
	}
	
	/**
	 * Sends the .doi file bytes as they are after the setDvd flags; a missing file counts as
	 * success.
	 */
	public SyncServerResult uploadProfileFile(String profileId) {
		SyncServerResult ssrResult;
		try {
			File profileFile = new File(getDoiFile(profileId));
			if (!profileFile.exists()) {
				ssrResult = SyncServerResult.ssrOK;
			} else {
				ByteArrayOutputStream request = buildRequest(SyncCommand.sccSetDVD);
				BinaryOutputStream contents = new BinaryOutputStream(request);
				contents.writeBoolean(true);
				contents.writeBoolean(false);
				contents.writeInt(0);
				contents.writeInt(262143);
				FileInputStream profileStream = new FileInputStream(profileFile);
				AppContext.copyStream(profileStream, contents);
				profileStream.close();
				ssrResult = readResult(request.toByteArray(), 30);
			}
		} catch (Exception ex) {
			ssrResult = SyncServerResult.ssrGeneralError;
		}
		return ssrResult;
	}
	
	// /<data>/credits.sqlite
	public String getCreditsDbPath() {
		return new File(getDataDirectory(), "credits.sqlite").toString();
	}
	
	/**
	 * Selects rows whose personal hashes differ, that have no local hash, or that are of
	 * collection type 0.
	 */
	public void syncProfiles(CollectionListener listener) {
		reportStep(DBSyncStep.DBSyncProgressStepCopyProfiles);
		ArrayList profileIds = new ArrayList<>();
		Cursor cur = AppContext.getActiveDatabase().getDatabase()
				.rawQuery("SELECT ZUPC FROM ZDVD WHERE (ZPersonalHash != ZLocalPersonalHash) OR (ZLocalPersonalHash IS NULL) OR (ZCollectionType==0);",
				null);
		try {
			if (cur.moveToFirst()) do {
				profileIds.add(cur.getString(0));
			} while (cur.moveToNext());
		} finally {
			cur.close();
		}
		downloadCount = profileIds.size();
		pendingDownloads = 0;
		try {
			// With nothing to download the cleanup and step finish run here; otherwise
			// requestProfiles is left to carry the step on.
			if (profileIds.size() > 0) {
				requestProfiles(profileIds, listener);
			} else {
				runDatabaseCleanup();
				dispatchEvent(DBSyncStep.DBSyncProgressStepCopyProfiles);
			}
		} catch (IOException e) {
			AppContext.printError(e);
		}
	}
	
	// Removes the DVD from the server collection.
	public SyncServerResult removeDvd(String profileId) {
		SyncServerResult ssrResult;
		try {
			ByteArrayOutputStream request = buildRequest(SyncCommand.sccRemoveDVD);
			BinaryOutputStream contents = new BinaryOutputStream(request);
			contents.writeString(profileId);
			
			ssrResult = readResult(request.toByteArray(), 30);
		} catch (Exception ex) {
			ssrResult = SyncServerResult.ssrGeneralError;
		}
		return ssrResult;
	}
	
	// /<data>/CustomGenres.dat
	public String getCustomGenresPath() {
		return new File(getDataDirectory(), "CustomGenres.dat").toString();
	}
	
	/**
	 * Starts the command sync; the reply, case 1 in processResponse, stores the session and calls
	 * signIn.
	 */
	public void initSignIn(CollectionListener listener) {
		AppContext.logMessage("Building share request");
		try {
			ByteArrayOutputStream request = buildRequest(SyncCommand.sccInitSignIn);
			reportStep(DBSyncStep.DBSyncProgressStepConnect);
			new CollectionUpdateTask(this, SyncCommand.sccInitSignIn, listener, request.toByteArray())
					.execute(new Integer[]{Integer.valueOf(20000)});
		} catch (IOException e) {
			listener.onCollectionItemChanged(SyncCommand.sccInitSignIn, SyncServerResult.ssrGeneralError);
		}
	}
	
	// /<data>/Profiles
	public String getProfilesDir() {
		return new File(getDataDirectory(), "Profiles").toString();
	}
	
	/**
	 * null lists all tags, "" only the top-level ones (no "/"), and any other value the tags under
	 * "parent/".
	 */
	public ArrayList getTagsUnder(String parentTagPath) {
		ArrayList tagPaths = new ArrayList<>();
		SQLiteDatabase db = getDatabase();
		Cursor cur;
		
		if (parentTagPath == null)  // all
			cur = db.rawQuery("SELECT ZTagPathAndName FROM ZTags ORDER BY ZTagPathAndName;", null);
		else if (parentTagPath.length() == 0)  // root node only
			cur = db.rawQuery("SELECT ZTagPathAndName FROM ZTags " +
					"WHERE ZTagPathAndName NOT LIKE '%%/%%' ORDER BY ZTagPathAndName;", null);
		else
			cur = db.rawQuery("SELECT ZTagPathAndName FROM ZTags " +
				"WHERE ZTagPathAndName LIKE ? ORDER BY ZTagPathAndName;",
				new String[]{parentTagPath + "/%"});

		if (cur.moveToFirst()) do {
			tagPaths.add(cur.getString(0));
		} while (cur.moveToNext());
		
		cur.close();
		
		return tagPaths;
	}
	
	/**
	 * Ends the connect step and sends Base64 of "userName;serverName"; the reply is case 2 of
	 * processResponse.
	 */
	public void signIn(CollectionListener listener) throws IOException {
		dispatchEvent(DBSyncStep.DBSyncProgressStepConnect);
		ByteArrayOutputStream request = buildRequest(SyncCommand.sccSignIn);
		String credentials = AppContext.encode64(String.format("%s;%s", userName, serverName));
		BinaryOutputStream contents = new BinaryOutputStream(request);
		contents.writeString(credentials);
		contents.close();
		new CollectionUpdateTask(this, SyncCommand.sccSignIn, listener, request.toByteArray())
				.execute(new Integer[]{Integer.valueOf(20000)});
	}
	
	/**
	 * Returns -5 to -1 for the built-in media combinations that getCoverBitmap maps to banners,
	 * and otherwise ZMediaTypeCustom; 0 when the UPC is not found.
	 */
	public int getMediaTypeCode(String upc) {
		int result;
		synchronized (this) {
			SQLiteDatabase db = AppContext.getActiveDatabase().getDatabase();
	
			result = 0;
			Cursor cur = db.rawQuery("SELECT ZMediaTypeBD, ZMediaTypeDVD, ZMediaTypeHDDVD, ZMediaTypeCustom FROM ZDVD WHERE ZUPC=?;",
					new String[]{upc});
			try {
				if (cur.moveToFirst()) {
					boolean bd = (cur.getInt(0) > 0);
					boolean dvd = (cur.getInt(1) > 0);
					boolean hddvd = (cur.getInt(2) > 0);
					result = cur.getInt(3);
					
					if (bd && dvd)
						result = -5;
					else if (bd)
						result = -3;
					else if (hddvd && dvd)
						result = -4;
					else if (hddvd)
						result = -2;
					else if (dvd)
						result = -1;
					// else result is already set to custom result, including 0.
				}
			} finally {
				cur.close();
				// do not close db
			}
		}
		return result;
	}
	
	// /<data>/Changes
	public String getChangesDir() {
		File changesPath = new File(getDataDirectory(), "Changes"); 
		changesPath.mkdirs();
		return changesPath.toString();
	}
	
	// /<data>/Images
	public String getImagesDir() {
		return new File(getDataDirectory(), "Images").toString();
	}
	
	public String getTitle(String profileId) {
		String title = null;
		Cursor cur = AppContext.getActiveDatabase().getDatabase()
				.rawQuery("SELECT ZTitle FROM ZDVD WHERE ZUPC=?;", new String[]{profileId});
		try {
			return cur.moveToFirst() ? cur.getString(0) : title;
		} finally {
			cur.close();
		}
	}
	
	public CollectionType getCollectionType(String profileId) {
		CollectionType type;
		if (TextUtils.isEmpty(profileId)) {
			type = CollectionType.CollectionTypeNone;
		} else {
			Cursor cur = null;
			type = CollectionType.CollectionTypeNone;
			try {
				cur = AppContext.getActiveDatabase().getDatabase()
						.rawQuery("SELECT ZCollectionType FROM ZDVD WHERE ZUPC=? LIMIT 1;", new String[]{profileId});
				if (cur.moveToFirst()) {
					type = CollectionType.values()[cur.getInt(0)];
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return type;
	}
	
	// <cache>/Thumbnails
	public String getThumbnailsDir() {
		return new File(getCacheDirectory(), "Thumbnails").toString();
	}
	
	/* 
	 * Create all directories required for a collection, including .nomedia files in directories that
	 * should not appear when viewed outside of the app.
	 */
	public void ensureDirectories() {
		new File(getProfilesDir()).mkdirs();
		AppContext.createFile(new File(getProfilesDir(), ".nomedia"));
		new File(getImagesDir()).mkdirs();
		AppContext.createFile(new File(getImagesDir(), ".nomedia"));
		new File(getThumbnailsDir()).mkdirs();
		AppContext.createFile(new File(getThumbnailsDir(), ".nomedia"));
		new File(getChangesDir()).mkdirs();
	}
	
	/**
	 * Compiles, runs and closes one statement.
	 */
	public void executeSql(String sql) {
		SQLiteStatement st = compileSql(sql);
		try {
			st.execute();
		} finally {
			st.close();
		}
	}
	
	/**
	 * The caller owns the returned statement and must close it.
	 */
	public SQLiteStatement compileSql(String sql) {
		return getDatabase().compileStatement(sql);
	}
	
	/* Paths of the current collection's data files. */
	
	// /<data>/Retailers.dat
	public String getRetailersPath() {
		return new File(getDataDirectory(), "Retailers.dat").toString();
	}
	
	// /<data>/TagList.dat
	public String getTagListPath() {
		return new File(getDataDirectory(), "TagList.dat").toString();
	}
	
	// Return true if the UPC specified in profileId matches any of the current
	// collection entries.
	public boolean dvdExists(String profileId) {
		Cursor cur = AppContext.getActiveDatabase().getDatabase()
				.rawQuery("SELECT ZUPC FROM ZDVD WHERE ZUPC=? LIMIT 1", new String[]{profileId});
		try {
			return cur.getCount() > 0;
		} finally {
			cur.close();
			// do not close db
		}
	}
	
	// /<data>/Excluded.dat
	public String getExcludedPath() {
		return new File(getDataDirectory(), "Excluded.dat").toString();
	}
	
	public ArrayList getTags(String profileId) {
		return getProfileIdsForTags(profileId, false);
	}
	
	public String getGlobalChangesPath() {
		return new File(getDataDirectory(), "Global.chg").toString();
	}
	
	public ArrayList getTagsOrCreate(String profileId) {
		return getProfileIdsForTags(profileId, true);
	}
	
	/*
	 * Load a DVD record from the database by its profileId.
	 */
	public DVDProfile loadDvd(String profileId) {
		// A missing UPC gives a default profile whose profileId is not set.
		DVDProfile dr = new DVDProfile();
		Cursor cur = getDatabase().rawQuery(selectQuery(), new String[]{profileId});
		try {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				dr.profileId = profileId;
				dr.title = cur.getString(0);
				dr.hasBluRay = (cur.getInt(1) != 0);
				dr.hasDvd = (cur.getInt(2) != 0);
				dr.hasHdDvd = (cur.getInt(3) != 0);
				dr.mediaFormatId = cur.getInt(4);
				dr.releaseDate = new Date(cur.getLong(5));
				dr.ratingAge = cur.getInt(6);
				dr.ratingSystem = cur.getInt(7);
				dr.ratingVariant = cur.getInt(8);
				dr.productionYear = cur.getShort(9);
				dr.filmRating = cur.getShort(10);
				dr.runningTime = cur.getInt(11);
				dr.genres[0] = cur.getInt(12);
				dr.genres[1] = cur.getInt(13);
				dr.genres[2] = cur.getInt(14);
				dr.genres[3] = cur.getInt(15);
				dr.genres[4] = cur.getInt(16);
				dr.countryOfOrigin = cur.getInt(17);
				dr.wishPriority = cur.getShort(18);
				dr.collectionNumber = cur.getInt(19);
				dr.collectionType = CollectionType.values()[cur.getInt(20)];
				dr.purchaseDate = new Date(cur.getLong(21));
				dr.hasUnknownFlag = (cur.getInt(22) != 0);
				dr.defaultDate = new Date(cur.getLong(23));
				dr.loanedTo = cur.getString(24);
				dr.hasPendingFlag = (cur.getInt(25) != 0);
				dr.loanedDue = new Date(cur.getLong(26));
				dr.boxSetParent = cur.getString(27);
				dr.distributionTrait = cur.getString(28);
				dr.originalTitle = cur.getString(29);
			}
		} finally {
			cur.close();
		}
		return dr;
	}
	
	public String getUserImagesDir() {
		return new File(getDataDirectory(), "UserImages").toString();
	}
	
	public int getTagId(String tagPathName) {
		return getOrCreateTagId(tagPathName, false);
	}
	
	// /<data>/Users.dat
	public String getUsersPath() {
		return new File(getDataDirectory(), "Users.dat").toString();
	}
	
	// Creates a tagId that has no associated value in the ZJProfTagCon table, meaning that no profiles use it.
	public int insertTag(String tagStr) {
		// Returns the new ROWID, cast to int.
		SQLiteStatement st = compileSql("INSERT INTO ZTags (ZTagPathAndName) VALUES (?);");
		st.bindString(1, tagStr);
		int tagId = (int)st.executeInsert();
		st.close();
		return tagId;
	}
	
	// /<data>/CollectionCategories.dat
	public String getCategoriesPath() {
		return new File(getDataDirectory(), "CollectionCategories.dat").toString();
	}
	
	/**
	 * Linear search of categories by dvdId; returns the first match or null.
	 */
	public DvdBackup findCategoryByName(String name) {
		Iterator i = this.categories.iterator();
		while (i.hasNext()) {
			DvdBackup category = (DvdBackup)i.next(); 
			if (category.dvdId.equals(name)) {
				return category;
			}
		}
		return null;
	}
	
	// /<data>/DesktopConfig.dat
	public String getDesktopConfigPath() {
		return new File(getDataDirectory(), "DesktopConfig.dat").toString();
	}
	
	// /<data>/CustomMediaTypes.dat
	public String getMediaTypesPath() {
		return new File(getDataDirectory(), "CustomMediaTypes.dat").toString();
	}
	
	// Return the last modified date of the current change file.
	public Date getLastModified(String upc) {
		// A missing change file gives the epoch, because File.lastModified returns 0 for it.
		String changeFilePath = getChangeFilePath(upc);
		return new Date(new File(changeFilePath).lastModified());
	}
	
	/**
	 * Copies the .doi records into memory; on error, whatever was copied, possibly nothing, is
	 * returned.
	 */
	public ByteArrayOutputStream readProfileData(String profileId) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		BinaryOutputStream output = new BinaryOutputStream(data);
		try {
			FileInputStream fileStream = new FileInputStream(getDoiFile(profileId));
			BinaryInputStream input = new BinaryInputStream(fileStream);
			DVDProfile.copyRecords(input, output);
			input.close();
			output.close();
			fileStream.close();
			data.close();
		} catch (Exception ex) {
			AppContext.printError(ex);
		}
		return data;
	}

	/**
	 * True when the global change log has pending items or the Changes directory holds any file;
	 * any error gives false.
	 */
	public boolean hasCollectionFiles() {
		try {
			if (getSettings().hasPending())
				return true;
			File changeFolder = new File(getChangesDir());
			return (changeFolder.listFiles().length > 0);
		} catch (Exception ex) {
		}
		return false;
	}
    
}
