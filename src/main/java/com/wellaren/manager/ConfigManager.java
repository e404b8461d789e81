/*
 * The constructor reads config.json from the app's assets once and fills one Config that the whole
 * app shares. A missing key, bad JSON or a read failure is rethrown as an IllegalStateException,
 * so no ConfigManager exists with a half-filled config.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app config from assets/config.json: the theme, the action bar colour and the forum
 * module with its server URL.
 */
public final class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            // With the \A delimiter, Scanner returns the whole stream as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            this.config.PrimaryBgColor = json.getString("PrimaryBgColor");
            this.config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONObject module = json.getJSONObject("ForumModule");
            this.config.forumModule = new ForumModule();
            this.config.forumModule.id = module.getLong("id");
            // Only one forum module is read. Its client stays null until ForumManager creates it
            // on first use.
            this.config.forumModule.url = module.getString("url");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read assets/config.json", e);
        }
    }

    public static final class Config {
        /** "DARK" picks the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        /**
         * A colour string for Color.parseColor, e.g. "#000000".
         */
        public String ActionBarBgColor;
        public ForumModule forumModule;
    }
}
