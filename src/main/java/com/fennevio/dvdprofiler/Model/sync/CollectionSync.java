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

// Local collection database access and synchronization with the profile server.
public class CollectionSync implements CollectionListener {
	private static int[] connectionTypeSwitchTable;
	private static int[] sortOrderSwitchTable;
	private static int[] imageResolutionSwitchTable;
	private static int[] syncCommandSwitchTable;
	private static int[] collectionFilterSwitchTable;
	public int pendingCount;
	public String userName2;
	public String deviceKey;
	public String sessionId;
	public String customLabel;
	public String localityName;
	public boolean isReadOnly;
	public boolean syncComplete;
	public int imageWidth;
	public int errorCount2;
	public int errorCount3;

	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	public String userName = "";
	public String cachePath = "";
	public String collectionName = "";
	public String serverHost = "";
	public String serverName = "";
	public int serverPort = 32847;
	public boolean autoSync = true;
	public boolean autoDownload = true;
	public int batchSize = 40;
	public int pendingBatchSize = 20;
	public boolean forceSync2 = false;
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public WiFiImageResolution largeImageRes = WiFiImageResolution.WiFiImageResHuge;
	public int retryCount2 = 0;
	public Date lastSyncDate = null;
	public boolean dirty = false;

	public ArrayList categories = new ArrayList();
	public ArrayList deletedDvds = new ArrayList();
	public ArrayList displayedDvds = null;
	public ArrayList downloadQueue;
	HashMap dvdCache = null;
	HashMap collectionIndex = null;
	public int displayCount = 0;
	public int completedDownloads = 0;
	public ArrayList collectionList = null;
	public DVDUserManager dvdInfo = null;
	public StorageLocation storageLocation = StorageLocation.InternalStorage;
	public String collectionDirName = "";
	int downloadCount;
	int pendingDownloads;
	int retryCount;
	int errorCount;
	boolean cancelled = false;
	public boolean loggedIn = false;
	public boolean downloadComplete = false;
	public int syncRound = 0;
	public HashMap collectionCounts = new HashMap();
	public ItemListener progressListener = null;
	private String sessionToken = "";
	private SQLiteDatabase database = null;
	private SQLiteDatabase database2 = null;

	private SQLiteStatement hashStatement = null;
	private SQLiteStatement updateStatement = null;
	private String databaseName = null;
	private CollectionTagList collectionGroup = null;
	private CustomMediaTypeList collectionIndex2 = null;
	private ItemRecordList collectionFilter = null;
	private DisplaySettings collectionSort = null;
	private FilterSetAdapter currentSync = null;

	private boolean dbOpen = false;
	private boolean busy = false;
	public boolean hasNewCollection = false;
	public boolean forceSync = false;

	private String findUpc(String upc)
	{
		String value = null;
		if (!TextUtils.isEmpty(upc))
		{
			SQLiteDatabase db = this.getDatabase();
			// Matches the exact UPC, or the UPC followed by a dot and any suffix. For example,
			// "123" also matches "123.2". LIMIT 1 returns whichever matching row SQLite finds
			// first.
			final String prepend = "SELECT ZUPC FROM ZDVD WHERE ZUPC=? OR ZUPC LIKE ? LIMIT 1;";
			// The % inside the LIKE pattern is written as %% so that String.format emits a literal
			// wildcard.
			Cursor cursor = db.rawQuery(prepend, new String[] {upc, String.format("%s.%%", new Object[] {upc}), });
			if (cursor.moveToFirst())
			{
				value = cursor.getString(0);
			}
		}
		return value;
	}

