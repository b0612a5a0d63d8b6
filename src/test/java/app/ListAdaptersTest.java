/*
 * Checks each list adapter by showing it in a RecyclerView through ListsExample and comparing each
 * laid-out row's texts and states, as rowTexts reports them, with expected lists. The list field
 * holds the RecyclerView shown last, and holder and row read from it by adapter position, so a
 * test reassigns list before it reads new rows. Removing, replacing or updating items is followed
 * by AppDriver.settle before rows are read again. Thumbnail shape comes from the app's shared
 * preferences, which the card test sets before it builds its adapter.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.MediaListFragment;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.speedysearch.phone.number.lookup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.list.CardListAdapter;
import app.list.FileListAdapter;
import app.list.HomeListAdapter;
import app.list.HomeListAdapter2;
import app.list.HomeListAdapter3;
import app.list.MediaListAdapter;
import util.DateUtils;
import util.FileCache;

/** Each list adapter in a RecyclerView, through the README example's helpers. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * The Robolectric application, cast to the app's context type so that settings, themeManager
     * and getThumbnailUrl can be reached.
     */
    public final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    public RecyclerView list;

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no laid-out row, so this
     * throws a NullPointerException there.
     */
    public View holder(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public List<String> row(int position) {
        return ListsExample.rowTexts(holder(position));
    }

    /**
     * Expected images entry for a home item: homeItems gives each item two addresses built from
     * its title, listed in that order, for example Travel-1.jpg then Travel-2.jpg.
     */
    public static String images(String title) {
        return "(images https://images.example.org/" + title + "-1.jpg > https://images.example.org/" + title + "-2.jpg)";
    }

    @Test
    public void cardListShowsBadgesRoundsThumbnailsBySettingAndRemovesAndReplacesItems() throws Exception {
        // Shape 1 makes the thumbnail a circle with an overlay in the card background colour;
        // shape 0, set at the end of this test, gives rounded corners with radius 10.
        app.settings.preferences.edit().putInt("thumbnail_shape", 1).commit();
        CardListAdapter adapter = (CardListAdapter) ListsExample.adapter("card", Arrays.asList("header", "Travel:3", "Food"));
        // With stable ids on, getItemId matters: the header has a null id and gives NO_ID at
        // position 0, while Food keeps the id 2 that it got from its place in the input.
        adapter.setHasStableIds(true);
        list = ListsExample.show(adapter);
        // The header row shows no text; Travel:3 shows a badge of 3, and Food, with no second
        // field, shows none.
        assertEquals(Arrays.asList(), row(0));
        assertEquals(Arrays.asList("Travel", images("Travel"), "(badge 3)"), row(1));
        assertEquals(Arrays.asList("Food", images("Food")), row(2));
        RoundingParams rounding = ((SimpleDraweeView) holder(1).findViewById(R.id.home_item_thumb)).getHierarchy().getRoundingParams();
        assertTrue(rounding.getRoundAsCircle());
        assertEquals(app.getColor(R.color.card_background_light), rounding.getOverlayColor());
        assertEquals(RecyclerView.NO_ID, adapter.getItemId(0));
        assertEquals(2L, adapter.getItemId(2));

        // Removing Travel leaves two children, header and Food, and Food moves up to position 1.
        adapter.removeItem(adapter.getItem(1));
        AppDriver.settle();
        assertEquals(2, list.getChildCount());
        assertEquals("Food", row(1).get(0));

        // replaceItems swaps the whole list; the header now sits at position 2, and its expected
        // id there is -2, not NO_ID.
        adapter.replaceItems(ListsExample.homeItems(Arrays.asList("Music", "Books", "header"), HomeFragment.HomeItem.class));
        AppDriver.settle();
        assertEquals(Arrays.asList("Music", images("Music")), row(0));
        assertEquals("Books", row(1).get(0));
        assertEquals(-2L, adapter.getItemId(2));

        // An empty item list yields no rows, and a null list counts as zero items instead of
        // failing.
        assertEquals(0, ListsExample.show(ListsExample.adapter("card", Arrays.asList())).getChildCount());
        assertEquals(0, new CardListAdapter(app, null, R.layout.home_item, false).getItemCount());

        app.settings.preferences.edit().putInt("thumbnail_shape", 0).commit();
        list = ListsExample.show(ListsExample.adapter("card", Arrays.asList("Travel")));
        rounding = ((SimpleDraweeView) holder(0).findViewById(R.id.home_item_thumb)).getHierarchy().getRoundingParams();
        assertFalse(rounding.getRoundAsCircle());
        assertEquals(10f, rounding.getCornersRadii()[0], 0.01);
    }

    @Test
    public void exploreAndHomeListsShowGroupsSearchAndSelectionAndRebindChangedItems() throws Exception {
        // In the explore adapter a group row shows its title on a tag coloured with the theme's
        // primary colour, and a search row shows an empty search field.
        HomeListAdapter2 explore = (HomeListAdapter2) ListsExample.adapter("explore",
                Arrays.asList("header", "group:Today", "search", "Travel:3", "*Food"));
        list = ListsExample.show(explore);
        assertEquals(Arrays.asList("Today"), row(1));
        assertEquals(app.themeManager.getPrimaryColor(),
                ((android.graphics.drawable.ColorDrawable) holder(1).findViewById(R.id.group_title_tag).getBackground()).getColor());
        assertEquals(Arrays.asList("[Search: ]"), row(2));
        assertEquals(Arrays.asList("Travel", "(background #FFFFFF)", images("Travel"), "(badge 3)"), row(3));
        // A selected item, marked by the leading star, gets a light blue background and a check
        // mark badge in place of a count.
        assertEquals(Arrays.asList("Food", "(background #BBDEFB)", images("Food"), "(badge √)"), row(4));
        // Changing a title in place and calling refreshItem rebinds that row with the new text.
        explore.getItem(3).title = "Trips";
        explore.refreshItem(explore.getItem(3));
        AppDriver.settle();
        assertEquals("Trips", row(3).get(0));

        HomeListAdapter3 home = (HomeListAdapter3) ListsExample.adapter("home", Arrays.asList("group:Today", "Travel", "*Food"));
        list = ListsExample.show(home);
        assertEquals(Arrays.asList("Today"), row(0));
        assertEquals(Arrays.asList("Travel", "(background #FFFFFF)", images("Travel")), row(1));
        assertEquals(Arrays.asList("Food", "(background #BBDEFB)", images("Food"), "(badge √)"), row(2));
        // setItems replaces the data with one selected item; clearing selected and calling
        // updateItem must restore the white background and drop the check mark badge.
        home.setItems(ListsExample.homeItems(Arrays.asList("*Music"), MediaListFragment.HomeItem.class));
        AppDriver.settle();
        assertEquals(1, list.getChildCount());
        home.getItem(0).selected = false;
        home.updateItem(home.getItem(0));
        AppDriver.settle();
        assertEquals(Arrays.asList("Music", "(background #FFFFFF)", images("Music")), row(0));
    }

    /** Binds the row shown at one position to the item at another, as recycling does. */
    public List<String> rebind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int from, int to) {
        // Calls onBindViewHolder directly on a holder already bound to another item, with no
        // layout pass, so any view state the adapter does not reset on bind stays visible in the
        // result.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        adapter.onBindViewHolder(holder, to);
        return ListsExample.rowTexts(holder.itemView);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReboundRowShowsNoneOfThePreviousItemsThumbnailBadgeOrTint() throws Exception {
        HomeListAdapter browse = (HomeListAdapter) ListsExample.adapter("browse", Arrays.asList("Travel:3", "Food"));
        // Food has no thumbnails, so after Travel's row is rebound to it the row must end at the
        // background entry, with no image or badge left over from Travel.
        browse.getItem(1).thumbnailUrls = null;
        list = ListsExample.show(browse);
        assertEquals(Arrays.asList("Travel", "(background #FFFFFF)", images("Travel"), "(badge 3)"), row(0));
        assertEquals(Arrays.asList("Food", "(background #FFFFFF)"), rebind((RecyclerView.Adapter) browse, 0, 1));

        HomeListAdapter2 explore = (HomeListAdapter2) ListsExample.adapter("explore", Arrays.asList("Travel", "Food"));
        explore.getItem(1).imageUrls = null;
        list = ListsExample.show(explore);
        assertEquals(Arrays.asList("Food", "(background #FFFFFF)"), rebind((RecyclerView.Adapter) explore, 0, 1));

        HomeListAdapter3 home = (HomeListAdapter3) ListsExample.adapter("home", Arrays.asList("Travel", "Food"));
        home.getItem(1).imageUrls = null;
        list = ListsExample.show(home);
        assertEquals(Arrays.asList("Food", "(background #FFFFFF)"), rebind((RecyclerView.Adapter) home, 0, 1));

        FileListAdapter files = (FileListAdapter) ListsExample.adapter("files", Arrays.asList("notes.txt:1", "song.mp3:1"));
        list = ListsExample.show(files);
        // Rebinding the text-file row to the audio file must switch to the audio icon and leave
        // the icon with no colour filter.
        assertEquals("(icon ic_audio)", rebind((RecyclerView.Adapter) files, 0, 1).get(3));
        assertNull(((ImageView) holder(0).findViewById(R.id.icon)).getColorFilter());
    }

    @Test
    public void fileListShowsSizesAndIconsByTypeReportsMenuClicksAndRemovesFiles() throws Exception {
        FileListAdapter adapter = (FileListAdapter) ListsExample.adapter("files",
                Arrays.asList("notes.txt:1024", "photo.png:2048", "movie.mp4:1572864", "song.mp3:4096", "README:10"));
        list = ListsExample.show(adapter);
        // All files are created in the same loop, so one formatted date taken from the first file
        // is expected on every row.
        String date = DateUtils.formatDate(app, new Date(adapter.getFile(0).lastModified()), null);
        // 1024 bytes stays as 1024 B, 2048 becomes 2 KB, and 1572864, which is 1.5 times 1048576,
        // becomes 1.5 MB; images and videos preview the file by its file URI, mp3 shows an audio
        // icon and other files a generic one.
        assertEquals(Arrays.asList("notes.txt", date, "1024 B", "(icon ic_insert_drive_file_grey600_24dp)",
                "(icon ic_menu_more)"), row(0));
        assertEquals(Arrays.asList("photo.png", date, "2 KB", "(images " + Uri.fromFile(adapter.getFile(1)) + ")",
                "(icon ic_menu_more)"), row(1));
        assertEquals("1.5 MB", row(2).get(2));
        assertEquals("(images " + Uri.fromFile(adapter.getFile(2)) + ")", row(2).get(3));
        assertEquals("(icon ic_audio)", row(3).get(3));
        assertEquals(Arrays.asList("README", date, "10 B", "(icon ic_insert_drive_file_grey600_24dp)",
                "(icon ic_menu_more)"), row(4));

        // A one-element array lets the lambda record the clicked position; after file 0 is
        // removed, the row now at position 1 reports 1, so the listener gets the current position.
        int[] clicked = {-1};
        adapter.setListener((position, view) -> clicked[0] = position);
        holder(2).findViewById(R.id.context).performClick();
        assertEquals(2, clicked[0]);
        adapter.removeFile(adapter.getFile(0));
        AppDriver.settle();
        assertEquals("photo.png", row(0).get(0));
        holder(1).findViewById(R.id.context).performClick();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void mediaListsShowHeadersNamesCountsAndDurationsAndTryImagesInOrder() throws Exception {
        // A header entry shows only its title; a folder row shows its name and then its item
        // count.
        list = ListsExample.show(ListsExample.adapter("folders", Arrays.asList("header:Camera", "folder:DCIM:12")));
        assertEquals(Arrays.asList("Camera"), row(0));
        assertEquals("DCIM", row(1).get(0));
        assertEquals("12", row(1).get(1));

        MediaListAdapter media = (MediaListAdapter) ListsExample.adapter("media",
                Arrays.asList("header:Videos", "video:Trip.mp4:65000"));
        // The thumbnail address is set before show; the controller then tries the local file, this
        // address and the address the app derives from the file name, in that order; 65000 ms
        // shows as 1:05.
        MediaStoreItem trip = media.getItem(1);
        trip.thumbnailUrl = "https://images.example.org/trip.jpg";
        list = ListsExample.show(media);
        assertEquals(Arrays.asList("Videos"), row(0));
        assertEquals(Arrays.asList("Trip.mp4", "1:05", "(images " + Uri.fromFile(new File(trip.path))
                + " > https://images.example.org/trip.jpg > " + app.getThumbnailUrl("Trip.mp4") + ")"), row(1));

        // 3725000 ms is 3725 s, which is one hour, two minutes and five seconds, shown as 1:02:05;
        // the info area is shown for the video cell, while the info and file name are hidden for
        // the image cell.
        list = ListsExample.show(ListsExample.adapter("media2", Arrays.asList("video:Trip.mp4:3725000", "image:Sea.jpg")));
        assertEquals("1:02:05", row(0).get(0));
        assertEquals(View.VISIBLE, holder(0).findViewById(R.id.media_info).getVisibility());
        assertEquals(View.GONE, holder(1).findViewById(R.id.media_info).getVisibility());
        assertEquals(View.GONE, holder(1).findViewById(R.id.media_file_name).getVisibility());
    }

    @Test
    public void aLoadedLocalImageIsPutInTheFileCache() throws Exception {
        MediaListAdapter media = (MediaListAdapter) ListsExample.adapter("media", Arrays.asList("image:Sea.jpg"));
        File file = new File(media.getItem(0).path);
        // mediaItems only builds a path, so a real 4 by 4 PNG is written there for the image
        // pipeline to decode.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(file));
        list = ListsExample.show(media);
        assertFalse(FileCache.isCached(Uri.fromFile(file)));
        ((SimpleDraweeView) holder(0).findViewById(R.id.media_file_image)).getController().onAttach();
        for (int i = 0; i < 100 && !FileCache.isCached(Uri.fromFile(file)); i++) {
            Thread.sleep(20);
            AppDriver.settle();
        }
        assertTrue(FileCache.isCached(Uri.fromFile(file)));
    }
}
