/*
 * Tests the member screens against the forum server. A test starts MainActivity, then signs in or
 * up through a row of the account card. Robolectric only records the started form, so
 * signInThroughRow builds the form itself, submits it, waits for it to finish and hands RESULT_OK
 * back to MainActivity. The list screens need a signed-in member, so those tests call
 * startSignedIn first. They then open a row and compare the rows that screen shows with the
 * server's data.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baran.transport.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.data.forum.Forum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MemberScreensTest extends ForumTestBase {
    /** Fills the form's visible fields and submits it. */
    private static void submit(Activity form, String... values) {
        // values fill user name, password and email in that order: a sign-in form takes two, a
        // sign-up form three. Fields past values.length are left as they are, and a fourth value
        // would overrun the array.
        int[] fields = {R.id.user_name, R.id.password, R.id.email};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.submit).performClick();
    }

    /** Taps the row, completes the form that it opens for requestCode, and hands back its result. */
    private static void signInThroughRow(MainActivity main, String row, int requestCode, String... values) throws Exception {
        tapRow(main, R.id.card_account, row);
        // Robolectric records the request instead of opening the form, so the form is built from
        // request.intent below and its result is passed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Sign in is started with request code 3, sign up with 7, as the callers pass.
        assertEquals(requestCode, request.requestCode);
        Activity form = start(request.intent);
        submit(form, values);
        // The form finishes only after a successful submit, so this waits out the server's reply.
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result carries no data; MainActivity has to reload the account card on it for
        // awaitCards to end.
        awaitCards(main, () -> shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null));
    }

    private MainActivity startSignedIn() throws Exception {
        MainActivity main = startMain();
        // The server must accept alice with alice-secret, or the form never finishes and await
        // times out.
        signInThroughRow(main, "Sign in", 3, "alice", "alice-secret");
        return main;
    }

    /** Taps the row in the card and returns the rows of the list screen that it opens. */
    private List<String> open(MainActivity main, int cardId, String row, Class<?> screen) throws Exception {
        tapRow(main, cardId, row);
        // List screens are opened with startActivity, which the application's shadow records.
        Intent intent = shadowOf(this.app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 0 is the default when the extra is absent, so a missing module id fails as well.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return items(start(intent));
    }

    @Test
    public void signInRowSignsInAndStoresTheCredentials() throws Exception {
        MainActivity main = startSignedIn();
        // After sign-in the card shows the member's name, then each row's label followed by the ""
        // of an empty text view in that row.
        assertEquals(Arrays.asList("alice", "Messages", "", "Conversations", "", "Profile", "", "Sign out", ""), texts(main.findViewById(R.id.card_account)));
        Forum forum = this.app.forumManager.getForum(1);
        // Signing in stores the password per forum in the preferences.
        assertEquals("alice-secret", this.app.preferences.getForumPassword(forum));
    }

    @Test
    public void signInRefusesAnEmptyFieldAndShowsTheServersMessage() {
        Activity form = Robolectric.buildActivity(ForumSignInActivity.class).setup().get();
        submit(form, "alice", "");
        // Checked with no wait, so the empty field is refused on the device before any request is
        // sent.
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        submit(form, "alice", "wrong");
        // A filled but wrong password reaches the server, whose message is toasted while the form
        // stays open.
        await(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void signUpRowRegistersAndComesBackSignedIn() throws Exception {
        MainActivity main = startMain();
        // Sign up opens with request code 7 and needs three values, the email last.
        signInThroughRow(main, "Sign up", 7, "erin", "erin-secret", "erin@example.org");
        assertEquals(Arrays.asList("erin", "Messages", "", "Conversations", "", "Profile", "", "Sign out", ""), texts(main.findViewById(R.id.card_account)));

        Activity form = Robolectric.buildActivity(ForumSignUpActivity.class).setup().get();
        // Registering erin a second time is refused by the server, and its message is toasted.
        submit(form, "erin", "other", "erin@example.org");
        await(() -> "The name erin is already taken.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesRowListsTheMembersPrivateMessages() throws Exception {
        // Each row is the message subject, a newline, then the other member.
        assertEquals(Arrays.asList("Timetable\nbob", "Meeting\ncarol"), open(startSignedIn(), R.id.card_account, "Messages", com.wellaren.activity.forum.ForumMessageActivity.class));
    }

    @Test
    public void conversationsRowListsTheMembersConversations() throws Exception {
        // Each row is the conversation title, a newline, then its participants joined by ", ".
        assertEquals(Arrays.asList("Weekend trip\nalice, bob", "Ticket refunds\nalice, carol, dave"),
                open(startSignedIn(), R.id.card_account, "Conversations", com.wellaren.activity.forum.ForumConversationActivity.class));
    }

    @Test
    public void profileRowShowsTheMembersProfile() throws Exception {
        MainActivity main = startSignedIn();
        List<String> profile = open(main, R.id.card_account, "Profile", com.wellaren.activity.forum.ForumProfileActivity.class);
        // Each row is a field label, a newline, then its value.
        assertEquals(Arrays.asList("name\nalice", "joined\n2025-03-02", "topics\n1", "posts\n2"), profile);
    }

    @Test
    public void peopleRowListsTheMembers() throws Exception {
        // Each row is a member name, a newline, then a number.
        assertEquals(Arrays.asList("alice\n2", "bob\n2", "carol\n2", "dave\n0"),
                open(startSignedIn(), R.id.card_forum, "People", com.wellaren.activity.forum.ForumPeopleActivity.class));
    }
}
