/*
 * Listens for one request and keeps its outcome in public fields that tests read. The success
 * fields and the failure fields are each filled by their own callback. Both callbacks set done,
 * which await checks.
 */
package com.jalsafen.request;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;

import java.time.Duration;
import java.util.UUID;

/**
 * Listener that keeps a request's result; await() runs the main looper until it came.
 */
public class Answer<T> implements OnRequestFinishedListener<T> {
    /**
     * data and message come only from onSuccess, error and response only from onFailure. Nothing
     * is cleared, so each Answer serves a single request.
     */
    public T data;
    public String message;
    public ErrorType error;
    public PerkResponse<T> response;
    /**
     * volatile, so a write from any thread is seen by the waiting loop.
     */
    private volatile boolean done;

    @Override
    public void onSuccess(T data, String message) {
        this.data = data;
        this.message = message;
        done = true;
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<T> response) {
        this.error = errorType;
        this.response = response;
        done = true;
    }

    public Answer<T> await() throws InterruptedException {
        // Deadline of 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            // Runs the callbacks posted to the main looper, where answers may be delivered. The
            // sleep gives other threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the deadline passed with no answer.
        assertTrue("no answer in time", done);
        return this;
    }

    public Answer<T> awaitSuccess() throws InterruptedException {
        await();
        // A null error means onSuccess ran; on failure the assertion text includes the server's
        // message.
        assertNull("failed: " + (response != null ? response.getMessage() : null), error);
        return this;
    }

    /** Registers a new account with password "secret123" (which signs it in) and returns its session. */
    public static AuthenticatedSession signUp(Context context, String email) throws InterruptedException {
        Answer<AuthenticatedSession> a = new Answer<>();
        AuthAPIRequestController.INSTANCE.registerWithEmail(context, email, "secret123", "Sam", null, null, a);
        return a.awaitSuccess().data;
    }

    public static AuthenticatedSession signUp(Context context) throws InterruptedException {
        // A random address makes each call create a new account.
        return signUp(context, UUID.randomUUID() + "@mail.example");
    }
}
