package com.appyet.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.speedysearch.phone.number.lookup.R;

import api.ApiCall;
import app.forum.ForumBrowseHostFragment;
import app.forum.ForumConversationFragment;
import app.forum.ForumStatisticsFragment;
import app.forum.ForumTopicFragment;
import app.forum.ForumTopicHostFragment;
import callback.ForumCallback;
import model.ForumConversation;
import model.ForumListItem;
import util.DateUtils;

/**
 * The start. Shows the forum screen its intent names, for the module in "ARG_MODULE_ID" or else
 * the first one: a topic list when "ARG_DISPLAY_MODE" holds a TopicListMode, "Screen"
 * "ForumConversation" or "ForumStatistics", and the forum browser otherwise. The other extras are
 * handed to the screen as its arguments. The toolbar lies over the content and slides away while
 * the list scrolls up.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener,
        ForumConversationFragment.OnConversationSelectedListener {

    public ApplicationContext appContext;
    public Toolbar toolbar;
    public boolean toolbarShown = true;
    public ForumCallback forumCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        long moduleId = args.getLong("ARG_MODULE_ID", appContext.moduleManager.getModules().get(0).id);
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putLong("ModuleId", moduleId);
        String screen = args.getString("Screen", "");
        Fragment fragment;
        if (args.containsKey("ARG_DISPLAY_MODE")) {
            fragment = new ForumTopicHostFragment();
        } else if (screen.equals("ForumConversation")) {
            fragment = new ForumConversationFragment();
        } else if (screen.equals("ForumStatistics")) {
            fragment = new ForumStatisticsFragment();
        } else {
            fragment = new ForumBrowseHostFragment();
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment, "ForumScreen").commit();
    }

    public void setForumCallback(ForumCallback forumCallback) {
        this.forumCallback = forumCallback;
    }

    @Override
    public void onBackPressed() {
        if (forumCallback != null) {
            forumCallback.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** The toolbar's up button, which the conversation list shows, goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The conversation list starts its new-conversation screen with request 8 from here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment screen = getSupportFragmentManager().findFragmentByTag("ForumScreen");
        if (requestCode == 8 && screen != null) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public void hideToolbar(Animator.AnimatorListener listener) {
        toolbarShown = false;
        toolbar.animate().translationY(-toolbar.getHeight()).setListener(listener).start();
    }

    public void showToolbar(Animator.AnimatorListener listener) {
        toolbarShown = true;
        toolbar.animate().translationY(0).setListener(listener).start();
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        openTopicPage(this, moduleId, forumId, topicId);
    }

    /** Opens the topic's web page; the list has put the topic into forumState. */
    public static void openTopicPage(Activity activity, Long moduleId, String forumId, String topicId) {
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        ForumListItem item = appContext.forumState.selectedItem;
        String url = ApiCall.getTopicUrl(appContext.forumManager.getForumData(moduleId), topicId,
                item.title, forumId, item.isAnnouncement);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shows the conversation the list has put into forumState: its subject and date. */
    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        ForumConversation conversation = appContext.forumState.selectedConversation;
        new AlertDialog.Builder(this)
                .setTitle(conversation.title)
                .setMessage(conversation.date == null ? "" : DateUtils.formatDate(this, conversation.date, null))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
