package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.OlderApi.field;

/**
 * The older version's account, comment and promo endpoints. Accounts live in OlderApi's store
 * (seeded from older_accounts.json): create, name and e-mail availability, sign-in (1 signed in,
 * 2 must replace a reset password, 3 an account of another platform, 0 wrong), e-mail exists,
 * reset (the temporary password is "mailed": kept in an outbox) and edit. Comments per feedback id
 * (older_comments.json), newest first, 25 a page; signed-in users add. The promo names the first
 * trailer the device has not watched.
 */
public class OlderAccountsApi {
    static final int COMMENTS_PAGE = 25;
    private static final String AVATARS = "https://m.media.example/older/avatar/";

    /** One comment on a feedback item. */
    static final class Comment {
        String id;
        String nickname;
        String text;
        String date;
    }

    private static OlderAccountsApi instance;

    private final OlderApi older;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> outbox = new HashMap<>();
    /** Comments by feedback id, oldest first. */
    private final Map<String, List<Comment>> comments = Exchange.GSON.fromJson(Exchange.data("older_comments.json"),
            new TypeToken<LinkedHashMap<String, List<Comment>>>() { }.getType());
    private final Map<String, String> promo = Exchange.GSON.fromJson(Exchange.data("older_promo.json"),
            new TypeToken<Map<String, String>>() { }.getType());
    private int lastCommentId = 1000;

