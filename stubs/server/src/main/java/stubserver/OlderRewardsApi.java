package stubserver;

import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.OlderApi.field;

/**
 * The older version's History and Redeem endpoints: the device's history (history.php, from the
 * entries OlderApi keeps per device), the reward catalogue (older_rewards.json, paged by start),
 * PayPal verification (older_paypal.json lists the verified e-mails) and redemption against the
 * accounts OlderApi keeps, with the answers the app knows.
 */
public class OlderRewardsApi {
    static final int PAGE_SIZE = 25;
    /** One device's points redeemed by a second account is fraud; the second strike suspends. */
    static final int STRIKES_TO_SUSPEND = 2;
    private static final String REWARDS = "https://m.rewards.example/xmlns/";
    private static final String IMAGES = "https://m.media.example/older/reward/";

    /** One row of a device's history; a reward's code is its payload. */
    static final class Entry {
        private static int lastId;

        final String id;
        final String type;
        final String name;
        final String brand;
        final String points;
        final String thumbnail;
        final String actionUrl;
        final long time = System.currentTimeMillis();
        String code = "";
        String owner = "";
        /** Paid installs wait until then (pending "1"), then are ready to use (pending "2"); 0: not pending. */
        long pendingUntil;

        Entry(String type, String name, String brand, String points, String thumbnail, String actionUrl) {
            synchronized (Entry.class) {
                id = String.valueOf(++lastId);
            }
            this.type = type;
            this.name = name;
            this.brand = brand;
            this.points = points;
            this.thumbnail = thumbnail;
            this.actionUrl = actionUrl;
        }
    }

    private static OlderRewardsApi instance;

    private final OlderApi older;
    private final List<Map<String, String>> rewards = Exchange.GSON.fromJson(Exchange.data("older_rewards.json"),
            new TypeToken<List<Map<String, String>>>() { }.getType());
    private final List<String> paypalVerified = Exchange.GSON.fromJson(Exchange.data("older_paypal.json"),
            new TypeToken<List<String>>() { }.getType());
    private final Map<String, Integer> redeemed = new HashMap<>();
    private int transactions;

    private OlderRewardsApi(OlderApi older) {
        this.older = older;
    }

    static void register(StubServer s, OlderApi older) {
        OlderRewardsApi api = new OlderRewardsApi(older);
        instance = api;
        s.route("m.rewards.example", "/xmlns/history.php", api::history);
        s.route("m.rewards.example", "/xmlns/view_claimed_reward.php", api::viewClaimed);
        s.route("m.rewards.example", "/xmlns/redeem_list.php", api::rewardList);
        s.route("m.rewards.example", "/xml/verify_paypal.php", api::verifyPaypal);
        s.route("m.rewards.example", "/xmlns/redeem_reward.php", api::redeem);
        s.route("m.media.example", "/older/reward/", api::image);
    }

    /** Makes an account of the device (as creating it on the device does). */
    public static void addAccount(String uuid, String userName, String email, String password) {
        instance.older.addAccount(uuid, userName, email, password);
    }

    /** The device's history, newest first, PAGE_SIZE a page from start. */
    private void history(Exchange ex) throws IOException {
        OlderApi.Device d = older.device(ex);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        if (d != null) {
            int start = Math.max(0, Integer.parseInt(ex.param("start", "0")));
            SimpleDateFormat date = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            long now = System.currentTimeMillis();
            synchronized (older) {
                for (int i = d.history.size() - 1 - start, shown = 0; i >= 0 && shown < PAGE_SIZE; i--, shown++) {
                    Entry e = d.history.get(i);
                    String pending = e.pendingUntil == 0 ? "0" : now < e.pendingUntil ? "1" : "2";
                    xml.append("<entry>\n");
                    field(xml, "item_id", e.id);
                    field(xml, "item_type", e.type);
                    field(xml, "thumbnail_url", e.thumbnail);
                    field(xml, "item_name", e.name);
                    field(xml, "item_brand_name", e.brand);
                    field(xml, "item_points", e.points);
                    field(xml, "action_date", date.format(new Date(e.time)));
                    field(xml, "rating", "");
                    field(xml, "item_action_url", e.actionUrl);
                    field(xml, "item_custom_message", "");
                    field(xml, "item_has_code_payload", e.code.isEmpty() ? "0" : "1");
                    field(xml, "item_pending", pending);
                    field(xml, "item_pending_time", String.valueOf(Math.max(0, (e.pendingUntil - now + 59999) / 60000)));
                    xml.append("</entry>\n");
                }
            }
        }
        ex.xml(xml.append("</feed>\n").toString());
    }

    /** A redemption's code or PayPal transaction id, for the account that made it. */
    private void viewClaimed(Exchange ex) throws IOException {
        synchronized (older) {
            OlderApi.Account a = account(ex);
            OlderApi.Device d = a == null ? null : older.devices.get(a.uuid);
            if (d != null) {
                for (Entry e : d.history) {
                    if (e.id.equals(ex.param("item_id")) && e.owner.equals(a.email) && !e.code.isEmpty()) {
                        ex.text(e.code);
                        return;
                    }
                }
            }
        }
        ex.text("error");
    }

