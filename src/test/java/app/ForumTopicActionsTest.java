/*
 * Checks the topic list's actions in MainActivity. The new-topic button sends a guest through
 * sign-in and a member to the compose screen. The long-press menu shares and subscribes, topic and
 * forum rows open pages or lists, search opens its own screen, and scrolling hides the button,
 * toolbar and banner. Screens the app starts are read with driver.started() and entered only
 * through driver.follow(). When a followed screen finishes, its result goes back to the list,
 * which then reloads.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.AppTypes.TopicListMode;
import com.github.clans.fab.FloatingActionButton;
import com.speedysearch.phone.number.lookup.R;

import org.junit.Test;

import java.util.Arrays;

/** New topics, the topic context menu, opening rows, search and scrolling. */
public class ForumTopicActionsTest extends ForumAppTest {

    @Test
    public void guestSignsInFirstThenMemberPostsANewTopicAndTheListReloads() throws Exception {
        topics(TopicListMode.Browse, "11");
        // The floating button is clicked directly. As a guest, this starts the sign-in screen
        // instead of the compose screen.
        driver.activity().findViewById(R.id.float_action_button).performClick();
        Intent signIn = driver.started();
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        driver.follow(signIn);
        driver.type("User name", "alice");
        driver.tap("Sign in");
        // An empty password is marked on the field itself. A wrong one comes back as a toast and
        // keeps the screen open.
        assertEquals("Please fill this in", String.valueOf(((EditText) driver.find("Password")).getError()));
        driver.type("Password", "wrong");
        driver.tap("Sign in");
        assertEquals("Wrong user name or password", AppDriver.toast());
        assertFalse(driver.activity().isFinishing());
        driver.type("Password", "secret");
        driver.tap("Sign in");
        // A good sign-in finishes the screen, the driver pops it, and the user name is kept for
        // forum 1.
        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals("alice", driver.app.credentialManager.getUserName(driver.app.forumManager.getForumData(1)));

        driver.menu("New topic");
        Intent compose = driver.started();
        assertEquals(ForumNewTopicActivity.class.getName(), compose.getComponent().getClassName());
        // The compose screen gets the id of the forum whose list was open.
        assertEquals("11", compose.getStringExtra("ARG_FORUM_ID"));
        driver.follow(compose);
        driver.tap("Send");
        // Sending with an empty subject and message only shows a toast and stays on the screen.
        assertEquals("Please write a subject and a message", AppDriver.toast());
        driver.type("Subject", "Meetup in spring");
        driver.type("Message", "Who is in?");
        driver.tap("Send");
        assertTrue(driver.activity() instanceof MainActivity);
        // After the compose screen finishes, the list reloads with the new topic ahead of the
        // forum's two existing ones.
        assertEquals("Meetup in spring, New rules for signatures, Dark theme is here", titles());
    }

    @Test
    public void contextMenuSubscribesAndUnsubscribesAndShares() throws Exception {
        topics(TopicListMode.Browse, "11");
        ((ListView) driver.activity().findViewById(R.id.list)).showContextMenuForChild(row("Dark theme is here"));
        AppDriver.settle();
        assertEquals(Arrays.asList("Dark theme is here", "Share", "Go to the first post",
                "Go to the first unread post", "Go to the latest post"), AppDriver.dialogTexts());
        driver.tap("Share");
        Intent chooser = driver.started();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Dark theme is here", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title, a blank line, and the topic's web address. The address
        // comes from the server's address with "/xmlrpc" replaced by the showthread page for forum
        // 11 and topic 402.
        assertEquals("Dark theme is here\n\n" + driver.server.url().replace("/xmlrpc", "/showthread.php?f=11&t=402"),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        signIn("alice", "secret");
        // After signing in, the list is launched again, and its menu now offers "Subscribe /
        // unsubscribe".
        topics(TopicListMode.Browse, "11");
        driver.longPress("Dark theme is here", "Subscribe / unsubscribe");
        // Each pick toggles both the row's icon and the server's entry "1 topic 402".
        assertEquals(View.VISIBLE, row("Dark theme is here").findViewById(R.id.subscribe_icon).getVisibility());
        assertTrue(driver.server.subscriptions.contains("1 topic 402"));
        driver.longPress("Dark theme is here", "Subscribe / unsubscribe");
        assertEquals(View.GONE, row("Dark theme is here").findViewById(R.id.subscribe_icon).getVisibility());
        assertFalse(driver.server.subscriptions.contains("1 topic 402"));
    }

    /**
     * Climbs from the view that shows the text to the child directly under the ListView, which is
     * the whole row.
     */
    public View row(String text) {
        View view = driver.find(text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void topicRowsOpenTheirPageAndSubscribedForumRowsOpenInsideTheHost() throws Exception {
        topics(TopicListMode.Browse, "21");
        driver.tap("The board moves to a new server");
        // An announcement row opens the announcement page and a normal topic opens the showthread
        // page, each started as a web address rather than as a screen of the app.
        assertEquals(driver.server.url().replace("/xmlrpc", "/announcement.php?f=21&t=301"),
                driver.started().getDataString());
        driver.tap("Welcome thread for new members");
        Intent view = driver.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/showthread.php?f=21&t=101"));

        signIn("alice", "secret");
        // The subscribed list takes no forum id and mixes forums with topics. Tapping a forum row
        // lists that forum's topics in the same host, and back returns to the subscribed list.
        topics(TopicListMode.Subscribed, null);
        driver.tap("Phones");
        assertEquals("Which phone has the best camera?, Battery life tips", titles());
        driver.back();
        assertTrue(titles().startsWith("General Discussion, Phones, Welcome thread"));
    }

    @Test
    public void searchOpensTheSearchScreenWithMatchingTopics() throws Exception {
        topics(TopicListMode.Browse, "21");
        driver.search("phone");
        Intent search = driver.started();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("phone", search.getStringExtra("ARG_SEARCH_QUERY"));
        driver.follow(search);
        // The search screen takes the query as its title. A result row opens its topic's page,
        // here topic 601 in forum 221.
        assertEquals("phone", driver.activity().getTitle().toString());
        driver.tap("Which phone has the best camera?");
        assertTrue(driver.started().getDataString().endsWith("/showthread.php?f=221&t=601"));
    }

    @Test
    public void scrollingUpHidesTheButtonToolbarAndBannerAndDownShowsThem() {
        MainActivity activity = topics(TopicListMode.Browse, "21");
        FloatingActionButton button = activity.findViewById(R.id.float_action_button);
        assertFalse(button.isHidden());
        // A drag of -300 moves the content up. This hides the button and banner and slides the
        // toolbar up by its full height. A drag of 200 down brings all three back.
        driver.drag(R.id.list, -300);
        assertTrue(button.isHidden());
        assertFalse(activity.isToolbarShown());
        assertFalse(driver.app.bannerManager.bannerShown);
        // Translation is a float, so it is compared within half a pixel.
        assertEquals(-activity.toolbar.getHeight(), activity.toolbar.getTranslationY(), 0.5);
        driver.drag(R.id.list, 200);
        assertFalse(button.isHidden());
        assertTrue(activity.isToolbarShown());
        assertTrue(driver.app.bannerManager.bannerShown);
        assertEquals(0, activity.toolbar.getTranslationY(), 0.5);

        // The Timeline list starts nothing on launch and keeps its new-topic button hidden.
        topics(TopicListMode.Timeline, null);
        assertNull(driver.started());
        assertTrue(((FloatingActionButton) driver.activity().findViewById(R.id.float_action_button)).isHidden());
    }
}
