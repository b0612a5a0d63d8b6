package util;

import android.util.Log;

/**
 * Writes caught exceptions and errors to the log, so a failure that the screen survives can still
 * be traced.
 */
public class ErrorLogger {

    public static final String TAG = "ErrorLogger";

    public static void log(Throwable ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }

    public static void logError(Throwable error) {
        log(error);
    }
}
