/*
 * Loads one forum module's statistics off the main thread and shows them as a single card with one
 * row for each count that is present. onActivityCreated reads the module id, looks up the forum
 * data, hides both the card and the empty view, and starts a StatisticsLoadTask. The refresh menu
 * item and a result with request code 111 start the load again. The task shows the progress bar,
 * fetches the forum config if it is absent and then the statistics, then either builds a
 * StatisticsCard or shows the empty view, and fades the progress bar out.
 */
package app.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speedysearch.phone.number.lookup.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import api.ApiCall.ApiPage;
import util.ColorUtils;
import util.ErrorLogger;
import item.StatisticRow;
import model.ForumData;
import model.StatisticsPayload;
import util.AsyncTaskCompat;
import util.IconTintUtils;

public class ForumStatisticsFragment extends Fragment {

	/**
	 * Read from the arguments in onActivityCreated; the task passes it to both the config and the
	 * statistics calls.
	 */
	public long moduleId;
	public ApplicationContext appContext;

	public ForumData forumData;

	/**
	 * Holds the most recently started load. Refresh replaces it only once it is null or finished,
	 * but onActivityCreated and onActivityResult start a new one without checking its status.
	 */
	public StatisticsLoadTask statisticsTask;
	public CardViewNative statisticsCard;
	public TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Set here because onCreateView reads the theme manager from it before any other lifecycle
		// step runs.
		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (appContext.themeManager.isDarkTheme()) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is missing, so the lookups would then run against
		// module id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumData = appContext.forumManager.getForumData(moduleId);
		// Both views are found through the activity and start hidden, so neither shows until the
		// task decides which one applies.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		statisticsTask = new StatisticsLoadTask();
		statisticsTask.execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; other results are ignored.
		if (requestCode == 111) {
			statisticsTask = new StatisticsLoadTask();
			statisticsTask.execute();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// A white contrast colour means the action bar background is dark, so the refresh icon
			// is tinted white; otherwise it is tinted grey600. If the theme lookup fails, the
			// error is logged and the inflated menu is kept.
			if (ColorUtils.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				item.setIcon(R.drawable.refresh);
				IconTintUtils.tintMenuItem(appContext, item, com.just.agentweb.R.color.white);
			} else {
				item.setIcon(R.drawable.refresh);
				IconTintUtils.tintMenuItem(appContext, item, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_refresh) {
			// A refresh tap is ignored while a load is pending or running, which avoids two loads
			// at once from this path.
			if (statisticsTask == null
					|| (statisticsTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED)) {
				statisticsTask = new StatisticsLoadTask();
				statisticsTask.execute();
			}
		}
		// The selection is not consumed here; the superclass result is returned.
		return super.onOptionsItemSelected(item);

	}

	public class StatisticsLoadTask extends AsyncTaskCompat<Void, Void, ApiPage<StatisticsPayload>> {

		public StatisticsLoadTask() {

		}

		@Override
		public void onPreExecute() {
			showProgress();
		}

		@Override
		public ApiPage<StatisticsPayload> doInBackground(Void... params) {
			try {
				// Load the forum configuration first if it has not been fetched yet
				if (forumData.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				// An exception from either call is logged and null is returned, which
				// onPostExecute handles like a failed page with no message.
				return appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(ApiPage<StatisticsPayload> apiPage) {

			// If the fragment was detached during the load, getString and the views cannot be
			// used. The early return also skips fadeOutProgress.
			if (!ForumStatisticsFragment.this.isAdded()) {
				return;
			}

			// A page is shown only when it is non-null, reports success and carries data. Anything
			// else shows the empty view.
			if (apiPage != null && apiPage.success && apiPage.data != null) {

				// DecimalFormat with the default locale groups digits, so 1234567 becomes
				// "1,234,567" in an English locale.
				Format formatter = new DecimalFormat();
				List<StatisticRow> statisticRows = new ArrayList<StatisticRow>();

				// Each count adds a row only when it is non-null, always in this order: threads,
				// posts, members, active members, online, guests. With only totalPosts=12 and
				// totalOnline=3, the card has two rows.
				if (apiPage.data.totalThreads != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.total_threads);
					r.value = formatter.format(apiPage.data.totalThreads);
					statisticRows.add(r);
				}
				if (apiPage.data.totalPosts != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.total_posts);
					r.value = formatter.format(apiPage.data.totalPosts);
					statisticRows.add(r);
				}
				if (apiPage.data.totalMembers != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.total_members);
					r.value = formatter.format(apiPage.data.totalMembers);
					statisticRows.add(r);
				}
				if (apiPage.data.activeMembers != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.active_members);
					r.value = formatter.format(apiPage.data.activeMembers);
					statisticRows.add(r);
				}
				if (apiPage.data.totalOnline != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.total_online);
					r.value = formatter.format(apiPage.data.totalOnline);
					statisticRows.add(r);
				}
				if (apiPage.data.guestOnline != null) {
					StatisticRow r = new StatisticRow();
					r.label = getString(R.string.guest_online);
					r.value = formatter.format(apiPage.data.guestOnline);
					statisticRows.add(r);
				}

				// A successful page whose counts are all null is treated the same as a failure.
				if (statisticRows.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.setStatistics(statisticRows);
					// The first load sets the card; later loads swap in a new card in the same
					// view.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.replaceCard(card);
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

				// A failed page shows its message as a toast only when the message is non-empty. A
				// null page shows no toast.
				if (apiPage != null) {
					if (apiPage.message != null && apiPage.message.length() > 0) {
						Toast.makeText(getActivity(), apiPage.message,
								Toast.LENGTH_LONG).show();
					}
				}
			}

			// Runs after both the success branch and the failure branch.
			fadeOutProgress();
		}

	}

