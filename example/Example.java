import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.solrebex.digitalkey.DigitalKeyModule;

import directionsservice.DirectionsStandIn;
import es.obnotix.stayWeex.appframework.commons.adapter.ImageAdapter;
import es.obnotix.stayWeex.appframework.mapUtility.MapsFactory;
import es.obnotix.stayWeex.appframework.mapUtility.call.CallClient;
import es.obnotix.stayWeex.appframework.sr.push.MyFirebaseMessagingService;
import es.obnotix.stayWeex.appframework.sr.push.NotificationsMenu;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays each host of the app's entry points under Robolectric (Android's part) and
 * prints what comes back. One part a host entry; the README says how to run them and give input.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The path comes from the named system property, or from defaultFile when it is unset, and is
     * resolved against the working directory. Blank lines are dropped and the rest are trimmed, so
     * a file holding "  a  ", an empty line and "b" gives ["a", "b"].
     */
    private static List<String> lines(String property, String defaultFile) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty(property, defaultFile)))) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Runs the main looper, moving the clock on, until done or about two seconds have passed. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms and then sleeps 20 ms of real time, so
        // background threads get a chance to post back. done is checked before every round, so a
        // condition that already holds costs nothing. After 100 rounds the loop gives up silently,
        // having moved the clock 10 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Weex's part: calls DigitalKeyModule's @JSMethods, one a line of keys.txt: name [JSON arguments]. */
    @Test
    public void keys() throws Exception {
        DigitalKeyModule module = new DigitalKeyModule();
        // The module gets a Weex instance on the test application before any call, as
        // DigitalKeyModuleTest's setUp also does.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        for (String line : lines("keys.file", "example/keys.txt")) {
            // The first word is the method name and the rest, trimmed, must be a JSON array. For
            // example, "activateKeyWithIndex [1]" gives args [1]. A bare name leaves empty text,
            // which JSONArray rejects with an exception.
            String name = line.split(" ", 2)[0];
            JSONArray args = new JSONArray(line.substring(name.length()).trim());
            // One callback serves the whole line and prints every value it receives, indented
            // under the method's name.
            JSCallback callback = value -> System.out.println("  " + name + " -> " + value);
            // Matching is by name among public methods carrying @JSMethod, so every overload with
            // that name is invoked with the same args.
            for (Method method : DigitalKeyModule.class.getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Arguments are filled by position: a JSCallback parameter takes the
                        // shared callback, int takes args.getInt(i), and any other type takes
                        // args.get(i) as text. The callback still uses up its index, so for
                        // activateKeyWithIndex(int, JSCallback) the array [1] suffices, because
                        // index 1 is never read.
                        values[i] = types[i] == JSCallback.class ? callback
                                : types[i] == int.class ? args.getInt(i) : args.get(i).toString();
                    }
                    System.out.println(line);
                    // The line is printed before the call, so the callback's output appears
                    // beneath it.
                    method.invoke(module, values);
                }
            }
        }
    }

    /** FCM's part: delivers push.txt's data messages, one JSON object a line, then taps the last notification. */
    @Test
    public void push() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Used after each message to list what is currently posted.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Keyed by object identity rather than equals, this marks notifications already printed,
        // so one still active from an earlier message is not printed again.
        Map<Notification, Boolean> seen = new IdentityHashMap<>();
        Intent lastTap = null;
        for (String line : lines("push.file", "example/push.txt")) {
            JSONObject json = new JSONObject(line);
            Map<String, String> data = new HashMap<>();
            // A data message carries only string pairs, so every JSON value is turned into its
            // text; a nested object becomes its JSON source.
            json.keys().forEachRemaining(key -> data.put(key, json.opt(key).toString()));
            System.out.println("message " + line);
            // The log count before delivery lets printWeexEvents show only the entries this
            // message caused.
            int events = ShadowLog.getLogsForTag("WXSDKInstance").size();
            service.onMessageReceived(new RemoteMessage.Builder("example").setData(data).build());
            for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
                Notification notification = posted.getNotification();
                // put returns null only the first time this notification object is seen.
                if (seen.put(notification, true) == null) {
                    // The Intent saved in the notification's PendingIntent; the latest new one is
                    // kept for the final tap.
                    lastTap = shadowOf(notification.contentIntent).getSavedIntent();
                    System.out.println("  notification id=" + posted.getId() + " title=" + notification.extras.get(Notification.EXTRA_TITLE)
                            + " text=" + notification.extras.get(Notification.EXTRA_TEXT) + " tap=" + lastTap.getExtras());
                }
            }
            printWeexEvents(events);
        }
        // Skipped when no message posted a notification.
        if (lastTap != null) {
            System.out.println("tap on the last notification");
            int events = ShadowLog.getLogsForTag("WXSDKInstance").size();
            // Creating NotificationsMenu with the saved Intent stands in for the tap: its onCreate
            // hands the push to Weex.
            Robolectric.buildActivity(NotificationsMenu.class, lastTap).create();
            printWeexEvents(events);
        }
    }

    /**
     * Prints the WXSDKInstance log entries from index from to the end. from must not exceed the
     * current count, or subList throws.
     */
    private static void printWeexEvents(int from) {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("WXSDKInstance");
        for (ShadowLog.LogItem event : events.subList(from, events.size())) {
            System.out.println("  to Weex: " + event.msg);
        }
    }

    /** Weex's part: asks ImageAdapter for each url of images.txt, one a line. */
    @Test
    public void images() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageAdapter adapter = new ImageAdapter(app);
        for (String url : lines("images.file", "example/images.txt")) {
            ImageView view = new ImageView(app);
            // A non-zero size matters, because ImageAdapterTest shows a zero-width view is
            // reported as failed.
            view.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
            WXImageStrategy strategy = new WXImageStrategy();
            strategy.setImageListener((u, v, result, extra) -> System.out.println("  listener: " + result));
            // Long urls, such as data urls, are cut to their first 60 characters plus "...".
            System.out.println("image " + (url.length() > 60 ? url.substring(0, 60) + "..." : url));
            adapter.setImage(url, view, WXImageQuality.NORMAL, strategy);
            // Stops once any drawable is set, or after about two seconds; a url that sets nothing
            // ends as "no image".
            settle(() -> view.getDrawable() != null);
            Drawable drawable = view.getDrawable();
            // Only a BitmapDrawable yields a size; any other drawable also prints "no image".
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            System.out.println("  view holds " + (bitmap == null ? "no image" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        }
    }

    /** The app's part: a route from the directions stand-in, a marker and a route style. */
    @Test
    public void maps() throws Exception {
        DirectionsStandIn directions = new DirectionsStandIn();
        System.setProperty("maps.base.url", directions.baseUrl());
        // Origin, destination and mode can each be overridden by a system property; the defaults
        // are coordinate pairs and "driving".
        new CallClient().getRoute(System.getProperty("maps.origin", "41.3874,2.1686"),
                System.getProperty("maps.destination", "40.4168,-3.7038"), System.getProperty("maps.mode", "driving"));
        // Waits for the first ROUTE log entry. A request that yields no route logs nothing, so the
        // wait runs to its limit and nothing is printed.
        settle(() -> !ShadowLog.getLogsForTag("ROUTE").isEmpty());
        ShadowLog.getLogsForTag("ROUTE").forEach(item -> System.out.println(item.msg));
        directions.stop();
        // The marker text defaults to "12", which MapsTest expects to give a 160x96 bitmap.
        Bitmap marker = MapsFactory.INSTANCE.drawMarker(RuntimeEnvironment.getApplication(), System.getProperty("maps.marker", "12"));
        System.out.println("marker " + marker.getWidth() + "x" + marker.getHeight());
        PolylineOptions route = MapsFactory.drawRoute(RuntimeEnvironment.getApplication());
        // The colour is printed as ARGB hex, so Color.RED shows as ffff0000.
        System.out.println("route geodesic=" + route.isGeodesic() + " color=#" + Integer.toHexString(route.getColor()));
    }
}
