package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.appyet.data.Module;

/**
 * The user's settings, kept in shared preferences under the keys below.
 */
public class Settings {

    public final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** 1 puts search in the options menu, 2 on the host's search bar. */
    public int getSearchMode() {
        return preferences.getInt("search_mode", 1);
    }

    /** 1 shows thumbnails as circles, anything else with rounded corners. */
    public int getThumbnailShape() {
        return preferences.getInt("thumbnail_shape", 0);
    }

    public boolean isDarkTheme() {
        return preferences.getBoolean("dark_theme", false);
    }

    /** The module's forum address: "forum_url_" and the module id, else the shipped one. */
    public String getForumUrl(Module module) {
        return preferences.getString("forum_url_" + module.id, module.forumUrl);
    }
}
