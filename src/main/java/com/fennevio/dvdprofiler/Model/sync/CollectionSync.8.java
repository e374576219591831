package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Point;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Keeps collection-sync state and the two open SQLite handles; implements CollectionListener so
 * sync tasks can report back to it.
 */
public class CollectionSync implements CollectionListener {
	public Date lastSyncDate = null;
	public ArrayList categories = new ArrayList();
	private SQLiteDatabase database = null;
	public int imageWidth;
	private SQLiteDatabase database2 = null;
	public ArrayList downloadQueue;
	private boolean dbOpen = false;
	public ArrayList displayedDvds = null;
	public int displayCount = 0;
	public String collectionName = "";
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public int errorCount2;
	public int errorCount3;
	public int pendingCount;
	public boolean autoSync = true;
	public boolean autoDownload = true;
	public String userName = "";
	public String userName2;
	public String deviceKey;
	public DVDUserManager dvdInfo = null;
	public String lastSyncHash = "";
	public String serverName = "";
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	private ChangeLog2 currentSync = null;
	public String collectionDirName = "";
	public String cachePath = "";
	HashMap dvdCache = null;
	HashMap collectionIndex = null;
	public int completedDownloads = 0;
	int errorCount = 0;
	private static int[] commandOrdinalMap;
	private static int[] collectionTypeOrdinals;

	/**
	 * Layout read here: a flag, a double marker, then the sync block only when the marker is
	 * nonzero. Fields are read strictly in stream order, so adding or dropping a read shifts every
	 * later value.
	 */
	public void readProfileData(BinaryInputStream stream, ListChangeListener listener) {
		try {
			stream.readBoolean();
			// A zero marker means no sync block follows; the fields are reset below instead of
			// being read.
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
					// The stored byte is used directly as a CollectionType ordinal, so reordering
					// that enum changes how saved data decodes, and an out-of-range byte throws
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					category.type = CollectionType.values()[stream.readByte()];
					category.showWishList = stream.readBoolean();
					category.count = stream.readInt();
					this.downloadQueue.add(category);
					++index;
				}

				this.categories = new ArrayList();
				new DvdBackup();
				// The backup list ends with an empty id string; an empty first id leaves the list
				// empty.
				String dvdId = stream.readCompactString();
				while(dvdId.length() > 0) {
					DvdBackup backup = new DvdBackup();
					backup.dvdId = dvdId;
					backup.kind = stream.readByte();
					backup.dvdTitle = stream.readCompactString();
					backup.dvdPath = stream.readCompactString();
					// Each entry's date is read only to advance the stream and is not kept.
					stream.readDate();
					this.categories.add(backup);
					dvdId = stream.readCompactString();
				}

				return;
			}

			// Reached only on a zero marker; the category and backup lists keep their previous
			// contents.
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
	 * Credits store the UPCs that use them as a run of "[upc]" tags. The row is deleted only when
	 * this UPC is its sole tag; otherwise just that tag is removed.
	 */
	public void removeCreditEntry(String upc, Credit credit, SQLiteDatabase database, String zdvdPName) {
		StringBuilder builder = new StringBuilder();
		int creditId = this.findCreditIdWithBirthYear(database, zdvdPName, credit.firstName, credit.lastName, credit.creditOrder, builder);
		if(creditId > -1) {
			String upcTag = String.format("[%s]", new Object[]{upc});
			// Exact match means no other UPC shares the credit, e.g. "[123]" equals "[123]", while
			// "[123][456]" does not.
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

			// Removes only the first occurrence, so "[123][456]" becomes "[456]" before it is
			// written back.
			builder.replace(index, upcTag.length() + index, "");
			this.updateUpcs(database, zdvdPName, creditId, builder.toString());
		}
	}

