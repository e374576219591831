/*
 * Holds a category's label, sort order and count, read in that order from a binary stream, and
 * builds its slash-separated path through the parent chain.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.util.BinaryInputStream;

import java.io.IOException;

public class DVDCategory
{

	public String label;
	public int sortOrder;
	public int count;

	//region Recursive Properties

	public DVDCategory parent = null;

	public String getFullPath() {
		// Passing -100 prepends up to 100 ancestor levels.
		return getPathToDepth(-100);
	}

	/**
	 * Each negative step prepends one more ancestor: -1 gives "parent/label", and zero or more
	 * gives the label alone.
	 */
	public String getPathToDepth(int maxDepth) {
		if (parent != null) {
			if (maxDepth < 0) {
				return String.format("%s/%s", parent.getPathToDepth(maxDepth + 1), label);
			}
		}
		return label;
    }

	//endregion

	public void readFrom(BinaryInputStream in) throws IOException {
		label = in.readString();
		sortOrder = in.readInt();
		count = in.readInt();
	}

}
