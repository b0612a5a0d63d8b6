package app.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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

import chuangyuan.ycj.videolibrary.R;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.ExploreFragment;
import com.appyet.view.ClearableEditText;
import badge.CountBadge;
import badge.CountBadgeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import util.ErrorLogger;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the explore list. Each item's type string picks the row: "_HEADER", "_GROUP" and
 * "_SEARCH" get their own layouts, and any other value, null included, is a regular item drawn
 * with itemLayout.
 */
public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public ApplicationContext context;
	public int textSize;
	public List<ExploreFragment.ExploreItem> items;
	public ResizeOptions imageSize;
	public int itemLayout;
	public ExploreFragment fragment;

	// This is the constructor, the contructor is called
	// everytime when the object of the adapter is created
	public HomeListAdapter2(ApplicationContext context, ExploreFragment fragment, List<ExploreFragment.ExploreItem> items, int itemLayout) {
		this.context = context;
		this.items = items;
		this.itemLayout = itemLayout;
		this.fragment = fragment;
		// The thumbnail request size is 150 dp converted to pixels, used for both width and
		// height.
		int width = DensityUtil.dpToPx(context, 150);
		imageSize = new ResizeOptions(width, width);

		// Title size in dp is 13 on phones. On tablets it is 13 * 1.2 = 15.6, which the int cast
		// truncates to 15.
		textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			textSize = (int) (textSize*1.2f);
		}
	}
	
	// This method is used to get one item
	public ExploreFragment.ExploreItem getItem(int position) {
		return items.get(position);
	}
	
	// This method is used to get items
	public List<ExploreFragment.ExploreItem> getItems() {
		return items;
	}

	// This method is used to refresh an item
	public void refreshItem(ExploreFragment.ExploreItem item) {
	    // Does nothing when the list or item is null or the item is not found, and indexOf matches
	    // by equals. The item is passed as the change payload, but binding here ignores payloads,
	    // so the whole row is rebound.
	    if (items != null && item != null) {
	        int index = items.indexOf(item);
	        if (index >= 0) {
	            notifyItemChanged(index, item);
	        }
	    }
	}

	// This method is used to replace all items
	public void replaceItems(List<ExploreFragment.ExploreItem> newItems) {
		// The diff is taken while items still holds the old contents. Items is then refilled in
		// place, so the list object given to the constructor stays the one in use. Unlike
		// getItemCount, this needs items to be non-null.
		final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemDiffCallback(newItems, items));
		diffResult.dispatchUpdatesTo(this);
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

	// Return item view type
	@Override
	public int getItemViewType(int position) {
		// These numbers must match the branches in onCreateViewHolder, since onBindViewHolder
		// casts the holder by the same type strings.
		ExploreFragment.ExploreItem item = items.get(position);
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

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ExploreFragment.ExploreItem item = items.get(position);

		// Header rows have nothing to bind.
		if (item.type != null && item.type.equals("_HEADER")) {
			// Do nothing
		} else if (item.type != null && item.type.equals("_GROUP")) {
			final GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
			groupViewHolder.title.setText(item.title);
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			final SearchViewHolder searchViewHolder = (SearchViewHolder)holder;
			// In right-to-left layouts the clear icon goes on the left so it stays at the end of
			// the text.
			if (context.isRtl()) {
				searchViewHolder.searchText.setClearIconLocation(ClearableEditText.Location.LEFT);
			} else {
				searchViewHolder.searchText.setClearIconLocation(ClearableEditText.Location.RIGHT);
			}

			// This is set on every bind and replaces the listener left by the previous binding of
			// this recycled holder. Only the search action hides the keyboard and is consumed.
			// Other actions return false so default handling still runs.
			searchViewHolder.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchViewHolder.searchText.getWindowToken(), 0);
						ret = true;
					}
					return ret;
				}
			});

			// Clearing the text triggers no further action.
			searchViewHolder.searchText.setListener(new ClearableEditText.Listener() {
				@Override
				public void didClearText() {
				}
			});
		} else {
			// set the title, badge and thumbnail
			ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

			itemViewHolder.title.setText(item.title);

			if (context.themeManager.isDarkTheme()) {
				itemViewHolder.title.setTextColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.theme_dark_title));
			} else {
				itemViewHolder.title.setTextColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.theme_light_title));
			}

			// The size is given in dp units so it scales with screen density.
			itemViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				itemViewHolder.title.setTypeface(null, Typeface.BOLD);
			}

			// A selected item's check mark below takes the place of this badge.
			if (item.badgeText == null) {
				itemViewHolder.badge.hide(false);
			} else {
				itemViewHolder.badge.setBadgeText(item.badgeText);
			}

			// Both branches update the badge and the background, so a recycled row never keeps the
			// previous item's selection look.
			if (item.selected) {
				itemViewHolder.badge.setBadgeText("√");
				itemViewHolder.root.setBackgroundColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.home_item_background_selected));
			} else {
				itemViewHolder.badge.setBadgeText(item.badgeText);
				itemViewHolder.root.setBackgroundColor(context.getResources().getColor(com.speedysearch.phone.number.lookup.R.color.home_item_background));
			}

			List<ImageRequest> imageRequests = new ArrayList<>();

			if (item.imageUrls != null && item.imageUrls.size() > 0) {
				for (String url : item.imageUrls) {
					// A URL that fails to parse or build is logged and skipped, so the remaining
					// URLs are still requested.
					try {
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
						imageRequests.add(request);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}


			ImageRequest[] requests = imageRequests.toArray(new ImageRequest[imageRequests.size()]);
			// The requests keep the order of item.imageUrls.
			if (requests.length > 0) {
				DraweeController request = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
						.setAutoPlayAnimations(false).setOldController(itemViewHolder.thumb.getController()).build();
				itemViewHolder.thumb.setController(request);
				itemViewHolder.thumb.setVisibility(View.VISIBLE);
			} else {
				itemViewHolder.thumb.setVisibility(View.GONE);
			}
		}
	}

	// Inflate XML layout
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type numbers come from getItemViewType: 0 is the header, 2 a group, 3 search, and
		// anything else an item.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.home_list_header_footer, parent, false);
			return new HeaderViewHolder(view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.explore_home_list_group, parent, false);
			RecyclerView.ViewHolder viewHolder = new GroupViewHolder(view);
			View tagBar = view.findViewById(com.speedysearch.phone.number.lookup.R.id.group_title_tag);
			// The tag bar is tinted once when the holder is created, so a later primary color
			// change shows only on new holders.
			tagBar.setBackgroundColor(context.themeManager.getPrimaryColor());
			return viewHolder;
		} else if (viewType == 3) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.speedysearch.phone.number.lookup.R.layout.explore_home_list_search, parent, false);
			return new SearchViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
			ItemViewHolder viewHolder = new ItemViewHolder(view);
			// Theme badge colors are set after the holder constructor applied the resource colors,
			// so the theme values are the ones that remain.
			viewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
			viewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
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
	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		// Your holder should contain a member variable
		// for any view that will be set as you render a row
		public TextView title;

		// We also create a constructor that accepts the entire item row
		// and does the view lookups to find each subview
		public GroupViewHolder(View itemView) {
			// Stores the itemView in a public final member variable that can be used
			// to access the context from any ViewHolder instance.
			super(itemView);
			title = (TextView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.group_title);
		}
	}

	// Provide a direct reference to each the views within a data item
	// Used to cache the views within the item layout for fast access
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public CountBadge badge;
		public TextView title;
		public SimpleDraweeView thumb;
		public RelativeLayout root;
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
			root = (RelativeLayout)itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_root);
			title = (TextView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_title);
			subtitle = (TextView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_subtitle);
			thumb = (SimpleDraweeView) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb);
			thumbWrap = (LinearLayout) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.home_item_thumb_wrap);

			// The badge is attached to the thumbnail wrapper.
			badge = new CountBadgeView(itemView.getContext())
					.setBadgePadding(0, true)
					.setBadgeTextSize(17, true)
					.setBadgeTextColor(itemView.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_text_color))
					.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_bg_color))
					.setShowShadow(false)
					.setGravityOffset(0,0,true)
			.bindTarget(thumbWrap);

			// The same resource colors are set again on the built badge, and onCreateViewHolder
			// then replaces them with theme colors.
			badge.setBadgeTextColor(itemView.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_text_color));
			badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(com.speedysearch.phone.number.lookup.R.color.explore_badge_bg_color));
		}
	}

	// Provide a direct reference to each the views within a data item
	// Used to cache the views within the item layout for fast access
	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		// Your holder should contain a member variable
		// for any view that will be set as you render a row
		public ClearableEditText searchText;

		// We also create a constructor that accepts the entire item row
		// and does the view lookups to find each subview
		public SearchViewHolder(View itemView) {
			// Stores the itemView in a public final member variable that can be used
			// to access the context from any ViewHolder instance.
			super(itemView);
			searchText = (ClearableEditText) itemView.findViewById(com.speedysearch.phone.number.lookup.R.id.search_edittext);
		}
	}
}
