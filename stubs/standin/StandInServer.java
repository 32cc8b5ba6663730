// Stand-in for the game's server (not the real one): a small in-memory HTTP server for tests and the start command. It answers the app's requests in the shapes the app parses, computing each answer from stubs/standin/data.json and from what was sent to it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Dispatches on the {@code method} parameter (query string and form body together), or on a path
 * ending in {@code /auth/access_token}; any GET of a path ending in {@code .png} gets a small PNG.
 * Everything the app changes (downloads, answers, ratings, names, vouchers, points, gifts, push
 * messages, devices, profiles) lives in memory for the life of the instance.
 *
 * <p>Paging of {@code getAvailableCrossword}: {@code offset} is the number of items; {@code start}
 * is the 0-based index of the first one for type popular, its 1-based position for latest and
 * premium (0 counts as 1), as the app pages each type. {@code is_login} and
 * {@code is_subscriber} are accepted and ignored.
 *
 * <p>Where the app's model classes and the written contract differ, the model wins:
 * {@code Transaction.TranStatus} is a JSON boolean (ModelTransaction declares {@code boolean}), and
 * a gift's state is carried by {@code gift_used_trantype} (null / "isUsed" / "isSend"), which is what
 * HadiahDetailActivity tests; {@code gift_used_status} holds the matching code "0" / "1" / "2".
 * Additions: a point item out of stock reads "STOK HABIS"; a message stored while the device's
 * switch is off has {@code msg_send_status} "NOTIF_OFF"; a gift sent to a user also stores a
 * {@code tts_user_gift_item} push message for each device registered with that user.
 */
