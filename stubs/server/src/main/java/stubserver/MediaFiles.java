package stubserver;

import java.io.IOException;

/**
 * Replacement for the video host: each video's file (one short clip) and thumbnail (one plain
 * image), at the addresses the video data gives.
 */
public class MediaFiles {
    public static final String HOST = "cdn.media.example";

    static void register(StubServer s) {
        s.route(HOST, "/", new StubServer.Handler() {
            @Override
            public void handle(Exchange ex) throws IOException {
                String p = ex.path();
                if (p.startsWith("/videos/") && p.endsWith(".mp4")) {
                    ex.send(200, "video/mp4", Exchange.dataBytes("media/clip.mp4"));
                } else if (p.startsWith("/thumbs/") && p.endsWith(".png")) {
                    ex.send(200, "image/png", Exchange.dataBytes("media/thumb.png"));
                }
            }
        });
    }
}
