/*
 * Lets Android rebuild DVDUser objects from a Parcel, through the DVDUser(Parcel) constructor, and
 * allocate DVDUser arrays of a requested size.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.os.Parcel;
import android.os.Parcelable;

class DVDUserCreator implements Parcelable.Creator
{
	public DVDUser createUser(Parcel in)
	{
		return new DVDUser(in);
	}

	public DVDUser[] newUserArray(int size) {
		return new DVDUser[size];

	}

	@Override
	public Object createFromParcel(Parcel in)
	{
		return createUser(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newUserArray(size);
	}
}