    /** The account of the request's e-mail and password, else null. */
    private OlderApi.Account account(Exchange ex) {
        OlderApi.Account a = older.accounts.get(ex.param("email", "").toLowerCase(Locale.ROOT));
        return a != null && a.password.equals(ex.param("password")) ? a : null;
    }

    /** The rewards in stock, PAGE_SIZE a page from start. */
    private void rewardList(Exchange ex) throws IOException {
        int start = Math.max(0, Integer.parseInt(ex.param("start", "0")));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        int index = 0;
        int shown = 0;
        for (Map<String, String> r : rewards) {
            if (!inStock(r) || index++ < start || shown == PAGE_SIZE) {
                continue;
            }
            shown++;
            xml.append("<entry>\n");
            field(xml, "reward_id", r.get("id"));
            field(xml, "reward_name", r.get("name"));
            field(xml, "reward_brand_name", r.get("brand"));
            field(xml, "image_url", IMAGES + r.get("id") + ".png");
            field(xml, "point_value", r.get("points"));
            field(xml, "cash_value", r.get("cash"));
            field(xml, "description", r.get("description"));
            field(xml, "description_long", r.get("description_long"));
            field(xml, "reward_full_cash_out", r.getOrDefault("full_cash_out", "0"));
            field(xml, "redeem_url", r.getOrDefault("redeem_url", "na"));
            field(xml, "gives_redeem_code", r.get("gives_code"));
            field(xml, "terms", r.get("terms"));
            field(xml, "claim_reward_code_text", r.getOrDefault("claim_text", ""));
            xml.append("</entry>\n");
        }
        ex.xml(xml.append("</feed>\n").toString());
    }

    private synchronized boolean inStock(Map<String, String> r) {
        return !r.containsKey("stock") || redeemed.getOrDefault(r.get("id"), 0) < Integer.parseInt(r.get("stock"));
    }

    private Map<String, String> reward(String id) {
        for (Map<String, String> r : rewards) {
            if (r.get("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** "yes" when the e-mail of the device's account is PayPal Verified, "no" when not, "error" without an account. */
    private void verifyPaypal(Exchange ex) throws IOException {
        OlderApi.Account a = older.deviceAccount(ex.param("uuid", ""));
        ex.text(a == null ? "error" : verified(a) ? "yes" : "no");
    }

    private boolean verified(OlderApi.Account a) {
        return paypalVerified.contains(a.email.toLowerCase(Locale.ROOT));
    }

    /**
     * Redeems a reward for the account's device: checks the account, its standing, the reward's
     * stock and the points, takes the points and records the code in the history. Answers the code
     * (a PayPal cash-out: the amount paid), or error, error_fraud, account_suspended, not_available,
     * not_enough_points.
     */
    private void redeem(Exchange ex) throws IOException {
        String answer;
        synchronized (older) {
            answer = redeem(account(ex), reward(ex.param("reward_id", "")));
        }
        ex.text(answer);
    }

    private String redeem(OlderApi.Account a, Map<String, String> r) {
        OlderApi.Device d = a == null ? null : older.devices.get(a.uuid);
        boolean paypal = r != null && "1".equals(r.get("full_cash_out"));
        if (d == null || (paypal && !verified(a))) {
            return "error";
        }
        if (a.strikes >= STRIKES_TO_SUSPEND) {
            return "account_suspended";
        }
        if (d.redeemedBy != null && !d.redeemedBy.equals(a.email)) {
            a.strikes++;
            return a.strikes >= STRIKES_TO_SUSPEND ? "account_suspended" : "error_fraud";
        }
        if (r == null || !inStock(r)) {
            return "not_available";
        }
        int cost = paypal ? Math.max(d.points, Integer.parseInt(r.get("points"))) : Integer.parseInt(r.get("points"));
        if (d.points < cost) {
            return "not_enough_points";
        }
        d.points -= cost;
        d.redeemedBy = a.email;
        synchronized (this) {
            redeemed.merge(r.get("id"), 1, Integer::sum);
        }
        Entry e = new Entry("reward_code", r.get("name"), r.get("brand"), "-" + cost, IMAGES + r.get("id") + ".png",
                r.getOrDefault("redeem_url", "na"));
        e.owner = a.email;
        e.code = paypal ? String.format("PP%010d", 4100000000L + ++transactions)
                : String.format("%S-%04X-%04X", r.get("id"), Integer.parseInt(e.id) * 7919 & 0xffff,
                        (a.email + e.id).hashCode() & 0xffff);
        d.history.add(e);
        return paypal ? String.format(Locale.US, "$%d.%02d", cost / 100, cost % 100) : e.code;
    }

    /** A 96x64 card in a colour of the reward's id. */
    private void image(Exchange ex) throws IOException {
        String id = ex.path().substring("/older/reward/".length()).replace(".png", "");
        if (reward(id) == null) {
            ex.send(404, "text/plain", "no reward " + id);
            return;
        }
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRoundRect(0, 0, 96, 64, 12, 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.send(200, "image/png", png.toByteArray());
    }
}
