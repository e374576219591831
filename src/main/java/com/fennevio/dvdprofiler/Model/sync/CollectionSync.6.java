package com.fennevio.dvdprofiler.Model.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTagList;
import com.fennevio.dvdprofiler.Model.Collection.ItemRecordList;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.CoverBanner;
import com.fennevio.dvdprofiler.Model.constants.DBSyncStep;
import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.constants.StorageLocation;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.Model.observers.ItemListener;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.Model.observers.NamedCollectionListener;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the sync settings and local database state for one collection, and reacts to server
 * command results as a CollectionListener.
 */
public class CollectionSync implements CollectionListener 
{
	// settings
	public ConnectionType connectionType = ConnectionType.ConnectionTypeUnset;
	public String userName = "";
	public String cachePath = "";   
	public String collectionName = "";
	public String lastSyncHash = "";
	public String serverName = "";
	public int serverPort = 32847;
	public boolean autoSync = true;
	public boolean autoDownload = true;
	public WiFiImageResolution imageResolution = WiFiImageResolution.WiFiImageResHuge;
	public WiFiImageResolution largeImageRes = WiFiImageResolution.WiFiImageResHuge;
	public String userName2 = "";
	public int retryCount2 = 0;
	public boolean dirty = false;
	private String sessionToken = "";
	
	public String customLabel;
	public boolean isReadOnly;
	public String sessionId;
	
	public Date lastSyncDate = null;
	public ArrayList categories = new ArrayList();
	public ArrayList deletedDvds = new ArrayList();
	public ArrayList displayedDvds = null;
	HashMap dvdCache = null;
	public int displayCount = 0;
	public int completedDownloads = 0;
	public StorageLocation storageLocation = StorageLocation.InternalStorage; 
	public String collectionDirName;
	boolean cancelled = false;
	public boolean loggedIn = false;
	public boolean downloadComplete = false;
	public int recordCount = 0;
	public HashMap collectionCounts = new HashMap();
	public int imageWidth;
	public String localityName;
	public ItemListener progressListener = null;
	
	int downloadCount = 0;
	private SQLiteDatabase database2 = null;
	private SQLiteStatement hashStatement = null;
	private SQLiteStatement updateStatement = null;
	private CollectionTagList collectionGroup = null;
	private ItemRecordList collectionFilter = null;
	private DisplaySettings collectionSort = null;
	private ChangeLog2 currentSync = null;
	int pendingDownloads = 0, retryCount = 0, errorCount = 0;
	public int errorCount2;
	public int errorCount3;
	
	private boolean dbOpen = false;
	private static int[] syncCommandSwitchMap;
	public boolean initialImport = false;
	
