package com.jalsafen.request;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsafen.request.auth.AuthAPIRequestController;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts and ends a test signed out, with no request of the app in flight. The request library's
 * singletons (session, refresh in progress) outlive each test's application, while Robolectric drops
 * the main looper's pending messages at a test's end: an answer still on its way would run in the
 * next test, or be lost and leave a refresh marked in progress for good.
 */
public class SignedOut extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        settle();
        AuthAPIRequestController.INSTANCE.resetAuthenticationSession(RuntimeEnvironment.getApplication());
        settle();
    }

    @Override
    protected void after() {
        try {
            settle();
            AuthAPIRequestController.INSTANCE.resetAuthenticationSession(RuntimeEnvironment.getApplication());
            settle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app's requests are answered and their answers handled. */
    public static void settle() throws Exception {
        Field field = APIRequestFacade.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            OkHttpClient client = (OkHttpClient) field.get(APIRequestFacade.INSTANCE);
            Dispatcher dispatcher = client != null ? client.dispatcher() : null;
            if ((dispatcher == null || dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
