package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTagList;
import com.fennevio.dvdprofiler.Model.Collection.CustomMediaTypeList;
import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.Model.Collection.ItemRecordList;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.DVDCategory;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.LanguageComparator;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ItemListener;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.DataFormatException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

// Keeps the local collection database in step with the server: saving and fetching DVD changes,
// reading rating systems and tags, and running the queued sync commands.
public class CollectionSync implements CollectionListener {
	private static int[] connectionTypeSwitchMap;
	private static int[] syncCommandSwitchMap;
	private static int[] imageResolutionSwitchMap;
	private static int[] syncStepSwitchMap;
	private static int[] collectionTypeSwitchMap;
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	public String userName = "";
	public String userName2;
	public String cachePath = "";
	public String collectionName = "";
	public String lastSyncHash = "";
	public String serverName = "";
	public int errorCount3;
	public boolean autoSync = true;
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public int retryCount2 = 0;
	
	public ArrayList displayedDvds = null;
	
	HashMap dvdCache = null;
	HashMap collectionIndex = null;
	
	public ArrayList collectionList = null;
	public int dvdCount = 0;
	public HashMap collectionCounts = new HashMap();
	public ItemListener progressListener = null;
	
	private SQLiteDatabase database = null;
	private SQLiteStatement updateStatement = null;
	private CollectionTagList collectionGroup = null;
	private CustomMediaTypeList collectionIndex2 = null;
	private ItemRecordList collectionFilter = null;
	private DisplaySettings collectionSort = null;
	
	private ChangeLog2 currentSync = null;
	
	int downloadCount = 0;
	int pendingDownloads = 0;
	int retryCount = 0;
	int errorCount = 0;
	
	private boolean dbOpen = false;
	private boolean busy = false;
	
