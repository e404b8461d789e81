package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/**
 * The forum's settings: no row opens it yet, and it shows only its title.
 */
public final class ForumSettingsActivity extends BaseActivity {
}
