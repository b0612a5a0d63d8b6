package util;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts density-independent pixels to whole pixels, rounded: 150 dp at a density of 2.0 is
     * 300 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
