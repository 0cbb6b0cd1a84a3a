package stubserver;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The older version's PHP endpoints (plain text and XML): check-in, sequence numbers, points and
 * level per device id, the app list (older_apps.json, paged by start) and the trailer postback
 * that awards an app's points; video ads reported with their key, bonus codes (the user names of
 * older_users.json and of accounts), offer clicks, thumbnails and trailer files. State lives in
 * memory per device id: points, watched trailers, the history OlderRewardsApi serves, and the
 * accounts made on the device.
 */
public class OlderApi {
    static final int PAGE_SIZE = 20;
    static final int LEVEL_POINTS = 500;
    static final int LEVEL_BONUS = 100;
    static final int PENDING_MINUTES = 15;
    private static final String REWARDS = "https://m.rewards.example/xmlns/";
    private static final String MEDIA = "https://m.media.example/older/";

    /** One device's account on the server. */
    static final class Device {
        int points;
        int seq;
        boolean levelUpPending;
        final Set<String> watched = new HashSet<>();
        /** What the device did, oldest first (history.php). */
        final List<OlderRewardsApi.Entry> history = new ArrayList<>();
        /** The e-mail of the account that redeemed this device's points. */
        String redeemedBy;
        String userName;
        boolean claimedBonus;
        int usedSeq;
        final Map<String, Long> clicks = new HashMap<>();
        final List<String> adViews = new ArrayList<>();

        int level() {
            return 1 + points / LEVEL_POINTS;
        }
    }

    /** An account made on a device: its e-mail and password sign redemptions. */
    static final class Account {
        String uuid;
        String userName;
        String email;
        String password;
        int strikes;
        /** Accounts of other platforms sign in only there (OlderAccountsApi). */
        String platform = "android";
        /** A reset password must be replaced at the next sign-in. */
        boolean mustReset;

        Account(String uuid, String userName, String email, String password) {
            this.uuid = uuid;
            this.userName = userName;
            this.email = email;
            this.password = password;
        }
    }

    private static volatile int latestVersion = 1;
    private static OlderApi instance;

    final Map<String, Device> devices = new HashMap<>();
    /** Accounts by lower-case e-mail, oldest first. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Map<String, String>> apps = Exchange.GSON.fromJson(Exchange.data("older_apps.json"),
            new TypeToken<List<Map<String, String>>>() { }.getType());

    OlderApi() {
        List<Map<String, String>> users = Exchange.GSON.fromJson(Exchange.data("older_users.json"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Map<String, String> u : users) {
            userName(u.get("uuid"), u.get("user_name"));
        }
    }

    /** Gives a device's account its user name, which is also its bonus code. */
    synchronized void userName(String uuid, String name) {
        devices.computeIfAbsent(uuid, k -> new Device()).userName = name;
    }

    /** The advertisers of the video ads the server accepted from a device, in order. */
    public static List<String> adViews(String uuid) {
        synchronized (instance) {
            Device d = instance.devices.get(uuid);
            return d == null ? new ArrayList<>() : new ArrayList<>(d.adViews);
        }
    }

    /** Publishes a new app version: later check-ins answer with it. */
    public static void setLatestVersion(int version) {
        latestVersion = version;
    }

    static void register(StubServer s) {
        OlderApi api = new OlderApi();
        instance = api;
        s.route("m.service.example", "/xml/check_in.php", api::checkIn);
        s.route("m.service.example", "/xml/get_seq.php", api::seq);
        s.route("m.service.example", "/xml/get_points.php", api::points);
        s.route("m.service.example", "/xmlns/app_list.php", api::appList);
        s.route("m.rewards.example", "/xmlns/app_list.php", api::appList);
        s.route("m.rewards.example", "/xmlns/video_done.php", api::videoDone);
        s.route("m.media.example", "/older/thumb/", api::thumbnail);
        s.route("m.media.example", "/older/video/", api::thumbnail);
        s.route("m.rewards.example", "/xmlns/video_ad_done.php", api::videoAdDone);
        s.route("m.rewards.example", "/xmlns/claim_bonus_code.php", api::claimBonusCode);
        s.route("m.rewards.example", "/xmlns/click.php", api::click);
        OlderRewardsApi.register(s, api);
        OlderAccountsApi.register(s, api);
    }

    /** The device of a valid id ("na" and ids of five characters or fewer are not devices), else null. */
    synchronized Device device(Exchange ex) {
        String uuid = ex.param("uuid", "");
        if (uuid.length() <= 5 || uuid.equalsIgnoreCase("na")) {
            return null;
        }
        return devices.computeIfAbsent(uuid, k -> new Device());
    }

    /** An account made on the device; its user name is the device's bonus code. */
    synchronized void addAccount(String uuid, String userName, String email, String password) {
        userName(uuid, userName);
        accounts.remove(email.toLowerCase(Locale.ROOT));
        accounts.put(email.toLowerCase(Locale.ROOT), new Account(uuid, userName, email, password));
    }

