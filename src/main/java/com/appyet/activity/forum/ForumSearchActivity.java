/*
 * Hosts a ForumTopicFragment in search mode as the whole content view, titled with the query, and
 * sends each topic the fragment reports to its page through MainActivity.openTopicPage.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.AppTypes.TopicListMode;

import app.forum.ForumTopicFragment;

/**
 * Lists the topics that match "ARG_SEARCH_QUERY" in module "ARG_MODULE_ID"; a tapped topic opens
 * its web page.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The module id is copied into the fragment's arguments, 0 if the launching intent had
            // none.
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            args.putString("ARG_SEARCH_QUERY", query);
            args.putSerializable("ARG_DISPLAY_MODE", TopicListMode.Search);
            Fragment fragment = new ForumTopicFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        MainActivity.openTopicPage(this, moduleId, forumId, topicId);
    }
}
