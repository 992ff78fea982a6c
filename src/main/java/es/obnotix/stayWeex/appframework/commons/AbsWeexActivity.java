package es.obnotix.stayWeex.appframework.commons;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.json.JSONObject;

/**
 * Base of the app's Weex screens. The latest one created is the live one, which pushes reach.
 */
public abstract class AbsWeexActivity extends Activity {

    private static WXSDKInstance liveInstance;
    protected WXSDKInstance mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        liveInstance = mInstance;
    }

    @Override
    protected void onDestroy() {
        if (liveInstance == mInstance) {
            liveInstance = null;
        }
        super.onDestroy();
    }

    public static boolean existsContextAbsWeexActivity() {
        return liveInstance != null;
    }

    /**
     * Fires the global event "pushReceived" on the live Weex page, if any.
     */
    public static void sendPushToWeex(JSONObject notificationData, int idPush, boolean tapped, boolean isChat) {
        if (liveInstance == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("notificationData", notificationData.toString());
        params.put("idPush", idPush);
        params.put("tapped", tapped);
        params.put("chat", isChat);
        liveInstance.fireGlobalEventCallback("pushReceived", params);
    }
}
