/*
 * Stand-in for the app's API server (app/api/, see ir.altara.retrofit.AltaraAPI) and for the
 * InfoHelper server (info/api/), for tests and the start command. Everything is kept in memory:
 * users and tokens, SMS codes (the SMS gateway is replaced by a log line on stdout), plans and
 * trials, classes and meetings, class users and recordings. It also serves the pages its answers
 * point at: join pages, recording playback, avatars, news pages and generated images.
 * Start: java -cp <classes>:<resources>:<gson jar> stub.server.ApiStubServer [port]
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiStubServer {

    /** A refused request, answered with this HTTP status and {"code": code}. */
    static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    static class Plan {
        final String name;
        final boolean trial, record;
        final int participants, rooms;
        final LocalDate expires;

        Plan(String name, boolean trial, int days, int participants, int rooms, boolean record) {
            this.name = name;
            this.trial = trial;
            this.expires = LocalDate.now().plusDays(days);
            this.participants = participants;
            this.rooms = rooms;
            this.record = record;
        }

        boolean active() {
            return !LocalDate.now().isAfter(expires);
        }
    }

    static class User {
        String mobile, token, firstName = "", lastName = "", email = "", avatar = "";
        Plan bbbPlan, jitsiPlan;
        boolean bbbTrialUsed, jitsiTrialUsed;

        String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    /** A class (type "bbb") or a meeting (type "jitsi"); settings holds the keys of its create body. */
    static class Room {
        int id;
        String type, code;
        User owner;
        JsonObject settings;
        final Map<String, String> members = new LinkedHashMap<>(); // class users: mobile -> moderator/visitor
        final Map<String, String> joined = new LinkedHashMap<>();  // came in by link: mobile -> role
        final List<JsonObject> records = new ArrayList<>();
    }

    static final int TRIAL_DAYS = 7, TRIAL_PARTICIPANTS = 10, TRIAL_ROOMS = 2, MAX_AVATAR = 5 * 1024 * 1024;
    static final String BBB_TRIAL_DESC = "کلاس آنلاین آزمایشی ۷ روزه تا ۱۰ نفر";
    static final String JITSI_TRIAL_DESC = "جلسه آنلاین آزمایشی ۷ روزه تا ۱۰ نفر";
    // Keys of CreateClassBody / CreateMeetingBody with the value stored when a request leaves one out.
    static final String[][] BBB_KEYS = {{"room_title", ""}, {"bbb-lang", "fa-IR"}, {"bbb-webcam-mod", "0"},
            {"bbb-mute-start", "0"}, {"bbb-lock-cam", "0"}, {"bbb-lock-mic", "0"}, {"bbb-room-recordable", "0"},
            {"bbb-Participate-num", ""}, {"bbb-moderator-code", ""}, {"bbb-viewer-code", ""}, {"bbb-guest", ""}};
    static final String[][] JITSI_KEYS = {{"room_title", ""}, {"jitsi-audio-mute-start", "0"},
            {"jitsi-video-mute-start", "0"}, {"jitsi-only-audio", "0"}, {"jitsi-Participate-num", ""},
            {"jitsi-moderator-code", ""}, {"jitsi-viewer-code", ""}, {"jitsi-guest", ""}};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpServer server;
    final ExecutorService pool = Executors.newFixedThreadPool(4);
    final String base;
    final JsonObject data;
    final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();  // by mobile
    final Map<String, String> codes = new HashMap<>();      // mobile -> last SMS code
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();    // file name -> jpeg
    final List<Map<String, String>> infoUsers = new ArrayList<>();
    int nextRoomId = 101, nextRecordId = 1;

    ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("stub-data.json is not on the class path");
            data = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("{base}", base)).getAsJsonObject();
        }
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String apiUrl() {
        return base + "/app/api/";
    }

    public String infoUrl() {
        return base + "/info/api/";
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized List<Map<String, String>> infoUsers() {
        return new ArrayList<>(infoUsers);
    }

    public static void main(String[] args) {
        ApiStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in: " + s.apiUrl());
        System.out.println("Info server:  " + s.infoUrl());
    }

    // ---- HTTP plumbing

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            try {
                if (path.startsWith("/app/api/")) sendJson(ex, 200, api(path.substring(9), ex.getRequestHeaders(), body));
                else if (path.equals("/info/api/user")) sendJson(ex, 200, info(body));
                else page(ex, path, ex.getRequestURI().getRawQuery());
            } catch (Fail f) {
                sendJson(ex, f.status, obj("code", f.code));
            } catch (RuntimeException e) {
                // unreadable JSON, a missing field of the wrong type and the like
                System.err.println("stub: " + path + ": " + e);
                sendJson(ex, 300, obj("code", "json_format_is_wrong"));
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF_8));
    }

    static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    // ---- the API

    synchronized JsonObject api(String path, Headers headers, byte[] raw) {
        switch (path) { // calls made without a token
            case "check": return obj("data", "ok");
            case "getslide": return obj("data", data.get("slides"));
            case "lbm": return lbm(parse(raw));
        }
        // The app sends the stored token as it is, without a scheme prefix. Without one the
        // caller is a guest, who may only check a room's link and enter it (u is null then).
        String token = headers.getFirst("Authorization");
        User u = users.values().stream().filter(x -> x.token.equals(token)).findFirst().orElse(null);
        if (u == null && (token != null || !path.matches("checklink|loginuser|jitsi-loginuser")))
            throw new Fail(401, "unauthorized");
        switch (path) {
            case "checkvalid": return checkValid(u, parse(raw));
            case "logintoken": return obj("code", hex(16));
            case "edituser": return editUser(u, parse(raw));
            case "setavatar": return setAvatar(u, headers.getFirst("Content-Type"), raw);
            case "delavatar": return delAvatar(u);
            case "trial": return trial(u, parse(raw));
            case "news": return obj("tags", data.get("tags"), "posts", data.get("posts"));
            case "getslidenews": return obj("posts", data.get("top_posts"));
            case "getplan": return planAnswer(u.bbbPlan);
            case "jitsi-getplan": return planAnswer(u.jitsiPlan);
            case "getlistbbb": return list(u, "bbb");
            case "jitsi-getlist": return list(u, "jitsi");
            case "createroom": return createRoom(u, "bbb", parse(raw));
            case "jitsi-createroom": return createRoom(u, "jitsi", parse(raw));
            case "get_editroom": return obj("data", ownRoom(u, "bbb", parse(raw)).settings);
            case "jitsi-get-editroom": return obj("data", ownRoom(u, "jitsi", parse(raw)).settings);
            case "set_editroom": return editRoom(u, "bbb", parse(raw));
            case "jitsi-set-editroom": return editRoom(u, "jitsi", parse(raw));
            case "delroom": return deleteRoom(u, "bbb", parse(raw));
            case "jitsi-delroom": return deleteRoom(u, "jitsi", parse(raw));
            case "checklink": return checkLink(u, parse(raw));
            case "loginroom": return obj("code", enterRoom(u, "bbb", parse(raw)));
            case "jitsi-loginroom": return obj("data", enterRoom(u, "jitsi", parse(raw)));
            case "loginuser": return obj("code", loginUser(u, "bbb", parse(raw)));
            case "jitsi-loginuser": return obj("data", loginUser(u, "jitsi", parse(raw)));
            case "getliststudent": return classUsers(ownRoom(u, "bbb", parse(raw)));
            case "setliststudent": return addClassUser(u, parse(raw));
            case "editliststudent": return editClassUser(u, parse(raw));
            case "delliststudent": return deleteClassUser(u, parse(raw));
            case "getrecord": return records(u, parse(raw));
            case "deleterecord": return deleteRecord(u, parse(raw));
            case "editrecord": return editRecord(u, parse(raw));
            default: throw new Fail(404, "not_found");
        }
    }

    /** SMSInitBody (type "init") asks for a code, SMSConfirmBody (type "confirm", has "code") checks it. */
    JsonObject lbm(JsonObject b) {
        String mobile = str(b, "mobile");
        if (!"confirm".equals(str(b, "type")) && !b.has("code")) {
            // PhoneNumberActivity reads an answer with "code" as a wrong number
            if (!mobile.matches("09\\d{9}")) return obj("code", "mobile_is_wrong");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return obj("data", obj("new_user", !users.containsKey(mobile)));
        }
        if (!str(b, "code").equals(codes.get(mobile))) throw new Fail(300, "code_is_wrong");
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.token = hex(32);
            u.firstName = str(b, "first_name").trim();
            u.lastName = str(b, "last_name").trim();
            users.put(mobile, u);
        }
        return obj("data", obj("token", u.token));
    }

    JsonObject checkValid(User u, JsonObject b) {
        String mobile = str(b, "mobile");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) throw new Fail(401, "unauthorized");
        return obj("data", obj("mobile", u.mobile));
    }

    /** GetUserProfileBody (type "get") reads the profile, EditUserProfileBody (type "set") saves it. */
    JsonObject editUser(User u, JsonObject b) {
        if ("get".equals(str(b, "type"))) {
            return obj("data", obj("first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                    "mobile", u.mobile, "avatar", u.avatar, "email_is_activated", mailActivated(u),
                    "bbb_trial", String.valueOf(u.bbbTrialUsed), "jitsi_trial", String.valueOf(u.jitsiTrialUsed),
                    "bbb_trial_desc", BBB_TRIAL_DESC, "jitsi_trial_desc", JITSI_TRIAL_DESC,
                    "enable_support_ticket", String.valueOf(active(u.bbbPlan) || active(u.jitsiPlan))));
        }
        String first = str(b, "first_name").trim(), last = str(b, "last_name").trim(), email = str(b, "email").trim();
        if (first.isEmpty() || last.isEmpty()) throw new Fail(300, "json_format_is_wrong");
        for (User other : users.values())
            if (other != u && !email.isEmpty() && email.equalsIgnoreCase(other.email)) throw new Fail(300, "email_exist");
        u.firstName = first;
        u.lastName = last;
        u.email = email;
        return obj("code", "successfull", "data", obj("email_is_activated", mailActivated(u)));
    }

    /** No mail is sent here, so a set address stays unverified. */
    static String mailActivated(User u) {
        return String.valueOf(u.email.isEmpty());
    }

    JsonObject setAvatar(User u, String contentType, byte[] raw) {
        byte[] file = multipartPart(contentType, raw, "file");
        if (file == null) throw new Fail(300, "json_format_is_wrong");
        if (file.length > MAX_AVATAR) throw new Fail(300, "file_biger_5mb");
        if (file.length < 3 || (file[0] & 0xff) != 0xFF || (file[1] & 0xff) != 0xD8 || (file[2] & 0xff) != 0xFF)
            throw new Fail(300, "file_not_jpg");
        delAvatar(u);
        String name = hex(12) + ".jpg";
        avatars.put(name, file);
        u.avatar = base + "/avatar/" + name;
        return obj("data", u.avatar);
    }

    JsonObject delAvatar(User u) {
        avatars.remove(u.avatar.substring(u.avatar.lastIndexOf('/') + 1));
        u.avatar = "";
        return obj("code", "successfull");
    }

    /** TrialSetBody: type "bbb" (classes), "jitsi" (meetings) or "both", value "true". */
    JsonObject trial(User u, JsonObject b) {
        String type = str(b, "type");
        boolean bbb = type.equals("bbb") || type.equals("both"), jitsi = type.equals("jitsi") || type.equals("both");
        if (!bbb && !jitsi || !"true".equals(str(b, "value"))) throw new Fail(300, "json_format_is_wrong");
        if (bbb && u.bbbTrialUsed || jitsi && u.jitsiTrialUsed) throw new Fail(300, "access_denied");
        if (bbb) {
            u.bbbTrialUsed = true;
            u.bbbPlan = new Plan("آزمایشی کلاس", true, TRIAL_DAYS, TRIAL_PARTICIPANTS, TRIAL_ROOMS, true);
        }
        if (jitsi) {
            u.jitsiTrialUsed = true;
            u.jitsiPlan = new Plan("آزمایشی جلسه", true, TRIAL_DAYS, TRIAL_PARTICIPANTS, TRIAL_ROOMS, false);
        }
        return obj("code", "successfull");
    }

    /** Always has "data": the class and meeting screens need a plan even to open a room's settings. */
    static JsonObject planAnswer(Plan p) {
        if (p == null) return obj("data", obj("pkg", "بدون اشتراک", "day_to_expire", "0", "num_par_limit", "0"));
        long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), p.expires));
        return obj("data", obj("pkg", p.name, "day_to_expire", String.valueOf(days), "num_par_limit", String.valueOf(p.participants)));
    }

    /** role decides the create button: "subscribe" (no active plan) hides it, "trial" and "owner" show it. */
    JsonObject list(User u, String type) {
        Plan p = planOf(u, type);
        JsonArray rows = new JsonArray();
        for (Room r : rooms.values())
            if (r.type.equals(type) && roomRole(r, u) != null) rows.add(roomJson(r, u));
        JsonObject answer = obj("role", !active(p) ? "subscribe" : p.trial ? "trial" : "owner", "data", rows);
        if (type.equals("bbb")) answer.addProperty("can_record", String.valueOf(active(p) && p.record));
        return answer;
    }

    JsonObject roomJson(Room r, User u) {
        boolean own = r.owner == u;
        return obj("room_id", r.id, "room_title", r.settings.get("room_title").getAsString(),
                "room_limited_number", opt(r, "Participate-num"), "room_link", link(r),
                r.type + "-guest", opt(r, "guest"),
                r.type + "-moderator-code", own ? opt(r, "moderator-code") : "",
                r.type + "-viewer-code", own ? opt(r, "viewer-code") : "",
                "role", listRole(r, u), "label", own ? "" : "برگزار کننده: " + r.owner.fullName());
    }

    JsonObject createRoom(User u, String type, JsonObject b) {
        Plan p = planOf(u, type);
        if (p == null) throw new Fail(300, "access_denied");
        if (!p.active()) throw new Fail(300, "expire");
        if (rooms.values().stream().filter(r -> r.owner == u && r.type.equals(type)).count() >= p.rooms)
            throw new Fail(300, "room_limit_full");
        Room r = new Room();
        r.type = type;
        r.owner = u;
        r.code = hex(8);
        r.settings = settings(type, b, null, p);
        r.id = nextRoomId++;
        rooms.put(r.id, r);
        return obj("code", "successfull", "data", roomJson(r, u));
    }

    JsonObject editRoom(User u, String type, JsonObject b) {
        Room r = ownRoom(u, type, b);
        Plan p = planOf(u, type);
        if (p == null) throw new Fail(300, "access_denied");
        r.settings = settings(type, b, r.settings, p);
        return obj("code", "successfull", "data", r.settings);
    }

    JsonObject deleteRoom(User u, String type, JsonObject b) {
        rooms.remove(ownRoom(u, type, b).id);
        return obj("code", "successfull");
    }

    /** The create/edit body's keys over the old (or default) values, checked against the plan. */
    static JsonObject settings(String type, JsonObject b, JsonObject old, Plan p) {
        JsonObject s = new JsonObject();
        for (String[] key : type.equals("bbb") ? BBB_KEYS : JITSI_KEYS)
            s.addProperty(key[0], b.has(key[0]) ? str(b, key[0]).trim() : old != null ? old.get(key[0]).getAsString() : key[1]);
        int limit = Integer.parseInt(s.get(type + "-Participate-num").getAsString());
        String access = s.get(type + "-guest").getAsString();
        if (s.get("room_title").getAsString().isEmpty() || limit < 2 || !access.matches(type.equals("bbb") ? "[1-5]" : "[1-4]"))
            throw new Fail(300, "json_format_is_wrong");
        if (limit > p.participants) throw new Fail(300, "access_denied");
        if (!p.record && type.equals("bbb")) s.addProperty("bbb-room-recordable", "0");
        return s;
    }

    JsonObject checkLink(User u, JsonObject b) {
        String link = str(b, "link").replaceAll("[?#].*$", "").replaceAll("/+$", "");
        String code = link.substring(link.lastIndexOf('/') + 1);
        Room r = rooms.values().stream().filter(x -> x.code.equals(code)).findFirst()
                .orElseThrow(() -> new Fail(404, "not_found"));
        return obj("data", obj("type", r.type, "room_id", String.valueOf(r.id),
                "room_title", r.settings.get("room_title").getAsString(), "owner", r.owner == u ? "1" : "0",
                r.type + "-guest", opt(r, "guest"),
                // "1" makes the join sheet ask for a display name: the caller is not one of the room's users
                "isguest", u != null && (r.owner == u || r.members.containsKey(u.mobile)) ? "0" : "1"));
    }

    /** RoomBody: a room from the caller's own list. */
    String enterRoom(User u, String type, JsonObject b) {
        Room r = room(type, b);
        String role = roomRole(r, u);
        if (role == null) throw new Fail(300, "user_not_include");
        return join(u, r, role, u.fullName());
    }

    /** LoginUserBody: joining by link; owner and class users keep their role, others pass the access type. */
    String loginUser(User u, String type, JsonObject b) {
        Room r = room(type, b);
        String code = str(b, "room_code").trim(), name = str(b, "username").trim();
        String role = u == null ? null : r.owner == u ? "moderator" : r.members.get(u.mobile);
        if (role == null) {
            String mod = opt(r, "moderator-code"), viewer = opt(r, "viewer-code");
            boolean isMod = !code.isEmpty() && code.equals(mod);
            switch (opt(r, "guest")) {
                case "1": // room passwords
                case "2": // manager's consent + room passwords
                    if (!isMod && (code.isEmpty() || !code.equals(viewer))) throw new Fail(300, "password_wrong");
                    break;
                case "3": // personal: a user name, the moderator password only for moderators
                    if (name.isEmpty()) throw new Fail(300, "username_not_set");
                    if (!isMod && !code.isEmpty()) throw new Fail(300, "username_or_password_wrong");
                    break;
                case "4": // no password, the moderator password only for moderators
                    if (!isMod && !code.isEmpty()) throw new Fail(300, "password_wrong");
                    break;
                default: // 5: only the class users by mobile
                    throw new Fail(300, "user_not_include");
            }
            role = isMod ? "moderator" : "visitor";
            if (u == null && name.isEmpty()) throw new Fail(300, "username_not_set");
            if (u != null) r.joined.put(u.mobile, role);
        }
        return join(u, r, role, name.isEmpty() ? u.fullName() : name);
    }

    /** Plays the conference server: hands out a join page and records a recordable class. */
    String join(User u, Room r, String role, String name) {
        if (!active(planOf(r.owner, r.type))) throw new Fail(300, "expire");
        if (r.type.equals("bbb") && opt(r, "room-recordable").equals("1")) {
            String id = String.valueOf(nextRecordId++);
            r.records.add(obj("room_id", String.valueOf(r.id), "recordid", id,
                    "name", r.settings.get("room_title").getAsString() + " - جلسه " + (r.records.size() + 1),
                    "published", "true",
                    "startTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                    "url", base + "/playback/" + id));
        }
        return base + "/join/" + r.id + "?name=" + URLEncoder.encode(name, UTF_8) + "&role=" + role;
    }

    JsonObject classUsers(Room r) {
        JsonArray rows = new JsonArray();
        r.members.forEach((mobile, role) -> {
            User m = users.get(mobile);
            rows.add(obj("mobile", mobile, "name", m == null ? "" : m.fullName(), "Role", role,
                    "avatar", m == null ? "" : m.avatar, "isregister", String.valueOf(m != null)));
        });
        return obj("data", rows);
    }

    /** AddEditClassUserBody: room_id, mobile, role "visitor" or "moderator". */
    JsonObject addClassUser(User u, JsonObject b) {
        Room r = ownRoom(u, "bbb", b);
        String mobile = str(b, "mobile").trim();
        if (r.members.containsKey(mobile)) throw new Fail(300, "mobile_alreasy_exist");
        r.members.put(mobile, classRole(b));
        return obj("code", "successfull");
    }

    JsonObject editClassUser(User u, JsonObject b) {
        Room r = ownRoom(u, "bbb", b);
        String mobile = str(b, "mobile").trim();
        if (!r.members.containsKey(mobile)) throw new Fail(300, "user_not_include");
        r.members.put(mobile, classRole(b));
        return obj("code", "successfull");
    }

    /** DeleteClassUserBody: room_id, mobile. The user loses the room. */
    JsonObject deleteClassUser(User u, JsonObject b) {
        Room r = ownRoom(u, "bbb", b);
        String mobile = str(b, "mobile").trim();
        if (r.members.remove(mobile) == null) throw new Fail(300, "user_not_include");
        r.joined.remove(mobile);
        return obj("code", "successfull");
    }

    static String classRole(JsonObject b) {
        String mobile = str(b, "mobile").trim(), role = str(b, "role");
        if (!mobile.matches("09\\d{9}") || !role.matches("visitor|moderator")) throw new Fail(300, "json_format_is_wrong");
        return role;
    }

    /** The owner sees every recording, everyone else only the published ones. */
    JsonObject records(User u, JsonObject b) {
        Room r = room("bbb", b);
        if (roomRole(r, u) == null) throw new Fail(300, "user_not_include");
        JsonArray rows = new JsonArray();
        for (JsonObject rec : r.records)
            if (r.owner == u || rec.get("published").getAsString().equals("true")) rows.add(rec);
        return obj("role", listRole(r, u), "data", rows);
    }

    /** DeleteRecordedVideoBody: room_id, recordid. */
    JsonObject deleteRecord(User u, JsonObject b) {
        Room r = ownRoom(u, "bbb", b);
        r.records.remove(record(r, b));
        return obj("code", "successfull");
    }

    /** EditRecordedVideoBody: room_id, recordid, type "name" or "publish", value. */
    JsonObject editRecord(User u, JsonObject b) {
        JsonObject rec = record(ownRoom(u, "bbb", b), b);
        String type = str(b, "type"), value = str(b, "value").trim();
        if (type.equals("name") && !value.isEmpty()) rec.addProperty("name", value);
        else if (type.equals("publish") && value.matches("true|false")) rec.addProperty("published", value);
        else throw new Fail(300, "json_format_is_wrong");
        return obj("code", "successfull");
    }

    static JsonObject record(Room r, JsonObject b) {
        String id = str(b, "recordid");
        return r.records.stream().filter(x -> x.get("recordid").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(300, "room_id_invalid"));
    }

    /** The form InfoHelper posts (name, firstname, lastname, android_sdk_int, mobile, email, android_id, pkg_name). */
    synchronized JsonObject info(byte[] raw) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(raw, UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        infoUsers.add(form);
        return obj("code", "successfull");
    }

    // ---- pages the answers point at

    synchronized void page(HttpExchange ex, String path, String rawQuery) throws IOException {
        String[] parts = path.split("/");
        String kind = parts.length == 3 ? parts[1] : "", key = parts.length == 3 ? parts[2] : "";
        switch (kind) {
            case "join": {
                Room r = rooms.get(toInt(key));
                if (r == null) break;
                Map<String, String> q = new HashMap<>();
                for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
                html(ex, r.settings.get("room_title").getAsString(), "<p>" + esc(q.getOrDefault("name", ""))
                        + " - " + ("moderator".equals(q.get("role")) ? "ارائه دهنده" : "شرکت کننده") + "</p>");
                return;
            }
            case "playback":
                for (Room r : rooms.values())
                    for (JsonObject rec : r.records)
                        if (rec.get("recordid").getAsString().equals(key)) {
                            html(ex, rec.get("name").getAsString(), "<p>" + esc(rec.get("startTime").getAsString()) + "</p>");
                            return;
                        }
                break;
            case "avatar":
                if (avatars.containsKey(key)) {
                    send(ex, 200, "image/jpeg", avatars.get(key));
                    return;
                }
                break;
            case "img":
                if (key.endsWith(".png")) {
                    send(ex, 200, "image/png", png(key));
                    return;
                }
                break;
            case "news":
                for (String list : new String[]{"posts", "top_posts"})
                    for (JsonElement post : data.getAsJsonArray(list))
                        if (str(post.getAsJsonObject(), "post_url").equals(base + path)) {
                            html(ex, str(post.getAsJsonObject(), "title"), str(post.getAsJsonObject(), "html"));
                            return;
                        }
                break;
        }
        sendJson(ex, 404, obj("code", "not_found"));
    }

    /** A plain picture whose colour follows the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 640, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    static Plan planOf(User u, String type) {
        return type.equals("bbb") ? u.bbbPlan : u.jitsiPlan;
    }

    static boolean active(Plan p) {
        return p != null && p.active();
    }

    Room room(String type, JsonObject b) {
        Room r = rooms.get(toInt(str(b, "room_id")));
        if (r == null || !r.type.equals(type)) throw new Fail(300, "room_id_invalid");
        return r;
    }

    Room ownRoom(User u, String type, JsonObject b) {
        Room r = room(type, b);
        if (r.owner != u) throw new Fail(300, "access_denied");
        return r;
    }

    /** "moderator", "visitor", or null when the room is not in the user's list. */
    static String roomRole(Room r, User u) {
        if (r.owner == u) return "moderator";
        String role = r.members.get(u.mobile);
        return role != null ? role : r.joined.get(u.mobile);
    }

    /** The role as ClassAdapter / MeetingAdapter compare it (the meeting owner's spelling included). */
    static String listRole(Room r, User u) {
        if (r.owner == u) return r.type.equals("bbb") ? "class-owner" : "calss-owner";
        return r.type.equals("bbb") && "moderator".equals(roomRole(r, u)) ? "class-provider" : "class-subscribe";
    }

    /** A room setting by its name without the type prefix, e.g. "guest" for "bbb-guest". */
    static String opt(Room r, String name) {
        return r.settings.get(r.type + "-" + name).getAsString();
    }

    String link(Room r) {
        return base + (r.type.equals("bbb") ? "/c/" : "/m/") + r.code;
    }

    static JsonObject parse(byte[] raw) {
        return raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, UTF_8)).getAsJsonObject();
    }

    /** A string field; "" when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String hex(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The content of the multipart/form-data part with this name, or null. */
    static byte[] multipartPart(String contentType, byte[] raw, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1), next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            int end = indexOf(raw, next, headEnd);
            if (end < 0) return null;
            if (new String(raw, headStart, headEnd - headStart, ISO_8859_1).contains("name=\"" + name + "\""))
                return Arrays.copyOfRange(raw, headEnd + 4, end);
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