    private OlderAccountsApi(OlderApi older) {
        this.older = older;
        List<Map<String, String>> seed = Exchange.GSON.fromJson(Exchange.data("older_accounts.json"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Map<String, String> a : seed) {
            older.addAccount(a.get("uuid"), a.get("user_name"), a.get("email"), a.get("password"));
            older.accounts.get(key(a.get("email"))).platform = a.get("platform");
        }
    }

    static void register(StubServer s, OlderApi older) {
        OlderAccountsApi api = new OlderAccountsApi(older);
        instance = api;
        s.route("m.rewards-host.example", "/xml/user_name_avail.php", api::userNameAvail);
        s.route("m.rewards-host.example", "/xml/email_avail.php", api::emailAvail);
        s.route("m.rewards-host.example", "/xml/create_account.php", api::create);
        s.route("m.rewards-host.example", "/xml/edit_account.php", api::edit);
        s.route("m.service.example", "/xml/edit_account.php", api::edit);
        s.route("m.service.example", "/xml/account_login.php", api::login);
        s.route("m.service.example", "/xml/email_exists.php", api::emailExists);
        s.route("m.service.example", "/xmlns/reset_password.php", api::reset);
        s.route("m.feedbackhub.example", "/xmlns/comments.php", api::commentList);
        s.route("m.feedbackhub.example", "/xml/add_comment.php", api::addComment);
        s.route("m.media.example", "/older/avatar/", api::avatar);
        s.route("m.promo.example", "/xmlns/get_promo_app.php", api::promo);
    }

    /** The temporary password last mailed to the e-mail by a reset, else null. */
    public static String mailedPassword(String email) {
        synchronized (instance.older) {
            return instance.outbox.get(key(email));
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** Whether an account other than self, or a device's user without an account, holds the user name. */
    private boolean taken(String name, OlderApi.Account self) {
        boolean account = false;
        for (OlderApi.Account a : older.accounts.values()) {
            if (a.userName.equalsIgnoreCase(name.trim())) {
                if (a != self) {
                    return true;
                }
                account = true;
            }
        }
        if (account) {
            return false;
        }
        for (OlderApi.Device d : older.devices.values()) {
            if (name.trim().equalsIgnoreCase(d.userName)) {
                return true;
            }
        }
        return false;
    }

    /** The account of the e-mail and password, else null. */
    private OlderApi.Account signed(String email, String password) {
        OlderApi.Account a = older.accounts.get(key(email));
        return a != null && a.password.equals(password) ? a : null;
    }

    private void userNameAvail(Exchange ex) throws IOException {
        synchronized (older) {
            ex.text(taken(ex.param("user_name", ""), null) ? "0" : "1");
        }
    }

    private void emailAvail(Exchange ex) throws IOException {
        synchronized (older) {
            ex.text(older.accounts.containsKey(key(ex.param("email", ""))) ? "0" : "1");
        }
    }

    private void emailExists(Exchange ex) throws IOException {
        synchronized (older) {
            ex.text(older.accounts.containsKey(key(ex.param("email", ""))) ? "1" : "0");
        }
    }

    /**
     * Why the account data can't be taken (error_usernamelength or error), else null: the name of
     * 5-15 characters and the e-mail free of other accounts, a valid e-mail, a password of 6 or more.
     */
    private String invalid(String name, String email, String password, OlderApi.Account self) {
        if (name.length() < 5 || name.length() > 15) {
            return "error_usernamelength";
        }
        OlderApi.Account holder = older.accounts.get(key(email));
        boolean ok = !taken(name, self) && (holder == null || holder == self)
                && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && password.length() >= 6;
        return ok ? null : "error";
    }

    private void create(Exchange ex) throws IOException {
        String name = ex.param("user_name", "");
        String email = ex.param("email", "").trim();
        String password = ex.param("password", "");
        String answer;
        synchronized (older) {
            answer = older.device(ex) == null ? "error" : invalid(name, email, password, null);
            if (answer == null) {
                older.addAccount(ex.param("uuid"), name, email, password);
                answer = "account_created";
            }
        }
        ex.text(answer);
    }

    /** Changes the account of email_orig and password_orig; a blank user name keeps the name. */
    private void edit(Exchange ex) throws IOException {
        String email = ex.param("email", "").trim();
        String password = ex.param("password", "");
        String answer;
        synchronized (older) {
            OlderApi.Account a = signed(ex.param("email_orig", ""), ex.param("password_orig", ""));
            String name = ex.param("user_name", "").isEmpty() && a != null ? a.userName : ex.param("user_name", "");
            answer = a == null ? "error" : invalid(name, email, password, a);
            if (answer == null) {
                older.accounts.remove(key(a.email));
                a.userName = name;
                older.userName(a.uuid, name);
                a.email = email;
                a.password = password;
                a.mustReset = false;
                older.accounts.put(key(email), a);
                answer = "account_updated";
            }
        }
        ex.text(answer);
    }

    /** 1: signed in (the account becomes the device's), 2: a reset password to replace, 3: another platform, 0: wrong. */
    private void login(Exchange ex) throws IOException {
        String answer;
        synchronized (older) {
            OlderApi.Account a = signed(ex.param("email", ""), ex.param("password", ""));
            if (a == null) {
                answer = "0";
            } else if (!"android".equals(a.platform)) {
                answer = "3";
            } else if (a.mustReset) {
                answer = "2";
            } else {
                if (older.device(ex) != null) {
                    a.uuid = ex.param("uuid");
                    older.accounts.remove(key(a.email));
                    older.accounts.put(key(a.email), a);
                }
                answer = "1";
            }
        }
        ex.text(answer);
    }

    /** Gives the account a temporary password, "mailed" to it, to be replaced at the next sign-in. */
    private void reset(Exchange ex) throws IOException {
        String answer = "0";
        synchronized (older) {
            OlderApi.Account a = older.accounts.get(key(ex.param("email", "")));
            if (a != null) {
                a.password = String.format("tmp%06d", random.nextInt(1000000));
                a.mustReset = true;
                outbox.put(key(a.email), a.password);
                answer = "1";
            }
        }
        ex.text(answer);
    }

    /** The feedback item's comments, newest first, a page from start. */
    private void commentList(Exchange ex) throws IOException {
        int start;
        try {
            start = Math.max(0, Integer.parseInt(ex.param("start", "0")));
        } catch (NumberFormatException e) {
            start = 0;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
        synchronized (older) {
            List<Comment> list = comments.getOrDefault(ex.param("feedback_id", ""), new ArrayList<>());
            for (int i = list.size() - 1 - start, shown = 0; i >= 0 && shown < COMMENTS_PAGE; i--, shown++) {
                Comment c = list.get(i);
                xml.append("<entry>\n");
                field(xml, "comment_id", c.id);
                field(xml, "nickname", c.nickname);
                field(xml, "comment_text", c.text);
                field(xml, "avatar_url", AVATARS + URLEncoder.encode(c.nickname, StandardCharsets.UTF_8) + ".png");
                field(xml, "comment_date", c.date);
                xml.append("</entry>\n");
            }
        }
        ex.xml(xml.append("</feed>\n").toString());
    }

    /** A signed-in account's comment on a known feedback item: "1", else "error". */
    private void addComment(Exchange ex) throws IOException {
        String text = ex.param("comment", "").trim();
        String answer = "error";
        synchronized (older) {
            OlderApi.Account a = signed(ex.param("email", ""), ex.param("password", ""));
            List<Comment> list = comments.get(ex.param("feedback_id", ""));
            if (a != null && list != null && !text.isEmpty()) {
                Comment c = new Comment();
                c.id = String.valueOf(++lastCommentId);
                c.nickname = a.userName;
                c.text = text;
                c.date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date());
                list.add(c);
                answer = "1";
            }
        }
        ex.text(answer);
    }

    private void avatar(Exchange ex) throws IOException {
        ex.send(200, "image/png", Exchange.dataBytes("referral_avatar.png"));
    }

    /** "ticker|title|text" of the first trailer the device has not watched; "none" when all are. */
    private void promo(Exchange ex) throws IOException {
        OlderApi.Device d = older.device(ex);
        if (d == null) {
            ex.text("error");
            return;
        }
        synchronized (older) {
            for (Map<String, String> app : older.apps) {
                if ("install".equals(app.get("type")) && !d.watched.contains(app.get("id"))) {
                    ex.text(String.format(promo.get("ticker"), app.get("name")) + "|" + promo.get("title") + "|"
                            + String.format(promo.get("text"), app.get("name"), app.get("points")));
                    return;
                }
            }
        }
        ex.text("none");
    }
}
