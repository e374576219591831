/*
 * Represents one named list row with selected and expanded flags, and lets Android pass it through
 * a Parcel. writeToParcel writes the name and then a two-element boolean array, and the private
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionListEntry implements Parcelable {

    public String name;
    public boolean selected;
    public boolean expanded;

    private CollectionListEntry(Parcel in) {
        name = in.readString();
        // The array length must match the two values written, or readBooleanArray throws.
        boolean[] arr = new boolean[2];
        in.readBooleanArray(arr);
        selected = arr[0];
        expanded = arr[1];
    }

    public CollectionListEntry(String name_, boolean selected_) {
        name = name_;
        selected = selected_;
        expanded = false;
    }

    /**
     * Leaves name null and selected false.
     */
    public CollectionListEntry(boolean expanded_) {
        expanded = expanded_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBooleanArray(new boolean[] {selected, expanded});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CollectionListEntry createFromParcel(Parcel in) {
            return new CollectionListEntry(in);
        }

        public CollectionListEntry[] newArray(int size) {
            return new CollectionListEntry[size];
        }
    };
}
