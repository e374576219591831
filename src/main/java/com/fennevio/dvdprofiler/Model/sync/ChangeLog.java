/*
 * Keeps the pending edits for one disc, stored as a file named after the reduced barcode with a
 * .chg suffix in the active database's changes directory. recordChange loads that file, merges the
 * new entry into an existing one found by findMatching or appends it, and saves again.
 * submitChanges sends entries in list order; each accepted entry becomes hidden, and applyChanges,
 * describeAll, countVisible and write all skip hidden entries, so a save after a submit drops what
 * the server accepted. save deletes the file once no visible entries remain.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ChangeLog {
    /**
     * ChangeEntry objects in recorded order; order matters for replay and for findMatching's
     * backward search.
     */
    public ArrayList changes;
    /**
     * True after submitChanges if at least one entry was accepted and hidden.
     */
    public boolean hasHidden;

    public ChangeLog() {
        this.changes = new ArrayList();
        this.hasHidden = false;
    }

    /**
     * Each call is a full load, merge and save on disk. If loading throws, the error is printed
     * and the entry is added as a new one.
     */
    public static void recordChange(ChangeEntry ce, String reducedBarcode) {
        ChangeLog log = new ChangeLog();
        File f = new File(AppContext.getActiveDatabase().getChangesDir(), String.format("%s.chg", reducedBarcode));
        ChangeEntry match = null;;
        if (f.exists()) {
            try {
                log.load(f.toString());
                match = log.findMatching(ce);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (match == null) {
            // no match in the list - add the item
            log.changes.add(ce);
        } else {
            // Overwriting in place keeps the matched entry's position in the list.
            match.copyFrom(ce);
        }
        try {
            log.save(f.toString());
        } catch (IOException e) {
            AppContext.printError(e);
        }
    }

    /**
     * Returns an existing entry that the new one should overwrite, or null to append. Disc
     * deletes, watched events and loan entries are always appended as separate events. Disc edits
     * match the latest edit of the same disc index. Every other type matches the first entry of
     * the same type, so a single entry per type is kept.
     */
    public ChangeEntry findMatching(ChangeEntry ce) {
        if (ce.type.equals(ChangeType.ChangeTypeDeleteDisc)) {
            return null;
        } else if (ce.type.equals(ChangeType.ChangeTypeAddWatchedBy)) {
            return null;
        } else if (ce.type == ChangeType.ChangeTypeLoanTo ||
                ce.type == ChangeType.ChangeTypeReturnLoan ||
                ce.type == ChangeType.ChangeTypeChangeLoanDue) {
            return null;
        } else if (ce.type == ChangeType.ChangeTypeEditDiscInfo) {
            // search through the loaded list, backwards
            // Backwards because a deletion resets the sequence...
            for (int i = this.changes.size() - 1; i >= 0; i--) {
                ChangeEntry match = (ChangeEntry) this.changes.get(i);
                if (match.type == ChangeType.ChangeTypeDeleteDisc) {
                    return null;
                }
                // For example, with [Edit 0, Delete 1] and a new Edit 0, the backward scan reaches
                // Delete 1 first and appends; with [Edit 0, Edit 1] it returns Edit 0.
                if (match.type == ChangeType.ChangeTypeEditDiscInfo && match.discIndex == ce.discIndex) {
                    return match;
                }
            }
            return null;
        } else {
            // Search through the loaded list, looking for the same type
            Iterator iterator = this.changes.iterator();
            while (iterator.hasNext()) {
                ChangeEntry match = (ChangeEntry) iterator.next();
                if (match.type == ce.type) {
                    return match;
                }
            }
            return null;
        }
    }

    /**
     * Stops at the first result other than ssrOK and returns it; entries sent before that stay
     * hidden, and the ones after it are not sent.
     */
    SyncServerResult submitChanges(String connectionString) {
        this.hasHidden = false;
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry change = (ChangeEntry) iterator.next();
            SyncServerResult ssr = change.submitTo(connectionString);
            if (change.hidden)
                this.hasHidden = true;
            if (ssr != SyncServerResult.ssrOK)
                return ssr;
        }
        return SyncServerResult.ssrOK;
    }

    public void clear() {
        this.changes = new ArrayList();
    }

    /**
     * Replays only the visible entries onto the profile, in list order, so later entries win.
     */
    public void applyChanges(DVDProfile dvd) {
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry change = (ChangeEntry) iterator.next();
            if (change.hidden)
                continue;
            change.applyToDisc(dvd);
        }
    }

    public void read(BinaryInputStream bis) throws IOException {

        // Clearing first makes a load replace the list rather than add to it.
        this.clear();
        int version = bis.readInt();
        // only the unversioned list format is read; other versions leave the list empty
        if (version <= 0) {
            int count = bis.readInt();
            for (int i = 0; i < count; i++) {
                ChangeEntry change = new ChangeEntry();
                // Each entry is read in full before the next, so one malformed entry misaligns
                // everything after it.
                change.read(bis, version);
                changes.add(change);
            }
        }
    }

    public void write(BinaryOutputStream bos) throws IOException {
        // format version
        bos.writeInt(0);
        // Hidden entries are skipped, so only the visible ones are counted.
        bos.writeInt(this.countVisible());
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry change = (ChangeEntry) iterator.next();
            if (change.hidden)
                continue;
            change.write(bos);
        }
    }

    /**
     * Renames a watcher across every entry. The |= operator still calls replaceWatcher on each
     * entry after a match, so all entries are updated.
     */
    boolean replaceWatchers(String userKey, String eventName, String newUserKey, String newEventName) {
        boolean found = false;
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry change = (ChangeEntry) iterator.next();
            found |= change.replaceWatcher(userKey, eventName, newUserKey, newEventName);
        }
        return found;
    }

    /**
     * Joins the labels of visible entries with a comma and a space; for example, labels A and B
     * give "A, B", and no visible entries give an empty string.
     */
    public String describeAll() {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry ce = (ChangeEntry) iterator.next();
            if (ce.hidden)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(ce.describe());
        }
        return sb.toString();
    }

    /**
     * Writes the file only when at least one visible entry exists.
     */
    public void save(String filename) throws IOException {
        if (countVisible() > 0) {
            FileOutputStream f = new FileOutputStream(filename);
            BinaryOutputStream bos = new BinaryOutputStream(f);
            write(bos);
            bos.close();
            f.close();
        } else {
            // remove any existing file if there are no changes.
            File file = new File(filename);
            file.delete();
        }
    }
    /**
     * Counts entries not marked hidden; write and save rely on it for the stored count.
     */
    public int countVisible() {
        int count = 0;
        Iterator iterator = this.changes.iterator();
        while (iterator.hasNext()) {
            ChangeEntry ce = (ChangeEntry) iterator.next();
            if (ce.hidden)
                continue;
            ++count;
        }
        return count;
    }

    /**
     * Replaces the current list with the file's contents.
     */
    public void load(String filename) throws IOException {
        FileInputStream f = new FileInputStream(filename);
        BinaryInputStream bis = new BinaryInputStream(f);
        read(bis);
        bis.close();
        f.close();
    }
}
