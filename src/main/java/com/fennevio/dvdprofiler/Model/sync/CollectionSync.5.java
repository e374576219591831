package com.fennevio.dvdprofiler.Model.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import com.fennevio.dvdprofiler.Model.Collection.CustomMediaTypeList;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;

// Part of the collection sync class: bitmap and image lookup, the web service
// requests that send user events, discs and reviews, and the database writes
// for credits and dates.
public class CollectionSync implements CollectionListener {
    private static int[] commandOrdinalMap;
    
    public String responseText;    
    public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
    public String cachePath = "";
    public String collectionName = "";
    public String serverName = "";
    public String lastSyncHash = "";
    public String userName = "";
    public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
    public boolean dirty = false;

    public ArrayList categories = new ArrayList<>();
    public ArrayList displayedDvds = null;
    public int recordCount = 0;
        
    private FilterSetAdapter currentSync = null;

    public Bitmap getCoverBitmap(String upc, boolean front, int width, int height) {
        Bitmap bitmap = null;
        String imagePath = getImageFile(upc, front);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills in the image's width and height.
        // calculateInSampleSize needs those to pick a downscale factor before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // The flag has to be cleared again, or the second decodeFile would also return null and
        // the cover would never load.
        options.inJustDecodeBounds = false;
        Bitmap cover = null;
        File f = new File(imagePath);
        // If the file is missing, cover stays null and the method returns null, with no banner
        // added.
        if (f.exists()==true)
            cover = BitmapFactory.decodeFile(imagePath, options);
        
        if (cover!=null) {
            // The stored setting is used as an index into CoverBanner.values(), so it has to stay
            // within the enum's ordinal range.
            CoverBanner banner = CoverBanner.values()[AppContext.getIntSetting("MediaBanners", CoverBanner.CoverBannerAuto.ordinal())];
            // -100 means no banner, -1 to -5 are the built-in media types
            int mediaTypeID = -100; 
            if (banner.equals(CoverBanner.CoverBannerAuto))                                            
                mediaTypeID = getBannerId(upc, front);
            else if (banner.equals(CoverBanner.CoverBannerOn))   
                mediaTypeID = front?getMediaTypeCode(upc):-100;                

            if (mediaTypeID==-100) {
                bitmap = cover;
            } else {
                
                boolean retrieveInternally;
                Bitmap mediaTypeBitmap = null;
                // A local-only connection never asks for custom media type icons. Only the
                // built-in drawables below are used for it.
                if (connectionType.equals(ConnectionType.ConnectionTypeLocalOnly))       
                    retrieveInternally = true;
                else {
                    CustomMediaTypeList mediaTypeList = getMediaTypes();                    
                    mediaTypeBitmap = mediaTypeList.getIconById(mediaTypeID);
                    // A custom icon registered for this ID takes priority over the built-in banner
                    // with the same ID.
                    if (mediaTypeBitmap!=null) {
                        retrieveInternally = false;
                    } else
                        retrieveInternally = true;
                }
                
                if (retrieveInternally) {
     
                    switch(mediaTypeID) {        

                        case -1:
                            mediaTypeBitmap = AppContext.getInstance().decodeRawBitmap(R.drawable.banner_dvd);                        
                            break;

                        case -3:
                            mediaTypeBitmap = AppContext.getInstance().decodeRawBitmap(R.drawable.banner_bluray);
                            break;

                        case -2:
                            mediaTypeBitmap = AppContext.getInstance().decodeRawBitmap(R.drawable.banner_hddvd);
                            break;

                        case -5:
                            mediaTypeBitmap = AppContext.getInstance().decodeRawBitmap(R.drawable.banner_bluray_dvd);
                            break;                                                    

                        case -4:
                            mediaTypeBitmap = AppContext.getInstance().decodeRawBitmap(R.drawable.banner_hddvd_dvd);
                            break;                               

                        // IDs with no built-in drawable leave mediaTypeBitmap null, so the plain
                        // cover is returned unchanged.
                        default:
                            mediaTypeBitmap = null;
                            break;
                    }                    
                }
                
                if (mediaTypeBitmap==null) {
                    bitmap = cover;
                } else {
                    int bitmapWidth = mediaTypeBitmap.getWidth();
                    int bitmapHeight = mediaTypeBitmap.getHeight();
                    int coverWidth = cover.getWidth();
                    int coverHeight = cover.getHeight();
                    float aspectRatio = ((float)bitmapHeight)/((float)bitmapWidth);
                    int newHeight = (int)(aspectRatio*coverWidth);
                    // The new bitmap is the cover plus a banner strip above it, scaled to the
                    // cover's width with the banner's own aspect ratio kept. For a 400x100 banner
                    // on a 300x450 cover, the ratio is 0.25, the strip is 75 pixels high and the
                    // result is 300x525.
                    bitmap = Bitmap.createBitmap(coverWidth, coverHeight + newHeight, Bitmap.Config.ARGB_8888);                
                    Paint p = new Paint();
                    Canvas canvas = new Canvas(bitmap);  
                    canvas.drawBitmap(Bitmap.createScaledBitmap(mediaTypeBitmap, coverWidth, newHeight, true), 0, 0, p);
                    // The cover is drawn at y = newHeight so it starts right under the banner
                    // strip and the two do not overlap.
                    canvas.drawBitmap(cover, 0, newHeight, p);
                }
            }
        } 
        return bitmap;
    }      

