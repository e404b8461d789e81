/*
 * Stores credentials in one private SharedPreferences file. Each key is a prefix joined to the
 * forum's module id, so module 1 uses "forum_user_name_1" and "forum_password_1". apply writes to
 * memory at once and to disk later, so a get right after a set already sees the new value.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.Forum;

/**
 * Each forum's stored user name and password, keyed by its module id. A null value removes it.
 */
public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public final String getForumUserName(Forum forum) {
        // Null when nothing is stored for this module.
        return this.preferences.getString("forum_user_name_" + forum.moduleId, null);
    }

    public final String getForumPassword(Forum forum) {
        return this.preferences.getString("forum_password_" + forum.moduleId, null);
    }

    public final void setForumUserName(Forum forum, String userName) {
        this.preferences.edit().putString("forum_user_name_" + forum.moduleId, userName).apply();
    }

    public final void setForumPassword(Forum forum, String password) {
        this.preferences.edit().putString("forum_password_" + forum.moduleId, password).apply();
    }
}
