/*
 * Turns a raw Retrofit call into a typed result. read parses the body, or the error body, as
 * PerkResponse of the data type and sorts it into a Result: a success, a failure kind, or an
 * expired-token answer. executeSync sends on the calling thread; when the answer is expired, it
 * refreshes the session synchronously and sends a clone once. executeAsync enqueues an Answer,
 * which refreshes asynchronously, re-enqueues a clone marked as retried, and posts the final
 * Result to the main thread. The static PENDING_REFRESHES set is shared by every request waiting
 * on an asynchronous refresh.
 */
package com.jalsafen.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalsafen.request.annotation.NullableData;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.util.PerkLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One API request whose answer is the envelope {@link PerkResponse} around data of type T.
 * A request that carries the access token and is answered 401 (token expired) refreshes the
 * session once and is sent again.
 */
public class PerkRequest<T> {

    private static final String LOG_TAG = PerkRequest.class.getSimpleName();
    /** The refresh holds its listener weakly: these stay reachable until the refresh answers. */
    private static final Set<Object> PENDING_REFRESHES = new HashSet<>();

    private final Call<ResponseBody> call;
    private final Type dataType;

    PerkRequest(@NonNull Call<ResponseBody> call, @NonNull Type dataType) {
        this.call = call;
        this.dataType = dataType;
    }

    /**
     * Sends the request; the listener is called on the main thread.
     */
    public void executeAsync(@NonNull Context context, @NonNull final OnRequestFinishedListener<T> listener) {
        // The application context is kept so that the Answer does not hold an Activity while the
        // call is in flight; retried is false, so this answer may still trigger one refresh.
        call.enqueue(new Answer(context.getApplicationContext(), listener, false));
    }

    /**
     * Sends the request on the calling thread.
     *
     * @return The answered data (null only for a {@link NullableData} model).
     */
    public T executeSync(@NonNull Context context) throws PerkRequestException {
        Result result = send(context, call);
        if (result.expired) {
            // The refresh saves its session, so the retry is signed with the new token.
            AuthAPIRequestController.INSTANCE.refreshAuthenticationSessionSync(context);
            // A Retrofit Call runs only once, so the retry needs a clone; the retry's result is
            // not checked for expiry again, so a second 401 is thrown as SERVER_ERROR.
            result = send(context, call.clone());
        }
        if (result.errorType != null) {
            throw new PerkRequestException(result.message, result.errorType, result.response, result.cause);
        }
        return result.data;
    }

    /**
     * An IOException from execute is sorted by failure; any RuntimeException raised while running
     * or reading the call becomes UNEXPECTED_ERROR with that cause.
     */
    private Result send(Context context, Call<ResponseBody> c) {
        try {
            return read(context, c, c.execute());
        } catch (IOException e) {
            return failure(e);
        } catch (RuntimeException e) {
            return new Result(ErrorType.UNEXPECTED_ERROR, null, e);
        }
    }

    /**
     * An IOException that is not an AuthException means NETWORK_ERROR; an AuthException, or any
     * other Throwable handed to Answer.onFailure, means UNEXPECTED_ERROR.
     */
    private Result failure(Throwable t) {
        // AuthException: the request needs a session that is not there.
        ErrorType type = t instanceof IOException && !(t instanceof AuthException)
                ? ErrorType.NETWORK_ERROR : ErrorType.UNEXPECTED_ERROR;
        return new Result(type, null, t);
    }

