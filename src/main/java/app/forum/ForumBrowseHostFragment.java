/*
 * Hosts the forum browse screen: onCreateView reads the module id from the "ModuleId" argument and
 * inflates a root frame, then onActivityCreated posts a task that places a ForumBrowseFragment
 * into that frame under the tag "ForumBrowseFragment", passing the same module id on. The tag
 * lookup stops a second child from being added when the host is recreated and its child manager
 * already holds one. onResume registers a ForumCallback built from the activity and this fragment
 * with the host, so the host must be a MainActivity.
 */
package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.speedysearch.phone.number.lookup.R;

import callback.ForumCallback;
import util.ErrorLogger;

public class ForumBrowseHostFragment extends Fragment {

    public ApplicationContext mAppContext;

    /**
     * Set in onCreateView, which runs before onActivityCreated, so the posted task sees the value
     * read from the arguments.
     */
    public long mModuleId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Posting with zero delay runs the transaction on a later pass of the main looper,
            // after this lifecycle callback returns; isAdded then drops the work if the fragment
            // was detached meanwhile.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isAdded() == false) return;

                    if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
                        // add the fragment
                        Fragment fragment = new ForumBrowseFragment();

                        Bundle args = new Bundle();
                        args.putLong("ModuleId", mModuleId);
                        fragment.setArguments(args);

                        fragment.setRetainInstance(true);
                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                        trans.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        trans.commit();
                    }
                }
            }, 0);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mModuleId = getArguments().getLong("ModuleId");

        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.setMenuVisibility(true);

            final MainActivity activity = (MainActivity) getActivity();
            activity.setForumCallback(new ForumCallback(activity, this));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

}
