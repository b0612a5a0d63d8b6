package app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.AppTypes.TopicListMode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.forum.ForumTopicFragment;
import model.ForumListItem;

/** Each test runs the app against a fresh forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumAppTest {

    public AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** Signs in as the sign-in screen does: checked by the server, credentials kept. */
    public void signIn(String user, String password) {
        assertTrue(driver.app.forumManager.signIn(1, user, password).success);
        driver.app.credentialManager.save(driver.app.forumManager.getForumData(1), user, password);
    }

    public MainActivity launch(Intent intent) {
        return driver.launch(MainActivity.class, intent);
    }

    public MainActivity topics(TopicListMode mode, String forumId) {
        return launch(new Intent(driver.app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", mode)
                .putExtra("ARG_FORUM_ID", forumId));
    }

    /** The topic list on screen, inside its host. */
    public ForumTopicFragment topicList() {
        Fragment host = ((MainActivity) driver.activity()).getSupportFragmentManager().findFragmentByTag("ForumScreen");
        return (ForumTopicFragment) host.getChildFragmentManager().findFragmentByTag("ForumTopicFragment");
    }

    /** The titles of the list's rows, forum names for forum rows. */
    public String titles() {
        StringBuilder titles = new StringBuilder();
        ForumTopicFragment list = topicList();
        for (int i = 0; list.adapter != null && i < list.adapter.getCount(); i++) {
            ForumListItem item = list.adapter.getItem(i);
            titles.append(titles.length() == 0 ? "" : ", ").append(item.title != null ? item.title : item.forumName);
        }
        return titles.toString();
    }
}
