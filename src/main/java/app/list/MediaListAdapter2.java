/*
 * Shows media-store entries as thumbnail tiles with header rows between them, and video tiles add
 * a duration label. Each item's viewType picks the layout: 0 is a header and any other value is a
 * media tile. A tile's image falls back through the local file, the item's thumbnailUrl if
 * present, and a URL built from the item name, all resized to a 200 by 200 pixel box. After any of
 * them loads, the local file's URI is recorded in FileCache unless it is already cached.
 */
package app.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speedysearch.phone.number.lookup.R;
import util.DateUtils;
import util.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ApplicationContext context;

    public final int itemLayoutId;
    public List<MediaStoreItem> items;
    public final ResizeOptions resizeOptions;

    public MediaListAdapter2(ApplicationContext context, List<MediaStoreItem> items,
                             int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        // The 200 is used directly as pixels and is not converted from dp, so thumbnails decode to
        // the same pixel size on every screen density.
        this.resizeOptions = new ResizeOptions(200, 200);
    }

    public MediaStoreItem getItem(int position) {
        if (items == null) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaStoreItem item = items.get(position);
        // The type comes from the data, and both the header cast and the tile cast in
        // onBindViewHolder rely on 0 meaning header.
        return item.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            headerHolder.titleView.setText(items.get(position).name);
        } else {
            MediaItemHolder holder = (MediaItemHolder) viewHolder;
            MediaStoreItem item = items.get(position);
            if (item != null) {
                holder.nameView.setText(item.name);
                // The name is set but always hidden on tiles, so it only carries text for code
                // that may show it.
                holder.nameView.setVisibility(View.GONE);
                // Only items whose mediaType is exactly "Local.Video" show the formatted duration,
                // and both the label and its wrapper are hidden for every other type, so recycled
                // tiles lose any old duration.
                if (item.mediaType.equals("Local.Video")) {
                    holder.infoView.setText(DateUtils.formatDuration(item.duration));
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoWrap.setVisibility(View.VISIBLE);
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.infoWrap.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.GONE);
                holder.infoWrap.setVisibility(View.GONE);
            }
            // Theme
            if (holder.nameView != null) {
                if (this.context.themeManager.isDarkTheme()) {
                    holder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                }
            }
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            // The local file is tried first, and here it is resized like the fallbacks.
            final Uri uri = Uri.fromFile(new File(items.get(position).path));
            requests.add(ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setResizeOptions(resizeOptions).build());
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl)).setResizeOptions(resizeOptions).build());
            }
            // This is the final fallback, a thumbnail URL derived from the item name by the
            // context.
            requests.add(ImageRequestBuilder
                                 .newBuilderWithSource(Uri.parse(context.getThumbnailUrl(item.name)))
                                 .setResizeOptions(resizeOptions).build());

            ImageRequest[] arrays = requests.toArray(new ImageRequest[requests.size()]);

            // Fall back through the requests until one is available; cache the local file once loaded
            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(arrays, false).setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).setImageOriginListener(new ImageOriginListener() {
                @Override
                public void onImageLoaded(String id, int index, boolean isMem, String imgUrl) {
                    if (!FileCache.isCached(uri)) {
                        FileCache.save(FileCache.getKey(uri.toString()), uri.toString());
                    }
                }
            }).build();
            holder.thumbView.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.media_local_header, parent, false);
            RecyclerView.ViewHolder holder = new HeaderHolder(view);
            View tagView = view.findViewById(R.id.group_bar_tag);
            tagView.setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId,
                    parent, false);
            // No theme styling is applied when a tile is created, because its text colour is set
            // on every bind instead.
            return new MediaItemHolder(view);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.group_ba_title);
        }
    }

    public static class MediaItemHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView infoView;
        public LinearLayout infoWrap;

        public com.facebook.drawee.view.SimpleDraweeView thumbView;

        /**
         * All views are looked up once here, so the layout passed as itemLayoutId must contain the
         * name, image, info text and info wrapper ids.
         */
        public MediaItemHolder(View view) {
            super(view);
            nameView = view
                    .findViewById(R.id.media_file_name);
            thumbView = view
                    .findViewById(R.id.media_file_image);
            infoView = view.findViewById(R.id.media_info_text);
            infoWrap = view.findViewById(R.id.media_info);
        }
    }
}
