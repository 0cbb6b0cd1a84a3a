package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The referral program on the rewards API (signed like every app request): the user's referral code,
 * points and team earnings, the tiers, the team with each teammate's tier progress, nudge (refused
 * when the teammate turned nudges off or was nudged within nudge_hours) and delete. Each account's
 * team is made from data/referral.json on its first referral request and kept in PerkState.
 */
public class ReferralApi implements StubServer.Handler {

    private static final Pattern USER = Pattern.compile("/v1/referrals/users/([^/]+?)(/team)?\\.json");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            .withZone(ZoneOffset.UTC);

    private final PerkState state = PerkState.get();
    private final PerkApi perk;
    private final JsonObject config = JsonParser.parseString(Exchange.data("referral.json")).getAsJsonObject();
    private long nextId = 1001;

    ReferralApi(PerkApi perk) {
        this.perk = perk;
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        if (ex.path().startsWith("/v1/referrals/avatars/")) {
            // Profile pictures: plain image requests, not signed.
            ex.send(200, "image/png", Exchange.dataBytes("referral_avatar.png"));
            return;
        }
        if (!state.validSignature(ex)) {
            PerkApi.fail(ex, 403, "Invalid request signature");
            return;
        }
        Matcher m = USER.matcher(ex.path());
        PerkState.Account a;
        if ("/v1/referrals/tiers.json".equals(ex.path())) {
            PerkApi.ok(ex, config.getAsJsonArray("tiers"), null);
        } else if (m.matches()) {
            if ((a = perk.user(ex, m.group(1))) != null) {
                synchronized (state) {
                    PerkApi.ok(ex, m.group(2) != null ? team(a, "https://" + ex.host()) : info(a), null);
                }
            }
        } else if ("/v1/referrals/nudges.json".equals(ex.path()) && "POST".equals(ex.method())) {
            if ((a = perk.user(ex, ex.param("access_token"))) != null) {
                nudge(ex, a);
            }
        } else if ("/v1/referrals/team/delete.json".equals(ex.path()) && "POST".equals(ex.method())) {
            if ((a = perk.user(ex, ex.param("access_token"))) != null) {
                delete(ex, a);
            }
        } else {
            PerkApi.fail(ex, 404, "Not found");
        }
    }

    private JsonObject info(PerkState.Account a) {
        teammates(a);
        JsonObject o = new JsonObject();
        o.addProperty("referral_id", a.referralId);
        o.addProperty("available_perks", a.points);
        o.addProperty("referral_team_earnings", config.get("team_earnings").getAsBoolean());
        return o;
    }

    /** The account's team, made from the data file the first time (joined N days before now). */
    private List<JsonObject> teammates(PerkState.Account a) {
        if (a.team == null) {
            a.referralId = a.uuid.substring(0, 8).toUpperCase(Locale.ROOT);
            a.team = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (JsonElement e : config.getAsJsonArray("team")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("id", nextId++);
                t.addProperty("uuid", UUID.randomUUID().toString());
                t.addProperty("subscription_date", DATE.format(Instant.ofEpochMilli(
                        now - t.remove("joined_days_ago").getAsLong() * 86_400_000L)));
                a.team.add(t);
            }
        }
        return a.team;
    }

    private JsonArray team(PerkState.Account a, String base) {
        JsonArray out = new JsonArray();
        for (JsonObject t : teammates(a)) {
            JsonObject o = t.deepCopy();
            int points = o.remove("points").getAsInt();
            o.addProperty("allow_nudge", o.remove("nudges").getAsBoolean() && !nudgedLately(a, t));
            o.addProperty("profile_image", o.has("avatar") && o.remove("avatar").getAsBoolean()
                    ? base + "/v1/referrals/avatars/" + t.get("uuid").getAsString() + ".png" : "");
            o.add("tier", tier(points));
            out.add(o);
        }
        return out;
    }

    /** The first tier the points have not reached (the last one when all are): progress and bonus. */
    private JsonObject tier(int points) {
        JsonArray tiers = config.getAsJsonArray("tiers");
        JsonObject current = tiers.get(tiers.size() - 1).getAsJsonObject();
        for (JsonElement e : tiers) {
            if (e.getAsJsonObject().get("points_max").getAsInt() > points) {
                current = e.getAsJsonObject();
                break;
            }
        }
        JsonObject o = new JsonObject();
        double max = current.get("points_max").getAsDouble();
        o.addProperty("percentage", String.format(Locale.US, "%.1f", Math.min(100.0, points * 100.0 / max)));
        o.addProperty("bonus", current.get("bonus").getAsInt());
        return o;
    }

    private boolean nudgedLately(PerkState.Account a, JsonObject teammate) {
        Long last = a.nudged.get(teammate.get("id").getAsLong());
        return last != null && System.currentTimeMillis() - last < config.get("nudge_hours").getAsLong() * 3_600_000L;
    }

    private JsonObject find(PerkState.Account a, String key, String value) {
        for (JsonObject t : teammates(a)) {
            if (t.get(key).getAsString().equals(value)) {
                return t;
            }
        }
        return null;
    }

    private static String name(JsonObject t) {
        String first = t.get("first_name").getAsString();
        String email = t.get("email").getAsString();
        return first.isEmpty() ? email.substring(0, email.indexOf('@')) : first;
    }

    private void nudge(Exchange ex, PerkState.Account a) throws IOException {
        synchronized (state) {
            JsonObject t = find(a, "id", ex.param("id", ""));
            if (t == null) {
                PerkApi.fail(ex, 404, "This teammate is no longer on your team");
            } else if (!t.get("nudges").getAsBoolean()) {
                PerkApi.fail(ex, 422, name(t) + " has turned off nudges");
            } else if (nudgedLately(a, t)) {
                PerkApi.fail(ex, 429, "You already nudged " + name(t) + " today. Try again tomorrow!");
            } else {
                a.nudged.put(t.get("id").getAsLong(), System.currentTimeMillis());
                PerkApi.ok(ex, new JsonObject(), name(t) + " has been nudged");
            }
        }
    }

    private void delete(Exchange ex, PerkState.Account a) throws IOException {
        synchronized (state) {
            String uuid = ex.param("uuid", "");
            for (Iterator<JsonObject> it = teammates(a).iterator(); it.hasNext(); ) {
                if (it.next().get("uuid").getAsString().equals(uuid)) {
                    it.remove();
                    PerkApi.ok(ex, new JsonObject(), "User has been deleted");
                    return;
                }
            }
            PerkApi.fail(ex, 404, "This teammate is no longer on your team");
        }
    }
}
