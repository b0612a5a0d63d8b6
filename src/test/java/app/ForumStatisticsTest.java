/*
 * Checks the statistics card: a label and value row per count, and long values cut with "..." but
 * shown whole in a toast on tap. It also checks that a guests row appears once the server reports
 * guests, and that the card is empty once the kept password fails.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.appyet.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** The statistics card. */
public class ForumStatisticsTest extends ForumAppTest {

    @Test
    public void showsARowPerCountCutsLongValuesAndARowTapShowsTheWholeValue() {
        launch(new Intent(driver.app, MainActivity.class).putExtra("Screen", "ForumStatistics"));
        // The grouped posts value is cut and ends in "...", while the tap's toast carries the
        // whole value.
        assertEquals(Arrays.asList("Statistics", "Topics", "41", "Posts", "123,456,789,012,345...", "Members", "4",
                "Active members", "3", "Online", "2", "Forums"), driver.texts());
        driver.tap("Posts");
        assertEquals("123,456,789,012,345,678", AppDriver.toast());

        driver.server.stats.put("guest_online", 12345L);
        driver.menu("Refresh");
        assertEquals(Arrays.asList("Online", "2", "Guests online", "12,345", "Forums"),
                driver.texts().subList(9, 14));

        signIn("bob", "hunter2");
        // Overwriting a field of bob's server record makes the kept credentials fail. The refresh
        // then shows an error toast and an empty card.
        driver.server.user("bob")[2] = "changed";
        driver.menu("Refresh");
        assertEquals(Arrays.asList("Nothing here yet", "Forums"), driver.texts());
        assertEquals("Wrong user name or password", AppDriver.toast());
    }
}