	public void updateProfileHash(String profileId, boolean local) {
		String column;
		String profileHash = DVDProfile.readProfileBytes(profileId, local);
		if(local) {
			column = "ZLocalPersonalHash";
		}
		else {
			column = "ZProfileHash";
		}

		// An empty or null hash leaves the stored column unchanged.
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
	 * Asks for front and back covers of at most three profiles per request, so the announced file
	 * count is min(size, 3) * 2; for example, five ids announce 6 files.
	 */
	public void requestCoverImages(ArrayList profileIds, CollectionListener listener) throws IOException {
		ByteArrayOutputStream request = this.buildRequest(SyncCommand.sccGetCoverImages);
		BinaryOutputStream binStream = new BinaryOutputStream(request);
		Point imagePoint = CollectionSync.getImagePoint(this.imageResolution);
		binStream.writeInt(imagePoint.x);
		binStream.writeInt(imagePoint.y);
		// Sent between the image size and the file count; the receiver's format fixes this order.
		binStream.writeByte(85);
		// Must match the number of names written below, or the server will read the stream out of
		// step.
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
		// The task keeps the whole list; receiveProfileImages later removes only the ids it
		// handled, leaving the rest for another request.
		task.items = profileIds;
		task.execute(new Integer[]{40000});
	}

	/**
	 * Reads images in the order they were requested, front then back for each id. Even when saving
	 * is off, each image's size and date must still be consumed so the stream stays aligned.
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
				// A size of zero means no back image was sent, and the front file is copied in its
				// place. This only works if the front file was written earlier, which happens only
				// when autoSync is set.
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
			// The cap of three matches the request batch size in requestCoverImages.
			if(attempts >= 3) {
				break;
			}
		}

		// Removal is done after the loop because removing from upcs during the for-each would
		// throw ConcurrentModificationException.
		for(String profileId : (ArrayList<String>)received) {
			upcs.remove(profileId);
			++this.errorCount;
		}
	}

	public int countByCollectionTypeAlt(CollectionType collection) {
		String sql;
		SQLiteDatabase database = AppContext.getActiveDatabase().getDatabase();

		if(collection.equals(CollectionType.CollectionTypeOwned)) {
			AppContext.getActiveCollection().refresh();
			String osql = AppContext.getActiveCollection().getOwnedCollectionTypes();
			sql = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZCollectionType IN (%s);", new Object[]{osql});
		}
		else {
			sql = String.format("SELECT SUM(ZCountAs) FROM ZDVD WHERE ZCollectionType=%d;", new Object[]{collection.ordinal()});
		}

		// SUM returns NULL when no rows match; getInt then gives 0 for that NULL.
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
	 * Opened once and cached; closeDatabases resets it so the next call reopens the database.
	 */
	public SQLiteDatabase getReadDatabase() {
		if(this.database2 == null) {
			this.createDatabaseIfMissing();
			this.database2 = SQLiteDatabase.openDatabase(this.getCreditsDbPath(), null, 0);
		}

		return this.database2;
	}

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

	public String getDvdHash(String profileId) {
		// Despite its name, this returns the path of the personal ".p" file in the profiles
		// directory.
		String profilePath = String.format("%s.p", profileId);
		return new File(this.getProfilesDir(), profilePath).toString();
	}

	public ArrayList getProfileIdsByTag(int zTagsWHERE) {
		ArrayList result = new ArrayList();
		String sql = "SELECT ZProfileID FROM ZTagAssignment WHERE ZTagID=?;";
		SQLiteDatabase db = this.getDatabase();
		String tagId = String.format("%d", new Object[]{zTagsWHERE});
		// The cursor is not closed here.
		Cursor cursor = db.rawQuery(sql, new String[]{tagId});
		if(cursor.moveToFirst()) {
			do {
				result.add(cursor.getString(0));
			}
			while(cursor.moveToNext());
		}

		return result;
	}

	public void applyTags(DVDProfile dvdProfile) {
		this.deleteTagAssignments(dvdProfile.profileId);
		for(String tagName: (ArrayList<String>)dvdProfile.tags) {
			int tagId = this.getOrCreateTagId(tagName, true);
			this.insertTagAssignment(dvdProfile.profileId, tagId);
		}
	}

	public void downloadDesktopConfig(ListChangeListener listener) throws IOException {
		ByteArrayOutputStream request = this.buildHeader(0);
		new SyncTask(this, 0, listener, request.toByteArray()).execute(new Integer[]{20000});
	}

	public void requestTagList(CollectionListener listener) throws IOException {
		this.downloadBinaryFile(SyncCommand.sccGetTagList, listener);
	}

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
				// A profile id is used as a file name, so an id with path parts is rejected. Its
				// paired personal substream is still read so the next profile starts at the right
				// place.
				if(!this.isPlainFileName(dvdProfile.profileId)) {
					AppContext.logMessage("Skipping dpoProfile with invalid id");
					new File(tempName).delete();
					stream.readSubStream();
					continue;
				}

				// The previous record is loaded before the new .doi file replaces the old one, so
				// saveDvd can compare old and new.
				DVDProfile previousProfile = this.loadDvdRecord(dvdProfile.profileId, false);
				new File(tempName).renameTo(new File(this.getDoiFile(dvdProfile.profileId)));
				profile = stream.readSubStream();
				FileOutputStream personalStream = new FileOutputStream(this.getDvdHash(dvdProfile.profileId));
				AppContext.copyStream(profile, personalStream);
				personalStream.close();
				DVDProfile personalProfile = this.loadDvdRecord(dvdProfile.profileId, false);
				this.saveDvd(personalProfile, true, previousProfile);
				// A purchase place not yet in the list is added, and the list is saved right away,
				// once for each new place.
				if(!TextUtils.isEmpty(personalProfile.purchasePlace) && collection.findByName(personalProfile.purchasePlace) == null) {
					CollectionItem item = new CollectionItem();
					item.name = personalProfile.purchasePlace;
					item.ownership = personalProfile.purchasePlaceType;
					item.sortName = personalProfile.purchasePlaceWebsite;
					collection.entries.add(item);
					collection.saveToFile(AppContext.getActiveDatabase().getPurchasePlacesPath());
				}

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
				// The percentage divides by displayCount, so a zero count throws
				// ArithmeticException here.
				listener.onItemMoved(SyncPhase.DownloadProfiles, this.completedDownloads * 100 / this.displayCount);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
			listener.onRangeChanged(7, 2);
		}
	}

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

	public void deleteProfile(String profile, boolean refresh) {
		new File(this.getDoiFile(profile)).delete();
		new File(this.getDvdHash(profile)).delete();
		new File(this.getImageFile(profile, true)).delete();
		new File(this.getImageFile(profile, false)).delete();
		new File(this.getImagePath(profile, true)).delete();
		new File(this.getImagePath(profile, false)).delete();
		new File(this.getChangeFilePath(profile)).delete();
		// File removals come first, then the database rows; refresh is optional so batch callers
		// can recount once at the end.
		this.updateColumn("DELETE FROM ZDVD WHERE ZUPC=?;", profile);
		this.updateColumn("DELETE FROM ZTagAssignment WHERE ZProfileID=?;", profile);
		if(refresh) {
			this.fixBoxSetParents();
			this.loadCollectionCounts();
		}
	}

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

	public void downloadProfileFiles(ListChangeListener listener) throws IOException {
		String deviceMobile = String.format("%s%s", AppContext.compressToHex(this.collectionName), this.userName2);
		this.deviceKey = AppContext.compressToHex(deviceMobile);
		ByteArrayOutputStream request = this.buildHeader(1);
		new SyncTask(this, 1, listener, request.toByteArray()).execute(new Integer[]{20000});
	}

	public void requestDesktopConfig(CollectionListener collectionListener) throws IOException {
		this.downloadBinaryFile(SyncCommand.sccGetDesktopConfig, collectionListener);
	}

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
	 * In OR mode, any tag matching is enough. In AND mode, rows are ordered by profile so matches
	 * can be counted per profile; with a single tag, every row is a match.
	 */
	public ArrayList getProfileIdsForTags(String tags, boolean orFlag) {
		ArrayList profileIds = new ArrayList();
		ArrayList tagsList = new ArrayList(Arrays.asList(tags.split(",")));
		int wantMatches = tagsList.size();
		// The tags text is split on commas and passed through toSqlInList into the query.
		String sql = (orFlag
				? String.format("SELECT DISTINCT ZProfileID FROM ZTagAssignment WHERE ZTagID IN %s", AppContext.toSqlInList(tagsList))
				: String.format("SELECT ZProfileID, ZTagID FROM ZTagAssignment WHERE ZTagID IN %s ORDER BY ZProfileID", AppContext.toSqlInList(tagsList)));
		SQLiteDatabase database = this.getDatabase();
		Cursor cur = database.rawQuery(sql, null);
		if(cur.moveToFirst()) {
			String nextProfileId;
			int matchCount = 0;
			do {
				nextProfileId = cur.getString(0);
				if(orFlag || wantMatches == 1) {
					profileIds.add(nextProfileId);
				}
				else if(nextProfileId.equals(null)) {
					if(++matchCount == wantMatches) {
						profileIds.add(nextProfileId);
					}
				}
				else {
					matchCount = 0;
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
		// Tries LocalData_0, LocalData_1, and so on until it finds a name with no existing
		// directory; the counter keeps counting upward and does not wrap.
		do {
			this.collectionDirName = String.format("LocalData_%d", Integer.valueOf(counter++));
		}
		while(new File(this.getDataDirectory()).isDirectory());
		new File(this.getDataDirectory()).mkdirs();
	}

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
	 * Loads online version and image hash for profiles whose version is above 0, and sends them in
	 * batches of 100. Progress uses the first 20% of the UpdateProfiles phase;
	 * downloadUpdatedProfiles reports 20 to 100.
	 */
	public void saveImageHashes(ListChangeListener listener) {
		Cursor cursor;
		HashMap versionMap = new HashMap();
		HashMap hashMap = new HashMap();
		this.dvdCache = new HashMap();
		this.collectionIndex = new HashMap();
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
			// The count == size test flushes the last partial batch, e.g. 250 ids go out as 100,
			// 100 and 50.
			if(batch.size() >= 100 || count == size) {
				this.fetchProfileUpdates(batch, versionMap, hashMap);
				batch = new ArrayList();
				listener.onItemMoved(SyncPhase.UpdateProfiles, count * 20 / size);
			}
		}
	}

	public void requestUsers(CollectionListener listener) throws IOException {
		this.downloadBinaryFile(SyncCommand.sccGetUsers, listener);
	}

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
	 * Failures are swallowed. A missing personal file still yields the base profile, and any other
	 * failure returns an empty DVDProfile rather than null.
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

	public void clearSyncState() {
		this.ensureNoMediaDir(this.getProfilesDir());
		this.ensureNoMediaDir(this.getImagesDir());
		this.ensureNoMediaDir(this.getThumbnailsDir());
	}

	public void downloadUpdatedProfiles(ListChangeListener listener) {
		// Progress divides by this count, so an empty dvdCache never reaches the division because
		// the loop body never runs.
		int profileBaseCount = this.dvdCache.keySet().size();
		int completedCount = 0;
		for(String profileIdRetrieve : (Set<String>)this.dvdCache.keySet()) {
			// Polls every 500 ms while paused; an interrupt stops the wait, and the loop then goes
			// on to the busy check.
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

			// The first two characters of the id form a directory in the URL, so ids must be at
			// least 2 characters long and usable as file names.
			if(!TextUtils.isEmpty(profileIdRetrieve) && profileIdRetrieve.length() > 1 && this.isPlainFileName(profileIdRetrieve)) {
				String persist_tag = this.getDoiFile(profileIdRetrieve);
				DVDProfile profile = this.loadDvdRecord(profileIdRetrieve, false);
				String address = String.format("http://www.profiledata.example/appdata/dvdpro/data/%s/%s.doi", profileIdRetrieve.substring(0, 2), profileIdRetrieve);
				AppContext.downloadFile(address, this.getDoiFile(profileIdRetrieve));
				try {
					// The old summary is kept as "<doi path>.p" before the newly downloaded file
					// is loaded and compared.
					profile.saveSummaryToFile(String.format("%s.p", persist_tag));
				}
				catch(IOException e) {
					e.printStackTrace();
				}

				DVDProfile profileNew = this.loadDvdRecord(profileIdRetrieve, false);
				this.saveDvd(profileNew, true, profile);
				this.updateIntColumn(profileIdRetrieve, "ZOLProfileVersion", (Integer)this.dvdCache.get(profileIdRetrieve));
			}

			++completedCount;
			listener.onItemMoved(SyncPhase.UpdateProfiles, completedCount * 80 / profileBaseCount + 20);
		}
	}

	public void fetchTags(CollectionListener collectionListener) throws IOException {
		ByteArrayOutputStream request = this.buildRequest(SyncCommand.sccGetCustomMediaTypesMobile);
		BinaryOutputStream binaryOutputStream = new BinaryOutputStream(request);
		// Tablets send larger size values than phones; these are the first two ints of the
		// request.
		if(AppContext.getInstance2().isTabletDevice()) {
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
	 * Accepts only a single name with no directory part, rejecting empty, ".", "..", and anything
	 * containing a backslash.
	 */
	private boolean isPlainFileName(String name) {
		return !TextUtils.isEmpty(name) && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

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
}
