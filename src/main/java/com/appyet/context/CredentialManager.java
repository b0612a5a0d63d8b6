package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import model.ForumData;

/**
 * The user name and password last signed in with, per module, so a later start signs in again.
 */
public class CredentialManager {

    public final SharedPreferences preferences;

    public CredentialManager(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumData forum) {
        return preferences.getString("user_" + forum.module.id, null);
    }

    public String getPassword(ForumData forum) {
        return preferences.getString("password_" + forum.module.id, null);
    }

    public void save(ForumData forum, String userName, String password) {
        preferences.edit()
                .putString("user_" + forum.module.id, userName)
                .putString("password_" + forum.module.id, password)
                .apply();
    }
}
