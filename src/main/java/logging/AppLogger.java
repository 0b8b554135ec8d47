/*
 * Logs at debug or error level under one tag; String.format fills in the args first, so a format
 * asking for more args than are given throws.
 */
package logging;

import android.util.Log;

/**
 * The app's log, formatting its messages with String.format.
 */
public final class AppLogger {
    private static final String TAG = "InvitationMaker";

    private AppLogger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
