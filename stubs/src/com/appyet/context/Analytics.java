package com.appyet.context;

import android.util.Log;

/**
 * Stand-in for the analytics service: reports nothing, only logs the screen shown.
 */
public class Analytics {

    public void trackScreen(AppTypes.ScreenName screen) {
        Log.d("Analytics", "screen " + screen);
    }
}
