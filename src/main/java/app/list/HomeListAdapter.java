/*
 * Runs a mixed RecyclerView of ForumBrowseFragment.HomeItem rows, choosing one of four row kinds
 * from each item's type string: header, group title, search box or regular item. getItemViewType
 * and onCreateViewHolder share the numeric codes 0 to 3, and onBindViewHolder checks the same type
 * strings again to know which holder class to cast to. The search row sends entered terms, and
 * null on clear, back to the fragment's search method. Regular rows show a title, an optional
 * subtitle, a badge or a selection check mark, and the first thumbnail Fresco can load from the
 * item's URLs. replaceItems diffs a new list against the current one and copies it into the list
 * the adapter already holds.
 */
package app.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import app.forum.ForumBrowseFragment;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.speedysearch.phone.number.lookup.R;

import java.util.ArrayList;
import java.util.List;

import badge.CountBadge;
import badge.CountBadgeView;
import util.ErrorLogger;
import util.DensityUtil;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    /**
     * Receives the search terms typed into the search row.
     */
    public ForumBrowseFragment fragment;
    public List<ForumBrowseFragment.HomeItem> items;
    public int layoutId;
    public boolean isDark;
    /**
     * Chooses between the two header layouts in onCreateViewHolder.
     */
    public boolean hasTabBar;

    public ResizeOptions thumbSize;
    public int textSize;

    public HomeListAdapter(ApplicationContext context, ForumBrowseFragment fragment, List<ForumBrowseFragment.HomeItem> items, int layoutId, boolean hasTabBar, boolean isDark) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.isDark = isDark;
        this.fragment = fragment;
        this.hasTabBar = hasTabBar;

        int size = DensityUtil.dpToPx(context, 150);
        this.thumbSize = new ResizeOptions(size, size);

        // Title size in dip: 13 on phones; on tablets 13 * 1.2 = 15.6, which the int cast cuts to
        // 15.
        textSize = 13;
        if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
            textSize = (int) (textSize * 1.2f);
        }
    }

    /**
     * Unlike getItemCount, this does not check items for null.
     */
    public ForumBrowseFragment.HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The item is found with equals, and one not in the list is ignored; it is passed as the
     * change payload, but only the two-argument onBindViewHolder is overridden here, so the whole
     * row is rebound.
     */
    public void updateItem(ForumBrowseFragment.HomeItem item) {
        if (items == null || item == null) return;

        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position, item);
        }
    }

    public void replaceItems(List<ForumBrowseFragment.HomeItem> newItems) {
        // The diff is computed while items still holds the old rows, since clearing first would
        // leave nothing to compare against.
        final HomeItemDiffCallback diffCallback = new HomeItemDiffCallback(newItems, items);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);

        result.dispatchUpdatesTo(this);

        // The list is cleared and refilled instead of reassigned, so the List object given to the
        // constructor stays the one the adapter reads.
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or unrecognised type falls to code 1, a regular item; these codes must match the
        // branches in onCreateViewHolder.
        ForumBrowseFragment.HomeItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumBrowseFragment.HomeItem item = items.get(position);
        // Header rows have nothing to bind; their content comes from the inflated layout.
        if (item.type != null && item.type.equals("_HEADER")) {
            //nothing
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            viewHolder.titleView.setText(item.title);

            if (isDark) {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            SearchViewHolder viewHolder = (SearchViewHolder) holder;

            // The clear icon goes on the end side of the reading direction: left for right-to-left
            // text, right for left-to-right.
            if (context.isRtl()) { // rtl
                viewHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else { // ltr
                viewHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // Only the search action is handled; other actions return false so the default
            // handling still runs.
            viewHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) { // the user is done typing.
                        // Input of only spaces reaches the fragment as an empty string, while
                        // clearing the field through the clear icon sends null.
                        String term = v.getText().toString().trim();
                        fragment.search(term);

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewHolder.searchView.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            viewHolder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    fragment.search(null);
                }
            });

            if (isDark) {
                viewHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                viewHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            viewHolder.titleView.setText(item.title);
            if (isDark) {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                viewHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                viewHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            // The size is set on every bind, so a recycled title never keeps a size from
            // elsewhere.
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                viewHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // isEmpty treats null and "" alike; GONE also frees the space the subtitle would take.
            if (TextUtils.isEmpty(item.subtitle)) {
                viewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(item.subtitle);
            }

            if (item.badgeText == null) {
                viewHolder.badgeView.hide(false);
            } else {
                viewHolder.badgeView.setBadgeText(item.badgeText);
            }

            // The selection state sets the badge last. A selected item shows a check mark. An
            // unselected item shows its own badge text, or no badge when it has none.
            if (item.selected) {
                viewHolder.badgeView.setBadgeText("√");
                // Both branches set the background, so a recycled row never keeps the selected
                // color of the item it showed before.
                viewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                viewHolder.badgeView.setBadgeText(item.badgeText);
                viewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requests = new ArrayList<>();
            if (item.thumbnailUrls != null && item.thumbnailUrls.size() > 0) {
                for (String url : item.thumbnailUrls) {
                    // Each URL is built on its own, so one that throws is logged and skipped while
                    // the rest still make requests.
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();

                        requests.add(request);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] thumbnails = requests.toArray(new ImageRequest[requests.size()]);
            if (thumbnails.length > 0) {
                // Fresco tries the requests in order and shows the first one that is available;
                // handing over the old controller lets the recycled view reuse it.
                final DraweeController requestController = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(thumbnails, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(viewHolder.thumbView.getController()).build();

                viewHolder.thumbView.setController(requestController);
                viewHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                // With no URLs, or none that built a request, the thumbnail is hidden.
                viewHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            int layoutId = R.layout.home_list_header_footer;
            // The header layout depends on whether the screen has a tab bar.
            if (!hasTabBar) {
                layoutId = R.layout.home_list_header_footer_notabbar;
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag color depends only on the theme, not on the item, so it is set once
            // when the row is created.
            itemView.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return new GroupViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(itemView);
        } else {
            // layoutId here is the field given to the constructor; the local of the same name
            // exists only inside the header branch.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(itemView);
            // These theme colors replace the fixed badge colors set in the ItemViewHolder
            // constructor.
            viewHolder.badgeView.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            viewHolder.badgeView.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return viewHolder;
        }
    }

    /**
     * Header rows keep no child references because nothing in them is bound.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public CountBadge badgeView;

        public ItemViewHolder(View view) {
            super(view);

            rootView = (RelativeLayout) view.findViewById(R.id.home_item_root);
            cardView = (MaterialCardView) view.findViewById(R.id.card_view);
            titleView = (TextView) view.findViewById(R.id.home_item_title);
            subtitleView = (TextView) view.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) view.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) view.findViewById(R.id.home_item_thumb_wrap);
            // The badge is not part of the layout; it is built in code and attached to the
            // thumbnail wrapper, with starting colors that onCreateViewHolder then replaces with
            // theme colors.
            badgeView = new CountBadgeView(view.getContext())
                    .setBadgePadding(0f, true)
                    .setBadgeTextSize(17f, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.group_title);
        }
    }

    /**
     * Holds the one editable field of the search row, whose listeners are set again on each bind.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View view) {
            super(view);

            searchView = (ClearableEditText) view.findViewById(R.id.search_edittext);
        }
    }
}
