package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Remembers local files whose images have been loaded once: a small key/value store kept in the
 * app's shared preferences, so it lasts across runs. The application opens it at start.
 */
public class FileCache {

    public static SharedPreferences store;

    public static void init(Context context) {
        store = context.getSharedPreferences("file_cache", Context.MODE_PRIVATE);
    }

    /**
     * A fixed-length key for any string, the same for equal strings.
     */
    public static String getKey(String value) {
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static boolean isCached(Uri uri) {
        return store.contains(getKey(uri.toString()));
    }

    public static void save(String key, String value) {
        store.edit().putString(key, value).apply();
    }
}
