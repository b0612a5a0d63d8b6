/*
 * Displays a mixed home list where each row is a header, a group title or a selectable item with a
 * thumbnail, chosen by the row's type string. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all apply the same mapping ("_HEADER" to 0, "_GROUP" to 2, anything else to 1),
 * and the cast in onBindViewHolder depends on it. Item rows take their title colour, background
 * and badge from the context's theme manager and load the first available image from the item's
 * URL list. setItems applies a DiffUtil result and then refills the existing list in place, and
 * updateItem refreshes a single row.
 */
package app.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import chuangyuan.ycj.videolibrary.R;
import com.appyet.context.ApplicationContext;
import com.appyet.fragment.MediaListFragment;
import badge.CountBadge;
import badge.CountBadgeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import util.ErrorLogger;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ApplicationContext context;
    public List<MediaListFragment.HomeItem> items;
    public int itemLayoutId;
    /**
     * Square pixel box, 150dp on each side, shared by every thumbnail request so that decoded
     * bitmaps are downsampled to fit it.
     */
    public ResizeOptions resizeOptions;
    /**
     * Title size in dp units, fixed when the adapter is constructed.
     */
    public int textSize;

    public HomeListAdapter3(ApplicationContext context, List<MediaListFragment.HomeItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        int size = DensityUtil.dpToPx(context, 150);
        this.resizeOptions = new ResizeOptions(size, size);
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The compound assignment narrows back to int, so 13 * 1.2 = 15.6 truncates to 15 on
            // tablets; phones keep 13.
            textSize *= 1.2f;
        }
    }

    /**
     * There is no bounds or null check, so the caller must pass a position inside the current
     * list.
     */
    public MediaListFragment.HomeItem getItem(int position) {
        return items.get(position);
    }

    public List<MediaListFragment.HomeItem> getItems() {
        return items;
    }

    public void updateItem(MediaListFragment.HomeItem item) {
        if (items == null || item == null) return;
        // indexOf matches by HomeItem.equals, and an item that is not in the list is silently
        // ignored.
        int position = items.indexOf(item);
        if (position >= 0) {
            // The item is passed as a payload, but the payload variant of onBindViewHolder is not
            // overridden, so RecyclerView rebinds the whole row.
            this.notifyItemChanged(position, item);
        }
    }

    public void setItems(List<MediaListFragment.HomeItem> data) {
        // The diff is computed and dispatched while this.items still holds the current rows, and
        // only then are its contents replaced.
        HomeItemDiffCallback diffCallback = new HomeItemDiffCallback(data, this.items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        diffResult.dispatchUpdatesTo(this);

        // Replacing the contents with clear and addAll keeps the same list object, so items must
        // be non-null and modifiable here.
        this.items.clear();
        this.items.addAll(data);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null type falls through to 1, so untyped rows are treated as ordinary items.
        MediaListFragment.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }
        else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MediaListFragment.HomeItem item = items.get(position);
        // These checks repeat getItemViewType so that each cast below matches the holder that
        // onCreateViewHolder built for that view type.
        if (item.type != null && item.type.equals("_HEADER")) {

        }
        else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder groupHolder = (GroupHolder) viewHolder;
            groupHolder.titleView.setText(item.title);
        }
        else {
            HomeItemHolder holder = (HomeItemHolder) viewHolder;
            holder.titleView.setText(item.title);

            // Theme
            if (context.themeManager.isDarkTheme()) {
                holder.titleView.setTextColor(context.getResources()
                        .getColor(com.speedysearch.phone.number.lookup.R.color.theme_dark_title));
            } else {
                holder.titleView.setTextColor(context.getResources()
                        .getColor(com.speedysearch.phone.number.lookup.R.color.theme_light_title));
            }
            // The size is applied in dp units, not sp.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                holder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // Both branches set the badge and the background, so a recycled holder never keeps the
            // selection state of its previous row.
            if (item.selected) {
                holder.badge.setBadgeText("√");
                holder.rootView.setBackgroundColor(context.getResources()
                        .getColor(com.speedysearch.phone.number.lookup.R.color.home_item_background_selected));
            } else {
                holder.badge.hide(false);
                holder.rootView.setBackgroundColor(context.getResources()
                        .getColor(com.speedysearch.phone.number.lookup.R.color.home_item_background));
            }

            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                // One request is built per URL in list order, and a URL whose request fails to
                // build is logged and skipped without dropping the others.
                for (String url : item.imageUrls) {
                    try {
                        requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                             .setProgressiveRenderingEnabled(false)
                                             .setResizeOptions(resizeOptions).build());
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] arrays = requests.toArray(new ImageRequest[requests.size()]);
            if (arrays.length > 0) {
                // Fresco shows the first request in the array that can be loaded, so the order of
                // imageUrls sets the fallback priority; passing the old controller lets a recycled
                // view reuse it.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(arrays, false).setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).build();
                holder.thumbView.setController(controller);
                holder.thumbView.setVisibility(View.VISIBLE);
            } else {
                // With no usable URL the thumbnail is removed from layout rather than left showing
                // a stale image from a recycled row.
                holder.thumbView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view-type values match getItemViewType: 0 is a header, 2 is a group title, and every
        // other value inflates the caller's item layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent
                    .getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.home_list_header_footer, parent, false);
            return new HeaderFooterHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent
                    .getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.explore_home_list_group, parent, false);
            View tagView = view.findViewById(com.speedysearch.phone.number.lookup.R.id.group_title_tag);
            // The group tag is tinted with the theme's primary colour once, at creation, so
            // binding never needs to touch it.
            tagView.setBackgroundColor(context.themeManager.getPrimaryColor());
            return new GroupHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId,
                    parent, false);
            HomeItemHolder holder = new HomeItemHolder(view);
            // These theme colours are set after the holder's constructor, so they override the
            // resource colours the constructor gave the badge.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return holder;
        }
    }

    public static class HeaderFooterHolder extends RecyclerView.ViewHolder {

        public HeaderFooterHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public GroupHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.group_title);
        }
    }

    public static class HomeItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public SimpleDraweeView thumbView;
        public RelativeLayout rootView;
        public LinearLayout thumbWrap;
        public CountBadge badge;

        public HomeItemHolder(View view) {
            super(view);
            rootView = view.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_root);
            titleView = view.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_title);
            thumbView = view.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb);
            thumbWrap = view.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb_wrap);
            // Each holder creates its own badge bound to the thumbnail wrapper, so the badge is
            // drawn over the thumbnail area rather than over the whole row.
            badge = new CountBadgeView(view.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true).bindTarget(thumbWrap);

            // The badge starts with the check-mark text, and binding then shows or hides it
            // according to item.selected.
            badge.setBadgeText("√");
            badge.setBadgeTextColor(view.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(view.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_bg_color));
        }
    }
}
