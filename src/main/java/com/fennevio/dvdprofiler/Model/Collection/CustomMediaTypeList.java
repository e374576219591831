/*
 * Maps media-type ids to a title and two bitmaps, using CoverImages records as entries. The list
 * is built from five fixed standard types or from a versioned binary stream. The getters translate
 * between id, title and images by linear search, returning -1, an empty string or null when
 * nothing matches.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import android.graphics.Bitmap;

import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomMediaTypeList {
	public ArrayList<CoverImages> items = new ArrayList();
	
	public CoverImages findById(int id) {
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			CoverImages customMediaType = (CoverImages) iterator.next();
			if (customMediaType.index == id) {
				return customMediaType;
			}
		}
		return null;
	}
	
	/**
	 * Matches the title exactly, case-sensitive, and logs each comparison; returns the first hit
	 * or null.
	 */
	public CoverImages findByName(String name) {
		AppContext.logMessage("customMediaTypeByName: " + items.size());
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			CoverImages customMediaType = (CoverImages) iterator.next();
			AppContext.logMessage("Comparing " + customMediaType.title + " to " + name);
			if (customMediaType.title.equals(name)) {
				return customMediaType;
			}
			else {
				AppContext.logMessage("Meh.");
			}
		}
		return null;
	}
	
	/**
	 * Appends entries with the fixed negative ids -1 through -5. The list is not cleared, so
	 * calling this twice adds duplicates, and lookups then return the first one.
	 */
	public void addStandardTypes() {
		add("DVD", -1);
		add("HD DVD", -2);
		add("Blu-ray", -3);
		add("HD DVD / DVD", -4);
		add("Blu-ray / DVD", -5);
	}
	
	/**
	 * Versions up to 1 are read as a count followed by that many records. A record that fails to
	 * read is logged and still added in whatever state it reached, and reading goes on with the
	 * next record.
	 */
	public void readFromStream(BinaryInputStream stream) throws IOException {
		AppContext.logMessage("CustomMediaTypeList.readFromStream");
		items = new ArrayList();
		int version = stream.readInt();
		if (version <= 1) {
			int count = stream.readInt();
			for (int i = 0; i < count; i++) {
				CoverImages customMediaType = new CoverImages();
				try {
					customMediaType.readFrom(stream, version);
				} catch (Exception e) {
					e.printStackTrace();
				}
				items.add(customMediaType);
			}
		}
	}
	
	public void add(String name, int id) {
		CoverImages item = new CoverImages();
		item.index = id;
		item.title = name;
		items.add(item);
	}
	
	public int getIdByName(String name) {
		CoverImages coverImage = findByName(name);
		return coverImage == null ? -1 : coverImage.index;
	}
	
	public String getNameById(int id) {
		CoverImages coverImage = findById(id);
		return coverImage == null ? "" : coverImage.title;
	}
	
	public Bitmap getIconById(int id) {
		CoverImages coverImage = findById(id);
		return coverImage == null ? null : coverImage.backImage;
	}
	
	public void loadFromFile(String path) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(new File(path));
		BinaryInputStream stream = new BinaryInputStream(fileInputStream);
		readFromStream(stream);
		fileInputStream.close();
	}

	public Bitmap getOtherIconById(int id) {
		CoverImages coverImage = findById(id);
		return coverImage == null ? null : coverImage.frontImage;
	}
}
