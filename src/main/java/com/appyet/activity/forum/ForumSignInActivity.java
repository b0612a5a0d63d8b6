/*
 * Checks the two fields on the main thread, then runs a SignInTask whose signIn call goes through
 * the forum manager on a worker thread. Only when the server accepts are the credentials handed to
 * the credential manager, keyed by this module's forum data, and the screen closed; that stored
 * pair is what a later start reads back. A refusal leaves both fields filled so the user can try
 * again.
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
 * Signs in to the forum of module "ARG_MODULE_ID" and keeps the user name and password. An empty
 * field or a refused sign-in is reported and the screen stays.
 */
public class ForumSignInActivity extends AppCompatActivity {

    public ApplicationContext appContext;
    public long moduleId;
    public EditText userNameView;
    public EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_sign_in);
        userNameView = (EditText) findViewById(R.id.user_name);
        passwordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed, so spaces alone count as empty; the password is taken
                // as typed, since spaces may belong to it.
                String userName = userNameView.getText().toString().trim();
                String password = passwordView.getText().toString();
                // Only the first empty field is flagged, and no task starts until both hold text.
                if (TextUtils.isEmpty(userName)) {
                    userNameView.setError(getString(R.string.field_required));
                } else if (TextUtils.isEmpty(password)) {
                    passwordView.setError(getString(R.string.field_required));
                } else {
                    new SignInTask(userName, password).execute();
                }
            }
        });
    }

    public class SignInTask extends AsyncTaskCompat<Void, Void, ApiCall.ActionResult> {
        public final String userName;
        public final String password;

        public SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public ApiCall.ActionResult doInBackground(Void... params) {
            return appContext.forumManager.signIn(moduleId, userName, password);
        }

        @Override
        public void onPostExecute(ApiCall.ActionResult result) {
            if (result.success) {
                // Saving waits for success, so a wrong password never replaces the pair kept from
                // the last accepted sign-in.
                appContext.credentialManager.save(appContext.forumManager.getForumData(moduleId), userName, password);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, TextUtils.isEmpty(result.message)
                        ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
