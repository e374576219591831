/*
 * Stand-in for the online service, a server that can't be had here. A small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the requests the app builds: sign-in and
 * account data, collection upload and download (Synchronize.aspx, Login.aspx), profile updates
 * (GetProfileUpdates.aspx), profile and image downloads (.doi, .dos, GetProfile.aspx, cover
 * thumbnails), UPC / title searches and the weekly upcoming list (iPhoneUpcoming.aspx), trailer
 * and link look-ups, and the localities file. It holds its data in a folder, written and read
 * with the app's own classes, and answers from what it holds and what it was sent. The app is
 * pointed at it with the preference ServiceUrl (see README).
 */
package standin.online;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.DVD.AudioInfo;
import com.fennevio.dvdprofiler.Model.DVD.CastCredit;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ProfileField;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class OnlineServiceStandIn {
    /** Profiles per upload batch, and per batch of profile files, that the service asks for. */
    private static final int BATCH_SIZE = 40;
    private static final int PROFILE_BATCH_SIZE = 10;

    private final HttpServer server;
    private final File dir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Profiles whose files the last upload lacks, per account, until its last batch. */
    private final Map<String, List<String>> wanted = new HashMap<String, List<String>>();

    /** One profile of an account's online collection. */
    private static class Entry {
        String id;
        String profileHash = "";
        String personalHash = "";
        String fileHash = "";
        Date date = new Date();
    }

    private OnlineServiceStandIn(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    /** Starts the service on 127.0.0.1 at the given port (0 = a free one), its data in dir. */
    public static OnlineServiceStandIn start(int port, File dir) throws IOException {
        new File(dir, "catalog").mkdirs();
        new File(dir, "accounts").mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final OnlineServiceStandIn service = new OnlineServiceStandIn(server, dir);
        server.createContext("/", service::handle);
        server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's preference ServiceUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Method and path (with query) of every request answered so far. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public synchronized void addAccount(String user, String password) throws IOException {
        byte[] token = new byte[12];
        new SecureRandom().nextBytes(token);
        Properties p = new Properties();
        p.setProperty("password", password);
        p.setProperty("token", AppContext.toHex(token));
        File account = accountDir(user);
        account.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(account, "account.properties"))) {
            p.store(out, user);
        }
    }

    /**
     * Puts a profile in the service's catalog (searches, profile downloads, updates), with its covers.
     * The app's writer leaves out the catalog fields it reads only from the service; the cast,
     * crew, features and audio tracks are added before DVD_END as DVDProfile.readProfile reads them.
     */
    public synchronized void addProfile(DVDProfile profile, byte[] front, byte[] back) throws IOException {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        profile.writeProfile(new BinaryOutputStream(written));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        out.write(written.toByteArray(), 0, written.size() - 2); // all but DVD_END
        // CastCredit.parseCredit: first"middle"last"role, then credit order, display name and the
        // voice and uncredited flags, each after 0xFF ('~' stands for '"' in the names)
        for (CastCredit c : profile.cast) {
            writeField(out, ProfileField.DVD_Actor, c.firstName.replace('"', '~') + "\"\"" + c.lastName.replace('"', '~')
                    + "\"" + c.getRole() + "\u00ff" + c.creditOrder + "\u00ff" + c.displayName + "\u00ffFF");
        }
        // CrewCredit.parseCrewLine: first"last"department"job"middle, then credit order, display
        // name and job title, each after 0xFF
        for (CrewCredit c : profile.crew) {
            writeField(out, ProfileField.DVD_Crew, c.firstName.replace('"', '~') + "\"" + c.lastName.replace('"', '~')
                    + "\"" + c.departmentCode + "\"" + c.jobCode + "\"\u00ff" + c.creditOrder + "\u00ff" + c.displayName
                    + "\u00ff" + c.getJobTitle());
        }
        ProfileField[] features = { ProfileField.DVD_FeatureSceneAccess, ProfileField.DVD_FeatureGame,
                ProfileField.DVD_FeatureDVDROMContent, ProfileField.DVD_FeatureDigitalCopy, ProfileField.DVD_FeatureMultiAngle,
                ProfileField.DVD_FeatureTrailer, ProfileField.DVD_FeatureDeletedScenes, ProfileField.DVD_FeatureMakingOf,
                ProfileField.DVD_FeatureProductionNotes, ProfileField.DVD_FeatureStoryboardComps,
                ProfileField.DVD_FeaturePhotoGallery, ProfileField.DVD_FeatureInterviews, ProfileField.DVD_FeatureClosedCaptioned,
                ProfileField.DVD_FeatureTHX, ProfileField.DVD_FeatureMusicVideos, ProfileField.DVD_FeatureBloopers,
                ProfileField.DVD_FeaturePIP, ProfileField.DVD_FeatureBonusTrailers, ProfileField.DVD_FeatureBDLive };
        boolean[] has = { profile.hasSceneAccess, profile.hasGame, profile.hasDvdRomContent, profile.hasDigitalCopy,
                profile.hasMultiAngle, profile.hasTrailer, profile.hasDeletedScenes, profile.hasMakingOf,
                profile.hasProductionNotes, profile.hasStoryboards, profile.hasPhotoGallery, profile.hasInterviews,
                profile.hasClosedCaptions, profile.hasThx, profile.hasMusicVideos, profile.hasBloopers, profile.hasPip,
                profile.hasBonusTrailers, profile.hasBluRayLive };
        for (int i = 0; i < features.length; i++) {
            writeField(out, features[i], has[i] ? "True" : "False");
        }
        // AudioInfo.parseTokens: language;format;channel
        for (AudioInfo a : profile.audioTracks) {
            writeField(out, ProfileField.DVD_AudioTrack, a.languageCode + ";" + a.formatCode + ";" + a.channelCode);
        }
        out.writeShort(ProfileField.DVD_END.ordinal());
        out.close();
        Files.write(catalogFile(profile.profileId, ".doi").toPath(), bytes.toByteArray());
        if (front != null) Files.write(catalogFile(profile.profileId, "f.jpg").toPath(), front);
        if (back != null) Files.write(catalogFile(profile.profileId, "b.jpg").toPath(), back);
    }

    private static void writeField(BinaryOutputStream out, ProfileField field, String text) throws IOException {
        out.writeShort(field.ordinal());
        out.writeString(text);
    }

    /** The video id the trailer look-up answers for a catalog profile. */
    public synchronized void setTrailer(String profileId, String videoId) throws IOException {
        Files.write(catalogFile(profileId, ".trailer").toPath(), videoId.getBytes("UTF-8"));
    }

    /** Puts a catalog profile in an account's online collection, as an upload from elsewhere would. */
    public synchronized void addToCollection(String user, String profileId, CollectionType type) throws IOException {
        DVDProfile profile = catalogProfile(profileId);
        profile.collectionType = type;
        ByteArrayOutputStream summary = new ByteArrayOutputStream();
        BinaryOutputStream writer = new BinaryOutputStream(summary);
        profile.writeSummary(writer);
        writer.close();
        byte[] shared = sharedRecord(profileId);
        Map<String, Entry> index = readIndex(user);
        Entry e = new Entry();
        e.id = profileId;
        e.profileHash = e.fileHash = AppContext.md5Hex(shared);
        e.personalHash = AppContext.md5Hex(summary.toByteArray());
        index.put(profileId, e);
        Files.write(profileFile(user, profileId, ".doi").toPath(), shared);
        Files.write(profileFile(user, profileId, ".p").toPath(), summary.toByteArray());
        writeIndex(user, index, new Date());
    }

    /** The account's online collection: each profile as the app would load it (profile, then personal data). */
    public synchronized Map<String, DVDProfile> getCollection(String user) throws IOException {
        Map<String, DVDProfile> result = new LinkedHashMap<String, DVDProfile>();
        for (String id : readIndex(user).keySet()) {
            DVDProfile profile = new DVDProfile();
            File doi = profileFile(user, id, ".doi");
            if (doi.exists()) profile.loadProfile(doi.getPath(), false);
            try (FileInputStream in = new FileInputStream(profileFile(user, id, ".p"))) {
                profile.readProfile(new BinaryInputStream(in), false, false);
            }
            result.put(id, profile);
        }
        return result;
    }

    /** The date of the account's last completed upload, or null. */
    public synchronized Date getLastUpload(String user) throws IOException {
        File f = new File(accountDir(user), "index.dat");
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            return new BinaryInputStream(in).readDate();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq).toLowerCase(Locale.US), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        try {
            synchronized (this) {
                reply = answer(path, params, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = null;
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
        if (reply != null && reply.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private byte[] answer(String path, Map<String, String> params, byte[] body) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("Synchronize.aspx") || name.equals("Login.aspx")) {
            return synchronize(new BinaryInputStream(new ByteArrayInputStream(body)));
        } else if (name.equals("GetProfileUpdates.aspx")) {
            return profileUpdates(new BinaryInputStream(new ByteArrayInputStream(body)));
        } else if (name.equals("iPhoneUpcoming.aspx")) {
            return search(params);
        } else if (name.equals("GetProfile.aspx")) {
            return onlineProfile(params.get("upc"));
        } else if (name.equals("TrailersInset.aspx")) {
            File f = catalogFile(params.get("id"), ".trailer");
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } else if (name.equals("localities.xod")) {
            File f = new File(dir, "localities.xod");
            return f.exists() ? Files.readAllBytes(f.toPath()) : null;
        } else if (path.contains("/data/") && name.endsWith(".doi")) {
            return catalogFile(stripEnd(name, 4), ".doi").exists() ? sharedRecord(stripEnd(name, 4)) : null;
        } else if (path.contains("/high_q/") && name.endsWith(".dos")) {
            return images(stripEnd(name, 4));
        } else if (path.startsWith("/mpimages/") && name.endsWith("f.jpg")) {
            File f = catalogFile(stripEnd(name, 5), "f.jpg");
            return f.exists() ? Files.readAllBytes(f.toPath()) : null;
        } else if (path.startsWith("/linksxml/") && name.endsWith(".xml")) {
            if (!catalogFile(stripEnd(name, 4), ".doi").exists()) return null;
            String links = catalogProfile(stripEnd(name, 4)).customLinks;
            return (links.length() > 0 ? links : "<CustomLinks></CustomLinks>").getBytes("UTF-8");
        }
        return null;
    }

    /** Synchronize.aspx / Login.aspx: int 3, the request type, the sign-in header, then its body. */
    private byte[] synchronize(BinaryInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        in.readInt();
        int type = in.readInt();
        if (type == 0) {
            Properties account = account(in.readCompactString());
            if (account == null) {
                out.writeInt(1);
            } else {
                out.writeInt(0);
                out.writeCompactString(account.getProperty("token"));
            }
            return bytes.toByteArray();
        }
        String token = in.readCompactString();
        String key = in.readCompactString();
        in.readCompactString();
        String user = userWithToken(token);
        // The app proves the password as sha1(sha1(password) + token), hashed its own way.
        if (user == null || !key.equals(AppContext.sha1OfEncoded(AppContext.sha1OfEncoded(account(user).getProperty("password")) + token))) {
            out.writeInt(1);
            return bytes.toByteArray();
        }
        switch (type) {
        case 1:
            out.writeInt(0);
            writeAccountData(user, out);
            break;
        case 5:
            receiveList(user, inflate(in), out);
            break;
        case 6:
            receiveProfiles(user, inflate(in));
            out.writeInt(0);
            break;
        case 7:
            out.writeInt(0);
            sendProfiles(user, in, out);
            break;
        case 8:
            Files.write(new File(accountDir(user), "categories.dat").toPath(), readAll(new InflaterInputStream(in)));
            out.writeInt(0);
            break;
        case 9:
            File categories = new File(accountDir(user), "categories.dat");
            if (categories.exists()) {
                out.writeInt(0);
                out.write(deflate(Files.readAllBytes(categories.toPath())));
            } else {
                out.writeInt(1);
            }
            break;
        default:
            out.writeInt(2);
        }
        out.close();
        return bytes.toByteArray();
    }

    /** Type 1: the account's online collection with its counts, categories and profile hashes. */
    private void writeAccountData(String user, BinaryOutputStream out) throws IOException {
        out.writeBoolean(true);
        Date lastUpload = getLastUpload(user);
        if (lastUpload == null) {
            out.writeDouble(0);
            return;
        }
        out.writeDouble(1);
        out.writeDate(lastUpload);
        out.writeCompactString(user);
        out.writeCompactString("");
        Map<String, Entry> index = readIndex(user);
        Map<String, CollectionType> types = new HashMap<String, CollectionType>();
        int[] counts = new int[CollectionType.values().length];
        for (String id : index.keySet()) {
            DVDProfile personal = new DVDProfile();
            try (FileInputStream in = new FileInputStream(profileFile(user, id, ".p"))) {
                personal.readProfile(new BinaryInputStream(in), false, true);
            }
            types.put(id, personal.collectionType);
            counts[personal.collectionType.ordinal()]++;
        }
        out.writeInt(index.size());
        out.writeInt(counts[CollectionType.CollectionTypeOwned.ordinal()]);
        out.writeInt(counts[CollectionType.CollectionTypeOrdered.ordinal()]);
        out.writeInt(counts[CollectionType.CollectionTypeWishList.ordinal()]);
        List<CollectionCategory> custom = customCategories(user);
        out.writeInt(custom.size());
        for (CollectionCategory category : custom) {
            out.writeCompactString(category.label);
            out.writeByte(category.type.ordinal());
            out.writeBoolean(category.showWishList);
            out.writeInt(counts[category.type.ordinal()]);
        }
        for (Entry e : index.values()) {
            out.writeCompactString(e.id);
            out.writeByte(types.get(e.id).ordinal());
            out.writeCompactString(e.profileHash);
            out.writeCompactString(e.personalHash);
            out.writeDate(e.date);
        }
        out.writeCompactString("");
    }

    /** The custom categories of the account's uploaded category store (the built-in ones have fixed types). */
    private List<CollectionCategory> customCategories(String user) throws IOException {
        List<CollectionCategory> result = new ArrayList<CollectionCategory>();
        File f = new File(accountDir(user), "categories.dat");
        if (f.exists()) {
            try (FileInputStream file = new FileInputStream(f)) {
                BinaryInputStream in = new BinaryInputStream(file);
                if (in.readInt() == 1) {
                    in.readBoolean();
                    in.readBoolean();
                    in.readBoolean();
                    for (int n = in.readInt(); n > 0; n--) {
                        CollectionCategory category = new CollectionCategory();
                        category.readFrom(in);
                        result.add(category);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Type 5: one batch of the uploaded list (id, removed flag, personal hash, profile hash,
     * personal data). The last batch is answered with the profiles whose files the service lacks.
     */
    private void receiveList(String user, BinaryInputStream in, BinaryOutputStream out) throws IOException {
        in.readCompactString();
        in.readCompactString();
        boolean last = in.readBoolean();
        Map<String, Entry> index = readIndex(user);
        List<String> missing = wanted.get(user);
        if (missing == null) wanted.put(user, missing = new ArrayList<String>());
        for (int n = in.readShort(); n > 0; n--) {
            String id = in.readCompactString();
            if (in.readBoolean()) {
                index.remove(id);
                profileFile(user, id, ".doi").delete();
                profileFile(user, id, ".p").delete();
                continue;
            }
            Entry e = index.get(id);
            if (e == null) index.put(id, e = new Entry());
            e.id = id;
            e.personalHash = in.readCompactString();
            e.profileHash = in.readCompactString();
            e.date = new Date();
            Files.write(profileFile(user, id, ".p").toPath(), readAll(in.readSubStream()));
            if (!e.profileHash.equals(e.fileHash) && !missing.contains(id)) missing.add(id);
        }
        writeIndex(user, index, last ? new Date() : getLastUpload(user));
        out.writeInt(0);
        out.writeInt(BATCH_SIZE);
        if (last) {
            out.writeInt(PROFILE_BATCH_SIZE);
            out.writeInt(missing.size());
            for (String id : missing) {
                out.writeCompactString(id);
            }
            wanted.remove(user);
        }
    }

    /** Type 6: profile files (hash, length, profile record without personal fields). */
    private void receiveProfiles(String user, BinaryInputStream in) throws IOException {
        Map<String, Entry> index = readIndex(user);
        for (int n = in.readInt(); n > 0; n--) {
            String hash = in.readCompactString();
            byte[] record = new byte[in.readInt()];
            in.readFully(record);
            BinaryInputStream header = new BinaryInputStream(new ByteArrayInputStream(record));
            header.readByte();
            header.readByte();
            String id = header.readString();
            Entry e = index.get(id);
            if (e == null) continue;
            e.fileHash = hash;
            Files.write(profileFile(user, id, ".doi").toPath(), record);
        }
        writeIndex(user, index, getLastUpload(user));
    }

    /** Type 7: the asked profiles, each its profile record and its personal data, deflated. */
    private void sendProfiles(String user, BinaryInputStream in, BinaryOutputStream out) throws IOException {
        List<String> ids = new ArrayList<String>();
        for (int n = in.readInt(); n > 0; n--) {
            String id = in.readCompactString();
            if (profileFile(user, id, ".doi").exists() && profileFile(user, id, ".p").exists()) ids.add(id);
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        BinaryOutputStream writer = new BinaryOutputStream(plain);
        writer.writeInt(ids.size());
        for (String id : ids) {
            for (String ext : new String[] { ".doi", ".p" }) {
                byte[] data = Files.readAllBytes(profileFile(user, id, ext).toPath());
                writer.writeInt(data.length);
                writer.write(data);
            }
        }
        writer.close();
        out.write(deflate(plain.toByteArray()));
    }

    /** GetProfileUpdates.aspx: int 0, the ids; answers version and image hash of those in the catalog. */
    private byte[] profileUpdates(BinaryInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            String id = in.readCompactString();
            if (!catalogFile(id, ".doi").exists()) continue;
            out.writeCompactString(id);
            out.writeInt(catalogProfile(id).onlineProfileVersion);
            out.writeInt(imageHash(id));
        }
        out.writeCompactString("");
        out.close();
        return bytes.toByteArray();
    }

    /** iPhoneUpcoming.aspx: by UPC, by title, or the week from ShowDate; [1][record] per match, then 0. */
    private byte[] search(Map<String, String> params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        String locality = params.containsKey("localityid") ? params.get("localityid") : params.get("l");
        int localityId = locality == null ? -1 : Integer.parseInt(locality);
        String media = params.containsKey("mediatype") ? params.get("mediatype") : params.get("mt");
        int mediaType = media == null ? 0 : Integer.parseInt(media);
        Date weekStart = null;
        if (params.containsKey("showdate")) {
            try {
                weekStart = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(params.get("showdate"));
            } catch (java.text.ParseException e) {
                return null;
            }
        }
        File[] files = new File(dir, "catalog").listFiles();
        List<String> ids = new ArrayList<String>();
        for (File f : files) {
            if (f.getName().endsWith(".doi")) ids.add(stripEnd(f.getName(), 4));
        }
        Collections.sort(ids);
        for (String id : ids) {
            DVDProfile p = catalogProfile(id);
            boolean match;
            if (params.containsKey("upc")) {
                match = id.equals(params.get("upc")) || id.startsWith(params.get("upc") + ".");
            } else if (params.containsKey("t")) {
                String title = p.title.toLowerCase(Locale.US);
                String wanted = params.get("t").toLowerCase(Locale.US);
                match = "1".equals(params.get("sm")) ? title.contains(wanted) : title.startsWith(wanted);
            } else {
                long start = weekStart == null ? 0 : weekStart.getTime();
                match = p.releaseDate.getTime() >= start && p.releaseDate.getTime() < start + 7L * 24 * 3600 * 1000;
            }
            match &= localityId < 0 || DVDProfile.parseIdSuffix(id) == localityId;
            match &= mediaType == 0 || (mediaType == 1 ? p.hasDvd : p.hasBluRay);
            if (match) {
                out.writeByte(1);
                writeRecord(p, out);
            }
        }
        out.writeByte(0);
        out.close();
        return bytes.toByteArray();
    }

    /** One search result, in the order DvdRecord(BinaryInputStream) reads it. */
    private void writeRecord(DVDProfile p, BinaryOutputStream out) throws IOException {
        out.writeCompactString(p.profileId);
        out.writeString(p.title);
        out.writeInt(p.runningTime);
        out.writeByte(p.genres[0]);
        out.writeByte(p.genres[1]);
        out.writeByte(p.genres[2]);
        out.writeByte(p.ratingSystem);
        out.writeByte(p.ratingAge);
        out.writeByte(p.ratingVariant);
        out.writeFloat(p.filmRating);
        // user review counts (liked, not liked), review scores + 1 (0 = none) and price: not held
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeByte((p.hasDvd ? 0x1 : 0) | (p.hasBluRay ? 0x4 : 0));
        boolean[] regions = p.hasBluRay
                ? new boolean[] { p.bdRegionA, p.bdRegionB, p.bdRegionC, false, false, false }
                : new boolean[] { p.dvdRegion1, p.dvdRegion2, p.dvdRegion3, p.dvdRegion4, p.dvdRegion5, p.dvdRegion6 };
        for (boolean region : regions) {
            out.writeBoolean(region);
        }
        out.writeShort(p.productionYear);
        out.writeCompactString(p.releaseDate.getTime() == AppContext.getEpochDate().getTime() ? "" : AppContext.formatDateUs(p.releaseDate));
    }

    /** GetProfile.aspx: short version, int flags, two reserved ints, the name, then the zlib profile. */
    private byte[] onlineProfile(String id) throws IOException {
        if (id == null || !catalogFile(id, ".doi").exists()) return null;
        DVDProfile p = catalogProfile(id);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        out.writeShort(p.onlineProfileVersion);
        out.writeInt(p.fileFlags);
        out.writeInt(0);
        out.writeInt(0);
        out.writeString(id + ".doi");
        out.write(deflate(Files.readAllBytes(catalogFile(id, ".doi").toPath())));
        out.close();
        return bytes.toByteArray();
    }

    /** .dos: int length, the name, then zlib of [int length, front][int length, back]. */
    private byte[] images(String id) throws IOException {
        File front = catalogFile(id, "f.jpg");
        File back = catalogFile(id, "b.jpg");
        if (!front.exists() && !back.exists()) return null;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        BinaryOutputStream writer = new BinaryOutputStream(plain);
        for (File f : new File[] { front, back }) {
            byte[] data = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
            writer.writeInt(data.length);
            writer.write(data);
        }
        writer.close();
        byte[] packed = deflate(plain.toByteArray());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        out.writeInt(packed.length);
        out.writeString(id + ".dos");
        out.write(packed);
        out.close();
        return bytes.toByteArray();
    }

    private int imageHash(String id) throws IOException {
        CRC32 crc = new CRC32();
        for (String ext : new String[] { "f.jpg", "b.jpg" }) {
            File f = catalogFile(id, ext);
            if (f.exists()) crc.update(Files.readAllBytes(f.toPath()));
        }
        return (int) (crc.getValue() & 0x7FFFFFFF);
    }

    /** A catalog profile without the personal fields, as DVDProfile.copyRecords writes it. */
    private byte[] sharedRecord(String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        try (FileInputStream in = new FileInputStream(catalogFile(id, ".doi"))) {
            DVDProfile.copyRecords(new BinaryInputStream(in), out);
        }
        out.close();
        return bytes.toByteArray();
    }

    private DVDProfile catalogProfile(String id) throws IOException {
        File f = catalogFile(id, ".doi");
        if (!f.exists()) throw new IOException("not in the catalog: " + id);
        DVDProfile p = new DVDProfile();
        p.loadProfile(f.getPath(), false);
        return p;
    }

    private Map<String, Entry> readIndex(String user) throws IOException {
        Map<String, Entry> index = new LinkedHashMap<String, Entry>();
        File f = new File(accountDir(user), "index.dat");
        if (f.exists()) {
            try (FileInputStream file = new FileInputStream(f)) {
                BinaryInputStream in = new BinaryInputStream(file);
                in.readDate();
                for (int n = in.readInt(); n > 0; n--) {
                    Entry e = new Entry();
                    e.id = in.readCompactString();
                    e.profileHash = in.readCompactString();
                    e.personalHash = in.readCompactString();
                    e.fileHash = in.readCompactString();
                    e.date = in.readDate();
                    index.put(e.id, e);
                }
            }
        }
        return index;
    }

    /** index.dat: the date of the last completed upload, then the profiles; none is written before one. */
    private void writeIndex(String user, Map<String, Entry> index, Date lastUpload) throws IOException {
        if (lastUpload == null && index.isEmpty()) return;
        try (FileOutputStream file = new FileOutputStream(new File(accountDir(user), "index.dat"))) {
            BinaryOutputStream out = new BinaryOutputStream(file);
            out.writeDate(lastUpload == null ? new Date() : lastUpload);
            out.writeInt(index.size());
            for (Entry e : index.values()) {
                out.writeCompactString(e.id);
                out.writeCompactString(e.profileHash);
                out.writeCompactString(e.personalHash);
                out.writeCompactString(e.fileHash);
                out.writeDate(e.date);
            }
            out.flush();
        }
    }

    private Properties account(String user) throws IOException {
        File f = new File(accountDir(user), "account.properties");
        if (!f.exists()) return null;
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private String userWithToken(String token) throws IOException {
        for (File f : new File(dir, "accounts").listFiles()) {
            String user = URLDecoder.decode(f.getName(), "UTF-8");
            Properties p = account(user);
            if (p != null && p.getProperty("token").equals(token)) return user;
        }
        return null;
    }

    private File accountDir(String user) throws IOException {
        return new File(new File(dir, "accounts"), URLEncoder.encode(user, "UTF-8"));
    }

    private File profileFile(String user, String id, String ext) throws IOException {
        File profiles = new File(accountDir(user), "profiles");
        profiles.mkdirs();
        return new File(profiles, URLEncoder.encode(id, "UTF-8") + ext);
    }

    private File catalogFile(String id, String ext) throws IOException {
        return new File(new File(dir, "catalog"), URLEncoder.encode(id == null ? "" : id, "UTF-8") + ext);
    }

    private static String stripEnd(String s, int n) {
        return s.substring(0, s.length() - n);
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AppContext.copyStream(in, bytes);
        return bytes.toByteArray();
    }

    private static BinaryInputStream inflate(BinaryInputStream in) throws IOException {
        return new BinaryInputStream(new ByteArrayInputStream(readAll(new InflaterInputStream(in))));
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Runs the service by hand: port (0 = a free one), data folder, and accounts as user:password.
     * Class path: the app's classes and the android-all jar (see README).
     */
    public static void main(String[] args) throws Exception {
        if (AppContext.getInstance2() == null) {
            // The app's readers take their charset from the app context, which the app makes at
            // its start; outside the app an empty one serves.
            Field instance = AppContext.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, new AppContext());
        }
        OnlineServiceStandIn service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "online-standin"));
        for (int i = 2; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            service.addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        System.out.println("Online service stand-in at " + service.getUrl() + " (set the app's ServiceUrl to it)");
    }
}
