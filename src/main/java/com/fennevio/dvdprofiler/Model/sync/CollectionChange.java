/*
 * Holds one pending edit to a collection: a profile added or removed, a user added, removed or
 * renamed, or a retailer edited. Which fields are filled depends on changeType. readFrom and
 * writeTo use the same per-type field order, getTypeLabel and getDetailText turn a change into
 * display text, and apply sends it through the active database. A successful apply sets the
 * package-visible applied flag, which ChangeLog2 reads to leave the change out of the saved log.
 */
package com.fennevio.dvdprofiler.Model.sync;

import android.text.TextUtils;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.IOException;

public class CollectionChange {
    public GChangeType changeType;
    public String dvdId;
    public String dvdDisplayName;
    public String oldFirstName;
    public String oldLastName;
    public String newFirstName;
    public String newLastName;
    public String retailerName;
    public String retailerStreet;
    public String retailerCity;
    public String retailerCountry;
    /**
     * Not written by writeTo, so every change read back from a file starts unapplied. It is set by
     * apply on ssrOK and by ChangeLog2.saveToFile when an add/remove pair cancels out.
     */
    boolean applied = false;

    /**
     * Maps each known change type to a localized string from the app resources; any other type
     * falls through to the generic "other change" label.
     */
    public String getTypeLabel () {
        switch (this.changeType) {
            case GChangeTypeAddDVD:
                return AppContext.getString2(R.string.added_profile);
            case GChangeTypeRemoveDVD:
                return AppContext.getString2(R.string.removed_profile);
            case GChangeTypeAddUser:
                return AppContext.getString2(R.string.added_user);
            case GChangeTypeRemoveUser:
                return AppContext.getString2(R.string.removed_user);
            case GChangeTypeChangeUserName:
                return AppContext.getString2(R.string.changed_user_name);
            case GChangeTypeEditRetailer:
                return AppContext.getString2(R.string.added_edited_retailer);
        }
        return AppContext.getString2(R.string.other_change);
    }

    /**
     * The short is an ordinal into GChangeType, so reordering that enum breaks saved logs.
     */
    public void readFrom(BinaryInputStream inStream, int version) throws IOException {
        // The record layout is a short type index followed by zero to four strings chosen by type.
        // For example, a RemoveDVD record is the short, then the profile id, then the display
        // name. An index past the end of the enum makes values()[iChange] throw.
        int iChange = inStream.readShort();
        this.changeType = GChangeType.values()[iChange];
        switch (this.changeType) {
            case GChangeTypeAddDVD:
                this.dvdId = inStream.readString();
                break;
            case GChangeTypeRemoveDVD:
                this.dvdId = inStream.readString();
                this.dvdDisplayName = inStream.readString();
                break;
            case GChangeTypeAddUser:
                this.newFirstName = inStream.readString();
                this.newLastName = inStream.readString();
                break;
            case GChangeTypeRemoveUser:
                this.oldFirstName = inStream.readString();
                this.oldLastName = inStream.readString();
                break;
            case GChangeTypeChangeUserName:
                this.oldFirstName = inStream.readString();
                this.oldLastName = inStream.readString();
                this.newFirstName = inStream.readString();
                this.newLastName = inStream.readString();
                break;
            case GChangeTypeEditRetailer:
                this.retailerName = inStream.readString();
                this.retailerStreet = inStream.readString();
                this.retailerCity = inStream.readString();
                this.retailerCountry = inStream.readString();
        }

    }

    /**
     * Must stay field-for-field in step with readFrom.
     */
    public void writeTo(BinaryOutputStream outStream) throws IOException {
        // The ordinal is written as a short so that readFrom can index GChangeType.values() with
        // it.
        outStream.writeShort(this.changeType.ordinal());
        switch (this.changeType) {
            case GChangeTypeAddDVD:
                outStream.writeString(this.dvdId);
                break;
            case GChangeTypeRemoveDVD:
                outStream.writeString(this.dvdId);
                outStream.writeString(this.dvdDisplayName);
                break;
            case GChangeTypeAddUser:
                outStream.writeString(this.newFirstName);
                outStream.writeString(this.newLastName);
                break;
            case GChangeTypeRemoveUser:
                outStream.writeString(this.oldFirstName);
                outStream.writeString(this.oldLastName);
                break;
            case GChangeTypeChangeUserName:
                outStream.writeString(this.oldFirstName);
                outStream.writeString(this.oldLastName);
                outStream.writeString(this.newFirstName);
                outStream.writeString(this.newLastName);
                break;
            case GChangeTypeEditRetailer:
                outStream.writeString(this.retailerName);
                outStream.writeString(this.retailerStreet);
                outStream.writeString(this.retailerCity);
                outStream.writeString(this.retailerCountry);
        }

    }

