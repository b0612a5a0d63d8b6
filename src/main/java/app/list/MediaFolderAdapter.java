/*
 * Shows media-store folders as a grid or list of rows with a name, an item count and a rounded
 * thumbnail, with header rows placed between them. Each item's viewType chooses the layout: 0 is a
 * header and any other value is a folder row. A folder thumbnail falls back through three sources:
 * the local file at item.path, the item's own thumbnailUrl if present, and a URL that the context
 * builds from the item name. After any of them loads, the local file's URI is recorded in
 * FileCache unless it is already cached.
 */
package app.list;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speedysearch.phone.number.lookup.R;
import util.DensityUtil;
import util.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ResizeOptions resizeOptions;
    public final Size imageSize;
    /**
     * Supplies the theme manager, the resources and the name-based thumbnail URL used when binding
     * rows.
     */
    public final ApplicationContext context;

    public final int itemLayoutId;
    /**
     * May be null, in which case the adapter reports no rows.
     */
    public List<MediaStoreItem> items;

    public MediaFolderAdapter(ApplicationContext context, List<MediaStoreItem> items,
                              int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        int size = DensityUtil.dpToPx(context, 200);
        this.resizeOptions = new ResizeOptions(size, size);
        this.imageSize = new Size(size, size);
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
        // The type comes straight from the data, so onCreateViewHolder and onBindViewHolder must
        // agree that 0 means header and every other value means folder.
        MediaStoreItem item = items.get(position);
        return item.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            MediaFolderHeaderHolder headerHolder = (MediaFolderHeaderHolder) viewHolder;
            headerHolder.titleView.setText(items.get(position).name);
        } else {
            MediaStoreItem item = items.get(position);
            MediaFolderHolder holder = (MediaFolderHolder) viewHolder;
            // A null item hides the name and count, but the thumbnail code below still reads this
            // same position.
            if (item != null) {
                holder.nameView.setText(item.name);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(item.count));
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
            }
            // Theme
            if (holder.nameView != null) {
                if (this.context.themeManager.isDarkTheme()) {
                    holder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                    holder.countView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                    holder.countView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                }
            }
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            // The local file comes first and is built without resize options, so it is decoded at
            // full size, unlike the two fallbacks, which are capped at the 200dp box.
            final Uri uri = Uri.fromFile(new File(items.get(position).path));
            requests.add(ImageRequestBuilder.newBuilderWithSource(uri)
                                    .build());
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl)).setResizeOptions(resizeOptions).build());
            }
            // This is the last fallback, a thumbnail URL that the context derives from the folder
            // name.
            requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getThumbnailUrl(item.name)))
                                 .setResizeOptions(resizeOptions).build());

            ImageRequest[] arrays = requests.toArray(new ImageRequest[requests.size()]);

            // Fall back through the requests until one is available; cache the local file once loaded
            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(arrays, false).setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).setImageOriginListener(new ImageOriginListener() {
                @Override
                public void onImageLoaded(String id, int index, boolean isMem, String imgUrl) {
                    // The isCached check stops the same URI being saved again on every rebind of
                    // the row.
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
            RecyclerView.ViewHolder holder = new MediaFolderHeaderHolder(view);
            View tagView = view.findViewById(R.id.group_bar_tag);
            tagView.setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId,
                    parent, false);
            MediaFolderHolder holder = new MediaFolderHolder(view);
            // The corners are rounded to 10dp in pixels, and the overlay colour paints the corners
            // solid, so it is matched to the background of the current theme.
            RoundingParams params = RoundingParams.fromCornersRadius(0.0f);
            params.setCornersRadius(DensityUtil.dpToPx(context, 10));
            if (context.themeManager.isDarkTheme()) {
                params.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                params.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            // Rounding is fixed when the holder is created, so a theme change only shows on newly
            // created holders.
            holder.thumbView.getHierarchy().setRoundingParams(params);
            return holder;
        }
    }

    public static class MediaFolderHeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public MediaFolderHeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.group_ba_title);
        }
    }

    public static class MediaFolderHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView countView;

        public com.facebook.drawee.view.SimpleDraweeView thumbView;

        public MediaFolderHolder(View view) {
            super(view);
            nameView = view
                    .findViewById(R.id.media_file_name);
            countView = view
                    .findViewById(R.id.media_folder_count);
            thumbView = view
                    .findViewById(R.id.media_file_image);
        }
    }
}
