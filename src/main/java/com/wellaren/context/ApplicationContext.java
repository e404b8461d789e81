/*
 * Creates the app's shared objects once per process, and activities reach them by casting
 * getApplicationContext(). ConfigManager is built first because ForumManager reads its config.
 * ConfigManager throws when config.json can't be read, so a bad config stops the app at start.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.data.Preferences;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumManager;

/**
 * The application class: holds the app config, the forum manager and the stored preferences.
 */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public Preferences preferences;

    @Override
    public final void onCreate() {
        super.onCreate();
        this.configManager = new ConfigManager(this);
        this.forumManager = new ForumManager(this.configManager);
        this.preferences = new Preferences(this);
    }

    /**
     * The fragments start activities from the application context, which has no task of its own.
     */
    @Override
    public final void startActivity(Intent intent) {
        // The flag is added to the caller's own intent object, before it is passed on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
