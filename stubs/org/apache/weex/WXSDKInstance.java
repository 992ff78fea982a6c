/*
 * Stand-in for Weex (org.apache.weex, not served): one rendered Weex page. The JS side is Weex's,
 * so a global event is only logged under the tag "WXSDKInstance".
 */
package org.apache.weex;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i("WXSDKInstance", "globalEvent " + eventName + " " + params);
    }
}
