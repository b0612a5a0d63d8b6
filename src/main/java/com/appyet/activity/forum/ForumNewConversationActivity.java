package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import api.ApiCall;

/**
 * Starts a conversation with the user named in the recipient field, in module "ARG_MODULE_ID";
 * otherwise the same screen as a new topic, result 1 included.
 */
public class ForumNewConversationActivity extends ForumNewTopicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipientView.setVisibility(View.VISIBLE);
    }

    @Override
    public ApiCall.ActionResult post(String subject, String text) {
        return appContext.forumManager.newConversation(moduleId, recipientView.getText().toString(), subject, text);
    }
}