    public Bitmap getBitmap(String upc, boolean front, boolean checkNetwork) {
        String imagePath = getImagePath(upc, front);
        Bitmap b = BitmapFactory.decodeFile(imagePath);        
        // The network update is tried only when the local decode fails and the caller allowed it.
        // The file is then decoded again from the same path, and the result can still be null.
        if (b==null && checkNetwork) {
            updateThumbnail(upc, front);
            b = BitmapFactory.decodeFile(imagePath); 
        }
        return b;
    }    
    
    public Credit getCastMember(int creditId, boolean cast){
        String table = cast? "CastMembers":"CrewMembers";
        SQLiteDatabase db = getReadDatabase();                
        // The table name is put into the SQL by format and cannot be bound, so it comes only from
        // the two fixed names above. The credit ID is passed as a bound argument.
        Cursor cursor = db.rawQuery(String.format("SELECT GivenName, SurName, BirthYear, UPCs FROM %s WHERE CreditID=? LIMIT 1;", table), new String[] {String.format("%d", creditId)});
        Credit credit=null;
        if (cursor.moveToFirst()) {       
            credit = new Credit();            
            credit.firstName = cursor.getString(0);
            credit.lastName = cursor.getString(1);
            // BirthYear is read into creditOrder and UPCs into bracketedTag. insertCredit writes
            // these same fields back to those columns, so the two mappings have to stay matched.
            credit.creditOrder = cursor.getShort(2);
            credit.bracketedTag = cursor.getString(3);
        }
        cursor.close();
        return credit;
    }