    /** The account last made on the device, else null. */
    synchronized Account deviceAccount(String uuid) {
        Account found = null;
        for (Account a : accounts.values()) {
            if (a.uuid.equals(uuid)) {
                found = a;
            }
        }
        return found;
    }

    private void checkIn(Exchange ex) throws IOException {
        ex.text(device(ex) == null ? "error" : String.valueOf(latestVersion));
    }

    private void seq(Exchange ex) throws IOException {
        Device d = device(ex);
        if (d == null) {
            ex.text("error");
            return;
        }
        synchronized (this) {
            ex.text(String.valueOf(++d.seq));
        }
    }

    /** "level|points|progress|leveled"; a level-up is reported once. */
    private void points(Exchange ex) throws IOException {
        Device d = device(ex);
        if (d == null) {
            ex.text("error");
            return;
        }
        String answer;
        synchronized (this) {
            answer = d.level() + "|" + d.points + "|" + (d.points % LEVEL_POINTS) * 100 / LEVEL_POINTS + "|"
                    + (d.levelUpPending ? 1 : 0);
            d.levelUpPending = false;
        }
        ex.text(answer);
    }

    /** Awards an app's points the first time the device finishes its trailer. */
    private void videoDone(Exchange ex) throws IOException {
        Device d = device(ex);
        Map<String, String> app = app(ex.param("app_id", ""));
        if (d == null || app == null) {
            ex.text("error");
            return;
        }
        synchronized (this) {
            if (!d.watched.add(app.get("id"))) {
                ex.text("already_watched");
                return;
            }
            d.history.add(new OlderRewardsApi.Entry("app_install", app.get("name"), app.get("name"),
                    "+" + app.get("points"), MEDIA + "thumb/" + app.get("id") + ".png", "na"));
            credit(d, Integer.parseInt(app.get("points")));
        }
        ex.text("points_added");
    }

    /** Adds points; crossing into a new level adds its bonus and reports the level-up once. */
    private void credit(Device d, int points) {
        int before = d.level();
        d.points += points;
        if (d.level() > before) {
            d.points += LEVEL_BONUS * (d.level() - before);
            d.levelUpPending = true;
            d.history.add(new OlderRewardsApi.Entry("bonus", "Level " + d.level(), "", "+"
                    + LEVEL_BONUS * (d.level() - before), MEDIA + "thumb/bonus.png", "na"));
        }
    }

