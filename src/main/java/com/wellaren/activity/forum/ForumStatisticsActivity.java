/*
 * Shows the statistics fragment for this screen's module. On recreation the fragment that the
 * fragment manager restored is kept, and no second one is added.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(new ForumStatisticsFragment());
        }
    }
}
