package com.fennevio.dvdprofiler.Model.sync;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Point;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDEvent;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.enums.ConnectionType;
import com.fennevio.dvdprofiler.Model.enums.DBSyncStep;
import com.fennevio.dvdprofiler.Model.enums.DVDEventType;
import com.fennevio.dvdprofiler.Model.enums.SyncCommand;
import com.fennevio.dvdprofiler.Model.enums.SyncServerResult;
import com.fennevio.dvdprofiler.Model.enums.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ItemListener;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CollectionSync implements CollectionListener {
	/**
	 * Stores this UPC's collection number as its sort key, then repeats the update up the box-set
	 * parent chain so parents are re-sorted after a child changes.
	 */
	private void updateSortNumbers(String cUPC, int lilCnt) {
		int cNum = getCollectionNumberOrMax(cUPC);
		setCollectionNumberSort(cUPC,cNum);
		String bsUPC = getBoxSetParent(cUPC);
		// An empty parent UPC ends the chain; the depth counter stops after 1000 levels so a
		// parent loop cannot recurse forever.
		if((bsUPC.length() > 0) && lilCnt < 1000) { updateSortNumbers(bsUPC, lilCnt + 1); }
	}
	/**
	 * Every UPC in the server cache that is absent from masterUPCs is removed from the profile
	 * store and from the ZDVD and ZTagAssignment tables.
	 */
	private void deleteObsoleteDVDs(HashMap serverCache, HashMap masterUPCs) {
		StringBuilder sWhere = new StringBuilder();
		for(String upc : (Set<String>) serverCache.keySet()) {
			if(masterUPCs.get(upc) == null) {
				// Quotes are doubled so the UPC stays a single SQL literal
				String safeUpc = (upc != null) ? upc.replace("'", "''") : null;
				// The first match opens the parenthesised list and later matches add a comma, so
				// two obsolete UPCs A and B give ('A','B').
				if(sWhere.length() == 0) { sWhere.append(String.format("('%s'", safeUpc)); }
				else { sWhere.append(String.format(",'%s'", safeUpc)); }
				deleteProfile(upc,false);
			} 
		}
		// When nothing is obsolete no DELETE runs, which avoids an empty "IN ()" list.
		if(sWhere.length() > 0) {
			sWhere.append(")");
			AppContext.logMessage("Obsolete:" + sWhere.toString());
			// Both tables are filtered with the same list; tag assignments are matched by profile
			// ID against the UPC values.
			executeSql(String.format("DELETE FROM ZDVD WHERE ZUPC IN %s", sWhere.toString()));
			executeSql(String.format("DELETE FROM ZTagAssignment WHERE ZProfileID IN %s", sWhere.toString()));
		}
	}
	private static int[] collectionTypeOrdinals2;

	// Lazily built table mapping SyncCommand ordinals to switch case numbers
	static int[] getSyncCommandMap() {
		// The table is built on first use and cached in the static field; slots for commands that
		// are not assigned stay 0.
		int[] arrayOfInt = collectionTypeOrdinals2;
		if (arrayOfInt == null) {
			// Sized from the current enum, so each ordinal has a slot even if its command is
			// absent from the assignments below.
			arrayOfInt = new int[SyncCommand.values().length];
			// Each assignment is guarded on its own so a constant missing at run time leaves only
			// its slot at 0 and does not abort the rest.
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
	 * Only the collection file is checked; when it is missing, both the collection and credits
	 * databases are copied from the raw resources.
	 */
	private void createDatabaseIfMissing() {
		File fo = new File(getCollectionDbPath());
		File foc = new File(this.getCreditsDbPath());
		// An existing collection database is never overwritten, even when the credits file is
		// missing.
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
	 * Maps a resolution setting to a fixed cover size in pixels (width, height); sizes grow from
	 * 80x115 up to 1440x2025.
	 */
	public static Point getImagePoint(WiFiImageResolution target) {
		Point rP;
		switch(getImageResolutionMap()[target.ordinal()]) {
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
		// A resolution that is not in the map gives a 1x1 point instead of an exception.
		default:
			 rP = new Point(1,1);
			 break;
		}
		return rP;
	}
	/**
	 * Posts the request and reads a leading int as the result code; the timeout argument is not
	 * used, and the post always waits 30000.
	 */
	private SyncServerResult readResult(byte[] indata,int timeout) {
		// Stays ssrNoConnection when post returns null.
		SyncServerResult rssr = SyncServerResult.ssrNoConnection;
		BinaryInputStream inStream = this.post(indata,30000);
		if(inStream != null) { //Read the response
			try {
				// The int is used directly as an ordinal; a value outside the enum range throws
				// ArrayIndexOutOfBoundsException, which this catch does not handle.
				rssr = SyncServerResult.values()[inStream.readInt()];
			} catch (IOException e) {
				rssr = SyncServerResult.ssrGeneralError;
			}
		} 
		return rssr;
	}
	private void dispatchEvent(DBSyncStep step) {
		if(this.progressListener != null) {
            this.progressListener.onItemRemoved(step);
        }
	}
    public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	public String userName = "";
	public String cachePath = "";
	public String collectionName = "";
	public String lastSyncHash = "";
	public String serverName = "";
	public boolean autoSync = true;
	public String userName2;
	public String deviceKey;
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
    public String sessionId;
	public int retryCount2 = 0;
	HashMap dvdCache = null;
	HashMap collectionIndex = null;
	public int displayCount = 0;
	public ItemListener progressListener = null;
	/**
	 * Header layout: int 3, the stream type, then the cache path for type 0, or otherwise user
	 * name, device key and the platform string "Android".
	 */
	private ByteArrayOutputStream buildHeader(int streamType) throws IOException {
        final ByteArrayOutputStream rBaos = new ByteArrayOutputStream();
        final BinaryOutputStream lBOS = new BinaryOutputStream(rBaos);
        lBOS.writeInt(3);
        lBOS.writeInt(streamType);
        if(streamType == 0) {
            lBOS.writeEncodedString(this.cachePath);
        } else { 
            lBOS.writeEncodedString(this.userName2);
            lBOS.writeEncodedString(this.deviceKey);
            lBOS.writeEncodedString("Android");
        }
        lBOS.close();
        return rBaos;
	}
	/**
	 * Request layout: int 6, int 2, the "1.0" string, the command ordinal and the session ID.
	 * Because the ordinal is sent, reordering SyncCommand changes what goes on the wire.
	 */
	private ByteArrayOutputStream buildRequest(SyncCommand sc) throws IOException {
		final ByteArrayOutputStream rBaos = new ByteArrayOutputStream();
		final BinaryOutputStream lBOS = new BinaryOutputStream(rBaos);
		lBOS.writeInt(6);
		lBOS.writeInt(2);
		lBOS.writeString("1.0");
		lBOS.writeInt(sc.ordinal());
		// With no session yet an empty string is written, so the field is always present.
		if(this.sessionId != null) { lBOS.writeString(this.sessionId); }
		else { lBOS.writeString(""); }
		lBOS.close();
		return rBaos;
	}
	/**
	 * The statement is closed in finally so it is released even when binding or execution throws.
	 */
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
	 * Sends a basic-list request with a count followed by each string in dvds; the reply goes to
	 * listener through the async task with a 30000 timeout.
	 */
	private void fetchBasicCollection(ArrayList dvds, CollectionListener listener) {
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
	 * Makes sure each event's user exists in the profile's user list, creating or flagging users
	 * as needed; the users file is saved only if something changed.
	 */
	private void mergeUserEvents(DVDProfile dvdf) {
		boolean forceSave = false;
        for(DVDEvent de : (ArrayList<DVDEvent>) dvdf.events) {
        	// Users are matched by first and last name only; middle name and suffix are copied
        	// when a new user is made but are not compared.
        	DVDUser du = getDvdProfile().findUser(de.user.firstName, de.user.lastName);
        	if(du == null) {
        		du = new DVDUser();
    			du.firstName = de.user.firstName;
    			du.lastName = de.user.lastName;
    			du.middleName = de.user.middleName;
    			du.suffix = de.user.suffix;
    			// New users get age 18. A watched event enables the user; any other event type
    			// makes the user visible instead.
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
        // A save failure is ignored, so the changes stay in memory only.
        if(forceSave) { try {
								this.getDvdProfile().saveToFile(getUsersPath());
							} catch (IOException ex) {}
		}
	}
	
}
