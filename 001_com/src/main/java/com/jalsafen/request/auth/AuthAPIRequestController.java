package com.jalsafen.request.auth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkRequestException;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.model.Gender;
import com.jalsafen.request.notification.push.PushNotificationRequestController;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Request facade for Auth API.
 */
@Keep
@KeepName
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public class AuthAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    /**
     * The instance is created before TAG and the static fields below are initialized. The
     * constructor must therefore not use TAG, which is still null at that point, and must not set
     * refreshListeners or refreshInProgress, because their later "= null" and "= false"
     * initializers would overwrite them.
     */
    public static final AuthAPIRequestController INSTANCE = new AuthAPIRequestController();

    private static final String TAG = AuthAPIRequestController.class.getSimpleName();

    // region Private members
    /**
     * Auth API instance.
     */
    private AuthenticationAPI authApi = null;

    /**
     * Cached session details. For reading and updating raw session details in storage, use
     * {@link com.jalsafen.request.util.storage.PreferenceStorage}.
     */
    private AuthenticatedSession currentSession = null;

    /**
     * List of listeners for session refresh operations.
     */
    private static List<OnAuthenticatedSessionRefreshedListener> refreshListeners = null;

    /**
     * Indicator for whether a refresh operation is already in progress.
     */
    private static boolean refreshInProgress = false;
    // endregion

    // region Listener Interface
    /**
     * Base interface for request callback.
     */
    @Keep
    @KeepName
    @KeepPublicClassMemberNames
    @KeepPublicClassMembers
    public interface OnAuthenticatedSessionRefreshedListener {
        /**
         * Invoked when the refresh request is finished.
         *
         * @param authenticationSession Refreshed session, or null if the refresh failed.
         */
        void onAuthenticationSessionRefreshed(@Nullable AuthenticatedSession authenticationSession);
    }
    // endregion

    // region Constructor
    private AuthAPIRequestController() {
        // This keeps authApi pointed at the auth url of the current environment whenever the
        // environment changes.
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }
    // endregion

    // region Private methods
    /**
     * Builds Auth API instance if not already created. If already created before, then nothing will happen.
     *
     * @param context Application context.
     */
    private void initApiIfNeeded(@NonNull Context context) {
        // Once built, the instance follows environment switches through onEnvironmentSwitched
        // instead of being rebuilt here.
        if (this.authApi != null) {
            return;
        }

        // If it is not already created, create it using the auth url of the current environment.
        EnvironmentUtil.Environment currentEnv = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context);
        this.configureApi(currentEnv);
    }

    /**
     * Saves session details.
     *
     * @param context           Application context.
     * @param authenticatedSession Session details to be saved.
     */
    private void saveSession(@NonNull Context context, @NonNull AuthenticatedSession authenticatedSession) {
        try {
            // The cache is replaced before serialization, so currentSession holds the new session
            // even if writing it to preferences fails.
            this.currentSession = authenticatedSession;
            this.currentSession.prepareForStorage();
            String jsonSession = new Gson().toJson(this.currentSession);
            com.jalsafen.request.util.storage.PreferenceStorage.putString(context, "perk_token", jsonSession);
        } catch (JsonSyntaxException e) {
            PerkLogger.e(TAG, "There is an error while creating JSON string from serialized object.");
        }
    }

    /**
     * Builds Auth API instance for provided environment.
     *
     * @param env Environment for which the Auth API instance will be created.
     */
    private void configureApi(@NonNull EnvironmentUtil.Environment env) {
        String authUrl;
        switch (env) {
            case DEV:
                authUrl = "https://auth-dev.api.example";
                break;
            // Default sits before PROD without a break, so it logs and then falls into the PROD
            // assignment. Moving it after PROD or giving it a break would leave authUrl
            // unassigned, and the code would not compile.
            default:
                PerkLogger.e(TAG, "Environment is not supported for Auth API requests.");
                // Unsupported environments fall back to the production url.
            case PROD:
                authUrl = "https://auth.api.example";
                break;
        }

        // Each call replaces authApi, so requests made afterwards use the new base url.
        this.authApi = APIRequestFacade.INSTANCE.create(authUrl).create(AuthenticationAPI.class);
    }

    /**
     * Initializes a new list for listeners if not already initialized.
     */
    private void initRefreshListeners() {
        if (refreshListeners != null) {
            return;
        }

        // The list is static, so it is shared by every refresh request in the process.
        refreshListeners = new ArrayList<AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener>();
    }
    // endregion

    // region Public authentication methods

    /**
     * Authenticates a user using email and password authentication method.
     *
     * @param context           Application context.
     * @param email             Email address of the user.
     * @param password          Password of the user.
     * @param callback          Callback for the authentication request.
     */
    public void authenticateWithEmail(@NonNull Context context, @NonNull String email, @NonNull String password,
                                      @NonNull OnRequestFinishedListener<AuthenticatedSession> callback) {
        try {
            this.initApiIfNeeded(context);
            EmailAuthRequest request = new EmailAuthRequest(context, email, password);
            this.authApi.authenticateWithEmail(request).executeAsync(context, new AuthCallback(context.getApplicationContext(), callback));
        } catch (Throwable t) {
            PerkLogger.e(TAG, "Error while sending email auth request", t);
            // Failures thrown while building or sending the request reach the same callback as
            // UNEXPECTED_ERROR, synchronously on the calling thread.
            callback.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Authenticates a user using external Facebook authentication method.
     *
     * @param context           Application context.
     * @param email             First credential passed to the Facebook auth request.
     * @param password          Second credential passed to the Facebook auth request.
     * @param callback          Callback for the authentication request.
     */
    public void authenticateWithFacebook(@NonNull Context context, @NonNull String email, @NonNull String password,
                                         @NonNull OnRequestFinishedListener<AuthenticatedSession> callback) {
        try {
            this.initApiIfNeeded(context);
            ProviderAuthRequest request = new ProviderAuthRequest(context,
                    ProviderAuthRequest.AuthProvider.FACEBOOK,
                    email,
                    password);
            this.authApi.authenticateWithProvider(request).executeAsync(context, new AuthCallback(context.getApplicationContext(), callback));
        } catch (Throwable t) {
            PerkLogger.e(TAG, "Error while sending Facebook auth request", t);
            callback.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Registers a new user using email and password, then authenticates with the same credentials.
     *
     * @param context   Current context.
     * @param email     Email address of the user.
     * @param password  Password of the user.
     * @param screenName Screen name of the user.
     * @param gender    Gender of the user.
     * @param birthDate Birth date of user.
     * @param callback  Callback for getting success and failure results.
     */
    public void registerWithEmail(@NonNull Context context, @NonNull String email, @NonNull String password,
                                  @NonNull String screenName, @Nullable Gender gender, @Nullable Date birthDate,
                                  @NonNull OnRequestFinishedListener<AuthenticatedSession> callback) {
        try {
            this.initApiIfNeeded(context);

            EmailRegisterRequest request = new EmailRegisterRequest(context, email, password, screenName, gender, birthDate);
            this.authApi.registerWithEmail(request).executeAsync(context, new RegisterCallback(context.getApplicationContext(),
                    email,
                    password,
                    callback));
        } catch (Throwable t) {
            PerkLogger.e(TAG, "Error while registering user with email", t);
            callback.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Returns the current authentication session details, reading them from preferences if not cached.
     *
     * @return Current authentication session details if there is a valid saved session,
     * null otherwise.
     */
    @Nullable
    public AuthenticatedSession getCurrentAuthenticatedSessionDetails(@NonNull Context context) {
        // Immediately return the current session if it is already read from saved location.
        // Otherwise read it from application's preferences.
        if(this.currentSession != null) {
            // Once cached, preferences are not read again until resetAuthenticationSession clears
            // the cache or saveSession replaces it.
            return this.currentSession;
        }

        if(!com.jalsafen.request.util.storage.PreferenceStorage.contains(context, "perk_token")) {
            return null;
        }

        String rawSessionDetails = com.jalsafen.request.util.storage.PreferenceStorage.getString(context, "perk_token", null);
        // An empty stored value is logged as a bad save and treated as no session.
        if(!TextUtils.isEmpty(rawSessionDetails)) {
            try {
                // Read the saved authenticated session and parse it to the properties.
                this.currentSession = new Gson().fromJson(rawSessionDetails, AuthenticatedSession.class);

                // A session missing the access token, refresh token or token type is treated as
                // absent. The stored value is left in place and is parsed again on the next call.
                if(this.currentSession == null || TextUtils.isEmpty(this.currentSession.getAccessToken()) ||
                        TextUtils.isEmpty(this.currentSession.getRefreshToken()) ||
                        TextUtils.isEmpty(this.currentSession.getTokenType())) {
                    PerkLogger.e(TAG, "Authenticated session details were not saved properly in preferences");
                    this.currentSession = null;
                    return null;
                }

                // If everything is alright, return the session.
                return this.currentSession;
            } catch (JsonSyntaxException e) {
                PerkLogger.e(TAG, "There is an error while parsing the JSON for " +
                        "authenticated session read from shared preferences");
            }
        } else {
            PerkLogger.e(TAG, "Authenticated session details were not saved properly in preferences");
        }

        return null;
    }

    /**
     * Refreshes the current authentication session details and notifies listener on completion of request.
     *
     * @param context  Current context.
     * @param listener Listener that will be notified with the refreshed session after the request is finished.
     */
    public void refreshAuthenticationSession(@NonNull Context context, @NonNull OnAuthenticatedSessionRefreshedListener listener) {
        AuthenticatedSession oldSession = this.getCurrentAuthenticatedSessionDetails(context);
        // With no usable refresh token, the listener is called with null right away on the calling
        // thread, and nothing is queued.
        if(oldSession == null || TextUtils.isEmpty(oldSession.getRefreshToken())) {
            PerkLogger.e(TAG, "Refresh token is not available for refreshing the authenticated session.");
            listener.onAuthenticationSessionRefreshed(null);
            return;
        }

        try {
            this.initRefreshListeners();

            // If someone already requested to refresh the token, then just add the callback into the waiting list.
            if(refreshListeners.size() != 0 || refreshInProgress) {
                refreshListeners.add(listener);
                return;
            }

            // The flag is set before the request is sent. Any refresh requested while this one is
            // pending is queued in refreshListeners and receives the same result, so the refresh
            // token is not sent a second time.
            refreshInProgress = true;
            this.initApiIfNeeded(context);
            SessionRefreshRequest request = new SessionRefreshRequest(context, oldSession.getRefreshToken());
            this.authApi.refreshSession(request).executeAsync(context, new RefreshCallback(context.getApplicationContext(), listener));
        } catch (RuntimeException e) {
            PerkLogger.e(TAG, "Error while sending session refresh request", e);
            listener.onAuthenticationSessionRefreshed(null);
            // The flag is reset and any waiting listeners are released with null, so a later call
            // can start a new refresh.
            refreshInProgress = false;

            if(refreshListeners != null && refreshListeners.size() > 0) {
                List<OnAuthenticatedSessionRefreshedListener> waiting = new ArrayList<OnAuthenticatedSessionRefreshedListener>(refreshListeners);
                refreshListeners.clear();
                for(OnAuthenticatedSessionRefreshedListener holderListener : waiting) {
                    if(holderListener != null) {
                        holderListener.onAuthenticationSessionRefreshed(null);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the current authentication session details block synchronously and returns the new session details.
     *
     * @param context  Current context.
     * @return Refreshed authentication session.
     */
    public AuthenticatedSession refreshAuthenticationSessionSync(@NonNull Context context) throws PerkRequestException {
        // Unlike the asynchronous variant, a missing refresh token is reported by throwing instead
        // of through a listener.
        AuthenticatedSession oldSession = this.getCurrentAuthenticatedSessionDetails(context);
        if(oldSession == null || TextUtils.isEmpty(oldSession.getRefreshToken())) {
            PerkLogger.e(TAG, "Refresh token is not available for refreshing the authenticated session.");
            throw new PerkRequestException("Refresh token is not available for refreshing the authenticated session.",
                    ErrorType.UNEXPECTED_ERROR,
                    null);
        }

        try {
            this.initApiIfNeeded(context);
            SessionRefreshRequest request = new SessionRefreshRequest(context, oldSession.getRefreshToken());
            // This path neither queues behind nor marks an asynchronous refresh. The returned
            // session is saved like an asynchronous refresh's.
            AuthenticatedSession session = this.authApi.refreshSession(request).executeSync(context);
            if (session != null) {
                this.saveSession(context, session);
            }
            return session;
        } catch (JsonSyntaxException e) {
            PerkLogger.e(TAG, "Error while parsing serialized object to json", e);
            throw new PerkRequestException("Error while parsing serialized object to json", ErrorType.UNEXPECTED_ERROR, null, e);
        }
    }

    /**
     * Resets the authentication session. This will just delete all the saved entities related to session.
     *
     * @param context       Application context.
     */
    public void resetAuthenticationSession(@NonNull Context context) {
        // Unregister the current access token from push notifications (if any).
        if (this.currentSession != null && !TextUtils.isEmpty(this.currentSession.getAccessToken())) {
            // Only the cached session is checked, so a session never loaded into memory sends no
            // unregistration. This must run before currentSession is cleared below, because the
            // token is read from it.
            PushNotificationRequestController.unRegisterFromPushNotifications(context.getApplicationContext(),
                    this.currentSession.getAccessToken());
        }

        this.currentSession = null;
        com.jalsafen.request.util.storage.PreferenceStorage.remove(context, "perk_token");
    }
    // endregion

    // region Interface implementation
    @Override
    public void onEnvironmentSwitched(@NonNull EnvironmentUtil.Environment newEnv) {
        // The API is rebuilt for the new environment immediately. initApiIfNeeded would not do
        // this, since it only builds when authApi is null.
        this.configureApi(newEnv);
    }
    // endregion

    // region Callback classes
    /**
     * Wraps auth API callback and manages context and session update operations.
     */
    @AnonymousClassAnnotation
    private static class AuthCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>> listenerRef = null;

        AuthCallback(@NonNull Context context, @NonNull OnRequestFinishedListener<AuthenticatedSession> callback) {
            // Hold weak references so the pending request does not keep the context or listener alive.
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.listenerRef = new PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>>(callback);
        }

        public void handleLoginSuccess(@NonNull AuthenticatedSession data, @Nullable String message) {
            // The session can only be saved while the application context is still available.
            Context context = null;
            if (this.contextRef != null) {
                context = this.contextRef.remove();
            }

            if (context != null) {
                // The session is saved before the listener is called, so the listener already sees
                // it through getCurrentAuthenticatedSessionDetails. Push registration also runs
                // only after the save.
                AuthAPIRequestController.INSTANCE.saveSession(context, data);
                PushNotificationRequestController.registerToPushNotifications(context);
            } else {
                PerkLogger.e(TAG, "Application context is not valid when Acme Auth API request is finished.");
            }

            OnRequestFinishedListener<AuthenticatedSession> listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            // Clearing the reference makes notification one-shot: a later onSuccess or onFailure
            // on this callback finds no listener to call.
            this.listenerRef = null;

            if (listener != null) {
                listener.onSuccess(data, message);
            }
        }

        @Override
        public void onSuccess(@NonNull Object data, @Nullable String message) {
            this.handleLoginSuccess((AuthenticatedSession) data, message);
        }

        @Override
        public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse response) {
            OnRequestFinishedListener<AuthenticatedSession> listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            this.listenerRef = null;

            if (listener != null) {
                listener.onFailure(errorType, response);
            }

            if(this.contextRef != null) {
                // The context reference is released only after the listener has run. A failed
                // login leaves any existing session untouched.
                this.contextRef.clear();
                this.contextRef = null;
            }
        }
    }

    /**
     * Wraps refresh callback and manages session update operations.
     */
    @AnonymousClassAnnotation
    private static class RefreshCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnAuthenticatedSessionRefreshedListener> listenerRef = null;

        RefreshCallback(@NonNull Context context, @NonNull OnAuthenticatedSessionRefreshedListener callback) {
            // Hold weak references so the pending request does not keep the context or listener alive.
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.listenerRef = new PerkWeakReference<OnAuthenticatedSessionRefreshedListener>(callback);
        }

        public void notifySuccess(@Nullable AuthenticatedSession data, @Nullable String message) {
            // The session can only be saved while the application context is still available.
            Context context = null;
            if (this.contextRef != null) {
                context = this.contextRef.remove();
            }

            if (context != null) {
                // A null refresh result is not saved, so the previous session stays cached and
                // stored. Listeners still receive null.
                if(data != null) {
                    AuthAPIRequestController.INSTANCE.saveSession(context, data);
                }
            } else {
                PerkLogger.e(TAG, "Application context is not valid when Acme Auth API request is finished.");
            }

            OnAuthenticatedSessionRefreshedListener listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            this.listenerRef = null;

            if (listener != null) {
                listener.onAuthenticationSessionRefreshed(data);
            }

            // The flag is cleared before the waiting listeners run. Every queued listener receives
            // the same session (or null) as the listener that started the refresh.
            refreshInProgress = false;
            if(refreshListeners != null && refreshListeners.size() > 0) {
                // The list is emptied first, so a listener may start a new refresh.
                List<OnAuthenticatedSessionRefreshedListener> waiting = new ArrayList<OnAuthenticatedSessionRefreshedListener>(refreshListeners);
                refreshListeners.clear();
                for(OnAuthenticatedSessionRefreshedListener holderListener : waiting) {
                    if(holderListener != null) {
                        holderListener.onAuthenticationSessionRefreshed(data);
                    }
                }
            }
        }

        @Override
        public void onSuccess(@Nullable Object data, @Nullable String message) {
            this.notifySuccess((AuthenticatedSession) data, message);
        }

        @Override
        public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse response) {
            OnAuthenticatedSessionRefreshedListener listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            this.listenerRef = null;

            if (listener != null) {
                listener.onAuthenticationSessionRefreshed(null);
            }

            refreshInProgress = false;
            if(refreshListeners != null && refreshListeners.size() > 0) {
                List<OnAuthenticatedSessionRefreshedListener> waiting = new ArrayList<OnAuthenticatedSessionRefreshedListener>(refreshListeners);
                refreshListeners.clear();
                for(OnAuthenticatedSessionRefreshedListener holderListener : waiting) {
                    if(holderListener != null) {
                        holderListener.onAuthenticationSessionRefreshed(null);
                    }
                }
            }
        }
    }

    /**
     * Wraps auth API callback and manages registration and login operations.
     */
    @AnonymousClassAnnotation
    private static class RegisterCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>> listenerRef = null;

        /**
         * Email and password are kept for the follow-up login after a successful registration.
         * Unlike the context and listener, they are held as strong references.
         */
        private final String email;
        private final String password;

        RegisterCallback(@NonNull Context context,
                         @NonNull String email,
                         @NonNull String password,
                         @NonNull OnRequestFinishedListener<AuthenticatedSession> callback) {
            // Hold weak references so the pending request does not keep the context or listener alive.
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.email = email;
            this.password = password;
            this.listenerRef = new PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>>(callback);
        }

        public void handleRegistrationSuccess(@NonNull Data data, @Nullable String message) {
            OnRequestFinishedListener<AuthenticatedSession> listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            this.listenerRef = null;

            // If the listener is gone, the follow-up login is skipped entirely and no session is
            // saved.
            if (listener == null) {
                return;
            }

            // Submit another request for getting the session.
            Context context = null;
            if (this.contextRef != null) {
                context = this.contextRef.remove();
            }

            if (context != null) {
                // Logging in with the same credentials gives the caller an AuthenticatedSession
                // rather than the registration Data. The original listener is passed on, so it
                // receives the login result, and AuthCallback saves the session.
                AuthAPIRequestController.INSTANCE.authenticateWithEmail(context, this.email, this.password, listener);
            } else {
                PerkLogger.e(TAG, "Application context is not valid when Acme email registration API request is finished.");
                listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
            }
        }

        @Override
        public void onSuccess(@NonNull Object data, @Nullable String message) {
            this.handleRegistrationSuccess((Data) data, message);
        }

        /**
         * Notifies the listener registered for this request if it has finished with an error.
         *
         * @param errorType Failure type.
         * @param response  Raw error response (if any).
         */
        @Override
        public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse response) {
            // Complete this request...
            OnRequestFinishedListener<AuthenticatedSession> listener = null;
            if (this.listenerRef != null) {
                listener = this.listenerRef.remove();
            }

            this.listenerRef = null;

            if (listener != null) {
                if (response != null) {
                    // Rebuild the response with the session type, keeping its status and message.
                    Type type = new TypeToken<PerkResponse<AuthenticatedSession>>() {
                    }.getType();
                    // Only status and message are carried over into the typed response; other
                    // fields of the failed response are dropped. String.valueOf turns a null
                    // message into the text "null", and the status is sent as text, e.g. 404
                    // becomes "404".
                    JsonObject responseJson = new JsonObject();
                    responseJson.addProperty("status", String.valueOf(response.getStatus()));
                    responseJson.addProperty("message", String.valueOf(response.getMessage()));
                    PerkResponse<AuthenticatedSession> responseTemp = new Gson().fromJson(responseJson, type);
                    listener.onFailure(errorType, responseTemp);
                } else {
                    listener.onFailure(errorType, null);
                }
            }

            // Remove reference to the context after onFailure call, so that GC can collect this object freely.
            if (this.contextRef != null) {
                this.contextRef.clear();
                this.contextRef = null;
            }
        }
    }
    // endregion
}
