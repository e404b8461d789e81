/*
 * onClick checks the fields, runs submit on a background thread and handles the answer on the main
 * thread. submit is the one step that ForumSignUpActivity overrides. The success path is shared,
 * so both screens store the typed user name and password for this module's forum and return
 * RESULT_OK, which MainActivity reacts to. The email field counts only while it is visible, which
 * lets one layout serve both screens.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baran.transport.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.data.forum.Forum;
import com.wellaren.remote.forum.ForumResponse;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ExceptionLogger;

/**
 * Signs in to the forum of ARG_MODULE_ID. On success the credentials are stored and the screen
 * finishes with RESULT_OK; on failure the server's message is shown and the form kept.
 */
public class ForumSignInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are protected so that ForumSignUpActivity can show the email field, which stays out of
     * the check in onClick while it is hidden.
     */
    protected EditText userName;
    protected EditText email;
    protected EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        this.userName = (EditText) findViewById(R.id.user_name);
        this.email = (EditText) findViewById(R.id.email);
        this.password = (EditText) findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The text is read on the main thread and captured as finals, because the background task
        // must not touch the views.
        final String userName = this.userName.getText().toString();
        final String email = this.email.getText().toString();
        final String password = this.password.getText().toString();
        // An empty user name or password always stops the submit. Email is required only while its
        // field is visible, as on the sign-up screen.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || (this.email.getVisibility() == View.VISIBLE && TextUtils.isEmpty(email))) {
            Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
            return;
        }
        new BaseAsyncTask() {
            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final Object doInBackground() {
                try {
                    // An exception is logged and becomes null, and a null response leaves the form
                    // open with no message.
                    return submit(userName, email, password);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    return null;
                }
            }

            @Override
            protected final void onPostExecute(Object result) {
                ForumResponse<?> response = (ForumResponse<?>) result;
                if (response != null && response.success) {
                    // getForum creates this module's Forum if none exists yet, so the preferences
                    // always have a module id to key on.
                    Forum forum = ForumSignInActivity.this.app.forumManager.getForum(ForumSignInActivity.this.moduleId);
                    // The credentials are stored only after success, so a failed attempt never
                    // overwrites what was stored before.
                    ForumSignInActivity.this.app.preferences.setForumUserName(forum, userName);
                    ForumSignInActivity.this.app.preferences.setForumPassword(forum, password);
                    // MainActivity rebuilds its account screen only for RESULT_OK on request 3 or
                    // 7.
                    setResult(RESULT_OK);
                    finish();
                } else if (response != null && !TextUtils.isEmpty(response.message)) {
                    Toast.makeText(ForumSignInActivity.this, response.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected final void onCancelled() {
            }
        }.execute();
    }

    /** Runs off the main thread: signs in with the given credentials. */
    protected ForumResponse<?> submit(String userName, String email, String password) throws Exception {
        // signIn reads the credentials from the shared ForumManager, so they must be set first.
        // They stay set whether or not the server accepts them, and email is not used here.
        this.app.forumManager.setCredentials(userName, password);
        return this.app.forumManager.signIn(this.moduleId);
    }
}
