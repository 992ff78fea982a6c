package es.obnotix.stayWeex.appframework.sr.utils;

public class UtilsSr {

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean checkStr(String str) {
        return str != null && !str.isEmpty();
    }
}
