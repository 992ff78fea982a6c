package es.obnotix.stayWeex.appframework.sr.utils;

import android.util.Log;

public class Logger {

    public static void debugSR1_Basic(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The extra text, when there is one, follows the message.
     */
    public static void debugSR1_Full(String tag, String msg, String extra) {
        Log.d(tag, msg + extra);
    }
}