public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String GIFT = "TTS GIFT", PREMIUM = "TTS PREMIUM";

    private final HttpServer server;
    private volatile Clock clock = Clock.systemDefaultZone();
    private volatile boolean failAll;
    private final Map<String, byte[]> pngs = new HashMap<>();

    // data from the file
    private final List<JsonObject> puzzles = new ArrayList<>();
    private final JsonObject ad, about;
    private final String pushImage;
    private final Map<String, User> users = new LinkedHashMap<>();       // key: lower-case e-mail
    private final List<Item> items = new ArrayList<>();
    private final Map<String, JsonObject> giftByTts = new HashMap<>();

    // what the app (or a test) changed
    private final Set<String> voucherCodes = new HashSet<>();            // upper-case, not used yet
    private final Map<String, String> usedVouchers = new HashMap<>();    // code -> user
    private final Map<String, List<JsonObject>> voucherHistory = new HashMap<>();
    private final Map<String, Set<String>> unlocked = new HashMap<>();   // user -> premium puzzle ids
    private final List<Answer> answers = new ArrayList<>();
    private final Map<String, String> playerNames = new HashMap<>();
    private final List<Holding> holdings = new ArrayList<>();
    private final Set<String> claims = new HashSet<>();                  // user + "\n" + puzzle id
    private final List<Redeem> redeems = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();   // key: device id
    private final Map<String, String> notifSwitch = new HashMap<>();     // devregid -> "1"/"0"
    private final Map<String, String> tokens = new HashMap<>();          // access token -> user
    private final List<String> loginRecords = new ArrayList<>();
    private long nextGiftId = 1001, nextRedeemId = 1, nextPushId = 5001;

    private static final class User {
        String email, password, name, phone;
        int points, redeemedPoints;
    }

    private static final class Item {
        String id, name, description, image, validFrom, validTo, modified;
        long cost, stock;
    }

    private record Answer(String user, String tts, int duration, int score, int trials, Instant at, String sentTimestamp) { }

    private static final class Holding {
        long id;
        String tts, owner, from, sentTo, code;
        int state;                       // 0 unused, 1 used, 2 sent away
        Instant modified, usedAt;
    }

    private record Redeem(long id, String user, String item, long cost, Instant at) { }

    private static final class Push {
        long id;
        String device, title, body, gotoPage, detailId, sendStatus;
        boolean read;
        Instant at;
    }

    private static final class Device {
        String id, user, regId;
    }

    private record Reply(int status, JsonElement body) { }

    private StandInServer(JsonObject data) throws IOException {
        for (JsonElement e : data.getAsJsonArray("puzzles")) puzzles.add(e.getAsJsonObject());
        ad = data.getAsJsonObject("ad");
        about = data.getAsJsonObject("about");
        pushImage = data.has("pushImage") ? data.get("pushImage").getAsString() : "";
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.email = str(o, "email"); u.password = str(o, "password"); u.name = str(o, "name");
            u.phone = str(o, "phone"); u.points = o.get("points").getAsInt();
            users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
        for (JsonElement e : data.getAsJsonArray("pointItems")) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item();
            it.id = str(o, "point_redeem_list_id"); it.name = str(o, "name"); it.description = str(o, "description");
            it.image = str(o, "ImageUri"); it.validFrom = str(o, "valid_from"); it.validTo = str(o, "valid_to");
            it.cost = o.get("cost").getAsLong(); it.stock = o.get("stock").getAsLong();
            it.modified = it.validFrom + " 00:00:00";
            items.add(it);
        }
        for (JsonElement e : data.getAsJsonArray("gifts")) giftByTts.put(str(e.getAsJsonObject(), "id_tts"), e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null);
    }

    // ------------------------------------------------------------------ public API

    /** Binds 127.0.0.1 on a free port, loads stubs/standin/data.json (relative to the working directory) and starts. */
    public static StandInServer start() {
        try {
            String text = Files.readString(Path.of("stubs", "standin", "data.json"), StandardCharsets.UTF_8);
            StandInServer s = new StandInServer(JsonParser.parseString(text).getAsJsonObject());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Makes a voucher code valid (once). The data file holds none. */
    public synchronized void addVoucherCode(String code) { voucherCodes.add(code.trim().toUpperCase(Locale.ROOT)); }

    /** Stores an unread push message for a device, as the push server would; returns its msg_send_id. */
    public synchronized String pushMessage(String deviceId, String title, String body, String gotoPage, String gotoPageDetailId) {
        Push m = new Push();
        m.id = nextPushId++; m.device = deviceId; m.title = title; m.body = body;
        m.gotoPage = gotoPage; m.detailId = gotoPageDetailId; m.at = clock.instant();
        Device d = devices.get(deviceId);
        m.sendStatus = d != null && "0".equals(notifSwitch.get(d.regId)) ? "NOTIF_OFF" : "SENT";
        pushes.add(m);
        return String.valueOf(m.id);
    }

    /** The time used to stamp answers, gifts and messages and to pick leaderboard periods (its zone too). */
    public void setClock(Clock clock) { this.clock = clock; }

    public synchronized int downloads(String ttsId) {
        JsonObject p = puzzle(ttsId);
        return p == null ? 0 : Integer.parseInt(str(p, "download_count"));
    }

    /** Adds n regular puzzles (ids 301, 302, ...), copies of the last one in the file, each published a day before the one added before it. */
    public synchronized void addPuzzles(int n) {
        JsonObject last = puzzles.stream().filter(o -> !PREMIUM.equals(str(o, "id_tts"))).reduce((a, b) -> b).orElseThrow();
        LocalDate date = LocalDate.parse(str(last, "date_of_publish"));
        for (int i = 1; i <= n; i++) {
            JsonObject o = last.deepCopy();
            o.addProperty("id", String.valueOf(300 + i));
            o.addProperty("date_of_publish", date.minusDays(i).format(DAY));
            puzzles.add(o);
        }
    }

    /** When true every request gets HTTP 500 with an empty body. */
    public void failAll(boolean fail) { this.failAll = fail; }

    /** Whether the start-up ad is shown (is_ads "1") or not ("0"). */
    public synchronized void showAd(boolean shown) { ad.addProperty("is_ads", shown ? "1" : "0"); }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failAll) { send(ex, 500, null, new byte[0]); return; }
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".png") && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")))
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            Reply r;
            synchronized (this) {
                r = path.endsWith("/auth/access_token") ? accessToken(p) : dispatch(p);
            }
            byte[] out = r.body() == null ? new byte[0] : GSON.toJson(r.body()).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            send(ex, r.status(), r.body() == null ? null : JSON_TYPE, out);
        } catch (RuntimeException e) {
            byte[] out = GSON.toJson(obj("error", "server_error", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            send(ex, 500, JSON_TYPE, out);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** A 64x64 single-colour PNG; the colour follows the path, so different images look different. */
    private synchronized byte[] png(String path) throws IOException {
        byte[] cached = pngs.get(path);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        pngs.put(path, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private Reply dispatch(Map<String, String> p) {
        String m = s(p, "method");
        return switch (m) {
            case "getAvailableCrossword" -> availableCrossword(p);
            case "getDetailCrossword" -> detailCrossword(p);
            case "postDonwloadCrossword" -> postDownload(p);
            case "postAnswer" -> postAnswer(p);
            case "postRate" -> postRate(p);
            case "postPlayerName" -> postPlayerName(p);
            case "postVoucher" -> postVoucher(p);
            case "getVoucherListByEmail" -> ok(obj("transaction", voucherList(s(p, "id_user"))));
            case "getAds" -> ok(arr(ad.deepCopy()));
            case "getAboutApp" -> ok(arr(obj("KompasTTSAboutApp", about.deepCopy())));
            case "getLeaderboardTTS" -> leaderboardTts(p);
            case "getLeaderboardPlayer" -> leaderboardPlayer(p);
            case "getloginstatus" -> loginStatus(p);
            case "postloginrecord" -> loginRecord(p);
            case "getProfile", "putProfile" -> profile(p, m.equals("putProfile"));
            case "getpostPointByUser" -> points(p);
            case "getGiftByUser" -> giftsByUser(p);
            case "getGiftByUserByGiftId" -> giftDetail(p);
            case "postGiftToUserByTts" -> postGift(p);
            case "getPushMessage" -> pushList(p);
            case "putPushMessageAsRead" -> markRead(p);
            case "postPushDeviceIdandEmail" -> registerDevice(p);
            case "putPushChannelDeviceOnOrOff" -> switchDevice(p);
            default -> new Reply(400, obj("error", "unknown_method", "message", "Unknown method: '" + m + "'"));
        };
    }

    // ------------------------------------------------------------------ puzzles

    private Reply availableCrossword(Map<String, String> p) {
        String type = s(p, "type");
        List<JsonObject> list = new ArrayList<>();
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject o) -> str(o, "date_of_publish")).reversed()
                .thenComparing(o -> str(o, "id"));
        switch (type) {
            case "latest", "popular" -> {
                for (JsonObject o : puzzles) if (!PREMIUM.equals(str(o, "id_tts"))) list.add(o);
                list.sort(type.equals("latest") ? newest
                        : Comparator.comparingInt((JsonObject o) -> -Integer.parseInt(str(o, "download_count"))).thenComparing(newest));
            }
            case "premium" -> {
                Set<String> ids = unlocked.getOrDefault(s(p, "id_user").toLowerCase(Locale.ROOT), Set.of());
                for (JsonObject o : puzzles) if (PREMIUM.equals(str(o, "id_tts")) && ids.contains(str(o, "id"))) list.add(o);
                list.sort(newest);
            }
            default -> { return new Reply(400, obj("error", "unknown_type", "message", "Unknown type: '" + type + "'")); }
        }
        int start = type.equals("popular") ? Math.max(0, num(p, "start", 0)) : Math.max(1, num(p, "start", 1)) - 1, end = (int) Math.min(list.size(), (long) start + num(p, "offset", 10));
        JsonArray out = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject o = list.get(i).deepCopy();
            o.remove("questions");
            out.add(o);
        }
        return ok(out);
    }

    private Reply detailCrossword(Map<String, String> p) {
        JsonObject o = puzzle(s(p, "id_tts"));
        return o == null ? new Reply(404, null) : ok(o.deepCopy());
    }

    private Reply postDownload(Map<String, String> p) {
        JsonObject o = puzzle(s(p, "id_tts"));
        if (o == null) return failed("TTS tidak ditemukan");
        bump(o, "download_count");
        return ok(obj("status", "OK"));
    }

    private Reply postAnswer(Map<String, String> p) {
        String user = s(p, "id_user");
        if (user.isEmpty()) return failed("Silahkan login terlebih dahulu");
        if (puzzle(s(p, "id_tts")) == null) return failed("TTS tidak ditemukan");
        answers.add(new Answer(user.toLowerCase(Locale.ROOT), s(p, "id_tts"), seconds(s(p, "duration")),
                num(p, "score", 1), num(p, "trial_count", 1), clock.instant(), s(p, "timestamp")));
        return ok(obj("status", "OK"));
    }

    private Reply postRate(Map<String, String> p) {
        JsonObject o = puzzle(s(p, "id_tts"));
        if (o == null) return failed("TTS tidak ditemukan");
        String key = switch (s(p, "rate")) {
            case "1" -> "rating_count1mudah";
            case "2" -> "rating_count2biasa";
            case "3" -> "rating_count3sulit";
            default -> null;
        };
        if (key == null) return failed("Nilai rate harus 1, 2 atau 3");
        bump(o, key);
        return ok(obj("status", "OK"));
    }

    private Reply postPlayerName(Map<String, String> p) {
        String user = s(p, "id_user"), name = s(p, "user_name");
        if (user.isEmpty() || name.isEmpty()) return failed("id_user dan user_name wajib diisi");
        playerNames.put(user.toLowerCase(Locale.ROOT), name);
        return ok(obj("status", "OK"));
    }

    // ------------------------------------------------------------------ vouchers

    private Reply postVoucher(Map<String, String> p) {
        String user = s(p, "id_user").toLowerCase(Locale.ROOT), code = s(p, "id_voucher").toUpperCase(Locale.ROOT);
        if (user.isEmpty()) return ok(obj("status", "FAILED", "type", "premium", "message", "Silahkan login terlebih dahulu untuk memakai kode voucher"));
        if (usedVouchers.containsKey(code)) return ok(obj("status", "FAILED", "type", "premium", "message", "Kode voucher sudah digunakan"));
        if (!voucherCodes.remove(code)) return ok(obj("status", "FAILED", "type", "premium", "message", "Kode voucher tidak valid"));
        usedVouchers.put(code, user);
        Set<String> ids = unlocked.computeIfAbsent(user, k -> new HashSet<>());
        for (JsonObject o : puzzles) if (PREMIUM.equals(str(o, "id_tts"))) ids.add(str(o, "id"));
        voucherHistory.computeIfAbsent(user, k -> new ArrayList<>())
                .add(obj("id_voucher", code, "date", today().format(DAY), "type", "premium"));
        return ok(obj("status", "OK", "type", "premium",
                "message", "Kode voucher berhasil digunakan. " + ids.size() + " TTS premium kini bisa dimainkan di tab Premium."));
    }

    private JsonArray voucherList(String user) {
        JsonArray out = new JsonArray();
        for (JsonObject o : voucherHistory.getOrDefault(user.toLowerCase(Locale.ROOT), List.of())) out.add(o.deepCopy());
        return out;
    }

    // ------------------------------------------------------------------ leaderboards

    private Reply leaderboardTts(Map<String, String> p) {
        String id = s(p, "id_tts"), period = s(p, "leaderboardtype");
        JsonObject o = id.isEmpty() ? null : puzzle(id);
        List<JsonObject> rows = o == null ? List.of() : rank(id, period, false);
        return ok(obj("tts_id", id, "tts_judul", o == null ? "" : str(o, "judul"), "date", o == null ? "" : str(o, "date_of_publish"),
                "leaderboardtype", period, "players", toArray(rows)));
    }

    private Reply leaderboardPlayer(Map<String, String> p) {
        String period = s(p, "leaderboardtype");
        return ok(obj("leaderboardtype", period, "players", toArray(rank(null, period, true))));
    }

    /** One row per user over the answers in the period (of one puzzle, or of all when tts is null). */
    private List<JsonObject> rank(String tts, String period, boolean byScore) {
        ZonedDateTime now = ZonedDateTime.now(clock);
        Map<String, long[]> per = new LinkedHashMap<>();          // user -> {count, score, duration sum}
        for (Answer a : answers) {
            if (tts != null && !tts.equals(a.tts())) continue;
            if (!inPeriod(a.at().atZone(now.getZone()), now, period)) continue;
            long[] t = per.computeIfAbsent(a.user(), k -> new long[3]);
            t[0]++; t[1] += a.score(); t[2] += a.duration();
        }
        List<Map.Entry<String, long[]>> list = new ArrayList<>(per.entrySet());
        Comparator<Map.Entry<String, long[]>> byTime = Comparator.comparingLong(e -> Math.round((double) e.getValue()[2] / e.getValue()[0]));
        Comparator<Map.Entry<String, long[]>> byPoints = Comparator.comparingLong(e -> -e.getValue()[1]);
        list.sort((byScore ? byPoints.thenComparing(byTime) : byTime.thenComparing(byPoints)).thenComparing(Map.Entry::getKey));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < list.size() && i < 100; i++) {
            String user = list.get(i).getKey();
            long[] t = list.get(i).getValue();
            rows.add(obj("rank", String.valueOf(i + 1), "id_players", user, "nama", displayName(user),
                    "score", String.valueOf(t[1]), "count", String.valueOf(t[0]),
                    "avg_time_of_played", String.valueOf(Math.round((double) t[2] / t[0]))));
        }
        return rows;
    }

    private static boolean inPeriod(ZonedDateTime t, ZonedDateTime now, String period) {
        return switch (period) {
            case "bythisyear" -> t.getYear() == now.getYear();
            case "bythismonth" -> t.getYear() == now.getYear() && t.getMonth() == now.getMonth();
            case "bythisweek" -> t.get(IsoFields.WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_BASED_YEAR)
                    && t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            case "bythisday" -> t.toLocalDate().equals(now.toLocalDate());
            default -> false;
        };
    }

    private String displayName(String user) {
        String n = playerNames.get(user);
        if (n != null) return n;
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }

    // ------------------------------------------------------------------ sign-in

    private Reply loginStatus(Map<String, String> p) {
        User u = user(s(p, "useroremail"));
        if (u == null || !u.password.equals(s(p, "plainpass")))
            return ok(obj("status", "FAILED", "message", "Email atau password salah"));
        return ok(obj("status", "OK", "email", u.email, "user_name", u.name, "is_subscriber", isSubscriber(u.email) ? "1" : "0"));
    }

    private Reply accessToken(Map<String, String> p) {
        User u = user(s(p, "email"));
        if (u == null || !u.password.equals(s(p, "password")))
            return new Reply(401, obj("error", "invalid_grant", "message", "Email atau password salah"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.email);
        return ok(obj("access_token", token, "expires_in", 3600));
    }

    private Reply loginRecord(Map<String, String> p) {
        User u = user(s(p, "email"));
        if (u == null || !u.password.equals(s(p, "plainpass"))) return ok(obj("status", "FAILED"));
        loginRecords.add(u.email + " " + clock.instant() + " " + s(p, "user"));
        return ok(obj("status", "OK"));
    }

    private boolean isSubscriber(String email) { return !unlocked.getOrDefault(email.toLowerCase(Locale.ROOT), Set.of()).isEmpty(); }

    // ------------------------------------------------------------------ profile and points

    private Reply profile(Map<String, String> p, boolean update) {
        User u = user(s(p, "id_user"));
        if (u == null) return ok(new JsonArray());
        if (update) {
            if (!s(p, "user_name").isEmpty()) u.name = s(p, "user_name");
            if (p.containsKey("mobilephone")) u.phone = s(p, "mobilephone");
        }
        String key = u.email.toLowerCase(Locale.ROOT);
        long gifts = holdings.stream().filter(h -> h.owner.equals(key) && h.state != 2).count();
        return ok(arr(obj("ProfileView", obj("profileEmail", u.email, "profileName", u.name, "profileMobilePhone", u.phone,
                "profileCountPoint", String.valueOf(u.points), "profileCountGift", String.valueOf(gifts),
                "profileCountTtsPremium", String.valueOf(unlocked.getOrDefault(key, Set.of()).size())))));
    }

    private Reply points(Map<String, String> p) {
        User u = user(s(p, "id_user"));
        if (u == null) return ok(new JsonArray());
        JsonObject body = new JsonObject();
        if (p.containsKey("point_redeem_list_id")) {
            Item it = items.stream().filter(i -> i.id.equals(s(p, "point_redeem_list_id"))).findFirst().orElse(null);
            String message;
            boolean done = false;
            if (it == null) message = "Hadiah tidak ditemukan";
            else if (u.points < it.cost) message = "Poin anda tidak cukup untuk menukar " + it.name;
            else if (it.stock <= 0) message = "Stok " + it.name + " sudah habis";
            else {
                u.points -= (int) it.cost; u.redeemedPoints += (int) it.cost; it.stock--;
                it.modified = stamp(clock.instant());
                redeems.add(new Redeem(nextRedeemId++, u.email.toLowerCase(Locale.ROOT), it.id, it.cost, clock.instant()));
                message = "Penukaran " + it.name + " berhasil. Sisa poin anda " + u.points + ".";
                done = true;
            }
            body.add("Transaction", obj("TranType", "redeem", "TranStatus", done));
            body.add("Message", arr(obj("Message", message)));
        }
        String key = u.email.toLowerCase(Locale.ROOT);
        Set<String> played = new HashSet<>();
        long duration = 0;
        for (Answer a : answers) if (a.user().equals(key)) { played.add(a.tts()); duration += a.duration(); }
        body.add("Profile", obj("user_email", u.email, "user_name", u.name, "user_count_tts", played.size(),
                "user_duration", duration, "user_point_available", u.points, "user_point_redeemed", u.redeemedPoints));
        JsonArray avail = new JsonArray();
        for (Item it : items) {
            boolean enough = u.points >= it.cost, inStock = it.stock > 0;
            long count = redeems.stream().filter(r -> r.user().equals(key) && r.item().equals(it.id)).count();
            avail.add(obj("point_redeem_list_id", it.id, "ImageUri", it.image, "name", it.name, "status", inStock ? "ACTIVE" : "SOLD_OUT",
                    "description", it.description, "stock", it.stock, "cost", it.cost, "valid_from", it.validFrom,
                    "valid_to", it.validTo, "modifieddate", it.modified,
                    "user_point_status", !enough ? "NOT_ENOUGH" : inStock ? "ENOUGH" : "SOLD_OUT",
                    "user_point_available", String.valueOf(u.points),
                    "user_point_available_reduced_by_cost", String.valueOf(u.points - it.cost),
                    "user_point_button_message", !enough ? "POINT KURANG" : inStock ? "TUKAR" : "STOK HABIS",
                    "user_point_button_action", enough && inStock ? "redeem" : "none",
                    "user_redeemed_count", String.valueOf(count), "user_redeemed_cost", String.valueOf(count * it.cost)));
        }
        body.add("ItemAvailable", avail);
        JsonArray done = new JsonArray();
        long n = 0;
        for (Redeem r : redeems) {
            if (!r.user().equals(key)) continue;
            done.add(obj("point_redeem_tran_id", String.valueOf(r.id()), "point_redeem_list_id", r.item(), "user_email", u.email,
                    "itemnumber", ++n, "cost", r.cost(), "quantitiy", 1, "modifieddate", stamp(r.at())));
        }
        body.add("ItemRedeemed", done);
        body.addProperty("user_email", u.email);
        return ok(arr(obj("PointListByUser", body)));
    }

    // ------------------------------------------------------------------ competition gifts

    private Reply giftsByUser(Map<String, String> p) {
        String key = s(p, "id_user").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Holding h : holdings) if (h.owner.equals(key) && h.state != 2) list.add(giftJson(h, false));
        return ok(arr(obj("GiftListByUser", obj("Item", list, "UserEmail", s(p, "id_user")))));
    }

    private Reply giftDetail(Map<String, String> p) {
        String key = s(p, "id_user").toLowerCase(Locale.ROOT);
        for (Holding h : holdings)
            if (String.valueOf(h.id).equals(s(p, "id_gift")) && h.owner.equals(key))
                return ok(arr(obj("GiftGiftByUserById", giftJson(h, true))));
        return ok(new JsonArray());
    }

    private Reply postGift(Map<String, String> p) {
        String user = s(p, "id_user"), key = user.toLowerCase(Locale.ROOT), tts = s(p, "id_tts"), mode = s(p, "gift_isused");
        String tranType = switch (mode) { case "" -> "claim"; case "1" -> "use"; case "2" -> "send"; default -> "unknown"; };
        if (user.isEmpty()) return giftReply(tranType, false, "Silahkan login terlebih dahulu", user, null);
        JsonObject o = puzzle(tts);
        JsonObject gift = giftByTts.get(tts);
        if (o == null || !GIFT.equals(str(o, "id_tts")) || gift == null)
            return giftReply(tranType, false, "TTS ini tidak memiliki hadiah", user, null);
        Holding unused = holdings.stream().filter(h -> h.owner.equals(key) && h.tts.equals(tts) && h.state == 0).findFirst().orElse(null);
        switch (mode) {
            case "" -> {
                if (!claims.add(key + "\n" + tts)) {
                    Holding any = holdings.stream().filter(h -> h.owner.equals(key) && h.tts.equals(tts)).findFirst().orElse(null);
                    return giftReply(tranType, false, "Anda sudah menerima hadiah dari TTS ini sebelumnya", user, any);
                }
                Holding h = newHolding(tts, key, null);
                h.code = str(gift, "koderandom") + "-" + tts + "-" + h.id;
                JsonObject r = giftReplyBody(tranType, true, "Selamat! Anda mendapatkan hadiah " + str(gift, "name") + ".", user, h);
                r.addProperty("bolPostToUserTran", true);
                return ok(arr(obj("GiftList", r)));
            }
            case "1" -> {
                if (unused == null) return giftReply(tranType, false, "Anda tidak memiliki hadiah yang belum digunakan dari TTS ini", user, null);
                unused.state = 1; unused.usedAt = clock.instant(); unused.modified = unused.usedAt;
                return giftReply(tranType, true, "Hadiah berhasil digunakan", user, unused);
            }
            case "2" -> {
                String to = s(p, "gift_sendto");
                User target = user(to);
                if (target == null) return giftReply(tranType, false, "Email " + to + " belum terdaftar, hadiah tidak dapat dikirim", user, null);
                if (target.email.equalsIgnoreCase(key)) return giftReply(tranType, false, "Hadiah tidak dapat dikirim ke diri sendiri", user, null);
                if (unused == null) return giftReply(tranType, false, "Anda tidak memiliki hadiah yang dapat dikirim dari TTS ini", user, null);
                unused.state = 2; unused.sentTo = target.email; unused.usedAt = clock.instant(); unused.modified = unused.usedAt;
                Holding h = newHolding(tts, target.email.toLowerCase(Locale.ROOT), user);
                h.code = unused.code;
                for (Device d : devices.values())
                    if (target.email.equalsIgnoreCase(d.user))
                        pushMessage(d.id, "Anda menerima hadiah", user + " mengirimkan " + str(gift, "name") + " kepada anda.",
                                "tts_user_gift_item", String.valueOf(h.id));
                return giftReply(tranType, true, "Hadiah berhasil dikirim ke " + target.email, user, unused);
            }
            default -> { return giftReply(tranType, false, "Nilai gift_isused tidak dikenal", user, null); }
        }
    }

    private Holding newHolding(String tts, String owner, String from) {
        Holding h = new Holding();
        h.id = nextGiftId++; h.tts = tts; h.owner = owner; h.from = from; h.modified = clock.instant();
        holdings.add(h);
        return h;
    }

    private Reply giftReply(String type, boolean status, String message, String user, Holding h) {
        return ok(arr(obj("GiftList", giftReplyBody(type, status, message, user, h))));
    }

    private JsonObject giftReplyBody(String type, boolean status, String message, String user, Holding h) {
        return obj("Transaction", obj("TranType", type, "TranStatus", status), "Message", arr(obj("Message", message)),
                "Item", h == null ? new JsonArray() : arr(giftJson(h, false)), "UserEmail", user, "bolPostToUserTran", false);
    }

    private JsonObject giftJson(Holding h, boolean detail) {
        JsonObject g = giftByTts.get(h.tts);
        LocalDate today = today();
        boolean valid = !today.isBefore(LocalDate.parse(str(g, "valid_from"))) && !today.isAfter(LocalDate.parse(str(g, "valid_to")));
        String description = str(g, "description") + (h.from == null ? "" : " (Kiriman dari " + h.from + ")");
        JsonObject o = obj("gift_id", h.id, "id_tts", h.tts, "ImageUri", str(g, "ImageUri"), "campaignstatus", "ACTIVE",
                "name", str(g, "name"), "valid_from", str(g, "valid_from"), "valid_to", str(g, "valid_to"),
                "description", description, "valid_status", valid ? "VALID" : "EXPIRED", "howto", str(g, "howto"),
                "koderandom", h.code, "useremail", h.owner, "gift_used_status", String.valueOf(h.state),
                "gift_used_trantype", h.state == 1 ? "isUsed" : h.state == 2 ? "isSend" : null,
                "gift_used_by", h.state == 1 ? h.owner : h.state == 2 ? h.sentTo : null,
                "modifieddate", stamp(h.modified), "gift_used_datetime", h.usedAt == null ? null : stamp(h.usedAt));
        if (detail) {
            o.addProperty("gift_used_message", h.state == 1 ? "HADIAH TELAH DIGUNAKAN PADA " + stamp(h.usedAt)
                    : h.state == 2 ? "HADIAH TELAH DIKIRIM KE " + h.sentTo : "");
            o.add("CallToAction", obj("cta_Use", obj("is_used", h.state == 1 ? 1 : 0, "ButtonMessage", "GUNAKAN HADIAH"),
                    "cta_Send", obj("is_used", h.state == 2 ? 1 : 0, "ButtonMessage", "KIRIM HADIAH")));
        }
        return o;
    }

    // ------------------------------------------------------------------ push notifications

    private Reply pushList(Map<String, String> p) {
        String device = s(p, "deviceid");
        List<Push> mine = new ArrayList<>();
        for (Push m : pushes) if (m.device.equals(device)) mine.add(m);
        mine.sort(Comparator.comparing((Push m) -> m.at).thenComparingLong(m -> m.id).reversed());
        Device d = devices.get(device);
        JsonArray list = new JsonArray();
        int unread = 0, index = 0;
        for (Push m : mine) {
            if (!m.read) unread++;
            list.add(obj("RecordIndex", ++index, "msg_send_id", String.valueOf(m.id), "device_id", m.device,
                    "device_email", d == null || d.user == null ? "" : d.user, "msg_send_status", m.sendStatus,
                    "msg_read_status", m.read ? "1" : "0", "campaign_name", m.title, "os", "android", "app", "ttsand",
                    "msg_notif", m.title, "msg_body", m.body, "msg_imageuri", pushImage, "goto_page", m.gotoPage,
                    "goto_page_detailid", m.detailId, "msg_modifieddate", stamp(m.at)));
        }
        return ok(arr(obj("PushNotifStatistic", obj("msg_unread_count", unread), "PushNotifMessage", list)));
    }

    private Reply markRead(Map<String, String> p) {
        for (Push m : pushes)
            if (String.valueOf(m.id).equals(s(p, "pushmsgid"))) { m.read = true; return ok(arr(obj("status", "OK"))); }
        return ok(arr(obj("status", "FAILED", "message", "Pesan tidak ditemukan")));
    }

    private Reply registerDevice(Map<String, String> p) {
        if (s(p, "deviceid").isEmpty()) return ok(arr(obj("regDeviceResult", obj("status", "FAILED", "message", "deviceid kosong"))));
        Device d = devices.computeIfAbsent(s(p, "deviceid"), k -> new Device());
        d.id = s(p, "deviceid"); d.user = s(p, "id_user"); d.regId = s(p, "devregid");
        return ok(arr(obj("regDeviceResult", obj("status", "OK"))));
    }

    private Reply switchDevice(Map<String, String> p) {
        notifSwitch.put(s(p, "devregid"), s(p, "status"));
        return ok(arr(obj("regDeviceResult", obj("status", "OK", "notif", s(p, "status")))));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject puzzle(String id) {
        for (JsonObject o : puzzles) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private User user(String email) { return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT)); }

    private LocalDate today() { return LocalDate.now(clock); }

    private String stamp(Instant t) { return t.atZone(clock.getZone()).format(STAMP); }

    private static void bump(JsonObject o, String key) { o.addProperty(key, String.valueOf(Integer.parseInt(str(o, key)) + 1)); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        try { return Integer.parseInt(s(p, key)); } catch (NumberFormatException e) { return dflt; }
    }

    /** Seconds from "75", "75.4", "01:15" or "00:01:15"; anything else counts as 0. */
    private static int seconds(String text) {
        try {
            if (!text.contains(":")) return (int) Math.round(Double.parseDouble(text));
            int total = 0;
            for (String part : text.split(":")) total = total * 60 + Integer.parseInt(part.trim());
            return total;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply ok(JsonElement body) { return new Reply(200, body); }

    private static Reply failed(String message) { return ok(obj("status", "FAILED", "message", message)); }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonArray arr(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) a.add(e);
        return a;
    }

    /** A JSON object from key/value pairs; a null value leaves the key out of the reply. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
