/*
 * Robolectric tests of the account screen against the test server in ForumTestBase, whose answers
 * per action the tests edit. Each test signs in or stays a guest through the stored preferences,
 * then starts MainActivity. It checks the texts of the account and forum cards, the options menu,
 * dialogs and started intents. Because loads run in background tasks, assertions come after the
 * await helpers rather than right after a tap or click.
 */
package com.wellaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baran.transport.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.Forum;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.task.BaseAsyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreenTest extends ForumTestBase {
    /**
     * The expected texts of the card's views, in order. The empty strings are views in the card
     * that show no text. For a member, the first entry is the member's user name where a guest
     * sees "Account".
     */
    private static final List<String> GUEST_ROWS = Arrays.asList("Account", "Sign in", "", "Sign up", "");
    private static final List<String> MEMBER_ROWS = Arrays.asList("alice", "Messages", "", "Conversations", "", "Profile", "", "Sign out", "");

    /**
     * Stores credentials for the configured module as a successful sign-in does, so a MainActivity
     * started afterwards finds them.
     */
    private void storeCredentials(String userName, String password) {
        Forum forum = this.app.forumManager.getForum(this.app.configManager.config.forumModule.id);
        this.app.preferences.setForumUserName(forum, userName);
        this.app.preferences.setForumPassword(forum, password);
    }

    @Test
    public void guestSeesSignInRowsAndSignUpOnlyWhenTheForumAllowsIt() throws Exception {
        MainActivity main = startMain();
        // The server's default config lets guests sign up and see people, so both rows show.
        assertEquals(GUEST_ROWS, texts(main.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "", "Statistics", ""), texts(main.findViewById(R.id.card_forum)));

        // Editing the server's answer alone is not enough. The forum's loaded config is also
        // cleared, so the refresh reads the new flags.
        this.server.data.getJSONObject("config").put("signUpEnabled", "0").put("guestPeopleEnabled", "0");
        this.app.forumManager.getForum(1).config = null;
        awaitCards(main, () -> main.refreshNavigation());
        // With sign-up and guest people turned off, the Sign up and People rows disappear and the
        // cards get shorter.
        assertEquals(Arrays.asList("Account", "Sign in", ""), texts(main.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics", ""), texts(main.findViewById(R.id.card_forum)));
    }

    @Test
    public void storedCredentialsRestoreTheSession() {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        assertEquals(MEMBER_ROWS, texts(main.findViewById(R.id.card_account)));
        // The member's header image gets a drawable after the load.
        await(() -> ((android.widget.ImageView) main.findViewById(R.id.card_header_ico)).getDrawable() != null);
    }

    @Test
    public void wrongPasswordStaysSignedOut() {
        // The server refuses the wrong password, so the card stays the guest one.
        storeCredentials("alice", "wrong");
        MainActivity main = startMain();
        assertEquals(GUEST_ROWS, texts(main.findViewById(R.id.card_account)));
    }

    @Test
    public void signOutAsksFirstThenEndsTheSessionAndForgetsTheCredentials() throws Exception {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        tapRow(main, R.id.card_account, "Sign out");
        // The negative button cancels, so the session and the stored credentials must both
        // survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition holds at once, so this only lets pending work run before checking that
        // nothing changed.
        await(() -> true);
        assertEquals(MEMBER_ROWS, texts(main.findViewById(R.id.card_account)));
        assertEquals("alice", this.app.preferences.getForumUserName(this.app.forumManager.getForum(1)));

        tapRow(main, R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button signs out. The cards reload as a guest's, and both stored values are
        // removed.
        awaitCards(main, () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(GUEST_ROWS, texts(main.findViewById(R.id.card_account)));
        assertNull(this.app.preferences.getForumUserName(this.app.forumManager.getForum(1)));
        assertNull(this.app.preferences.getForumPassword(this.app.forumManager.getForum(1)));
        // The server now asks for sign-in itself, which shows the session ended on the server too
        // and not only in the app.
        assertEquals("Please sign in.", this.app.forumManager.getMessages(1).message);
    }

    @Test
    public void signOutOnAnotherHostForgetsTheCredentials() {
        storeCredentials("alice", "alice-secret");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(arguments);
        // commitNow adds the fragment at once, so its views exist before the wait for the cards.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        awaitCards(host);
        tapRow(host, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> this.app.preferences.getForumPassword(this.app.forumManager.getForum(1)) == null);
    }

    @Test
    public void darkOrLightConfigPicksTheLayouts() {
        // Only "DARK" in capitals picks the dark layouts. The lower-case "dark" must give the
        // light ones.
        for (String theme : Arrays.asList("DARK", "dark")) {
            this.app.configManager.config.PrimaryBgColor = theme;
            MainActivity main = startMain();
            boolean dark = theme.equals("DARK");
            Fragment fragment = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(color(dark ? R.color.theme_dark_background : R.color.theme_light_background), ((ColorDrawable) fragment.getView().getBackground()).getColor());
            assertEquals(color(dark ? R.color.theme_dark_text : R.color.theme_light_text), ((TextView) main.findViewById(R.id.row_label)).getCurrentTextColor());
            assertEquals(color(dark ? R.color.theme_dark_title : R.color.theme_light_title), ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
            // The statistics screen follows the same theme, and its first row's text colour is
            // checked once it appears.
            Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class).setup().get();
            await(() -> statistics.findViewById(R.id.row_label) != null);
            assertEquals(color(dark ? R.color.theme_dark_text : R.color.theme_light_text), ((TextView) statistics.findViewById(R.id.row_label)).getCurrentTextColor());
        }
    }

    @Test
    public void refreshStartsNoSecondLoadWhileOneRuns() throws Exception {
        MainActivity main = startMain();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // loadTask is private, so reflection reads it to compare task instances.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        Object first = loadTask.get(fragment);
        // The first refresh replaces the task that started with the screen.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        BaseAsyncTask running = (BaseAsyncTask) loadTask.get(fragment);
        assertNotSame(first, running);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // A refresh while that task runs keeps it, so no second load starts.
        assertSame(running, loadTask.get(fragment));
        await(() -> running.status == BaseAsyncTask.Status.FINISHED);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Once the task is FINISHED, a refresh starts a new one.
        assertNotSame(running, loadTask.get(fragment));
    }

    @Test
    public void aResultForRequest111ReloadsTheCards() {
        MainActivity main = startMain();
        // The credentials are stored after the screen has started as a guest, so only the reload
        // after result 111 can show the member rows.
        storeCredentials("alice", "alice-secret");
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Request code 111 is passed straight to the fragment's onActivityResult, which reloads
        // the cards.
        awaitCards(main, () -> fragment.onActivityResult(111, 0, null));
        assertEquals(MEMBER_ROWS, texts(main.findViewById(R.id.card_account)));
    }

    @Test
    public void menuIconsFollowTheActionBarColour() throws Exception {
        this.server.data.getJSONObject("config").put("guestSearchEnabled", "1");
        // Each case pairs an action bar colour with the expected refresh icon. A black bar gets
        // the white icon, a white bar the black icon, and an unparsable colour the ic_menu_rotate
        // icon.
        String[][] cases = {{"#000000", "ic_refresh_white_24dp"}, {"#FFFFFF", "ic_refresh_black_24dp"}, {"not a colour", "ic_menu_rotate"}};
        for (String[] colourAndIcon : cases) {
            this.app.configManager.config.ActionBarBgColor = colourAndIcon[0];
            // The loaded config is cleared so that each new MainActivity loads it again.
            this.app.forumManager.getForum(1).config = null;
            MainActivity main = startMain();
            MenuItem refresh = shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh);
            assertEquals(colourAndIcon[1], this.app.getResources().getResourceEntryName(shadowOf(refresh.getIcon()).getCreatedFromResId()));
        }
    }

    @Test
    public void searchIsForMembersHereAndOpensTheSearchScreen() throws Exception {
        MainActivity guest = startMain();
        // A guest, under the server's default config, has no visible search item, and a signed-in
        // member has one.
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("bus", true);
        // Submitting the query starts the search screen through the application context, so the
        // intent is taken from the application. It carries module 1 and the query, and the started
        // screen lists each result as its title above its author.
        android.content.Intent intent = shadowOf(this.app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("bus", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(Arrays.asList("Night buses on line 12\nalice", "Bike racks on trams\nbob"), items(start(intent)));
    }
}
