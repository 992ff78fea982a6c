/*
 * Turns one incoming push, delivered as an Intent whose extras hold the message data, into a call
 * into the Weex layer, a system notification, both, or nothing. Redirigir copies the extras into
 * JSON, drops silent pushes, flattens chat pushes detected by isTwilio into top-level fields,
 * builds a notification, and then asks receivedPushAction whether to post it. That decision
 * depends on whether the app is in the background and whether a Weex activity exists. The activity
 * name and push listener are process-wide static fields set from outside.
 */
package es.obnotix.stayWeex.appframework.sr.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import es.obnotix.stayWeex.appframework.commons.AbsWeexActivity;
import es.obnotix.stayWeex.appframework.sr.utils.Logger;
import es.obnotix.stayWeex.appframework.sr.utils.UtilsSr;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Gestion_Push {

    private static final String PREFERENCIES_NOTIFICATIONS = "notifications";
    private static final String logTag = "IntentReceiver";
    /**
     * Static, so one value is shared by every caller in the process and each setActivity call
     * replaces the last.
     */
    static String activity;

    public static String getActivity() {
        return activity;
    }

    public static void setActivity(final String mActivity) {
        activity = mActivity;
    }

    static Interface_Push interface_Push;

    /**
     * Replaces any listener set earlier; only one is held for the whole process.
     */
    public static void setListenerPush(final Interface_Push interfacePush) {
        interface_Push = interfacePush;
    }


    /**
     * Any exception thrown inside is caught and printed, so a malformed push never reaches the
     * caller; at worst no notification is posted.
     */
    public static void Redirigir(Intent intent, Context context, int menuIcon, String applicationName, String className, Bitmap bitmapIcon) {
        Logger.debugSR1_Full("PUSH", "---------------ONRECEIVE NEW*********---------------", "");
        Logger.debugSR1_Basic("PUSH", "Redirigir");
        Log.i("STAY_NATIVE", "-------------PUSH RECEIVED-------------");
        try {
            JSONObject jsonExtras = new JSONObject();
            Logger.debugSR1_Basic("PUSH", "CHATBOT 1");
            // Each extra is stored as its toString() form, so numbers become strings in
            // jsonExtras; getInt("id") later still parses a numeric string such as "42" to 42.
            for (String key : intent.getExtras().keySet()) {
                Logger.debugSR1_Basic("EXTRAS PUSH", String.format("%s => %s", key, intent.getExtras().get(key).toString()));
                jsonExtras.put(key, intent.getExtras().get(key).toString());
            }

            //Check si es invisible
            boolean isInvisible = false;
            // Only the exact string "1" marks a silent push, so "0" or "true" are shown as usual.
            // The early return skips both the notification and the Weex forwarding.
            try {
                if (jsonExtras.has("content-available")) {
                    String content_available = jsonExtras.getString("content-available");
                    Logger.debugSR1_Full("PUSH", "content-available push es: " + content_available, "");
                    if (content_available.equals("1")) {
                        isInvisible = true;
                        Logger.debugSR1_Full("PUSH", "ES UN PUSH INVISIBLE", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isInvisible) {
                return;
            }

            //De momento pdte de ver que push hay que sacar y cual no asi que hay que tener en cuenta los id
            boolean isTwilio = isTwilio(intent);
            //En teoria acceder a todos los extras
            try {
                // These reads only feed the log lines, and the catch keeps a failure here from
                // stopping the push.
                String alert = intent.getStringExtra(PushManager.EXTRA_ALERT);
                Logger.debugSR1_Basic("PUSH", "Received push notification. Alert: " + alert + ".extras:" + intent.getExtras().toString());

                String action = intent.getAction();
                Logger.debugSR1_Basic("PUSH", "action: " + action);

                String idPush = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, 0) + "";
                Logger.debugSR1_Basic("PUSH", "idPush: " + idPush);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chat pushes are flattened so the Weex side finds message, establishment and an
            // optional channel at the top level of jsonExtras. The message is also written back to
            // the intent because the notification text below is read from its "message" extra.
            if (isTwilio) {
                String message = "AGENT: new message";
                intent.setAction("CHATBOT");
                try {
                    // Without twi_body the default text above is kept.
                    message = intent.getExtras().get("twi_body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String channel = "";
                int establishment = 0;
                try {
                    // The "extra" field arrives as a JSON string, and putting the parsed object
                    // back replaces the string copy made earlier, so the forwarded payload nests
                    // real JSON. If parsing or getInt fails, establishment stays 0 and "extra"
                    // stays a string.
                    JSONObject jsonObjectExtra = new JSONObject(intent.getExtras().get("extra").toString());
                    Logger.debugSR1_Basic("PUSH", "CHATBOT 10: " + jsonObjectExtra);
                    establishment = jsonObjectExtra.getInt("establishment");
                    if (jsonObjectExtra.has("channel")) {
                        channel = jsonObjectExtra.getString("channel");
                    }
                    jsonExtras.put("extra", jsonObjectExtra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debugSR1_Basic("PUSH", "CHATBOT 11: " + establishment + " - " + message + " - " + channel);
                jsonExtras.put("establishment", establishment);
                // The channel is added only when UtilsSr.checkStr accepts it, so a missing channel
                // leaves no key rather than an empty one.
                if (UtilsSr.checkStr(channel)) {
                    jsonExtras.put("channel", channel);
                    intent.putExtra("channel", channel);
                }
                jsonExtras.put("message", message);
                intent.putExtra("message", message);
            }

            Logger.debugSR1_Basic("PUSH", "CHATBOT 2");

            // These defaults hold when the payload has no numeric "id": the notification is then
            // posted under id -1 without consulting receivedPushAction.
            int idPushData = -1;
            boolean showNotification = true;

            //-------notification-------
            NotificationCompat.Builder mBuilder;
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // From API 26 a notification must go to a channel; "default_stay" is created only when
            // missing and reused on later pushes. Older versions take their urgency from
            // PRIORITY_MAX instead of channel importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "default_stay";
                if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                    Logger.debugSR1_Basic("PUSH", "NNNnotification 1");
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Stay Channel", NotificationManager.IMPORTANCE_HIGH);

                    notificationChannel.setLightColor(Color.GRAY);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                } else {
                    Logger.debugSR1_Basic("PUSH", "NNNnotification 2");
                }
                mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(applicationName)
                        .setColor(Color.BLACK)
                        .setSound(uri)
                        .setSmallIcon(menuIcon) // notification icon
                        .setContentText(intent.getExtras().getString("message"));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Unlike the branch after it, this one sets no accent colour; the two are
                // otherwise the same.
                Logger.debugSR1_Basic("PUSH", "notification 3");
                mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle(applicationName)

                        .setSound(uri)
                        .setSmallIcon(menuIcon) // notification icon
                        .setContentText(intent.getExtras().getString("message"))
                        .setPriority(Notification.PRIORITY_MAX);
            } else {
                Logger.debugSR1_Basic("PUSH", "notification 4");
                mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle(applicationName)
                        .setSound(uri)
                        .setColor(Color.BLACK)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(menuIcon) // notification icon
                        .setContentText(intent.getExtras().getString("message"));
            }

            // Inicia el objeto NotificationCompat.BigTextStyle.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // Pasa el texto largo a BigTextStyle.
            bigTextStyle.bigText("");

            // Cambia el estilo del mensaje del objeto.
            mBuilder.setStyle(bigTextStyle);
            Logger.debugSR1_Basic("PUSH", "jsonExtras.toString(): " + jsonExtras.toString());
            // Both the Weex side and the tap on the notification receive the payload wrapped as
            // {"extra": jsonExtras}.
            JSONObject json = new JSONObject();
            json.put("extra", jsonExtras);

            try {
                // getInt throws when "id" is missing or not numeric; the empty catch then keeps
                // the defaults, so such pushes are always shown and never forwarded to Weex.
                idPushData = jsonExtras.getInt("id");
                Logger.debugSR1_Basic("PUSH", "idPush: " + idPushData);
                showNotification = receivedPushAction(json, idPushData, context, isTwilio);
                Logger.debugSR1_Basic("PUSH", "-------showNotification changed to: " + showNotification);
            } catch (Exception e) {

            }
            Logger.debugSR1_Basic("PUSH", "-------showNotification------: " + showNotification);
            if (showNotification) {

                // Tapping opens NotificationsMenu with the payload, and the "chat" or "inbox"
                // extra tells it which kind of push was tapped.
                Intent intentAction = new Intent();
                intentAction.setClass(context, NotificationsMenu.class);
                Logger.debugSR1_Basic("PUSH", "PRE build notification");
                if (isTwilio) {
                    // All chat pushes share id 1231, so each new chat message replaces the
                    // previous chat notification instead of stacking.
                    idPushData = 1231;
                    intentAction.putExtra("notificationData", json.toString());
                    intentAction.putExtra("chat", "chat");
                } else {
                    intentAction.putExtra("notificationData", json.toString());
                    intentAction.putExtra("inbox", "inbox");
                }
                intentAction.putExtra("idPush", idPushData);
                intentAction.putExtra("pulsado", "pulsado");
                // A unique action makes each Intent unequal under Intent.filterEquals, so with
                // request code 0 and FLAG_CANCEL_CURRENT a new push gets its own PendingIntent
                // instead of cancelling the one held by an earlier notification that is still
                // visible.
                intentAction.setAction(Long.toString(System.currentTimeMillis()));
                Logger.debugSR1_Basic("PUSH", "POST build notification");
                // notify when the have click
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentAction, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pIntent);
                // Posting under an id already on screen replaces that entry; two pushes that both
                // carry id 42 leave one notification.
                mNotificationManager.notify(idPushData, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Procesa el json recibido en activities_weex por un push Stay
     *
     * @param notificationData JSONObject
     */
    public static boolean receivedPushAction(JSONObject notificationData, int idPush, Context context, boolean isTwilio) {
        boolean isInBackground = false;
        if (FunctionsStateActivity.getAppBackground(context)) {
            Logger.debugSR1_Full("PUSH", "ESTA EN BACKGROUND OR IS DEAD", "");
            isInBackground = true;
        } else {
            Logger.debugSR1_Full("PUSH", "NO ESTA EN BACKGROUND ", "");
        }
        boolean existsWeexActivity = AbsWeexActivity.existsContextAbsWeexActivity();
        Log.i("PUSH", "receivedPushAction isInBackground: " + isInBackground + " existsWeexActivity: " + existsWeexActivity);
        Log.i("PUSH", "receivedPushAction notificationData: " + notificationData + " idPush: " + idPush);
        // Background with a live Weex activity: the payload is forwarded and the notification is
        // still shown.
        if (isInBackground && existsWeexActivity) {
            Logger.debugSR1_Basic("PUSH", "case RECEIVED isInBackground");
            AbsWeexActivity.sendPushToWeex(notificationData, idPush, false, isTwilio);
            return true;
        } else {
            // Reaching here with a Weex activity means the app is in the foreground, so the
            // notification is suppressed; chat pushes are not forwarded either, while other pushes
            // are forwarded.
            if (existsWeexActivity) {
                Logger.debugSR1_Basic("PUSH", "case RECEIVED existsWeexActivity");
                Logger.debugSR1_Basic("PUSH", "case RECEIVED isInBackground isTwilio: " + isTwilio);
                if (isTwilio) {
                    return false;
                }
                AbsWeexActivity.sendPushToWeex(notificationData, idPush, false, isTwilio);
                return false;
            } else {
                // With no Weex activity there is nothing to forward to, so the push is only shown,
                // whether the app is in the background or not.
                Logger.debugSR1_Basic("PUSH", "case RECEIVED open activity");
                return true;
            }
        }
    }

    /**
     * A missing twi_message_id makes get() return null and toString() throw; the catch turns that
     * into false. This check is looser than the one in MyFirebaseMessagingService.
     */
    public static boolean isTwilio(Intent intent) {
        try {
            String twi_message_id = intent.getExtras().get("twi_message_id").toString();
            if (UtilsSr.checkStr(twi_message_id)) {
                Log.d("PUSH", "---------TWILIO MESSAGE-----------");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
