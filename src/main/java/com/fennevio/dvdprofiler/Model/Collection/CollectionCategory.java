/*
 * Holds one collection category: its type, label, visibility flags, icon, and its list sort and
 * subtext settings, and reads or writes the type, label, flags and icon as a binary record.
 * readFrom and writeTo must keep the same field order, because the store reads category records
 * back to back from one stream. The sort and subtext fields are not part of that record, and the
 * store loads them separately from an options file. getIconSize measures a bundled glyph once and
 * caches the result, so every icon that is read gets scaled to the same square size.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextType;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CollectionCategory {
    public Bitmap icon;
    public CollectionType type;
    public String label;
    public boolean showOwned;
    public boolean showOrdered;
    public boolean showWishList;
    public boolean fromFile;
    public int count;
    public String description;
    /**
     * Zero means the size has not been measured yet. getIconSize fills it on the first call, and
     * all instances share the value.
     */
    private static int standardIconSize = 0;
    public SortOrder sortBy;
    public boolean ascending;
    public ListDisplaySubtextType subtextType;
    public ListDisplaySubtextContent subtextContent;
    public ListDisplaySubtextContent secondarySubtextContent;
    /**
     * The store's refreshSelection sets this from isOwnedOrSelected.
     */
    public boolean selected;

    public CollectionCategory() {
        this.type = CollectionType.CollectionTypeNone;
        this.label = "";
        this.showOwned = false;
        this.showOrdered = false;
        this.showWishList = false;
        this.fromFile = false;
        this.count = 0;
        this.sortBy = SortOrder.ByNone;
        this.ascending = false;
        this.subtextType = ListDisplaySubtextType.ListDisplaySubtextTypeAuto;
        this.subtextContent = ListDisplaySubtextContent.ListDisplaySubtextContentNone;
        this.secondarySubtextContent = ListDisplaySubtextContent.ListDisplaySubtextContentNone;
        this.selected = false;
    }

    /**
     * The first call decodes the owned glyph and keeps its height, so later calls skip the decode.
     * For example, a glyph 48 pixels high makes every loaded icon 48 by 48.
     */
    static int getIconSize()
    {

        if (standardIconSize == 0) {
            standardIconSize = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_owned).getHeight();
            AppContext.logMessage("got standard icon size of " + standardIconSize);
        }

        return standardIconSize;
    }

    /**
     * Maps a sort order to its localized display string. ByNone, and any order without its own
     * case, both fall back to the none string.
     */
    public static String getSortLabel(SortOrder sortOrder) {
        String label;
        switch(sortOrder) {
            case ByTitle:
                label = AppContext.getString2(R.string.title);
                break;
            case ByCollectionNumber:
                label = AppContext.getString2(R.string.collection_number);
                break;
            case ByReleaseDate:
                label = AppContext.getString2(R.string.release_date);
                break;
            case ByPurchaseDate:
                label = AppContext.getString2(R.string.purchase_date);
                break;
            case ByLastWatched:
                label = AppContext.getString2(R.string.last_watched);
                break;
            case ByProdYear:
                label = AppContext.getString2(R.string.production_year);
                break;
            case ByMediaType:
                label = AppContext.getString2(R.string.media_type);
                break;
            case ByRating:
                label = AppContext.getString2(R.string.rating);
                break;
            case ByRuntime:
                label = AppContext.getString2(R.string.runtime);
                break;
            case ByRandom:
                label = AppContext.getString2(R.string.random_order);
                break;
            case ByReview:
                label = AppContext.getString2(R.string.review);
                break;
            case ByGenre:
                label = AppContext.getString2(R.string.genre);
                break;
            case ByCOO:
                label = AppContext.getString2(R.string.country_of_origin);
                break;
            case ByPriority:
                label = AppContext.getString2(R.string.wish_priority);
                break;
            case ByNone:
                label = AppContext.getString2(R.string.none);
                break;
            default:
                label = AppContext.getString2(R.string.none);
                break;
        }
        return label;
    }

    public void readFrom(BinaryInputStream stream) throws IOException {
        int iconSize = getIconSize();

        // The type is stored as its enum ordinal in one byte, so an ordinal outside values()
        // throws ArrayIndexOutOfBoundsException here.
        type = CollectionType.values()[stream.readByte()];
        label = stream.readCompactString();
        showOwned = stream.readBoolean();
        showOrdered = stream.readBoolean();
        showWishList = stream.readBoolean();

        // The icon is a length-prefixed image blob. Exactly sz bytes are consumed, so the next
        // record starts in the right place even when the blob can't be decoded.
        int sz = stream.readInt();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        stream.transferTo(bos, sz);
        byte[] buf = bos.toByteArray();
        // decodeStream returns null for an empty or unreadable blob, so the zero length that
        // writeTo writes for a missing icon comes back as a null icon.
        icon = BitmapFactory.decodeStream(new ByteArrayInputStream(buf));
        if (icon != null)
            icon = Bitmap.createScaledBitmap(icon,iconSize,iconSize,true);
        // The description is the MD5 hex digest of the raw icon bytes, and it is computed even
        // when sz is zero.
        description = AppContext.md5Hex(buf);
    }

    public void writeTo(BinaryOutputStream stream) throws IOException {
        // Fields go out in the exact order readFrom consumes them. The description and the sort
        // and subtext settings are not written.
        stream.writeByte((byte)type.ordinal());
        stream.writeCompactString(label);
        stream.writeBoolean(showOwned);
        stream.writeBoolean(showOrdered);
        stream.writeBoolean(showWishList);
        // A missing icon is written as a zero length with no bytes after it.
        if (icon == null) {
            stream.writeInt(0);
        } else {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 does not change the output.
            icon.compress(Bitmap.CompressFormat.PNG, 0, stream1);
            stream.writeInt(stream1.size());
            stream.write(stream1.toByteArray());
        }
    }

    /**
     * True for an owned-type category, or for any category whose showWishList flag is set. The
     * store uses this to decide which categories are selected.
     */
    public boolean isOwnedOrSelected() {
        return (type == CollectionType.CollectionTypeOwned) || showWishList;
    }

    /**
     * True for the ordered or owned types, or for any category flagged showOrdered.
     */
    public boolean usesDateFlag() {
        return (type == CollectionType.CollectionTypeOrdered) || (type == CollectionType.CollectionTypeOwned) || showOrdered;
    }

    /**
     * True for the owned type, or for any category flagged showOwned.
     */
    public boolean isOwnedOrShown() {
        return (type == CollectionType.CollectionTypeOwned) || showOwned;
    }
}
