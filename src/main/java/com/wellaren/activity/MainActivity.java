/*
 * The launcher screen shows the account fragment of the configured forum module and builds it anew
 * when a sign-in or sign-up screen reports success.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the config's forum module.
 */
public final class MainActivity extends BaseActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager has already restored the fragment, and calling
        // showFragment here would replace it and start its load again.
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the account screen anew, so its cards and menu are rebuilt. */
    public final void refreshNavigation() {
        showFragment(new ForumAccountFragment());
    }

    /** A sign-in (request 3) or sign-up (request 7) that succeeded shows the signed-in screen. */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the screen as it is.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refreshNavigation();
        }
    }
}
