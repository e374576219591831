package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.ProgressStage;
import com.fennevio.dvdprofiler.Model.constants.StorageLocation;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.listener.CollectionListener;
import com.fennevio.dvdprofiler.Model.listener.ProgressListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CollectionSync implements CollectionListener {
	
	public int totalCount;
	public String statusMessage;
	
	// reporting
	public int pendingCount;
	public int errorCount2;
	public int errorCount3;
	
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	
	public String collectionName = "";
	public String serverName = "";
	public String lastSyncHash = "";
	public String cachePath = "";
	public String password = "";
	public boolean downloadFrontCovers = true;
	public boolean downloadBackCovers = true;
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public int retryCount = 0;
	public Date lastSyncDate = null;
	
	public ArrayList categories = new ArrayList<>();
	
	// UPC -> image hash
	HashMap imageHashes = null;
	
	public StorageLocation storageLocation = StorageLocation.InternalStorage;
	public String collectionDirName = "";
	boolean initialized = false;
	private String userName = "";
	int profilesToFetch = 0;
	int profilesFetched = 0;
	int imagesToFetch = 0;
	int imagesFetched = 0;
	private boolean pauseRequested = false;
	
	// When set, all cover images are requested regardless of their local dates.
	public boolean forceImageRefresh = false;
	
	/**
	 * Returns -1 when the tag is missing and create is false.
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
		// On an external SD card the cache sits inside the data directory; elsewhere it lives
		// under the app cache path. A .nomedia file is added only when the folder is first
		// created.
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
			File intCacheDir = new File(AppContext.getInstance().cacheAppDataPath, collectionDirName);
			if (!intCacheDir.isDirectory()) {
				intCacheDir.mkdirs();
				File nomedia = new File(intCacheDir, ".nomedia");
				AppContext.createFile(nomedia);
			}
			folderPath  = intCacheDir.toString();
		}
		return folderPath;
	}
	
	public String getProfileHash(String profileId) {
		String hash = null;
		Cursor cur = getDatabase().rawQuery("SELECT ZProfileHash FROM ZDVD WHERE ZUPC = ?;", new String[]{profileId});
		try {
			return cur.moveToFirst() ? cur.getString(0) : hash;
		} finally {
			cur.close();
		}
	}
	
	public void applyImageHashes(ProgressListener listener) {
		int size = imageHashes.keySet().size();
		int done = 0;
		for (String upc : (Set<String>) imageHashes.keySet()) {
			// Waits in half-second steps while paused; an interrupt ends the wait and the loop
			// goes on to the cancel check.
			while (isPaused()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (isCancelled()) {
				return;
			}
			// UPCs that are empty or a single character are skipped but still counted toward
			// progress.
			if (!TextUtils.isEmpty(upc) && upc.length() > 1) {
				clearImageHash(upc);
				updateIntColumn(upc, "ZOLImageHash", ((Integer) imageHashes.get(upc)).intValue());
			}
			done++;
			// Progress is a percentage; with 4 hashes it reports 25, 50, 75, 100. An empty map
			// never enters the loop, so the division by size is never reached with zero.
			listener.onProgress(ProgressStage.UpdateProfiles, done * 100 / size);
		}
	}
	
	public void requestCollectionCategories(CollectionListener listener) throws IOException {
		downloadBinaryFile(SyncCommand.sccGetCollectionCategoryList, listener);
	}
	
	public SyncServerResult uploadDvd(String profileId) {
		SyncServerResult ssrResult;
		try {
			ByteArrayOutputStream request = buildRequest(SyncCommand.sccSetDVD);
			BinaryOutputStream contents = new BinaryOutputStream(request);
			// Loaded before any bytes are sent; any failure from here on is reported as
			// ssrGeneralError.
			DVDProfile profile = loadDvdRecord(profileId, false);
			// The two flags and two ints form the header of a set-DVD request; uploadProfileFile
			// writes the same header with a different final value.
			contents.writeBoolean(true);
			contents.writeBoolean(false);
			contents.writeInt(0);
			contents.writeInt(147472);
			profile.writeTo(contents);
			ssrResult = readResult(request.toByteArray(), 30);
		} catch (Exception ex) {
			ssrResult = SyncServerResult.ssrGeneralError;
		}
		return ssrResult;
	}
	
	// Directory where the collection data is stored, depending on the storage location.
	public String getDataDirectory() {
		String folderPath;
		switch (storageLocation) {
		case InternalStorage:
			folderPath = AppContext.getInstance().appDataPath;
			break;
			
		case PrimaryExternalStorage:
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
		// Every data path ends in the collection folder, so collections stored in the same
		// location stay apart.
		return (new File(folderPath, collectionDirName)).toString();
	}
	
	public void requestCustomGenres(CollectionListener listener) throws IOException {
		downloadBinaryFile(SyncCommand.sccGetCustomGenreList, listener);
	}
	
	// Uploads the front and back cover images; the front image is sent twice when there is no back image.
	public SyncServerResult uploadCovers(String profileId) {
		SyncServerResult ssrResult;
		try {
			File imageFile = new File(getImageFile(profileId, Boolean.valueOf(true)));
			// A profile with no front image is treated as done and returns ssrOK without
			// contacting the server.
			if (!imageFile.exists()) {
				ssrResult = SyncServerResult.ssrOK;
			} else {
				ByteArrayOutputStream request = buildRequest(SyncCommand.sccSetDVDCovers);
				BinaryOutputStream contents = new BinaryOutputStream(request);
				contents.writeString(profileId);
				FileInputStream frontStream = new FileInputStream(imageFile);
				// The length is written as an int ahead of the bytes, so an image of 2 GB or more
				// would wrap to a wrong length.
				contents.writeInt((int) imageFile.length());
				AppContext.copyStream(frontStream, contents);
				frontStream.close();
				// When no back image exists the front file is sent again in the back slot, so the
				// request always carries two length-prefixed images.
				File backFile = new File(getImageFile(profileId, Boolean.valueOf(false)));
				if (backFile.exists()) {
					imageFile = backFile;
				}
				FileInputStream backStream = new FileInputStream(imageFile);
				contents.writeInt((int) imageFile.length());
				AppContext.copyStream(backStream, contents);
				backStream.close();
				// Cover uploads get a much longer timeout than the 30 used for the other upload
				// and remove requests.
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
		// Nothing is queried or requested when neither front nor back covers are wanted, and no
		// step is started.
		if (downloadFrontCovers || downloadBackCovers) {
			startStep(DBSyncStep.DBSyncProgressStepCopyImages);
			ArrayList profileIds = new ArrayList<>();
			SQLiteDatabase db = AppContext.getActiveDatabase().getDatabase();
			AppContext.beginQuery();
			StringBuilder query = new StringBuilder("SELECT ZUPC, ZServerImageDT, ZLOCALCOVERIMAGEFRONTDT, ZLOCALCOVERIMAGEBACKDT FROM ZDVD ");
			query.append("WHERE (NOT (ZServerImageDT IS NULL)) ");
			// With forceImageRefresh set no date filter is added, so every profile that has a
			// server image date is requested.
			if (!forceImageRefresh) {
				if (downloadFrontCovers && downloadBackCovers) {
					// A row needs fetching when the server image date differs from the newer of
					// the two local cover dates by more than 4000, or when either local date is
					// missing. Small differences up to 4000 are treated as the same image.
					query.append("AND ((ABS(ZServerImageDT - MAX(ZLOCALCOVERIMAGEFRONTDT,ZLOCALCOVERIMAGEBACKDT)) > 4000) OR (ZLOCALCOVERIMAGEFRONTDT IS NULL) OR (ZLOCALCOVERIMAGEBACKDT IS NULL));");
				} else if (downloadFrontCovers) {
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
					AppContext.log("server:" + serverDate + " cf:" + frontDate + " cb:" + backDate);
					// A row is kept only when it has a UPC and a non-empty server date; getLong on
					// a NULL column gives 0, so the date check also filters rows whose server date
					// converts to an empty date.
					if (profileId != null && !AppContext.isEmptyDate(serverDate)) {
						profileIds.add(profileId);
					}
				} while (cur.moveToNext());
			} finally {
				cur.close();
			}
			AppContext.endQuery();
			AppContext.log("Need to get " + profileIds.size() + " image pairs");
			// The fetch counters are reset here so progress for this pass starts from zero.
			imagesToFetch = profileIds.size();
			imagesFetched = 0;
			try {
				requestCoverImages(profileIds, listener);
			} catch (IOException e) {
				listener.onResult(SyncCommand.sccGetCoverImages, SyncServerResult.ssrGeneralError);
			}
		}
	}
	
	public SyncServerResult uploadProfileFile(String profileId) {
		SyncServerResult ssrResult;
		try {
			File profileFile = new File(getDoiFile(profileId));
			// A missing profile file counts as success, so nothing is sent and ssrOK is returned.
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
	
	public void syncProfiles(CollectionListener listener) {
		startStep(DBSyncStep.DBSyncProgressStepCopyProfiles);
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
		profilesToFetch = profileIds.size();
		profilesFetched = 0;
		try {
			// With nothing to download the cleanup and step finish run here; otherwise
			// downloadProfiles is left to carry the step on.
			if (profileIds.size() > 0) {
				downloadProfiles(profileIds, listener);
			} else {
				runDatabaseCleanup();
				finishStep(DBSyncStep.DBSyncProgressStepCopyProfiles);
			}
		} catch (IOException e) {
			AppContext.logException(e);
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
	
	public void initSignIn(CollectionListener listener) {
		AppContext.log("Building share request");
		try {
			ByteArrayOutputStream request = buildRequest(SyncCommand.sccInitSignIn);
			startStep(DBSyncStep.DBSyncProgressStepConnect);
			new SyncTask(this, SyncCommand.sccInitSignIn, listener, request.toByteArray())
					.execute(new Integer[]{Integer.valueOf(20000)});
		} catch (IOException e) {
			listener.onResult(SyncCommand.sccInitSignIn, SyncServerResult.ssrGeneralError);
		}
	}
	
	// /<data>/Profiles
	public String getProfilesDir() {
		return new File(getDataDirectory(), "Profiles").toString();
	}
	
	public ArrayList getTagsUnder(String parentTagPath) {
		ArrayList tagPaths = new ArrayList<>();
		SQLiteDatabase db = getDatabase();
		Cursor cur;
		
		// null lists every tag, an empty string lists only top-level tags (no slash), and any
		// other value lists every tag below that path at any depth.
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
		
		// The cursor is closed only on the normal path; an exception while reading leaves it open.
		cur.close();
		
		return tagPaths;
	}
	
	public void signIn(CollectionListener listener) throws IOException {
		// Signing in marks the connect step started by initSignIn as finished.
		finishStep(DBSyncStep.DBSyncProgressStepConnect);
		ByteArrayOutputStream request = buildRequest(SyncCommand.sccSignIn);
		// User name and password are joined with a semicolon before encoding, so a semicolon
		// inside the user name would shift the split point.
		String credentials = AppContext.encode(String.format("%s;%s", userName, password));
		BinaryOutputStream contents = new BinaryOutputStream(request);
		contents.writeString(credentials);
		contents.close();
		new SyncTask(this, SyncCommand.sccSignIn, listener, request.toByteArray())
				.execute(new Integer[]{Integer.valueOf(20000)});
	}
	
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
					
					// Media flags map to fixed negative codes; when both Blu-ray and DVD are set
					// the combined code wins over either alone, and HD DVD is checked only when
					// Blu-ray is not set. With no flag set the custom media type column is
					// returned as is, so results of zero or above are custom codes.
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
					// The stored integer is used as an ordinal index, so a value outside the enum
					// range throws.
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
	
	public void executeSql(String sql) {
		SQLiteStatement st = compileSql(sql);
		try {
			st.execute();
		} finally {
			st.close();
		}
	}
	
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
		// When the UPC is not found an empty profile is returned rather than null, with profileId
		// left unset.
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
				dr.rowIds[0] = cur.getInt(12);
				dr.rowIds[1] = cur.getInt(13);
				dr.rowIds[2] = cur.getInt(14);
				dr.rowIds[3] = cur.getInt(15);
				dr.rowIds[4] = cur.getInt(16);
				dr.countryOfOrigin = cur.getInt(17);
				dr.wishPriority = cur.getShort(18);
				dr.collectionNumber = cur.getInt(19);
				// Column 20 is taken as an ordinal of CollectionType, as in getCollectionType.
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
		SQLiteStatement st = compileSql("INSERT INTO ZTags (ZTagPathAndName) VALUES (?);");
		st.bindString(1, tagStr);
		// The new row id is cast to int and becomes the tag id.
		int tagId = (int)st.executeInsert();
		st.close();
		return tagId;
	}
	
	// /<data>/CollectionCategories.dat
	public String getCategoriesPath() {
		return new File(getDataDirectory(), "CollectionCategories.dat").toString();
	}
	
	public FilterCriteriaAdapter findCategoryByName(String name) {
		Iterator i = this.categories.iterator();
		while (i.hasNext()) {
			FilterCriteriaAdapter category = (FilterCriteriaAdapter)i.next(); 
			if (category.name.equals(name)) {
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
		String changeFilePath = getChangeFilePath(upc);
		return new Date(new File(changeFilePath).lastModified());
	}
	
	public ByteArrayOutputStream readProfileData(String profileId) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		BinaryOutputStream output = new BinaryOutputStream(data);
		try {
			FileInputStream fileStream = new FileInputStream(getDoiFile(profileId));
			BinaryInputStream input = new BinaryInputStream(fileStream);
			DVDProfile.copyProfile(input, output);
			input.close();
			output.close();
			fileStream.close();
			data.close();
		} catch (Exception ex) {
			AppContext.logException(ex);
		}
		return data;
	}

	public boolean hasCollectionFiles() {
		try {
			if (getSettings().hasChanges())
				return true;
			File changeFolder = new File(getChangesDir());
			// listFiles returns null when the folder can't be read; the resulting exception is
			// swallowed and false is returned.
			return (changeFolder.listFiles().length > 0);
		} catch (Exception ex) {
		}
		return false;
	}
    
}
