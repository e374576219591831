/*
 * Holds one named collection entry (id, display name, sort name, ownership code) and serializes it
 * as an int and then three strings, read and written in the same order so a saved entry reads back
 * unchanged.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.IOException;

public class CollectionItem {
	public String ownership;
	public String sortName;
	public String name;
	public int id;

	public CollectionItem() {
		super();
		id = -1;
		name = "";
		sortName = "";
		ownership = "";
	}
	
	public void readFromStream(BinaryInputStream stream, int version) throws IOException {
		id = stream.readInt();
		name = stream.readString();
		sortName = stream.readString();
		ownership = stream.readString();
	}
	
	public void writeToStream(BinaryOutputStream stream) throws IOException {
		stream.writeInt(id);
		stream.writeString(name);
		stream.writeString(sortName);
		stream.writeString(ownership);
	}
	
	public boolean isOwned() {
		return ownership.equals("O");
	}
	
	/**
	 * Trims both sides and ignores case, so " Owned " matches "owned"; a null argument throws.
	 */
	public boolean matchesName(String name2) {
		return name.trim().equalsIgnoreCase(name2.trim());
	}
}
