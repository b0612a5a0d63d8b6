/*
 * Shows a module's forum conversations as an endlessly paged list and lets the user open, refresh
 * or start a conversation. ConversationLoadTask fetches page currentPage + 1 of pageSize items
 * from forumManager and appends it to the adapter. currentPage only advances on success, and
 * hasMore turns false once a page returns fewer than pageSize items. A scroll listener starts the
 * next load when the last row shows and the previous task is finished. Refresh, and a result of 1
 * for request code 8, clear the adapter and reset currentPage to -1 so the next load starts again
 * at page 0. Selecting a row stores the conversation in forumState and reports it to the host
 * activity, which must implement OnConversationSelectedListener.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.speedysearch.phone.number.lookup.R;

import model.ForumConversation;
import model.ForumConversationPage;
import model.ForumData;
import util.ColorUtils;
import util.DateUtils;
import util.DensityUtil;
import util.ErrorLogger;
import api.ApiCall;
import util.AsyncTaskCompat;
import util.IconTintUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationFragment extends Fragment {
    public ApplicationContext appContext;
    /**
     * The host activity, cast in onAttach; openConversation reports selections through it.
     */
    public OnConversationSelectedListener listener;
    public long moduleId;
    public ForumData forumModule;

    /**
     * onActivityCreated starts a load only when this is null and, when it is finished, attaches
     * the existing adapter to the new list view instead.
     */
    public ConversationLoadTask loadTask;

    /**
     * Index of the last page loaded; -1 means nothing is loaded yet, so the next request asks for
     * page 0.
     */
    public int currentPage = -1;
    public int pageSize = 20;
    /**
     * Cleared when a page returns fewer than pageSize items; this stops scroll-triggered loads and
     * removes the loading footer.
     */
    public boolean hasMore = true;
    public boolean loading = false;

    public ListView listView;
    public View footerView; // footer_loading
    public TextView emptyView;

    /**
     * Created from the first successful page; later pages are appended to it with addAll.
     */
    public ConversationAdapter adapter;

    public interface OnConversationSelectedListener {
        void onConversationSelected(Long moduleId, String conversationId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the contract, so a host that does not implement the
            // listener fails as soon as it attaches.
            throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    /**
     * Resolves the actionBarSize theme attribute to pixels; getDimensionPixelSize returns the
     * fallback -1 when the attribute cannot be resolved.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] abSzAttr = new int[] { com.just.agentweb.R.attr.actionBarSize };
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();

        try {
            androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            moduleId = getArguments().getLong("ARG_MODULE_ID");
            forumModule = appContext.forumManager.getForumData(moduleId);

            emptyView = (TextView) view.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);

            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = (ListView) view.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // A blank header as tall as the action bar plus 2 dp pushes the first conversation
            // down; for example, a 168 px action bar and a 2 dp value of 6 px give a 174 px
            // header. Because the header takes list position 0, openConversation subtracts one.
            View padding = new View(getActivity());
            padding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtil.dpToPx(appContext, 2)));
            padding.setMinimumHeight(getActionBarHeight());
            padding.setClickable(true);
            listView.addHeaderView(padding);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // no-op
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0) {
                        // totalItemCount includes the header and footer rows. With a header, 20
                        // conversations and a footer there are 22 rows, so a first visible row of
                        // 14 with 8 rows visible reaches 22 and requests the next page.
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading) {
                            // Requiring a finished previous task means only one request runs at a
                            // time, and a load still in progress blocks scroll-triggered ones.
                            if (loadTask != null && loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
                                loadTask = new ConversationLoadTask();
                                loadTask.execute();
                            }
                        }
                    }
                }
            });

            // footer loading view
            if (hasMore) {
                // The footer is added as not selectable, so tapping it does not reach
                // openConversation. It is removed in onPostExecute once hasMore turns false, and
                // added back in onPreExecute on a reload from the first page.
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // A finished task means the view was rebuilt around data already loaded, so the
            // existing adapter is attached again and either the list or the empty text is shown
            // according to its count. A task still running fills the list itself when it
            // completes.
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
                // No task yet means this is the first creation, so loading starts at page 0.
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 matches the one used to open the new-conversation screen; result code 1
        // discards the loaded pages and reloads from page 0.
        if (requestCode == 8) {
            // New Conversation
            if (resultCode == 1) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }

                currentPage = -1;
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);
        try {
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem itemNewConversation = menu.findItem(R.id.menu_new_conversation);

            // The icon tint depends on whether ActionBarBgColor parses to exactly Color.WHITE;
            // every other color, including near-white ones, takes the grey600 tint.
            if (Color.WHITE == ColorUtils.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor)) {
                itemRefresh.setIcon(R.drawable.refresh);
                IconTintUtils.tintMenuItem(appContext, itemRefresh, com.just.agentweb.R.color.white);
                itemNewConversation.setIcon(R.drawable.pencil_outline);
                IconTintUtils.tintMenuItem(appContext, itemNewConversation, com.just.agentweb.R.color.white);
            } else {
                itemRefresh.setIcon(R.drawable.refresh);
                IconTintUtils.tintMenuItem(appContext, itemRefresh, R.color.grey600);
                itemNewConversation.setIcon(R.drawable.pencil_outline);
                IconTintUtils.tintMenuItem(appContext, itemNewConversation, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        itemRefresh.setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_new_conversation) {
            // When the forum reports no login, the sign-in screen opens instead. It is started
            // from the application context, which needs FLAG_ACTIVITY_NEW_TASK, and no result is
            // awaited for it.
            if (forumModule.isLoggedIn() == false) {
                Intent newIntent = new Intent(appContext, ForumSignInActivity.class);
                newIntent.putExtra("ARG_MODULE_ID", moduleId);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(newIntent);
            } else {
                Intent newConversationIntent = new Intent(appContext, ForumNewConversationActivity.class);
                newConversationIntent.putExtra("ARG_MODULE_ID", moduleId);
                // Started on the host activity with request code 8, the code that onActivityResult
                // checks.
                getActivity().startActivityForResult(newConversationIntent, 8);
            }
        } else if (itemId == R.id.menu_refresh) {
            // Refresh is ignored while a load is running, so two tasks never append pages at once.
            if (loadTask == null || loadTask.getStatus() == AsyncTaskCompat.TaskStatus.FINISHED) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }

                // Setting -1 makes the task request page 0 and, in onPreExecute, restore paging if
                // the last load had ended it.
                currentPage = -1;
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    public final void openConversation(int position) {
        // the list position counts the header view
        ForumConversation conversation = adapter.getItem(position - 1);
        // Stored in shared forum state before the listener fires, so whatever the host opens can
        // read the chosen conversation from there.
        appContext.forumState.selectedConversation = conversation;

        listener.onConversationSelected(moduleId, conversation.id);
    }


    public final void showProgress() {
        try {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Fades the progress bar out and hides it only when the animation ends, through
     * FadeOutListener; it does nothing once the view is gone.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                animFadeOut.setAnimationListener(new FadeOutListener(progress));
                progress.startAnimation(animFadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    }

    /**
     * Renders conversation cards from layoutId, a dark or light card chosen in onPostExecute.
     * items is the list given to ArrayAdapter, so add and clear calls on the adapter are seen by
     * getView.
     */
    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
        public List<ForumConversation> items;
        public LayoutInflater inflater;
        public int layoutId;

        public ApplicationContext appContext;

        public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> items, int layoutId) {
            super(context, textViewResourceId, items);
            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.items = items;
            this.layoutId = layoutId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;

                // Rows are reused: a new row gets its child views looked up once and cached in a
                // ViewHolder tag, and a recycled row reads them back from that tag.
                if (convertView == null) {
                    convertView = inflater.inflate(layoutId, null, false);
                    holder = new ViewHolder();
                    holder.author = (TextView) convertView.findViewById(R.id.conversationauthor);
                    holder.time = (TextView) convertView.findViewById(R.id.conversationtime);
                    holder.title = (TextView) convertView.findViewById(R.id.conversationtitle);
                    holder.content = (TextView) convertView.findViewById(R.id.shortcontent);
                    holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                ForumConversation conversation = items.get(position);

                String uIconLink = null;
                String uName = null;

                // The authors map is keyed by author name. The matching entry may carry an
                // "icon_url" string and a "username" as raw bytes, which are decoded with the
                // platform default charset.
                if (conversation.authors != null) {
                    if (conversation.authors.containsKey(conversation.authorName)) {
                        HashMap<String, Object> authorObject = (HashMap<String, Object>) conversation.authors.get(conversation.authorName);
                        if (authorObject.containsKey("icon_url")) {
                            uIconLink = (String) authorObject.get("icon_url");
                        }
                        if (authorObject.containsKey("username")) {
                            uName = new String((byte[]) authorObject.get("username"));
                        }
                    }

                    // A non-empty icon URL is loaded through Fresco, passing the old controller so
                    // a recycled row can reuse it; otherwise a default avatar matching the theme
                    // is shown.
                    if (uIconLink != null && uIconLink.length() > 0) {
                        Uri uri = Uri.parse(uIconLink);
                        DraweeController request = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(holder.icon.getController()).build();
                        holder.icon.setController(request);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.icon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.icon.setImageResource(R.drawable.default_avatar_light);
                        }
                    }
                }

                // Falls back to the conversation's authorName when no username was found.
                String authorName = (uName != null) ? uName : conversation.authorName;
                holder.author.setText(authorName);

                if (conversation.date != null) {
                    holder.time.setVisibility(View.VISIBLE);
                    // Today's posts show only the time and older ones show the date, both in the
                    // device's default time zone.
                    if (DateUtils.isSameDay(conversation.date, new Date())) {
                        holder.time.setText(DateUtils.formatTime(appContext, conversation.date, TimeZone.getDefault()));
                    } else {
                        holder.time.setText(DateUtils.formatDate(appContext, conversation.date, TimeZone.getDefault()));
                    }
                } else {
                    // The time view stays visible with empty text when there is no date.
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText("");
                }

                if (appContext.themeManager.isDarkTheme()) {
                    holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.content.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.content.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // Rows without a title collapse the title view instead of showing an empty line.
                if (conversation.title != null && conversation.title.length() > 0) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(conversation.title);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return convertView;
        }
    }

    public class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView author;
        public TextView content;
        public SimpleDraweeView icon;
    }

    /**
     * Loads one page in the background. onPreExecute and onPostExecute touch views, so listView,
     * emptyView and footerView must already be set up by onActivityCreated.
     */
    public class ConversationLoadTask extends AsyncTaskCompat<Void, Void, ApiCall.ApiPage<ForumConversationPage>> {
        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            // A load from the first page pages on again, with the loading footer back in place.
            if (currentPage == -1 && !hasMore) {
                hasMore = true;
                listView.addFooterView(footerView, null, false);
            }
            showProgress();
        }

        @Override
        public ApiCall.ApiPage<ForumConversationPage> doInBackground(Void... params) {
            try {
                // Requests the page after currentPage; any exception is logged and turned into a
                // null result, which onPostExecute handles as a failure.
                return appContext.forumManager.getConversations(moduleId, currentPage + 1, pageSize);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {}

        @Override
        public void onPostExecute(ApiCall.ApiPage<ForumConversationPage> r) {
            // The result can arrive after the fragment has left its activity, when getString and
            // the view updates would fail, so it is dropped.
            if (isAdded() == false) return;
            if (r != null && r.success == true && r.data != null && r.data.conversations != null && r.data.conversations.size() >= 0) {
                // Because currentPage advances only here, a failed load retries the same page next
                // time.
                currentPage++;
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        // The first page's list becomes the adapter's backing list; later pages go
                        // through addAll.
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, r.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, r.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(r.data.conversations);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // A short page ends paging. With pageSize 20, a page of 13 sets hasMore false and
                // removes the footer, while a page of exactly 20 leaves paging on for another
                // request, which may come back empty.
                if (r.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page, the list scrolls to the first conversation below the
                // header.
                if (currentPage == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;
                fadeOutProgress();
            } else {
                // On failure currentPage is left unchanged and the list is hidden, even if earlier
                // pages were loaded. The server message is shown when present, otherwise the
                // standard error text.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                String errMsg = getString(R.string.standard_error_message);
                if (r != null && r.message != null && r.message.length() > 0) {
                    errMsg = r.message;
                }
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
            }

            fadeOutProgress();
        }
    }
}
