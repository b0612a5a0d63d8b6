package common;

import android.graphics.Color;

public class ColorAlphaUtils {

    /**
     * Darkens a colour by the given fraction, keeping its alpha: 0.2 takes each channel to 80%.
     */
    public static int adjustColor(int color, double fraction) {
        double keep = 1 - fraction;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
