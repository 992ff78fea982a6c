/*
 * The screen a push notification's tap opens. Once the base class has made this screen's Weex
 * instance the live one, it reads the push from the launching Intent and fires it on that page as
 * tapped.
 */
package es.obnotix.stayWeex.appframework.sr.push;

import android.content.Intent;
import android.os.Bundle;

import es.obnotix.stayWeex.appframework.commons.AbsWeexActivity;
import es.obnotix.stayWeex.appframework.sr.utils.Logger;

import org.json.JSONObject;

/**
 * Opened by a tap on a push notification: hands the push to Weex as tapped.
 */
public class NotificationsMenu extends AbsWeexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the base creates the Weex instance and makes it live, otherwise
        // sendPushToWeex finds no page and returns.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // A missing or malformed notificationData extra ends in the catch, which only logs, so
            // nothing reaches Weex.
            JSONObject notificationData = new JSONObject(intent.getStringExtra("notificationData"));
            // idPush falls back to -1 when absent, and chat is true whenever the extra exists,
            // whatever its value.
            sendPushToWeex(notificationData, intent.getIntExtra("idPush", -1), true, intent.hasExtra("chat"));
        } catch (Exception e) {
            Logger.debugSR1_Basic("PUSH", "NotificationsMenu without notificationData: " + e);
        }
    }
}
