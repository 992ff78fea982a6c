package es.obnotix.stayWeex.appframework.sr.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class FunctionsStateActivity {

    /**
     * True when the app's process is not in the foreground, or is not among the running ones.
     */
    public static boolean getAppBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
