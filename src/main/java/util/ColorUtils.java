package util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB"; a malformed value throws IllegalArgumentException.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * The text or icon colour that reads on the given background: black on light colours, white on
     * dark ones, by perceived brightness.
     */
    public static int getContrastColor(String color) {
        int c = parseColor(color);
        double brightness = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
