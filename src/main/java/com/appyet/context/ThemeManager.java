/*
 * Wraps the settings for the dark theme flag and turns ThemeConfig's hex strings into colour ints
 * with Color.parseColor on every call.
 */
package com.appyet.context;

import android.graphics.Color;

/**
 * The app's colours, and whether the dark theme is on (a setting).
 */
public class ThemeManager {

    /**
     * The fields are public and mutable, so a change shows in the next getter call; a malformed
     * string makes that getter throw IllegalArgumentException.
     */
    public static class ThemeConfig {
        public String ActionBarBgColor = "#1565C0";
        public String FloatActionButtonBgColor = "#FF6F00";
        public String BadgeBgColor = "#D32F2F";
        public String BadgeTextColor = "#FFFFFF";
    }

    public final Settings settings;
    public final ThemeConfig themeConfig = new ThemeConfig();

    public ThemeManager(Settings settings) {
        this.settings = settings;
    }

    public boolean isDarkTheme() {
        return settings.isDarkTheme();
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public int getPrimaryColor() {
        return Color.parseColor(themeConfig.ActionBarBgColor);
    }

    public int getBadgeBackgroundColor() {
        return Color.parseColor(themeConfig.BadgeBgColor);
    }

    public int getBadgeTextColor() {
        return Color.parseColor(themeConfig.BadgeTextColor);
    }
}