	/**
	 * Writes one profile to ZDVD, updating the row when the UPC already exists and inserting it
	 * otherwise. With saveDetails set it also rewrites cast, crew, index, detail and child
	 * records.
	 */
	public void saveDvd(DVDProfile profile, boolean saveDetails, DVDProfile previous)
	{
		SQLiteStatement statement;
		boolean insert;
		// update the existing row, or insert a new one
		if (hasDvd(profile.upc))
		{
			statement = getUpdateStatement();
			insert = false;
		}
		else
		{
			statement = getInsertStatement();
			insert = true;
		}
		// Columns 1 to 61 are bound in the same order for the update and the insert statement;
		// column 62, the UPC, is bound last, so both statements must keep that column order or
		// values land in the wrong fields.
		statement.bindLong(1, profile.collectionNumber);
		statement.bindLong(2, profile.collectionType.ordinal());
		statement.bindLong(3, profile.countAs);
		statement.bindLong(4, profile.origin);
		statement.bindLong(5, profile.ratings[0]);
		statement.bindLong(6, profile.ratings[1]);
		statement.bindLong(7, profile.ratings[2]);
		statement.bindLong(8, profile.ratings[3]);
		statement.bindLong(9, profile.ratings[4]);
		// Stored as a flag only: 1 when there is at least one bonus feature, else 0.
		statement.bindLong(10, profile.bonusFeatures.size() > 0 ? 1 : 0);
		statement.bindLong(11, profile.isBorrowed() ? 1 : 0);
		statement.bindLong(12, profile.getMediaFormatId());
		statement.bindString(13, profile.getCombinedFormats(0));
		statement.bindString(14, profile.getCombinedFormats(1));
		statement.bindString(15, profile.getCombinedFormats(2));
		statement.bindLong(16, profile.isBluray ? 1 : 0);
		statement.bindLong(17, profile.isDvd ? 1 : 0);
		statement.bindLong(18, profile.isHdDvd ? 1 : 0);
		statement.bindLong(19, profile.fileFlags);
		statement.bindLong(20, profile.onlineProfileVersion);
		statement.bindLong(21, profile.productionYear);
		statement.bindLong(22, profile.ratingAge);
		statement.bindLong(23, profile.ratingSystem);
		statement.bindLong(24, profile.ratingVariant);
		statement.bindLong(25, profile.filmRating);
		statement.bindLong(26, profile.runningTime);
		statement.bindString(27, profile.getCombinedDiscInfo(0));
		statement.bindString(28, profile.getCombinedDiscInfo(1));
		statement.bindString(29, profile.getCombinedDiscInfo(2));
		statement.bindLong(30, profile.wishPriority);
		statement.bindLong(31, profile.backBanner.ordinal());
		// Only bit value 4 of reservedFlags is kept, as a 0 or 1 flag.
		statement.bindLong(32, (profile.reservedFlags & 4) == 4 ? 1 : 0);
		statement.bindLong(33, profile.getAttributes());
		statement.bindLong(34, profile.releaseDate.getTime());
		statement.bindLong(35, AppContext.toDateInt(profile.releaseDate));
		statement.bindLong(36, profile.loanDueDate.getTime());
		statement.bindLong(37, profile.purchaseDate.getTime());
		statement.bindLong(38, AppContext.toDateInt(profile.purchaseDate));
		statement.bindString(39, profile.getActors());
		statement.bindString(40, profile.boxSetParent);
		statement.bindLong(41, profile.boxSetChildCount);
		statement.bindString(42, profile.getDirectors());
		statement.bindString(43, profile.distributionTrait);
		statement.bindString(44, getTagIds(profile));
		// A null note is stored as an empty string, because bindString needs a value.
		statement.bindString(45, profile.notes == null ? "" : profile.notes);
		statement.bindString(46, "");
		statement.bindString(47, profile.getMarketingTrait());
		statement.bindString(48, profile.locationTrait);
		statement.bindString(49, profile.extras);
		statement.bindString(50, profile.loanedTo);
		// Without a sort title the upper-cased title is used, so sorting still has a key; for
		// example "Alien" sorts as "ALIEN".
		if (TextUtils.isEmpty(profile.sortTitle))
		{
			statement.bindString(51, profile.title.toUpperCase());
		}
		else
		{
			statement.bindString(51, profile.sortTitle);
		}
		statement.bindString(52, profile.title);
		statement.bindString(53, DVDProfile.formatRating(profile.ratings[0]));
		statement.bindString(54, "");
		statement.bindLong(55, profile.getCreationDate().getTime());
		statement.bindLong(56, AppContext.toDateInt(profile.getCreationDate()));
		statement.bindLong(57, profile.collectionNumber);
		statement.bindLong(58, profile.getMediaCount());
		statement.bindLong(59, profile.hasBonusDisc() ? 1 : 0);
		statement.bindLong(60, profile.productionCountry2);
		statement.bindLong(61, profile.productionCountry3);
		statement.bindString(62, profile.upc);
		// The insert path uses executeInsert and the update path uses execute, matching the
		// statement chosen above.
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
			// Cast and crew are rewritten only when the previous object is a different instance; a
			// null previous passes null as the old lists.
			if (previous != profile)
			{
				updateMembers(previous == null ? null : previous.cast, profile.cast, profile.upc, "CastMembers");
				updateMembers(previous == null ? null : previous.crew, profile.crew, profile.upc, "CrewMembers");
			}
			refreshDvdIndex(profile.upc, 0);
			saveDetailRecords(profile);
			saveChildRecords(profile);
		}
	}
	
	@Override
	public void onCommandComplete(SyncCommand command) 
	{
		runNextOp();
	}

	@Override
	public void onCommandResult(SyncCommand command, SyncServerResult result)
	{
	}

	@Override
	public void onSignInResult(SignInResult result) {
	}
	
	/**
	 * Handles one server reply. The branch is chosen through syncCommandSwitchTable, which maps
	 * the command ordinal to a case number, so the case numbers are not the command ordinals. The
	 * listener is told of completion at the end, except for the cases that return early.
	 */
	public void processResponse(SyncServerResult result, CollectionListener listener, CollectionUpdateTask task, SyncCommand sccCommand, int dataLength, BinaryInputStream inputStream)
    {		
        try
        {
            if (result == SyncServerResult.ssrOK)
            {
                switch (syncCommandSwitchTable()[sccCommand.ordinal()])
                {
                    case 2:
                        AppContext.log("Sign In Response Received");
                        // The sign-in result is read as an enum ordinal, so an out-of-range value
                        // from the server throws here.
                        final SignInResult ssirResult = SignInResult.values()[inputStream.readInt()];
                        isReadOnly = (ssirResult == SignInResult.ssirOKReadOnly);
                        AppContext.log("Sign In Result: " + ssirResult.toString());
                        // A label is read only on a successful sign-in; any other result is passed
                        // to onSignInResult, and the label keeps its earlier value in the log
                        // line.
                        if (ssirResult == SignInResult.ssirOKReadOnly || ssirResult == SignInResult.ssirOKReadWrite)
                        {
                            customLabel = inputStream.readString();
                            listener.onCommandComplete(sccCommand);
                        }
                        else {
                            listener.onSignInResult(ssirResult);
                        }
                        AppContext.log("Server DB Name: " + customLabel);
                        // Returns so the shared completion call below is not made a second time.
                        return;
                    case 1:
                        // The session values are read first because signIn, called next, is made
                        // after them.
                        sessionId = inputStream.readString();
                        sessionToken = inputStream.readString();
                        AppContext.log("Session Key:" + sessionId);
                        this.signIn(listener);
                        // No completion is reported here; the sign-in reply reports it.
                        return;
                    case 48:
                        readRetailerList(task.listener, inputStream);
                        break;
                    case 45:
                        if (task.items.size() > 0)
                        {
                        	// While the sync is busy the method returns without reporting
                        	// completion, so the queue does not advance.
                        	if (!AppContext.getSync().isBusy())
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
                    case 47:
                        saveStream(inputStream, AppContext.getApp().dataPath, true);
                        AppContext.getApp().reloadData();
                        break;
                    case 54:                    	
                        saveStream(inputStream, getMediaTypesPath(), false);
                        reloadMediaTypes();
                        break;
                    case 50:
                        saveStream(inputStream, getDesktopConfigPath(), true);
                        AppContext.getSync().reloadDesktopConfig();
                        break;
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
                        this.saveStream(inputStream, getCategoriesPath(), false);
                        // Clearing the cached group forces it to be rebuilt from the new
                        // categories file.
                        collectionGroup = null;
                        break;
                    case 26:                        
                        saveStream(inputStream, getLocalityListPath(), false);
                        AppContext.getApp().lookups.reload();
                        break;
                    case 10:
                        saveDoiFile(task.serverMessage, task.listener, inputStream);
                        break;
                    case 60:                    
                        readExtendedReply(task.listener, inputStream);
                        break;
                    case 43:
                    	progressListener.onProgressStep(DBSyncStep.DBSyncProgressStepReadDB);
                        break;
                    default:
                        break;
                }                
            }
            else
            {
                AppContext.log("Got response " + result.toString());
            }
            listener.onCommandComplete(sccCommand);                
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
	
	public void synchronize(ListChangeListener listener)
    {
        try
        {
        	ByteArrayOutputStream upSyncDir = buildHeader(9);
            String uri = String.format("%sdvdpro/MyProfiler/Synchronize.aspx", "http://www.dvdcatalog.example/");
            // Posts the header with a 30000 ms timeout; only a leading status of 0 goes on to
            // process the reply.
            BinaryInputStream responseStream = this.post(uri, upSyncDir.toByteArray(), 30000);
            int num = responseStream.readInt();
            if (num == 0)
            {
            	processSyncReply(responseStream, listener);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any IO failure during sync is reported to the listener as a failure for command 9.
            listener.onSyncFailed(9, 2);
        }
    }
	
	public void requestLocalityList(CollectionListener listener) throws IOException
    {
        this.downloadBinaryFile(SyncCommand.sccGetLocalityList, listener);
    }
	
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
	 * Reads settings in exactly the order writeSettings writes them; both methods must change
	 * together. Enum fields are stored as ordinals, so reordering an enum changes the meaning of
	 * saved settings.
	 */
	public void readSettings(BinaryInputStream reader, int version) throws IOException
    {
        int num;
        this.userName = reader.readRawString();
        this.connectionType = ConnectionType.values()[reader.readByte()];
        this.cachePath = reader.readRawString();
        // The collection name and userName2 are stored Base64-encoded and decoded here.
        this.collectionName = new String(Base64.decode(reader.readRawString(), 0));
        this.lastSyncHash = reader.readRawString();
        this.storageLocation = StorageLocation.values()[reader.readByte()];
        this.serverName = reader.readRawString();
        this.serverPort = reader.readInt();
        this.userName2 = new String(Base64.decode(reader.readRawString(), 0));
        this.recordCount = reader.readInt();
        int count = reader.readInt();
        // Each entry is a short CollectionType ordinal followed by an int count.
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
    }
	
	public void processSyncReply(BinaryInputStream reader, ListChangeListener listener) 
	{
        try
        {
            BinaryInputStream appContextReader = AppContext.decompress(reader);
            AppContext.getProfileStore().load(appContextReader);
            appContextReader.close();
            AppContext.getProfileStore().saveIndex(AppContext.getSync().getLocalityListPath());
            AppContext.getProfileStore().saveData(AppContext.getSync().getLocalityListPath());
        }
        catch (IOException exception1)
        {
            exception1.printStackTrace();
        }
    }
	
	public void saveStream(BinaryInputStream inputStream, String destinationPath, boolean decompress) throws IOException
    {
        if (decompress)
        {
            inputStream.extractTo(destinationPath);
        }
        else
        {
            FileOutputStream output = new FileOutputStream(destinationPath);
            AppContext.copy(inputStream, output);
            output.close();
        }
    }
	
	public void writeSettings(BinaryOutputStream outputStream) throws IOException
    {
        outputStream.writeRawString(this.userName);
        outputStream.writeByte((byte)this.connectionType.ordinal());
        outputStream.writeRawString(this.cachePath);
        outputStream.writeRawString(AppContext.encodeBase64(this.collectionName));
        outputStream.writeRawString(this.lastSyncHash);
        outputStream.writeByte(this.storageLocation.ordinal());
        outputStream.writeRawString(this.serverName);
        outputStream.writeInt(this.serverPort);
        outputStream.writeRawString(AppContext.encodeBase64(this.userName2));
        outputStream.writeInt(this.recordCount);
        Set keys = this.collectionCounts.keySet();
        // The count is written before the entries, so readSettings knows how many pairs follow.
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
    }
	
	
	/**
	 * Looks up an existing credit first by name and birth year, then falls back: a credit with no
	 * birth year (0) is matched by name alone, and one with a year may match a stored entry with
	 * year 0, whose year is then filled in. Only when nothing matches is a new credit inserted;
	 * otherwise the locality is appended to its UPC list as "[name]".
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
	 * The list is replaced up front, so a parse failure leaves it holding the children read before
	 * the bad id.
	 */
	public void parseBoxSetChildren(String hegSetChildren, DVDProfile boxSetParent)
    {
        boxSetParent.boxSetChildren = new ArrayList<String>();
        try
        {
        	String[] sets = hegSetChildren.split("\\,");
        	for (String s:sets)
        	{
                boxSetParent.boxSetChildren.add(getTagPath(Integer.parseInt(s)));
        	}
        }
        catch (Exception exception1)
        {
            // malformed ids leave the list as far as it was read
        }
    }
	
	public void saveDoiFile(String filePath, CollectionListener listener, BinaryInputStream bis)
	throws IOException {
        String fullPath = getDoiFile(filePath);
        FileOutputStream os = new FileOutputStream(new File(fullPath));
        
        AppContext.copy(bis, os);
        os.close();
        // Only a NamedCollectionListener is told of the rename; other listeners are skipped.
        if ((listener != null) && (listener instanceof NamedCollectionListener))
            ((NamedCollectionListener)listener).onCollectionRenamed(filePath);
        
    }
	
	public void updateDvdColumn(String upc, String mediaBannerSize, int largeImageRes)
    {
    	// The column name is put into the SQL text, not bound, so only a column name may be passed
    	// as mediaBannerSize.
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
	
	public void updateHashes(String upc, String personalHash, String hash)
    {
    	// The first value bound goes to ZProfileHash and the second to ZLocalPersonalHash, so
    	// personalHash is stored as the profile hash.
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
	
	public void replaceInChangeLogs(String civUserName, String oldLogin, String nemLogin, String oldCivLogin)
    {
        File changeDir = new File(this.getChangesDir());
        // Each change log is loaded and saved again only when replaceWatchers reports a change. An
        // error on one file is printed and the loop goes on with the next.
        for (String file : changeDir.list())
        {
            ChangeLog change = new ChangeLog();
            try
            {
                change.load(file);
                if (change.replaceWatchers(civUserName, oldLogin, nemLogin, oldCivLogin))
                {
                    change.save(file);
                }
            }
            catch (IOException e) 
            {
              e.printStackTrace();
            }
        }
    }
	
	public void updateThumbnail(String upc, boolean isBack)
    {
        AppContext.log("updating thumbnail for " + upc);
        String filePath = getImageFile(upc, isBack);
        String thumbPath =  getImagePath(upc, isBack);
        boolean highResTnails = AppContext.getBoolPref("HighResThumbs", AppContext.getApp().isTablet());
        // Thumbnails are 88x123, or 176x246 for high-res thumbnails. The source is decoded at
        // twice that size.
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
                    // The ratio is always positive at this point, so the height is always derived
                    // from the width. For example, a 400x600 source at width 88 gives a height of
                    // 132.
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
	
	public void setDisplayedDvds(ArrayList newList) 
    { 
        displayedDvds = new ArrayList();
        deleteSettings();
        clearCoverCache();
        // Local backups are deleted, and the rest become the displayed list; the counters are then
        // reset to match it.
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

	public void requestProfiles(ArrayList items, CollectionListener listener) 
	throws IOException 
	{			
        int itemCount = 0;
        ByteArrayOutputStream stream = buildRequest(SyncCommand.sccGetDVDs);
        BinaryOutputStream writer = new BinaryOutputStream(stream);
        // At most 8 UPCs go into one request, and the count written must equal the number of
        // strings that follow.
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
        AppContext.log("getting profiles");
        // While a sync is busy no request is sent; only the collection counts are reloaded.
        if (AppContext.getSync().isBusy())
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
	 * Reads up to 8 profiles from the reply, in the same order they were requested. Each UPC read
	 * is removed from items and counted as pending; if a sync becomes busy partway through, the
	 * rest stay in items.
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
            // On the initial import no earlier record is loaded, so saveDvd treats the cast and
            // crew as new.
            if (!initialImport)
            {
            	backParse = loadDvdRecord(upc, true);
            }
            
            int backupSize = bis.readInt();
            String fullPath = getDoiFile(upc);
            FileOutputStream fs = new FileOutputStream(new File(fullPath));
            // Exactly backupSize bytes are copied, so the stream stays aligned for the next field.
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
            // These reads must stay in this order even though the values are unused, or every
            // later field and profile would be misread.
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
            	// A back-cover thumbnail is rebuilt unless media banners are turned off.
            	int mediaBannerSize = AppContext.getIntPref("MediaBanners", CoverBanner.CoverBannerAuto.ordinal());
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
            // Stops after 8 profiles, matching the request limit.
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

}
