/*
 * Keeps a list of tags that can be looked up by id or by name (ignoring case), hands out new ids
 * starting at 100, and reads or writes the list in a versioned binary format. The file helpers
 * wrap readFrom and writeTo and print any I/O error instead of throwing it, so callers get no
 * failure signal.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CollectionTagList {
    public ArrayList<CollectionTag> tags;

    public CollectionTagList() {
        tags = new ArrayList();
    }

    /**
     * Scans upward from 100 to the first id no tag uses, so with ids 100 and 102 in use it returns
     * 101. Each step is a linear findById search.
     */
    private int nextFreeId() {
        int id = 100;
        // Assign an unused ID
        while (findById(id) != null)
            ++id;

        return id;
    }

    public CollectionTag findById(int id) {
        CollectionTag tag = null;
        Iterator iterator = tags.iterator();
        CollectionTag p;
        while (iterator.hasNext()) {
            p = (CollectionTag) iterator.next();

            if (p.id == id) {
                tag = p;
                break;
            }
        }
        return tag;
    }

    /**
     * Returns the first match ignoring case, or null.
     */
    public CollectionTag findByName(String name) {
        CollectionTag tag = null;
        Iterator iterator = tags.iterator();
        CollectionTag p;
        while (iterator.hasNext()) {
            p = (CollectionTag) iterator.next();
            if (p.name.equalsIgnoreCase(name)) {
                tag = p;
                break;
            }
        }
        return tag;
    }

    public void readFrom(BinaryInputStream stream) throws IOException {
        // The list is replaced before the version is checked. A version above 1 therefore yields
        // an empty list, and a failed read keeps the tags read so far.
        this.tags = new ArrayList();
        int version = stream.readInt();
        if (version <= 1) {
            int count = stream.readInt();
            for (int i = 0; i < count; ++i) {
                CollectionTag item = new CollectionTag();
                item.readFrom(stream);
                tags.add(item);
            }
        }
    }

    public void writeTo(BinaryOutputStream stream) {
        try {
            // Always writes version 1, followed by the count and each tag record.
            stream.writeInt(1);
            stream.writeInt(tags.size());
            for (Iterator iterator = this.tags.iterator(); iterator.hasNext(); ) {
                CollectionTag tag = (CollectionTag) iterator.next();
                tag.writeTo(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no name matches, ignoring case.
     */
    public int getIdByName(String name) {
        for (Iterator iterator = tags.iterator(); iterator.hasNext(); ) {
            CollectionTag obj = (CollectionTag) iterator.next();
            if (obj.name.equalsIgnoreCase(name))
                return obj.id;
        }
        return 0;
    }

    public String getNameById(int id) {
        CollectionTag obj = findById(id);
        if (obj == null)
            return "";
        else
            return obj.name;
    }

    /**
     * Does not check for an existing tag with the same name. In that case findByName and
     * getIdByName return the earlier tag.
     */
    public CollectionTag addTag(String name) {
        CollectionTag item = new CollectionTag();
        item.name = name;
        item.id = nextFreeId();
        tags.add(item);
        return item;
    }

    /**
     * A missing file or a read error is printed. If the file couldn't be opened, the list is
     * unchanged; otherwise it holds what readFrom built before failing.
     */
    public void loadFromFile(String fileName) {
        FileInputStream stream1 = null;
        BinaryInputStream stream = null;
        try {
            stream1 = new FileInputStream(new File(fileName));
            stream = new BinaryInputStream(stream1);
            readFrom(stream);
            stream.close();
            stream1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveToFile(String fileName) {
        FileOutputStream stream1 = null;
        BinaryOutputStream stream = null;
        try {
            stream1 = new FileOutputStream(fileName);
            stream = new BinaryOutputStream(stream1);
            writeTo(stream);
            stream.close();
            stream1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
