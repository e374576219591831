/*
 * Keeps the list of sync connections and which one is current, stored in a version-1 binary file
 * named Connections.DAT under the app data path unless loadFile is given another path. load and
 * loadFile read the file and then select the stored current entry. save writes the connections
 * back with the current entry's index. selectConnection closes the active database's caches,
 * resets the chosen connection and rebuilds the cached category store through getCollection. It
 * then sets the app-wide collection type from that store's flags. collectionData is a lazily built
 * cache that resetCollectionCache and selectConnection both discard.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategoryStore;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ConnectionList {
    private String filePath = null;
    public CollectionSync currentConnection = null;
    private CollectionCategoryStore collectionData = null;
    public boolean loaded = false;
    public ArrayList connections = new ArrayList();

    /**
     * Connections are appended to the existing list, so loadFile clears it first. A version other
     * than 1 reads nothing further and leaves currentConnection as it was.
     */
    private void readConnections(BinaryInputStream inStream) throws IOException {
        int fileVer = inStream.readInt();
        AppContext.logMessage("fileVer is " + fileVer);
        if (fileVer == 1) {
            int count = inStream.readInt();
            AppContext.logMessage("count is " + count);

            for (int i = 0; i < count; ++i) {
                CollectionSync connection = new CollectionSync();
                AppContext.logMessage("reading connection from stream");
                connection.readSettings(inStream, fileVer);
                this.connections.add(connection);
            }

            AppContext.logMessage("reading curconnidx");
            int curdx = inStream.readInt();
            AppContext.logMessage("curconnidx is " + curdx);
            // A negative index is stored when no connection was selected
            if (curdx >= 0 && curdx < this.connections.size()) {
                this.selectConnection((CollectionSync)this.connections.get(curdx));
            } else {
                this.currentConnection = null;
            }

        }
    }

    private void writeConnections(BinaryOutputStream destStream) throws IOException {
        destStream.writeInt(1);
        destStream.writeInt(this.connections.size());
        Iterator iterator = this.connections.iterator();

        while (iterator.hasNext()) {
            CollectionSync connection = (CollectionSync)iterator.next();
            connection.writeSettings(destStream);
        }

        // indexOf gives -1 when no connection is current or the current one is not in the list,
        // and readConnections reads -1 back as no selection.
        int curIdx = this.connections.indexOf(this.currentConnection);
        destStream.writeInt(curIdx);
    }

    private void clearConnections() {
        this.connections = new ArrayList();
    }

    public void load() {
        // An unset path defaults to Connections.DAT in the app data folder and is remembered for
        // later calls to save(null).
        if (this.filePath == null || this.filePath.length() == 0) {
            this.filePath = (new File(AppContext.getInstance2().appDataPath, "Connections.DAT")).toString();
        }

        if ((new File(this.filePath)).exists()) {
            try {
                this.loadFile(this.filePath);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing file or any error while reading leaves an empty list, which discards
        // connections already read from a bad file.
        this.clearConnections();
    }

    /**
     * The index must be valid for the list. writeFile is called on the removed connection before
     * it leaves the list, then the collection is reset. The list file itself is not rewritten
     * here, so save has to be called for the removal to persist. currentConnection is not cleared,
     * even if it was the removed entry.
     */
    public void removeConnection(int index) {
        CollectionSync remove = (CollectionSync)this.connections.get(index);
        remove.writeFile();
        this.connections.remove(index);
        AppContext.resetCollection();
    }

    public void addConnection(CollectionSync connection) {
        this.connections.add(connection);
    }

    public void save(String path) {
        // A null argument falls back to the remembered file path; if that is null too, nothing is
        // written. Write errors are printed, not thrown.
        path = path == null ? this.filePath : path;
        if (path != null) {
            File listFile = new File(path);

            try {
                FileOutputStream outStream = new FileOutputStream(listFile);
                BinaryOutputStream outputStream = new BinaryOutputStream(outStream);
                this.writeConnections(outputStream);
                outputStream.close();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void resetCollectionCache() {
        this.collectionData = null;
    }

    public void selectConnection(CollectionSync connection) {
        // The active database's tag cache and open databases are released before the current
        // connection changes.
        if (AppContext.getActiveDatabase() != null) {
            AppContext.getActiveDatabase().clearTagCache();
            AppContext.getActiveDatabase().closeDatabases();
        }

        this.currentConnection = connection;
        if (this.currentConnection.collectionDirName == null) {
            this.currentConnection.clearCache();
        }

        this.currentConnection.clearSyncState();
        this.loaded = true;
        // Nulling the cache makes getCollection build a new store, whose tagStore is then pointed
        // at the newly selected connection. This also assigns collectionData, which the flag
        // checks below depend on.
        this.collectionData = null;
        this.getCollection().tagStore = this.currentConnection;
        // The store's flags are checked in the order owned, ordered, wish list, and the first
        // false one picks the matching collection type. If all three are true, the type becomes
        // CollectionTypeNone.
        if (!this.collectionData.hasOwned) {
            AppContext.getInstance2().collectionType = CollectionType.CollectionTypeOwned;
        } else if (!this.collectionData.hasOrdered) {
            AppContext.getInstance2().collectionType = CollectionType.CollectionTypeOrdered;
        } else if (!this.collectionData.hasWishList) {
            AppContext.getInstance2().collectionType = CollectionType.CollectionTypeWishList;
        } else {
            AppContext.getInstance2().collectionType = CollectionType.CollectionTypeNone;
        }

    }

    /**
     * The path is remembered before reading, so save(null) writes back to the same file even if
     * reading fails.
     */
    public void loadFile(String path) throws IOException {
        AppContext.logMessage("clearing list");
        this.clearConnections();
        this.filePath = path;
        File file = new File(path);
        AppContext.logMessage("opening file");
        FileInputStream inStream = new FileInputStream(file);
        BinaryInputStream inputStream = new BinaryInputStream(inStream);
        AppContext.logMessage("loading from stream");
        this.readConnections(inputStream);
        inputStream.close();
        inStream.close();
    }

    /**
     * The store is built once and reused until the cache is reset. If the categories file exists
     * it is loaded. If it does not exist, default categories are added and options are read from
     * the same path plus ".opt". With no active database, only the defaults are added. A
     * FileNotFoundException from load is ignored, and the store is returned as it stands.
     */
    public CollectionCategoryStore getCollection() {
        if (this.collectionData != null) {
            return this.collectionData;
        } else {
            this.collectionData = new CollectionCategoryStore();
            if (AppContext.getActiveDatabase() != null) {
                String collectionFilePath = AppContext.getActiveDatabase().getCategoriesPath();
                if ((new File(collectionFilePath)).exists()) {
                    try {
                        this.collectionData.load(collectionFilePath);
                        return this.collectionData;
                    } catch (FileNotFoundException e) {
                        ;
                    }
                } else {
                    this.collectionData.addDefaultCategories();
                    this.collectionData.loadOptions(collectionFilePath + ".opt");
                }
            } else {
                this.collectionData.addDefaultCategories();
            }

            return this.collectionData;
        }
    }
}