    @NonNull
    private Result read(Context context, Call<ResponseBody> c, Response<ResponseBody> response) {
        PerkResponse<T> envelope = null;
        // A non-2xx answer carries its envelope in the error body, so the server's message still
        // reaches the listener.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        try {
            if (body != null) {
                // For PerkRequest<AuthenticatedSession>, for example, this is
                // PerkResponse<AuthenticatedSession>, so Gson fills data with that model.
                Type type = TypeToken.getParameterized(PerkResponse.class, dataType).getType();
                envelope = ConverterFactories.GSON.fromJson(body.charStream(), type);
            }
        } catch (JsonParseException e) {
            PerkLogger.e(LOG_TAG, "Cannot read the answer of " + c.request().url(), e);
            // An unreadable error body is only logged: envelope stays null, and the answer still
            // ends as SERVER_ERROR below.
            if (response.isSuccessful()) {
                return new Result(ErrorType.UNEXPECTED_ERROR, null, e);
            }
        } finally {
            // The body is closed on every path, a parse failure included, so the connection is
            // released.
            if (body != null) {
                body.close();
            }
        }
        // A missing "status" key leaves 0, which is replaced by the HTTP code, for example 404.
        if (envelope != null && envelope.getStatus() == 0) {
            envelope.setStatus(response.code());
        }
        if (!response.isSuccessful()) {
            Result result = new Result(ErrorType.SERVER_ERROR, envelope, null);
            // An answer counts as expired only on a 401 for a request that uses the access token;
            // a 401 from a request without one stays a plain SERVER_ERROR.
            result.expired = response.code() == 401 && AuthRequestHelper.INSTANCE.usesAccessToken(context, c.request());
            return result;
        }
        // A readable success still fails without data unless the data class carries NullableData:
        // for PerkRequest<Data>, a body of {"status":200} gives UNEXPECTED_ERROR together with the
        // envelope.
        if (envelope == null || (envelope.getData() == null
                && !TypeToken.get(dataType).getRawType().isAnnotationPresent(NullableData.class))) {
            return new Result(ErrorType.UNEXPECTED_ERROR, envelope, null);
        }
        Result result = new Result(null, envelope, null);
        result.data = envelope.getData();
        return result;
    }

    /**
     * A null errorType means success, and only then is data set; message prefers the envelope's,
     * else the cause's, where String.valueOf turns a null cause message into "null".
     */
    private class Result {
        final ErrorType errorType;
        final PerkResponse<T> response;
        final Throwable cause;
        final String message;
        T data;
        boolean expired;

        Result(@Nullable ErrorType errorType, @Nullable PerkResponse<T> response, @Nullable Throwable cause) {
            this.errorType = errorType;
            this.response = response;
            this.cause = cause;
            this.message = response != null ? response.getMessage()
                    : cause != null ? String.valueOf(cause.getMessage()) : null;
        }
    }

    /**
     * Reads the answer on OkHttp's thread and hands it to the listener on the main thread.
     */
    private class Answer implements Callback<ResponseBody> {
        private final Context context;
        private final OnRequestFinishedListener<T> listener;
        private final boolean retried;

        Answer(Context context, OnRequestFinishedListener<T> listener, boolean retried) {
            this.context = context;
            this.listener = listener;
            this.retried = retried;
        }

        @Override
        public void onResponse(final Call<ResponseBody> c, Response<ResponseBody> response) {
            final Result result = read(context, c, response);
            // Only the first answer may refresh: the retry's Answer has retried set to true, so a
            // second 401 is delivered as SERVER_ERROR.
            if (result.expired && !retried) {
                AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener refreshed =
                        new AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener() {
                            @Override
                            public void onAuthenticationSessionRefreshed(@Nullable AuthenticatedSession session) {
                                synchronized (PENDING_REFRESHES) {
                                    PENDING_REFRESHES.remove(this);
                                }
                                // A null session means the refresh failed, so the first 401 result
                                // is delivered instead.
                                if (session != null) {
                                    c.clone().enqueue(new Answer(context, listener, true));
                                } else {
                                    deliver(result);
                                }
                            }
                        };
                // The listener is added before the refresh starts, so even a refresh that answers
                // at once finds it to remove.
                synchronized (PENDING_REFRESHES) {
                    PENDING_REFRESHES.add(refreshed);
                }
                AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, refreshed);
                // Nothing is delivered here; the refresh listener delivers later, exactly once, by
                // one of its two paths.
                return;
            }
            deliver(result);
        }

        @Override
        public void onFailure(Call<ResponseBody> c, Throwable t) {
            PerkLogger.w(LOG_TAG, "Request failed: " + c.request().url(), t);
            deliver(failure(t));
        }

        private void deliver(final Result result) {
            // The result is posted to the main looper whatever thread calls; on success, data is
            // null only for NullableData models.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result.errorType == null) {
                        listener.onSuccess(result.data, result.message);
                    } else {
                        listener.onFailure(result.errorType, result.response);
                    }
                }
            });
        }
    }
}
