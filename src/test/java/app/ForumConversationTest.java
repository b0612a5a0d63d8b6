/*
 * Checks the conversation list, opened in MainActivity by the "Screen" extra. A guest is told to
 * sign in. A member sees conversations with the newest date first, opens one in a dialog, writes a
 * new one, and pages through more rows. A member with none sees the placeholder. Signing in goes
 * straight through the app's managers, not the sign-in screen.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.speedysearch.phone.number.lookup.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import forumserver.ForumServer;

import util.DateUtils;

/** The conversation list. */
public class ForumConversationTest extends ForumAppTest {

    public void open() {
        launch(new Intent(driver.app, MainActivity.class).putExtra("Screen", "ForumConversation"));
    }

    @Test
    public void guestIsToldToSignInAndNewConversationGoesToSignIn() {
        open();
        assertEquals("Please sign in first", AppDriver.toast());
        assertTrue(driver.texts().contains("Nothing here yet"));
        driver.menu("New conversation");
        // The menu only starts the sign-in screen; the test reads the started intent without
        // entering it.
        assertEquals(ForumSignInActivity.class.getName(), driver.started().getComponent().getClassName());

        // The up arrow is found by its content description. With MainActivity alone on the stack,
        // clicking it finishes the activity.
        ArrayList<View> up = new ArrayList<>();
        ((MainActivity) driver.activity()).toolbar.findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(driver.activity().isFinishing());
    }

    @Test
    public void memberSeesConversationsOpensOneAndStartsANewOneThatReloadsTheList() throws Exception {
        signIn("alice", "secret");
        open();
        // Each row gives a subject, a user name and a short date.
        assertEquals(Arrays.asList("Lunch on Friday?", "bob", "11/28/26", "About your post in Hardware", "carol",
                "11/20/26", "Meetup planning", "alice", "11/2/26", "Forums", "(Navigate up)"), driver.texts());

        driver.tap("About your post in Hardware");
        // A tapped row opens in a dialog, not in a new screen, and tapping "OK" closes it.
        assertEquals(Arrays.asList("About your post in Hardware", "11/20/26", "OK"), AppDriver.dialogTexts());
        driver.tap("OK");

        driver.menu("New conversation");
        Intent compose = driver.started();
        assertEquals(ForumNewConversationActivity.class.getName(), compose.getComponent().getClassName());
        driver.follow(compose);
        driver.type("To (user name)", "nobody");
        driver.type("Subject", "Board games");
        // An unknown recipient keeps the compose screen open with a toast. With a known one the
        // screen finishes, and afterAction hands its result back, so MainActivity is on top again
        // with the new conversation first.
        driver.tap("Send");
        assertEquals("There is no user named nobody", AppDriver.toast());
        driver.type("To (user name)", "dave");
        driver.tap("Send");
        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals(Arrays.asList("Board games", "alice",
                DateUtils.formatTime(driver.app, driver.server.conversations.get(4).time, null)), driver.texts().subList(0, 3));
        assertTrue(driver.texts().contains("Meetup planning"));
    }

    @Test
    public void aRefreshPagesOnAgainAndTheLoadingRowTakesNoTaps() throws Exception {
        signIn("alice", "secret");
        // These 22 notes plus the 3 alice already has make 25. The first page holds 20, and
        // scrolling to the end loads the other 5.
        for (int i = 0; i < 22; i++) {
            ForumServer.Conversation note = new ForumServer.Conversation();
            note.id = "n" + i;
            note.subject = "Note " + i;
            note.authorId = "2";
            note.participants = Arrays.asList("1", "2");
            note.time = new Date(i * 60000L);
            driver.server.conversations.add(note);
        }
        open();
        ListView list = driver.activity().findViewById(R.id.list);
        driver.scrollToEnd(R.id.list);
        // The list's adapter is wrapped to hold its extra rows, so the count is read from the
        // wrapped adapter.
        assertEquals(25, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        // Refresh drops back to the first page of 20. tapLoadingRow then taps the loading row
        // while holding the server's lock. The list still fills to 25, and the tap opens no
        // dialog.
        driver.menu("Refresh");
        assertEquals(20, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        driver.tapLoadingRow(R.id.list);
        assertEquals(25, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertNull(AppDriver.dialogTexts());
    }

    @Test
    public void memberWithoutConversationsSeesTheEmptyView() {
        signIn("carol", "carol123");
        // Removing every conversation whose participants include "3" leaves the signed-in carol
        // with none, so only the placeholder text shows.
        driver.server.conversations.removeIf(c -> c.participants.contains("3"));
        open();
        assertEquals(Arrays.asList("Nothing here yet", "Forums", "(Navigate up)"), driver.texts());
    }
}