    /**
     * An added profile's title is looked up in the active database at display time. A removed
     * profile uses the name saved with the change. A rename shows the new name, and a retailer
     * edit shows only the street.
     */
    public String getDetailText() {
        String detailStr;
        switch (this.changeType) {
            case GChangeTypeAddDVD:
                detailStr = AppContext.getActiveDatabase().getTitle(this.dvdId);
                return detailStr;
            case GChangeTypeRemoveDVD:
                detailStr = this.dvdDisplayName;
                return detailStr;
            case GChangeTypeAddUser:
                detailStr = String.format("%s %s", this.newFirstName, this.newLastName);
                return detailStr;
            case GChangeTypeRemoveUser:
                detailStr = String.format("%s %s", this.oldFirstName, this.oldLastName);
                return detailStr;
            case GChangeTypeChangeUserName:
                detailStr = String.format("%s %s", this.newFirstName, this.newLastName);
                return detailStr;
            case GChangeTypeEditRetailer:
                detailStr = this.retailerStreet;
                return detailStr;
            default:
                return AppContext.getString2(R.string.other_change);
        }
    }

    /**
     * Returns the server result for this change and sets applied only when that result is ssrOK.
     * Any other result leaves the change pending so a later save keeps it.
     */
    public SyncServerResult apply() {
        SyncServerResult result = SyncServerResult.ssrOK;
        switch (this.changeType) {
            case GChangeTypeAddDVD: {
                // An empty id returns null instead of a SyncServerResult, and the applied flag is
                // left unchanged, so callers have to handle a null result.
                if (TextUtils.isEmpty(this.dvdId)) {
                    return null;
                }
                // Profiles with an "N" id are copied to the next manual id first
                if (this.dvdId.startsWith("N")) {
                    String newId = AppContext.getActiveDatabase().getNextManualId();
                    // When no manual id is available, the original id is kept and the upload below
                    // goes ahead under it.
                    if (!TextUtils.isEmpty(newId)) {
                        AppContext.moveFile(AppContext.getActiveDatabase().getDoiFile(this.dvdId), AppContext.getActiveDatabase().getDoiFile(newId));
                        AppContext.moveFile(AppContext.getActiveDatabase().getChangeFilePath(this.dvdId), AppContext.getActiveDatabase().getChangeFilePath(newId));
                        // The record is loaded from the new id's location after the files have
                        // been moved there. Its profileId is then changed to the new id and the
                        // record is saved back, so the stored profile carries the same id as its
                        // file name.
                        DVDProfile dvdRecord = AppContext.getActiveDatabase().loadDvdRecord(newId, true);
                        dvdRecord.profileId = newId;
                        try {
                            dvdRecord.saveToFile(AppContext.getActiveDatabase().getDoiFile(newId));
                        } catch (IOException e) {
                            // A failed save stops before the upload and before dvdId is changed,
                            // and the change is not marked applied.
                            result = SyncServerResult.ssrGeneralError;
                            return result;
                        }
                        // From here the change refers to the new id, so the uploads below and any
                        // later save of the log use it.
                        this.dvdId = newId;
                    }
                }

                // The cover upload's outcome is not checked; only the profile upload's result
                // decides whether the change counts as applied.
                AppContext.getActiveDatabase().uploadCovers(this.dvdId);
                result = AppContext.getActiveDatabase().uploadProfileFile(this.dvdId);
                break;
            }
            case GChangeTypeRemoveDVD: {
                result = AppContext.getActiveDatabase().removeDvd(this.dvdId);
                break;
            }
            case GChangeTypeAddUser: {
                // Empty old names make this an add, empty new names (below) make it a removal, and
                // a rename passes both pairs.
                result = AppContext.getActiveDatabase().sendUser("", "", this.newFirstName, this.newLastName);
                break;
            }
            case GChangeTypeRemoveUser: {
                result = AppContext.getActiveDatabase().sendUser(this.oldFirstName, this.oldLastName, "", "");
                break;
            }
            case GChangeTypeChangeUserName: {
                result = AppContext.getActiveDatabase().sendUser(this.oldFirstName, this.oldLastName, this.newFirstName, this.newLastName);
                break;
            }
            case GChangeTypeEditRetailer: {
                result = AppContext.getActiveDatabase().queryProfile(this.retailerName, this.retailerStreet, this.retailerCity, this.retailerCountry);
            }
        }

        if (result.equals(SyncServerResult.ssrOK)) {
            this.applied = true;
        }

        return result;
    }
}
