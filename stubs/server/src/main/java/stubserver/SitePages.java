package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The pages Settings opens: terms and privacy (jalsafen.com) and the anonymous feedback form
 * (support.jalsafen.com; support.example for the rating prompt), whose sent messages the state keeps.
 */
public class SitePages implements StubServer.Handler {

    static void register(StubServer s) {
        SitePages pages = new SitePages();
        s.route("jalsafen.com", "/", pages);
        s.route("support.jalsafen.com", "/", pages);
        s.route("support.example", "/", pages);
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String page = ex.host() + ex.path();
        if (page.equals("jalsafen.com/terms") || page.equals("jalsafen.com/privacy")) {
            ex.send(200, "text/html; charset=utf-8", Exchange.data("pages" + ex.path() + ".html"));
        } else if (page.equals("support.jalsafen.com/anonymous_requests/new")
                || page.equals("support.example/anonymous_requests/new")) {
            feedback(ex);
        } else {
            ex.send(404, "text/html; charset=utf-8", "<html><body><h1>Page not found</h1></body></html>");
        }
    }

    private void feedback(Exchange ex) throws IOException {
        String form = Exchange.data("pages/feedback.html");
        if (!"POST".equals(ex.method())) {
            ex.send(200, "text/html; charset=utf-8", form.replace("{notice}", ""));
            return;
        }
        String message = ex.param("message", "").trim();
        if (message.isEmpty()) {
            ex.send(422, "text/html; charset=utf-8", form.replace("{notice}", "<p>Please write your message.</p>"));
            return;
        }
        JsonObject f = new JsonObject();
        f.addProperty("email", ex.param("email", ""));
        f.addProperty("message", message);
        PerkState state = PerkState.get();
        synchronized (state) {
            state.feedback.add(f);
        }
        ex.send(200, "text/html; charset=utf-8", "<html><body><h1>Thank you!</h1><p>Your request #"
                + state.feedback.size() + " was sent.</p></body></html>");
    }
}
