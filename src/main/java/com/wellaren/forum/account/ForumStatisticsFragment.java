/*
 * Shows a forum module's statistics as a card list that is loaded in the background.
 * onActivityCreated reads the module id from the arguments, looks up the module, hides the card
 * and empty view, and starts StatisticsTask. The refresh menu item, or an activity result with
 * request code 111, starts the task again. The task makes sure the module has a client, fetches
 * the statistics, and on the UI thread turns each non-null count into a labelled row for a
 * StatisticsCard, or shows the empty view with any server message. The card, its rows and the page
 * layout pick dark or light layouts from the configured primary background color.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticsRowModel;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.remote.forum.ForumResponse;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment state is shared with the inner task and card classes, which reach it through
 * ForumStatisticsFragment.this; moduleData and moduleId are filled in onActivityCreated before any
 * task starts.
 */
public final class ForumStatisticsFragment extends Fragment {
	private ForumModule moduleData;
	protected ApplicationContext appContext;
	protected long moduleId;
	private TextView emptyView;
	private CardViewNative statisticsCard;
	private StatisticsTask statisticsTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);

		// appContext is needed by every later callback, so it is cast and stored here before
		// onCreateView reads its config.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value, including other
		// casing, falls back to the light one.
		if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get arguments
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");

		// load module
		this.moduleData = this.appContext.forumManager.getModule(this.moduleId);

		// Card Statistics
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both the card and the empty view start hidden, so nothing but the progress bar shows
		// until the first task result decides which one appears.
		statisticsCard.setVisibility(View.GONE);

		// Empty view
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// start task
		statisticsTask = new StatisticsTask();
		statisticsTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a malformed ActionBarBgColor, so the whole icon choice is
		// guarded and failures are only logged, leaving the menu inflated with its default icon.
		try {
			MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);

			// Check if ActionBar is dark or light. Then set icon
			// accordingly.
			if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
				itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:

			// A new task starts only when none exists or the last one has finished, so repeated
			// taps during a load do not stack parallel requests.
			if (statisticsTask == null
					|| statisticsTask.status == BaseAsyncTask.Status.FINISHED) {
				statisticsTask = new StatisticsTask();
				statisticsTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This path starts a new task without checking whether one is still running, unlike the
		// refresh menu item.
		if (requestCode == 111) {
			statisticsTask = new StatisticsTask();
			statisticsTask.execute();
		}
	}

	private final class StatisticsTask extends BaseAsyncTask {

		private StatisticsTask() {
		}

		@Override
		protected final void onPreExecute() {
			// getView() can be null if the fragment has no view yet; the exception is logged and
			// loading continues without the spinner.
			try {
				ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// Runs off the UI thread; the returned object is handed to onPostExecute, where it is
			// cast to ForumResponse<ForumStatistics>.
			return this.loadStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			ForumResponse<ForumStatistics> res = (ForumResponse<ForumStatistics>) result;

			// getString and the view fields need an attached fragment, so a result arriving after
			// detach is dropped here. In that case the progress bar is also left as it is.
			if (!ForumStatisticsFragment.this.isAdded())
				return;

			if (res != null && res.success && res.data != null) {
				// Uses the default locale's grouping; in an English locale 1234567 becomes
				// "1,234,567".
				DecimalFormat formatter = new DecimalFormat();

				// Rows are added in a fixed order: threads, posts, members, active members,
				// online, guests. A null field is skipped rather than shown as zero.
				List<StatisticsRowModel> rows = new ArrayList<StatisticsRowModel>();
				if (res.data.totalThreads != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
					rowModel.value = formatter.format(res.data.totalThreads);
					rows.add(rowModel);
				}
				if (res.data.totalPosts != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
					rowModel.value = formatter.format(res.data.totalPosts);
					rows.add(rowModel);
				}
				if (res.data.totalMembers != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.total_members);
					rowModel.value = formatter.format(res.data.totalMembers);
					rows.add(rowModel);
				}
				if (res.data.activeMembers != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.active_members);
					rowModel.value = formatter.format(res.data.activeMembers);
					rows.add(rowModel);
				}
				if (res.data.totalOnline != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.total_online);
					rowModel.value = formatter.format(res.data.totalOnline);
					rows.add(rowModel);
				}
				if (res.data.guestOnline != null) {
					StatisticsRowModel rowModel = new StatisticsRowModel();
					rowModel.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
					rowModel.value = formatter.format(res.data.guestOnline);
					rows.add(rowModel);
				}

				// A successful response whose fields are all null gives zero rows and is shown
				// like a failure, with the empty view but no toast.
				if (rows.size() > 0) {
					StatisticsCard card = new StatisticsCard(
							ForumStatisticsFragment.this.appContext);
					card.items = rows;
					card.init();
					// setCard is used only when the view holds no card yet; later refreshes pass
					// the new card to the existing view through a different call.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (res != null && res.message != null && res.message.length() > 0) {
					Toast.makeText(ForumStatisticsFragment.this.getActivity(),
							res.message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				if (ForumStatisticsFragment.this.getView() != null) {
					ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this
							.getView().findViewById(R.id.progress);
					final Animation animation = AnimationUtils.loadAnimation(
							ForumStatisticsFragment.this.getActivity(),
							R.anim.fade_out_fast);
					// The fade animation alone does not change visibility, so the listener sets
					// the bar to GONE when the fade ends.
					animation
							.setAnimationListener(new FadeOutListener(
									progressBar));
					progressBar.startAnimation(animation);
				}
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}

		}

		/**
		 * Any exception, including one from client creation, is logged and turned into a null
		 * result, which onPostExecute treats as failure.
		 */
		private ForumResponse<ForumStatistics> loadStatistics() {
			ForumResponse<ForumStatistics> statistics = null;
			try {
				// Client creation must happen before getStatistics, which works through the
				// module's client.
				if (ForumStatisticsFragment.this.moduleData.client == null) {
					// the module has no client yet, so create one first
					ForumStatisticsFragment.this.appContext.forumManager.createClient(ForumStatisticsFragment.this.moduleId);
				}

				statistics = ForumStatisticsFragment.this.appContext.forumManager.getStatistics(ForumStatisticsFragment.this.moduleId);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
			return statistics;
		}

	}

	/**
	 * Holds the progress bar passed in by onPostExecute; only the end callback does anything.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

	};

	public final class StatisticsCard extends CardWithList {
		public StatisticsCard(Context context) {
			super(context);
		}

		/**
		 * Assigned by onPostExecute before init(); initChildren iterates it, so a null list would
		 * throw there.
		 */
		List<StatisticsRowModel> items;

		private List<CardWithList.ListObject> rows;

		@Override
		protected final CardHeader initCardHeader() {
			// Create a CardHeader and add Header to card
			HeaderCard header = new HeaderCard(mContext);
			header.mTitle = ForumStatisticsFragment.this
					.getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void initCard() {
			// Called while the card is initialised; its effect is defined by the card library.
			a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren(){
			// Each call builds a fresh list, so a rebuilt card holds no rows left over from an
			// earlier load.
			rows = new ArrayList<CardWithList.ListObject>();
			for (StatisticsRowModel item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				// Every row gets the same list icon; only label and value differ.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public final int getChildLayoutId() {
			// Follows the same "DARK" check as onCreateView, so rows match the page theme.
			if (ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public final View a(CardWithList.ListObject object, View convertView) {
			// Obtain views
			TextView textLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView textValue = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView icoView = (ImageView) convertView
					.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) object;
			textLabel.setText(row.label);

			// Values over 20 characters are cut to their first 19 plus "...": a 25-character value
			// shows as 22 characters, while a 20-character value is shown whole.
			if (row.value.length() > 20) {
				textValue.setText(row.value.substring(0, 19) + "...");
			} else {
				textValue.setText(row.value);
			}

			icoView.setImageResource(row.iconRes);
			// Tints the grey icon with a mostly opaque blue (alpha 200 of 255).
			icoView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		public final class HeaderCard extends CardHeader {

			/**
			 * A null or empty iconUrl hides the header icon instead of loading it.
			 */
			public String iconUrl;

			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// Each view lookup is null-checked, so a header layout without an icon or title
				// view is simply skipped.
				if (view != null) {
					// Set ico
					SimpleDraweeView icon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(this.iconUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it when the view is
								// bound again. A URI that fails to load is logged and the icon
								// stays visible but empty.
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());
							} catch (Exception ex) {
								ExceptionLogger.log(ex);
							}

						}

					}

					// Set title
					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(this.mTitle);
						// Title color follows the same "DARK" check used for the layouts, read
						// from the application's resources.
						if (ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor
								.equals("DARK")) {
							title.setTextColor(ForumStatisticsFragment.this.appContext
									.getResources().getColor(
											R.color.theme_dark_title));
						} else {
							title.setTextColor(ForumStatisticsFragment.this.appContext
									.getResources().getColor(
											R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * This class is used to display card's data :-)
		 */
		public final class StatisticsRow extends CardWithList.DefaultListObject {

			/*** Data to map onto the layout **/
			public String label;
			/**
			 * Holds the full formatted number, which can be longer than the 20-character display
			 * limit in the row view.
			 */
			public String value;
			/**
			 * Drawable resource id applied to the row's ImageView.
			 */
			public int iconRes;

			public StatisticsRow(Card parentCard) {
				super(parentCard);

				// Show the full value in a toast when the row is clicked.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public final void a(CardWithList.ListObject cardObject) {

						// The listener is only ever attached to a StatisticsRow, so the cast back
						// matches the row that was clicked.
						StatisticsRow statisticsItem = (StatisticsRow) cardObject;
						Toast.makeText(ForumStatisticsFragment.this.appContext,
								statisticsItem.value, Toast.LENGTH_LONG).show();

					}

				});
			}

		}
	}
}
