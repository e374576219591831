/*
 * Holds a named filter set: a query string, a sort order and direction, and a list of
 * CollectionFilter items, stored in a versioned binary format. readFrom and writeTo share one
 * layout. saveToFile and loadFromFile wrap them around a file and record its path in filePath.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CollectionFilter2 {
    public String name;
    public ArrayList<CollectionFilter> items;
    public String query;
    public SortOrder sortBy;
    public boolean ascending;
    public String filePath;
    /**
     * Defaults to no sort order, ascending direction and an empty item list.
     */
    public CollectionFilter2() {
        clearItems();
        sortBy = SortOrder.ByNone;
        ascending = true;
    }

    public void clearItems() {
        items = new ArrayList();
    }

    /**
     * Accepts versions 0 and 1. Version 0 has no sort fields, so it gets ByNone and keeps the
     * current ascending flag. A higher version reads nothing past the version number, leaving
     * items empty and name and query unchanged.
     */
    public void readFrom(BinaryInputStream stream) throws IOException {
        this.clearItems();
        int ver = stream.readShort();
        if (ver <= 1) {
            this.name = stream.readString();
            this.query = stream.readString();
            if (ver > 0) {
                this.sortBy = SortOrder.values()[stream.readShort()];
                this.ascending = stream.readBoolean();
            } else
                this.sortBy = SortOrder.ByNone;
            int cnt = stream.readInt();
            for (int i = 0; i < cnt; ++i) {
                CollectionFilter e = new CollectionFilter();
                e.readFrom(stream);
                items.add(e);
            }
        }
    }

    public void writeTo(BinaryOutputStream stream) throws IOException {
        // Always writes version 1, so the sort fields are always present.
        stream.writeShort(1);
        stream.writeString(name);
        stream.writeString(query);
        stream.writeShort((short)sortBy.ordinal());
        stream.writeBoolean(ascending);
        stream.writeInt(items.size());
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            CollectionFilter filter = (CollectionFilter)iterator.next();
            filter.writeTo(stream);
        }
    }

    /**
     * filePath is set only after the write has finished without an exception.
     */
    public void saveToFile(String fileName) throws IOException {
        FileOutputStream stream1 = new FileOutputStream(fileName);
        BinaryOutputStream stream = new BinaryOutputStream(stream1);
        writeTo(stream);
        stream.close();
        stream1.close();
        this.filePath = fileName;
    }

    /**
     * Saves under the next path that AppContext hands out. Failures are printed, not thrown, and
     * filePath then stays unchanged.
     */
    public void saveToDefaultFile() {
        String f = AppContext.nextFilterSetPath();
        try {
            saveToFile(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFromFile(String fileName) throws IOException {
        // filePath is set before reading, so it keeps the name even when the read fails.
        this.filePath = fileName;
        FileInputStream stream1 = new FileInputStream(fileName);
        BinaryInputStream stream = new BinaryInputStream(stream1);
        readFrom(stream);
        stream.close();
        stream1.close();
    }
}
