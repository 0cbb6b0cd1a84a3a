package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-memory state of the Perk APIs (auth, rewards, media): accounts, sessions, points and their
 * history, views, quiz batches, push devices, AppTrailers accounts; seeded from data/perk_*.json.
 * Every method is synchronized on the one instance.
 */
public final class PerkState {

    private static final PerkState INSTANCE = new PerkState();

    public static PerkState get() {
        return INSTANCE;
    }

    /** A Perk account. */
    public static final class Account {
        public final String uuid = UUID.randomUUID().toString();
        public String email;
        String passwordHash;
        public String screenName;
        public String gender;
        public String birthday;
        public int points;
        public final List<JsonObject> history = new ArrayList<>();
        final Set<String> awarded = new HashSet<>();
        /** Referral program (ReferralApi): the code, the team (made on first use), teammate id -> last nudge time. */
        public String referralId;
        public List<JsonObject> team;
        public final Map<Long, Long> nudged = new HashMap<>();
        /** Days (UTC) on which the daily quiz was answered. */
        final Set<LocalDate> dailyQuizDays = new HashSet<>();
    }

    static final class Session {
        final Account account;
        final String refreshToken;
        long expiresAt;

        Session(Account account, String refreshToken, long expiresAt) {
            this.account = account;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    final JsonObject tv = JsonParser.parseString(Exchange.data("perk_tv.json")).getAsJsonObject();
    final JsonObject quiz = JsonParser.parseString(Exchange.data("perk_questions.json")).getAsJsonObject();
    /** Ad SDKs per placement; a placement set to null is answered without a waterfall. */
    public final JsonObject waterfalls = JsonParser.parseString(Exchange.data("perk_waterfalls.json")).getAsJsonObject();
    final JsonObject app = JsonParser.parseString(Exchange.data("perk_app.json")).getAsJsonObject();
    /** Home carousel pages per placement: image_url, dest_url (an address when is_url, else a video id). */
    final JsonObject carousels = JsonParser.parseString(Exchange.data("perk_carousels.json")).getAsJsonObject();
    private final JsonObject clients = JsonParser.parseString(Exchange.data("perk_clients.json")).getAsJsonObject();

    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    /** Quiz batch id -> [account uuid or "", category id, question ids...]; removed once answered. */
    private final Map<String, List<String>> batches = new HashMap<>();
    /** Next question of a category per player (uuid or "" + "/" + category), so rounds go on. */
    private final Map<String, Integer> quizCursors = new HashMap<>();
    /** Registered device id -> its Device-Info. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Push device id -> account uuid. */
    public final Map<String, String> pushDevices = new LinkedHashMap<>();
    /** AppTrailers (older version) accounts by uuid: points, suspended, converted. */
    final Map<String, JsonObject> appTrailersAccounts = new HashMap<>();
    public final List<JsonObject> events = new ArrayList<>();
    /** Video views as reported: uuid, video_uuid, filled, bonus_ads. */
    public final List<JsonObject> views = new ArrayList<>();
    /** Messages sent through the support site's feedback form. */
    public final List<JsonObject> feedback = new ArrayList<>();

    private PerkState() {
        for (JsonElement e : app.getAsJsonArray("apptrailers_accounts")) {
            appTrailersAccounts.put(e.getAsJsonObject().get("uuid").getAsString(), e.getAsJsonObject());
        }
    }

    /** Publishes an app version: the latest, the lowest still allowed and where to get it. */
    public synchronized void publishVersion(String latest, String minimum, String url) {
        app.addProperty("latest_version", latest);
        app.addProperty("minimum_version", minimum);
        app.addProperty("update_url", url);
    }

    // ---- signatures -------------------------------------------------------------------------

    /**
     * Checks "PerkAuth clientId:base64(HMAC-SHA256(secret, signed))", signed being the raw query of
     * a GET and the raw body otherwise, as the app's AuthTokenProvider makes it.
     */
    public synchronized boolean validSignature(Exchange ex) {
        String auth = ex.header("Authorization");
        if (auth == null || !auth.startsWith("PerkAuth ") || ex.param("timestamp") == null) {
            return false;
        }
        int colon = auth.indexOf(':');
        String clientId = colon < 0 ? "" : auth.substring("PerkAuth ".length(), colon);
        if (colon < 0 || !clients.has(clientId)) {
            return false;
        }
        String signed = "GET".equals(ex.method()) ? ex.rawQuery() : ex.body();
        String expected = sign(clients.get(clientId).getAsString(), signed == null ? "" : signed);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                auth.substring(colon + 1).getBytes(StandardCharsets.UTF_8));
    }

    public static String sign(String secret, String signed) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts and sessions ----------------------------------------------------------------

    /** @return The new account, or null if the key (email, or provider:token) is taken. */
    public synchronized Account register(String key, String password) {
        key = key.toLowerCase();
        if (accountsByKey.containsKey(key)) {
            return null;
        }
        Account a = new Account();
        a.email = key.contains("@") ? key : null;
        a.passwordHash = password == null ? null : sha1Hex(a.uuid + password);
        accountsByKey.put(key, a);
        return a;
    }

    /** @return The account if the password matches. */
    public synchronized Account login(String email, String password) {
        Account a = accountsByKey.get(email == null ? "" : email.toLowerCase());
        return a != null && a.passwordHash != null && password != null
                && a.passwordHash.equals(sha1Hex(a.uuid + password)) ? a : null;
    }

