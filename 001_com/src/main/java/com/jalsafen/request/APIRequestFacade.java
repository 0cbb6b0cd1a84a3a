package com.jalsafen.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.auth.AuthTokenProvider;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

import retrofit2.Retrofit;

/**
 * A facade class to be used to make API requests in the app using the same base URL.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "WeakerAccess"})
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
@KeepName
public class APIRequestFacade implements Interceptor {

    // A single shared instance. All clients built by create() intercept through it and share its
    // context and user agent.
    public static final APIRequestFacade INSTANCE = new APIRequestFacade();

    private static final String LOG_TAG = APIRequestFacade.class.getSimpleName();

    private static final MediaType FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded");

    private static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json");


    // User agent of the WebView, sent with every request if available
    private String userAgent;

    private OkHttpClient okHttpClient = null;

    private PerkWeakReference<Context> applicationContextRef = null;

    private PerkWeakReference<WebView> webViewRef = null;

    /**
     * @return Current timestamp in string format.
     */
    @Nullable
    private String currentTimestamp() {
        // A new formatter is built on every call because SimpleDateFormat keeps mutable state and
        // this method can run from several intercepted calls at once. Locale.ENGLISH keeps day and
        // month names in English whatever the device locale is.
        try {
            return new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                    .format(new Date());

        } catch (IllegalArgumentException e) {
            PerkLogger.e(LOG_TAG, "Error while parsing current timestamp", e);
            return null;
        }
    }

    @Nullable
    private String loadUserAgent(@NonNull Context context) {
        // Any previous WebView reference is released before a new one is created.
        if (webViewRef != null) {
            webViewRef.clear();
            webViewRef = null;
        }
        try {
            // Any RuntimeException while creating the WebView yields null, and requests are then
            // sent without a User-Agent header from here.
            WebView webView = new WebView(context.getApplicationContext());
            webViewRef = new PerkWeakReference<>(webView);
            webView = webViewRef != null ? webViewRef.get() : null;
            if (webView == null) {
                return null;
            }
            return webView.getSettings().getUserAgentString();

        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @param body  Given request body of the request
     *
     * @return  Value of the request body message as string
     */
    @NonNull
    private String readBodyAsString(@NonNull RequestBody body) {
        try {
            // Bodies are written more than once, once for signing and again for logging, so they
            // must support repeated writeTo calls.
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();

        } catch (IOException | UnsupportedCharsetException | java.lang.Error e) {
            // Failures become an unchecked exception that propagates out of intercept and fails
            // the call.
            throw new IllegalStateException("Error while reading request body", e);
        }
    }

    /**
     * Add authentication details to the request. Method whether it is a GET or POST
     * metnod.
     *
     * @param context   Current application context
     * @param request   Reference to the request object
     *
     * @return  Modified request. If authentication parameters are added
     *          then a new request will be returned with authentication parameters
     *          set.
     */
    @NonNull
    private Request addAuthentication(
            @NonNull Context context,
            @NonNull Request request
    ) throws AuthException {
        String method = request.method();
        if (TextUtils.isEmpty(method)) {
            final String message = "Request method is not provided for Perk API request.";
            PerkLogger.e(LOG_TAG, message);
            throw new IllegalStateException(message);
        }

        // The switch below uses the method read before this call, not the method of the prepared
        // request.
        request = AuthRequestHelper.INSTANCE.prepareRequest(context, request);

        // Methods not listed, such as HEAD or PATCH, get only the preparation above and no auth
        // parameters or headers.
        switch (method) {
            case "GET":
                return addAuthenticationToQuery(context, request);
            case "POST":
            case "PUT":
            case "DELETE":
                return addAuthenticationToBodyRequest(context, request);
        }

        PerkLogger.e(LOG_TAG, "Currently we do not support adding " +
                "authentication to request method: " + method);
        return request;
    }

    /**
     * Create new form body with additional authorization fields for the given request.
     *
     * @param context       Current application context
     * @param timestamp     Current timestamp as string
     * @param postData      Form data parameters provided for the request
     *
     * @return  Request body containing additional authentication parameters
     *          for the given request.
     */
    @NonNull
    private RequestBody createFormBody(
            @NonNull Context context,
            @NonNull String timestamp,
            @Nullable String postData
    ) throws AuthException {
        FormBody.Builder builder = new FormBody.Builder();
        // The timestamp is added before any posted fields, so it comes first in the encoded form.
        builder.add("timestamp", timestamp);

        if (TextUtils.isEmpty(postData)) {
            return builder.build();
        }

        AuthRequestHelper.INSTANCE.addFormParameters(context, postData, builder);
        return builder.build();
    }

    /**
     * Add authentication details to the request body using an authenticator.
     *
     * @param context       Current application context
     * @param requestBody   Request body of the request
     *
     * @return  Modified request body containing the additional authentication
     *          parameters. If none specified, null will be returned.
     */
    @Nullable
    private RequestBody addAuthenticationToBody(
            @NonNull Context context,
            @Nullable RequestBody requestBody
    ) throws AuthException {
        // A null result makes the caller send the request unchanged, without auth headers.
        String timestamp = currentTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }

        // A missing or empty body becomes a form body holding only the timestamp, whatever content
        // type was declared.
        if (requestBody == null) {
            return createFormBody(context, timestamp, null);
        }

        String value = readBodyAsString(requestBody);
        if (TextUtils.isEmpty(value)) {
            return createFormBody(context, timestamp, null);
        }

        MediaType mediaType = requestBody.contentType();
        if (mediaType == null) {
            PerkLogger.w(LOG_TAG, "Content type for the request is not available, " +
                    "that's why not adding authorization details.");
            return null;
        }

        // Form data parameters posted into the request body
        if (isSameMediaType(FORM_MEDIA_TYPE, mediaType)) {
            return createFormBody(context, timestamp, value);
        }

        if (isSameMediaType(JSON_MEDIA_TYPE, mediaType)) {
            return createJsonBody(context, timestamp, value);
        }

        PerkLogger.w(LOG_TAG, "Content type " + mediaType + " is not supported, " +
                "that's why not adding authorization details.");
        return null;
    }

    /**
     * Add authentication details to the normal headers and set it for the request.
     *
     * @param context   Current application context
     * @param builder   Reference to the request builder
     * @param postData  Post body parameters for the request
     */
    private void addAuthHeaders(
            @NonNull Context context,
            @NonNull Request.Builder builder,
            @NonNull String postData
    ) {
        // The token is computed from the exact string passed in: the final encoded body for POST,
        // PUT and DELETE, or the encoded query for GET. Anything that changes the body or query
        // after this point no longer matches the Authorization header.
        String authToken = AuthTokenProvider.INSTANCE.createAuthorization(context, postData);
        builder.header("Authorization", authToken);
        builder.header("Device-Info",
                DeviceInfoUtil.INSTANCE.getDeviceInfo(context));

        String userAgent = this.userAgent;
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }

        // MediaType.parse can return null, so the Accept header is set only when parsing
        // succeeded.
        MediaType mediaType = JSON_MEDIA_TYPE;
        if (mediaType != null) {
            builder.header("Accept", mediaType.toString());
        }
    }

    /**
     * Log details of the request information.
     *
     * @param request   Reference the request
     */
    private void logRequest(@NonNull Request request) {
        // Logging is skipped when INFO is below the configured level. Response logging uses the
        // same check even though it logs at debug.
        if (PerkLogger.LogLevel.INFO.level > PerkLogger.getLogLevel().level) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(request.method());
        sb.append(" ");
        sb.append(request.url().toString());
        sb.append("\n");
        Headers headers = request.headers();
        // Only the logged copy is redacted. Headers is immutable, so the request that is sent
        // keeps its real token.
        if (headers.get("Authorization") != null) {
            // Keep the authorization token out of the logs
            headers = headers.newBuilder().set("Authorization", "<redacted>").build();
        }
        sb.append(headers.toString());
        sb.append("\n");

        RequestBody requestBody = request.body();
        if (requestBody != null) {
            sb.append(readBodyAsString(requestBody));
            sb.append("\n");
        }

        PerkLogger.i(LOG_TAG, "------------ Request ------------\n" + sb.toString());
    }

    /**
     * Log details of the response information.
     *
     * @param response  Reference to the network response
     */
    private void logResponse(@NonNull Response response) {
        if (PerkLogger.LogLevel.INFO.level > PerkLogger.getLogLevel().level) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(response.code());
        sb.append(" ");
        sb.append(response.message());
        sb.append(" --> ");
        sb.append(response.request().method());
        sb.append(" ");
        sb.append(response.request().url());
        sb.append("\n");
        sb.append(response.headers().toString());
        sb.append("\n");

        try {
            String contentLength = response.header("Content-Length");
            if (!TextUtils.isEmpty(contentLength)) {
                // peekBody reads a copy without consuming the body, so the caller can still read
                // it. The cap is twice the declared length, for example up to 1024 bytes for a
                // Content-Length of 512. Responses without Content-Length are logged without a
                // body.
                int length = Integer.valueOf(contentLength.trim());
                String responseBody = response.peekBody(length * 2).string();
                sb.append(responseBody);
                sb.append("\n");
            }
        } catch (IOException | NumberFormatException e) {
            PerkLogger.e(LOG_TAG, "Error while parsing response", e);
        }

        PerkLogger.d(LOG_TAG, "------------ Response ------------\n" + sb.toString());
    }

    /**
     * @param type1 Reference to the media type
     * @param type2 Reference to the another media type
     *
     * @return  True, if both media types are same
     *          else false.
     */
    private boolean isSameMediaType(@Nullable MediaType type1, @Nullable MediaType type2) {
        // Two null types count as the same.
        if (type1 == null && type2 == null) {
            return true;
        }
        return type1 != null &&
                type2 != null &&
                TextUtils.equals(type1.type(), type2.type()) &&
                TextUtils.equals(type1.subtype(), type2.subtype());
    }

    /**
     * Add authentication details as URL query parameters and update existing
     * request with a new request. The new request will have a new URL with
     * additional query parameters for authentication.
     *
     * @param request   Reference to the Request object
     *
     * @return  Modified request object. Note that a new request will be
     *          returned with the same data parameters as that of the given
     *          previous request.
     */
    @NonNull
    private Request addAuthenticationToQuery(
            @NonNull Context context,
            @NonNull Request request
    ) {
        HttpUrl url = request.url();
        if (url == null) {
            throw new IllegalStateException("Request URL is invalid for Perk API request.");
        }

        String timestamp = currentTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            return request;
        }

        HttpUrl.Builder builder = url.newBuilder();
        AuthRequestHelper.INSTANCE.addQueryParameters(context, url, builder);
        // This runs after the helper's parameters, and setQueryParameter replaces any existing
        // value, so the URL ends up with exactly one timestamp.
        builder.setQueryParameter("timestamp", timestamp);
        url = builder.build();

        // The encoded query, percent-escapes included, is what gets signed, so it must be taken
        // from the final URL after all parameters are set.
        String query = url.encodedQuery();
        if (TextUtils.isEmpty(query)) {
            PerkLogger.e(LOG_TAG, "Query string for the request is not available " +
                    "that's why cannot add authentication header.");
            return request;
        }

        Request.Builder reqBuilder = request.newBuilder();
        reqBuilder.url(url);
        addAuthHeaders(context, reqBuilder, query);
        return reqBuilder.build();
    }

    /**
     * @param context       Current application context
     * @param timestamp     Timestamp string to be added in JSON
     * @param postData      Post body data or null for the JSON request
     * @return  Request body created from JSON with additional authentication parameters.
     */
    @NonNull
    private RequestBody createJsonBody(
            @NonNull Context context,
            @NonNull String timestamp,
            @Nullable String postData
    ) {
        try {
            JsonParser jsonParser = new JsonParser();
            // The body must be a JSON object. An array or primitive makes getAsJsonObject throw
            // IllegalStateException, which is rethrown out of the interceptor.
            JsonObject jsonObject = jsonParser.parse(postData).getAsJsonObject();
            jsonObject.addProperty("timestamp", timestamp);
            AuthRequestHelper.INSTANCE.addJsonParameters(context, jsonObject);
            String json = jsonObject.toString();
            // The body is rebuilt with the bare JSON type, so any charset parameter on the
            // original content type is dropped.
            return RequestBody.create(JSON_MEDIA_TYPE, json);

        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new IllegalStateException("Error while parsing JSON request body", e);
        }
    }

    /**
     * Add authentication details to the request body using an authenticator.
     *
     * @param context   Current application context
     * @param request   Reference to the request object
     *
     * @return  Modified request containing the additional authentication
     *          parameters. If none specified, the given request is returned.
     */
    @NonNull
    private Request addAuthenticationToBodyRequest(
            @NonNull Context context,
            @NonNull Request request
    ) throws AuthException {
        RequestBody requestBody = addAuthenticationToBody(context, request.body());
        if (requestBody == null) {
            return request;
        }

        Request.Builder builder = request.newBuilder();

        switch (request.method()) {
            case "POST":
                builder.post(requestBody);
                break;
            case "PUT":
                builder.put(requestBody);
                break;
            case "DELETE":
                builder.delete(requestBody);
                break;
            default:
                PerkLogger.e(LOG_TAG, "Adding authorization parameter is not support " +
                        "for request method: " + request.method());
                break;
        }

        // The rebuilt body is read back, not the original, so the token covers the bytes actually
        // sent, including the added timestamp.
        String postBody = readBodyAsString(requestBody);
        addAuthHeaders(context, builder, postBody);
        return builder.build();
    }

    /**
     * Create a retrofit object using the base URL and it can be used to
     * make API requests.
     *
     * @param baseURL   Base URL to the API APIs
     *
     * @return  Retrofit object to be used by APIs for making data requests.
     */
    public Retrofit create(@NonNull String baseURL) {
        PerkLogger.i(LOG_TAG, "Initializing API request facade for base URL: " + baseURL);

        // One client, with this object as its interceptor, is shared by every Retrofit instance
        // created here, whatever the base URL.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(this).build();
        }

        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(ConverterFactories.create())
                .addCallAdapterFactory(new CallAdapterFactory())
                .client(okHttpClient)
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request == null) {
            throw new IllegalStateException("Request details are not available " +
                    "that's why cannot send the request");
        }

        // The context is held weakly. If it has been collected, the request goes out without
        // authentication.
        Context context = applicationContextRef != null ? applicationContextRef.get() : null;
        if (context != null) {
            request = addAuthentication(context, request);

        } else {
            PerkLogger.e(LOG_TAG, "Application context is not valid any more " +
                    "that's why cannot send the request");
        }

        // Logging happens after authentication so the log shows the request as it is sent.
        logRequest(request);
        Response response = chain.proceed(request);
        logResponse(response);

        return response;
    }

    public void setApplicationContext(@NonNull  Context applicationContext) {
        if (applicationContextRef != null) {
            // Identity is compared against the stored application context, and a match skips
            // reloading the user agent.
            if (applicationContext == applicationContextRef.get()) {
                return;
            }
            applicationContextRef.clear();
            applicationContextRef = null;
        }

        // The application context is stored rather than the argument so the reference never points
        // at a shorter-lived context.
        applicationContextRef = new PerkWeakReference<>(applicationContext.getApplicationContext());
        userAgent = loadUserAgent(applicationContext);
    }
}
