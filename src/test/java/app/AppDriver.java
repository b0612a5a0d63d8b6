package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.context.ApplicationContext;
import com.speedysearch.phone.number.lookup.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import forumserver.ForumServer;
import util.AsyncTaskCompat;

/**
 * Drives the app under Robolectric as a user would, against a fresh forum server stand-in:
 * launches screens, taps, types, uses menus and reads back what the screen shows. The activities
 * it has entered form a stack; a finished one hands its result to the one below.
 */
public class AppDriver {

    public final ForumServer server;
    public final ApplicationContext app;
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final Deque<Intent> startedBy = new ArrayDeque<>();

    public AppDriver() throws Exception {
        server = ForumServer.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.settings.preferences.edit().putString("forum_url_1", server.url()).commit();
    }

    public void stop() {
        server.stop();
    }

    public Activity activity() {
        return stack.peek().get();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        settle();
        return controller.get();
    }

    /** Enters an activity the app started. */
    @SuppressWarnings("unchecked")
    public Activity follow(Intent intent) throws ClassNotFoundException {
        startedBy.push(intent);
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Runs posted work and background tasks until nothing is left, the toolbar's slide included. */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTaskCompat.EXECUTOR;
        long deadline = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        } while (tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pops finished activities, handing each one's result to the activity below it. */
    public void afterAction() {
        settle();
        while (stack.size() > 1 && activity().isFinishing()) {
            Activity done = stack.pop().get();
            shadowOf(activity()).receiveResult(startedBy.pop(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
            settle();
        }
    }

    /**
     * Every shown text of the screen in layout order: fields as "[hint: text]", described icons as
     * "(description)".
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog on top, or null without one. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            texts.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text or hint is the given one, in the dialog on top first. */
    public View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (found == null) {
            found = find(activity().getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("nothing shows \"" + text + "\" in " + texts());
        }
        return found;
    }

    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || (view instanceof EditText && text.contentEquals(((EditText) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row, button or other clickable view that shows the text. */
    public void tap(String text) {
        View view = find(text);
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        afterAction();
    }

    public void type(String hint, String value) {
        ((EditText) find(hint)).setText(value);
    }

    /** Picks an options menu item by its title, as the toolbar's menu would. */
    public void menu(String title) {
        Activity activity = activity();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                afterAction();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Searches: the forum list's search box, or else the topic list's search action. */
    public void search(String term) {
        View box = find(activity().getWindow().getDecorView(), "Search");
        if (box instanceof EditText) {
            ((EditText) box).setText(term);
            ((EditText) box).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            MenuBuilder menu = new MenuBuilder(activity());
            activity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            MenuItem item = menu.findItem(R.id.menu_search);
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery(term, true);
        }
        afterAction();
    }

    /** Long-presses the list row that shows the text, then picks a context menu item by title. */
    public void longPress(String text, String itemTitle) {
        View view = find(text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        ((AdapterView<?>) view.getParent()).showContextMenuForChild(view);
        settle();
        tap(itemTitle);
    }

    /** Drags the view by the given distance: negative moves the content up. */
    public void drag(int id, int distance) {
        View list = activity().findViewById(id);
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + distance * step / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y + distance, 0));
        afterAction();
    }

    /**
     * Pulls the list down to refresh. The spinner calls the layout's listener when its animation
     * ends, and view animations don't run under Robolectric, so the driver calls it then.
     */
    public void pull() throws Exception {
        drag(R.id.swipe_container, 600);
        SwipeRefreshLayout layout = activity().findViewById(R.id.swipe_container);
        if (layout.isRefreshing()) {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            afterAction();
        }
    }

    /** Scrolls the list down until its last row shows. */
    public void scrollToEnd(int id) {
        scrollDown((AbsListView) activity().findViewById(id));
        afterAction();
    }

    public static void scrollDown(AbsListView list) {
        while (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight());
        }
    }

    /**
     * Scrolls to the list's end and taps its last row, the loading row while more pages are
     * expected, with a real touch while the server holds back the next page.
     */
    public void tapLoadingRow(int id) throws Exception {
        AbsListView list = (AbsListView) activity().findViewById(id);
        // A touch puts the window in touch mode before the views get it.
        Method touchMode = list.getRootView().getParent().getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(list.getRootView().getParent(), true);
        synchronized (server) {
            scrollDown(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View row = list.getChildAt(list.getChildCount() - 1);
            long now = SystemClock.uptimeMillis();
            float x = row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        afterAction();
    }

    public void back() {
        activity().onBackPressed();
        afterAction();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app started last and has not been entered: an activity, a page or a chooser. */
    public Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }
}
