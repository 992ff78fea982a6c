/*
 * Receives Firebase data messages and passes on to Gestion_Push.Redirigir only those whose
 * provider is Stay or that carry the Twilio chat markers. Before the handoff it gathers the
 * launcher activity class, the id of a drawable named "notification" and the app label. Each
 * lookup sits in its own try, so a failure leaves that value at its default and the push still
 * goes through. The data map is then copied into the extras of a fresh Intent, which is the form
 * Redirigir reads.
 */
package es.obnotix.stayWeex.appframework.sr.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.obnotix.stayWeex.appframework.sr.utils.Logger;
import es.obnotix.stayWeex.appframework.sr.utils.UtilsSr;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debugSR1_Full("PUSH", "onMessageReceived: ", "");
        if (remoteMessage.getData() != null) {
            Logger.debugSR1_Full("PUSH", "Message remoteMessage data payload: " + remoteMessage.getData(), "");
        }


        try {
            // A message qualifies if its "provider" value equals "Stay" exactly, or if isTwilio
            // finds all chat markers; any other message falls through with no effect.
            if ((remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey(PushManager.PROVIDER_FIELD) && remoteMessage.getData().get(PushManager.PROVIDER_FIELD).equals(PushManager.PROVIDER_STAY)) || isTwilio(remoteMessage)) {
                Logger.debugSR1_Full("PUSH", "Message data payload: " + remoteMessage.getData(), "");
                String className = "";
                try {
                    String packageName = getApplicationContext().getPackageName();
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage gives null when the package has no launcher
                    // activity; the resulting exception is logged and className stays "".
                    className = launchIntent.getComponent().getClassName();
                    Logger.debugSR1_Full("PUSH", "className: " + className + " packageName: " + packageName, "");
                } catch (Exception e) {
                    Logger.debugSR1_Full("PUSH", "error:" + e.toString(), "");
                }
                int menuIcon = 0;
                try {
                    // getIdentifier returns 0 when no drawable of that name exists, and 0 is
                    // passed on unchanged as the small icon and as the bitmap source.
                    menuIcon = getResources().getIdentifier("notification", "drawable", getPackageName());
                    Logger.debugSR1_Full("PUSH", "identifier: " + menuIcon, "");
                } catch (Exception e) {
                    Logger.debugSR1_Full("PUSH", "error 2:" + e.toString(), "");
                }
                String applicationName = "";
                try {
                    applicationName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                    Logger.debugSR1_Full("PUSH", "Name: " + applicationName, "");
                } catch (Exception e) {
                    Logger.debugSR1_Full("PUSH", "error 3:" + e.toString(), "");
                }
                try {
                    Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), menuIcon);
                    Map<String, String> data = remoteMessage.getData();
                    Intent intentNew = new Intent();
                    // Data values are strings, so the extras that Redirigir later copies into JSON
                    // are strings as well.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        System.out.println(entry.getKey() + "=" + entry.getValue());
                        intentNew.putExtra(entry.getKey(), entry.getValue());
                    }
                    Gestion_Push.Redirigir(intentNew, getApplicationContext(), menuIcon, applicationName, className, bitmapIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debugSR1_Full("PUSH", "error 4:" + e.toString(), "");
                }
            }
        } catch (Exception e) {
            Logger.debugSR1_Full("PUSH", "error: " + e.toString(), "");
        }
    }

    /**
     * All four markers are required: twi_message_id and twi_body keys, plus an "extra" value that
     * parses as JSON with chat set to true and an establishment key. For example, extra
     * {"chat":true,"establishment":7} with both twi_ keys gives true, and
     * {"chat":false,"establishment":7} gives false. An extra that is not JSON throws, and the
     * catch returns false. This makes the check stricter than Gestion_Push.isTwilio.
     */
    public static boolean isTwilio(RemoteMessage remoteMessage) {
        try {
            boolean twi_body = false;
            boolean twi_message_id = false;
            boolean chat = false;
            boolean establishment = false;
            Iterator<Map.Entry<String, String>> iterator = remoteMessage.getData().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                if (UtilsSr.checkStr(key) && key.equals("twi_message_id")) {
                    twi_message_id = true;
                }
                if (UtilsSr.checkStr(key) && key.equals("twi_body")) {
                    twi_body = true;
                }
                if (UtilsSr.checkStr(key) && key.equals("extra")) {
                    JSONObject jsonObject = new JSONObject(entry.getValue());
                    // getBoolean also accepts the strings "true" and "false", so {"chat":"true"}
                    // counts as a chat.
                    if (jsonObject.has("chat") && jsonObject.getBoolean("chat")) {
                        chat = true;
                    }
                    if (jsonObject.has("establishment")) {
                        establishment = true;
                    }
                }
            }
            if (twi_body && twi_message_id && chat && establishment) {
                Log.d("PUSH", "---------TWILIO MESSAGE-----------");
                return true;
            }
            Log.d("PUSH", "---------NO TWILIO MESSAGE-----------: " + twi_body + "_" + twi_message_id + "_" + chat + "_" + establishment);
        } catch (Exception e) {
        }
        return false;
    }
}