    /** An account for an outside provider's user, made on first sign-in. */
    public synchronized Account providerAccount(String provider, String token) {
        Account a = accountsByKey.get((provider + ":" + token).toLowerCase());
        return a != null ? a : register(provider + ":" + token, null);
    }

    /** A new session for the account: {access_token, refresh_token, token_type, expires_in}. */
    public synchronized JsonObject newSession(Account account, String refreshToken) {
        int seconds = app.get("session_seconds").getAsInt();
        String access = UUID.randomUUID().toString().replace("-", "");
        if (refreshToken == null) {
            refreshToken = UUID.randomUUID().toString().replace("-", "");
            refreshTokens.put(refreshToken, account);
        }
        sessions.put(access, new Session(account, refreshToken, System.currentTimeMillis() + seconds * 1000L));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", seconds);
        return o;
    }

    public synchronized JsonObject refresh(String refreshToken) {
        Account a = refreshToken == null ? null : refreshTokens.get(refreshToken);
        return a == null ? null : newSession(a, refreshToken);
    }

    /** Makes an access token expired (tests). */
    public synchronized void expire(String accessToken) {
        Session s = sessions.get(accessToken);
        if (s != null) {
            s.expiresAt = 0;
        }
    }

    /** 0: valid; 1: unknown; 2: expired. */
    public synchronized int tokenState(String accessToken) {
        Session s = accessToken == null ? null : sessions.get(accessToken);
        return s == null ? 1 : s.expiresAt < System.currentTimeMillis() ? 2 : 0;
    }

    public synchronized Account account(String accessToken) {
        return tokenState(accessToken) == 0 ? sessions.get(accessToken).account : null;
    }

    /** Adds points once per key (e.g. "view:v-1001"); 0 if already given. */
    public synchronized int award(Account a, String key, int points, String reason) {
        if (points <= 0 || !a.awarded.add(key)) {
            return 0;
        }
        a.points += points;
        JsonObject h = new JsonObject();
        h.addProperty("id", a.history.size() + 1);
        h.addProperty("message", reason);
        h.addProperty("points", points);
        h.addProperty("created_at", System.currentTimeMillis() / 1000);
        a.history.add(0, h);
        return points;
    }

    // ---- quiz -----------------------------------------------------------------------------------

    /**
     * A batch of questions of the category; "correct" = sha1 hex of (token + correct answer id).
     * The daily quiz is the category's first questions, none once the account answered it today;
     * other categories go on from where the player's last batch ended.
     */
    public synchronized JsonObject questions(String categoryId, int limit, Account a, String token) {
        JsonArray source = quiz.getAsJsonObject("categories").getAsJsonArray(categoryId);
        boolean daily = categoryId.equals(quiz.get("daily_category").getAsString());
        if (daily && a != null && a.dailyQuizDays.contains(today())) {
            source = null;
        }
        String cursorKey = (a == null ? "" : a.uuid) + "/" + categoryId;
        int start = daily || source == null ? 0 : quizCursors.getOrDefault(cursorKey, 0);
        JsonArray out = new JsonArray();
        List<String> batch = new ArrayList<>();
        batch.add(a == null ? "" : a.uuid);
        batch.add(categoryId);
        for (int i = 0; source != null && i < source.size() && out.size() < limit; i++) {
            JsonObject q = source.get((start + i) % source.size()).getAsJsonObject().deepCopy();
            batch.add(q.get("id").getAsString());
            q.addProperty("correct", sha1Hex((token == null ? "" : token) + q.remove("correct").getAsInt()));
            out.add(q);
        }
        if (!daily && source != null) {
            quizCursors.put(cursorKey, (start + out.size()) % source.size());
        }
        String batchId = UUID.randomUUID().toString();
        batches.put(batchId, batch);
        JsonObject data = new JsonObject();
        data.addProperty("batch_id", batchId);
        data.add("questions", out);
        return data;
    }

    /**
     * @return Number of right answers in the batch, or -1 if the batch is not the account's (or done),
     * or is a daily quiz and the account answered one today.
     */
    public synchronized int score(String batchId, Account a, JsonArray answers) {
        List<String> batch = batchId == null ? null : batches.get(batchId);
        if (batch == null || !batch.get(0).equals(a.uuid)) {
            return -1;
        }
        batches.remove(batchId);
        if (batch.get(1).equals(quiz.get("daily_category").getAsString()) && !a.dailyQuizDays.add(today())) {
            return -1;
        }
        Set<String> right = new HashSet<>();
        for (Map.Entry<String, JsonElement> category : quiz.getAsJsonObject("categories").entrySet()) {
            for (JsonElement c : category.getValue().getAsJsonArray()) {
                JsonObject q = c.getAsJsonObject();
                if (batch.contains(q.get("id").getAsString())) {
                    right.add(q.get("id").getAsString() + "/" + q.get("correct").getAsInt());
                }
            }
        }
        int count = 0;
        Set<String> seen = new HashSet<>();
        for (JsonElement e : answers) {
            JsonObject ans = e.getAsJsonObject();
            String qid = ans.get("question_id").getAsString();
            if (seen.add(qid) && right.contains(qid + "/" + ans.get("answer_id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    public synchronized JsonObject appTrailersAccount(String uuid) {
        return uuid == null ? null : appTrailersAccounts.get(uuid);
    }
}
