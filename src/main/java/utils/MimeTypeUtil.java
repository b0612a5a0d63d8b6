package utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtil {

    /**
     * The MIME type for a file path by its extension, such as "image/png" for "a/b.PNG", or null
     * when the extension is missing or unknown.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