	public void fetchProfileUpdates(ArrayList chlList, HashMap localClv, HashMap localIdx) {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		BinaryOutputStream bos = new BinaryOutputStream(bas);
		byte[] reqData;

		try {
			// Leading zero int is sent before the count of keys; the server reads this layout, so
			// the two ints must stay in this order.
			bos.writeInt(0);
			bos.writeInt(chlList.size());
			for (Iterator it = chlList.iterator(); it.hasNext();)
				bos.writeCompactString((String)it.next());

			bos.close();
			reqData = bas.toByteArray();
			
			BinaryInputStream bin = postRequest("http://www.profiles.example/dvdpro/iPhone/GetProfileUpdates.aspx", reqData, 60000);
			// A null stream means the request produced nothing to read; the method returns with no
			// maps changed.
			if (bin == null)
				return;

			String key;
	    	// Reads key/int/int triples until an empty key ends the list; a missing key in
	    	// localClv or localIdx unboxes null and throws NullPointerException.
	    	while (!TextUtils.isEmpty(key = bin.readCompactString())) {
	    		int clv = bin.readInt();
	    		int idx = bin.readInt();
	    		
	    		// A key is recorded in dvdCache only when the server's value is strictly greater
	    		// than the local one; equal values are skipped.
	    		if (clv > (Integer)localClv.get(key))
	    	    	dvdCache.put(key, clv);
	    		
	    		// An index of zero or less from the server is ignored, so it never overwrites the
	    		// local value.
	    		if ((idx > 0) && (idx != (Integer)localIdx.get(key)))
	    	    	collectionIndex.put(key, idx);
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Diffs two credit lists by toKey(); entries only in oldItems are removed and entries only in
	 * newItems are written. Unlisted credits are never touched, and a null oldItems treats every
	 * new entry as added.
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

		// With nothing added or removed the database is never opened or put in a transaction.
		if (removed.keySet().size() + added.keySet().size() <= 0)
			return;

		SQLiteDatabase db = getReadDatabase();
		
		// Synchronous writes are turned off only for the batch and set back to 1 afterwards. An
		// exception inside the loops skips both endTransaction and the reset.
		db.execSQL("pragma synchronous=0;");
		db.beginTransaction();

		for (Iterator it = removed.keySet().iterator(); it.hasNext();) {
			removeCreditEntry(crewType, (Credit)removed.get((String)it.next()), db, itemRole);
		}

		for (Iterator it = added.keySet().iterator(); it.hasNext();) {
			upsertDvd(crewType, (Credit)added.get((String)it.next()), db, itemRole);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.execSQL("pragma synchronous=1;");
	}
	
	public ArrayList getRatingSystems() {
		// Both trackers start at -1 so the first row always differs from them.
		int ratingBy = -1;
		int ratingIdx;
		RatingGroup ratingVal;
		ArrayList ratings = new ArrayList();
		Cursor cur;
		SQLiteDatabase db;

		ratingIdx = -1;

		AppContext.getActiveCollection().updateCollectionTypes();
		String qry = String.format("SELECT ZLocality, ZRatingSystem FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZLocality, ZRatingSystem;", AppContext.getActiveCollection().getCollectionTypeList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);
		if (cur.moveToFirst()) {
			do {
				int loc = cur.getInt(0);
				int rat = cur.getInt(1);

				// Rows come sorted by locality then rating system, so comparing with the previous
				// pair is enough to add each distinct group once.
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

	public ArrayList getAudioTrackCodes() {
		int n;
		String code;
		ArrayList langCodes = new ArrayList();
		HashMap cache = new HashMap();
		Cursor cur;
		SQLiteDatabase db;

		AppContext.getActiveCollection().updateCollectionTypes();
		String qry = String.format("SELECT ZAudioTracks FROM ZDVD WHERE ZCollectionType IN (%s);", AppContext.getActiveCollection().getCollectionTypeList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);
		if (cur.moveToFirst()) {
			do {
				String str = cur.getString(0);
				n = 0;
				// ZAudioTracks holds 3-character slots whose first two characters are the code.
				// For example "01,02," gives 01 and 02. A trailing slot shorter than 3 characters
				// is not read.
				while ((str != null) && (str.length() >= n + 3)) {
					code = str.substring(n, n + 2);
					// The cache map drops codes already seen, so each language appears once before
					// sorting.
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
		// Box-set parents are fixed before the collection numbers and the counts are loaded last,
		// so the counts see the corrected rows.
		fixBoxSetParents();
		fixBoxSetCollectionNumbers();
		loadCollectionCounts();
	}
	
	public void signOut() {
		try {
			ByteArrayOutputStream bas = buildRequest(SyncCommand.sccSignOut);
			CollectionUpdateTask task = new CollectionUpdateTask(this, SyncCommand.sccInitSignIn, null, bas.toByteArray());
			task.execute(20000);
		} catch (IOException e) {}
	}

	public String getSourceLabel() {
		String lbl = "";

		// The switch map turns the enum ordinal into the case numbers used below. Any other
		// connection type gives an empty label.
		switch (getConnectionTypeOrdinals()[connectionType.ordinal()]) {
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
	
	public int countCollectionItems() {
		int total = 0;
		for (Iterator it = AppContext.getActiveCollection().categories.iterator(); it.hasNext();) {
			CollectionCategory cat = (CollectionCategory)it.next();
			// Skips the None category, and custom categories that have showWishList set, so they
			// are not added to the total.
			if (cat.type.equals(CollectionType.CollectionTypeNone) || ((cat.type.ordinal() >= CollectionType.CollectionTypeCustom0.ordinal()) && cat.showWishList))
				continue;

			total += getCollectionCount(cat.type);
		}

		return total;
	}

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

			// Runs only after every category count is stored, so the reset sees the new
			// collectionCounts map.
			AppContext.resetCollection();
		} finally {
			cur.close();
		}
	}
	
	public void loadDvdFile() {
		File tagFile = new File(getTagListPath());
		if (!tagFile.exists())
			return;

		ArrayList tagItems = new ArrayList();
		try {
			FileInputStream legacyFileInput = new FileInputStream(getTagListPath());
			BinaryInputStream bin = new BinaryInputStream(legacyFileInput);
			int n = bin.readInt();

			// The file is a count followed by that many serialized categories. A read error leaves
			// the database untouched.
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
			// A positive count links a tag to the tag whose sortOrder equals it. Every parent is
			// set before any full path is built, so paths include their ancestors whatever order
			// the file uses.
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
	 * All six flag accessors lock on this object, so the flags are read and written consistently
	 * across threads.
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
	
	public void sendChanges() {
		notifyListener(DBSyncStep.DBSyncProgressStepSendChanges);
		new ChangeSyncTask(this).execute("");
	}
	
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
		notifyListener(DBSyncStep.DBSyncProgressStepReadDB);
		runNextOp();
	}

	/**
	 * Runs only the head of the queue. The command is dequeued once its request starts, and each
	 * completed request is expected to call this again for the next one. Any IOException empties
	 * the whole queue.
	 */
	public void runNextOp() {
		if ((collectionList == null) || (collectionList.size() <= 0))
			return;

		try {
			AppContext.logMessage("Starting task:" + ((SyncCommand)collectionList.get(0)).toString());
			// Case labels are switch-map values, not enum ordinals. A command with no matching
			// case is still removed without any work.
			switch (getCommandOrdinalMap()[((SyncCommand) collectionList.get(0)).ordinal()]) {
			case 5:
				fetchCustomGenres(this);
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
				getCreditUpcs(this);
				progressListener.onProgress(0.12f);
				break;

			case 26:
				fetchCollectionCategories(this);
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

	public int countByCollectionType(CollectionType colTyp) {
		String qry;
		Cursor cur;
		SQLiteDatabase db;

		db = AppContext.getActiveDatabase().getDatabase();
		// Only owned counts are limited to the active collection types, while None counts every
		// row. Every query keeps only release dates from 15 days ago up to tomorrow.
		if (colTyp.equals(CollectionType.CollectionTypeOwned)) {
			AppContext.getActiveCollection().updateCollectionTypes();
			qry = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<? AND ZCollectionType IN (%s);", AppContext.getActiveCollection().getCollectionTypeList());
		}
		else if (colTyp.equals(CollectionType.CollectionTypeNone))
			qry = "SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<?;";
		else
			qry = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZDVDReleaseDate>? AND ZDVDReleaseDate<? AND ZCollectionType=%d;", colTyp.ordinal());

		Date beginDate = AppContext.addDays(new Date(), -15);
		Date endDate = AppContext.addDays(new Date(), 1);
		// Dates are bound as epoch milliseconds, so ZDVDReleaseDate is compared as a millisecond
		// number.
		cur = db.rawQuery(qry, new String[] { String.format("%d", beginDate.getTime()), String.format("%d", endDate.getTime()) });

		try {
			cur.moveToFirst();
			// SUM over no rows is NULL, which getInt reads as 0.
			return cur.getInt(0);
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Opens the database lazily, once, and keeps the handle cached for later calls.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			createDatabaseIfMissing();
			database = SQLiteDatabase.openDatabase(getCollectionDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}

		return database;
	}
	
	public SyncServerResult sendRequest(SyncCommand cmd) {
		SyncServerResult rslt = SyncServerResult.ssrGeneralError;

		try {
			ByteArrayOutputStream bas = buildRequest(cmd);
			HttpURLConnection conn = openPostConnection(20000, bas.toByteArray());
			BinaryInputStream bin;
			try {
				bin = readResponseStream(conn);
			} finally {
				conn.disconnect();
			}
			// The first int of the reply indexes SyncServerResult. Any failure, including an
			// out-of-range value, returns ssrGeneralError.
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
	
	public SyncServerResult sendUser(String locality, String index, String firstName, String lastName) {
		SyncServerResult rslt = SyncServerResult.ssrGeneralError;
		DVDUser user;

		try {
			ByteArrayOutputStream bas = buildRequest(SyncCommand.sccSetUser);
			BinaryOutputStream bos = new BinaryOutputStream(bas);
			boolean userBlank = TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName);

			// The blank flag goes first so the reader knows whether a user record follows the two
			// strings.
			bos.writeBoolean(userBlank);
			bos.writeString(locality);
			bos.writeString(index);
			if (!userBlank) {
				user = getDvdProfile().findUser(firstName, lastName);
				// An existing user with the same names is reused; otherwise a new one is built
				// from just the two names.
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
	
	public String getCrewXml(Credit dvd) {
		return buildFilterString(dvd, "CrewMembers");
	}

	public String joinGenreIds(DVDProfile dvd) {
		int gid;
		String tag;
		StringBuilder bld = new StringBuilder();

		for (Iterator it = dvd.tags.iterator(); it.hasNext();) {
			tag = (String)it.next();
			gid = getOrCreateTagId(tag, true);
			// Produces a comma-separated id list, for example "3,7,12"; tags with no id yet get
			// one created.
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
		// Front images end in "f" and back images in "b", for example 123f.jpg.
		String fileName = String.format("%s%s.jpg", upc, front ? "f" : "b");
		return (new File(getImagesDir(), fileName)).toString();
	}

	public ArrayList getYearsInDecade(int start) {
		int year;
		int lastYear = -1;
		ArrayList years = new ArrayList();
		Cursor cur;
		SQLiteDatabase db;

		AppContext.getActiveCollection().updateCollectionTypes();
		String qry = String.format("SELECT ZProductionYear FROM ZDVD WHERE ZProductionYear>=%d AND ZProductionYear<%d AND ZCollectionType IN (%s) ORDER BY ZProductionYear;", 
				start, start + 10, AppContext.getActiveCollection().getCollectionTypeList());
		db = getDatabase();
		cur = db.rawQuery(qry, null);

		if (cur.moveToFirst()) {
			do {
				year = cur.getInt(0);
				// Years come sorted, so keeping only increases removes duplicates.
				if (year > lastYear) {
					years.add(year);
					lastYear = year;
				}
			} while (cur.moveToNext() == true);
		}

		return years;
	}
	
	public HashMap indexByUpc(ArrayList list) {
		HashMap indexMap = new HashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Credit dvd = (Credit)it.next();
			// Unlisted credits are left out. A later credit with the same key replaces the earlier
			// one.
			if (!dvd.isUnlisted())
				indexMap.put(dvd.toKey(), dvd);
		}

		return indexMap;
	}
	
	public void sendPendingDeletes(ListChangeListener listener) {
		int n = 0;
		ArrayList upcList = new ArrayList();
		for (Iterator it = displayedDvds.iterator(); it.hasNext();) {
			upcList.add((String)it.next());
			// The ++n > 40 check breaks only after the 41st UPC has been added, so each batch
			// sends at most 41.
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
				// UPCs are removed from displayedDvds as they are written, before the request
				// runs, so a failed send does not put them back.
				displayedDvds.remove(upc);
			}

			bos.close();
			SyncTask st = new SyncTask(this, 7, listener, bas.toByteArray());
			st.execute(30000);
		} catch (IOException e) {
			AppContext.printError(e);
		}
	}

	public void requestRetailers(CollectionListener listener) throws IOException {
		downloadBinaryFile(SyncCommand.sccGetRetailersFull, listener);
	}

	public void applyRetailers(CollectionListener listener, BinaryInputStream bin) {
		try {
			// Users are cleared before reading, so a read error partway leaves a partial list, and
			// that list is not saved.
			getDvdProfile().clearUsers();
			int n = bin.readInt();
			for (int i = 0; i < n; i++)
				getDvdProfile().readUser(bin);

			getDvdProfile().saveToFile(getUsersPath());
		} catch (IOException e) {
		} catch (DataFormatException e) {
		}
	}

}
