/*
 * Keeps an ordered log of collection changes and stores it as a versioned binary file. saveToFile
 * first pairs each profile removal with earlier additions of the same id and marks both applied.
 * It then writes only the changes that are still unapplied, or deletes the file when none remain.
 * loadFromFile reads such a file back through readChanges, which replaces the whole list. The
 * applied flag is shared with CollectionChange.apply, which sets it once the server accepts a
 * change, so applied entries drop out at the next save.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ChangeLog2 {
    /**
     * Entries are kept in the order they were added; saveToFile relies on that order, because a
     * removal only cancels additions that sit before it.
     */
    public ArrayList<CollectionChange> changes = new ArrayList();

    public ChangeLog2() {
    }

    public void addChange(CollectionChange change) {
        this.changes.add(change);
    }

    /**
     * The list is cleared before the version is checked, so a file whose version is above 1 leaves
     * the log empty rather than half read. For version 0 or 1 it reads an int count, then that
     * many change records.
     */
    public void readChanges(BinaryInputStream inStream) throws IOException {
        this.clear();
        int fileVersion = inStream.readInt();
        if (fileVersion <= 1) {
            int chClount = inStream.readInt();

            for(int chIdx = 0; chIdx < chClount; ++chIdx) {
                CollectionChange change = new CollectionChange();
                change.readFrom(inStream, fileVersion);
                this.changes.add(change);
            }

        }
    }

    /**
     * The count comes from countPending and the loop skips the same applied entries, so the count
     * always matches the number of records that follow, which is what readChanges expects.
     */
    public void writeChanges(BinaryOutputStream outStream) throws IOException {
        outStream.writeInt(1);
        outStream.writeInt(this.countPending());
        Iterator iterator = this.changes.iterator();

        while(iterator.hasNext()) {
            CollectionChange change = (CollectionChange)iterator.next();
            if (!change.applied) {
                change.writeTo(outStream);
            }
        }

    }

    public void saveToFile(String filePath) throws IOException {
        // A removal cancels any earlier addition of the same profile; both are marked applied
        int profileIdx;
        // Example: [AddDVD X, EditRetailer, RemoveDVD X] marks the first and third entries applied
        // and leaves one pending. A RemoveDVD with no earlier AddDVD for its id stays pending.
        for(profileIdx = this.changes.size() - 1; profileIdx >= 0; --profileIdx) {
            CollectionChange myChange = (CollectionChange)this.changes.get(profileIdx);
            if (myChange.changeType.equals(GChangeType.GChangeTypeRemoveDVD)) {
                for(int chIdx = 0; chIdx < profileIdx; ++chIdx) {
                    CollectionChange ch = (CollectionChange)this.changes.get(chIdx);
                    if (ch.changeType.equals(GChangeType.GChangeTypeAddDVD) && ch.dvdId.equals(myChange.dvdId)) {
                        ch.applied = true;
                        myChange.applied = true;
                    }
                }
            }
        }

        // When everything has been applied or cancelled, the file is deleted instead of being
        // written with a zero count.
        if (this.countPending() > 0) {
            FileOutputStream fos = new FileOutputStream(filePath);
            BinaryOutputStream outStream = new BinaryOutputStream(fos);
            this.writeChanges(outStream);
            outStream.close();
            fos.close();
        } else {
            File chFile = new File(filePath);
            chFile.delete();
        }

    }

    /**
     * Returns true as soon as it finds an entry whose applied flag is false, and false for an
     * empty list.
     */
    public boolean hasPending() {
        Iterator iterator = this.changes.iterator();

        CollectionChange ch;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            ch = (CollectionChange)iterator.next();
        } while(ch.applied);

        return true;
    }

    public void clear() {
        this.changes = new ArrayList();
    }

    public void loadFromFile(String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(fileName);
        BinaryInputStream inStream = new BinaryInputStream(fis);
        this.readChanges(inStream);
        inStream.close();
        fis.close();
    }

    /**
     * Counts the entries not yet applied; writeChanges uses this as the record count in the file
     * header.
     */
    public int countPending() {
        int count = 0;

        for(CollectionChange ch : this.changes) {
            if (!ch.applied) {
                ++count;
            }
        }

        return count;
    }
}
