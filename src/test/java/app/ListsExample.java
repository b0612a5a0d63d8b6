/*
 * Builds any of the app's list adapters from short text entries, shows it in a RecyclerView inside
 * a Robolectric activity and turns each laid-out row into a list of strings. adapter picks the
 * adapter by name and feeds it items from homeItems or mediaItems, or real temporary files. show
 * lays the list out, and rowTexts and states walk a row's views for texts, background colour,
 * badges, image requests and resource icons. ListAdaptersTest reuses these helpers, and the show
 * test prints the rows for the adapter and input given as system properties.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.fragment.ExploreFragment;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.MediaListFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.speedysearch.phone.number.lookup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.forum.ForumBrowseFragment;
import app.list.CardListAdapter;
import app.list.FileListAdapter;
import app.list.HomeListAdapter;
import app.list.HomeListAdapter2;
import app.list.HomeListAdapter3;
import app.list.MediaFolderAdapter;
import app.list.MediaListAdapter;
import app.list.MediaListAdapter2;
import badge.CountBadgeView;

/**
 * The README's example: shows one list adapter in a RecyclerView and prints each row's texts and
 * states. System properties: adapter (card, browse, explore, home, files, folders, media, media2)
 * and input, entries split by ";":
 * home lists: header, group:TITLE, search, TITLE, TITLE:BADGE, *TITLE (selected), each item with
 * two image addresses made from its title;
 * files: NAME:SIZE IN BYTES; media lists: header:TITLE, video:NAME:MILLISECONDS, image:NAME,
 * folder:NAME:COUNT.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsExample {

    @Test
    public void show() throws Exception {
        String adapter = System.getProperty("adapter", "card");
        // With no system properties this prints a card adapter holding a header, Travel with badge
        // 3, a selected Food, and Music.
        List<String> input = Arrays.asList(System.getProperty("input", "header;Travel:3;*Food;Music").split(";"));
        RecyclerView list = show(adapter(adapter, input));
        System.out.println("\n== " + adapter + " adapter, " + list.getAdapter().getItemCount() + " rows");
        // Only rows laid out as children are printed, so with a long input the count above can
        // exceed the number of rows listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + String.join(" | ", rowTexts(list.getChildAt(i))));
        }
    }

    public static RecyclerView.Adapter<?> adapter(String name, List<String> input) throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Each case pairs an adapter with its item type and row layout; an unknown name throws
        // instead of returning null.
        switch (name) {
            case "card":
                return new CardListAdapter(app, homeItems(input, HomeFragment.HomeItem.class), R.layout.home_item, false);
            case "browse":
                return new HomeListAdapter(app, new ForumBrowseFragment(),
                        homeItems(input, ForumBrowseFragment.HomeItem.class), R.layout.home_item, false, false);
            case "explore":
                return new HomeListAdapter2(app, new ExploreFragment(),
                        homeItems(input, ExploreFragment.ExploreItem.class), R.layout.home_item);
            case "home":
                return new HomeListAdapter3(app, homeItems(input, MediaListFragment.HomeItem.class), R.layout.home_item);
            case "files":
                List<File> files = new ArrayList<>();
                // Files go in a fresh temporary directory and are sized by setLength, so the size
                // shown comes from the file on disk, for example notes.txt:1024 gives a 1024-byte
                // file; try-with-resources closes each one.
                File dir = Files.createTempDirectory("files").toFile();
                for (String entry : input) {
                    String[] f = entry.split(":");
                    files.add(new File(dir, f[0]));
                    try (RandomAccessFile file = new RandomAccessFile(files.get(files.size() - 1), "rw")) {
                        file.setLength(Long.parseLong(f[1]));
                    }
                }
                return new FileListAdapter(app, files, R.layout.file_item);
            case "folders":
                return new MediaFolderAdapter(app, mediaItems(input), R.layout.media_folder_item);
            case "media":
                return new MediaListAdapter(app, mediaItems(input), R.layout.media_list_item);
            case "media2":
                return new MediaListAdapter2(app, mediaItems(input), R.layout.media_grid_item);
            default:
                throw new IllegalArgumentException("unknown adapter " + name);
        }
    }

    /** Home items of any of the four item types, from their shared field names. */
    public static <T> List<T> homeItems(List<String> input, Class<T> type) throws Exception {
        List<T> items = new ArrayList<>();
        for (String entry : input) {
            // Items are built by reflection, so each item type needs an accessible no-argument
            // constructor.
            T item = type.getDeclaredConstructor().newInstance();
            String[] f = entry.split(":");
            // The title is the first field when there are two or more fields and the entry is not
            // a group, otherwise it is the last field, with the star removed: Travel:3 gives
            // Travel, group:Today gives Today, *Food gives Food. Header, group and search entries
            // then get a type such as _GROUP; headers get a null id and others their list index;
            // the badge is the second field.
            String title = f[f.length > 1 && !f[0].equals("group") ? 0 : f.length - 1].replace("*", "");
            set(item, "type", f[0].equals("header") || f[0].equals("group") || f[0].equals("search")
                    ? "_" + f[0].toUpperCase() : null);
            set(item, "isHeader", f[0].equals("header"));
            set(item, "id", f[0].equals("header") ? null : (long) items.size());
            set(item, "title", title);
            set(item, "badgeText", f.length > 1 && !f[0].equals("group") ? f[1] : null);
            set(item, "selected", entry.startsWith("*"));
            // imageUrls and thumbnailUrls get the same two addresses, so each item type shows
            // images whichever field it reads.
            List<String> images = Arrays.asList("https://images.example.org/" + title + "-1.jpg",
                    "https://images.example.org/" + title + "-2.jpg");
            set(item, "imageUrls", images);
            set(item, "thumbnailUrls", images);
            items.add(item);
        }
        return items;
    }

    public static void set(Object item, String field, Object value) throws Exception {
        try {
            // getField finds only public fields, inherited ones included; a missing field is
            // skipped so one builder can fill item types that lack some of these fields.
            item.getClass().getField(field).set(item, value);
        } catch (NoSuchFieldException ex) {
            // not a field of this item type
        }
    }

    public static List<MediaStoreItem> mediaItems(List<String> input) throws Exception {
        List<MediaStoreItem> items = new ArrayList<>();
        File dir = Files.createTempDirectory("media").toFile();
        for (String entry : input) {
            String[] f = entry.split(":");
            MediaStoreItem item = new MediaStoreItem();
            // Headers get view type 0 and every other entry 1; the path points into a new
            // temporary directory without creating the file, and only video and folder entries
            // read a third field, so image:Sea.jpg needs just two.
            item.viewType = f[0].equals("header") ? 0 : 1;
            item.name = f[1];
            item.path = new File(dir, f[1]).getPath();
            item.mediaType = f[0].equals("video") ? "Local.Video" : "Local.Image";
            item.duration = f[0].equals("video") ? Long.parseLong(f[2]) : 0;
            item.count = f[0].equals("folder") ? Integer.parseInt(f[2]) : 0;
            items.add(item);
        }
        return items;
    }

    /** The adapter's rows in a RecyclerView in an activity, laid out. */
    public static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        // setup takes the activity through creation to resumed, and setting the RecyclerView as
        // content lets it lay out its rows before settle.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        AppDriver.settle();
        return list;
    }

    /** A row's shown texts, then its badge, background, icon and image requests. */
    public static List<String> rowTexts(View row) {
        List<String> texts = new ArrayList<>();
        AppDriver.collect(row, texts);
        if (row.getBackground() instanceof ColorDrawable) {
            // Only a plain colour background is reported, with alpha masked off: 0xFFBBDEFB prints
            // as #BBDEFB.
            texts.add(String.format("(background #%06X)", 0xFFFFFF & ((ColorDrawable) row.getBackground()).getColor()));
        }
        states(row, texts);
        return texts;
    }

    public static void states(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, and returning here also
        // skips all descendants, so hidden badges, images and icons are never listed.
        if (!view.isShown()) {
            return;
        }
        // At most one entry per view, checked in this order; SimpleDraweeView is itself an
        // ImageView and is matched first. An icon is reported by the resource entry name of the id
        // that Robolectric's shadow recorded when the drawable was created.
        if (view instanceof CountBadgeView) {
            texts.add("(badge " + ((CountBadgeView) view).badgeText + ")");
        } else if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() != null) {
            texts.add("(images " + String.join(" > ", imageUris((SimpleDraweeView) view)) + ")");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0) {
            texts.add("(icon " + view.getResources().getResourceEntryName(
                    shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                states(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The addresses the view's image controller asks for, in its order of trying them. */
    public static List<String> imageUris(SimpleDraweeView view) {
        List<String> uris = new ArrayList<>();
        // Addresses are read from the controller's text form by matching each uri= value up to the
        // next comma or closing brace, kept in the order they appear.
        Matcher uri = Pattern.compile("uri=([^,}]+)").matcher(view.getController().toString());
        while (uri.find()) {
            uris.add(uri.group(1));
        }
        return uris;
    }
}
