/*
 * Adapts a caller-owned list of HomeFragment.HomeItem entries to a RecyclerView. Header entries
 * get a plain layout, and every other entry gets a card with a title, a count badge and a
 * thumbnail. getItemViewType chooses type 0 or 1, onCreateViewHolder inflates and styles a holder
 * once for that type, and onBindViewHolder fills in each item's content. removeItem and
 * replaceItems change the same list object in place and notify the RecyclerView, so positions stay
 * in step with the data. The thumbnail decode size and the title text size are fixed in the
 * constructor.
 */
package app.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import chuangyuan.ycj.videolibrary.R;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.HomeFragment;
import badge.CountBadge;
import badge.CountBadgeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import util.ErrorLogger;
import util.DensityUtil;
import util.FileCache;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public ApplicationContext context;
	public int textSize;
	/**
	 * Held by reference, not copied: removeItem and replaceItems mutate this same list, so the
	 * caller sees those changes too.
	 */
	public List<HomeFragment.HomeItem> items;
	/**
	 * Square decode bound passed to every thumbnail ImageRequest, so large images are downsampled
	 * before display.
	 */
	public ResizeOptions imageSize;
	public int itemLayout;
	public boolean hasTabBar;

	// This is the constructor, the contructor is called
	// everytime when the object of the adapter is created
	public CardListAdapter(ApplicationContext context, List<HomeFragment.HomeItem> items, int itemLayout, boolean hasTabBar) {
		this.context = context;
		this.items = items;
		this.itemLayout = itemLayout;
		this.hasTabBar = hasTabBar;
		// 144 dp converted to pixels for this device; width is used for both sides of the resize
		// box.
		int width = DensityUtil.dpToPx(context, 144);
		imageSize = new ResizeOptions(width, width);

		textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			// On tablets 13 * 1.2 = 15.6, which the int cast truncates to 15.
			textSize = (int) (textSize*1.2f);
		}
	}
	
	// This method is used to get one item
	public HomeFragment.HomeItem getItem(int position) {
		// No bounds or null check; a bad position throws from List.get.
		return items.get(position);
	}

	public void removeItem(HomeFragment.HomeItem item) {
		if (items != null && item != null) {
			// indexOf matches with equals, so only the first equal entry is removed.
			int index = items.indexOf(item);
			if (index >=0) {
				items.remove(index);
				this.notifyItemRemoved(index);
				// The rows after the removed one have moved up by one, so they are asked to rebind
				// with their new positions.
				this.notifyItemRangeChanged(index, items.size());
			}
		}
	}

	// This method is used to replace all items
	public void replaceItems(List<HomeFragment.HomeItem> newItems) {
		// The diff is taken between the incoming list and the current contents, and its
		// notifications go to this adapter.
		final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemDiffCallback(newItems, items));
		diffResult.dispatchUpdatesTo(this);
		// The list is cleared and refilled rather than reassigned, so the caller's list object
		// keeps matching what the adapter shows.
		items.clear();
		items.addAll(newItems);
	}

	// Return the number of items
	@Override
	public int getItemCount() {
		// A null list is shown as empty.
		if (items != null)
			return items.size();
		else
			return 0;
	}
	
	@Override
	public long getItemId(int position) {
		// A first or last row with a null id gets NO_ID or -2 instead of a value read from id;
		// every other row returns its id unboxed.
		if (position == 0 && items.get(position).id == null) {
			return RecyclerView.NO_ID;
		} else if (position == items.size() - 1 && items.get(position).id == null) {
			return -2;
		} else {
			return items.get(position).id;
		}
	}
	
	// Return item view type
	@Override
	public int getItemViewType(int position) {
		// The 0 and 1 returned here are the viewType values that onCreateViewHolder branches on.
		if (items.get(position).isHeader) {
			return 0;
		} else {
			return 1;
		}
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		HomeFragment.HomeItem item = items.get(position);

		// Header rows have nothing to bind; their layout is static.
		if (!item.isHeader) {
			// set the title, badge and thumbnail
			ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

			itemViewHolder.title.setText(item.title);

			// The colour is set on every bind because recycled holders may still carry the other
			// theme's colour.
			if (context.themeManager.isDarkTheme()) {
				itemViewHolder.title.setTextColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.theme_dark_title));
			} else {
				itemViewHolder.title.setTextColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.theme_light_title));
			}

			itemViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

			// Tablets get a bold title in addition to the larger textSize.
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				itemViewHolder.title.setTypeface(null, Typeface.BOLD);
			}

			// No badge text hides the badge; otherwise the text is shown on it.
			if (item.badgeText == null) {
				itemViewHolder.badge.hide(false);
			} else {
				itemViewHolder.badge.setBadgeText(item.badgeText);
			}

			List<ImageRequest> cacheImageRequests = new ArrayList<>();
			List<ImageRequest> imageRequests = new ArrayList<>();
			if (!item.isHeader) {
				if (item.imageUrls != null && item.imageUrls.size() > 0) {
					// Each URL becomes a request at imageSize with progressive rendering off; a
					// URL that throws while parsing or building is logged and skipped, so the rest
					// still load.
					for (String url : item.imageUrls) {
						try {
							Uri imageUrl = Uri.parse(url);
							ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUrl).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
							imageRequests.add(request);
							if (FileCache.isCached(imageUrl)) {
								cacheImageRequests.add(request);
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				ImageRequest[] requests = imageRequests.toArray(new ImageRequest[imageRequests.size()]);
				if (requests.length > 0) {
					// Fresco tries the requests in order and shows the first available one;
					// passing the old controller lets a recycled view reuse it.
					DraweeController request = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
							.setAutoPlayAnimations(false).setOldController(itemViewHolder.thumb.getController()).build();
					itemViewHolder.thumb.setController(request);
					itemViewHolder.thumb.setVisibility(View.VISIBLE);
				} else {
					// An item with no usable URL hides the thumbnail entirely, so it takes no
					// space.
					itemViewHolder.thumb.setVisibility(View.GONE);
				}
			} else {
				itemViewHolder.thumb.setVisibility(View.GONE);
			}
		}
	}

	// Inflate XML layout
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Header layout depends on whether a tab bar is present.
		if (viewType == 0) {
			if (hasTabBar) {
				View view = LayoutInflater.from(parent.getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.home_list_header_footer, parent, false);
				return new HeaderViewHolder(view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.home_list_header_footer_notabbar, parent, false);
				return new HeaderViewHolder(view);
			}
		} else {
			// itemLayout comes from the caller, so it must contain the ids ItemViewHolder looks
			// up.
			View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			ItemViewHolder viewHolder = new ItemViewHolder(view);
			viewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
			viewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
			// Thumbnail is either a circle or has rounded corners
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
			// Thumbnail shape setting 1 gives a circle; any other value gives 10 dp rounded
			// corners.
			if (context.settings.getThumbnailShape() == 1) {
				roundingParams.setRoundAsCircle(true);
			} else {
				roundingParams.setCornersRadius(DensityUtil.dpToPx(context, 10));
			}

			// The overlay colour is painted outside the rounded shape, so it matches the
			// background behind the thumbnail for each theme.
			if (context.themeManager.isDarkTheme()) {
				roundingParams.setOverlayColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.main_background_dark));
			} else {
				roundingParams.setOverlayColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.card_background_light));
			}
			// Badge colours and rounding are set here once per holder, so onBindViewHolder does
			// not repeat them.
			viewHolder.thumb.getHierarchy().setRoundingParams(roundingParams);
			return viewHolder;
		}
	}

	// Provide a direct reference to each the views within a data item
	// Used to cache the views within the item layout for fast access
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	// Provide a direct reference to each the views within a data item
	// Used to cache the views within the item layout for fast access
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public CountBadge badge;
		public TextView title;
		public SimpleDraweeView thumb;
		public MaterialCardView card;
		public LinearLayout thumbWrap;
		public TextView subtitle;

		// We also create a constructor that accepts the entire item row
		// and does the view lookups to find each subview
		public ItemViewHolder(View itemView) {
			// Stores the itemView in a public final member variable that can be used
			// to access the context from any ViewHolder instance.
			super(itemView);
			card = (MaterialCardView)itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.card_view);
			title = (TextView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_title);
			subtitle = (TextView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_subtitle);
			thumb = (SimpleDraweeView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb);
			thumbWrap = (LinearLayout) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb_wrap);

			// The badge is created in code and attached to thumbWrap with no shadow and zero
			// offset; its colours are applied afterwards in onCreateViewHolder.
			badge = new CountBadgeView(itemView.getContext())
					.setShowShadow(false)
					.setGravityOffset(0,0,true)
					.bindTarget(thumbWrap);
		}
	}
}