    public SyncServerResult addUserEvent(String upc, DVDEventType eventType, ArrayList<String> keys, ArrayList<String> values, Date date, String notes){        
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccAddUserEventMobile);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);
            // The event type goes on the wire as its enum ordinal in one byte, so reordering
            // DVDEventType changes what the server receives.
            byte eventTypeByte = (byte)eventType.ordinal();
            binaryOutputStream.writeByte(eventTypeByte);
            binaryOutputStream.writeDate(date);
            binaryOutputStream.writeString(notes);
            // The count comes from keys, and values is read at the same index. values therefore
            // needs at least as many entries as keys, or get throws and the method returns
            // ssrGeneralError.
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

    public SyncServerResult setDvd(String upc, String dvdProfileFilename){        
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetDVD);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            
            // If loadDvdRecord gives back null, writeProfile throws and the catch below turns that
            // into ssrGeneralError.
            DVDProfile profile = loadDvdRecord(upc, false);            
            // These two flags and two ints come before the profile body in the request. Their
            // order and sizes are part of the message layout the server reads.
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

    public SyncServerResult setReview(String upc, short version, short disc, short average, short count){
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetReview);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);
            // The four short fields are widened and written as ints, so each takes four bytes on
            // the wire.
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
    
    public SyncServerResult setDisc(String upc, short discIndex, boolean isRemoved, String slot, String personalText, String pricePaid, String purchaseDate){
        try {
            ByteArrayOutputStream byteArrayOutputStream = buildRequest(SyncCommand.sccSetDisc);
            BinaryOutputStream binaryOutputStream = new BinaryOutputStream(byteArrayOutputStream);          
            binaryOutputStream.writeString(upc);            
            binaryOutputStream.writeShort(discIndex);
            binaryOutputStream.writeBoolean(isRemoved);
            // For a removed disc the message ends after the flag. The four text fields are written
            // only when the disc is kept.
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

    public BinaryInputStream postRequest(String serverUri, byte[] data, int timeOutSeconds) {
        try {
            URL url = new URL(serverUri);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection(); 
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true); 
            httpUrlConnection.setRequestProperty("User-Agent", "DVDProfiler"); 
            httpUrlConnection.setUseCaches(false);
            // setReadTimeout takes milliseconds, so the value passed here is used as milliseconds.
            httpUrlConnection.setReadTimeout(timeOutSeconds);
            httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));

            OutputStream streamOut = httpUrlConnection.getOutputStream();
            streamOut.write(data);
            streamOut.close();

            int responseCode = httpUrlConnection.getResponseCode();
            // Only HTTP 200 gives back a stream. Any other code logs the error body and falls
            // through to return null, as an I/O failure also does.
            if(responseCode==HttpURLConnection.HTTP_OK) {
                InputStream streamIn = new BufferedInputStream(httpUrlConnection.getInputStream());             
                int contentLength = httpUrlConnection.getContentLength();
              
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int read;
                int totalRead = 0;
                byte[] buffer = new byte[2048];
                // The whole body is buffered in memory before it is parsed, so the stream handed
                // back no longer depends on the open connection.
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
    
    public BinaryInputStream post(byte[] data, int timeOutSeconds) {
        BinaryInputStream result = null;
        try {
            HttpURLConnection client = openPostConnection(timeOutSeconds, data);
            // The inner finally always disconnects after the response is read. Any exception
            // leaves result null.
            try {
                result = readResponseStream(client);
            } finally {
                client.disconnect();
            }  
        } catch (Exception e) {
        }
        return result;       
    }    
    
    public String getCreditUpcs(Credit credit) {
        String table = "CastMembers";        
        return buildFilterString(credit, table);
    }    
    
    public String findUpc2(String upc) {      
        AppContext.logMessage("upcForInexact got "+upc);
        String upcNaked = AppContext.digitsOnly(upc);
        AppContext.logMessage("naked: "+upcNaked);
        String result = findUpc(upcNaked);        
        // If no match is found, the same digits are tried once more with a single leading zero,
        // which allows for a code that lost its leading zero digit.
        if (result==null) {
           result = findUpc(String.format("0%s", upcNaked));
        }
        return result;
    }
    
    public String getImagePath(String upc, Boolean front) {
        // Thumbnails are named by UPC plus "f" for the front or "b" for the back, for example
        // 123f.jpg.
        String imageFile = String.format("%s%s.jpg", upc, front?"f":"b");
        return new File(getThumbnailsDir(), imageFile).toString();
    }    
    
    public ArrayList<Integer> getGenreIds(int genreId) {
        HashSet<Integer> genreIds = new HashSet<Integer>();
        
        SQLiteDatabase db = getDatabase();
        // The collection types are refreshed first so that getCollectionTypeList gives the current
        // list for the IN clause.
        AppContext.getActiveCollection().refreshCollectionTypes();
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
            AppContext.getActiveCollection().getCollectionTypeList());
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {            
            do {
                for (int i=0; i<5; i++) {
                    int gid = cursor.getInt(i);
                    // Genre 3 is skipped while a genre filter is active. Zero, meaning an empty
                    // slot, and the queried genre itself are also skipped.
                    if (!(gid==3 && AppContext.getInstance().hasGenreFilter())&&gid>0&&gid!=genreId) {
                        genreIds.add(gid);
                    }
                }
            } while (cursor.moveToNext());    
        }        
        cursor.close();
        // The set already removed duplicates. The list is in HashSet iteration order and is not
        // sorted.
        ArrayList<Integer> sortedGenreIds= new ArrayList<Integer>();
        for (Integer id: genreIds) {
            sortedGenreIds.add(id);
        }        
        return sortedGenreIds;
    }

    public ArrayList<Rating> getRatings(int extraRatingsOption, int localityId){
        ArrayList<Rating> ratings = new ArrayList<Rating>();
        AppContext.getActiveCollection().refreshCollectionTypes();
        // ZLocality is compared with extraRatingsOption and ZRatingSystem with localityId, which
        // matches the lookups below: the locality by extraRatingsOption and the rating group by
        // localityId.
        String sql = String.format(
                "SELECT ZRatingAge, ZRatingVariant "+
                "FROM ZDVD "+
                "WHERE ZLocality=%d "+
                "AND ZRatingSystem=%d "+
                "AND ZCollectionType IN (%s) "+
                "ORDER BY ZRatingAge, ZRatingVariant;",                
                extraRatingsOption,
                localityId,
                AppContext.getActiveCollection().getCollectionTypeList());
        
        Locality locality = AppContext.getInstance().searchSettings.getLocality(extraRatingsOption);
        if (locality!=null) {
            RatingGroup ratingGroup = locality.getRatingGroup(localityId);
            if (ratingGroup!=null) {            
                SQLiteDatabase db = getDatabase();
                Cursor cursor = db.rawQuery(sql, null);
                int previousAge = -1;
                int previousVariant = -1;
                if (cursor.moveToFirst()) {            
                    do {
                        int age = cursor.getInt(0);
                        int variant = cursor.getInt(1);
                        // The query is ordered by age and variant, so comparing with the previous
                        // row is enough to skip duplicates. Each distinct pair is looked up once.
                        if (age!=previousAge || variant!=previousVariant) {          
                          Rating rating = ratingGroup.getRating(age, variant);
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

    protected void writeFile() {
        try {
            AppContext.deleteFilePath(getDataFilePath()); 
        } catch (FileNotFoundException e) {
            AppContext.printError(e);
        }
    }

    public void handleEvent(int commandId, ListChangeListener listener, BinaryInputStream binaryInput) {
        try {
        switch(commandId) {          
          // This command reads the response text and starts the download, then returns early.
          // onCommandFinished is not called for it here.
          case 0:                              
            responseText = binaryInput.readCompactString();
            startDownload(listener);            
            return;            
          case 1:                    
            AppContext.logMessage("Recs:"+categories.size());
            break;
          case 7:
            // When the sync is busy only the counts are reloaded. Otherwise an empty displayed
            // list moves the sync to the profile download phase.
            if (isBusy()) 
                loadCollectionCounts();                     
            else if (displayedDvds.size()==0) 
                listener.setSyncPhase(SyncPhase.DownloadProfiles);
            else
                processPending(listener);  
            break;
          case 9:
            applyDbSnapshot(binaryInput, listener);
            break;
          default:
            break;
        }
        listener.onCommandFinished(commandId, 0);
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
    
    public void insertCredit(SQLiteDatabase db, String table, Credit credit, String bracketedUpc) {        
        SQLiteStatement stmt = db.compileStatement(String.format("INSERT INTO %s (GivenName, SurName, BirthYear, UPCs) VALUES (?,?,?,?);", table));
        try {
          stmt.bindString(1, credit.firstName);
          stmt.bindString(2, credit.lastName);
          stmt.bindLong(3, credit.creditOrder);
          // The UPC is stored inside square brackets, for example "[123]", the same form the UPCs
          // column is read back in.
          stmt.bindString(4, String.format("[%s]", bracketedUpc)); 
          stmt.execute();
        } finally {
            stmt.close();
        }       
    }    

    public void updateServerImageDate(DVDProfile profile) {
        SQLiteStatement stmt = compileSql("UPDATE ZDVD SET ZServerImageDT=? WHERE ZUPC=?;");
        try {
            // The profile's created time is stored as epoch milliseconds in ZServerImageDT.
            stmt.bindLong(1, profile.created.getTime());
            stmt.bindString(2, profile.profileId);                
            stmt.execute();                 
        } finally {
            stmt.close();
        }
    }    

}
