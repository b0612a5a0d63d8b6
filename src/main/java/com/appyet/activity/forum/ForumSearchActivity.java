package com.appyet.activity.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.AppTypes.TopicListMode;
import com.appyet.context.ApplicationContext;

import api.ApiCall;
import app.forum.ForumTopicFragment;
import model.ForumListItem;

/**
 * Lists the topics that match "ARG_SEARCH_QUERY" in module "ARG_MODULE_ID"; a tapped topic opens
 * its web page.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {

    public ApplicationContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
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
        ForumListItem item = appContext.forumState.selectedItem;
        String url = ApiCall.getTopicUrl(appContext.forumManager.getForumData(moduleId), topicId,
                item.title, forumId, item.isAnnouncement);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
