/*
 * Stand-in for the app's backend, which cannot be had: the REST API (apiv2/...), its media service
 * (image/..., video/...), its web pages (feedback, link/getForEntry) and the vendor's app-info file
 * (gg_version/info.json), as one HTTP server on 127.0.0.1 that routes by path only (any Host).
 * State is kept in memory; the fixed data are the files in stubs/backend/data/,
 * read relative to user.dir. Point the app at it with -Dgroeigids.base.url=http://127.0.0.1:PORT/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class StandInBackend implements HttpHandler {

    public static final class User {
        public final int id;
        public final String email;
        public String password;
        public boolean emailChangeRequested;
        public String agreedCondition;
        boolean hadChildren;

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    public static final class Child {
        public final int id, userId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        byte[] profile, cover;
        int profileVersion, coverVersion;

        Child(int id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    public static final class Entry {
        public final int id, childId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Image> images = new ArrayList<>();
        public byte[] video;
        boolean videoHorizontal;

        Entry(int id, int childId) {
            this.id = id;
            this.childId = childId;
        }
    }

    public static final class Image {
        public final int id;
        public final byte[] data;
        public final boolean horizontal;

        Image(int id, byte[] data, boolean horizontal) {
            this.id = id;
            this.data = data;
            this.horizontal = horizontal;
        }
    }

    public static final class Message {
        public final int userId, parentId, messageId, share;
        public final String sentDate, title, body;
        public boolean read;

        Message(int userId, String[] row) {
            this.userId = userId;
            parentId = Integer.parseInt(row[0]);
            messageId = Integer.parseInt(row[1]);
            share = Integer.parseInt(row[2]);
            sentDate = row[3];
            title = row[4];
            body = row[5];
        }
    }

    /** An answer other than 200: the status and a one-line JSON {"error": message}. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    private static final class Req {
        List<String> path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base, range;
    }

    private record Resp(int status, String type, byte[] body, String contentRange) {
    }

    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"");
    private static final Set<String> DATES = Set.of("birth_date", "pregnancy_start", "birth_date_estimate", "date");
    private static final List<String> CHILD_KEYS = List.of("name", "pregnancy", "nickname", "birth_date", "gender", "remark",
            "deceased", "pregnancy_start", "birth_date_estimate", "eye_color", "hair_color");
    private static final Map<String, String> TYPE_NAMES = Map.of("1", "Lengte en gewicht", "2", "Gebeurtenis", "3", "Mijlpaal",
            "4", "Kindergebit", "5", "Vaccinatie", "6", "Kinderziekte", "12", "Zwangerschap");

    private final Path data = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "data");
    private final Map<String, String> teeth, vaccines, sicknesses;
    private final Map<String, List<String[]>> bornGroups, unbornGroups;
    private final List<String[]> seedMessages;
    private final String[] condition;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Child> children = new LinkedHashMap<>();
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    /** The app-info answer; null serves data/info.json. A test sets a text naming the new app. */
    public volatile String appInfo;
    /** Requests whose path starts with this are dropped unanswered, as by a failing network; a test sets it. */
    public volatile String dropping;
    private int seq;
    private HttpServer server;
    private ExecutorService pool;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private StandInBackend() throws IOException {
        teeth = catalogue("teeth.txt");
        vaccines = catalogue("vaccines.txt");
        sicknesses = catalogue("sicknesses.txt");
        bornGroups = groups("milestones_born.txt");
        unbornGroups = groups("milestones_unborn.txt");
        seedMessages = rows("messages.txt");
        String text = Files.readString(data.resolve("conditions.txt"));
        String[] meta = text.substring(0, text.indexOf('\n')).split("\\|");
        condition = new String[] {meta[0], meta[1], meta[2], text.substring(text.indexOf('\n') + 1).trim()};
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend: -Dgroeigids.base.url=http://127.0.0.1:" + backend.port() + "/");
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static StandInBackend start(int port) throws IOException {
        StandInBackend backend = new StandInBackend();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend);
        backend.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.pool);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<Child> children() {
        return new ArrayList<>(children.values());
    }

    public synchronized List<Entry> entries() {
        return new ArrayList<>(entries.values());
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String drop = dropping;
        if (drop != null && ex.getRequestURI().getPath().startsWith(drop)) {
            ex.close();
            return;
        }
        Resp r;
        try {
            Req q = parse(ex);
            synchronized (this) {
                r = route(q);
            }
        } catch (Fail f) {
            r = new Resp(f.status, JSON, json(Map.of("error", f.getMessage())).getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            r = new Resp(400, JSON, json(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8), null);
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.contentRange != null) ex.getResponseHeaders().set("Content-Range", r.contentRange);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = new ArrayList<>(Arrays.asList(ex.getRequestURI().getPath().split("/")));
        q.path.removeIf(String::isEmpty);
        if (!q.path.isEmpty() && q.path.get(0).equals("apiv2")) q.path.remove(0);
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        q.range = ex.getRequestHeaders().getFirst("Range");
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, q);
        else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), q.p);
        return q;
    }

    /** Query strings and urlencoded bodies; a second '?' (a query appended to a query) also separates. */
    private static void form(String raw, Map<String, String> into) {
        for (String pair : raw.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Req q) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Fail(400, "multipart without boundary");
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2; // the first one may open the body
        while (at >= -2) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start), head = indexOf(body, blank, start);
            if (next < 0) next = body.length; // a body cut off before its closing delimiter keeps its last part
            if (head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) q.files.put(name.group(1), content);
                else q.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private Resp route(Req q) throws IOException {
        List<String> p = q.path;
        String key = p.isEmpty() ? "" : p.size() == 1 ? p.get(0) : p.get(0) + "/" + p.get(1);
        User u;
        Child c;
        Entry e;
        switch (key) {
            case "user/register": {
                String email = email(q.p.get("user_email")), password = q.p.get("user_password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                    throw new Fail(400, "user_email and user_password are required");
                }
                if (byEmail(email) != null) throw new Fail(409, "user exists");
                u = new User(++seq, email, password);
                users.put(u.id, u);
                for (String[] row : seedMessages) messages.add(new Message(u.id, row));
                return ok(obj("user_id", u.id));
            }
            case "user/login":
                u = byEmail(email(q.p.get("user_email")));
                if (u == null || !u.password.equals(q.p.get("user_password"))) throw new Fail(401, "invalid e-mail or password");
                return ok(obj("user_id", u.id, "tst", token(u)));
            case "user/logout":
                user(q);
                tokens.remove(q.p.get("tst"));
                return ok(true);
            case "user/forgotPw":
                if (byEmail(arg(q, 2)) == null) throw new Fail(404, "unknown e-mail");
                return ok(true);
            case "user/changeProfile":
                u = user(q);
                if (!u.email.equalsIgnoreCase(email(q.p.get("old_email"))) || !u.password.equals(q.p.get("old_pw"))) {
                    throw new Fail(403, "wrong e-mail or password");
                }
                if (q.p.get("new_pw") != null && !q.p.get("new_pw").isEmpty()) u.password = q.p.get("new_pw");
                return ok(obj("tst", token(u)));
            case "user/requestEmailChange":
                user(q).emailChangeRequested = true;
                return ok(true);
            case "user/getChildren": {
                User owner = pathUser(q);
                List<Object> list = children.values().stream().filter(x -> x.userId == owner.id).map(x -> childJson(x, q.base)).collect(Collectors.toList());
                return list.isEmpty() && !owner.hadChildren ? new Resp(204, null, new byte[0], null) : ok(list);
            }
            case "kind/register":
            case "pregnancy/register":
                u = user(q);
                c = new Child(++seq, u.id);
                store(c.fields, q.p);
                c.fields.put("pregnancy", key.startsWith("kind") ? "0" : "1");
                if (!key.startsWith("kind")) c.fields.put("name", "");
                c.fields.put("deceased", "0");
                c.fields.putIfAbsent("remark", "");
                c.fields.putIfAbsent("nickname", "");
                children.put(c.id, c);
                u.hadChildren = true;
                return ok(obj("child_id", c.id));
            case "kind/edit":
            case "pregnancy/edit":
                c = child(q, arg(q, 2));
                store(c.fields, q.p);
                if (key.startsWith("kind")) c.fields.put("pregnancy", "0");
                return ok(obj("child_id", c.id));
            case "kind/unregister":
            case "pregnancy/unregister": {
                Child gone = child(q, arg(q, 2));
                children.remove(gone.id);
                entries.values().removeIf(x -> x.childId == gone.id);
                return ok(true);
            }
            case "kind/postEntry":
                c = child(q, arg(q, 2));
                e = new Entry(++seq, c.id);
                fill(e, c, q);
                entries.put(e.id, e);
                return ok(e.id);
            case "kind/editEntry":
                e = entry(q, arg(q, 2));
                fill(e, children.get(e.childId), q);
                return ok(e.id);
            case "kind/deleteEntry":
                entries.remove(entry(q, arg(q, 2)).id);
                return ok(true);
            case "kind/getChildrenTimeline": {
                User owner = pathUser(q);
                return ok(entries.values().stream().filter(x -> children.get(x.childId).userId == owner.id)
                        .sorted(Comparator.comparing((Entry x) -> String.valueOf(x.fields.get("date"))).thenComparing(x -> x.id).reversed())
                        .map(x -> entryJson(x, q.base)).collect(Collectors.toList()));
            }
            case "kind/getpdf":
                c = child(q, arg(q, 2));
                return ok(obj("url", q.base + "pdf/getbooks/" + c.id + "@" + Integer.toHexString(Arrays.hashCode(booklet(c))) + ".pdf"));
            case "pdf/getbooks":
                return new Resp(200, "application/pdf", booklet(child(q, arg(q, 2).split("@")[0])), null);
            case "tooth/getall":
                return ok(catalogueJson(q, teeth, "tooth_id"));
            case "vaccin/getall":
                return ok(catalogueJson(q, vaccines, "vaccin_id"));
            case "sickness/getall":
                return ok(catalogueJson(q, sicknesses, "sickness_id"));
            case "milestone2/getAllAssocChild": {
                Child ch = child(q, arg(q, 2));
                Set<String> reached = entries.values().stream().filter(x -> x.childId == ch.id && "3".equals(x.fields.get("type")))
                        .map(x -> x.fields.get("type_id")).collect(Collectors.toSet());
                List<Object> groups = new ArrayList<>();
                ("1".equals(p.size() > 3 ? p.get(3) : "0") ? unbornGroups : bornGroups).forEach((title, rows) -> groups.add(obj("title", title,
                        "contents", rows.stream().map(r -> obj("milestone_id", Integer.parseInt(r[0]), "name", r[1], "description", r[2],
                                "checked", reached.contains(r[0]) ? "1" : "0")).collect(Collectors.toList()))));
                return ok(groups);
            }
            case "link/getForEntry": {
                e = entry(q, arg(q, 2));
                String[] d = describe(e);
                String[] milestone = milestone(e.fields.get("type_id"));
                return html("<h1>" + esc(d[0]) + "</h1><h2>" + esc(d[1]) + "</h2>"
                        + ("3".equals(e.fields.get("type")) && milestone != null ? "<p>" + esc(milestone[2]) + "</p>" : "")
                        + "<p>" + esc(e.fields.get("date")) + " (" + esc(age(children.get(e.childId), e.fields.get("date"))) + ")</p>"
                        + "<p>" + esc(e.fields.get("remark")) + "</p>");
            }
            case "message/getMessages": {
                User owner = user(q);
                return ok(messages.stream().filter(m -> m.userId == owner.id).map(m -> obj("notification_id", 0, "child_id", 0,
                        "message_parent_id", m.parentId, "message_id", m.messageId, "title", m.title, "body", m.body,
                        "sent_date", m.sentDate, "read", m.read ? 1 : 0, "share_enabled", m.share)).collect(Collectors.toList()));
            }
            case "message/markRead":
            case "message/deleteMessage": {
                User owner = user(q);
                int parent = num(arg(q, 2));
                List<Message> found = messages.stream().filter(m -> m.userId == owner.id && m.parentId == parent).collect(Collectors.toList());
                if (found.isEmpty()) throw new Fail(404, "no such message");
                if (key.endsWith("markRead")) found.forEach(m -> m.read = true);
                else messages.removeAll(found);
                return ok(true);
            }
            case "condition":
                return ok(obj("condition_id", Integer.parseInt(condition[0]), "version", condition[1], "publish_date", condition[2], "body", condition[3]));
            case "condition/check":
                return ok(obj("agreed", condition[0].equals(user(q).agreedCondition)));
            case "condition/respond":
                u = user(q);
                if ("1".equals(q.p.get("agreed"))) u.agreedCondition = q.p.get("condition_id");
                else if ("0".equals(q.p.get("agreed"))) u.agreedCondition = null;
                return ok(obj("agreed", condition[0].equals(u.agreedCondition)));
            case "gg_version/info.json":
                return new Resp(200, JSON, appInfo != null ? appInfo.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(data.resolve("info.json")), null);
            case "feedback":
                return html("<h1>Contact</h1><p>Vragen of opmerkingen? Mail naar feedback@example.org.</p>");
            default:
                return media(q, key);
        }
    }

    private Resp media(Req q, String key) {
        Entry e;
        Child c;
        switch (key) {
            case "image/postImage": {
                e = entry(q, arg(q, 2));
                byte[] bytes = upload(q, "image");
                boolean horizontal = true;
                try {
                    java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                    horizontal = img == null || img.getWidth() >= img.getHeight();
                } catch (IOException ignored) {
                    // not decodable: kept as landscape
                }
                Image image = new Image(++seq, bytes, horizontal);
                e.images.add(image);
                return ok(obj("entry_image_id", image.id, "url", q.base + "image/get/" + image.id));
            }
            case "image/deleteImage": {
                int id = num(arg(q, 2));
                for (Entry x : entries.values()) {
                    for (Image i : x.images) {
                        if (i.id == id) {
                            entry(q, String.valueOf(x.id)).images.remove(i);
                            return ok(true);
                        }
                    }
                }
                throw new Fail(404, "no such image");
            }
            case "image/get": {
                int id = num(arg(q, 2));
                for (Entry x : entries.values()) for (Image i : x.images) if (i.id == id) return image(i.data);
                throw new Fail(404, "no such image");
            }
            case "image/postProfileImage":
            case "image/postCoverImage":
                c = child(q, arg(q, 2));
                byte[] bytes = upload(q, "image");
                if (key.endsWith("ProfileImage")) {
                    c.profile = bytes;
                    c.profileVersion++;
                } else {
                    c.cover = bytes;
                    c.coverVersion++;
                }
                return ok(obj("child_id", c.id, "url", childJson(c, q.base).get(key.endsWith("ProfileImage") ? "profile_photo" : "cover_photo")));
            case "image/getProfileImage":
            case "image/getCoverImage":
                c = children.get(num(arg(q, 2)));
                byte[] picture = c == null ? null : key.endsWith("ProfileImage") ? c.profile : c.cover;
                if (picture == null) throw new Fail(404, "no such picture");
                return image(picture);
            case "image/getVideoThumb":
                e = entries.get(num(arg(q, 2)));
                if (e == null || e.video == null) throw new Fail(404, "no such video");
                return image(Render.videoThumb(e.videoHorizontal));
            case "image/getChildCurve": {
                c = children.get(num(arg(q, 2)));
                if (c == null) throw new Fail(404, "no such child");
                String type = arg(q, 3);
                LocalDate birth = date(c.fields.get("birth_date"));
                List<double[]> points = new ArrayList<>();
                for (Entry x : timeline(c.id)) {
                    LocalDate at = date(x.fields.get("date"));
                    double length = number(x.fields.get("length")), weight = number(x.fields.get("weight"));
                    double value = type.startsWith("weight") ? weight : type.startsWith("bmi") ? weight / 1000 / Math.pow(length / 100, 2) : length;
                    if (!"1".equals(x.fields.get("type")) || at == null || Double.isNaN(value) || Double.isInfinite(value)) continue;
                    points.add(new double[] {birth == null ? at.toEpochDay() : ChronoUnit.DAYS.between(birth, at), value});
                }
                return image(Render.curve(points));
            }
            case "image/getteethimage": {
                c = children.get(num(arg(q, 2)));
                if (c == null) throw new Fail(404, "no such child");
                List<String> ids = new ArrayList<>(teeth.keySet());
                Map<Integer, String> states = new HashMap<>();
                for (Entry x : timeline(c.id)) {
                    int at = ids.indexOf(x.fields.get("type_id"));
                    if ("4".equals(x.fields.get("type")) && at >= 0) states.put(at, "change".equals(x.fields.get("event")) ? "change" : "through");
                }
                return image(Render.teeth(ids.size(), states));
            }
            case "video/post":
                e = entry(q, arg(q, 2));
                e.video = upload(q, "video");
                e.videoHorizontal = videoHorizontal(e.video);
                return ok(obj("entry_id", e.id));
            case "video/delete":
                entry(q, arg(q, 2)).video = null;
                return ok(true);
            case "video/getShareUrl":
                e = entry(q, arg(q, 2));
                if (e.video == null) throw new Fail(404, "no video");
                return ok(obj("share_url", q.base + "video/get/" + e.id));
            case "video/get": {
                e = entries.get(num(arg(q, 2)));
                if (e == null || e.video == null) throw new Fail(404, "no such video");
                int n = e.video.length;
                Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(q.range == null ? "" : q.range.trim());
                if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) return new Resp(200, "video/mp4", e.video, null);
                long from = m.group(1).isEmpty() ? n - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1));
                long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
                if (from < 0 || from > to) return new Resp(416, "video/mp4", new byte[0], "bytes */" + n);
                return new Resp(206, "video/mp4", Arrays.copyOfRange(e.video, (int) from, (int) to + 1), "bytes " + from + "-" + to + "/" + n);
            }
            default:
                throw new Fail(404, "no such path: /" + String.join("/", q.path));
        }
    }

    private User user(Req q) {
        Integer id = tokens.get(q.p.get("tst"));
        if (id == null || !users.containsKey(id)) throw new Fail(401, "not logged in");
        return users.get(id);
    }

    private User pathUser(Req q) {
        User u = user(q);
        if (num(arg(q, 2)) != u.id) throw new Fail(403, "another user");
        return u;
    }

    private Child child(Req q, String id) {
        User u = user(q);
        Child c = children.get(num(id));
        if (c == null || c.userId != u.id) throw new Fail(404, "no such child");
        return c;
    }

    private Entry entry(Req q, String id) {
        Entry e = entries.get(num(id));
        if (e == null) throw new Fail(404, "no such entry");
        child(q, String.valueOf(e.childId));
        return e;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private String token(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private static String arg(Req q, int i) {
        if (q.path.size() <= i) throw new Fail(404, "missing path part " + i);
        return q.path.get(i);
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            throw new Fail(404, "not found: " + id);
        }
    }

    private static byte[] upload(Req q, String part) {
        byte[] bytes = q.files.get(part);
        if (bytes == null) throw new Fail(400, "no file part '" + part + "'");
        return bytes;
    }

    /** The posted e-mail, form-decoded once like every field, without surrounding blanks. */
    private static String email(String raw) {
        return raw == null ? null : raw.trim();
    }

    /** Stores the posted fields, dates as yyyy-MM-dd, a birth_time that isn't HHmm as null. */
    private static void store(Map<String, String> fields, Map<String, String> posted) {
        posted.forEach((k, v) -> {
            if (k.equals("tst") || k.equals("user_id") || k.equals("child_id")) return;
            LocalDate d = DATES.contains(k) ? date(v) : null;
            fields.put(k, d != null ? d.toString() : DATES.contains(k) || k.equals("birth_time") && !v.matches("\\d{4}") ? null : v);
        });
    }

    private static void fill(Entry e, Child c, Req q) {
        Map<String, String> fields = new LinkedHashMap<>();
        store(fields, q.p);
        fields.put("type", String.valueOf(Integer.parseInt(fields.getOrDefault("type", "12").trim())));
        fields.putIfAbsent("pregnancy", "1".equals(c.fields.get("pregnancy")) ? "1" : "0");
        e.fields.clear();
        e.fields.putAll(fields);
    }

    private static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Age of a born child at the date, else the week of pregnancy (from its start or 280 days before the due date). */
    private static String age(Child c, String when) {
        LocalDate at = when == null || date(when) == null ? LocalDate.now() : date(when), birth = date(c.fields.get("birth_date"));
        if ("0".equals(c.fields.get("pregnancy")) && birth != null && !at.isBefore(birth)) {
            Period p = Period.between(birth, at);
            if (p.getYears() > 0) return p.getYears() + " jaar" + (p.getMonths() == 0 ? "" : ", " + p.getMonths() + (p.getMonths() == 1 ? " maand" : " maanden"));
            if (p.getMonths() > 0) return p.getMonths() + (p.getMonths() == 1 ? " maand" : " maanden");
            return p.getDays() + (p.getDays() == 1 ? " dag" : " dagen");
        }
        LocalDate start = date(c.fields.get("pregnancy_start")), due = date(c.fields.get("birth_date_estimate"));
        if (start == null) start = due != null ? due.minusDays(280) : birth != null ? birth.minusDays(280) : null;
        return start == null ? "" : ChronoUnit.WEEKS.between(start, at) + " weken zwanger";
    }

    private Map<String, Object> childJson(Child c, String base) {
        Map<String, Object> o = obj("child_id", c.id, "child_age", age(c, null));
        CHILD_KEYS.forEach(k -> o.put(k, c.fields.get(k)));
        c.fields.forEach(o::putIfAbsent);
        o.put("profile_photo", c.profile == null ? null : base + "image/getProfileImage/" + c.id + "/" + c.profileVersion);
        o.put("cover_photo", c.cover == null ? null : base + "image/getCoverImage/" + c.id + "/" + c.coverVersion);
        return o;
    }

    private Map<String, Object> entryJson(Entry e, String base) {
        Map<String, String> f = e.fields;
        String type = f.get("type"), id = f.get("type_id");
        Map<String, Object> o = obj("entry_id", e.id, "child_id", e.childId, "type", Integer.parseInt(type), "date", f.get("date"),
                "child_age", age(children.get(e.childId), f.get("date")), "pregnancy", f.get("pregnancy"), "remark", f.get("remark"));
        switch (type) {
            case "1" -> o.putAll(obj("length", f.get("length"), "weight", f.get("weight")));
            case "2" -> o.put("remark_title", f.get("title"));
            case "3" -> o.putAll(obj("milestone_id", id == null || !id.matches("\\d+") ? null : Integer.parseInt(id),
                    "title", milestone(id) == null ? null : milestone(id)[1]));
            case "4" -> o.putAll(obj("tooth", teeth.get(id), "event", f.get("event")));
            case "5" -> o.put("vaccin", vaccines.get(id));
            case "6" -> o.putAll(obj("ziekte", sicknesses.get(id), "date_out", null));
            default -> { }
        }
        o.put("has_video", e.video == null ? 0 : 1);
        if (e.video != null) o.put("video", obj("horizontal", e.videoHorizontal ? 1 : 0));
        o.put("has_images", e.images.size());
        o.put("images", e.images.stream().map(i -> obj("entry_image_id", i.id, "favorite", "false", "url", base + "image/get/" + i.id,
                "horizontal", i.horizontal ? 1 : 0)).collect(Collectors.toList()));
        return o;
    }

    /** The entry's kind and what it is about (measurement, title, milestone, tooth, vaccine or sickness). */
    private String[] describe(Entry e) {
        Map<String, String> f = e.fields;
        String id = f.get("type_id"), type = f.get("type");
        String about = switch (type) {
            case "1" -> f.get("length") + " cm, " + f.get("weight") + " gram";
            case "2" -> f.get("title");
            case "3" -> milestone(id) == null ? null : milestone(id)[1];
            case "4" -> teeth.get(id) + ("change".equals(f.get("event")) ? " (gewisseld)" : " (doorgekomen)");
            case "5" -> vaccines.get(id);
            case "6" -> sicknesses.get(id);
            default -> "";
        };
        return new String[] {TYPE_NAMES.getOrDefault(type, "Bericht"), about == null ? "" : about};
    }

    private String[] milestone(String id) {
        for (Map<String, List<String[]>> groups : List.of(bornGroups, unbornGroups)) {
            for (List<String[]> rows : groups.values()) for (String[] r : rows) if (r[0].equals(id)) return r;
        }
        return null;
    }

    private List<Entry> timeline(int childId) {
        return entries.values().stream().filter(x -> x.childId == childId)
                .sorted(Comparator.comparing((Entry x) -> String.valueOf(x.fields.get("date"))).thenComparing(x -> x.id)).collect(Collectors.toList());
    }

    private byte[] booklet(Child c) {
        Map<String, String> f = c.fields;
        List<String> lines = new ArrayList<>();
        boolean born = "0".equals(f.get("pregnancy"));
        lines.add(born ? "Boekje van " + f.get("name") : "Boekje van de zwangerschap");
        if (born) lines.add("Geboren: " + text(f.get("birth_date")) + " " + text(f.get("birth_time")) + " " + text(f.get("birth_place")));
        else lines.add("Uitgerekend: " + text(f.get("birth_date_estimate")));
        lines.add("Leeftijd: " + age(c, null));
        for (String parent : List.of("parent1", "parent2")) {
            String name = (text(f.get(parent + "_first_name")) + " " + text(f.get(parent + "_middle_name")) + " " + text(f.get(parent + "_last_name"))).trim();
            if (!name.isEmpty()) lines.add("Ouder: " + name.replaceAll(" +", " "));
        }
        lines.add("");
        for (Entry e : timeline(c.id)) {
            String[] d = describe(e);
            String remark = text(e.fields.get("remark"));
            lines.add(text(e.fields.get("date")) + "  " + d[0] + ": " + d[1] + (remark.isEmpty() ? "" : " - " + remark));
        }
        return Render.pdf(lines);
    }

    private List<Object> catalogueJson(Req q, Map<String, String> catalogue, String idKey) {
        user(q);
        return catalogue.entrySet().stream().map(x -> obj(idKey, Integer.parseInt(x.getKey()), "name", x.getValue())).collect(Collectors.toList());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return text(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Resp html(String body) {
        return new Resp(200, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), null);
    }

    private static Resp image(byte[] bytes) {
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Resp(200, png ? "image/png" : "image/jpeg", bytes, null);
    }

    private static Resp ok(Object result) {
        return new Resp(200, JSON, json(obj("result", result)).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** One-line JSON of maps, collections, numbers, booleans, strings and null. */
    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map<?, ?> map) {
            map.forEach((k, v) -> sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(k))).append(':').append(json(v)));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection<?> list) {
            list.forEach(v -> sb.append(sb.length() == 0 ? "[" : ",").append(json(v)));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** Orientation from the first video track header ('tkhd': width, height, and a 90 degree turn in its matrix). */
    private static boolean videoHorizontal(byte[] v) {
        byte[] tkhd = "tkhd".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(v, tkhd, 4); i >= 4; i = indexOf(v, tkhd, i + 4)) {
            int end = i - 4 + intAt(v, i - 4);
            if (end > v.length || end - 44 < i) continue;
            int width = intAt(v, end - 8) >>> 16, height = intAt(v, end - 4) >>> 16;
            if (width > 0 && height > 0) return intAt(v, end - 44) == 0 ? height >= width : width >= height;
        }
        return true;
    }

    private static int intAt(byte[] b, int i) {
        return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | b[i + 3] & 255;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8).stream().filter(l -> !l.isBlank())
                .map(l -> l.split("\\|", -1)).collect(Collectors.toList());
    }

    private Map<String, String> catalogue(String file) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String[] r : rows(file)) m.put(r[0], r[1]);
        return m;
    }

    /** Lines "# title" open a group; the lines under it are "id|name|description". */
    private Map<String, List<String[]>> groups(String file) throws IOException {
        Map<String, List<String[]>> m = new LinkedHashMap<>();
        List<String[]> current = null;
        for (String[] r : rows(file)) {
            if (r[0].startsWith("# ")) m.put(r[0].substring(2).trim(), current = new ArrayList<>());
            else if (current != null) current.add(r);
        }
        return m;
    }
}
