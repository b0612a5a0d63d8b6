/*
 * Loads the module's forum tree once through ForumManager on a background task, then builds every
 * row into allItems: a header row, a search row, and, for the level being shown, each plain forum
 * as a row and each category as a group row followed by its direct sub-forums. The adapter gets a
 * copy of these rows, which search then narrows by name. A tap resolves the row back to its
 * ForumInfo and replaces this list in the parent fragment's frame, either with another browse list
 * one level down or with a topic list.
 */
package app.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.AppTypes.TopicListMode;
import com.appyet.context.ApplicationContext;
import com.speedysearch.phone.number.lookup.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.list.HomeListAdapter;
import model.ForumInfo;
import util.AsyncTaskCompat;
import util.ErrorLogger;

/**
 * Lists the module's forums, or the sub-forums of "ForumId", under a search row: each category
 * as a group row followed by its forums. Tapping a forum opens its sub-forums, or its topics when
 * it has none, in the host's frame.
 */
public class ForumBrowseFragment extends Fragment {

    /**
     * One list row. type marks the header, search and group rows, and forumId is set only on forum
     * rows, which is what search and openForum test.
     */
    public static class HomeItem {
        public String type;
        public String title;
        public String subtitle;
        public String badgeText;
        public boolean selected;
        public List<String> thumbnailUrls;
        public String forumId;
    }

    public ApplicationContext appContext;
    public long moduleId;
    public String forumId;
    public RecyclerView listView;
    public HomeListAdapter adapter;
    /** Every row, the header and search rows first; search shows a part of them. */
    public List<HomeItem> allItems = new ArrayList<HomeItem>();
    /**
     * Non-null once a load has started; onCreateView checks it so that a rebuilt view does not
     * start a second load.
     */
    public ForumLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        forumId = getArguments().getString("ForumId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Each row gets its listener when it is attached, and the position is read at
                // click time because rows are recycled.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = listView.getChildAdapterPosition(v);
                        // NO_POSITION occurs while a row is being removed or the data is changing,
                        // and the click is then ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            openForum(adapter.getItem(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // When the view is rebuilt, the fragment still holds its adapter and reuses it without
        // reloading.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else if (loadTask == null) {
            loadTask = new ForumLoadTask();
            loadTask.execute();
        }
        return listView;
    }

    /**
     * Shows the forums whose name holds the term, ignoring case, with the other rows;
     * null shows every row again.
     */
    public void search(String term) {
        List<HomeItem> shown = new ArrayList<HomeItem>();
        for (HomeItem item : allItems) {
            // Rows without a forumId (header, search, group) are always kept, so a search can
            // leave groups with no forums under them. The term "help" matches "General Help".
            if (term == null || item.forumId == null
                    || item.title.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                shown.add(item);
            }
        }
        // Needs the adapter, so it works only once the load has finished.
        adapter.replaceItems(shown);
    }

    /**
     * A category, or a forum with sub-forums, opens another browse list; any other forum opens its
     * topics. Both go on the host's back stack.
     */
    public void openForum(HomeItem item) {
        // Header, search and group rows have no forum, so tapping them does nothing.
        if (item.forumId == null) {
            return;
        }
        ForumInfo forum = appContext.forumManager.getForum(moduleId, item.forumId);
        // Goes one level deeper when the forum is a category or is the parent of another forum.
        // For example, a plain forum with two sub-forums opens a browse list that shows them.
        boolean browse = forum.subOnly
                || appContext.forumManager.getForumData(moduleId).parentForums.contains(forum);
        Fragment fragment;
        Bundle args = new Bundle();
        if (browse) {
            fragment = new ForumBrowseFragment();
            args.putString("ForumId", forum.id);
            args.putLong("ModuleId", moduleId);
        } else {
            fragment = new ForumTopicFragment();
            // The topic list reads its own argument keys, which differ from this fragment's.
            args.putString("ARG_FORUM_ID", forum.id);
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putSerializable("ARG_DISPLAY_MODE", TopicListMode.Browse);
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.forum_browse_root_frame, fragment, browse ? "ForumBrowseFragment" : "ForumTopicFragment");
        // Kept on the parent fragment's child back stack, so popping that stack returns to this
        // list.
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public HomeItem forumItem(ForumInfo forum) {
        HomeItem item = new HomeItem();
        item.forumId = forum.id;
        item.title = forum.name;
        item.subtitle = forum.description;
        // A null or empty logo leaves thumbnailUrls null.
        if (forum.logoUrl != null && forum.logoUrl.length() > 0) {
            item.thumbnailUrls = Collections.singletonList(forum.logoUrl);
        }
        return item;
    }

    public class ForumLoadTask extends AsyncTaskCompat<Void, Void, List<ForumInfo>> {

        @Override
        public List<ForumInfo> doInBackground(Void... params) {
            try {
                return appContext.forumManager.getForums(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(List<ForumInfo> forums) {
            // The fragment may have been removed while loading, and then nothing is touched.
            if (!isAdded()) {
                return;
            }
            // The failure was already logged in doInBackground, so only a toast is shown and no
            // list is built.
            if (forums == null) {
                Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            // The header row keeps the list clear of the toolbar that lies over it.
            HomeItem header = new HomeItem();
            header.type = "_HEADER";
            allItems.add(header);
            HomeItem searchItem = new HomeItem();
            searchItem.type = "_SEARCH";
            allItems.add(searchItem);
            // Top-level forums carry the parent id "-1", which is used when no ForumId was given.
            String parentId = forumId == null ? "-1" : forumId;
            for (ForumInfo forum : forums) {
                if (!parentId.equals(forum.parentId)) {
                    continue;
                }
                // Forums A (-1, category), B (parent A) and C (-1) give header, search, group A,
                // B, C. A child that is itself a category shows as a plain row and opens its own
                // browse list.
                if (!forum.subOnly) {
                    allItems.add(forumItem(forum));
                    continue;
                }
                HomeItem group = new HomeItem();
                group.type = "_GROUP";
                group.title = forum.name;
                allItems.add(group);
                for (ForumInfo child : forums) {
                    if (forum.id.equals(child.parentId)) {
                        allItems.add(forumItem(child));
                    }
                }
            }
            // The adapter holds a copy, so search can replace its rows while allItems stays whole.
            adapter = new HomeListAdapter(appContext, ForumBrowseFragment.this,
                    new ArrayList<HomeItem>(allItems), R.layout.home_item, false,
                    appContext.themeManager.isDarkTheme());
            listView.setAdapter(adapter);
        }
    }
}
