/*
 * Every screen gets its application, for its managers, and its module id from onCreate, so
 * subclasses must call super.onCreate before using either. The id comes from the launching
 * intent's ARG_MODULE_ID extra, or from the config's forum module when there is none. showFragment
 * passes the id to the fragment under the same key, so a fragment and the screens it opens all
 * work on one module.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ExceptionLogger;

/**
 * The app's screens: each is for the forum module of its ARG_MODULE_ID (the config's module when
 * none is given), with its action bar in the config's ActionBarBgColor.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ApplicationContext app;
    protected long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ApplicationContext) getApplicationContext();
        // With no extra, e.g. when started as the launcher, the id is that of the single module
        // ConfigManager read from config.json.
        this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", this.app.configManager.config.forumModule.id);
        try {
            // A colour that Color.parseColor rejects, or a screen with no action bar, is only
            // logged, so the screen still opens with its default bar.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.app.configManager.config.ActionBarBgColor)));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /** Shows the fragment, with this screen's ARG_MODULE_ID, in place of the content. */
    protected final void showFragment(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", this.moduleId);
        // Any arguments the fragment already had are replaced by this bundle, so ARG_MODULE_ID is
        // the only argument it receives.
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
