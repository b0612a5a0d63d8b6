/*
 * Lists MediaStoreItem entries in a RecyclerView as group headers and file rows, and each item's
 * own viewType field picks the row kind for both onCreateViewHolder and onBindViewHolder. A file
 * row shows the name, a formatted duration and a thumbnail. The thumbnail comes from the first
 * available of up to three sources: the local file, the item's thumbnailUrl when it is not empty,
 * and a URL that the context builds from the item name. When Fresco reports a load, the local file
 * URI is saved to FileCache if it is not already there.
 */
package app.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speedysearch.phone.number.lookup.R;

import util.DateUtils;
import util.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final int itemLayout;
	public final ApplicationContext context;
	public List<MediaStoreItem> items;
	public final ResizeOptions imageSize;
	public MediaListAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayout) {
		this.context = context;
		this.items = items;
		this.itemLayout = itemLayout;
		// A fixed 200 by 200 pixel decode bound, not scaled for density.
		imageSize = new ResizeOptions(200, 200);
	}

	/**
	 * A null list gives null instead of throwing; an out-of-range position still throws.
	 */
	public MediaStoreItem getItem(int position) {
		if (items == null) {
			return null;
		} else {
			return items.get(position);
		}
	}
	
	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The item decides its own type: 0 means a group header, and any other value means a file
		// row.
		return items.get(position).viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			final GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
			groupViewHolder.title.setText(items.get(position).name);
		} else {
			final FileViewHolder fileViewHolder = (FileViewHolder)holder;
			MediaStoreItem item = items.get(position);
			// A null item hides the name and duration instead of showing stale text from a
			// recycled holder.
			if (item == null) {
				fileViewHolder.name.setVisibility(View.GONE);
				fileViewHolder.duration.setVisibility(View.GONE);
			} else {
				fileViewHolder.name.setText(item.name);
				fileViewHolder.name.setVisibility(View.VISIBLE);

				// The duration is turned into display text by DateUtils.formatDuration.
				fileViewHolder.duration.setText(DateUtils.formatDuration(item.duration));
				fileViewHolder.duration.setVisibility(View.VISIBLE);
			}

			// Set color
			if (fileViewHolder.name != null) {
				if (context.themeManager.isDarkTheme()) {
					fileViewHolder.name.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
					fileViewHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
				} else {
					fileViewHolder.name.setTextColor(context.getResources().getColor(R.color.theme_light_title));
					fileViewHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_light_title));
				}

			}

			List<ImageRequest> imageRequests = new ArrayList<>();
			// The local file at the item's path is tried first.
			Uri fileUri = Uri.fromFile(new File(items.get(position).path));
			imageRequests.add(ImageRequestBuilder.newBuilderWithSource(fileUri).setResizeOptions(imageSize).build());

			// TextUtils.isEmpty treats null and "" alike, so either one skips this source.
			if (!TextUtils.isEmpty(item.thumbnailUrl)) {
				imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl)).setResizeOptions(imageSize).build());
			}
			// The URL built by the context from the item name is always added last, so it serves
			// as the final fallback.
			imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getThumbnailUrl(item.name))).setResizeOptions(imageSize).build());

			ImageRequest[] requests = imageRequests.toArray(new ImageRequest[imageRequests.size()]);
			// Fresco shows the first request in the array that is available; passing the old
			// controller lets a recycled view reuse it.
			DraweeController dc = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
					.setAutoPlayAnimations(false)
					.setOldController(fileViewHolder.image.getController())
					.setImageOriginListener(new ImageOriginListener() {
						// The success flag is not checked, so every load report leads to the cache
						// check.
						@Override
						public void onImageLoaded(String chainId, int num, boolean success, String url) {
							// Cache the local file once an image has been loaded
							if (!FileCache.isCached(fileUri)) {
								// The key comes from FileCache.getKey on the URI string, and the
								// stored value is that same string.
								FileCache.save(FileCache.getKey(fileUri.toString()), fileUri.toString());
							}
						}
					})
					.build();
			fileViewHolder.image.setController(dc);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 0 inflates the header, whose bar is tinted with the theme's primary colour once at
		// creation.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
			RecyclerView.ViewHolder viewHolder = new GroupViewHolder(view);

			View groupBar = view.findViewById(R.id.group_bar_tag);
			groupBar.setBackgroundColor(context.themeManager.getPrimaryColor());

			return viewHolder;
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			return new FileViewHolder(view);
		}

	}

	public static class GroupViewHolder extends RecyclerView.ViewHolder {

		public TextView title;

		public GroupViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.group_ba_title);
		}
	}

	/**
	 * Holds the name, duration and thumbnail views that onBindViewHolder fills for file rows.
	 */
	public static class FileViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public TextView duration;
		public SimpleDraweeView image;

		public FileViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.media_file_name);
			image = (SimpleDraweeView) itemView.findViewById(R.id.media_file_image);
			duration = (TextView) itemView.findViewById(R.id.media_folder_duration);
		}
	}
}
