package com.welrera.pablo.pasos.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN: a small working replacement for the app's web service (https://app.example:5000),
 * for local runs and tests. Plain JDK HTTP server on 127.0.0.1 keeping everything in memory:
 * rooms, climbers, problems with their two images, climbs, comments, favourites and push ids.
 * Its contract is read off logica/PasosWSConnector and the dto.ws classes.
 *
 * Run:   java -cp gson.jar:classes com.welrera.pablo.pasos.stubs.server.PasosServer [port]
 * Tests: PasosServer s = new PasosServer(0).start(); ... s.getBaseUrl() ...; s.stop();
 *
 * GET answers JSON (404 when the thing asked for does not exist, which the connector turns
 * into null). POST takes form-urlencoded or multipart/form-data fields and answers
 * {"result":"ok"} or {"result":"error"}. The climber behind a POST is the "sub" claim of the
 * unsigned JWT-shaped id token sent as "token".
 */
public class PasosServer {

    public static final int DEFAULT_PORT = 5000;
    /** Date pattern of the connector's Gson (12 hour clock, US AM/PM). */
    private static final String DATE_PATTERN = "d/M/yy hh:mm a";

    private static class Room { int id; String name; int nameSeq; }
    private static class Climber { String id, username, pushToken, language; Integer room; }
    private static class Climb { int tries; Date date; }
    private static class Comment { String climber, text; Date date; }
    private static class Image { byte[] data; String type; }
    private static class Problem {
        int id, room;
        String name, difficulty, creator, image, rawImage; // image/rawImage: keys into images
        Date created;
        JsonArray holds = new JsonArray();
        boolean invalid;
        final Map<String, Climb> climbs = new LinkedHashMap<>();   // climber id -> climb
        final List<Comment> comments = new ArrayList<>();
        final LinkedHashSet<String> favs = new LinkedHashSet<>();  // climber ids
    }

    private final Map<Integer, Room> rooms = new TreeMap<>();
    private final Map<String, Climber> climbers = new LinkedHashMap<>();
    private final Map<Integer, Problem> problems = new TreeMap<>();
    private final Map<String, Image> images = new HashMap<>();
    private int nextRoomId = 1, nextProblemId = 1, nextImageId = 1;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
    private final int requestedPort;
    private HttpServer server;
    private volatile int port = -1;
    private ExecutorService executor;

    public PasosServer() { this(DEFAULT_PORT); }

    /** @param port port on 127.0.0.1; 0 takes a free one (see getPort()) */
    public PasosServer(int port) { this.requestedPort = port; }

    public synchronized PasosServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "pasos-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The port actually bound (useful after new PasosServer(0)); -1 before start(). */
    public int getPort() { return port; }

