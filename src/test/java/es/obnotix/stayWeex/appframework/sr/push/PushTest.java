package es.obnotix.stayWeex.appframework.sr.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;

import es.obnotix.stayWeex.appframework.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A provider "Stay" payload; the tests expect it posted under notification id 7, taken from
     * "id", with "Stay" as its title.
     */
    private static final Map<String, String> STAY = Map.of("provider", "Stay", "message", "Your room is ready", "id", "7");
    /**
     * A chat payload with both "twi_" fields and an "extra" JSON string holding chat,
     * establishment and channel; the tests expect it posted under id 1231.
     */
    private static final Map<String, String> CHAT = Map.of("twi_body", "Hello from reception", "twi_message_id", "IM1",
            "extra", "{\"chat\": true, \"establishment\": 12, \"channel\": \"CH9\"}");

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // generaIcon keeps its first Bitmap in this static field, so without this reset a bitmap
        // from an earlier test would make generaIconScalesTheStoredDrawableAndKeepsIt fail its
        // first assertNull, whatever order JUnit runs the tests in.
        PushManager.notificationBitmap = null;
    }

    private void deliver(Map<String, String> data) {
        // Each delivery builds and creates a fresh service, so onCreate has run before the message
        // arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender").setData(data).build());
    }

    private Intent tapIntent(Notification notification) {
        // Reads the Intent inside the notification's PendingIntent without sending it, so a test
        // can start the activity itself.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private List<ShadowLog.LogItem> weexEvents() {
        return ShadowLog.getLogsForTag("WXSDKInstance");
    }

    /**
     * Makes this process the only running one, with the given importance, so the app's foreground
     * check sees that importance.
     */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    @Test
    public void stayMessageIsPostedAndItsTapReachesWeex() throws Exception {
        deliver(STAY);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Stay", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your room is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
        Intent tap = tapIntent(notification);
        assertEquals(NotificationsMenu.class.getName(), tap.getComponent().getClassName());
        // The tap Intent carries the whole payload as JSON under "extra", so the STAY "id" of "7"
        // comes back here as a string.
        assertEquals("7", new JSONObject(tap.getStringExtra("notificationData")).getJSONObject("extra").getString("id"));
        assertEquals("inbox", tap.getStringExtra("inbox"));
        assertEquals(7, tap.getIntExtra("idPush", 0));
        assertEquals("pulsado", tap.getStringExtra("pulsado"));

        // Opening NotificationsMenu with the tap Intent should fire one Weex event marked
        // tapped=true that carries idPush=7 and the message text.
        Robolectric.buildActivity(NotificationsMenu.class, tap).create();
        String event = weexEvents().get(0).msg;
        assertTrue(event, event.contains("tapped=true") && event.contains("idPush=7") && event.contains("Your room is ready"));
    }

    @Test
    public void chatMessageIsPostedUnderTheChatId() throws Exception {
        deliver(CHAT);
        Notification notification = shadowOf(notifications).getNotification(1231);
        assertEquals("Hello from reception", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(notification);
        assertEquals("chat", tap.getStringExtra("chat"));
        assertEquals("CH9", new JSONObject(tap.getStringExtra("notificationData")).getJSONObject("extra").getString("channel"));
    }

    @Test
    public void silentAndForeignMessagesPostNothing() {
        // The first payload is marked "content-available" and the second has a provider other than
        // "Stay" and no "twi_" fields; the test expects neither to post a notification.
        deliver(Map.of("provider", "Stay", "message", "sync", "id", "8", "content-available", "1"));
        deliver(Map.of("provider", "Other", "message", "hi", "id", "9"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void liveWeexScreenGetsThePushInForegroundWithoutNotification() {
        // A created NotificationsMenu counts as a live Weex screen for the deliveries that follow.
        ActivityController<NotificationsMenu> screen = Robolectric.buildActivity(NotificationsMenu.class).create();
        deliver(STAY);
        deliver(Map.of("twi_body", "hi", "twi_message_id", "IM2", "id", "3",
                "extra", "{\"chat\": true, \"establishment\": 12}"));
        // With the screen live, the STAY push goes only to Weex (tapped=false), and the chat-like
        // payload without "channel" gives neither a notification nor an event.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, weexEvents().size());
        assertTrue(weexEvents().get(0).msg.contains("tapped=false"));

        // Once the process is marked cached, a STAY push both reaches Weex, as the second event,
        // and posts a notification.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliver(STAY);
        assertEquals(2, weexEvents().size());
        assertEquals(1, shadowOf(notifications).size());

        screen.destroy();
        // Destroying the screen is expected to leave no AbsWeexActivity context.
        assertFalse(es.obnotix.stayWeex.appframework.commons.AbsWeexActivity.existsContextAbsWeexActivity());
    }

    @Test
    public void chatCheckOfTheServiceNeedsAllFourFieldsWhileRedirigirNeedsTheMessageId() {
        // The service's check needs a true "chat" inside "extra"; a false flag or an "extra" that
        // is not JSON gives false and no exception.
        assertTrue(MyFirebaseMessagingService.isTwilio(new RemoteMessage.Builder("s").setData(CHAT).build()));
        assertFalse(MyFirebaseMessagingService.isTwilio(new RemoteMessage.Builder("s").setData(Map.of("twi_body", "b", "twi_message_id", "m",
                "extra", "{\"chat\": false, \"establishment\": 1}")).build()));
        assertFalse(MyFirebaseMessagingService.isTwilio(new RemoteMessage.Builder("s").setData(Map.of("twi_body", "b", "twi_message_id", "m",
                "extra", "not json")).build()));
        // The Intent check needs only a non-empty "twi_message_id": an empty or missing one gives
        // false.
        assertTrue(Gestion_Push.isTwilio(new Intent().putExtra("twi_message_id", "m")));
        assertFalse(Gestion_Push.isTwilio(new Intent().putExtra("twi_message_id", "")));
        assertFalse(Gestion_Push.isTwilio(new Intent()));
    }

    @Test
    public void generaIconScalesTheStoredDrawableAndKeepsIt() {
        // With no logo id stored in the preferences, generaIcon gives null.
        assertNull(PushManager.generaIcon(app, 0));
        app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("NAME_NOTIFICATION_LOGO_SHARE", R.drawable.staff_black_amenities).commit();
        Bitmap icon = PushManager.generaIcon(app, 0);
        // The stored drawable is scaled to the platform's large notification icon width, cut to an
        // int.
        int size = (int) app.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        assertEquals(size, icon.getWidth());
        app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("NAME_NOTIFICATION_LOGO_SHARE", R.drawable.notification).commit();
        // After the stored drawable changes, the very same Bitmap comes back, because the first
        // result was kept.
        assertSame(icon, PushManager.generaIcon(app, 0));
    }
}
