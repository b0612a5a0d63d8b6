/*
 * Drives the forum topic list through the ForumAppTest helpers and the app driver, and checks what
 * the list shows for each TopicListMode. Each test opens a list, either with topics or with a
 * MainActivity intent that carries the mode and its argument as extras. It then reads the shown
 * titles along with the fragment's adapter, hasMore, page, listView and swipeRefresh state. Paging
 * is driven by scrolling to the end or tapping the loading row, and reloading by the Refresh menu
 * item and a pull gesture. The ForumServer held by the driver is edited mid-test so that a reload
 * can be told apart from rows already shown.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.context.AppTypes.TopicListMode;
import com.speedysearch.phone.number.lookup.R;

import org.junit.Test;

import app.forum.ForumTopicFragment;
import forumserver.ForumServer;

/** Topic lists in every mode, paging, the empty view, errors and refreshing. */
public class ForumTopicListTest extends ForumAppTest {

    @Test
    public void browsePutsAnnouncementsAndPinnedFirstOnPageZeroThenPagesOnScrollToTheEnd() throws Exception {
        // Page zero of this board holds 23 rows and more pages remain; announcements and pinned
        // topics lead it, so only the start of the order is checked.
        topics(TopicListMode.Browse, "21");
        ForumTopicFragment list = topicList();
        assertTrue(titles().startsWith("The board moves to a new server, Read this before posting, "
                + "Introduce yourself here, Welcome thread for new members, Favourite books this year"));
        assertEquals(23, list.adapter.getCount());
        assertTrue(list.hasMore);

        // Scrolling to the end fetches the next page, and 26 minus 23 leaves 3 more rows; after
        // that hasMore is false and no footer row is left.
        driver.scrollToEnd(R.id.list);
        assertEquals(26, list.adapter.getCount());
        assertTrue(titles().endsWith("Winter sports, Old video games, Spam that was removed"));
        assertFalse(list.hasMore);
        assertEquals(0, list.listView.getFooterViewsCount());

        // Refresh drops the appended page and reloads page zero, giving 23 rows again; tapping the
        // loading row then loads the same next page as a scroll does and starts no activity.
        driver.menu("Refresh");
        assertEquals(23, list.adapter.getCount());
        driver.tapLoadingRow(R.id.list);
        assertEquals(26, list.adapter.getCount());
        assertNull(driver.started());

        driver.scrollToEnd(R.id.list);
        // A deleted topic stays in the list but is drawn with the strike-through paint flag.
        TextView deleted = (TextView) driver.find("Spam that was removed");
        assertTrue((deleted.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(titles().contains("Old pinned topic"));
    }

    @Test
    public void everyModeListsItsOwnTopics() {
        // Signing in comes first, and the same account is used for every mode opened after it.
        signIn("alice", "secret");
        topics(TopicListMode.Subscribed, null);
        assertEquals("General Discussion, Phones, Welcome thread for new members, Weekend plans, "
                + "New rules for signatures", titles());
        // The subscribed marker is a separate text placed after the title it belongs to, hence the
        // index comparison rather than an exact match.
        assertTrue(driver.texts().indexOf("(subscribed)") > driver.texts().indexOf("Welcome thread for new members"));

        topics(TopicListMode.Unread, null);
        assertEquals("Introduce yourself here, Welcome thread for new members, Which phone has the best camera?, "
                + "Weekend plans, New rules for signatures, Photography tips for beginners", titles());

        topics(TopicListMode.Timeline, null);
        assertTrue(titles().startsWith("The board moves to a new server, Introduce yourself here, Welcome thread"));

        topics(TopicListMode.Participated, null);
        assertTrue(titles().startsWith("The board moves to a new server, Introduce yourself here, "
                + "Welcome thread for new members, Which phone has the best camera?, Favourite books this year"));
        assertFalse(titles().contains("Weekend plans"));

        // StartedBy, RepliedBy and Search take their argument from intent extras; this user has
        // two topics, and the list reports no further page.
        launch(new Intent(driver.app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", TopicListMode.StartedBy)
                .putExtra("ARG_USER_NAME", "dave"));
        assertEquals("Post a picture of your desk, Spam that was removed", titles());
        assertFalse(topicList().hasMore);

        launch(new Intent(driver.app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", TopicListMode.RepliedBy)
                .putExtra("ARG_USER_NAME", "dave"));
        assertEquals("Jokes thread", titles());

        // The query is upper case while the matching title is lower case, so the search is
        // expected to ignore case.
        launch(new Intent(driver.app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", TopicListMode.Search)
                .putExtra("ARG_SEARCH_QUERY", "PHONE"));
        assertEquals("Which phone has the best camera?", titles());
    }

    @Test
    public void emptyForumShowsTheEmptyViewAndFailuresSayWhy() {
        topics(TopicListMode.Browse, "222");
        assertEquals(View.VISIBLE, driver.find("Nothing here yet").getVisibility());
        assertEquals(View.GONE, topicList().listView.getVisibility());

        // No signIn precedes this subscribed list; the test expects a generic failure toast while
        // the empty view stays in place.
        topics(TopicListMode.Subscribed, null);
        assertEquals("Something went wrong. Please try again.", AppDriver.toast());
        assertTrue(driver.texts().contains("Nothing here yet"));

        // An unknown user name yields its own toast message rather than the generic one.
        launch(new Intent(driver.app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", TopicListMode.StartedBy)
                .putExtra("ARG_USER_NAME", "nobody"));
        assertEquals("There is no such user", AppDriver.toast());
        assertTrue(driver.texts().contains("Nothing here yet"));
    }

    @Test
    public void menuRefreshAndPullToRefreshReloadFromTheFirstPage() throws Exception {
        signIn("alice", "secret");
        topics(TopicListMode.Subscribed, null);
        driver.scrollToEnd(R.id.list);
        ForumServer server = driver.server;
        // The subscription is added on the server after the list was scrolled, so the new title
        // appearing at the end shows that Refresh fetched fresh data and reset page to zero.
        server.subscriptions.add("1 topic 702");

        driver.menu("Refresh");
        assertEquals("General Discussion, Phones, Welcome thread for new members, Weekend plans, "
                + "New rules for signatures, Jokes thread", titles());
        assertEquals(0, topicList().page);

        // Removing a subscription and pulling must drop that topic and leave the swipe indicator
        // stopped once the reload ends.
        server.subscriptions.remove("1 topic 101");
        driver.pull();
        assertEquals("General Discussion, Phones, Weekend plans, New rules for signatures, Jokes thread", titles());
        assertFalse(topicList().swipeRefresh.isRefreshing());
    }
}
