package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The auth API (auth.api.example): email registration, email and provider sign-in, session refresh.
 * JSON bodies signed like every app request.
 */
public class AuthApi implements StubServer.Handler {

    private final PerkState state = PerkState.get();

    @Override
    public void handle(Exchange ex) throws IOException {
        if (!"POST".equals(ex.method())) {
            PerkApi.fail(ex, 405, "Method not allowed");
            return;
        }
        if (!state.validSignature(ex)) {
            PerkApi.fail(ex, 403, "Invalid request signature");
            return;
        }
        switch (ex.path()) {
            case "/v1/users.json":
                register(ex);
                break;
            case "/v1/auth/email.json": {
                PerkState.Account a = state.login(ex.param("email"), ex.param("password"));
                if (a == null) {
                    PerkApi.fail(ex, 401, "Invalid email or password");
                } else {
                    PerkApi.ok(ex, state.newSession(a, null), "Welcome back!");
                }
                break;
            }
            case "/v1/auth/provider.json": {
                String token = ex.param("provider_token", "");
                if (!"facebook".equals(ex.param("provider")) || token.isEmpty()) {
                    PerkApi.fail(ex, 401, "Cannot sign in with this provider");
                } else {
                    PerkApi.ok(ex, state.newSession(state.providerAccount("facebook", token), null), null);
                }
                break;
            }
            case "/v1/auth/refresh.json": {
                JsonObject session = state.refresh(ex.param("refresh_token"));
                if (session == null) {
                    PerkApi.fail(ex, 401, "Invalid refresh token");
                } else {
                    PerkApi.ok(ex, session, null);
                }
                break;
            }
            default:
                PerkApi.fail(ex, 404, "Not found");
        }
    }

    private void register(Exchange ex) throws IOException {
        String email = ex.param("email", "").trim();
        String password = ex.param("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            PerkApi.fail(ex, 422, "Please enter a valid email address");
            return;
        }
        if (password.length() < 6) {
            PerkApi.fail(ex, 422, "Password must be at least 6 characters");
            return;
        }
        PerkState.Account a = state.register(email, password);
        if (a == null) {
            PerkApi.fail(ex, 409, "This email address is already registered");
            return;
        }
        synchronized (state) {
            a.screenName = ex.param("screen_name");
            a.gender = ex.param("gender");
            a.birthday = ex.param("birthday");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uuid", a.uuid);
        PerkApi.ok(ex, data, "Your account has been created");
    }
}
