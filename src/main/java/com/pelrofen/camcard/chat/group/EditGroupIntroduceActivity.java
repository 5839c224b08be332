/*
 * Edits one group's introduction, taken with the group id from the intent. A change is any
 * difference between the trimmed text in the field and the trimmed original, so added spaces at
 * either end alone do not count. The save button starts SaveIntroduceTask directly, while the
 * leave dialog gets the current text and one listener for each choice. The local row changes only
 * after the server accepts.
 */
package com.pelrofen.camcard.chat.group;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a group's introduction (at most 300 characters; the count left shows under the text).
 * Save sends it to the IM server and keeps it in the local group row; leaving with changes asks
 * whether to save them first.
 */
public class EditGroupIntroduceActivity extends ActionBarActivity implements View.OnClickListener {

    private String groupId;
    private String introduce;
    private EditText introduceEdit;
    TextView limitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_group_introduce);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        introduce = getIntent().getStringExtra("EXTRA_GROUP_INTRODUCE");
        introduceEdit = (EditText) findViewById(R.id.edt_group_introduce);
        limitText = (TextView) findViewById(R.id.tv_group_introduce_limit);
        // The watcher is added before setText, so the initial text already updates the counter.
        introduceEdit.addTextChangedListener(new IntroduceLimitTextWatcher(this));
        introduceEdit.setText(introduce);
        // Puts the cursor after the existing text.
        introduceEdit.setSelection(introduceEdit.getText().length());
        findViewById(R.id.btn_group_introduce_save).setOnClickListener(this);
    }

    private String currentText() {
        // Trimmed, so leading and trailing spaces are neither saved nor counted as a change.
        return introduceEdit.getText().toString().trim();
    }

    private boolean isModified() {
        // A null original compares as empty, so with no introduction an empty field is unchanged.
        // Example: original " hi " and field "hi" are equal.
        return !TextUtils.equals(currentText(), introduce == null ? "" : introduce.trim());
    }

    @Override
    public void onClick(View v) {
        if (isModified()) {
            // No onDone here; the task itself closes the screen on success.
            new SaveIntroduceTask(null).execute(currentText());
        } else {
            // Nothing changed, so nothing is sent.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isModified()) {
            // The dialog gets the text as it is when the dialog opens.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_title)
                    .setMessage(R.string.c_group_introduce_save_confirm)
                    .setPositiveButton(R.string.ok_button, new IntroduceSaveDialogListener(this, currentText()))
                    .setNegativeButton(R.string.cancle_button, new IntroduceFinishDialogListener(this))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the new introduction (the group settings request with gid and introduce) and, when the
     * server takes it (ret 0), writes it to the local group row and closes the screen. onDone, when
     * given, runs after a success.
     */
    class SaveIntroduceTask extends AsyncTask<String, Void, Integer> {
        private final Runnable onDone;

        SaveIntroduceTask(Runnable onDone) {
            this.onDone = onDone;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The trimmed text that was passed to execute.
            String text = params[0];
            try {
                JSONObject content = new JSONObject();
                content.put("gid", groupId);
                content.put("introduce", text);
                Stoken result = BlockedIMApi.sendSyncRequest(content);
                // A missing reply becomes -1; a nonzero ret is returned as it is and shown as
                // failure.
                if (result == null || result.ret != 0) {
                    return result == null ? -1 : result.ret;
                }
            } catch (JSONException e) {
                return -1;
            }
            // The local row is written only after the server accepted the text.
            ContentValues values = new ContentValues();
            values.put("introduce", text);
            getContentResolver().update(CardContract.Groups.CONTENT_URI, values, "gid=?", new String[] {groupId});
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // onDone runs before finish.
                if (onDone != null) {
                    onDone.run();
                }
                finish();
            } else {
                Toast.makeText(EditGroupIntroduceActivity.this, R.string.c_msg_group_action_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
