package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Perk rewards API (api-v2.rewards.example: users, devices, waterfalls, videos, quiz, points,
 * push devices) and the AppTrailers media API (m.media.example). Answers are the envelope
 * {"status", "message", "data"}, except the media API's plain JSON and XML.
 */
public class PerkApi implements StubServer.Handler {

    private static final Pattern USER = Pattern.compile("/v2/users/([^/]+?)(/notifications)?\\.json");
    private static final Pattern CHANNEL = Pattern.compile("/tv/v1/channels/([^/]+)/playlists\\.json");
    private static final Pattern PLAYLIST = Pattern.compile("/tv/v1/playlists/([^/]+)/videos\\.json");
    private static final Pattern VIDEO = Pattern.compile("/tv/v1/videos/([^/]+)\\.json");
    private static final Pattern CAROUSEL = Pattern.compile("/v1/carousels/([^/]+)");

    private final PerkState state = PerkState.get();

    static void ok(Exchange ex, JsonElement data, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", message);
        o.add("data", data);
        ex.json(200, o.toString());
    }

    static void fail(Exchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        ex.json(status, o.toString());
    }

    /** The signed-in account of the token, or null after answering 401 (expired or unknown). */
    PerkState.Account user(Exchange ex, String token) throws IOException {
        int tokenState = state.tokenState(token);
        if (tokenState != 0) {
            fail(ex, 401, tokenState == 2 ? "Access token expired" : "Invalid access token");
            return null;
        }
        return state.account(token);
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        if (ex.host().startsWith("m.") || ex.host().startsWith("m-dev.")) {
            media(ex);
            return;
        }
        if (!state.validSignature(ex)) {
            fail(ex, 403, "Invalid request signature");
            return;
        }
        String path = ex.path();
        Matcher m;
        if ((m = USER.matcher(path)).matches()) {
            PerkState.Account a = user(ex, m.group(1));
            if (a != null && m.group(2) != null) {
                synchronized (state) {
                    JsonObject data = new JsonObject();
                    data.add("notifications", Exchange.GSON.toJsonTree(a.history));
                    ok(ex, data, null);
                }
            } else if (a != null && "PUT".equals(ex.method())) {
                if (!validProfile(ex.param("gender"), ex.param("birthday"))) {
                    fail(ex, 422, "Please enter a valid gender and date of birth");
                    return;
                }
                synchronized (state) {
                    a.gender = ex.param("gender", a.gender);
                    a.birthday = ex.param("birthday", a.birthday);
                }
                ok(ex, new JsonObject(), "Your profile has been updated");
            } else if (a != null) {
                ok(ex, userJson(a), null);
            }
        } else if ((m = CHANNEL.matcher(path)).matches()) {
            JsonArray ids = state.tv.getAsJsonObject("channels").getAsJsonArray(m.group(1));
            if (ids == null) {
                fail(ex, 404, "Unknown channel");
                return;
            }
            JsonArray playlists = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject p = find("playlists", id.getAsString()).deepCopy();
                // The playlist's image is its first video's thumbnail.
                p.add("thumbnails", video(find("videos", p.getAsJsonArray("videos").get(0).getAsString())).get("thumbnails"));
                p.remove("videos");
                playlists.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("playlists", playlists);
            ok(ex, data, null);
        } else if ((m = PLAYLIST.matcher(path)).matches()) {
            playlist(ex, m.group(1), intParam(ex, "limit", 20), intParam(ex, "offset", 0));
        } else if ((m = VIDEO.matcher(path)).matches()) {
            JsonObject v = find("videos", m.group(1));
            if (v == null) {
                fail(ex, 404, "This video is no longer available");
                return;
            }
            JsonObject data = new JsonObject();
            data.add("video", video(v));
            ok(ex, data, null);
        } else if ((m = CAROUSEL.matcher(path)).matches()) {
            JsonArray pages = state.carousels.getAsJsonArray(m.group(1));
            JsonObject data = new JsonObject();
            data.add("carousel", pages != null ? pages : new JsonArray());
            ok(ex, data, null);
        } else {
            rest(ex, path);
        }
    }

