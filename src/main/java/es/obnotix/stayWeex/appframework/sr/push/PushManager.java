package es.obnotix.stayWeex.appframework.sr.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import es.obnotix.stayWeex.appframework.sr.utils.Logger;

public class PushManager {

    public static String EXTRA_ALERT = "message";
    public static String PROVIDER_STAY = "Stay";
    public static String PROVIDER_FIELD = "provider";
    public static String EXTRA_NOTIFICATION_ID = "notification_id";

    /**
     * The bitmap is cached for the life of the process. Once it is set, generaIcon returns it
     * whatever arguments are passed.
     */
    public static Bitmap notificationBitmap;

    public static Bitmap generaIcon(Context cntxt, int menuIcon) {
        //Devuelve el icono cacheado o lo crea desde el drawable guardado en las preferencias
        if (notificationBitmap != null) {
            return notificationBitmap;
        }
        // A stored value of 0 means no logo id has been saved.
        SharedPreferences pref = cntxt.getSharedPreferences("USER_PREFERENCES", Context.MODE_MULTI_PROCESS);
        int drawable = pref.getInt("NAME_NOTIFICATION_LOGO_SHARE", 0);
        if (drawable != 0) {
            try {
                Bitmap mBitmap = BitmapFactory.decodeResource(cntxt.getResources(), drawable);
                Logger.debugSR1_Full("PUSH", "CREAR EL BITMAP bitmap es: " + mBitmap, "");
                //Preparar un Bitmap para el tamaño bueno
                Resources res = cntxt.getResources();
                // The icon is scaled to the system large-icon size. Filtering is off, so scaling
                // uses nearest-neighbour sampling.
                int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                try {
                    // If decoding gave null, scaling throws and the BitmapDrawable attempt below
                    // runs. A null result is not kept as a cache hit, so the next call tries again.
                    notificationBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);
                } catch (Exception e) {
                    Logger.debugSR1_Full("PUSH", "ERROR AL CREAR EL BITMAP", "");
                    if (mBitmap == null) throw e;
                    notificationBitmap = mBitmap;
                }
                return notificationBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // This is the second attempt for a stored drawable that BitmapFactory could
                    // not decode. It throws ClassCastException when the drawable is not a
                    // BitmapDrawable.
                    notificationBitmap = ((BitmapDrawable) cntxt.getResources().getDrawable(drawable)).getBitmap();
                    return notificationBitmap;
                } catch (Exception e2) {
                }
            }
        }
        // Reached when no id is stored or both attempts above failed. It decodes the caller's
        // menuIcon instead.
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(cntxt.getResources(), menuIcon);
            //Preparar un Bitmap para el tamaño bueno
            Resources res = cntxt.getResources();
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            try {
                notificationBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);
            } catch (Exception e) {
                Logger.debugSR1_Full("PUSH", "ERROR AL CREAR EL BITMAP", "");
                notificationBitmap = mBitmap;
            }
            return notificationBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                notificationBitmap = BitmapFactory.decodeResource(cntxt.getResources(), menuIcon);
                return notificationBitmap;
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
