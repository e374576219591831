/*
 * Stores a list of ItemRecord pairs, reads and writes them as an int count followed by a type byte
 * and an int for each record, and answers membership queries by scanning the list. Unlike the
 * other lists here, the stream carries no version number.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ItemRecordList {
	ArrayList items = new ArrayList();
	
	public void clear() {
		items = new ArrayList();
	}

	public void readFromStream(BinaryInputStream stream) throws IOException {
		clear();
		
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			ItemRecord record = new ItemRecord();
			// The byte is an enum ordinal, so the order of CollectionType's constants is part of
			// the file format.
			record.kind = CollectionType.values()[stream.readByte()];
			record.count = stream.readInt();
			items.add(record);
		}
	}

	public void writeToStream(BinaryOutputStream stream) throws IOException {
		stream.writeInt(items.size());
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			ItemRecord record = (ItemRecord) iterator.next();
			stream.writeByte(record.kind.ordinal());
			stream.writeInt(record.count);
		}
	}

	public void loadFromFile(String path) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(path);
		BinaryInputStream stream = new BinaryInputStream(fileInputStream);
		readFromStream(stream);
		stream.close();
		fileInputStream.close();
	}

	/**
	 * Matches on count alone, whatever the type; hasEntry requires both.
	 */
	public boolean hasValue(int i) {
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			ItemRecord record = (ItemRecord) iterator.next();
			if (record.count == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when one record has both the count and the type. A record holding type A and count
	 * 3 fails hasEntry(3, B) but passes hasValue(3).
	 */
	public boolean hasEntry(int count, CollectionType kind) {
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			ItemRecord record = (ItemRecord) iterator.next();
			if ((record.count == count) && record.kind.equals(kind)) {
				return true;
			}
		}
		return false;
	}

	public void saveToFile(String string) throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(string);
		BinaryOutputStream stream = new BinaryOutputStream(fileOutputStream);
		writeToStream(stream);
		stream.close();
		fileOutputStream.close();
	}
}
