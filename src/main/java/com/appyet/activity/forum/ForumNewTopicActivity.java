/*
 * Shows the compose form and, on Post, hands the subject and text to a PostTask, which calls post
 * on a worker thread and then acts on its result on the main thread. post is the one step a
 * subclass overrides: ForumNewConversationActivity sends to a recipient instead of a forum and
 * keeps the rest of the flow. appContext and moduleId are set in onCreate before the button can be
 * tapped, and post reads them from the worker thread.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.speedysearch.phone.number.lookup.R;

import api.ApiCall;
import util.AsyncTaskCompat;

/**
 * Posts a new topic, a subject and a text, to forum "ARG_FORUM_ID" of module "ARG_MODULE_ID".
 * Finishes with result 1 once posted; a refusal is shown and the screen stays.
 */
public class ForumNewTopicActivity extends AppCompatActivity {

    public ApplicationContext appContext;
    public long moduleId;
    public EditText recipientView;
    public EditText subjectView;
    public EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // 0 when the launching intent carries no module id; post passes it on as it is.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_compose);
        // Kept as a field so the conversation subclass can show the field and read the recipient
        // from it.
        recipientView = (EditText) findViewById(R.id.recipient);
        subjectView = (EditText) findViewById(R.id.subject);
        textView = (EditText) findViewById(R.id.text);
        findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are read here on the main thread, so the worker thread never
                // touches the views; each tap starts a new task.
                new PostTask(subjectView.getText().toString(), textView.getText().toString()).execute();
            }
        });
    }

    /** Runs off the main thread. */
    public ApiCall.ActionResult post(String subject, String text) {
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), subject, text);
    }

    public class PostTask extends AsyncTaskCompat<Void, Void, ApiCall.ActionResult> {
        public final String subject;
        public final String text;

        public PostTask(String subject, String text) {
            this.subject = subject;
            this.text = text;
        }

        @Override
        public ApiCall.ActionResult doInBackground(Void... params) {
            return post(subject, text);
        }

        @Override
        public void onPostExecute(ApiCall.ActionResult result) {
            // On success the caller gets result 1; otherwise the server's message is shown, or the
            // standard error when that is empty, and the form keeps its text.
            if (result.success) {
                setResult(1);
                finish();
            } else {
                Toast.makeText(ForumNewTopicActivity.this, TextUtils.isEmpty(result.message)
                        ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