    private void rest(Exchange ex, String path) throws IOException {
        PerkState.Account a;
        JsonObject data = new JsonObject();
        switch (path) {
            case "/v3/devices": {
                JsonObject info = deviceInfo(ex);
                if (!info.has("device_id")) {
                    fail(ex, 400, "Device-Info is missing");
                    return;
                }
                String id = info.get("device_id").getAsString();
                synchronized (state) {
                    data.addProperty("new_device", state.devices.put(id, info) == null);
                }
                data.addProperty("device_id", id);
                ok(ex, data, null);
                break;
            }
            case "/v4/screen/ads.json":
            case "/v3/waterfalls/com.evdavex.apptrailers.json": {
                String placement = ex.param("placement", "");
                JsonElement sdks = state.waterfalls.get(placement);
                if (sdks == null) {
                    fail(ex, 404, "Unknown placement " + placement);
                    return;
                }
                if (!sdks.isJsonNull()) {
                    JsonObject waterfall = new JsonObject();
                    waterfall.addProperty("placement", placement);
                    waterfall.add("sdks", sdks);
                    data.add("waterfall", waterfall);
                }
                ok(ex, data, null);
                break;
            }
            case "/v1/geo.json": {
                JsonObject info = deviceInfo(ex);
                String locale = info.has("locale") ? info.get("locale").getAsString() : "";
                data.addProperty("country", locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : "US");
                ok(ex, data, null);
                break;
            }
            case "/v4/versions.json": {
                String version = ex.param("version", "0");
                synchronized (state) {
                    data.addProperty("version", state.app.get("latest_version").getAsString());
                    data.addProperty("force_update", compare(version, state.app.get("minimum_version").getAsString()) < 0);
                    data.addProperty("update_available", compare(version, state.app.get("latest_version").getAsString()) < 0);
                    data.addProperty("url", state.app.get("update_url").getAsString());
                }
                ok(ex, data, null);
                break;
            }
            case "/v1/screen/tutorial-points.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    int points = state.award(a, "tutorial:" + ex.param("step"), state.app.get("tutorial_points").getAsInt(),
                            "Tutorial step " + ex.param("step"));
                    data.addProperty("amount", points);
                    ok(ex, data, points > 0 ? "You earned " + points + " points!" : "");
                }
                break;
            case "/v3/screen/events.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    data.addProperty("event_id", record(state.events, ex, a));
                    ok(ex, data, null);
                }
                break;
            case "/v1/apptrailers/videos/views.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    String video = ex.param("video_uuid", "");
                    record(state.views, ex, a);
                    int points = find("videos", video) == null ? 0 : state.award(a, "view:" + video,
                            state.tv.get("points_per_view").getAsInt() + intParam(ex, "bonus_ads", 0), "Watched a trailer");
                    if (points == 0) {
                        ok(ex, null, "");
                    } else {
                        data.addProperty("award_type", "points");
                        data.addProperty("amount", points);
                        ok(ex, data, "You earned " + points + " points!");
                    }
                }
                break;
            case "/apponboard":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    int points = state.award(a, "onboard", state.app.get("onboarding_points").getAsInt(), "Welcome bonus");
                    ok(ex, data, points > 0 ? "You earned " + points + " points!" : "");
                }
                break;
            case "/v1/apptrailers/conversions.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    convert(ex, a);
                }
                break;
            case "/v5/ppq/questions.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    ok(ex, state.questions(ex.param("category_id", ""), intParam(ex, "limit", 10), a, ex.param("access_token")), null);
                }
                break;
            case "/ppq/questions":
                ok(ex, state.questions(ex.param("category_id", ""), intParam(ex, "limit", 10), null, null), null);
                break;
            case "/v5/ppq/answers.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    JsonArray answers = JsonParser.parseString(ex.param("answers", "{}")).getAsJsonObject().getAsJsonArray("answers");
                    int right = state.score(ex.param("batch_id"), a, answers == null ? new JsonArray() : answers);
                    if (right < 0) {
                        fail(ex, 422, "These answers were already submitted");
                        return;
                    }
                    int points = right * state.quiz.get("points_per_correct").getAsInt();
                    state.award(a, "quiz:" + ex.param("batch_id"), points, "Quiz: " + right + " correct");
                    data.addProperty("correct_answers", right);
                    data.addProperty("total_points_awarded", points);
                    ok(ex, data, null);
                }
                break;
            case "/v1/push/devices.json":
            case "/v1/push/devices/delete.json":
                if ((a = user(ex, ex.param("access_token"))) != null) {
                    String device = deviceInfo(ex).has("device_id") ? deviceInfo(ex).get("device_id").getAsString() : "";
                    synchronized (state) {
                        if (path.endsWith("delete.json")) {
                            state.pushDevices.remove(device);
                        } else {
                            state.pushDevices.put(device, a.uuid);
                        }
                    }
                    ok(ex, data, null);
                }
                break;
            default:
                fail(ex, 404, "Not found");
        }
    }

    /** m.media.example: AppTrailers account points (XML) and existence (plain JSON), carousel and quiz images; not signed. */
    private void media(Exchange ex) throws IOException {
        if (ex.path().startsWith("/images/carousel/")) {
            ex.send(200, "image/png", Exchange.dataBytes("carousel/" + ex.path().substring("/images/carousel/".length())));
            return;
        }
        if (ex.path().startsWith("/images/quiz/")) {
            ex.send(200, "image/png", Exchange.dataBytes("quiz/" + ex.path().substring("/images/quiz/".length())));
            return;
        }
        JsonObject account = state.appTrailersAccount(ex.param("uuid"));
        if ("/xml/conversion/account_exists.php".equals(ex.path())) {
            JsonObject o = new JsonObject();
            o.addProperty("exists", account != null);
            o.addProperty("suspended", account != null && account.get("suspended").getAsBoolean());
            ex.json(200, o.toString());
        } else if ("/xml/get_points.php".equals(ex.path())) {
            synchronized (state) {
                int points = account == null ? 0 : account.get("points").getAsInt();
                ex.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><uuid>" + (account == null ? "" : ex.param("uuid"))
                        + "</uuid><points>" + points + "</points></user>");
            }
        }
    }

    private void convert(Exchange ex, PerkState.Account a) throws IOException {
        synchronized (state) {
            JsonObject account = state.appTrailersAccount(ex.param("uuid"));
            if (account == null || account.get("suspended").getAsBoolean()) {
                fail(ex, 422, account == null ? "No AppTrailers account for this device" : "This AppTrailers account is suspended");
                return;
            }
            int perkPoints = (int) (account.get("points").getAsInt() * state.app.get("points_per_apptrailers_point").getAsDouble());
            if (state.award(a, "convert:" + ex.param("uuid"), perkPoints, "AppTrailers points converted") == 0) {
                fail(ex, 422, "These points were already converted");
                return;
            }
            account.addProperty("points", 0);
            ok(ex, new JsonObject(), "You received " + perkPoints + " Perk points!");
        }
    }

    /** Keeps the request's fields (less the token, plus the account's uuid) in a state list; its new size. */
    private int record(List<JsonObject> list, Exchange ex, PerkState.Account a) {
        synchronized (state) {
            JsonObject o = Exchange.GSON.toJsonTree(ex.params()).getAsJsonObject();
            o.remove("access_token");
            o.addProperty("uuid", a.uuid);
            list.add(o);
            return list.size();
        }
    }

    private void playlist(Exchange ex, String id, int limit, int offset) throws IOException {
        JsonObject p = find("playlists", id);
        if (p == null) {
            fail(ex, 404, "Unknown playlist");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("videos", videos(p, offset, limit));
        ok(ex, data, null);
    }

    private JsonArray videos(JsonObject playlist, int offset, int limit) {
        JsonArray ids = playlist.getAsJsonArray("videos");
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < ids.size() && out.size() < limit; i++) {
            out.add(video(find("videos", ids.get(i).getAsString())));
        }
        return out;
    }

    private static JsonObject video(JsonObject v) {
        JsonObject o = v.deepCopy();
        String id = v.get("id").getAsString();
        JsonObject thumbnails = new JsonObject();
        thumbnails.addProperty("tablet", "https://m.media.example/img/" + id + ".png");
        JsonObject resolutions = new JsonObject();
        resolutions.addProperty("tablet", "https://m.media.example/video/" + id + ".mp4");
        o.add("thumbnails", thumbnails);
        o.add("resolutions", resolutions);
        return o;
    }

    private JsonObject find(String kind, String id) {
        for (JsonElement e : state.tv.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Gender "male" or "female", birthday yyyy-MM-dd of someone at least 13; either may be left out. */
    static boolean validProfile(String gender, String birthday) {
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            return false;
        }
        try {
            return birthday == null || !LocalDate.parse(birthday).isAfter(LocalDate.now().minusYears(13));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static JsonObject userJson(PerkState.Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("uuid", a.uuid);
        user.addProperty("email", a.email);
        user.addProperty("screen_name", a.screenName);
        user.addProperty("available_perk_points", a.points);
        user.addProperty("gender", a.gender);
        user.addProperty("birthday", a.birthday);
        JsonObject data = new JsonObject();
        data.add("user", user);
        return data;
    }

    private static JsonObject deviceInfo(Exchange ex) {
        String info = ex.header("Device-Info");
        try {
            return info == null ? new JsonObject() : JsonParser.parseString(info).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static int intParam(Exchange ex, String name, int fallback) {
        try {
            return Integer.parseInt(ex.param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Compares dotted versions. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