	/**
	 * Rows are built from the statistics list, so setStatistics must be called before the card is
	 * initialised.
	 */
	public class StatisticsCard extends CardWithList {

		public List<StatisticRow> statistics;
		public List<ListObject> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		public CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
			header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
			return header;
		}

		@Override
		public List<ListObject> initChildren() {
			// The row list is rebuilt on every call. Every row gets the same icon, and its label
			// and value are copied as they are.
			rows = new ArrayList<ListObject>();
			for (StatisticRow s : statistics) {
				StatisticsRowCard rowCard = new StatisticsRowCard(this);
				rowCard.label = s.label;
				rowCard.value = s.value;
				rowCard.iconRes = R.drawable.label_variant_outline;
				rows.add(rowCard);
			}
			return rows;
		}

		@Override
		public int getChildLayoutId() {
			// The row layout follows the current theme, matching the choice made for the fragment
			// layout.
			int layout = 0;
			if (appContext.themeManager.isDarkTheme()) {
				layout = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_statistics_cardwithlist_item_light;
			}

			return layout;
		}

		@Override
		public View setupChildView(int position, ListObject row, View view,
				ViewGroup parent) {
			TextView labelText = (TextView) view.findViewById(R.id.row_label);
			TextView valueText = (TextView) view.findViewById(R.id.row_value);
			ImageView rowIcon = (ImageView) view.findViewById(com.just.agentweb.R.id.icon);
			StatisticsRowCard rc = (StatisticsRowCard) row;

			labelText.setText(rc.label);

			// Values longer than 20 characters are cut to their first 19 plus "...". For example,
			// a 25-character value shows as 22 characters, while a value of exactly 20 characters
			// is shown whole. The row's click toast still shows the full value.
			if (rc.value.length() > 20) {
				valueText.setText(rc.value.substring(0, 19) + "...");
			} else {
				valueText.setText(rc.value);
			}

			rowIcon.setImageResource(rc.iconRes);
			// The icon takes the value text's colour, so it follows the colour set by the theme's
			// row layout.
			rowIcon.setColorFilter(valueText.getCurrentTextColor());

			return view;
		}

		/**
		 * initChildren iterates this list, so it must be set before rows are built. A null list there would
		 * throw.
		 */
		public void setStatistics(List<StatisticRow> statistics) {
			this.statistics = statistics;
			init();
		}

		public class StatisticsHeaderCard extends CardHeader {

			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					SimpleDraweeView image = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (image != null) {
						// A null or empty URL hides the header icon instead of loading an image.
						if (TextUtils.isEmpty(imageUrl)) {
							image.setVisibility(View.GONE);
						} else {
							try {
								ImageRequest request = ImageRequestBuilder
										.newBuilderWithSource(Uri.parse(imageUrl)).build();
								// Passing the old controller lets Fresco reuse it for the same
								// view. Animations are not started automatically.
								DraweeController controller = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(request)
										.setAutoPlayAnimations(false)
										.setOldController(image.getController())
										.build();
								image.setController(controller);
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}

					}

					TextView textTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textTitle != null) {
						// mTitle is the title set through setTitle in initCardHeader.
						textTitle.setText(mTitle);
						if (appContext.themeManager.isDarkTheme()) {
							textTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							textTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}

					}
				}

			}
		}

		/**
		 * Left empty; the card's content comes from setStatistics.
		 */
		@Override
		public void initCard() {

		}

		public class StatisticsRowCard extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowCard(Card parent) {
				super(parent);
				// The listener is attached when the row is built. Tapping a row shows its full,
				// untruncated value in a toast.
				attachClickListener();
			}

			public final void attachClickListener() {
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView lin, View v, int pos, ListObject row) {
						Toast.makeText(appContext, ((StatisticsRowCard) row).value,
								Toast.LENGTH_LONG).show();
					}
				});

			}

		}

	}

	/**
	 * Does nothing when the fragment has no view. Any failure while loading or starting the
	 * animation is logged.
	 */
	public final void fadeOutProgress() {

		try {
			if (getView() != null) {
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				animation.setAnimationListener(new ProgressFadeListener(progress));
				progress.startAnimation(animation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * An animation alone does not change visibility, so this listener hides the bar once the fade
	 * ends; otherwise the bar would reappear.
	 */
	public class ProgressFadeListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Called from onPreExecute. If there is no view yet, getView returns null and the resulting
	 * exception is caught and logged.
	 */
	public final void showProgress() {
		try {
			ProgressBar progress = (ProgressBar) getView().findViewById(
					R.id.progress);
			progress.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The options menu, including refresh, is made visible again on every resume.
		this.setMenuVisibility(true);
	}

}
