/*
 * Stand-in for the desktop program (the Wi-Fi sync peer), a whole host program that can't be had.
 * A small HTTP server on 127.0.0.1 that speaks the binary protocol CollectionSync builds (request:
 * int 6, int 2, "1.0", command ordinal, session id, payload; reply: result ordinal, payload),
 * checks the password it was started with, serves the collection kept in its folder (written with
 * the app's own writer classes) and applies what the app sends, so that the next sync reflects it.
 */
package standin.desktop;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategoryStore;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTagList;
import com.fennevio.dvdprofiler.Model.Collection.DisplaySettings;
import com.fennevio.dvdprofiler.Model.Collection.ItemRecordList;
import com.fennevio.dvdprofiler.Model.DVD.DVDEvent;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.AdultRating;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.DVDEventType;
import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

public class DesktopStandIn {
    private final File dir;
    private final String password;
    private final HttpServer server;
    /** session id -> [token, "in" once signed in] */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** Every command received, in order. */
    public final List<SyncCommand> received = java.util.Collections.synchronizedList(new ArrayList<SyncCommand>());

    private DesktopStandIn(int port, File dir, String password) throws IOException {
        this.dir = dir;
        this.password = password;
        new File(dir, "Profiles").mkdirs();
        new File(dir, "Images").mkdirs();
        if (!file("CollectionCategories.dat").exists()) new CollectionCategoryStore().save(path("CollectionCategories.dat"));
        if (!file("CustomGenres.dat").exists()) new CollectionTagList().saveToFile(path("CustomGenres.dat"));
        if (!file("Users.dat").exists()) new DVDUserManager().saveToFile(path("Users.dat"));
        if (!file("Retailers.dat").exists()) new CollectionItemList().saveToFile(path("Retailers.dat"));
        if (!file("Excluded.dat").exists()) new ItemRecordList().saveToFile(path("Excluded.dat"));
        // Its localities, as a desktop program sends them: the app's own raw list (copied beside this class by the pom).
        if (!file("Localities.xod").exists()) Files.copy(DesktopStandIn.class.getResourceAsStream("localities.xml"), file("Localities.xod").toPath());
        // The tag list: a count, then the tags (none here).
        if (!file("TagList.dat").exists()) Files.write(file("TagList.dat").toPath(), new byte[4]);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Serves the collection in dir on 127.0.0.1:port (0: a free port); sign-in needs the password. */
    public static DesktopStandIn start(int port, File dir, String password) throws IOException {
        return new DesktopStandIn(port, dir, password);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a profile of the given type with a front and a back cover of size w x h. */
    public synchronized void addProfile(String upc, String title, CollectionType type, int w, int h) throws IOException {
        DVDProfile profile = new DVDProfile();
        profile.profileId = upc;
        profile.title = title;
        profile.collectionType = type;
        profile.saveToFile(doi(upc));
        writeCover(upc + "f.jpg", w, h, Color.BLUE);
        writeCover(upc + "b.jpg", w, h, Color.ORANGE);
    }

    public synchronized void addUser(String firstName, String lastName) throws IOException {
        DVDUserManager users = users();
        DVDUser user = new DVDUser();
        user.firstName = firstName;
        user.lastName = lastName;
        users.users.add(user);
        users.saveToFile(path("Users.dat"));
    }

    public synchronized void addRetailer(String name) {
        CollectionItemList retailers = retailers();
        CollectionItem item = new CollectionItem();
        item.name = name;
        item.id = retailers.entries.size();
        retailers.entries.add(item);
        retailers.saveToFile(path("Retailers.dat"));
    }

    /** Adds a profile the caller filled (genres, rating, dates, box set...), with covers of size w x h. */
    public synchronized void addProfile(DVDProfile profile, int w, int h) throws IOException {
        profile.saveToFile(doi(profile.profileId));
        writeCover(profile.profileId + "f.jpg", w, h, Color.BLUE);
        writeCover(profile.profileId + "b.jpg", w, h, Color.ORANGE);
    }

    /**
     * Sets the desktop's parental control, kept with its display settings (the defaults of
     * DisplaySettings) in DesktopConfig.dat, in the layout DisplaySettings.readFromStream reads.
     */
    public synchronized void setParentalControl(String password, boolean enabled, boolean excludeAdultGenre,
            AdultRating limit) throws IOException {
        DisplaySettings d = new DisplaySettings();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        out.writeInt(2);
        for (boolean b : new boolean[] { d.showCoverArt, d.showBoxSet, d.showLanguages, d.showRuntime,
                d.showRating, d.showNotes, d.showPersonalNotes })
            out.writeBoolean(b);
        out.writeByte(d.titleFormat.ordinal());
        out.writeByte(d.editionFormat.ordinal());
        out.writeByte(d.castNameFormat.ordinal());
        out.writeString(AppContext.md5Of(password.toUpperCase()));
        out.writeBoolean(enabled);
        out.writeBoolean(excludeAdultGenre);
        out.writeByte(limit.ordinal());
        out.close();
        Files.write(file("DesktopConfig.dat").toPath(), bytes.toByteArray());
    }

    /** The profile as the desktop holds it, or null. */
    public synchronized DVDProfile profile(String upc) {
        if (!new File(doi(upc)).exists()) return null;
        DVDProfile profile = new DVDProfile();
        profile.loadProfile(doi(upc), true);
        return profile;
    }

    public synchronized List<String> upcs() {
        List<String> upcs = new ArrayList<>();
        for (String name : new File(dir, "Profiles").list())
            upcs.add(name.replace(".doi", ""));
        return upcs;
    }

    public synchronized DVDUserManager users() throws IOException {
        DVDUserManager users = new DVDUserManager();
        users.loadFromFile(path("Users.dat"));
        return users;
    }

    public synchronized CollectionItemList retailers() {
        CollectionItemList retailers = new CollectionItemList();
        retailers.loadFromFile(path("Retailers.dat"));
        return retailers;
    }

    /** The cover file the desktop holds for "<upc>f.jpg" or "<upc>b.jpg". */
    public File cover(String name) {
        return new File(dir, "Images/" + name);
    }

    private File file(String name) {
        return new File(dir, name);
    }

    private String path(String name) {
        return file(name).toString();
    }

    private String doi(String upc) {
        return path("Profiles/" + upc + ".doi");
    }

    private void writeCover(String name, int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, "jpg", cover(name));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            BinaryOutputStream out = new BinaryOutputStream(bytes);
            answer(new BinaryInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())), out);
            out.close();
            reply = bytes.toByteArray();
        } catch (Exception e) {
            // Anything it can't read or apply, an unknown command included, is a general error.
            e.printStackTrace();
            reply = new byte[] { (byte) SyncServerResult.ssrGeneralError.ordinal(), 0, 0, 0 };
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    private synchronized void answer(BinaryInputStream in, BinaryOutputStream out) throws Exception {
        if (in.readInt() != 6 || in.readInt() != 2 || !in.readString().equals("1.0")) {
            out.writeInt(SyncServerResult.ssrVersionMissmatch.ordinal());
            return;
        }
        SyncCommand command = SyncCommand.values()[in.readInt()];
        String[] session = sessions.get(in.readString());
        received.add(command);
        if (command == SyncCommand.sccInitSignIn) {
            String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
            sessions.put(id, new String[] { token, "" });
            out.writeInt(SyncServerResult.ssrOK.ordinal());
            out.writeString(id);
            out.writeString(token);
            return;
        }
        if (session == null || (command != SyncCommand.sccSignIn && session[1].isEmpty())) {
            out.writeInt(SyncServerResult.ssrInvalidSessionKey.ordinal());
            return;
        }
        out.writeInt(SyncServerResult.ssrOK.ordinal());
        switch (command) {
            case sccSignIn:
                // signIn sends Base64 "user;password", autoLogin the MD5 of "token;password".
                String proof = in.readString();
                String plain = new String(Base64.getMimeDecoder().decode(proof), StandardCharsets.ISO_8859_1);
                boolean ok = plain.substring(plain.indexOf(';') + 1).equals(password)
                        || proof.equals(AppContext.md5Of(session[0] + ";" + password));
                session[1] = ok ? "in" : "";
                out.writeInt((ok ? SignInResult.ssirOKReadWrite : SignInResult.ssirWrongPassword).ordinal());
                if (ok) out.writeString(dir.getName());
                break;
            case sccSignOut:
                sessions.values().remove(session);
                break;
            case sccGetCollectionCategoryList:
                out.write(read("CollectionCategories.dat"));
                break;
            case sccGetTagList:
                out.write(read("TagList.dat"));
                break;
            case sccGetCustomGenreList:
                out.write(read("CustomGenres.dat"));
                break;
            case sccGetCustomMediaTypesMobile:
                in.readInt();
                in.readInt();
                out.write(read("CustomMediaTypes.dat"));
                break;
            case sccGetLocalityList:
                out.write(deflate(read("Localities.xod")));
                break;
            case sccGetDesktopConfig:
                out.write(deflate(read("DesktopConfig.dat")));
                break;
            case sccGetUsers:
                List<DVDUser> users = users().users;
                out.writeInt(users.size());
                for (DVDUser user : users) {
                    out.writeString(user.imageName);
                    user.write(out);
                }
                break;
            case sccGetRetailersFull:
                List<CollectionItem> retailers = retailers().entries;
                out.writeInt(retailers.size());
                for (CollectionItem item : retailers)
                    item.writeToStream(out);
                break;
            case sccGetCollListBasicHash:
                out.writeString("");
                List<String> upcs = upcs();
                out.writeInt(upcs.size());
                for (String upc : upcs) {
                    out.writeString(upc);
                    out.writeString(hash(upc));
                    out.writeDate(imageDate(upc));
                }
                ItemRecordList excluded = new ItemRecordList();
                excluded.loadFromFile(path("Excluded.dat"));
                excluded.writeToStream(out);
                break;
            case sccGetCollListBasic:
                List<String> wanted = readUpcs(in);
                out.writeInt(wanted.size());
                out.writeString("");
                for (String upc : wanted) {
                    profile(upc).writeProfile(out);
                    out.writeString(hash(upc));
                    out.writeDate(imageDate(upc));
                }
                break;
            case sccGetDVDs:
                for (String upc : readUpcs(in)) {
                    byte[] doi = Files.readAllBytes(new File(doi(upc)).toPath());
                    out.writeInt(doi.length);
                    out.write(doi);
                    out.writeString(hash(upc));
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeInt(0);
                    for (int i = 0; i < 5; i++) out.writeBoolean(false);
                    out.writeFloat(0);
                    out.writeFloat(0);
                    out.writeDate(imageDate(upc));
                    out.writeString("");
                    out.writeInt(0);
                }
                break;
            case sccGetCoverImages:
                int w = in.readInt(), h = in.readInt();
                in.readByte();
                int files = in.readInt();
                for (int i = 0; i < files; i++) {
                    File cover = cover(in.readString());
                    byte[] image = cover.exists() ? scaled(cover, w, h) : new byte[0];
                    out.writeInt(image.length);
                    out.write(image);
                    out.writeDate(cover.exists() ? new Date(cover.lastModified()) : AppContext.getEpochDate());
                }
                break;
            case sccSetDVD:
                in.readBoolean();
                in.readBoolean();
                in.readInt();
                in.readInt();
                DVDProfile sent = new DVDProfile();
                sent.readProfile(in, false, true);
                if (sent.profileId == null || sent.profileId.isEmpty()) throw new IOException("no id");
                sent.saveToFile(doi(sent.profileId));
                break;
            case sccSetDVDCovers:
                String coverUpc = in.readString();
                Files.write(cover(coverUpc + "f.jpg").toPath(), in.readNBytes(in.readInt()));
                Files.write(cover(coverUpc + "b.jpg").toPath(), in.readNBytes(in.readInt()));
                break;
            case sccRemoveDVD:
                String removed = in.readString();
                new File(doi(removed)).delete();
                cover(removed + "f.jpg").delete();
                cover(removed + "b.jpg").delete();
                break;
            case sccSetUser:
                setUser(in);
                break;
            case sccSetRetailer:
                CollectionItemList list = retailers();
                list.entries.remove(list.findByName(in.readString()));
                CollectionItem item = new CollectionItem();
                item.name = in.readString();
                item.sortName = in.readString();
                item.ownership = in.readString();
                for (CollectionItem other : list.entries) item.id = Math.max(item.id, other.id + 1);
                if (!item.name.isEmpty()) list.entries.add(item);
                list.saveToFile(path("Retailers.dat"));
                break;
            case sccGetNextManualID:
                int n = 1;
                while (new File(doi("M" + n)).exists()) n++;
                out.writeString("M" + n);
                break;
            case sccStartMobileSync:
            case sccEndMobileSync:
                break;
            case sccSetReview:
            case sccSetNotes:
            case sccSetDisc:
            case sccSetDueDate:
            case sccAddUserEventMobile:
                String upc = in.readString();
                DVDProfile profile = profile(upc);
                if (profile == null) throw new IOException("no profile " + upc);
                apply(command, profile, in);
                profile.saveToFile(doi(upc));
                break;
            default:
                throw new IOException("unknown command " + command);
        }
    }

    private void apply(SyncCommand command, DVDProfile profile, BinaryInputStream in) throws IOException {
        switch (command) {
            case sccSetReview:
                profile.filmRating = (short) in.readInt();
                profile.videoRating = (short) in.readInt();
                profile.audioRating = (short) in.readInt();
                profile.extrasRating = (short) in.readInt();
                break;
            case sccSetNotes:
                profile.notes = in.readString();
                break;
            case sccSetDisc:
                int index = in.readShort();
                if (in.readBoolean()) {
                    if (index < profile.discs.size()) profile.discs.remove(index);
                    break;
                }
                while (profile.discs.size() <= index) profile.discs.add(new DVDStorage());
                DVDStorage disc = profile.discs.get(index);
                disc.roomName = in.readString();
                disc.shelfName = in.readString();
                disc.shelf = in.readString();
                disc.slot = in.readString();
                break;
            case sccSetDueDate:
                profile.loanedDue = in.readDate();
                break;
            default:
                DVDEventType type = DVDEventType.values()[in.readByte()];
                Date date = in.readDate();
                String note = in.readString();
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    DVDEvent event = new DVDEvent();
                    event.eventType = type;
                    event.setUser(in.readString(), in.readString());
                    event.date = date;
                    event.note = note;
                    profile.events.add(event);
                }
        }
    }

    /** Blank: remove the old user; no old name: add; else replace the old user. */
    private void setUser(BinaryInputStream in) throws Exception {
        boolean blank = in.readBoolean();
        DVDUserManager users = users();
        DVDUser old = users.findUser(in.readString(), in.readString());
        if (old != null) users.users.remove(old);
        if (!blank) {
            DVDUser user = new DVDUser();
            user.read(in);
            users.users.add(user);
        }
        users.saveToFile(path("Users.dat"));
    }

    private List<String> readUpcs(BinaryInputStream in) throws IOException {
        List<String> upcs = new ArrayList<>();
        for (int i = in.readInt(); i > 0; i--) upcs.add(in.readString());
        return upcs;
    }

    private String hash(String upc) throws IOException {
        return AppContext.md5Hex(Files.readAllBytes(new File(doi(upc)).toPath()));
    }

    /** The front cover's time, or the empty date when there is none. */
    private Date imageDate(String upc) {
        File front = cover(upc + "f.jpg");
        return front.exists() ? new Date(front.lastModified()) : AppContext.getEpochDate();
    }

    private byte[] read(String name) throws IOException {
        File f = file(name);
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
        deflater.write(data);
        deflater.close();
        return bytes.toByteArray();
    }

    /** The cover scaled down to fit w x h, as the app asks for its image size. */
    private static byte[] scaled(File cover, int w, int h) throws IOException {
        BufferedImage image = ImageIO.read(cover);
        double scale = Math.min(1.0, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
        BufferedImage out = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Runs it by hand: port, folder, password. */
    public static void main(String[] args) throws Exception {
        // Outside the app the readers and writers still take their charset from an AppContext.
        java.lang.reflect.Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new AppContext());
        start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("Desktop stand-in on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
