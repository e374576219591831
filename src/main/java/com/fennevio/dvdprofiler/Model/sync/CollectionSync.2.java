package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.delegates.SyncDelegate;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class CollectionSync implements SyncDelegate {
    public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
    public String userName = "";
    public String cachePath = "";
    public String collectionName = "";
    public String lastSyncHash = "";
    public String serverName = "";
    public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
    public ArrayList<FilterCriteriaAdapter> categories = new ArrayList<FilterCriteriaAdapter>();
    public int imageWidth;
    public int errorCount2;
    public String sessionId;
    private String sessionToken = "";
    private SQLiteStatement hashStatement = null;
    private SQLiteStatement updateStatement = null;
    private String databaseName = null;

    /**
     * The statement is compiled on first use and then reused. Bind positions follow the column
     * order, with ZUPC as the last parameter, 62 in total.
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
     * The insert lists the same columns in the same order as the update, with ZUPC last. One set
     * of 62 bindings therefore fits either statement.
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
     * The query text is built once and cached. LIMIT 1 returns at most one row per UPC.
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
    private ArrayList<FilterCriteriaAdapter> loadDvdHashes() {
        ArrayList<FilterCriteriaAdapter> result = new ArrayList<FilterCriteriaAdapter>();
        Cursor cursor = getDatabase().rawQuery("SELECT ZUPC, ZLocalPersonalHash, ZProfileHash FROM ZDVD;", null);

        try {
            if (cursor.moveToFirst()) {
            	do {
            		String upc = cursor.getString(0);
            		String hash = cursor.getString(1);
            		String profileHash = cursor.getString(2);
            		FilterCriteriaAdapter item = findCategoryByName(upc);
                    if (item == null) {
                    	item = new FilterCriteriaAdapter();
                    	item.a = upc;
                    	item.d = hash;
                    	item.c = profileHash;
                        result.add(item);
                    } else {
                    	// A matching hash means the entry is unchanged. It is dropped from
                    	// categories so the sweep below does not flag it as removed.
                    	if(item.d.equals(hash)) {
                    		this.categories.remove(item);
                    	} else {
                    		result.add(item);
                    		if(TextUtils.isEmpty(hash)) {
                    			// An empty local hash is replaced with "_D" followed by the
                    			// entry's formatted last-modified time, so the stored value is
                    			// never empty after this pass.
                    			hash = String.format("_D%s", AppContext.formatDateTime(this.getLastModified(upc)));
                    		}
                    		item.d = hash;
                    		item.c = profileHash;
                    		// Changed entries are also taken out of categories. Whatever is left
                    		// there afterwards had no matching UPC in ZDVD.
                    		this.categories.remove(item);
                    	}
                    }
                } while(cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        
        // Every entry still in categories is marked through e and appended after the new and
        // changed rows. The list therefore ends with the removals.
        Iterator<FilterCriteriaAdapter> iterator = this.categories.iterator();

        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            FilterCriteriaAdapter remaining = iterator.next();
            remaining.e = true;
            result.add(remaining);
        }
        return result;
    }
    
    final boolean autoLogin() throws IOException {
        boolean result = false;
        boolean success;
        AppContext.logMessage("doAutomaticLogin");
        // The session id is cleared first, so any failed attempt leaves it null rather than
        // holding a stale value.
        this.sessionId = null;
        // 0x1B58 is 7000 in decimal and is passed to every post in this login sequence.
        HttpURLConnection connection = this.openPostConnection(0x1B58, this.buildRequest( SyncCommand.sccInitSignIn ).toByteArray() );
        try {
            BinaryInputStream response = this.readResponseStream( connection );
            // The first int of the response is used as an index into SyncServerResult. A value
            // outside that enum's range throws instead of returning false.
            if( SyncServerResult.values()[response.readInt()] != SyncServerResult.ssrOK ) {
                return result;
            }
            // The session id and token are read in this order from the init response. The token is
            // needed to build the sign-in hash.
            this.sessionId = response.readString();
            this.sessionToken = response.readString();
        } finally {
            connection.disconnect();
        }
        // The sign-in request header is written into this buffer first. The hash is appended
        // below, so the final body is the header followed by the hash string.
        ByteArrayOutputStream buffer = this.buildRequest( SyncCommand.sccSignIn );
        connection = this.openPostConnection( 0x1B58, buffer.toByteArray() );
        try {
            // The sign-in proof is the MD5 of the session token and serverName joined by a
            // semicolon. For example, token "abc" and server "srv" hash the text "abc;srv".
            String passwordHash = AppContext.md5Of(String.format("%s;%s", this.sessionToken, this.serverName));
            BinaryOutputStream outStream = new BinaryOutputStream( buffer );
            outStream.writeString( passwordHash );
            // The stream is closed before the buffer is read back, so the hash bytes are in place
            // when toByteArray is taken.
            outStream.close();
            try {
            	// If the connection cannot be opened, login fails with false rather than
            	// propagating the exception.
            	connection = this.openPostConnection( 0x1B58, buffer.toByteArray() );
          } catch (Exception ex) {
        	  return result;
          }
            // Only ssrOK counts as success. Any other server result falls through to the failure
            // log below.
            success = SyncServerResult.values()[this.readResponseStream( connection ).readInt()] == SyncServerResult.ssrOK;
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
}