	private void ensureNoMediaDir(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
			File file = new File(path, ".nomedia");
			AppContext.createFile(file);
		}
	}

	private boolean hasCollectionMatching(String filter) {

		SQLiteDatabase db = this.getDatabase();
		AppContext.getActiveCollection().loadCollectionTypes();
		// The filter text is placed directly into the SQL as a column name. It must be a column
		// that holds 0 or 1, and a row counts only if that column equals 1.
		String query = String.format(
				"SELECT ZUPC FROM ZDVD WHERE (%s==1) AND ZCollectionType IN (%s) LIMIT 1;",
				new Object[] { filter,
						AppContext.getActiveCollection().getCollectionTypeIds() });
		Cursor c = db.rawQuery(query, null);
		boolean b = c.moveToFirst();
		c.close();

		return b;
	}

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

	private String getBoxSetParent(String upc) {
		String parent = "";
		Cursor cursor = this.getDatabase().rawQuery(
				"SELECT ZBoxSetParent FROM ZDVD WHERE ZUPC=?;", new String[] { upc });
		try {
			// Returns an empty string, not null, when the UPC has no row.
			return cursor.moveToFirst() ? cursor.getString(0) : parent;
		} finally {
			cursor.close();
		}
	}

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
		// A collection number greater than 0 is returned as is. Otherwise the MAX over the
		// children is used, and that comes back as 0 when there are no children.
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

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int sampleSize = 1;
		// Scaling starts only when either dimension is over its limit. The smaller of the two
		// rounded ratios is used. For example, a 1000x3000 image with a 500x500 limit gives ratios
		// 2 (width) and 6 (height), so the result is 2.
		if (height > maxHeight || width > maxWidth) {
			// Math.round can give 0 when a side is under half its limit. For example, a height of
			// 200 against a limit of 500 rounds to 0, and then 0 is returned.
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

	private BinaryInputStream readResponse(HttpURLConnection connection)
			throws IOException {
		InputStream in = new BufferedInputStream(connection.getInputStream());
		connection.getContentLength();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[2048];
		int total = 0;
		while (true) {
			int read = in.read(buffer);
			// Reads until the end of the stream. The whole body is buffered in memory, and
			// Content-Length is never used to size or stop the read.
			if (read <= 0) {
				out.close();
				ByteArrayInputStream data = new ByteArrayInputStream(out.toByteArray());
				return new BinaryInputStream(data);
			}
			out.write(buffer, 0, read);
			total += read;
		}
	}

	private String buildCreditIdList(Credit credit, String column) {
		SQLiteDatabase db = this.getReadDatabase();
		StringBuilder builder = new StringBuilder();
		// -1 means the name-and-birth-year lookup found nothing. The fallback then searches by
		// name only: through the overload without a year when the birth year is already 0, or by
		// passing 0 as the year otherwise.
		if (this.collectCreditIds(db, column, credit.firstName, credit.lastName,
				credit.birthYear, builder) == -1) {
			if (credit.birthYear == 0) {
				this.collectCreditIds(db, column, credit.firstName, credit.lastName, builder);
			} else {
				this.collectCreditIds(db, column, credit.firstName, credit.lastName, 0, builder);
			}
		}
		// Converts bracketed ids such as "[a][b]" into the quoted list "'a','b'" for an SQL IN
		// clause. The "][" pair must be replaced before the single brackets.
		AppContext.replaceAll(builder, "][", "','");
		AppContext.replaceAll(builder, "]", "'");
		AppContext.replaceAll(builder, "[", "'");
		return builder.toString();
	}

	public static String getSortOrderTitle(SortOrder order) {
		String title;
		switch (getSortOrderSwitchTable()[order.ordinal()]) {
		case 1:
			title = AppContext.getString(R.string.title);
			break;
		case 2:
			title = AppContext.getString(R.string.collection_number);
			break;
		case 3:
			title = AppContext.getString(R.string.release_date);
			break;
		case 4:
			title = AppContext.getString(R.string.purchase_date);
			break;
		case 5:
			title = AppContext.getString(R.string.last_watched);
			break;
		case 6:
			title = AppContext.getString(R.string.production_year);
			break;
		case 7:
			title = AppContext.getString(R.string.media_type);
			break;
		case 8:
			title = AppContext.getString(R.string.rating);
			break;
		case 9:
			title = AppContext.getString(R.string.runtime);
			break;
		case 10:
			title = AppContext.getString(R.string.random_order);
			break;
		case 11:
			title = AppContext.getString(R.string.review);
			break;
		case 12:
			title = AppContext.getString(R.string.genres);
			break;
		case 13:
			title = AppContext.getString(R.string.country_of_origin);
			break;
		case 14:
			title = AppContext.getString(R.string.wish_priority);
			break;
		default:
			title = "";
			break;
		}
		return title;
	}

	public static String getImageResolutionTitle(WiFiImageResolution resolution) {
		Point point = getImagePoint(resolution);
		int resId;
		// Case 9 returns only the label, with no size in parentheses. Any other unmatched case
		// gives an empty label followed by the point's size.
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
			return AppContext.getString(R.string.unlimited);
		default:
			resId = -1;
			break;
		}
		return String.format("%s (%d x %d)", new Object[] {
				resId > -1 ? AppContext.getString(resId) : "",
				Integer.valueOf(point.x), Integer.valueOf(point.y) });
	}

	private HttpURLConnection openPostConnection(int timeout, byte body[])
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http",
				this.serverHost, this.serverPort, "").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("User-Agent", "DVDProfiler");
		connection.setUseCaches(false);
		connection.setReadTimeout(timeout);
		connection.setConnectTimeout(10000);
		// Content-Length is set before the body is written. Opening the output stream sends the
		// request, so later header changes would be too late.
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
	private ArrayList findChangedProfiles(HashMap localHashes,
			HashMap serverHashes, HashMap localDates, HashMap serverDates) {
		ArrayList changed = new ArrayList();
		HashMap changedByHash = new HashMap();
		for (String upc : (Set<String>) serverHashes.keySet()) {
			String serverHash = (String) serverHashes.get(upc);
			String localHash = (String) localHashes.get(upc);
			// A UPC counts as unchanged only when a local hash exists and equals the server hash.
			// If the local hash is missing, the UPC is listed as changed.
			if (localHash != null && serverHash.equals(localHash)) {
				continue;
			}
			changed.add(upc);
			changedByHash.put(upc, "1");
			AppContext.log(changed.size() + " - " + upc + " - s:" + serverHash
					+ " c:" + localHash);
		}
		// Second pass: the server image date adds a UPC when the local date is missing or more
		// than 4000 ms away. With 4000 ms, dates 3 s apart are treated as unchanged. UPCs already
		// added by hash are skipped, so no UPC is listed twice.
		for (String upc : (Set<String>) serverDates.keySet()) {
			Date serverDate = (Date) serverDates.get(upc);
			Date localDate = (Date) localDates.get(upc);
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
		sync.runSync(changeListener);
	}

	static void callFetchProfiles(CollectionSync sync, ArrayList upcs,
			CollectionListener listener) {
		sync.fetchProfiles(upcs, listener);
	}

	static void callLoadLocalHashes(CollectionSync sync, HashMap localHashes,
			HashMap coverDates) {
		sync.loadLocalHashes(localHashes, coverDates);
	}

	private void fetchBinaryFile(SyncCommand command, CollectionListener listener)
			throws IOException {
		ByteArrayOutputStream request = this.buildRequest(command);
		AppContext.log("getting binary file: " + command.toString());
		// The request is built on the calling thread. The POST and its 12000 ms timeout run in the
		// background task.
		new CollectionUpdateTask(this, command, listener, request.toByteArray())
				.execute(new Integer[] { Integer.valueOf(12000) });
	}

	private void reportStep(DBSyncStep step) {
		if (this.progressListener != null) {
			this.progressListener.onSyncStep(step);
		}
	}

	private void uploadProfiles(ListChangeListener changeListener, ArrayList upcs) {
		try {
			ByteArrayOutputStream dataStream = buildHeader(6);

			ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
			DeflaterOutputStream defstream = new DeflaterOutputStream(
					requestStream);
			BinaryOutputStream writer = new BinaryOutputStream(
					defstream);

			// Each record in the compressed body is the profile hash as a compact string, then the
			// byte length, then the raw DVD bytes. The count comes first so the reader knows how
			// many records follow.
			writer.writeInt(upcs.size());
			for (String upc : (ArrayList<String>) upcs) {
				writer.writeCompactString(getProfileHash(upc));
				ByteArrayOutputStream dvdBytes = readDvdBytes(upc);
				writer.writeInt(dvdBytes.size());
				writer.write(dvdBytes.toByteArray());
			}

			// Closing the deflater finishes the compressed stream. Reading requestStream before
			// this would give truncated data.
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
			// Any failure, including a network or encoding error, is reported to the listener as
			// onRangeChanged(5, 2) and is not rethrown.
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
				FilterCriteriaAdapter fcriteria = (FilterCriteriaAdapter) filterList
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

			// The fields after the status are read only when the status is 0. The pending batch
			// size and the deleted list come only on a filter reset. That list replaces
			// deletedDvds, and it is filled while it is being read.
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

	private void loadLocalHashes(HashMap localHashes, HashMap coverDates) {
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
					// Rows with collection type 0 report an empty hash. Such a row never matches a
					// non-empty server hash, so it is always listed as changed.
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
	private byte[] rewriteSyncBlob(byte[] buffer) {
		byte result[] = null;
		try {
			BinaryInputStream reader = new BinaryInputStream(
					new ByteArrayInputStream(buffer));
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			BinaryOutputStream writer = new BinaryOutputStream(byteStream);

			// Layout assumed here: two ints, a string, an int, then the session string. The first
			// four fields are copied unchanged, the old session is read and dropped, and the
			// current sessionId is written in its place (an empty string when it is null). The
			// rest of the blob is copied as is.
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

		// First pass: each box-set child joins its parent's node only when the parent is in the
		// map and has no collection number of its own (value <= 0). A parent with a real number
		// keeps that number, and its children are not linked to it.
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

		while (iterator.hasNext()) {
			String profileId = (String) iterator.next();

			TreeNode node = (TreeNode) treeNodes.get(profileId);

			// Second pass: the sort number becomes the highest value in the node's subtree,
			// starting from 0. For example, children numbered 12 and 15 under an unnumbered parent
			// give it ZCollectionNumberSort 15. A row is written only when the value changes.
			int maxValue = node.getMaxValue(0);
			if (node.level != maxValue) {
				setCollectionNumberSort(profileId, maxValue);
			}
		}

	}

	private void deleteUnusedTags() {
		this.executeSql("DELETE FROM ZTags WHERE ROWID NOT IN (SELECT ZTagID FROM ZTagAssignment);");
	}

	/**
	 * The order matters. Box-set parents are settled before unused tags are deleted, the DVD file
	 * is loaded, and sort numbers are rebuilt from those parent links. syncComplete is set only
	 * after every step has returned.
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

	private void fixBoxSetParents() {
		this.getDatabase().beginTransaction();
		try {
			// Run in this order: the first statement copies ZBoxSetParentRec into ZBoxSetParent,
			// the second clears parents that name a UPC not in ZDVD, and only then are the
			// ZHasBoxSetChildren flags recomputed. Reordering would set flags from parent links
			// that are stale or dangling.
			this.executeSql("UPDATE ZDVD SET ZBoxSetParent=ZBoxSetParentRec WHERE ZBoxSetParent <> ZBoxSetParentRec;");
			this.executeSql("UPDATE ZDVD SET ZBoxSetParent='' WHERE ZBoxSetParent <> '' AND ZBoxSetParent NOT IN (SELECT ZUPC FROM ZDVD);");
			this.executeSql("UPDATE ZDVD SET ZHasBoxSetChildren=1 WHERE ZUPC IN (SELECT ZBoxSetParent FROM ZDVD);");
			this.executeSql("UPDATE ZDVD SET ZHasBoxSetChildren=0 WHERE NOT (ZUPC IN (SELECT ZBoxSetParent FROM ZDVD));");
		}

		finally {
			// The transaction is marked successful in the finally block, so statements that
			// completed before an exception are still committed.
			this.getDatabase().setTransactionSuccessful();
			this.getDatabase().endTransaction();
		}
	}
}
