package stubserver;

import com.google.gson.JsonElement;

import java.io.IOException;

/**
 * The media host's files (m.media.example, as the video data addresses them): each known video's
 * file (one short clip) at /video/{id}.mp4 and thumbnail (one plain image) at /img/{id}.png.
 */
public class MediaFiles implements StubServer.Handler {

    static void register(StubServer s) {
        MediaFiles files = new MediaFiles();
        for (String host : new String[] {"m.media.example", "m-dev.media.example"}) {
            s.route(host, "/video/", files);
            s.route(host, "/img/", files);
        }
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String p = ex.path();
        String id = p.substring(p.indexOf('/', 1) + 1, Math.max(p.lastIndexOf('.'), p.indexOf('/', 1) + 1));
        if (!known(id)) {
            ex.send(404, "text/plain", "Unknown video " + id);
        } else if (p.equals("/video/" + id + ".mp4")) {
            ex.send(200, "video/mp4", Exchange.dataBytes("media/clip.mp4"));
        } else if (p.equals("/img/" + id + ".png")) {
            ex.send(200, "image/png", Exchange.dataBytes("media/thumb.png"));
        }
    }

    private static boolean known(String id) {
        for (JsonElement v : PerkState.get().tv.getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
