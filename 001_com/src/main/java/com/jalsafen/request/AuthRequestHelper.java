package com.jalsafen.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * Puts the current session's access token in place of {@link #ACCESS_TOKEN_PLACEHOLDER} wherever a
 * request carries it: path, query, form fields or JSON fields; and in place of an expired access
 * token that a request carries itself as its access_token form field or query parameter.
 */
public class AuthRequestHelper {

    public static final AuthRequestHelper INSTANCE = new AuthRequestHelper();

    /** Stands for the access token of the current session. */
    public static final String ACCESS_TOKEN_PLACEHOLDER = "___perk___access___token___";

    private static final String ACCESS_TOKEN_FIELD = "access_token=";

    // Access tokens answered as expired.
    private final Set<String> expiredAccessTokens = Collections.synchronizedSet(new HashSet<String>());

    private AuthRequestHelper() {
    }

    @Nullable
    private String accessToken(@NonNull Context context) {
        AuthenticatedSession session = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
        return session != null ? session.getAccessToken() : null;
    }

    @NonNull
    private String requireAccessToken(@NonNull Context context) throws AuthException {
        String token = accessToken(context);
        if (token == null || token.isEmpty()) {
            throw new AuthException("The request needs a signed-in user but there is no session.");
        }
        return token;
    }

    @Nullable
    private static String body(@NonNull Request request) {
        RequestBody body = request.body();
        if (body == null) {
            return null;
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Tells whether a request answered 401 used the session's access token; if so, that token is
     * taken as expired.
     *
     * @return True if the request carries the access token placeholder, or the current access token
     * as its access_token form field or query parameter.
     */
    public boolean usesAccessToken(@NonNull Context context, @NonNull Request request) {
        String carried = request.url() + "\n" + body(request);
        String token = accessToken(context);
        if (carried.contains(ACCESS_TOKEN_PLACEHOLDER)
                || token != null && carried.contains(ACCESS_TOKEN_FIELD + token)) {
            if (token != null) {
                expiredAccessTokens.add(token);
            }
            return true;
        }
        return false;
    }

    /**
     * @return The request with the current access token in place of an expired one it carries.
     */
    @NonNull
    private Request withCurrentAccessToken(@NonNull Context context, @NonNull Request request) {
        String url = request.url().toString();
        String body = body(request);
        synchronized (expiredAccessTokens) {
            for (String expired : expiredAccessTokens) {
                String field = ACCESS_TOKEN_FIELD + expired;
                if (url.contains(field) || body != null && body.contains(field)) {
                    String token = accessToken(context);
                    if (token == null) {
                        return request;
                    }
                    RequestBody replaced = body == null ? null : RequestBody.create(request.body().contentType(),
                            body.replace(field, ACCESS_TOKEN_FIELD + token));
                    return request.newBuilder().url(url.replace(field, ACCESS_TOKEN_FIELD + token))
                            .method(request.method(), replaced).build();
                }
            }
        }
        return request;
    }

    /**
     * Puts the access token in the path segments that hold the placeholder, and in place of an
     * expired one the request carries itself.
     *
     * @throws AuthException The URL holds the placeholder and there is no session.
     */
    @NonNull
    public Request prepareRequest(@NonNull Context context, @NonNull Request request) throws AuthException {
        request = withCurrentAccessToken(context, request);
        HttpUrl url = request.url();
        if (!url.toString().contains(ACCESS_TOKEN_PLACEHOLDER)) {
            return request;
        }
        String token = requireAccessToken(context);
        HttpUrl.Builder builder = url.newBuilder();
        List<String> segments = url.pathSegments();
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).contains(ACCESS_TOKEN_PLACEHOLDER)) {
                builder.setPathSegment(i, segments.get(i).replace(ACCESS_TOKEN_PLACEHOLDER, token));
            }
        }
        return request.newBuilder().url(builder.build()).build();
    }

    /**
     * Puts the access token in the query parameters that hold the placeholder.
     */
    public void addQueryParameters(@NonNull Context context, @NonNull HttpUrl url, @NonNull HttpUrl.Builder builder) {
        String token = accessToken(context);
        for (String name : url.queryParameterNames()) {
            String value = url.queryParameter(name);
            if (token != null && value != null && value.contains(ACCESS_TOKEN_PLACEHOLDER)) {
                builder.setQueryParameter(name, value.replace(ACCESS_TOKEN_PLACEHOLDER, token));
            }
        }
    }

    /**
     * Adds the posted form fields (encoded as sent) to the builder, with the access token in place
     * of the placeholder.
     *
     * @throws AuthException A field holds the placeholder and there is no session.
     */
    public void addFormParameters(@NonNull Context context, @NonNull String postData,
                                  @NonNull FormBody.Builder builder) throws AuthException {
        for (String pair : postData.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (value.contains(ACCESS_TOKEN_PLACEHOLDER)) {
                value = value.replace(ACCESS_TOKEN_PLACEHOLDER, requireAccessToken(context));
            }
            builder.add(name, value);
        }
    }

    /**
     * Puts the access token in the top-level string fields that hold the placeholder.
     */
    public void addJsonParameters(@NonNull Context context, @NonNull JsonObject jsonObject) {
        String token = accessToken(context);
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (token != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && value.getAsString().contains(ACCESS_TOKEN_PLACEHOLDER)) {
                entry.setValue(new JsonPrimitive(value.getAsString().replace(ACCESS_TOKEN_PLACEHOLDER, token)));
            }
        }
    }

    @NonNull
    private static String decode(@NonNull String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
