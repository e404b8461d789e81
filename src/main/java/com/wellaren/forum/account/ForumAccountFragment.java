/*
 * Shows a forum's account page as two cards: one with sign-in, sign-up, messages, conversations,
 * profile and sign-out rows chosen by sign-in state, and one with people and statistics rows. When
 * the host activity is created, the fragment reads the module id from its arguments, hides both
 * cards and starts LoadCardsTask. That task, in doInBackground, loads the forum config if it is
 * missing and signs in with stored credentials if no user is present, then rebuilds both cards
 * from the shared forumAccount and fades out the progress bar. The refresh menu item and a result
 * with request code 111 rerun that load. Row clicks start other forum activities with the module
 * id, and sign-out clears the local user before SignOutTask calls the server; in MainActivity, an
 * action-bar search view sends submitted queries to ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.Forum;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.baran.transport.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner card classes read app, moduleId and forumAccount through ForumAccountFragment.this, so
 * they must be created only after onActivityCreated has set those fields.
 */
public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application object, set in onCreate and used for theme config, preferences, the forum
     * manager and starting activities; every later callback relies on it being set.
     */
    protected ApplicationContext app;
    /**
     * Module id from the ARG_MODULE_ID argument; Bundle.getLong yields 0 if the argument is
     * missing. It is passed to every launched activity and to each forum manager call.
     */
    protected long moduleId;
    /**
     * Card views found in the activity layout; hidden until the first LoadCardsTask finishes, then
     * given a freshly built card on every load.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Forum object for moduleId, fetched once in onActivityCreated. LoadCardsTask, sign-out and
     * the cards all read and change this same instance, so its config and user fields decide which
     * rows appear.
     */
    private Forum forumAccount;
    private SearchView searchView;
    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit collapses it, and that method is reached only
     * when the search listener was attached there.
     */
    protected MenuItem searchItem = null;
    /**
     * Most recently started load; refresh uses its status so it does not start a second load while
     * one is still running.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        this.app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // PrimaryBgColor picks the dark or light layout. The same test recurs for header text
        // colors, default avatars and row layouts, so all parts follow one theme. Inflating with a
        // null parent leaves attaching the view to the fragment manager.
        if (this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
            return layoutInflater.inflate(R.layout.forum_account_dark, null);
        }
        return layoutInflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Arguments must be set before the fragment is attached; otherwise getArguments returns
        // null and this line throws.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumAccount = this.app.forumManager.getForum(this.moduleId);
        // The cards are looked up through the activity, not getView. This works because the
        // fragment's view is already in the activity hierarchy by onActivityCreated. Both cards
        // are hidden so no empty card shows while loading.
        this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);
        // Every creation of the activity starts a load; its onPostExecute fills and shows the
        // cards.
        this.loadTask = new LoadCardsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Items are looked up from this menu. A missing item makes the later calls throw, and the
        // outer catch logs the exception.
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);
            // Search is offered only when the forum allows guest search or the user is signed in,
            // and only inside MainActivity. Otherwise the item is hidden and the refresh icon
            // keeps its menu default.
            if ((this.forumAccount.isGuestSearchEnabled() || this.forumAccount.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                this.searchItem.setVisible(true);
                this.searchView = (SearchView) this.searchItem.getActionView();
                // Failures while setting up the search view are logged without leaving this
                // branch, so the icons below are still chosen.
                try {
                    this.searchView.setIconifiedByDefault(true);
                    this.searchView.setQueryHint(getString(R.string.search_hint));
                    // Giving SearchView the searchable info of the host activity's component lets
                    // it use that activity's search configuration. This step is skipped if the
                    // system search service is unavailable.
                    SearchManager searchManager = (SearchManager) this.app.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        this.searchView.setSearchableInfo(searchableInfo);
                    }
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
                // White icons are used when getContrastColor of the action bar background returns
                // white, black ones otherwise. If ActionBarBgColor cannot be parsed, parseColor
                // throws and the outer catch logs it; the search item then stays visible with its
                // default icon.
                if (ColorUtils.getContrastColor(Color.parseColor(this.app.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
                // Returns early so the hiding below is skipped once search has been set up.
                return;
            }
            this.searchItem.setVisible(false);
        } catch (Exception e2) {
            ExceptionLogger.log(e2);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // A new load starts only when none exists yet or the previous one has FINISHED, so
            // taps during a running load are ignored. The call still falls through to super.
            case R.id.menu_refresh:
                if (this.loadTask == null || this.loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    this.loadTask = new LoadCardsTask();
                    this.loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload; other results go only to super. Sign-in and
        // sign-up are started through the host activity with codes 3 and 7, so their results reach
        // that activity's onActivityResult first.
        if (requestCode == 111) {
            this.loadTask = new LoadCardsTask();
            this.loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView clear its text and collapse as it normally does.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Builds the search launch with the module id and the query text, then collapses the
        // search view once the search screen is started.
        Intent intent = new Intent(this.app, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.app.startActivity(intent);
        this.searchItem.collapseActionView();
        // True marks the submit as handled, so SearchView does not also fire its own search
        // intent.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False leaves typing to SearchView's default handling, such as suggestions.
        return false;
    }

    /**
     * Card listing account actions. A new instance is built on every load, so its rows reflect
     * forumAccount at that moment and stay as they are until the next load.
     */
    public final class AccountCard extends CardWithList {
        /**
         * Rebuilt on each initChildren call and returned as the card's row list.
         */
        private List<CardWithList.ListObject> items;

        /**
         * Row model: label and icon are drawn by the card's a(ListObject, View), and action is the
         * key the click listener dispatches on.
         */
        public final class AccountCardItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            /**
             * Each row installs its own click listener, which maps the action string to an
             * activity; every launch carries ARG_MODULE_ID.
             */
            public AccountCardItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void a(CardWithList.ListObject object) {
                        AccountCardItem item = (AccountCardItem) object;
                        // Every row built in initChildren sets action, so the equals calls below
                        // never see null for those rows.
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("PROFILE") && ForumAccountFragment.this.forumAccount.isSignedIn()) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumProfileActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.forumAccount.user.userName);
                            intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.forumAccount.user.userId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("SIGNIN")) {
                            // Started from the host activity, not the fragment, so the result is
                            // delivered to the activity's onActivityResult with request code 3 (7
                            // for sign-up).
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Asks for confirmation first. The negative button has no listener, so
                            // it only dismisses the dialog and nothing is cleared.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The local user and the stored user name and password are
                                    // cleared before SignOutTask runs. The navigation is refreshed
                                    // right away, without waiting for the server call, when the
                                    // host is MainActivity.
                                    ForumAccountFragment.this.forumAccount.user = null;
                                    ForumAccountFragment.this.app.preferences.setForumUserName(ForumAccountFragment.this.forumAccount, null);
                                    ForumAccountFragment.this.app.preferences.setForumPassword(ForumAccountFragment.this.forumAccount, null);
                                    new SignOutTask().execute();
                                    if (ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                                        ((MainActivity) ForumAccountFragment.this.getActivity()).refreshNavigation();
                                    }
                                }
                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header with an avatar image and a title; initCardHeader sets imageUrl only for a
         * signed-in user with a non-empty user name.
         */
        public final class AccountCardHeader extends CardHeader {
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Binds the inflated header view. Each lookup is null-checked, so a layout without the
             * icon or title view is tolerated.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView sImg = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (sImg != null) {
                        // A bad URL or an image pipeline failure is logged and leaves the previous
                        // image in place. Passing the old controller lets Fresco reuse it, and
                        // animated images are not started automatically.
                        try {
                            if (TextUtils.isEmpty(this.imageUrl)) {
                                // No avatar: show the default one matching the theme
                                if (ForumAccountFragment.this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    sImg.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(sImg.getController()).build());
                                } else {
                                    sImg.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(sImg.getController()).build());
                                }
                            } else {
                                sImg.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(sImg.getController()).build());
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }
                    // mTitle is filled in by initCardHeader before the header is drawn.
                    TextView textView = (TextView) view.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(this.mTitle);
                        if (ForumAccountFragment.this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(ForumAccountFragment.this.app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(ForumAccountFragment.this.app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(this.mContext);
            if (!ForumAccountFragment.this.forumAccount.isSignedIn() || TextUtils.isEmpty(ForumAccountFragment.this.forumAccount.user.userName)) {
                header.mTitle = ForumAccountFragment.this.getString(R.string.account);
            } else {
                header.mTitle = ForumAccountFragment.this.forumAccount.user.userName;
                header.imageUrl = ForumAccountFragment.this.forumAccount.user.avatarUrl;
            }
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            this.items = new ArrayList<>();
            if (!ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }
            // The null checks come before equals, so a missing config or flag just drops the row
            // instead of throwing.
            if (!ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.config != null && ForumAccountFragment.this.forumAccount.config.signUpEnabled != null && ForumAccountFragment.this.forumAccount.config.signUpEnabled.equals("1")) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.isMessageEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.isConversationEnabled()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.items.add(item);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }
            return this.items;
        }

        /**
         * Binds one row: label, icon, and a tint with alpha 200 of 255 over the icon. initChildren
         * never sets value, so row_value is left blank.
         */
        @Override
        public final View a(CardWithList.ListObject object, View view) {
            TextView textView = (TextView) view.findViewById(R.id.row_label);
            TextView textView2 = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            AccountCardItem item = (AccountCardItem) object;
            textView.setText(item.label);
            textView2.setText(item.value);
            imageView.setImageResource(item.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            if (ForumAccountFragment.this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Card with forum-wide actions, built anew on every load like AccountCard: People when
     * allowed, and Statistics always.
     */
    public final class ForumCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public final class ForumCardItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            /**
             * The click listener dispatches on action; any other action does nothing.
             */
            public ForumCardItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void a(CardWithList.ListObject object) {
                        ForumCardItem item = (ForumCardItem) object;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.app, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.app.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Uses the same header layout as the account card but has no default image. initCardHeader
         * never sets imageUrl, so the icon view is hidden.
         */
        public final class ForumCardHeader extends CardHeader {
            public String imageUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView sImg = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (sImg != null) {
                        if (TextUtils.isEmpty(this.imageUrl)) {
                            sImg.setVisibility(View.GONE);
                        } else {
                            try {
                                sImg.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(sImg.getController()).build());
                            } catch (Exception e) {
                                ExceptionLogger.log(e);
                            }
                        }
                    }
                    TextView textView = (TextView) view.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(this.mTitle);
                        if (ForumAccountFragment.this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(ForumAccountFragment.this.app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(ForumAccountFragment.this.app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumCardHeader header = new ForumCardHeader(this.mContext);
            // Title is always the generic forum string, whatever the sign-in state.
            header.mTitle = ForumAccountFragment.this.getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            this.items = new ArrayList<>();
            // People is listed when the forum allows it to guests or the user is signed in
            if (ForumAccountFragment.this.forumAccount.config != null && !ForumAccountFragment.this.forumAccount.isPeopleHidden()
                    && (ForumAccountFragment.this.forumAccount.config.guestPeopleEnabled != null && ForumAccountFragment.this.forumAccount.config.guestPeopleEnabled.equals("1")
                    || ForumAccountFragment.this.forumAccount.isSignedIn())) {
                ForumCardItem item = new ForumCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                this.items.add(item);
            }
            // Statistics is added unconditionally, so this card never has an empty list.
            ForumCardItem item = new ForumCardItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.items.add(item);
            return this.items;
        }

        @Override
        public final View a(CardWithList.ListObject object, View view) {
            TextView textView = (TextView) view.findViewById(R.id.row_label);
            TextView textView2 = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            ForumCardItem item = (ForumCardItem) object;
            textView.setText(item.label);
            textView2.setText(item.value);
            imageView.setImageResource(item.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            if (ForumAccountFragment.this.app.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Loads what the account page needs and rebuilds both cards. It runs when the activity is
     * created, on refresh, and for request code 111.
     */
    private final class LoadCardsTask extends BaseAsyncTask {
        private LoadCardsTask() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                ProgressBar progress = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                ExceptionLogger.log(exception);
            }
        }

        @Override
        protected final Object doInBackground() {
            return restoreSession();
        }

        /**
         * Loads the forum config only when it is absent, so later runs reuse it. When no user is
         * present, signIn runs after credentials are supplied. Any exception is logged and yields
         * false; true means no step threw.
         */
        private Boolean restoreSession() {
            try {
                if (ForumAccountFragment.this.forumAccount.config == null) {
                    ForumAccountFragment.this.app.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
                }
                if (ForumAccountFragment.this.forumAccount.user == null) {
                    // Stored credentials are supplied only when the manager has none, so
                    // credentials already held by the manager take precedence.
                    if (!ForumAccountFragment.this.app.forumManager.hasCredentials()) {
                        String userName = ForumAccountFragment.this.app.preferences.getForumUserName(ForumAccountFragment.this.forumAccount);
                        String password = ForumAccountFragment.this.app.preferences.getForumPassword(ForumAccountFragment.this.forumAccount);
                        ForumAccountFragment.this.app.forumManager.setCredentials(userName, password);
                    }
                    ForumAccountFragment.this.app.forumManager.signIn(ForumAccountFragment.this.moduleId);
                }
                return true;
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // isAdded guards against a fragment detached while the task ran, where getString and
            // getActivity would fail.
            if (ForumAccountFragment.this.isAdded()) {
                AccountCard accountSection = new AccountCard(ForumAccountFragment.this.app);
                accountSection.init();
                // The first load attaches the card with setCard; later loads pass the new card to
                // a on the existing view.
                if (ForumAccountFragment.this.accountCard.getCard() == null) {
                    ForumAccountFragment.this.accountCard.setCard(accountSection);
                } else {
                    ForumAccountFragment.this.accountCard.a(accountSection);
                }
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
                ForumCard forumSection = new ForumCard(ForumAccountFragment.this.app);
                forumSection.init();
                if (ForumAccountFragment.this.forumCard.getCard() == null) {
                    ForumAccountFragment.this.forumCard.setCard(forumSection);
                } else {
                    ForumAccountFragment.this.forumCard.a(forumSection);
                }
                ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
                // Fades the progress bar out. HideProgressListener then sets it GONE, because a
                // view animation alone does not change visibility and the bar would reappear when
                // the animation ends.
                try {
                    if (ForumAccountFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception exception) {
                    ExceptionLogger.log(exception);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Signs out on the server after the click handler has already cleared the local user and the
     * stored credentials.
     */
    private final class SignOutTask extends BaseAsyncTask {
        private boolean success;

        private SignOutTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // success records the server's reply. The manager's own user name and password are
            // cleared whether signOut returned true or false.
            this.success = ForumAccountFragment.this.app.forumManager.signOut(ForumAccountFragment.this.moduleId);
            ForumManager forumManager = ForumAccountFragment.this.app.forumManager;
            forumManager.userName = null;
            forumManager.password = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                ForumAccountFragment.this.isAdded();
            } catch (Exception exception) {
                ExceptionLogger.log(exception);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Completes the progress fade by hiding the one bar it was created with.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE also frees the bar's space in the layout, unlike INVISIBLE.
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
}
