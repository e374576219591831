/*
 * Keeps a list of CollectionItem entries, loads and saves them as a versioned binary file, and
 * sorts them by name after each load. The file holds a version int, then an entry count, then each
 * entry's own fields. Name lookups compare trimmed names without regard to case.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CollectionItemList {
	public ArrayList<CollectionItem> entries = new ArrayList();
	
	/**
	 * Scans the list and returns the first match, or null when none matches.
	 */
	public CollectionItem findByName(String name) {
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			CollectionItem collectionItem = (CollectionItem) iterator.next();
			if (collectionItem.matchesName(name)) {
				return collectionItem;
			}
		}
		return null;
	}
	
	public void sortByName() {
		Collections.sort(entries, new NameComparator());
	}

	/**
	 * The list is replaced before reading, so a failure part-way leaves only the entries read so
	 * far; a version above 0 yields an empty list.
	 */
	public void readFromStream(BinaryInputStream stream) throws IOException {
		entries = new ArrayList();
		int version = stream.readInt();
		if (version <= 0) {
			int count = stream.readInt();
			for (int i = 0; i < count; i++) {
				readEntry(stream, version);
			}
		}
		sortByName();
	}

	public void readEntry(BinaryInputStream stream, int version) throws IOException {
		CollectionItem item = new CollectionItem();
		item.readFromStream(stream, version);
		entries.add(item);
	}

	public void writeToStream(BinaryOutputStream stream) throws IOException {
		// Writes version 0, which readFromStream accepts.
		stream.writeInt(0);
		stream.writeInt(entries.size());
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			CollectionItem item = (CollectionItem) iterator.next();
			item.writeToStream(stream);
		}
	}


	/**
	 * I/O errors are printed, not thrown, so a caller cannot tell a failed load from an empty
	 * file.
	 */
	public void loadFromFile(String path) {
		try {
			FileInputStream fileInputStream = new FileInputStream(path);
			BinaryInputStream stream = new BinaryInputStream(fileInputStream);
			readFromStream(stream);
			stream.close();
			fileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveToFile(String path) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			BinaryOutputStream stream = new BinaryOutputStream(fileOutputStream);
			writeToStream(stream);
			stream.close();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
