package callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Back inside a forum host fragment: leaves the forum or topic list the host last opened.
 */
public class ForumCallback {

    public final MainActivity activity;
    public final Fragment host;

    public ForumCallback(MainActivity activity, Fragment host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Pops the host's child back stack, or closes the activity when that stack is empty.
     */
    public void onBackPressed() {
        FragmentManager children = host.getChildFragmentManager();
        if (children.getBackStackEntryCount() > 0) {
            children.popBackStack();
        } else {
            activity.finish();
        }
    }
}
