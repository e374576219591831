/*
 * Holds one disc entry decoded from a binary stream, plus static helpers that turn a upc into
 * local file paths and remote URLs and unpack downloaded payloads into files. The stream
 * constructor reads every field in one fixed order, and instance getters turn those raw fields
 * into display text through DVDProfile, AppContext and the shared searchSettings. saveImagesTo and
 * saveIfo each skip a header, inflate the rest with InflaterInputStream and write files under the
 * online images or profiles directory. checkInsideDir runs on every target path before anything is
 * written.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import android.net.Uri;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.InflaterInputStream;

public class DvdRecord {
    public String upc;
    public int sizeKb;

    public byte versionMajor;
    public byte versionMinor;
    public byte versionPatch;

    public String name;
    public float rating;
    public short edition;
    public int price;

    public boolean hasCover;
    public boolean isRegionCoded;
    public boolean hasSpecialFeatures;
    public boolean hasCommentary;
    public boolean hasSubtitles;
    public boolean hasDubbing;
    public boolean isWidescreen;
    public boolean isSealed;

    public int chapterCount;
    public int totalSeconds;
    public short pageCount;
    public int trackCount;
    public Date releaseDate;

    /**
     * Only the boolean constructor can set this to true; the stream constructor always resets it
     * to false.
     */
    public boolean placeholder = false;
    /**
     * Filled with three bytes by the stream constructor; getRegionCodes treats a second or third
     * entry of 0 or less as absent.
     */
    public int[] regions = new int[3];

    /**
     * Neither constructor assigns this, so it stays CollectionTypeNone unless a caller sets it.
     */
    public com.fennevio.dvdprofiler.Model.constants.CollectionType collectionType = CollectionType.CollectionTypeNone;

    public DvdRecord(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Each read must match the writer's layout byte for byte, since one misplaced read shifts
     * every later field. A null or empty upc stops after the first read, leaving name null,
     * regions zero and all other fields at their defaults.
     */
    public DvdRecord(BinaryInputStream input) throws IOException {
        placeholder = false;

        upc = input.readCompactString();

        if ((upc == null) || (upc.length() <= 0)) {
            return;
        }

        name = input.readString();
        sizeKb = input.readInt();

        regions[0] = input.readByte();
        regions[1] = input.readByte();
        regions[2] = input.readByte();

        versionMajor = input.readByte();
        versionMinor = input.readByte();
        versionPatch = input.readByte();

        rating = input.readFloat();

        chapterCount = input.readInt();
        totalSeconds = input.readInt();
        pageCount = input.readShort();
        edition = input.readShort();
        price = input.readInt();

        // One flag byte: bit 0 sets hasCover and bit 2 sets isRegionCoded, and the other bits are
        // ignored; for example 0x5 sets both.
        byte booleanField = input.readByte();
        hasCover = (booleanField & 0x1) > 0;
        isRegionCoded = (booleanField & 0x4) > 0;

        hasSpecialFeatures = input.readBoolean();
        hasCommentary = input.readBoolean();
        hasSubtitles = input.readBoolean();
        hasDubbing = input.readBoolean();
        isWidescreen = input.readBoolean();
        isSealed = input.readBoolean();

        trackCount = input.readShort();

        String dateStr = input.readCompactString();
        releaseDate = AppContext.parseDateShort(dateStr);
    }

    public static String getDoiPath(String upc) {
        // For upc "123" this gives "123.doi" inside the online profiles directory.
        String filename = String.format("%s.doi", new Object[] { upc });
        String path = new File(AppContext.getOnlineProfilesDir(), filename).toString();

        return path;
    }

    public static String getImagePathDefault(String upc, boolean isFront) {
        return getImagePath(upc, isFront, AppContext.getOnlineImagesDir());
    }

    public static String getImagePath(String upc, boolean isFront, String basePath) {
        // Front images get suffix "f" and back images "b", so upc "123" maps to "123f.jpg" and
        // "123b.jpg" under basePath.
        String spec = isFront ? "f" : "b";
        String filename = String.format("%s%s.jpg", new Object[] { upc, spec });
        String path = new File(basePath, filename).toString();

        return path;
    }

    public static void saveImages(byte[] data, String upc) {
        saveImagesTo(data, upc, AppContext.getOnlineImagesDir());
    }

    /**
     * Expects an int, then a string, then a deflate stream holding the front image followed by the
     * back image. Any exception is only passed to AppContext.printError, so a failure is silent to
     * the caller and may leave just the front file written.
     */
    public static void saveImagesTo(byte[] data, String upc, String basePath) {
        ByteArrayInputStream outer = new ByteArrayInputStream(data);
        BinaryInputStream dataInput = new BinaryInputStream(outer);

        try {
            // Skip length and file name header
            dataInput.readInt();
            dataInput.readString();
            InflaterInputStream inflaterInput = new InflaterInputStream(dataInput);

            BinaryInputStream input = new BinaryInputStream(inflaterInput);

            String frontPath = getImagePath(upc, true, basePath);
            String backPath = getImagePath(upc, false, basePath);
            // A path that escapes basePath throws here, before either file is opened, and falls
            // into the catch below.
            checkInsideDir(frontPath, basePath);
            checkInsideDir(backPath, basePath);

            // Frontseite
            input.saveToFile(frontPath);
            // Both calls consume the same inflated stream in turn, so swapping them would swap
            // which file gets which image.
            input.saveToFile(backPath);

            input.close();
            inflaterInput.close();
            dataInput.close();
            outer.close();
        } catch (Exception e) {
            AppContext.printError(e);
        }
    }

    public static String getHighQualityImageUrl(String upc) {
        String result = null;

        // Returns null for a null upc or one shorter than two characters, because the first two
        // characters of the encoded upc form a path segment; "12345" yields ".../12/12345.dos".
        if (upc != null && upc.length() >= 2) {
            String safeUpc = Uri.encode(upc);
            result = String.format("http://www.disc-catalog.example/appdata/dvdpro/images/high_q/%s/%s.dos", new Object[] { safeUpc.substring(0, 2), safeUpc });
        }
        return result;
    }

    /**
     * Writes the inflated profile to the .doi path and a small header copy to "<doi path>.ifo",
     * then returns the .doi path, or null on IOException.
     */
    public static String saveIfo(byte[] data, String upc) {
        String result = null;

        try {
            String filePath = getDoiPath(upc);
            result = filePath;

            filePath = String.format("%s.ifo", new Object[] { filePath });
            checkInsideDir(result, AppContext.getOnlineProfilesDir());
            checkInsideDir(filePath, AppContext.getOnlineProfilesDir());
            // The .doi file is created before the payload header is parsed, so a malformed payload
            // can leave an empty or partial file.
            FileOutputStream stream = new FileOutputStream(result);

            ByteArrayInputStream outer = new ByteArrayInputStream(data);
            BinaryInputStream dataInput = new BinaryInputStream(outer);

            // Kopf
            short majorVersion = dataInput.readShort();
            // The two version values are kept only so they can be written to the .ifo file below.
            int minorVersion = dataInput.readInt();

            // Reserve
            dataInput.readInt();
            dataInput.readInt();

            // Skips a string after the reserved ints; everything after it is deflate-compressed
            // profile data copied into the .doi file.
            dataInput.readString();
            InflaterInputStream inflaterInput = new InflaterInputStream(dataInput);

            AppContext.copyStream(inflaterInput, stream);

            dataInput.close();
            outer.close();

            stream.close();

            // ifo Datei schreiben
            stream = new FileOutputStream(filePath);

            BinaryOutputStream output = new BinaryOutputStream(stream);

            // The .ifo file holds an int 0, then the short major version, then the int minor
            // version read above.
            output.writeInt(0);
            output.writeShort(majorVersion);
            output.writeInt(minorVersion);

            output.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Compares canonical paths, so "..", symlinks and redundant separators are resolved before the
     * check; throws IOException if the target is not strictly under baseDir.
     */
    private static void checkInsideDir(String path, String baseDir) throws IOException {
        File base = new File(baseDir, ".").getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // The trailing separator keeps a sibling directory with the same prefix from passing: base
        // "/data/img" does not accept "/data/img2/x.jpg".
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + path);
        }
    }

    public String getTrackCountText() {
        // A track count of 0 is shown as blank rather than "0".
        if (trackCount == 0) {
            return "";
        }
        return String.format("%d", new Object[] { trackCount });
    }

    public String getFormatName() {
        // Looks up a rating by the upc's parsed id suffix plus the three version bytes, and falls
        // back to the R.string.nr resource when none matches.
        com.fennevio.dvdprofiler.Model.sync.Rating rating = AppContext.getInstance2().searchSettings.findRating(DVDProfile.parseIdSuffix(upc), versionMajor, versionMinor, versionPatch);
        if (rating != null) {
            return rating.name;
        }
        return AppContext.getString2(R.string.nr);
    }

    public String getFormattedReleaseDate() {
        return AppContext.formatDate(releaseDate);
    }

    public String getRegionCodes() {
        // With regions {1, 4, 0} this yields the names for 1 and 4 joined by ", "; the first entry
        // is always included, even when it is 0.
        StringBuilder str = new StringBuilder();

        str.append(DVDProfile.getGenreName(this.regions[0]));

        if (regions[1] > 0) {
            str.append(", ");
            str.append(DVDProfile.getGenreName(regions[1]));
        }

        if (regions[2] > 0) {
            str.append(", ");
            str.append(DVDProfile.getGenreName(regions[2]));
        }

        return str.toString();
    }

    public int getRegionIcon() {
        // Region-coded records choose a glyph from three feature flags; all others share one fixed
        // drawable.
        if (isRegionCoded) {
            return DVDProfile.getBdRegionGlyph(hasSpecialFeatures, hasCommentary, hasSubtitles);
        }
        return R.drawable.glyph_dvdregion;
    }

    public String getRatingText() {
        // Empty for region-coded records; otherwise the text is built from all six feature flags.
        return isRegionCoded ? "" : DVDProfile.formatRegionCodes(hasSpecialFeatures, hasCommentary, hasSubtitles, hasDubbing, isWidescreen, isSealed);
    }

    public String getCollectionName() {
        return AppContext.getInstance2().searchSettings.getDescription(DVDProfile.parseIdSuffix(upc));
    }

    public String getDoiFile() {
        return DvdRecord.getDoiPath(upc);
    }

    public String getProfileUrl() {
        // Requires at least two characters like the other URL builders, even though only the whole
        // encoded upc is used.
        if (upc != null && upc.length() >= 2) {
            String safeUpc = Uri.encode(upc);
            return String.format("http://www.disc-catalog.example/dvdpro/iPhone/GetProfile.aspx?UPC=%s", new Object[] { safeUpc });
        }
        return null;
    }

    public String getCoverImageUrl() {
        if (upc != null && upc.length() >= 2) {
            String safeUpc = Uri.encode(upc);
            // The first two characters of the encoded upc form a directory, and "f" is appended to
            // the file name.
            return String.format("http://www.disc-catalog.example/mpimages/%s/%sf.jpg", new Object[] { safeUpc.substring(0, 2), safeUpc });
        }
        return null;
    }
}
