/*
 * Runs the app once from the command line instead of checking assertions. The single test reads
 * system properties, can sign in first through the sign-in screen, launches MainActivity on the
 * chosen screen, then performs each step in order and prints the screen after every one. One
 * AppDriver serves the whole run, and its server is stopped in the finally block even when a step
 * throws. Printing also remembers the last intent the app started, and a later "follow" step
 * enters that intent.
 */
package app;

import android.content.Intent;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.AppTypes.TopicListMode;
import com.speedysearch.phone.number.lookup.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts the forum server stand-in, launches MainActivity on the
 * screen asked for and prints what it shows, then runs the given steps, printing the screen after
 * each. System properties:
 * screen: browse (default), topics, conversations or statistics;
 * mode: the TopicListMode of topics (default Browse), forum: its forum id (default 21);
 * user and password: sign in first;
 * steps: split by ";": tap:TEXT, long:ROW TEXT=MENU ITEM, menu:TITLE, type:HINT=VALUE, search:TERM,
 * scroll:up or scroll:down, end (scroll to the list's end), pull (pull to refresh), back,
 * follow (enter the activity the app started last).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public AppDriver driver;
    /**
     * The last intent print saw the app start. It stays set until a later print sees a newer one,
     * so "follow" enters whatever was started most recently.
     */
    public Intent started;
    /**
     * How many toasts print has already reported, so each toast is printed once. When the shown
     * count rises from 2 to 3, the latest toast's text is printed and this becomes 3. If two
     * toasts appear in one step, only the latest is printed.
     */
    public int toasts;

    @Test
    public void start() throws Exception {
        driver = new AppDriver();
        try {
            // An empty or absent user skips signing in entirely.
            String user = System.getProperty("user", "");
            if (!user.isEmpty()) {
                driver.launch(ForumSignInActivity.class, new Intent(driver.app, ForumSignInActivity.class)
                        .putExtra("ARG_MODULE_ID", 1L));
                driver.type("User name", user);
                driver.type("Password", System.getProperty("password", ""));
                driver.tap("Sign in");
                print("sign in as " + user);
                // Clearing the stack drops the finished sign-in screen, so the MainActivity
                // launched next sits alone at the bottom of the stack.
                driver.stack.clear();
            }
            Intent intent = new Intent(driver.app, MainActivity.class);
            String screen = System.getProperty("screen", "browse");
            if (screen.equals("topics")) {
                // valueOf throws IllegalArgumentException for a name that is no TopicListMode
                // constant. The forum id is passed as a string.
                intent.putExtra("ARG_DISPLAY_MODE", TopicListMode.valueOf(System.getProperty("mode", "Browse")));
                intent.putExtra("ARG_FORUM_ID", System.getProperty("forum", "21"));
            } else if (screen.equals("conversations")) {
                intent.putExtra("Screen", "ForumConversation");
            } else if (screen.equals("statistics")) {
                intent.putExtra("Screen", "ForumStatistics");
            }
            driver.launch(MainActivity.class, intent);
            print("start on " + screen);
            // Steps are split on ";" only, so no step's text can hold one. The empty pieces from
            // the default "" or from a leading, trailing or doubled ";" are skipped.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.isEmpty()) {
                    run(step);
                    print(step);
                }
            }
        } finally {
            driver.stop();
        }
    }

    public void run(String step) throws Exception {
        // name is everything before the first colon, or the whole step without one. arg is the
        // rest with that colon stripped. For "long:Dark theme is here=Share", name is "long" and
        // pair is "Dark theme is here" and "Share". For "back", arg is "".
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(name.length()).replaceFirst("^:", "");
        // The limit of 2 keeps any later "=" inside the value. Without any "=", pair has one
        // element, and "long" or "type" then fails on pair[1].
        String[] pair = arg.split("=", 2);
        switch (name) {
            case "tap": driver.tap(arg); break;
            case "long": driver.longPress(pair[0], pair[1]); break;
            case "menu": driver.menu(arg); break;
            case "type": driver.type(pair[0], pair[1]); break;
            case "search": driver.search(arg); break;
            // "scroll:up" drags by -300, which moves the content up; any other argument drags by
            // +300.
            case "scroll": driver.drag(R.id.list, arg.equals("up") ? -300 : 300); break;
            case "end": driver.scrollToEnd(R.id.list); break;
            case "pull": driver.pull(); break;
            case "back": driver.back(); break;
            case "follow": driver.follow(started); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns. So each started intent is printed
     * once, and a step that starts nothing leaves started unchanged.
     */
    public void print(String after) {
        StringBuilder out = new StringBuilder("\n== " + driver.activity().getClass().getSimpleName()
                + ", after " + after + "\n");
        for (String text : driver.texts()) {
            out.append("   ").append(text).append('\n');
        }
        List<String> dialog = AppDriver.dialogTexts();
        if (dialog != null) {
            out.append("dialog: ").append(String.join(" | ", dialog)).append('\n');
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(AppDriver.toast()).append('\n');
        }
        Intent next = driver.started();
        if (next != null) {
            started = next;
            out.append("started: ").append(describe(next)).append('\n');
        }
        System.out.print(out);
    }

    /**
     * A chooser shows its title and the shared text, with line breaks written as \n so the text
     * stays on one line. An intent without a component, such as a web page, shows its action and
     * data. An activity intent shows its short class name and extras.
     */
    public static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" to send \""
                    + shared.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n") + "\"";
        }
        if (intent.getComponent() == null) {
            return intent.getAction() + " " + intent.getData();
        }
        return intent.getComponent().getShortClassName() + " " + intent.getExtras();
    }
}
