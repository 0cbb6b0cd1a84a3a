package stubserver;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The older version's PHP endpoints (plain text and XML): check-in, sequence numbers, points and
 * level per device id, the app list (older_apps.json, paged by start) and the trailer postback
 * that awards an app's points. State lives in memory per device id.
 */
public class OlderApi {
    static final int PAGE_SIZE = 20;
    static final int LEVEL_POINTS = 500;
    static final int LEVEL_BONUS = 100;
    private static final String REWARDS = "https://m.rewards.example/xmlns/";
    private static final String MEDIA = "https://m.media.example/older/";

    /** One device's account on the server. */
    static final class Device {
        int points;
        int seq;
        boolean levelUpPending;
        final Set<String> watched = new HashSet<>();

        int level() {
            return 1 + points / LEVEL_POINTS;
        }
    }

    private static volatile int latestVersion = 1;

    private final Map<String, Device> devices = new HashMap<>();
    private final List<Map<String, String>> apps = Exchange.GSON.fromJson(Exchange.data("older_apps.json"),
            new TypeToken<List<Map<String, String>>>() { }.getType());

    /** Publishes a new app version: later check-ins answer with it. */
    public static void setLatestVersion(int version) {
        latestVersion = version;
    }

    static void register(StubServer s) {
        OlderApi api = new OlderApi();
        s.route("m.service.example", "/xml/check_in.php", api::checkIn);
        s.route("m.service.example", "/xml/get_seq.php", api::seq);
        s.route("m.service.example", "/xml/get_points.php", api::points);
        s.route("m.service.example", "/xmlns/app_list.php", api::appList);
        s.route("m.rewards.example", "/xmlns/app_list.php", api::appList);
        s.route("m.rewards.example", "/xmlns/video_done.php", api::videoDone);
        s.route("m.media.example", "/older/thumb/", api::thumbnail);
    }

    /** The device of a valid id ("na" and ids of five characters or fewer are not devices), else null. */
    private synchronized Device device(Exchange ex) {
        String uuid = ex.param("uuid", "");
        if (uuid.length() <= 5 || uuid.equalsIgnoreCase("na")) {
            return null;
        }
        return devices.computeIfAbsent(uuid, k -> new Device());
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
            int before = d.level();
            d.points += Integer.parseInt(app.get("points"));
            if (d.level() > before) {
                d.points += LEVEL_BONUS * (d.level() - before);
                d.levelUpPending = true;
            }
        }
        ex.text("points_added");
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
            if (!bonus && "bonus".equals(a.get("type"))) {
                continue;
            }
            if (index++ < start || shown == PAGE_SIZE) {
                continue;
            }
            shown++;
            boolean watched;
            synchronized (this) {
                watched = d.watched.contains(a.get("id"));
            }
            entry(xml, a, uuid, watched);
        }
        ex.xml(xml.append("</feed>\n").toString());
    }

    private static void entry(StringBuilder xml, Map<String, String> a, String uuid, boolean watched) {
        String id = a.get("id");
        xml.append("<entry>\n");
        field(xml, "app_name", a.get("name"));
        field(xml, "description", a.get("description"));
        field(xml, "price", a.getOrDefault("price", ""));
        field(xml, "cat", a.getOrDefault("cat", ""));
        field(xml, "app_points", a.get("points"));
        field(xml, "type", a.get("type"));
        field(xml, "sponsored", a.getOrDefault("sponsored", "0"));
        field(xml, "installed", watched ? "yes" : "no");
        field(xml, "is_deal", a.getOrDefault("is_deal", "0"));
        field(xml, "click_url", a.getOrDefault("click_url", "na"));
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
        field(xml, "points_pending", "no");
        field(xml, "pending_time", "0");
        field(xml, "your_last_score", "");
        field(xml, "your_rank_in_engagement", "");
        field(xml, "completed_engagements_today", "");
        field(xml, "engagement_name", "");
        xml.append("</entry>\n");
    }

    private static void field(StringBuilder xml, String name, String value) {
        xml.append("  <").append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append(">\n");
    }

    /** A 64x64 PNG in a colour of the app's id. */
    private void thumbnail(Exchange ex) throws IOException {
        String id = ex.path().substring("/older/thumb/".length()).replace(".png", "");
        if (app(id) == null) {
            ex.send(404, "text/plain", "no app " + id);
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.send(200, "image/png", png.toByteArray());
    }
}
