/*
 * Represents a user profile with contact details, age, verification and display flags, and
 * serializes it three ways: as a Parcel, as a basic binary record through read and write, and as
 * an extended binary record through readExtended and writeExtended, which adds the image name and
 * the blocked and edited flags. Both binary formats share readFields and writeFields, so those two
 * methods must keep the same field order. visible and enabled are packed into one int by getFlags
 * and setFlags.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.DataFormatException;

import java.io.IOException;

public class DVDUser implements Parcelable, Comparable<Object> {
	public String firstName = "";
	
	public String lastName = "";
	
	public String phone = "";
	
	public String email = "";
	
	public boolean visible = true;
	
	public boolean enabled = true;
	
	public byte age = 0;
	
	public boolean isVerified = false;
	
	public boolean mature = false;
	
	public String imageName = "";
	
	public boolean isEdited = false;
	
	public boolean isBlocked = false;

    public boolean anonymous = false;

	public boolean isSelected = false;

    public String comment = "";

	public DVDUser() {
	}

	/**
	 * Field order here must match writeToParcel exactly; imageName, isEdited, isBlocked,
	 * anonymous, isSelected and comment are not carried and keep their defaults.
	 */
	DVDUser(Parcel inStream) {
		firstName = inStream.readString();
		lastName = inStream.readString();
		phone = inStream.readString();
		email = inStream.readString();
		setFlags(inStream.readInt());
		// Age travels as an int in the Parcel and is narrowed back to a byte.
		age = (byte)inStream.readInt();
		isVerified = inStream.readInt() != 0 ? true : false;
		mature = inStream.readInt() != 0 ? true : false;
	}

	/**
	 * Binary counterpart of writeFields; here age takes one byte, not an int as in the Parcel.
	 */
	private void readFields(BinaryInputStream inStream) throws IOException {
		firstName = inStream.readString();
		lastName = inStream.readString();
		phone = inStream.readString();
		email = inStream.readString();
		setFlags(inStream.readInt());
		age = inStream.readByte();
		isVerified = inStream.readBoolean();
		mature = inStream.readBoolean();
	}
	
	private void writeFields(BinaryOutputStream outStream) throws IOException {
		outStream.writeString(firstName);
		outStream.writeString(lastName);
		outStream.writeString(phone);
		outStream.writeString(email);
		outStream.writeInt(getFlags());
		outStream.writeByte(age);
		outStream.writeBoolean(isVerified);
		outStream.writeBoolean(mature);
	}
	
	/**
	 * Compares last names ignoring case and, on a tie, first names; compareTo delegates here.
	 */
	public int compareByName(DVDUser other) {
		int result = lastName.compareToIgnoreCase(other.lastName);
		if (0 == result) {
			return firstName.compareToIgnoreCase(other.firstName);
		}
		
		return result;
	}
	
	public String getDisplayName() {
        // Anonymous users show no name. Otherwise the result is "First Last", or whichever part is
        // non-empty.
        if(anonymous){
            return "";
        }
		if (firstName.length() > 0 && lastName.length() > 0)
			return String.format("%s %s", firstName, lastName);
		
		if (lastName.length() > 0)
			return lastName;
		
		return firstName;
	}
	
	/**
	 * Bit 1 sets visible and bit 2 sets enabled; other bits are ignored. A value of 2 turns on
	 * only enabled.
	 */
	public void setFlags(int nFlags) {
		visible = (nFlags & 1) == 1;
		enabled = (nFlags & 2) == 2;
	}
	
	/**
	 * The leading byte is a size marker, and anything above 4 is rejected. A true trailing flag is
	 * also rejected, but only after all fields have been consumed and isEdited and isBlocked
	 * have been cleared.
	 */
	public void read(BinaryInputStream inStream) throws DataFormatException, IOException {
		int nSize = inStream.readByte();
		if (nSize > 4)
			throw new DataFormatException();
		
		readFields(inStream);
		boolean hasExtraData = inStream.readBoolean();
		
		isEdited = false;
		isBlocked = false;
		
		if (hasExtraData)
			throw new DataFormatException();
	}
	
	/**
	 * Version 0 data ends after imageName; later versions add isBlocked and then isEdited, in
	 * that order.
	 */
	public void readExtended(BinaryInputStream inStream, int nDataVersion) throws IOException {
		readFields(inStream);
		imageName = inStream.readString();
		
		if (nDataVersion > 0) {
			isBlocked = inStream.readBoolean();
			isEdited = inStream.readBoolean();
		}
	}
	
	public void write(BinaryOutputStream outStream) throws IOException {
		// The size marker 4 is the largest that read accepts, and read requires the trailing flag
		// to be false.
		outStream.writeByte(4);
		writeFields(outStream);
		outStream.writeBoolean(false);
	}

	public boolean isEligible(short criterion, boolean checkVerified) {
        // When checkVerified is set, an unverified user is never eligible; otherwise only age is
        // compared. Age 18 against criterion 16 passes unless checkVerified is true and isVerified
        // is false.
        return !checkVerified || isVerified ? age >= criterion : false;
	}
	
	public String getAgeLabel() {
		// Under 21 the exact age is shown in parentheses, such as "(18)"; 21 and over become
		// "21+".
		if (age < 21)
			return String.format("(%d)", age);
		
		return "21+";
	}

	/**
	 * Copies only the fields readFields covers; imageName, isEdited, isBlocked, anonymous,
	 * isSelected and comment keep their values.
	 */
	public void copyFrom(DVDUser value) {
		firstName = value.firstName;
		lastName = value.lastName;
		phone = value.phone;
		email = value.email;
		enabled = value.enabled;
		visible = value.visible;
		age = value.age;
        isVerified = value.isVerified;
		mature = value.mature;
	}
	
	/**
	 * Writes isBlocked before isEdited, the order readExtended reads them.
	 */
	public void writeExtended(BinaryOutputStream outStream) throws IOException {
		writeFields(outStream);
		outStream.writeString(imageName);
		outStream.writeBoolean(isBlocked);
		outStream.writeBoolean(isEdited);
	}

    @Override
	public int compareTo(Object another) {
		// Throws ClassCastException for any argument that is not a DVDUser.
		DVDUser other = (DVDUser)another;
		return compareByName(other);
	}

	public int getFlags() {
		// The inverse of setFlags: visible adds 1 and enabled adds 2, so both together give 3.
		int nValue = 0;
		if (visible)
			nValue++;
		
		if (enabled)
			nValue += 2;
		
		return nValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImageFileName() {
		// The image and thumbnail files share imageName as their stem; "a" gives "a.png" and
		// "a_Thumb.png".
		return String.format("%s.png", imageName);
	}

	public String getThumbFileName() {
		return String.format("%s_Thumb.png", imageName);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeInt(getFlags());
		dest.writeInt(age);
		dest.writeInt(isVerified ? 1 : 0);
		dest.writeInt(mature ? 1 : 0);
	}

	/**
	 * The Parcelable contract requires this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<DVDUser> CREATOR = new DVDUserCreator();
}
