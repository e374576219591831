package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTagList;
import com.fennevio.dvdprofiler.Model.Collection.CustomMediaTypeList;
import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.Model.Collection.ItemRecordList;
import com.fennevio.dvdprofiler.Model.DVD.DVD;
import com.fennevio.dvdprofiler.Model.DVD.DVDCategory;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.DBSyncProgressStep;
import com.fennevio.dvdprofiler.Model.constants.StorageLocation;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.listener.CollectionListener;
import com.fennevio.dvdprofiler.Model.listener.ItemListener;
import com.fennevio.dvdprofiler.Model.listener.ListChangeListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;

public class CollectionSync implements CollectionListener {
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;

	public String userName = "";

	public String cachePath = "";

	public String collectionName = "";

	public String lastSyncHash;

	public String serverName = "";

	public boolean autoSync = true;

	public int batchSize = 40;

	public String customLabel;

	public int downloadQueue;

	public int errorCount2;

	public int errorCount3;

	public int imageWidth;

	public int pendingBatchSize = 20;

	public int pendingCount;

	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;

	public String userName2 = "";

	public boolean dirty;

	public ArrayList categories = new ArrayList();

	public ArrayList deletedDvds = new ArrayList();

	public ArrayList displayedDvds;
	HashMap dvdCache;
	HashMap collectionIndex;

	public ArrayList itemList;

	public int displayCount;
	public int completedDownloads;

	public ArrayList collectionList;

	public DVDUserManager dvdInfo;
	public StorageLocation storageLocation = StorageLocation.InternalStorage;
	public String collectionDirName = "";
	boolean cancelled;
	public boolean loggedIn;
	public boolean downloadComplete;
	public int syncRetryCount;
	public HashMap collectionCounts = new HashMap();
	public ItemListener progressListener;
	private String sessionToken = "";
	private SQLiteDatabase database;
	private SQLiteDatabase database2;
	private SQLiteStatement hashStatement;
	private CollectionTagList collectionGroup;
	private CustomMediaTypeList collectionIndex2;
	private ItemRecordList collectionFilter;
	private DisplaySettings collectionSort;
	private ChangeLog2 currentSync;
	private static int[] collectionTypeOrdinals2;
	private static int[] commandOrdinalMap;

	int errorCount;
	public boolean hasNewCollection;
	public boolean forceSync;

	// Encodes the profile's feature flags as two-digit codes, each followed by a semicolon.
	private String buildFlagString(DVDProfile profile) {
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

	private void runHashSync(ListChangeListener listener) {
		AppContext.logMessage("clearHashesForDVDsWithChanges starting");
		clearDvdHashes();
		AppContext.logMessage("updateHashesInDB starting");
		updateHashesInDb();
		AppContext.logMessage("downloadLocalityList starting");
		downloadLocalityList();
		AppContext.logMessage("doDPOCustCollDownload starting");
		synchronize(listener);
	}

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
			post(String.format("%sdvdpro/MyProfiler/Synchronize.aspx", "http://www.vendor.example/"), buildHeader.toByteArray(), 30000);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onRangeChanged(9, 2);
		}
	}

	private void updateHashesAndUpload(ListChangeListener listener) {
		updateHashesInDb();
		uploadProfile(listener);
	}

	private void saveCollectionList(ListChangeListener listener) {
		ArrayList list = AppContext.getActiveDatabase().findStaleEntries();
		AppContext.getActiveDatabase().setDisplayList(list);
	}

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

	private void submitPendingLists(ListChangeListener listener) {
		ArrayList list = new ArrayList();
		int listSize = deletedDvds.size();
		for (int iSubset = 0; iSubset < listSize; iSubset++) {
			list.add((String) deletedDvds.get(iSubset));
			if (list.size() == pendingBatchSize || iSubset == listSize - 1) {
				uploadDvdList(listener, list);
				list = new ArrayList();
			}
		}
	}

	private void requestBasicHashes(CollectionListener listener) {
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			byteArrayOutputStream = buildRequest(SyncCommand.sccGetCollListBasicHash);
			new CollectionUpdateTask(this, SyncCommand.sccGetCollListBasicHash, listener, byteArrayOutputStream.toByteArray()).execute(new Integer[]{20000});
		} catch (IOException unused) {
			listener.onCollectionItemChanged(SyncCommand.sccGetCollListBasicHash, SyncServerResult.ssrGeneralError);
		}
	}

	private void downloadMissingCovers(ListChangeListener listener) {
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

	public void clearImageHash(String upc) {
		byte[] imageBytes = AppContext.downloadBytes(DVD.getHighQualityImageUrl(upc));
		DVD.saveImagesTo(imageBytes, upc, getImagesDir());
		updateThumbnail(upc, true);
	}

	public boolean hasChanges() {
		return hasCollectionFiles() || getDvdProfile().isUnlisted();
	}

	public void clearDvdHashes() {
		File[] files = new File(getChangesDir()).listFiles();
		if (files != null) {
			for (File file : files) {
				String upc = AppContext.stripExtension(file.getName());
				clearLocalPersonalHash(upc);
			}
		}
	}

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

	public void updateHashesInDb() {
		notifyListener(DBSyncProgressStep.DBSyncProgressStepScanningCollection);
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
					skipItem.upc = upc;
					skipItem.markedForDelete = true;
					list.add(skipItem);
					AppContext.logMessage("No match, queue for delete");
				} else if (!backup.personalHash.equals(localPersonalHash)) {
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

	public void loadSettings() {
		try {
			getSettings().saveToFile(getGlobalChangesPath());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void deleteSettings() {
		new File(getGlobalChangesPath()).delete();
		currentSync = null;
	}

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

	public ArrayList getCountriesOfOrigin() {
		ArrayList list = new ArrayList();
		HashSet set = new HashSet();
		SQLiteDatabase database = getDatabase();
		AppContext.getActiveCollection().refresh();
		String format = String.format("SELECT ZCountryOfOrigin, ZCountryOfOrigin2, ZCountryOfOrigin3 FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZCOOName;",
				AppContext.getActiveCollection().getCollectionTypeList());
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

	public ArrayList getDecades() {
		int iLastDecade = -1;
		ArrayList list = new ArrayList();
		AppContext.getActiveCollection().refresh();
		String query = String.format("SELECT ZProductionYear FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZProductionYear;",
				AppContext.getActiveCollection().getCollectionTypeList());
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

	public String getNextMiscUpc() {
		int iLetter = 0;
		Cursor c = getDatabase().rawQuery("SELECT ZUPC FROM ZDVD WHERE ZUPC LIKE 'M%%' ORDER BY ZUPC;", null);
		try {
			if (c.moveToFirst()) {
				do {
					String letter = String.format("N%d", iLetter);
					if (letter.equals(c.getString(0))) {
						iLetter++;
					} else {
						return letter;
					}
				} while (c.moveToNext());
			}
			return String.format("N%d", iLetter);
		} finally {
			c.close();
		}
	}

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

	public int getCollectionCount(CollectionType collectionType) {
		if (collectionType.equals(CollectionType.CollectionTypeNone)) {
			return countCollectionItems();
		}
		return collectionCounts.containsKey(collectionType) ? ((Integer)collectionCounts.get(collectionType)).intValue() : 0;
	}

	public int findFirstFreeNumber(CollectionType collectionType, String excludedNumber) {
		int iExpected = 1;
		boolean done = false;
		CollectionCategory collectionCategory = AppContext.getActiveCollection().getCategory(collectionType);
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

}