    /** e.g. "http://127.0.0.1:5000", without a trailing slash */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PasosServer s = new PasosServer(port).start();
        System.out.println("Pasos stand-in web service on " + s.getBaseUrl() + " (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String[] p = segments(ex.getRequestURI().getRawPath());
            Object res;
            if ("GET".equals(ex.getRequestMethod())) {
                res = p.length == 0 ? null : get(p);
            } else if ("POST".equals(ex.getRequestMethod()) && p.length == 1) {
                Map<String, String> fields = new HashMap<>();
                Map<String, Image> files = new HashMap<>();
                readBody(ex, fields, files);
                res = post(p[0], fields, files);
            } else {
                res = null;
            }
            if (res == null) {
                code = 404;
                out = error().toString().getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof Image) {
                type = ((Image) res).type;
                out = ((Image) res).data;
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = error().toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String[] segments(String rawPath) {
        List<String> list = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) list.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return list.toArray(new String[0]);
    }

    private static void readBody(HttpExchange ex, Map<String, String> fields, Map<String, Image> files)
            throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), fields, files);
        } else {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]+)");

    /** Field values are read as UTF-8 (the app pre-converts them with Utils.convertStringToUTF8). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, Image> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int he = indexOf(body, headEnd, start);
            if (he < 0 || he > next) { pos = next; continue; }
            String headers = new String(body, start, he - start, StandardCharsets.ISO_8859_1);
            int cs = he + headEnd.length, ce = next;
            if (ce - 2 >= cs && body[ce - 2] == '\r' && body[ce - 1] == '\n') ce -= 2;
            Matcher n = NAME.matcher(headers);
            if (n.find()) {
                byte[] content = java.util.Arrays.copyOfRange(body, cs, Math.max(cs, ce));
                if (FILENAME.matcher(headers).find()) {
                    Image img = new Image();
                    img.data = content;
                    Matcher t = PART_TYPE.matcher(headers);
                    img.type = t.find() ? t.group(1).trim() : "image/jpeg";
                    if (img.type.startsWith("application/octet-stream")) img.type = "image/jpeg";
                    files.put(n.group(1), img);
                } else {
                    fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- GET

    private synchronized Object get(String[] p) {
        switch (p[0]) {
            case "boulderrooms": {
                if (p.length != 1) return null;
                JsonArray a = new JsonArray();
                for (Room r : rooms.values()) a.add(roomJson(r));
                return a;
            }
            case "climbersroom": {
                Room r = p.length == 2 ? find(rooms, p[1]) : null;
                if (r == null) return null;
                JsonArray a = new JsonArray();
                climbers.values().stream().filter(c -> c.room != null && c.room == r.id)
                        .sorted(Comparator.comparing(c -> c.username.toLowerCase(Locale.ROOT)))
                        .forEach(c -> a.add(climberJson(c)));
                return a;
            }
            case "boulderproblems": { // /{roomid}/{climberid}[/all]
                boolean all = p.length == 4 && "all".equals(p[3]);
                Room r = p.length == 3 || all ? find(rooms, p[1]) : null;
                if (r == null) return null;
                JsonArray a = new JsonArray();
                for (Problem b : newestFirst()) {
                    if (b.room == r.id && (all || !b.invalid)) a.add(problemJson(b, p[2]));
                }
                return a;
            }
            case "climberclimbs":
            case "climbercreations": { // /{climberid}/{viewerid}
                if (p.length != 3 || !climbers.containsKey(p[1])) return null;
                boolean climbs = "climberclimbs".equals(p[0]);
                JsonArray a = new JsonArray();
                for (Problem b : newestFirst()) {
                    if (climbs ? b.climbs.containsKey(p[1]) : p[1].equals(b.creator)) a.add(problemJson(b, p[2]));
                }
                return a;
            }
            case "climber": {
                Climber c = p.length == 2 ? climbers.get(p[1]) : null;
                return c == null ? null : climberJson(c);
            }
            case "boulderproblem": {
                Problem b = p.length == 3 ? find(problems, p[1]) : null;
                return b == null ? null : problemJson(b, p[2]);
            }
            case "generateproblemname": {
                Room r = p.length == 2 ? find(rooms, p[1]) : null;
                if (r == null) return null;
                String name;
                do {
                    name = r.name + " #" + (++r.nameSeq);
                } while (nameTaken(r.id, name));
                JsonObject o = new JsonObject();
                o.addProperty("problemname", name);
                return o;
            }
            case "images":
                return p.length == 2 ? images.get(p[1]) : null;
            default:
                return null;
        }
    }

    private boolean nameTaken(int roomId, String name) {
        for (Problem b : problems.values()) if (b.room == roomId && name.equalsIgnoreCase(b.name)) return true;
        return false;
    }

    private List<Problem> newestFirst() {
        List<Problem> list = new ArrayList<>(problems.values());
        list.sort((a, b) -> b.id - a.id);
        return list;
    }

    // ---------------------------------------------------------------- POST

    private synchronized JsonObject post(String action, Map<String, String> f, Map<String, Image> files) {
        String sub = subject(f.get("token"));
        if ("addclimber".equals(action)) {
            String username = trimmed(f.get("username"));
            if (sub == null || username == null) return error();
            Climber c = climbers.computeIfAbsent(sub, k -> new Climber());
            c.id = sub;
            c.username = username;
            return ok();
        }
        Climber me = sub == null ? null : climbers.get(sub);
        Problem b = find(problems, f.get("boulderid"));
        switch (action) {
            case "updateclimber": {
                if (me == null) return error();
                String username = trimmed(f.get("username"));
                if (f.containsKey("defaultroom_id")) {
                    Room r = find(rooms, f.get("defaultroom_id"));
                    if (r == null) return error();
                    me.room = r.id;
                }
                if (username != null) me.username = username;
                return ok();
            }
            case "addboulderroom": {
                String name = f.get("roomname");
                if (me == null || trimmed(name) == null) return error();
                for (Room r : rooms.values()) if (r.name.equalsIgnoreCase(name)) return error();
                Room r = new Room();
                r.id = nextRoomId++;
                r.name = name;
                rooms.put(r.id, r);
                return ok();
            }
            case "addboulderproblem": {
                Room r = find(rooms, f.get("roomid"));
                String name = trimmed(f.get("problemname"));
                Image image = files.get("image");
                if (me == null || r == null || name == null || image == null || image.data.length == 0) return error();
                Problem nb = new Problem();
                nb.id = nextProblemId++;
                nb.room = r.id;
                nb.name = name;
                nb.difficulty = f.getOrDefault("difficulty", "");
                nb.creator = me.id;
                nb.created = new Date();
                nb.holds = holds(f.get("holds"));
                nb.image = store(image);
                Image raw = files.get("raw_image");
                if (raw != null && raw.data.length > 0) nb.rawImage = store(raw);
                problems.put(nb.id, nb);
                return ok();
            }
            case "updatefullboulder": {
                Problem ub = find(problems, f.get("problemid"));
                String name = trimmed(f.get("problemname"));
                if (me == null || ub == null || !me.id.equals(ub.creator) || name == null) return error();
                ub.name = name;
                if (f.containsKey("difficulty")) ub.difficulty = f.get("difficulty");
                if (f.containsKey("holds")) ub.holds = holds(f.get("holds"));
                Image image = files.get("image");
                if (image != null && image.data.length > 0) {
                    images.remove(ub.image); // a new URL each time, so image caches see the change
                    ub.image = store(image);
                }
                return ok();
            }
            case "addclimb":
            case "updateclimb": {
                Integer tries = num(f.get("tries"));
                if (me == null || b == null || tries == null || tries < 1) return error();
                Climb c = b.climbs.get(me.id);
                if (c == null) {
                    if ("updateclimb".equals(action)) return error();
                    c = new Climb();
                    c.date = new Date();
                    b.climbs.put(me.id, c);
                }
                c.tries = tries;
                return ok();
            }
            case "deleteclimb":
                if (me == null || b == null || b.climbs.remove(me.id) == null) return error();
                return ok();
            case "addcomment": {
                String text = trimmed(f.get("text"));
                if (me == null || b == null || text == null) return error();
                Comment c = new Comment();
                c.climber = me.id;
                c.text = text;
                c.date = new Date();
                b.comments.add(c);
                return ok();
            }
            case "addfav":
            case "deletefav": {
                if (me == null || b == null) return error();
                if ("addfav".equals(action)) b.favs.add(me.id); else b.favs.remove(me.id);
                JsonObject o = ok();
                o.addProperty("numfavs", b.favs.size());
                return o;
            }
            case "deleteboulderproblem":
                if (me == null || b == null || !me.id.equals(b.creator)) return error();
                problems.remove(b.id);
                images.remove(b.image);
                if (b.rawImage != null) images.remove(b.rawImage);
                return ok();
            case "updateboulder": {
                Problem ib = find(problems, f.get("id"));
                String inv = f.get("invalid");
                if (me == null || ib == null || !("true".equals(inv) || "false".equals(inv))) return error();
                ib.invalid = Boolean.parseBoolean(inv);
                return ok();
            }
            case "updatepushid": {
                String push = trimmed(f.get("pushtoken"));
                if (me == null || push == null) return error();
                me.pushToken = push;
                me.language = f.get("language");
                return ok();
            }
            case "removepushid":
                if (me == null) return error();
                me.pushToken = null;
                me.language = null;
                return ok();
            default:
                return null;
        }
    }

    private String store(Image img) {
        String key = (nextImageId++) + (img.type.contains("png") ? ".png" : ".jpg");
        images.put(key, img);
        return key;
    }

    /** The holds field is Gson's text of the hold list ("null" when there were none). */
    private static JsonArray holds(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "null" : text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** "sub" claim of an unsigned JWT-shaped token (header.payload.signature, base64url). */
    private static String subject(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_')),
                    StandardCharsets.UTF_8);
            JsonElement sub = JsonParser.parseString(json).getAsJsonObject().get("sub");
            return sub == null || sub.isJsonNull() ? null : trimmed(sub.getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON shapes (dto.ws)

    private JsonObject roomJson(Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("roomname", r.name);
        return o;
    }

    /** Climber: id, username, defaultroom (a room object, as the callers read it; absent when unset). */
    private JsonObject climberJson(String id) {
        Climber c = climbers.get(id);
        if (c != null) return climberJson(c);
        JsonObject o = new JsonObject(); // climber gone from memory: keep the shape readable
        o.addProperty("id", id);
        o.addProperty("username", id);
        return o;
    }

    private JsonObject climberJson(Climber c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("username", c.username);
        Room r = c.room == null ? null : rooms.get(c.room);
        if (r != null) o.add("defaultroom", roomJson(r));
        return o;
    }

    private JsonObject problemJson(Problem b, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("roomid", String.valueOf(b.room));
        o.addProperty("problemname", b.name);
        o.addProperty("difficulty", b.difficulty);
        o.addProperty("createddate", dateFormat.format(b.created));
        o.add("creator", climberJson(b.creator));
        o.add("holds", b.holds.deepCopy());
        o.addProperty("image", getBaseUrl() + "/images/" + b.image);
        o.addProperty("raw_image", b.rawImage == null ? "" : getBaseUrl() + "/images/" + b.rawImage);
        o.addProperty("invalid", b.invalid);
        o.addProperty("correct", b.rawImage != null && b.holds.size() > 0);
        o.addProperty("climbed", b.climbs.containsKey(viewer));
        o.addProperty("isfavourite", b.favs.contains(viewer));
        o.addProperty("numfavs", b.favs.size());
        JsonArray favs = new JsonArray();
        for (String id : b.favs) {
            JsonObject fav = new JsonObject();
            fav.addProperty("boulderid", String.valueOf(b.id));
            fav.addProperty("climberid", id);
            fav.add("climberfav", climberJson(id));
            favs.add(fav);
        }
        o.add("favs", favs);
        JsonArray climbs = new JsonArray();
        for (Map.Entry<String, Climb> e : b.climbs.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("climberid", e.getKey());
            c.addProperty("problemid", String.valueOf(b.id));
            c.addProperty("tries", e.getValue().tries);
            c.addProperty("climbdate", dateFormat.format(e.getValue().date));
            c.add("climber", climberJson(e.getKey()));
            climbs.add(c);
        }
        o.add("climbs", climbs);
        JsonArray comments = new JsonArray();
        for (Comment cm : b.comments) {
            JsonObject c = new JsonObject();
            c.addProperty("text", cm.text);
            c.add("creator", climberJson(cm.climber));
            c.addProperty("createddate", dateFormat.format(cm.date));
            c.addProperty("edited", false);
            comments.add(c);
        }
        o.add("comments", comments);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject ok() { return result("ok"); }

    private static JsonObject error() { return result("error"); }

    private static JsonObject result(String r) {
        JsonObject o = new JsonObject();
        o.addProperty("result", r);
        return o;
    }

    /** Looks up by a numeric id given as text; null when it is not a number or not there. */
    private static <T> T find(Map<Integer, T> map, String id) {
        Integer n = num(id);
        return n == null ? null : map.get(n);
    }

    private static Integer num(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trimmed(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}
