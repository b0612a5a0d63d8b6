/*
 * Checks the forum list: its categories and forums as shown, tapping down through a sub-forum list
 * into a forum's topics and back out, and searching forum names and clearing the box with its
 * icon. Each test launches MainActivity with no extras, which opens on the forum list.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.appyet.activity.MainActivity;
import com.appyet.view.ClearableEditText;

import org.junit.Test;

import java.util.Arrays;

/** Browsing and searching the forums. */
public class ForumBrowseTest extends ForumAppTest {

    @Test
    public void listsCategoriesWithTheirForumsThenOpensSubForumsTopicsAndGoesBack() throws Exception {
        launch(new Intent(driver.app, MainActivity.class));
        // texts() goes in layout order. The empty search box comes first as "[Search: ]", each
        // forum name is followed by its description, and "Forums" ends the list.
        assertEquals(Arrays.asList("[Search: ]", "News & Announcements", "Site News",
                "Changes to the site and its rules", "Events", "Meetups and online events", "Community",
                "General Discussion", "Anything that fits nowhere else", "Hardware", "Devices of every kind",
                "Off Topic", "Everything else", "Forums"), driver.texts());

        driver.tap("Hardware");
        assertEquals(Arrays.asList("[Search: ]", "Phones", "Smartphones and their apps", "Laptops",
                "Notebooks and accessories", "Forums"), driver.texts());
        driver.tap("Phones");
        assertTrue(driver.texts().contains("Which phone has the best camera?"));

        // The first two backs leave the topic list and the sub-forum list; the third finishes the
        // activity.
        driver.back();
        driver.back();
        assertTrue(driver.texts().contains("Off Topic"));
        driver.back();
        assertTrue(driver.activity().isFinishing());
    }

    @Test
    public void searchNarrowsForumsByNameAndClearingShowsAllAgain() throws Exception {
        launch(new Intent(driver.app, MainActivity.class));
        // The upper-case term still finds "Off Topic", so matching ignores case. Two category
        // headers stay, while the other forums and descriptions drop out.
        driver.search("TOPIC");
        assertEquals(Arrays.asList("[Search: TOPIC]", "News & Announcements", "Community", "Off Topic",
                "Everything else", "Forums"), driver.texts());

        ClearableEditText box = (ClearableEditText) driver.find("Search");
        // onIcon lies one pixel inside the right padding, where the clear icon sits. A release at
        // the middle of the box leaves the text, while one on the icon is consumed and empties it.
        // settle lets the full list come back.
        float onIcon = box.getWidth() - box.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.getWidth() / 2f, 5, 0));
        assertEquals("TOPIC", box.getText().toString());
        assertTrue(box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, onIcon, 5, 0)));
        AppDriver.settle();
        assertEquals("", box.getText().toString());
        assertTrue(driver.texts().contains("General Discussion"));
    }
}
