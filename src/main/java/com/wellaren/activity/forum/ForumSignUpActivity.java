/*
 * Reuses the sign-in form and its handling of the answer, and changes only the visible fields, the
 * button label and what submit sends.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baran.transport.R;
import com.wellaren.remote.forum.ForumResponse;

/**
 * Registers a new member of the forum of ARG_MODULE_ID, then signs in as the sign-in screen does.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Making the field visible also makes it required by the check in onClick.
        this.email.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.submit)).setText(R.string.sign_up);
    }

    @Override
    protected final ForumResponse<?> submit(String userName, String email, String password) throws Exception {
        ForumResponse<Object> response = this.app.forumManager.signUp(this.moduleId, userName, email, password);
        // Sign-in runs only after a successful sign-up. A failed sign-up response, with its
        // message, goes straight to onPostExecute.
        return response.success ? super.submit(userName, email, password) : response;
    }
}
