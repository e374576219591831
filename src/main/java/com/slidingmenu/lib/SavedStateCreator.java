/*
 * Parcelable creator for SlidingMenu.SavedState. createFromParcel rebuilds a state through its
 * Parcel constructor, and newArray allocates an empty array of the requested size. Both delegate
 * to the two helper methods.
 */
package com.slidingmenu.lib;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<SlidingMenu.SavedState> {
	public SlidingMenu.SavedState createSavedState(Parcel in) {
		return new SlidingMenu.SavedState(in);
	}

	public SlidingMenu.SavedState[] newSavedStateArray(int size) {
		return new SlidingMenu.SavedState[size];
	}

	@Override
	public SlidingMenu.SavedState createFromParcel(Parcel in) {
		return createSavedState(in);
	}

	@Override
	public SlidingMenu.SavedState[] newArray(int size) {
		return newSavedStateArray(size);
	}

}
