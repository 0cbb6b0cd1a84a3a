/*
 * Follows the promo notification from boot to tap: the boot broadcast schedules a repeating alarm,
 * firing it reaches NotificationUpdateReceiver, which starts NotificationUpdateService, and that
 * service fetches from the stub server, posts the notification and stops itself. Robolectric does
 * not run started services, so fire builds the service from the recorded intent and waits until it
 * stops itself. The second test writes small XML documents to temporary files and runs the leaders
 * and live-feed handlers over them, checking what lands in their lists.
 */
package com.evdavex.apptrailers.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.Xml.XmlHandler;
import com.Xml.XmlHandler_Leaders;
import com.Xml.XmlHandler_LiveFeed;
import com.belrivio.NotificationUpdateReceiver;
import com.belrivio.NotificationUpdateService;
import com.evdavex.apptrailers.AppTrailers;
import com.solnonia.LeaderInfo;
import com.solnonia.LiveFeedInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** The promo notification from boot to tap, and the leaders and live-feed parsers. */
@RunWith(RobolectricTestRunner.class)
public class PromoFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * The service's own stopSelf marks the end of its background work, so that is polled every 20
     * ms for up to 15 seconds; idling afterwards runs what the service posted to the main thread,
     * such as the notification.
     */
    private static void waitFor(ServiceController<NotificationUpdateService> service) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!shadowOf(service.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the alarm and runs the service its receiver starts. */
    private void fire(PendingIntent alarm) throws Exception {
        shadowOf(app).clearStartedServices(); // the ad id lookup of the Facebook SDK's start
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationUpdateService.class.getName(), service.getComponent().getClassName());
        // The service is created and given start id 1 with no flags, as the system would for a
        // first start.
        waitFor(Robolectric.buildService(NotificationUpdateService.class, service).create().startCommand(0, 1));
    }

    @Test
    public void bootAlarmPostsPromoOnceADayAndItsTapOpensAppTrailers() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "promo0001dev");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 15 minutes: 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(NotificationUpdateReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        fire(alarm.operation);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("New trailer: Starfall Rising", n.tickerText.toString());
        assertEquals("AppTrailers", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch the Starfall Rising trailer and earn 50 points.",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent stands in for the user's tap on the notification.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppTrailers.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After the notification is cleared, a second firing on the same day posts nothing new,
        // which the null check confirms.
        nm.cancel(1);
        fire(alarm.operation);
        assertNull(shadowOf(nm).getNotification(1));
    }

    private static void parse(XmlHandler handler, String xml) throws Exception {
        // The handlers read from a URL, so the XML is written to a temporary file and passed as a
        // file: URI.
        File f = File.createTempFile("feed", ".xml");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>" + xml + "</feed>");
        handler.parseFromUrl(f.toURI().toString());
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for doneParsing but does not fail by itself at the limit; the
        // assertions that follow report an unfinished parse.
        while (!handler.doneParsing && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void leadersAndLiveFeedParseIntoTheirLists() throws Exception {
        XmlHandler_Leaders leaders = new XmlHandler_Leaders();
        parse(leaders, "<entry><nickname>TrailerFan</nickname><all_points_ever_earned>4200</all_points_ever_earned>"
                + "<avatar_url>https://m.media.example/a.png</avatar_url></entry>"
                + "<entry><nickname>PopcornPal</nickname><all_points_ever_earned>3100</all_points_ever_earned></entry>");
        // The second entry has no avatar_url but is still counted as parsed.
        assertEquals(2, leaders.numItemsParsed);
        LeaderInfo first = (LeaderInfo) leaders.infoList.get(0);
        assertEquals("TrailerFan", first.getNickName());
        assertEquals("4200", first.getAllPoints());
        assertEquals("https://m.media.example/a.png", first.getAvatarUrl());
        assertEquals("PopcornPal", ((LeaderInfo) leaders.infoList.get(1)).getNickName());

        XmlHandler_LiveFeed feed = new XmlHandler_LiveFeed();
        parse(feed, "<entry><item>1</item><feedback_id>101</feedback_id><nickname>ReelTalk</nickname>"
                + "<app_name>Starfall Rising</app_name><appid>1</appid><vote>up</vote>"
                + "<feedback_text>Great trailer</feedback_text><thumbnail_url_large>https://m.media.example/l.png"
                + "</thumbnail_url_large><user_level>3</user_level><comments>2</comments></entry>");
        // Every field, numbers included, is read back as a string.
        LiveFeedInfo item = (LiveFeedInfo) feed.infoList.get(0);
        assertEquals(1, feed.numItemsParsed);
        assertEquals("101", item.getFeedbackId());
        assertEquals("Starfall Rising", item.getAppName());
        assertEquals("up", item.getVote());
        assertEquals("Great trailer", item.getFeedbackText());
        assertEquals("https://m.media.example/l.png", item.getThumbnailUrlLarge());
        assertEquals("2", item.getComments());
    }
}
