/*
 * Provides tag-based logging entry points grouped by level (info, warn, error, debug), with
 * overloads that take a label plus a string, int, long, float or boolean value. Every method body
 * is empty, so calls have no effect.
 */
package kr.co.belrator.lib.player;

public class LogUtils {
    private static final boolean debug = false;

    // info
    public static void i(String TAG, String message) {
    }

    public static void i(String TAG, String s, String message) {
    }

    public static void i(String TAG, String s, boolean message) {
    }

    public static void i(String TAG, String s, int message) {
    }

    // warn
    public static void w(String TAG, String message) {
    }

    // error
    public static void e(String TAG, String message) {
    }

    public static void e(String TAG, String s, String message) {
    }

    // debug
    public static void d(String TAG, String message) {
    }

    public static void d(String TAG, String s, String message) {
    }

    /**
     * The overload is chosen at compile time by argument type, so a byte, short or char argument
     * widens to this int version.
     */
    public static void d(String TAG, String s, int value) {
    }

    public static void d(String TAG, String s, long value) {
    }

    public static void d(String TAG, String s, float value) {
    }

    public static void d(String TAG, String s, boolean value) {
    }
}
