/*
 * Shows a paged list of topics that loads more rows as the user reaches the bottom. The topics
 * come from one forum, or they are the user's subscribed, participated, unread, latest, started,
 * replied or searched topics. TopicListTask fetches one page off the main thread through
 * appContext.forumManager, turns TopicInfo and ForumInfo records into ForumListItem rows, and
 * hands them to ForumItemAdapter, which draws forum rows and topic rows with separate layouts. The
 * fragment fields page, hasMore, loading, adapter and loadTask are shared by the task, the scroll
 * listener and the reload paths; each reload empties the adapter and resets page to -1 before
 * starting a new task. Row taps go to openForum or openTopic, and the context menu drives
 * toggleSubscribe and shareTopic. The floating button, menu and search view start the sign-in,
 * new-topic and search activities.
 */
package app.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.AppTypes.TopicListMode;
import com.appyet.context.AppTypes.ScreenName;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.speedysearch.phone.number.lookup.R;
import model.ForumData;
import model.ForumInfo;
import model.ForumListItem;
import model.TopicInfo;
import util.ColorUtils;
import util.DateUtils;
import util.DensityUtil;
import util.ErrorLogger;
import api.ApiCall;
import util.AsyncTaskCompat;
import common.ColorAlphaUtils;
import util.IconTintUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Lifecycle order matters here: onCreate sets appContext and mainActivity, onViewCreated wires the
 * swipe container, and onActivityCreated reads the arguments, builds the list and starts or
 * reattaches the load task. The hosting activity must implement OnTopicSelectedListener, and
 * navigateToForum needs this fragment to sit inside a parent fragment.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

    /**
     * Read from ARG_MODULE_ID in onActivityCreated; it is the key for every forumManager call and
     * is passed on to each activity started from here.
     */
    public long moduleId;
    /**
     * Set only when the arguments contain ARG_FORUM_ID; Browse mode passes it to getTopics and the
     * new-topic screen receives it.
     */
    public String forumId;
    public ObservableListView listView;
    public TextView emptyView;
    /**
     * The most recent TopicListTask. Null means no load has started yet. The scroll and refresh
     * paths only start a new task once this one reports FINISHED, so they never run two loads at
     * once.
     */
    public TopicListTask loadTask;
    /**
     * Created by the first successful TopicListTask and kept afterwards; reloads clear it rather
     * than replace it.
     */
    public ForumItemAdapter adapter;
    public ApplicationContext appContext;
    public Module module;
    public String userName;
    public String userId;
    /**
     * Per-module forum state from forumManager; its login flag decides between sign-in and
     * new-topic, and whether search and the subscribe item show.
     */
    public ForumData currentUser;
    /**
     * Chooses which forumManager call TopicListTask makes and whether the new-topic button and
     * menu item appear.
     */
    public TopicListMode displayMode;
    public String searchQuery;
    public FloatingActionButton floatingButton;
    public MultiSwipeRefreshLayout swipeRefresh;
    /**
     * Built with the fragment, so it posts to the looper of the thread that created it; onRefresh
     * uses it to stop the swipe spinner after a delay.
     */
    public final Handler handler = new Handler();
    /**
     * Implemented by the hosting activity, which onAttach checks; openTopic calls it with the
     * module, forum and topic ids of the tapped row.
     */
    public interface OnTopicSelectedListener {
        void onTopicSelected(Long moduleId, String forumId, String topicId);
    }
    public OnTopicSelectedListener listener;
    /**
     * Blank spacer row above the list so the first row starts below the toolbar; only created when
     * hosted by ForumSearchActivity or MainActivity.
     */
    public View headerView;
    public MenuItem searchMenuItem = null;
    public SearchView searchView;
    /**
     * Non-null only when hosted by MainActivity; the scroll callbacks use it to hide and show the
     * toolbar and banner.
     */
    public MainActivity mainActivity;
    /**
     * True while more pages may exist, which the attached loading footer reflects. A short page or
     * an unpaged mode clears it, and the next first-page load sets it again.
     */
    public boolean hasMore = true;
    /**
     * Set when a TopicListTask starts and cleared at the end of a full result, so onScroll does
     * not queue another page while one is loading.
     */
    public boolean loading = false;
    /**
     * Index of the last page added to the adapter; -1 means none yet, so the next request asks for
     * page 0.
     */
    public int page = -1;
    /**
     * Topics requested per page; a page that returns fewer topics than this ends paging.
     */
    public int pageSize = 20;
    public View footerView;
    /**
     * Header rows above the adapter rows, either 0 or 1. It is subtracted from ListView positions
     * to get adapter indexes and added back to go the other way.
     */
    public int headerCount;
    public int initialOffset = 0;

    /**
     * Resolves the theme's actionBarSize attribute to pixels. getDimensionPixelSize returns the -1
     * default when the theme does not define it, and the TypedArray is recycled before returning,
     * as the framework requires.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] abSzAttr = new int[] { com.just.agentweb.R.attr.actionBarSize };
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        int abSize = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return abSize;
    }
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * settings arrive through the arguments bundle instead.
     */
    public ForumTopicFragment() {

    }
    /**
     * Maps a ListView position, headers included, to its on-screen child. ListView only holds
     * children for visible rows, so the child index is the position minus the first visible
     * position. For example, position 12 with rows 10 to 17 on screen gives child 2. A position
     * that is off screen returns null.
     */
    public final View getVisibleChildView(int position) {
        View item = null;
        try {
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                item = listView.getChildAt(position - listView.getFirstVisiblePosition());
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return item;
    }
    /**
     * Whether the floating new-topic button belongs on this list. onCreateOptionsMenu sets it to
     * true only in Browse mode, and the scroll callbacks read it.
     */
    public boolean fabVisible = false;

    @Override
    public void onDownMotionEvent() {

    }
    /**
     * Called when a touch gesture ends, with the scroll direction it settled on. UP hides the
     * floating button, toolbar and banner, and DOWN brings them back. Each change is skipped when
     * the item is already in that state, so repeated gestures do not restart the animations.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (fabVisible) {
                if (!floatingButton.isHidden()) {
                    floatingButton.hide(true);
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (fabVisible) {
                if (floatingButton.isHidden()) {
                    floatingButton.show(true);
                }
            }
        }

        // The toolbar and banner only follow scrolling when the host is MainActivity.
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarShown()) {
                    mainActivity.hideToolbar(null);
                    appContext.bannerManager.hideBanner();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isToolbarShown()) {
                    mainActivity.showToolbar(null);
                    appContext.bannerManager.showBanner();
                }
            }
        }
    }
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }
    /**
     * Runs after onCreate and onViewCreated, so appContext and the inflated view both exist here.
     * It reads the arguments and builds the header, floating button, listeners and footer. It then
     * starts the first load or, when this instance already ran a task for an earlier view, puts
     * that task's adapter on the new list. Any exception is logged and leaves the list hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A missing arguments bundle throws here; the exception is logged by the outer catch
            // and nothing below runs.
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            // userName and userId only feed the Participated, StartedBy and RepliedBy requests;
            // searchQuery only feeds Search mode.
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");
            module = appContext.moduleManager.getModule(moduleId);
            currentUser = appContext.forumManager.getForumData(moduleId);
            displayMode = (TopicListMode) args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID"))
                forumId = args.getString("ARG_FORUM_ID");
            View rootView = getView();
            emptyView = (TextView) rootView.findViewById(R.id.empty);
            listView = (ObservableListView) rootView.findViewById(R.id.list);
            headerCount = 0;
            // Both host activities draw a toolbar over the list, so a spacer header is added. Its
            // height is the action bar height plus 4 dp, or 54 dp passed to dpToPx inside
            // MainActivity.
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;
                int offset = 0;
                if (getActivity() instanceof MainActivity) {
                    offset = 50;
                } else {
                    offset = 0;
                }
                this.headerView = new View(getActivity());
                this.headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtil.dpToPx(appContext, 4 + offset)));
                this.headerView.setMinimumHeight(getActionBarHeight());
                this.headerView.setClickable(true);
                listView.addHeaderView(this.headerView);
            }
            // Registers this fragment for the scroll gestures handled in onUpOrCancelMotionEvent.
            listView.setScrollViewCallbacks(this);
            floatingButton = (FloatingActionButton) rootView.findViewById(R.id.float_action_button);
            // The colours come from a theme config string. A value Color.parseColor cannot read
            // throws, is logged, and leaves the button's default colours. The pressed colour is
            // the normal one run through ColorAlphaUtils.adjustColor with 0.2.
            try {
                floatingButton.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
                floatingButton.setColorPressed(ColorAlphaUtils.adjustColor(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2d));
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            // On a first creation fabVisible is still false, because onCreateOptionsMenu sets it;
            // that method shows or hides the button again once the menu is built.
            if (fabVisible) {
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.show(false);
            } else {
                floatingButton.setVisibility(View.GONE);
                floatingButton.hide(false);
            }
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to sign in. Signed-in users open the new-topic screen with
                    // request code 4, so onActivityResult can reload after a post. The sign-in
                    // screen is started from the application context, which is why it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!currentUser.isLoggedIn()) {
                        Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_FORUM_ID", forumId);
                        startActivityForResult(intent, 4);
                    }
                }
            });

            // The list and the empty text both stay hidden until a load result decides which one
            // shows; the progress bar covers that time.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Long presses on rows open forum_topic_context_menu through onCreateContextMenu.
            registerForContextMenu(listView);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition goes through the ListView's header-aware adapter, so the
                    // raw position is right for it; openForum and openTopic take adapter indexes,
                    // hence the headerCount subtraction.
                    if (((ForumListItem) parent.getItemAtPosition(position)).type == ForumListItem.ItemType.Forum) {
                        openForum(position - headerCount);
                    } else {
                        openTopic(position - headerCount);
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // do nothing intentionally
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row, counting header and footer, is on screen; for
                    // example first 10, visible 8 and total 18 meets the test. A new page starts
                    // only while loading is false and after the previous task has FINISHED, and
                    // never before a first task exists.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                        if (loadTask != null && loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
                            loadTask = new TopicListTask();
                            loadTask.execute();
                        }
                    }
                }
            });

            // The loading footer signals that more pages may follow, and TopicListTask removes it
            // when paging ends. It is added as not selectable, so taps on it do nothing.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // An existing task means this same instance is getting a new view, for example on
            // return from the back stack. A finished task's adapter goes onto the new ListView,
            // and its count decides between the list and the empty text. An unfinished task fills
            // the adapter itself when it completes.
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadTask = new TopicListTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }
    /**
     * Only request code 4, the new-topic screen, with result code 1 triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new topic was posted: reload the list from the first page
        if (requestCode == 4 && resultCode == 1) {
            // Same reset as a refresh: empty the adapter, hide both views and restart from page
            // -1, so the next request asks for page 0.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            page = -1;
            loadTask = new TopicListTask();
            loadTask.execute();
        }
    }
    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu for this fragment. appContext
     * is set here because onViewCreated and onActivityCreated, which run later, both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Runs before onCreate. The cast fails at once, with a message naming the activity, if the
     * host does not implement OnTopicSelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (OnTopicSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTopicSelectedListener");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {

            // info.position is the ListView position, so it counts header rows; headerCount is
            // taken off to reach the adapter index.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            String title = adapter.getItem(info.position - headerCount).title;
            if (title != null) {
                menu.setHeaderTitle(title);
            }

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.forum_topic_context_menu, menu);
            MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);

            // Subscribing needs a signed-in user, so the item is hidden for guests.
            if (!currentUser.isLoggedIn()) {
                subscribeItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Context item clicks are offered to fragments in turn until one returns true. The
     * user-visible check lets only the fragment on screen act, and the others return false.
     * Positions again drop headerCount to become adapter indexes, and an exception is logged
     * before falling back to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (getUserVisibleHint()) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                if (item.getItemId() == R.id.menu_toggle_subscribe) {
                    toggleSubscribe(info.position - headerCount);
                    return true;
                }
                if (item.getItemId() == R.id.menu_share) {
                    shareTopic(info.position - headerCount);
                    return true;
                }
                if (item.getItemId() == R.id.menu_jump_to_original_post) {
                    return true;
                }
                if (item.getItemId() == R.id.menu_jump_to_first_unread) {
                    return true;
                }
                if (item.getItemId() == R.id.menu_jump_to_most_recent) {
                    return true;
                }
                return super.onContextItemSelected(item);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Builds the options menu from displayMode and the login state. Search ends up hidden when the
     * user is neither signed in nor allowed to search as a guest. Otherwise it is wired through
     * setupSearchView inside MainActivity and hidden in other hosts. These later branches set the
     * final visibility after the searchMode check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);
        try {
            searchMenuItem = menu.findItem(R.id.menu_search);
            if (appContext.settings.getSearchMode() == 1) {
                searchMenuItem.setVisible(true);
            }
            if (!currentUser.isLoggedIn() && !currentUser.isGuestSearchAllowed()) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            }
            MenuItem reloadItem = menu.findItem(R.id.menu_refresh);
            MenuItem newThreadItem = menu.findItem(R.id.menu_new_thread);
            newThreadItem.setVisible(displayMode == TopicListMode.Browse);

            // Only Browse mode shows one forum's topics, so only it gets the floating new-topic
            // button; the scroll callbacks follow this flag afterwards.
            fabVisible = false;
            if (displayMode == TopicListMode.Browse) {
                fabVisible = true;
            }

            if (fabVisible) {
                floatingButton.show(false);
            } else {
                floatingButton.hide(false);
            }

            // Icons are tinted white when the action bar colour's contrast colour is white, and
            // grey600 otherwise.
            if (ColorUtils.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                reloadItem.setIcon(R.drawable.refresh);
                IconTintUtils.tintMenuItem(appContext, reloadItem, com.just.agentweb.R.color.white);
                newThreadItem.setIcon(R.drawable.pencil_outline);
                IconTintUtils.tintMenuItem(appContext, newThreadItem, com.just.agentweb.R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTintUtils.tintMenuItem(appContext, searchMenuItem, com.just.agentweb.R.color.white);
            } else {
                reloadItem.setIcon(R.drawable.refresh);
                IconTintUtils.tintMenuItem(appContext, reloadItem, R.color.grey600);
                newThreadItem.setIcon(R.drawable.pencil_outline);
                IconTintUtils.tintMenuItem(appContext, newThreadItem, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTintUtils.tintMenuItem(appContext, searchMenuItem, R.color.grey600);
            }

            // Subscribe acts on a single row, so it stays hidden in the options menu and only
            // shows in the context menu.
            MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);
            subscribeItem.setVisible(false);

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    /**
     * Re-enables refresh each time the menu is prepared; the refresh action itself ignores taps
     * while a load runs.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_refresh).setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Inflated without a parent, so the layout's root parameters are not resolved against the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }

    /**
     * Refresh only restarts when no load is running. In Subscribed mode it first clears the
     * module's subscribed topics through forumManager, then resets the adapter and page like the
     * other reload paths. New thread makes the same sign-in or new-topic choice as the floating
     * button. Every case still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (loadTask == null || loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
                    if (displayMode == TopicListMode.Subscribed) {
                        appContext.forumManager.clearSubscribedTopics(moduleId);
                    }
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    loadTask = new TopicListTask();
                    loadTask.execute();
                }
                break;
            case R.id.menu_new_thread:
                if (!currentUser.isLoggedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    intent.putExtra("ARG_FORUM_ID", forumId);
                    startActivityForResult(intent, 4);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Tracks the screen view, then wires the activity's app_bar_search view, if the layout has
     * one, to expand the search menu item. That view only shows when searchMode is 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        appContext.analytics.trackScreen(ScreenName.FeedArticleView);
        View actionBarSearch = getActivity().findViewById(R.id.app_bar_search);
        if (actionBarSearch != null) {
            actionBarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMenuItem.expandActionView();
                }
            });

            if (appContext.settings.getSearchMode() == 2) {
                actionBarSearch.setVisibility(View.VISIBLE);
            } else {
                actionBarSearch.setVisibility(View.GONE);
            }
        }
        // Makes this fragment's options menu items show again.
        setMenuVisibility(true);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes an adapter index and adds headerCount back to reach the ListView row. The row's
     * subscribe icon is flipped on screen before any request is made. If that view cannot be found
     * or changed, the exception is logged and no request starts. SubscribeToggleTask then flips
     * the stored flag and calls the server.
     */
    public final void toggleSubscribe(int position) {
        try {
            if (adapter.getItem(position).isSubscribed) {
                ((ImageView) getVisibleChildView(position + headerCount).findViewById(R.id.subscribe_icon))
                        .setVisibility(View.GONE);
            } else {
                ((ImageView) getVisibleChildView(position + headerCount).findViewById(R.id.subscribe_icon))
                        .setVisibility(View.VISIBLE);
            }
            new SubscribeToggleTask(position).execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        } catch (Error ex) {
            ErrorLogger.logError(ex);
        }
    }
    /**
     * Shares topic rows only, through the system chooser. The plain text is the title, a blank
     * line, then the URL from ApiCall.getTopicUrl, and the title is also the subject.
     */
    public final void shareTopic(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.type != ForumListItem.ItemType.Topic) {
                return;
            }
            String url = ApiCall.getTopicUrl(currentUser, item.topicId, item.title, item.forumId, item.isAnnouncement);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        } catch (Error ex) {
            ErrorLogger.logError(ex);
        }

    }
    /**
     * Decides between listing a forum's topics and browsing its sub-forums, then pushes the chosen
     * fragment onto the parent fragment's child back stack. A forum that forumManager cannot find
     * returns without navigating.
     */
    public void navigateToForum(Long moduleId, String forumId, String parentForumId) {
        try {
            boolean partialForum;
            ForumData currentUser = appContext.forumManager.getForumData(moduleId);
            ForumInfo forum = appContext.forumManager.getForum(moduleId, forumId);
            if (forum == null) {
                return;
            }
            // A forum counts as partial when its id appears among the user's parentForums; the
            // loop only runs for forums that are not subOnly.
            partialForum = false;
            if (!forum.subOnly) {
                for (ForumInfo item : currentUser.parentForums) {
                    if (item.id.equals(forumId)) {
                        partialForum = true;
                        break;
                    }
                }
            }
            // A topic list opens for a forum that is neither subOnly nor partial, or when
            // parentForumId == forumId holds (a reference comparison on the two strings). Any
            // other forum opens ForumBrowseFragment. openForum passes "-1" as the parent id.
            if (!forum.subOnly && !partialForum || parentForumId == forumId) {
                // Navigate to ForumTopicFragment
                Fragment topicFragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                args.putString("ARG_FORUM_ID", forumId);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", TopicListMode.Browse);
                topicFragment.setArguments(args);
                // Uses the parent fragment's child manager, so this fragment must be nested in
                // another fragment. commitAllowingStateLoss commits even after state has been
                // saved, but such a transaction is not restored later.
                FragmentTransaction topicTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
                topicTransaction.replace(R.id.forum_topic_root_frame, topicFragment, "ForumTopicFragment");
                topicTransaction.addToBackStack("ForumTopicFragment");
                topicTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                topicTransaction.commitAllowingStateLoss();
            }
            else
            {
                Fragment forumFragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                // ForumBrowseFragment reads its own keys, ForumId and ModuleId, rather than the
                // ARG_ names this fragment uses.
                args.putString("ForumId", forumId);
                args.putLong("ModuleId", moduleId);
                forumFragment.setArguments(args);
                FragmentTransaction forumTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
                forumTransaction.replace(R.id.forum_browse_root_frame, forumFragment, "ForumBrowseFragment");
                forumTransaction.addToBackStack("ForumBrowseFragment");
                forumTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                forumTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Takes an adapter index; the row's forum id is passed on with "-1" as the parent id.
     */
    public final void openForum(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            navigateToForum(moduleId, item.forumId, "-1");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Ignores rows that are not topics. The row is stored in forumState.selectedItem before the
     * listener call, so anything the listener triggers already sees it there.
     */
    public final void openTopic(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item == null || item.type != ForumListItem.ItemType.Topic) {
                return;
            }
            appContext.forumState.selectedItem = item;
            listener.onTopicSelected(moduleId, item.forumId, item.topicId);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    /**
     * Shows the spinner; if the view is gone the lookup throws, and the exception is only logged.
     */
    public final void showProgress() {
        try {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    /**
     * Fades the spinner out with fade_out_fast, and HideProgressListener sets it GONE when the
     * animation ends. The getView check covers tasks that finish after the view is destroyed.
     */
    public final void hideProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_out_fast);

                anim.setAnimationListener(new HideProgressListener(progressBar));

                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    /**
     * Draws forum rows and topic rows from one ForumListItem list. ArrayAdapter keeps the list
     * TopicListTask passes in as its backing list, and later pages are appended with addAll. Views
     * are recycled per row type and carry an ItemViewHolder tag, so each bind sets every part a
     * row may show.
     */
    public class ForumItemAdapter extends ArrayAdapter<ForumListItem> {

        public LayoutInflater inflater;
        public ApplicationContext appContext;
        public int layoutResId;

        /**
         * itemLayout is the topic row layout, chosen for the theme by the caller; forum rows pick
         * their own layout in getView.
         */
        public ForumItemAdapter(Context context, int resource, List<ForumListItem> objects, int itemLayout) {
            super(context, resource, objects);
            appContext = (ApplicationContext) context.getApplicationContext();
            layoutResId = itemLayout;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Two row types, so ListView recycles forum views only for forum rows and topic views only
         * for topic rows.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Uses the ItemType ordinal as the view type, which ListView requires to lie from 0 up to
         * getViewTypeCount minus one. It reads through the fragment's adapter field, which holds
         * this same instance once it exists.
         */
        @Override
        public int getItemViewType(int position) {

            return adapter.getItem(position).type.ordinal();
        }

        /**
         * Binds a row by its type. Each branch inflates the layout and caches a holder on first
         * use, then reuses the tag on recycled views. An exception while binding is logged and the
         * view is returned as it stands.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;

            if (getItemViewType(position) == ForumListItem.ItemType.Forum.ordinal()) {
                try {
                    if (convertView == null) {
                        if (appContext.themeManager.isDarkTheme()) {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }
                        holder = new ItemViewHolder();
                        holder.browseIcon = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);
                        holder.browseTitle = (TextView) convertView.findViewById(com.just.agentweb.R.id.title);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    ForumListItem item = adapter.getItem(position);

                    holder.browseTitle.setText(item.forumName);
                    // A row is dimmed to the footer colour only when new-post flags are supported,
                    // the user is signed in and the row has nothing new. Otherwise it uses the
                    // bright title colour; for example, a guest always sees bright rows.
                    if (appContext.themeManager.isDarkTheme()) {
                        if (!currentUser.isNewPostSupported() || !currentUser.isLoggedIn() || item.hasNew) {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        }
                    } else {
                        if (!currentUser.isNewPostSupported() || !currentUser.isLoggedIn() || item.hasNew) {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        } else {
                            holder.browseTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.browseIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

            } else {
                try {
                    if (convertView == null) {

                        convertView = inflater.inflate(layoutResId, null, false);
                        holder = new ItemViewHolder();
                        holder.topicTitle = (TextView) convertView.findViewById(R.id.topictitle);
                        holder.replyCount = (TextView) convertView.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                        holder.breaker1 = (ImageView) convertView.findViewById(R.id.breaker);
                        holder.likeCount = (TextView) convertView.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        holder.breaker3 = (ImageView) convertView.findViewById(R.id.breaker3);
                        holder.viewCount = (TextView) convertView.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
                        holder.breaker2 = (ImageView) convertView.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);
                        holder.topicAuthor = (TextView) convertView.findViewById(R.id.topicauthor);
                        holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
                        holder.topicTime = (TextView) convertView.findViewById(R.id.topictime);
                        holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
                        holder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
                        holder.announceIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
                        holder.closeIcon = (ImageView) convertView.findViewById(R.id.close);
                        holder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
                        holder.forumTitle = (TextView) convertView.findViewById(R.id.forumtitle);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    ForumListItem item = adapter.getItem(position);
                    // Topic titles follow the same dimming rule as forum rows.
                    if (appContext.themeManager.isDarkTheme()) {
                        if (!currentUser.isNewPostSupported() || !currentUser.isLoggedIn() || item.hasNew) {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        }
                    } else {
                        if (!currentUser.isNewPostSupported() || !currentUser.isLoggedIn() || item.hasNew) {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        } else {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        }
                    }
                    // Strike-through is set or cleared each time because a recycled view keeps the
                    // paint flags of the row it showed before.
                    if (item.isDeleted) {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    holder.topicTitle.setText(item.title);
                    if (appContext.themeManager.isDarkTheme()) {
                        holder.topicAuthor.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.topicAuthor.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // The author falls back from authorName to altAuthorName to
                    // fallbackAuthorName. When all three are null the text is cleared, so a
                    // recycled row does not keep an old name.
                    String author = item.authorName;
                    if (author == null) {
                        author = item.altAuthorName;
                    }
                    if (author == null) {
                        author = item.fallbackAuthorName;
                    }
                    if (author == null) {
                        holder.topicAuthor.setText("");
                    } else {
                        holder.topicAuthor.setText(author);
                    }
                    // Each count shows only when above zero, together with its icon; zero or below
                    // hides both.
                    if (item.viewCount > 0) {
                        holder.viewCount.setText(String.valueOf(item.viewCount));
                        holder.viewCount.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCount.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }

                    if (item.replyCount > 0) {
                        holder.replyCount.setText(String.valueOf(item.replyCount));
                        holder.replyCount.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyCount.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }

                    // The like count also carries its own separator, breaker3, which is shown or
                    // hidden with it.
                    if (item.likeCount > 0) {
                        holder.likeCount.setText(String.valueOf(item.likeCount));
                        holder.likeCount.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCount.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.breaker3.setVisibility(View.GONE);
                    }

                    // Shows lastReplyDate if present, else postDate. Today's dates show a time of
                    // day and others a date, both in the device time zone. With neither date the
                    // text is emptied but stays visible.
                    Date date = item.lastReplyDate;
                    if (date == null) {
                        date = item.postDate;
                    }
                    if (date != null) {
                        holder.topicTime.setVisibility(View.VISIBLE);
                        if (DateUtils.isSameDay(date, new Date())) {
                            holder.topicTime.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
                        } else {
                            holder.topicTime.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
                        }
                    } else {
                        holder.topicTime.setVisibility(View.VISIBLE);
                        holder.topicTime.setText("");

                    }

                    // The preview text is hidden when it is null or empty.
                    if (item.shortContent != null && item.shortContent.length() > 0) {
                        holder.shortContent.setText(item.shortContent);
                        holder.shortContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContent.setVisibility(View.GONE);
                    }

                    // Avatars load from their URL through Fresco's SimpleDraweeView; rows without
                    // one get the default avatar for the theme.
                    if (item.avatarUrl != null && item.avatarUrl.length() > 0) {
                        Uri imageUri = Uri.parse(item.avatarUrl);
                        holder.userIcon.setImageURI(imageUri);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    if (item.isClosed) {
                        holder.closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.GONE);
                    }
                    if (item.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }

                    if (item.isAnnouncement) {
                        holder.announceIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announceIcon.setVisibility(View.GONE);
                    }

                    // Separators between the reply, view and time entries follow what became
                    // visible above. topicTime is left visible in both date branches, so it always
                    // counts. With 5 replies and 0 views metaCount is 2 and only breaker2 shows;
                    // with all three both show; with only the time neither shows.
                    holder.breaker1.setVisibility(View.GONE);
                    holder.breaker2.setVisibility(View.GONE);
                    int metaCount = 0;
                    if (holder.replyCount.getVisibility() == View.VISIBLE) {
                        metaCount++;
                    }

                    if (holder.viewCount.getVisibility() == View.VISIBLE) {
                        metaCount++;
                    }

                    if (holder.topicTime.getVisibility() == View.VISIBLE) {
                        metaCount++;
                    }
                    if (metaCount == 3) {
                        holder.breaker1.setVisibility(View.VISIBLE);
                        holder.breaker2.setVisibility(View.VISIBLE);
                    } else if (metaCount == 2) {
                        if (holder.replyCount.getVisibility() == View.VISIBLE && holder.viewCount.getVisibility() == View.VISIBLE && holder.topicTime.getVisibility() == View.GONE) {
                            holder.breaker1.setVisibility(View.VISIBLE);
                            holder.breaker2.setVisibility(View.GONE);
                        } else {
                            holder.breaker1.setVisibility(View.GONE);
                            holder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }

                    // Reflects isSubscribed, which SubscribeToggleTask flips and may flip back.
                    if (item.isSubscribed) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }

            return convertView;
        }
    }

    /**
     * Configures the search action view: start-aligned text in the locale's direction, collapsed
     * to an icon by default, and a query hint. It takes searchable info from the host activity's
     * component and sets this fragment as query and close listener.
     */
    public final void setupSearchView() {
        try {
            //noinspection ResourceType
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            //noinspection ResourceType
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager =
                    (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            // getSystemService can return null, and then no searchable info is set.
            if (null != searchManager) {
                SearchableInfo searchableInfo =
                        searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Opens ForumSearchActivity with the module and query. It is started from the application
     * context, so FLAG_ACTIVITY_NEW_TASK is required. The search view is then collapsed, and
     * returning true marks the submit as handled, so SearchView does not run its own search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    /**
     * Returning false leaves text changes to SearchView's default behaviour.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returning false lets SearchView clear and collapse as usual.
     */
    @Override
    public boolean onClose() {
        return false;
    }


    /**
     * Sets up the swipe-to-refresh container. The spinner's start and end offsets are pushed down
     * by the action bar height plus 50 dp, so it appears below the toolbar. Only the list and the
     * empty text can start the pull gesture, and the background follows the theme.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin) ;
        int offset = getActionBarHeight() + DensityUtil.dpToPx(getContext(), 50.0F);
        swipeRefresh.setProgressViewOffset(false, start + offset, end + offset);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
        if (appContext.themeManager.isDarkTheme()) {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }

    }

    /**
     * The spinner is stopped after 1000 ms whether or not the load has finished. A load already
     * running is left alone and no new one starts; otherwise the reset matches the refresh menu
     * action.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
        if (loadTask == null || loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
            if (displayMode == TopicListMode.Subscribed) {
                appContext.forumManager.clearSubscribedTopics(moduleId);
            }
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            page = -1;
            loadTask = new TopicListTask();
            loadTask.execute();
        }
    }
    /**
     * Toggles one topic's subscription on the server. The local flag changes before the call, so
     * the row already shows the new state, and it is flipped back on failure.
     */
    public class SubscribeToggleTask extends AsyncTaskCompat<Void, Void, ApiCall.ActionResult> {

        /**
         * Adapter index, without the header offset.
         */
        public int position;
        public ForumListItem item;

        public SubscribeToggleTask(int position) {
            this.position = position;
        }

        /**
         * Runs on the main thread: it shows the spinner and captures the row at position now.
         * Later list changes therefore do not shift which topic is toggled. A missing row or a
         * forum row requests cancellation.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
            try {
                item = adapter.getItem(position);
                if (item == null || item.type != ForumListItem.ItemType.Topic) {
                    cancel(false);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Sets the flag to the new state and calls unsubscribeTopic or subscribeTopic to match. A
         * thrown exception is logged and yields null, which onPostExecute treats as failure.
         */
        @Override
        public ApiCall.ActionResult doInBackground(Void... params) {
            try {
                if (item.isSubscribed) {
                    item.isSubscribed = false;
                    return appContext.forumManager.unsubscribeTopic(moduleId, item.topicId);
                } else {
                    item.isSubscribed = true;
                    return appContext.forumManager.subscribeTopic(moduleId, item.topicId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ApiCall.ActionResult actionResult) {
            // The spinner is hidden whatever the outcome.
            hideProgress();
            // A null result means the background call threw. A server message is shown when one is
            // present; otherwise the standard error text is shown. The flag flipped before the
            // request goes back, and the row's icon with it.
            if (actionResult == null || !actionResult.success) {
                item.isSubscribed = !item.isSubscribed;
                // notifyDataSetChanged rebinds the visible rows, which restores the subscribe icon
                // from the reverted flag.
                adapter.notifyDataSetChanged();
                if (actionResult != null && !TextUtils.isEmpty(actionResult.message)) {
                    Toast t = Toast.makeText(getActivity(), actionResult.message, Toast.LENGTH_LONG);
                    t.show();
                } else {
                    Toast t = Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG);
                    t.show();
                }
            }
        }
    }
    /**
     * Hides the given progress bar once its fade-out animation ends; start and repeat need no
     * action.
     */
    public class HideProgressListener implements Animation.AnimationListener {

        public ProgressBar progressBar;

        public HideProgressListener(
                ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(
                Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(
                Animation animation) {
        }

        @Override
        public void onAnimationStart(
                Animation animation) {

        }
    }
    /**
     * Cached child views for one recycled row. Topic rows fill the generic group, and forum rows
     * fill only browseTitle and browseIcon. This works because the two row types never share
     * recycled views.
     */
    public class ItemViewHolder {
        //Generic
        public TextView topicTitle;
        public TextView topicAuthor;
        public TextView replyCount;
        public ImageView replyIcon;
        public ImageView breaker1;
        public TextView likeCount;
        public ImageView likeIcon;
        public ImageView breaker3;
        public TextView viewCount;
        public ImageView viewIcon;
        public ImageView breaker2;
        public ImageView subscribeIcon;
        public SimpleDraweeView userIcon;
        public TextView shortContent;
        public TextView topicTime;
        public ImageView stickyIcon;
        public ImageView announceIcon;
        public ImageView closeIcon;
        public RelativeLayout forumTitleLayout;
        public TextView forumTitle;

        //Forum
        public TextView browseTitle;
        public ImageView browseIcon;
    }

    /**
     * Loads the page after the last one added, for the current displayMode, in the background. On
     * the main thread it then converts the result to rows, appends them, and updates the footer,
     * the empty view and page. Its own hasMore and message fields are separate from the
     * fragment's; only StartedBy and RepliedBy set them, from the API page's success flag and
     * message.
     */
    public class TopicListTask extends AsyncTaskCompat<Void, Void, Boolean> {
        public List<TopicInfo> topics;
        public List<TopicInfo> pinnedTopics;
        public List<TopicInfo> announcements;
        public List<ForumInfo> forums;
        public String message;
        /**
         * Task-local flag. The bare hasMore in onPostExecute reads this field, while
         * ForumTopicFragment.this.hasMore names the fragment's field.
         */
        public boolean hasMore = true;
        public TopicListTask() {
        }

        /**
         * Marks the fragment as loading. The spinner shows only when there are no rows yet; later
         * pages rely on the footer instead.
         */
        @Override
        public void onPreExecute() {
            loading = true;
            // A load from the first page pages on again, with the loading footer back in place.
            if (page == -1 && !ForumTopicFragment.this.hasMore) {
                ForumTopicFragment.this.hasMore = true;
                listView.addFooterView(footerView, null, false);
            }
            if (adapter == null || adapter.getCount() == 0) {
                showProgress();
            }
        }

        /**
         * Requests pageId, one past the last page added. Before listing, it loads the forum config
         * if it is missing. If user info is missing, it signs in with the stored credentials when
         * not signed in, then loads the user info. Any exception is logged and returns false.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                int pageId = page + 1;
                if (currentUser.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }
                if (currentUser.userInfo == null) {
                    if (appContext.forumManager.isSignedIn() == false) {
                        String userName = appContext.credentialManager.getUserName(currentUser);
                        String password = appContext.credentialManager.getPassword(currentUser);
                        appContext.forumManager.signIn(userName, password);
                    }
                    appContext.forumManager.loadUserInfo(moduleId);
                }
                if (displayMode == TopicListMode.Browse) {

                    // The first Browse page also fetches the lists requested with the "TOP" and
                    // "ANN" filters. onPostExecute marks those as sticky and announcement and
                    // merges them above the regular topics.
                    if (pageId == 0) {
                        pinnedTopics = appContext.forumManager.getTopics(moduleId, forumId, pageId, pageSize, "TOP");
                        announcements = appContext.forumManager.getTopics(moduleId, forumId, pageId, pageSize, "ANN");
                    }
                    topics = appContext.forumManager.getTopics(moduleId, forumId, pageId, pageSize, "");
                } else if (displayMode == TopicListMode.Subscribed) {
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, pageId, pageSize);
                    // The first Subscribed page also syncs the subscribed forums and lists them as
                    // forum rows above the topics.
                    if (pageId == 0) {
                        appContext.forumManager.syncSubscribedForums(moduleId);
                        forums = appContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == TopicListMode.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, pageId, pageSize, userName, userId);
                } else if (displayMode == TopicListMode.Unread) {
                    topics = appContext.forumManager.getUnreadTopics(moduleId, pageId, pageSize);
                } else if (displayMode == TopicListMode.Timeline) {
                    topics = appContext.forumManager.getLatestTopics(moduleId, pageId, pageSize);
                } else if (displayMode == TopicListMode.StartedBy) {
                    // These modes return one unpaged result. In this branch the local page is the
                    // API result and shadows the fragment's page counter. The fragment's hasMore
                    // is cleared, so scrolling never asks for more.
                    ApiCall.ApiPage page = appContext.forumManager.getUserTopics(moduleId, userName, userId);
                    if (page != null) {
                        topics = page.items;
                        this.hasMore = page.success;
                        this.message = page.message;
                    }
                    ForumTopicFragment.this.hasMore = false;
                } else if (displayMode == TopicListMode.RepliedBy) {
                    ApiCall.ApiPage page = appContext.forumManager.getUserReplies(moduleId, userName, userId);
                    if (page != null) {
                        topics = page.items;
                        this.hasMore = page.success;
                        this.message = page.message;
                    }
                    ForumTopicFragment.this.hasMore = false;

                } else if (displayMode == TopicListMode.Search) {
                    // Search mode pages through the query received in ARG_SEARCH_QUERY.
                    topics = appContext.forumManager.searchTopics(moduleId, pageId, pageSize, searchQuery);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        /**
         * Runs on the main thread and drops the result when the fragment is no longer added.
         * Checks run in order: a false task hasMore shows any message and keeps the current rows,
         * a failed load shows the standard error with the empty text, and no topics and no forums
         * shows the empty text. page only advances past these checks, so after a failure the next
         * request asks for the same page again. loading is reset only at the end of the full path.
         */
        @Override
        public void onPostExecute(Boolean success) {
            try {
                if (isAdded() == false) {
                    return;
                }
                if (hasMore == false) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast t = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
                        t.show();
                    }
                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    hideProgress();
                    return;
                }
                if (success == null || !success) {
                    Toast t = Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG);
                    t.show();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    hideProgress();
                    return;
                }
                if (topics == null && forums == null) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    hideProgress();
                    return;
                }
                // For example, a first load moves page from -1 to 0, and the next scroll then asks
                // for page 1.
                page++;
                if (page == 0) {
                    // Each pinned topic, and then each announcement, is inserted at index 0. This
                    // reverses each list and puts announcements above pinned ones: pinned [A, B]
                    // and announcements [X, Y] give [Y, X, B, A, then the regular topics]. Deleted
                    // entries are left out.
                    if (pinnedTopics != null && pinnedTopics.size() > 0) {
                        for (TopicInfo pinnedTopic : pinnedTopics) {
                            if (!pinnedTopic.isDeleted){
                                pinnedTopic.isSticky = true;
                                topics.add(0, pinnedTopic);
                            }
                        }
                    }
                    if (announcements != null && announcements.size() > 0) {
                        for (TopicInfo announcement : announcements) {
                            if (!announcement.isDeleted) {
                                announcement.isAnnouncement = true;
                                topics.add(0, announcement);
                            }
                        }
                    }
                }
                // Forum rows, when there are any, come before the topic rows in each new batch.
                List<ForumListItem> list = new ArrayList<ForumListItem>();

                if (forums != null && forums.size() > 0) {
                    for (ForumInfo forum : forums) {
                        ForumListItem forumItem = new ForumListItem();
                        forumItem.type = ForumListItem.ItemType.Forum;
                        forumItem.forumId = forum.id;
                        forumItem.forumName = forum.name;
                        forumItem.forumDescription = forum.description;
                        forumItem.hasNew = forum.hasNew;
                        forumItem.forumLogoUrl = forum.logoUrl;
                        list.add(forumItem);
                    }
                }
                // Copies each TopicInfo field by field into a new ForumListItem row; a field added
                // to TopicInfo only reaches the rows once it is copied here.
                for (TopicInfo item : topics) {
                    ForumListItem topicItem = new ForumListItem();
                    topicItem.type = ForumListItem.ItemType.Topic;
                    topicItem.forumId = item.forumId;
                    topicItem.topicId = item.topicId;
                    topicItem.title = item.title;
                    topicItem.isSticky = item.isSticky;
                    topicItem.isAnnouncement = item.isAnnouncement;
                    topicItem.isClosed = item.isClosed;
                    topicItem.isDeleted = item.isDeleted;
                    topicItem.replyCount = item.replyCount;
                    topicItem.hasNew = item.hasNew;
                    topicItem.viewCount = item.viewCount;
                    topicItem.authorName = item.authorName;
                    topicItem.altAuthorName = item.altAuthorName;
                    topicItem.fallbackAuthorName = item.fallbackAuthorName;
                    topicItem.likeCount = item.likeCount;
                    topicItem.lastReplyDate = item.lastReplyDate;
                    topicItem.postDate = item.postDate;
                    topicItem.shortContent = item.shortContent;
                    topicItem.avatarUrl = item.avatarUrl;
                    topicItem.isSubscribed = item.isSubscribed;
                    topicItem.canClose = item.canClose;
                    topicItem.canDelete = item.canDelete;
                    topicItem.canStick = item.canStick;
                    topicItem.canMove = item.canMove;
                    topicItem.canApprove = item.canApprove;
                    topicItem.canRename = item.canRename;
                    topicItem.isApproved = item.isApproved;
                    topicItem.isBanned = item.isBanned;
                    list.add(topicItem);
                }
                // The first result creates the adapter around this list, with the topic layout
                // chosen for the theme; later results append to it. An adapter emptied by a reload
                // is reused, and it is put back on the ListView if the view was recreated without
                // one.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ForumItemAdapter(appContext, R.layout.forum_topic, list, R.layout.forum_topic_item_card_dark);
                    } else {
                        adapter = new ForumItemAdapter(appContext, R.layout.forum_topic, list, R.layout.forum_topic_item_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(list);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }
                // Paging stops when a page has fewer topics than pageSize. On the first Browse
                // page the merged pinned and announcement topics count as well. For example, 15
                // regular plus 3 pinned is 18, under 20, so paging ends, while 20 regular plus 3
                // pinned is 23 and paging continues.
                if (topics.size() < pageSize) {
                    ForumTopicFragment.this.hasMore = false;
                }

                // Without more pages the loading footer is removed; onPreExecute adds it back on
                // the next first-page load.
                if (!ForumTopicFragment.this.hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter != null && adapter.getCount() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // After a first page the list jumps to the first row below the header, so a reload
                // starts at the top.
                if (page == 0) {
                    listView.setSelectionAfterHeaderView();
                }
                loading = false;
                hideProgress();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
