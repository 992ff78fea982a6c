/*
 * Maps the provider name in a stay's JSON to the class that implements it, for the module to
 * instantiate. createKeyManagerWithStayData parses the stay and turns the name into an enum value
 * with digitalKeyProviderForProviderName. It then loads a fixed fully qualified class name for
 * that value, and failures yield null rather than an exception.
 */
package com.solrebex.digitalkey.Providers;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class DigitalKeyProviderFactory extends ClassLoader {

    /**
     * Each constant carries the string that toString returns and an integer code.
     */
    public enum DigitalKeyProvider {
        KABA_PROVIDER("KABA_PROVIDER", 1),
        VINGCARD_PROVIDER("VINGCARD_PROVIDER", 2),
        SALTO_PROVIDER("SALTO_PROVIDER", 3),
        LOCKUP_PROVIDER("LOCKUP_PROVIDER", 4),
        ASSAABLOY_PROVIDER("ASSAABLOY_PROVIDER", 5),
        UNKNOWN_PROVIDER("UNKNOWN_PROVIDER", 6);

        private String stringValue;
        private int intValue;
        private DigitalKeyProvider(String s, int i) {
            stringValue = s;
            intValue = i;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public static final int KABA_PROVIDER = 1;
    public static int VINGCARD_PROVIDER = 2;
    public static int SALTO_PROVIDER = 3;
    public static int LOCKUP_PROVIDER = 4;
    public static int UNKNOWN_PROVIDER = 5;

    public static Class<?> createKeyManagerWithStayData(Context context,String userKey, String stayInfo) {
        try {
            JSONObject obj = new JSONObject(stayInfo);
            // A stay without a provider key yields null, which the module reports to the page as
            // -1.
            if (!obj.has("provider"))
                return null;
            DigitalKeyProvider keyManager_provider = digitalKeyProviderForProviderName(obj.getString("provider"));
            switch (keyManager_provider) {
                case KABA_PROVIDER:
                    return Class.forName("com.solrebex.digitalkey.Providers.DigitalKeyKabaManager");
                case VINGCARD_PROVIDER:
                    return Class.forName("com.solrebex.digitalkey.Providers.DigitalKeyVingcardManager");
                case SALTO_PROVIDER:
                    return Class.forName("com.solrebex.digitalkey.Providers.DigitalKeySaltoManager");
                // This case and the next catch a missing class locally and log it under tag KEY;
                // in the first three cases a failed Class.forName falls to the outer catch and
                // returns null without logging.
                case LOCKUP_PROVIDER:
                    try{
                        return Class.forName("com.solrebex.digitalkey.Providers.DigitalKeyLockUpManager");
                     } catch (Exception ex){
                        Log.d("KEY","LOCKUP_PROVIDER ERROR: " + ex.toString());
                    }
                    return null;
                case ASSAABLOY_PROVIDER:
                    try{
                        return Class.forName("com.solrebex.digitalkey.Providers.DigitalKeyAssaabloyManager");
                     } catch (Exception ex){
                        Log.d("KEY","ASSAABLOY_PROVIDER ERROR: " + ex.toString());
                    }
                    return null;
            }
        } catch(Exception e) {
            return null;
        }

        // Reached for UNKNOWN_PROVIDER, which no case handles.
        return null;
    }

    /**
     * Matches fixed names exactly and case-sensitively; anything else, e.g. a lower-case spelling,
     * maps to UNKNOWN_PROVIDER.
     */
    public static DigitalKeyProvider digitalKeyProviderForProviderName(String provider_name) {
        switch(provider_name) {
            case "KABA":
                return DigitalKeyProvider.KABA_PROVIDER;
            case "VINGCARD":
                return DigitalKeyProvider.VINGCARD_PROVIDER;
            case "SALTO":
                return DigitalKeyProvider.SALTO_PROVIDER;
            case "LOCKUP":
                return DigitalKeyProvider.LOCKUP_PROVIDER;
            case "ASSA_ABLOY":
                return DigitalKeyProvider.ASSAABLOY_PROVIDER;
        }
        return DigitalKeyProvider.UNKNOWN_PROVIDER;
    }
}
