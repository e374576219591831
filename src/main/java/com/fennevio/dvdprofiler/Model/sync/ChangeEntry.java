/*
 * Holds one pending local edit to a single disc profile and replays it three ways. The ChangeType
 * in type decides which fields carry data. submitTo sends the edit to the active database's server
 * calls, applyToDisc copies it onto a DVDProfile in memory, and write/read store it in a binary
 * stream. The hidden flag links these paths: submitTo sets it when the server answers ssrOK, and
 * ChangeLog then skips hidden entries when applying, describing or saving. keys and values are
 * parallel lists, where index i pairs a user key with an event name.
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.Model.DVD.DVDEvent;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;
import com.fennevio.dvdprofiler.Model.DVD.Money;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.CurrencyType;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ChangeEntry {
    /**
     * Every switch in this class dispatches on this value. read and write store it as its enum
     * ordinal, so reordering ChangeType changes how stored entries decode.
     */
    public ChangeType type;
    /**
     * For ChangeTypeSetReview these four shorts go to setReview in this order. In applyToDisc they
     * land on the film, video, audio and extras ratings respectively.
     */
    public short reviewRating;
    public short reviewVotes;
    public short reviewHelpful;
    public short reviewTotal;

    /**
     * Personalize only: the collection category the disc goes to, also named by describe when
     * movedToAnother is set.
     */
    public CollectionType location;
    public String personalizedText;
	/**
	 * Dates start at AppContext's epoch date rather than null. For Personalize, null means no date
	 * was recorded, and the stored format keeps that as a boolean flag.
	 */
	public Date personalizationDate = AppContext.getEpochDate();
    /**
     * May be null; write then stores a zero amount, currency ordinal 0 and an empty flag of true.
     */
    public Money priceInfo;
    /**
     * Copied to the profile's collectionNumber by Personalize.
     */
    public int count;
    /**
     * Narrowed to short for wishPriority and stored as a single byte, so only values that fit a
     * byte survive a save and reload.
     */
    public int codeValue;
    /**
     * The value -1 means leave countAs unchanged; anything above -1 overwrites it.
     */
    public int score;
    public String text;
    /**
     * Zero-based position in the profile's disc list for disc edit and delete entries.
     */
    public short discIndex;

    /**
     * For EditDiscInfo these four values become room name, shelf name, shelf and slot, in that
     * order.
     */
    public String customValue1;
    public String customValue2;
    public String customValue3;
    public String customValue4;
    /**
     * When true, personalizedText is the gift giver; when false, it is the purchase place.
     */
    public boolean personalizedFlag;
    public boolean movedToAnother;

    /**
     * Raw list of String user keys, index-aligned with values. Loan and return entries use only
     * index 0.
     */
    public ArrayList keys;
    public ArrayList values;
    public Date watchDate = AppContext.getEpochDate();
    public Date dueDate = AppContext.getEpochDate();
    /**
     * Set by submitTo after a successful send; a hidden entry stays in memory but is neither
     * applied nor saved by ChangeLog.
     */
    public boolean hidden;

    /**
     * Leaves type null, so read must run before any method that switches on it; a switch on a null
     * enum throws NullPointerException.
     */
    public ChangeEntry() {
        this.keys = new ArrayList();
        this.values = new ArrayList();
    }

    public ChangeEntry(ChangeType t) {
        this.keys = new ArrayList();
        this.values = new ArrayList();
        this.type = t;
    }

    /**
     * Calls the active database operation matching this type and returns its result. Types with no
     * case make no call and return ssrOK.
     */
    public SyncServerResult submitTo(String connectionString) {
        SyncServerResult ssr = SyncServerResult.ssrOK;

        switch (this.type) {
            case ChangeTypeSetReview:
                ssr = AppContext.getActiveDatabase().setReview(connectionString,
                        this.reviewRating,
                        this.reviewVotes,
                        this.reviewHelpful,
                        this.reviewTotal);
                break;
            case ChangeTypePersonalize:
                // Personalize sends no fields of its own; the database uploads the disc as a
                // whole.
                ssr = AppContext.getActiveDatabase().uploadDvd(connectionString);
                break;
            case ChangeTypeSetNotes:
                ssr = AppContext.getActiveDatabase().sendNotes(connectionString, text);
                break;
            case ChangeTypeEditDiscInfo:
                ssr = AppContext.getActiveDatabase().setDisc(connectionString, this.discIndex, false,
                        this.customValue1, this.customValue2, this.customValue3, this.customValue4);
                break;
            case ChangeTypeDeleteDisc:
                ssr = AppContext.getActiveDatabase().setDisc(connectionString, this.discIndex, true,
                        null, null, null, null);
                break;
            case ChangeTypeAddWatchedBy:
                ssr = AppContext.getActiveDatabase().addUserEvent(connectionString,
                        DVDEventType.DVDEventWatched, keys, values, watchDate, this.text);

                break;
            case ChangeTypeLoanTo:
                // A loan is two calls: the borrowed event first, then the due date, which is sent
                // only if the event succeeded.
                ssr = AppContext.getActiveDatabase().addUserEvent(connectionString,
                        DVDEventType.DVDEventBorrowed, keys, values, this.watchDate, "");
                if (ssr == SyncServerResult.ssrOK) {
                    ssr = AppContext.getActiveDatabase().setDueDate(connectionString, this.dueDate);
                }
                break;
            case ChangeTypeReturnLoan:
                ssr = AppContext.getActiveDatabase().addUserEvent(connectionString,
                        DVDEventType.DVDEventReturned, this.keys, this.values, watchDate, "");
                break;
            case ChangeTypeChangeLoanDue:
                ssr = AppContext.getActiveDatabase().setDueDate(connectionString, this.dueDate);
                break;
            case ChangeTypeSetTags:
                ssr = AppContext.getActiveDatabase().setDvd(connectionString, this.text);
                break;
            default:
                break;
        }
        // Because the default branch keeps ssrOK, an entry of an unhandled type is also marked
        // hidden.
        this.hidden = ssr == SyncServerResult.ssrOK;
        return ssr;
    }

    /**
     * Assigns fresh lists instead of emptying the old ones, so a list object obtained earlier is
     * left as it was.
     */
    public void clearLists() {
        this.keys = new ArrayList();
        this.values = new ArrayList();
    }

    /**
     * Changes only the in-memory profile; apart from SetTags, which hands its text to the
     * database's parseBoxSetChildren, nothing is sent anywhere.
     */
    public void applyToDisc(DVDProfile dvd) {
        switch (this.type) {
            case ChangeTypeSetReview:
                dvd.filmRating = this.reviewRating;
                dvd.videoRating = this.reviewVotes;
                dvd.audioRating = this.reviewHelpful;
                dvd.extrasRating = this.reviewTotal;
                break;

            case ChangeTypePersonalize:
                dvd.collectionType = this.location;
                dvd.receivedAsGift = this.personalizedFlag;
                // With personalizedFlag true and text "Sam", giftFrom becomes "Sam" and
                // purchasePlace becomes empty; with the flag false the two swap.
                if (dvd.receivedAsGift) {
                    dvd.purchasePlace = "";
                    dvd.giftFrom = this.personalizedText;
                } else {
                    dvd.purchasePlace = this.personalizedText;
                    dvd.giftFrom = "";
                }
                dvd.purchasePrice = this.priceInfo;
                // Categories without purchase info (the wish list) record no date; the profile's
                // date stays.
                if (this.personalizationDate != null)
                    dvd.purchaseDate = new Date(this.personalizationDate.getTime());
                dvd.collectionNumber = this.count;
                dvd.wishPriority = (short) this.codeValue;
                if (this.score > -1) {
                    dvd.countAs = this.score;
                }
                break;
            case ChangeTypeSetNotes:
                dvd.notes = this.text;
                break;
            case ChangeTypeEditDiscInfo:
                // Grows the list with empty DVDStorage entries until the index exists. For
                // example, two discs and discIndex 4 adds three entries, at indexes 2, 3 and 4.
                while (dvd.discs.size() <= this.discIndex) {
                    dvd.discs.add(new DVDStorage());
                }
                DVDStorage disc = (DVDStorage) dvd.discs.get(this.discIndex);
                disc.roomName = this.customValue1;
                disc.shelfName = this.customValue2;
                disc.shelf = this.customValue3;
                disc.slot = this.customValue4;
                break;
            case ChangeTypeDeleteDisc:
                // Deleting an index beyond the list is silently ignored.
                if (dvd.discs.size() > this.discIndex) {
                    dvd.discs.remove(this.discIndex);
                }
                break;
            case ChangeTypeAddWatchedBy:
                // Adds one watched event per key/value pair, each with its own copy of watchDate
                // and the same note text.
                for (int i = 0; i < this.keys.size(); i++) {
                    DVDEvent ev = new DVDEvent();
                    ev.eventType = DVDEventType.DVDEventWatched;
                    ev.setUser((String) this.keys.get(i), (String) this.values.get(i));
                    ev.date = new Date(this.watchDate.getTime());
                    ev.note = this.text;
                    dvd.events.add(ev);
                }
                break;
            case ChangeTypeLoanTo: {
                DVDEvent ev = new DVDEvent();
                ev.eventType = DVDEventType.DVDEventBorrowed;
                // Needs at least one key/value pair; only the first pair is used.
                ev.setUser((String) this.keys.get(0), (String) this.values.get(0));
                // Assigns the entry's own Date object rather than a copy, so the event and this
                // entry share it.
                ev.date = this.watchDate;
                dvd.events.add(ev);
                dvd.loanedTo = ev.user.getDisplayName();
                dvd.loanedDue = this.dueDate;
                break;
            }
            case ChangeTypeReturnLoan: {
                DVDEvent ev = new DVDEvent();
                ev.eventType = DVDEventType.DVDEventReturned;
                ev.setUser((String) this.keys.get(0), (String) this.values.get(0));
                ev.date = this.watchDate;
                dvd.events.add(ev);
                // A return stores the return date in loanedDue and clears loanedTo.
                dvd.loanedDue = new Date(this.watchDate.getTime());
                dvd.loanedTo = null;
                break;
            }
            case ChangeTypeChangeLoanDue:
                dvd.loanedDue = new Date(this.dueDate.getTime());
                break;
            case ChangeTypeSetTags:
                AppContext.getActiveDatabase().parseBoxSetChildren(this.text, dvd);
                break;
            default:
                break;

        }
    }

    /**
     * Makes this entry a field-for-field copy of source; ChangeLog uses it to overwrite a matching
     * entry in place. Dates get new Date objects, while location and priceInfo are shared by
     * reference.
     */
    public void copyFrom(ChangeEntry source) {
        this.type = source.type;
        this.reviewRating = source.reviewRating;
        this.reviewVotes = source.reviewVotes;
        this.reviewHelpful = source.reviewHelpful;
        this.reviewTotal = source.reviewTotal;
        this.location = source.location;
        this.personalizedText = source.personalizedText;
        if (source.personalizationDate == null) {
            this.personalizationDate = null;
        } else {
            this.personalizationDate = new Date(source.personalizationDate.getTime());
        }
        this.priceInfo = source.priceInfo;
        this.count = source.count;
        this.codeValue = source.codeValue;
        this.score = source.score;
        this.text = source.text;
        this.discIndex = source.discIndex;
        this.customValue1 = source.customValue1;
        this.customValue2 = source.customValue2;
        this.customValue3 = source.customValue3;
        this.customValue4 = source.customValue4;
        this.personalizedFlag = source.personalizedFlag;
        this.movedToAnother = source.movedToAnother;
        if (source.watchDate == null) {
            this.watchDate = null;
        } else {
            this.watchDate = new Date(source.watchDate.getTime());
        }
        if (source.dueDate == null) {
            this.dueDate = null;
        } else {
            this.dueDate = new Date(source.dueDate.getTime());
        }
        // The lists are reset first, so source's pairs replace this entry's instead of being
        // appended to them.
        this.clearLists();
        Iterator iterator = source.keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.keys.add(key);
        }
        iterator = source.values.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.values.add(key);
        }
    }
    /**
     * Mirrors write field for field; the order of reads must match the order of writes exactly.
     * The leading short is used as an index into ChangeType.values().
     */
    public void read(BinaryInputStream bis, int version) throws IOException {
        this.type = ChangeType.values()[bis.readShort()];
        switch (this.type) {
            case ChangeTypeSetReview:
                this.reviewRating = bis.readShort();
                this.reviewVotes = bis.readShort();
                this.reviewHelpful = bis.readShort();
                this.reviewTotal = bis.readShort();
                break;
            case ChangeTypePersonalize:
                // The collection type is stored as a one-byte ordinal.
                this.location = CollectionType.values()[(int) bis.readByte()];
                this.personalizedText = bis.readString();
                // The boolean tells whether a date follows; false restores a null
                // personalizationDate.
                if (bis.readBoolean()) {
                    this.personalizationDate = new Date(bis.readLong());
                } else {
                    this.personalizationDate = null;
                }
                this.priceInfo = new Money();
                this.priceInfo.amount = new BigDecimal(bis.readDouble());
                this.priceInfo.currency = CurrencyType.values()[bis.readByte()];
                this.priceInfo.empty = bis.readBoolean();
                this.count = bis.readInt();
                // One signed byte, matching the single byte write stores for codeValue.
                this.codeValue = bis.readByte();
                this.score = bis.readInt();
                this.personalizedFlag = bis.readBoolean();
                this.movedToAnother = bis.readBoolean();
                break;
            case ChangeTypeSetNotes:
            case ChangeTypeSetTags:
                this.text = bis.readString();
                break;
            case ChangeTypeEditDiscInfo:
                this.discIndex = bis.readShort();
                this.customValue1 = bis.readString();
                this.customValue2 = bis.readString();
                this.customValue3 = bis.readString();
                this.customValue4 = bis.readString();
                break;
            case ChangeTypeDeleteDisc:
                this.discIndex = bis.readShort();
                break;
            case ChangeTypeAddWatchedBy:
                this.watchDate = new Date(bis.readLong());
                this.text = bis.readString();
                // The pair count precedes the pairs, which alternate key then value.
                int count = bis.readInt();
                this.clearLists();
                for (int i = 0; i < count; i++) {
                    this.keys.add(bis.readString());
                    this.values.add(bis.readString());
                }
                break;
            case ChangeTypeLoanTo:
            case ChangeTypeReturnLoan:
                this.watchDate = new Date(bis.readLong());
                this.dueDate = new Date(bis.readLong());
                // Loan and return entries store exactly one pair after the two dates.
                this.keys.add(bis.readString());
                this.values.add(bis.readString());
                break;
            case ChangeTypeChangeLoanDue:
                this.dueDate = new Date(bis.readLong());
                break;
        }
    }

    /**
     * Writes the type ordinal as a short, then only the fields of that type in the order read
     * expects. Types without a case write the ordinal alone.
     */
    public void write(BinaryOutputStream bos) throws IOException {
        bos.writeShort(this.type.ordinal());
        switch (this.type) {
            case ChangeTypeSetReview:
                bos.writeShort(this.reviewRating);
                bos.writeShort(this.reviewVotes);
                bos.writeShort(this.reviewHelpful);
                bos.writeShort(this.reviewTotal);
                break;
            case ChangeTypePersonalize:
                // location must be set here; a null location throws NullPointerException.
                bos.writeByte(this.location.ordinal());
                bos.writeString(this.personalizedText);

                if (this.personalizationDate == null) {
                    bos.writeBoolean(false);
                } else {
                    bos.writeBoolean(true);
                    bos.writeLong(this.personalizationDate.getTime());
                }
                if (this.priceInfo == null) {
                    bos.writeDouble(0);
                    bos.writeByte(0);
                    bos.writeBoolean(true);

                } else {
                    bos.writeDouble(this.priceInfo.amount.floatValue());
                    bos.writeByte(this.priceInfo.currency.ordinal());
                    bos.writeBoolean(this.priceInfo.empty);
                }
                bos.writeInt(this.count);
                bos.writeByte(this.codeValue);
                bos.writeInt(this.score);
                bos.writeBoolean(this.personalizedFlag);
                bos.writeBoolean(this.movedToAnother);
                break;
            case ChangeTypeSetNotes:
            case ChangeTypeSetTags:
                bos.writeString(this.text);
                break;
            case ChangeTypeEditDiscInfo:
                bos.writeShort(this.discIndex);
                bos.writeString(this.customValue1);
                bos.writeString(this.customValue2);
                bos.writeString(this.customValue3);
                bos.writeString(this.customValue4);
                break;
            case ChangeTypeDeleteDisc:
                bos.writeShort(this.discIndex);
                break;
            case ChangeTypeAddWatchedBy:
                bos.writeLong(this.watchDate.getTime());
                bos.writeString(this.text);
                // Writes the count, then each key followed by its value. values must be at least
                // as long as keys.
                bos.writeInt(this.keys.size());
                for (int i = 0; i < this.keys.size(); i++) {
                    bos.writeString((String) this.keys.get(i));
                    bos.writeString((String) this.values.get(i));
                }
                break;
            case ChangeTypeLoanTo:
            case ChangeTypeReturnLoan:
                // Both dates are written for loans and returns alike, so neither may be null.
                bos.writeLong(this.watchDate.getTime());
                bos.writeLong(this.dueDate.getTime());
                bos.writeString((String) this.keys.get(0));
                bos.writeString((String) this.values.get(0));
                break;
            case ChangeTypeChangeLoanDue:
                bos.writeLong(this.dueDate.getTime());
                break;
        }
    }

    /**
     * Only ChangeTypeAddWatchedBy entries are touched. Every pair whose key and event name both
     * match, ignoring case, is replaced. For example, ("Ann","Watched") matches stored
     * ("ann","WATCHED"). The return value tells whether any pair changed.
     */
    public boolean replaceWatcher(String userKey, String eventName, String newUserKey, String newEventName) {
        if (this.type != ChangeType.ChangeTypeAddWatchedBy)
            return false;
        boolean found = false;
        for (int i = 0; i < this.keys.size(); i++) {
            if (userKey.equalsIgnoreCase((String) this.keys.get(i)) &&
                    eventName.equalsIgnoreCase((String) this.values.get(i))) {
                this.keys.set(i, newUserKey);
                this.values.set(i, newEventName);
                found = true;
            }
        }
        return found;
    }

    /**
     * Returns a localized label for the entry's type; unlisted types fall through to the generic
     * changed label.
     */
    public String describe() {
        switch (this.type) {
            case ChangeTypeSetReview:
                return AppContext.getString2(R.string.reviewed);
            case ChangeTypePersonalize:
                // A moved personalization names the collection label of its new location in the
                // formatted string.
                if (this.movedToAnother)
                    return String.format(AppContext.getString2(R.string.moved_to_s_personalized),
                            AppContext.getActiveCollection().getLabelFor(this.location));
                return AppContext.getString2(R.string.personalized);
            case ChangeTypeSetNotes:
                return AppContext.getString2(R.string.edited_notes);
            case ChangeTypeEditDiscInfo:
            case ChangeTypeDeleteDisc:
                return AppContext.getString2(R.string.discs_edited);
            case ChangeTypeAddWatchedBy:
                return AppContext.getString2(R.string.watched);
            case ChangeTypeLoanTo:
                return AppContext.getString2(R.string.loaned);
            case ChangeTypeReturnLoan:
                return AppContext.getString2(R.string.returned);
            case ChangeTypeChangeLoanDue:
                return AppContext.getString2(R.string.due_date_changed);
            case ChangeTypeSetTags:
                return AppContext.getString2(R.string.set_tags);
        }
        return AppContext.getString2(R.string.changed);
    }
}