    /**
     * A finished video ad: the key is the upper-case md5 of uuid + "677484" + seq + "_" + advertiser,
     * seq the device's latest sequence number, each accepted once.
     */
    private void videoAdDone(Exchange ex) throws IOException {
        Device d = device(ex);
        String seq = ex.param("seq", "");
        String advertiser = ex.param("advertiser", "");
        if (d == null || app(ex.param("app_id", "")) == null) {
            ex.text("error");
            return;
        }
        String key = md5(ex.param("uuid") + "677484" + seq + "_" + advertiser).toUpperCase(Locale.ROOT);
        synchronized (this) {
            if (!key.equals(ex.param("key")) || !seq.equals(String.valueOf(d.seq)) || d.usedSeq == d.seq) {
                ex.text("bad_key");
                return;
            }
            d.usedSeq = d.seq;
            d.adViews.add(advertiser);
        }
        ex.text("ad_recorded");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A friend's user name as bonus code (any case): one code per device; the claimer gets the bonus
     * entry's points and the friend the invite entry's.
     */
    private void claimBonusCode(Exchange ex) throws IOException {
        Device d = device(ex);
        String code = ex.param("bonus_code", "");
        if (d == null || code.isEmpty()) {
            ex.text("error");
            return;
        }
        String answer;
        synchronized (this) {
            Device owner = null;
            for (Device o : devices.values()) {
                if (code.equalsIgnoreCase(o.userName)) {
                    owner = o;
                }
            }
            if (d.claimedBonus) {
                answer = "code_claimed_before";
            } else if (owner == d) {
                answer = "bonus_code_owner";
            } else if (owner == null) {
                answer = "bonus_code_mismatch";
            } else {
                d.claimedBonus = true;
                credit(d, Integer.parseInt(app("bonus").get("points")));
                credit(owner, Integer.parseInt(app("invite").get("points")));
                answer = "bonus_code_good";
            }
        }
        ex.text(answer);
    }

    /** The offer link: records when the device went to the app's store page, then sends it there. */
    private void click(Exchange ex) throws IOException {
        Device d = device(ex);
        Map<String, String> app = app(ex.param("app_id", ""));
        if (d == null || app == null || app.get("click_url") == null) {
            ex.send(404, "text/plain", "no offer");
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (d.clicks.putIfAbsent(app.get("id"), now) == null) {
                OlderRewardsApi.Entry e = new OlderRewardsApi.Entry("app_install", app.get("name"), app.get("name"),
                        "+" + app.get("points"), MEDIA + "thumb/" + app.get("id") + ".png", app.get("click_url"));
                e.pendingUntil = "Free".equals(app.get("price")) ? 0 : now + PENDING_MINUTES * 60000L;
                d.history.add(e);
            }
        }
        ex.redirect(app.get("click_url"));
    }

    private Map<String, String> app(String id) {
        for (Map<String, String> a : apps) {
            if (a.get("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The feed of entries from start (20 a page); the bonus entry is left out with show_bonus=0. */
    private void appList(Exchange ex) throws IOException {
        Device d = device(ex);
        if (d == null) {
            ex.xml("<feed></feed>");
            return;
        }
        int start = Math.max(0, Integer.parseInt(ex.param("start", "0")));
        boolean bonus = !"0".equals(ex.param("show_bonus"));
        String uuid = ex.param("uuid");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        int index = 0;
        int shown = 0;
        for (Map<String, String> a : apps) {
            if ((!bonus || d.claimedBonus) && "bonus".equals(a.get("type"))) {
                continue;
            }
            if (index++ < start || shown == PAGE_SIZE) {
                continue;
            }
            shown++;
            synchronized (this) {
                entry(xml, a, uuid, d);
            }
        }
        ex.xml(xml.append("</feed>\n").toString());
    }

    /**
     * One app for a device: installed once watched or its offer followed; a paid app's offer
     * followed is pending for PENDING_MINUTES, then ready.
     */
    private static void entry(StringBuilder xml, Map<String, String> a, String uuid, Device d) {
        String id = a.get("id");
        boolean watched = d.watched.contains(id);
        Long clicked = d.clicks.get(id);
        boolean pending = clicked != null && !"Free".equals(a.get("price"));
        long left = pending ? PENDING_MINUTES - (System.currentTimeMillis() - clicked) / 60000 : 0;
        xml.append("<entry>\n");
        field(xml, "app_name", a.get("name"));
        field(xml, "description", a.get("description"));
        field(xml, "price", a.getOrDefault("price", ""));
        field(xml, "cat", a.getOrDefault("cat", ""));
        field(xml, "app_points", a.get("points"));
        field(xml, "type", a.get("type"));
        field(xml, "sponsored", a.getOrDefault("sponsored", "0"));
        field(xml, "installed", watched || clicked != null ? "yes" : "no");
        field(xml, "is_deal", a.getOrDefault("is_deal", "0"));
        field(xml, "click_url", a.containsKey("click_url") ? REWARDS + "click.php?uuid=" + uuid + "&app_id=" + id : "na");
        field(xml, "thumbnail_url", MEDIA + "thumb/" + id + ".png");
        field(xml, "video_url", MEDIA + "video/" + id + ".mp4");
        field(xml, "video_progress_url", REWARDS + "video_progress.php?uuid=" + uuid + "&app_id=" + id);
        field(xml, "video_done_url", REWARDS + "video_done.php?uuid=[UUID_HERE]&app_id=" + id);
        field(xml, "video_ad_done_url", REWARDS + "video_ad_done.php?uuid=[UUID_HERE]&app_id=" + id
                + "&key=[KEY_HERE]&seq=[SEQ_HERE]&advertiser=[VIDEO_ADVERTISER_HERE]");
        field(xml, "video_ad_provider", "557|558|559");
        field(xml, "app_name_also_liked", a.getOrDefault("name_also_liked", ""));
        field(xml, "percent_liked_app", a.getOrDefault("percent_liked", ""));
        field(xml, "avg_rating", a.getOrDefault("avg_rating", ""));
        field(xml, "rating_count", a.getOrDefault("rating_count", ""));
        field(xml, "points_pending", pending ? "yes" : "no");
        field(xml, "pending_time", String.valueOf(Math.max(0, left)));
        boolean engagement = "engagement".equals(a.get("type"));
        field(xml, "your_last_score", engagement ? String.valueOf(d.points) : "");
        field(xml, "your_rank_in_engagement", "");
        field(xml, "completed_engagements_today", engagement ? String.valueOf(d.watched.size()) : "");
        field(xml, "engagement_name", a.getOrDefault("engagement_name", ""));
        xml.append("</entry>\n");
    }

    static void field(StringBuilder xml, String name, String value) {
        xml.append("  <").append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append(">\n");
    }

    /** A 64x64 PNG in a colour of the app's id; under /older/video/ the trailer (one short clip). */
    private void thumbnail(Exchange ex) throws IOException {
        String id = ex.path().replaceAll("^/older/(thumb|video)/|\\.(png|mp4)$", "");
        if (app(id) == null) {
            ex.send(404, "text/plain", "no app " + id);
            return;
        }
        if (ex.path().startsWith("/older/video/")) {
            ex.send(200, "video/mp4", Exchange.dataBytes("media/clip.mp4"));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(id.hashCode() * 47, 360) / 360f, 0.6f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.send(200, "image/png", png.toByteArray());
    }
}
