/*
 * Keeps the ordered list of collection categories plus a lazily built All category, and maps list
 * positions to categories according to the ShowAllCategory preference. Two files back the store.
 * The main file holds the three built-in presence flags and the custom categories. A sibling file
 * with a .opt suffix holds per-type sort and subtext settings. load reads the main file before the
 * options file, because loadOptions finds categories by type and updates only ones that already
 * exist. The built-in owned, ordered and wish list categories are recreated in code rather than
 * stored.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextType;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class CollectionCategoryStore {
    public ArrayList<CollectionCategory> categories;
    public CollectionSync tagStore;
    /**
     * Created on the first getAllCategory call and kept for the life of the store. reset does not
     * clear it, so its sort settings survive a reload.
     */
    private CollectionCategory allCategory;
    /**
     * When one of these flags is false on load, readFrom adds the matching built-in category.
     * writeTo saves the flags unchanged.
     */
    public boolean hasOwned;
    public boolean hasOrdered;
    public boolean hasWishList;

    public CollectionCategoryStore() {
        this.categories = new ArrayList();
    }

    /**
     * With ShowAllCategory on (the default), position 0 is the All category and the rest shift by
     * one, so index 3 returns categories.get(2). With it off, positions map directly. getCount
     * applies the same rule.
     */
    public CollectionCategory getCategoryAt(int index) {
        if (AppContext.getPrefBoolean("ShowAllCategory", true)) {
            if (index == 0)
                return getAllCategory();
            else
                return (CollectionCategory) categories.get(index - 1);
        } else
            return (CollectionCategory) categories.get(index);
    }

    /**
     * For the owned type, builds a parenthesized list of the type ordinals of each category in the
     * active collection that is of owned type or flagged showWishList. For example, two matches
     * with ordinals 1 and 3 give (1,3), and no match gives (0). Any other type gives just its own
     * ordinal in parentheses.
     */
    public String getTypesKey(CollectionType type) {
        if (type.equals(CollectionType.CollectionTypeOwned)) {
            StringBuilder ev = new StringBuilder();
            // This reads the active collection's categories through AppContext, not this store's
            // list.
            for (CollectionCategory p : (ArrayList<CollectionCategory>) AppContext.getActiveCollection().categories) {
                if (p.type.equals(CollectionType.CollectionTypeOwned) || p.showWishList) {
                    if (ev.length() == 0)
                        ev.append(String.format("(%d", p.type.ordinal()));
                    else
                        ev.append(String.format(",%d", p.type.ordinal()));
                }
            }
            if (ev.length() == 0)
                return "(0)";
            ev.append(")");
            return ev.toString();
        }
        return String.format("(%d)", type.ordinal());
    }

    /**
     * Replaces the list with the three built-in categories, each sorted descending by its own
     * default order.
     */
    public void addDefaultCategories() {
        categories = new ArrayList();
        addCategory(CollectionType.CollectionTypeOwned, R.string.owned, AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_owned), SortOrder.ByCollectionNumber, false);
        addCategory(CollectionType.CollectionTypeOrdered, R.string.ordered, AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_ordered), SortOrder.ByPurchaseDate, false);
        addCategory(CollectionType.CollectionTypeWishList, R.string.wish_list, AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_wishlist), SortOrder.ByReleaseDate, false);
    }

    /**
     * label is a string resource id resolved through AppContext. Categories built here are marked
     * as not from file, so writeTo skips them.
     */
    public void addCategory(CollectionType type, int label, Bitmap icon, SortOrder sortOrder, boolean direction) {
        CollectionCategory category = new CollectionCategory();
        category.fromFile = false;
        category.label = AppContext.getString2(label);
        category.type = type;
        category.icon = icon;
        category.sortBy = sortOrder;
        category.ascending = direction;
        categories.add(category);
    }

    public void readFrom(BinaryInputStream stream) {
        // Starts from an empty list with all has-flags false. A file whose version is not 1
        // therefore leaves the list empty, and a read error keeps whatever was added before it.
        reset();

        try {
            int ver = stream.readInt();
            if (ver == 1) {
                hasOwned = stream.readBoolean();
                hasOrdered = stream.readBoolean();
                hasWishList = stream.readBoolean();
                // Missing built-ins go first, then the stored custom categories in file order.
                if (!hasOwned) {
                    addCategory(CollectionType.CollectionTypeOwned, R.string.owned,
                            AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_owned), SortOrder.ByCollectionNumber, false);
                }
                if (!this.hasOrdered) {
                    addCategory(CollectionType.CollectionTypeOrdered, R.string.ordered,
                            AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_ordered), SortOrder.ByPurchaseDate, false);
                }
                if (!this.hasWishList) {
                    addCategory(CollectionType.CollectionTypeWishList, R.string.wish_list,
                            AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_wishlist), SortOrder.ByReleaseDate, false);
                }
                int cnt = stream.readInt();
                for (int i = 0; i < cnt; ++i) {
                    CollectionCategory c = new CollectionCategory();
                    c.readFrom(stream);
                    // The category is marked after reading so that writeTo writes it back. Its
                    // sort settings arrive later, from loadOptions.
                    c.fromFile = true;
                    categories.add(c);
                }
            }
        } catch (IOException e) {
        }

    }

    /**
     * Writes version 1, the three flags, and then only the from-file categories. The count comes
     * from countCustomCategories, so it matches the number of records that follow.
     */
    public void writeTo(BinaryOutputStream stream) throws IOException {
        stream.writeInt(1);
        stream.writeBoolean(hasOwned);
        stream.writeBoolean(hasOrdered);
        stream.writeBoolean(hasWishList);
        stream.writeInt(countCustomCategories());
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            CollectionCategory category = (CollectionCategory) iterator.next();
            if (category.fromFile)
                category.writeTo(stream);
        }
    }

    /**
     * Reads the file written by saveOptions: a version byte, a count byte, per-category records
     * keyed by type ordinal, then one trailing record for the All category. A missing file leaves
     * the current settings unchanged. A read error partway through leaves them partly applied.
     */
    public void loadOptions(String fileName) {
        File file = new File(fileName);
        boolean fileExists = file.exists();
        try {
            if (fileExists) {
                BinaryInputStream stream = new BinaryInputStream(new FileInputStream(file));
                // format version, not checked
                stream.readByte();
                // The count is a single byte, matching the byte cast in saveOptions.
                int cnt = stream.readByte();
                for (int i = 0; i < cnt; ++i) {
                    // Type None resolves to the All category through findCategory. A type with no
                    // category gives null.
                    CollectionCategory c = findCategory(CollectionType.values()[stream.readByte()]);
                    if (c != null) {
                        c.sortBy = SortOrder.values()[stream.readByte()];
                        c.ascending = stream.readBoolean();
                        c.subtextType = ListDisplaySubtextType.values()[stream.readShort()];
                        c.subtextContent = ListDisplaySubtextContent.values()[stream.readShort()];
                        c.secondarySubtextContent = ListDisplaySubtextContent.values()[stream.readShort()];
                    } else {
                        // Records for types that have no category are still read field by field,
                        // so the stream stays aligned with the next record.
                        stream.readByte();
                        stream.readBoolean();
                        stream.readShort();
                        stream.readShort();
                        stream.readShort();
                    }
                }
                // The trailing record always applies to the All category, even if a None record in
                // the loop already set it.
                getAllCategory().sortBy = SortOrder.values()[stream.readByte()];
                getAllCategory().ascending = stream.readBoolean();
                getAllCategory().subtextType = ListDisplaySubtextType.values()[stream.readShort()];
                getAllCategory().subtextContent = ListDisplaySubtextContent.values()[stream.readShort()];
                getAllCategory().secondarySubtextContent = ListDisplaySubtextContent.values()[stream.readShort()];
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Returns the All category for type None. Otherwise it returns the first category with that
     * type, or null when none matches, so a later category with the same type is never returned.
     */
    public CollectionCategory findCategory(CollectionType type) {
        if (!type.equals(CollectionType.CollectionTypeNone)) {
            Iterator e = categories.iterator();
            CollectionCategory n;

            do {
                if (!e.hasNext()) {
                    return null;
                }
                n = (CollectionCategory) e.next();
            } while (n.type != type);

            return n;
        } else {
            return getAllCategory();
        }
    }

    /**
     * allCategory is left as it is.
     */
    public void reset() {
        categories =  new ArrayList();
        hasOrdered = false;
        hasOwned = false;
        hasWishList = false;

    }

    /**
     * Writes version byte 2, one record for every category including the built-ins, then the All
     * category's record, in the layout loadOptions reads. The category count is cast to a single
     * byte.
     */
    public void saveOptions(String fileName) throws IOException {
        File file = new File(fileName);
        BinaryOutputStream stream = new BinaryOutputStream(new FileOutputStream(file));

        stream.writeByte(2);
        stream.writeByte((byte)categories.size());

        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            CollectionCategory category = (CollectionCategory) iterator.next();
            stream.writeByte((byte)category.type.ordinal());
            stream.writeByte((byte)category.sortBy.ordinal());
            stream.writeBoolean(category.ascending);
            stream.writeShort((short)category.subtextType.ordinal());
            stream.writeShort((short)category.subtextContent.ordinal());
            stream.writeShort((short)category.secondarySubtextContent.ordinal());
        }

        stream.writeByte((byte)getAllCategory().sortBy.ordinal());
        stream.writeBoolean(getAllCategory().ascending);
        stream.writeShort((short)getAllCategory().subtextType.ordinal());
        stream.writeShort((short)getAllCategory().subtextContent.ordinal());
        stream.writeShort((short)getAllCategory().secondarySubtextContent.ordinal());
        stream.close();
    }

    /**
     * Falls back to an empty string when no category has the type. Type None gives the All label.
     */
    public String getLabelFor(CollectionType type) {
        CollectionCategory category = findCategory(type);
        if (category == null)
            return "";
        else
            return category.label;
    }

    /**
     * Recomputes every category's selected flag, which getSelectedTypesList then reads.
     */
    public void refreshSelection() {
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            CollectionCategory category = (CollectionCategory) iterator.next();
            category.selected = category.isOwnedOrSelected();
        }

    }

    /**
     * The options path is the main path plus .opt, so cats.dat gives cats.dat.opt. It is loaded
     * even when the main file is absent, and then applies to whatever categories the list already
     * holds.
     */
    public void load(String fileName) throws FileNotFoundException {
        File file = new File(fileName);
        if (file.exists()) {
            readFrom(new BinaryInputStream(new FileInputStream(file)));
        }

        loadOptions(String.format("%s.opt", fileName));
    }

    /**
     * Joins the type ordinals of the selected categories with commas, such as 0,2. No selection
     * gives an empty string.
     */
    public String getSelectedTypesList() {
        ArrayList types = new ArrayList();
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            CollectionCategory category = (CollectionCategory) iterator.next();
            if (category.selected)
                types.add(String.format("%d", category.type.ordinal()));
        }
        return TextUtils.join(",", types);
    }

    public void save(String fileName) throws IOException {
        File file = new File(fileName);
        BinaryOutputStream stream = new BinaryOutputStream(new FileOutputStream(file));
        writeTo(stream);
        stream.close();
    }

    /**
     * Counts only categories read from file, which is exactly the set writeTo writes.
     */
    public int countCustomCategories() {
        int n = 0;
        for (int i = 0; i < categories.size(); ++i) {
            CollectionCategory o = (CollectionCategory) categories.get(i);
            if (o.fromFile)
                n += 1;
        }
        return n;
    }

    /**
     * Adds one slot for the All category when ShowAllCategory is on (the default), matching the
     * indexing in getCategoryAt.
     */
    public int getCount() {
        return AppContext.getPrefBoolean("ShowAllCategory", true) ? categories.size() + 1 : categories.size();
    }

    /**
     * Built on first use with the fixed label All, an ascending title sort and its own glyph. Its
     * type None is what links it to findCategory.
     */
    public CollectionCategory getAllCategory() {
        if (allCategory == null) {
            allCategory = new CollectionCategory();
            allCategory.fromFile = false;
            allCategory.label = "All";
            allCategory.type = CollectionType.CollectionTypeNone;
            allCategory.icon = AppContext.getInstance2().decodeRawBitmap(R.drawable.glyph_ct_all);
            allCategory.sortBy = SortOrder.ByTitle;
            allCategory.ascending = true;
        }
        return allCategory;
    }
}
