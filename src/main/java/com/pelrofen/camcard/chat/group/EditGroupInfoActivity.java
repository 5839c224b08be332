/*
 * Lets the user change a group's name and tags and send them as one update. onCreate reads the
 * group from the intent, builds two TagFlowManager views (the group's own tags with an input tag,
 * and the library list) and starts TagLibraryLoadTask on a new thread. The callbacks and listeners
 * it installs share state through package-private fields: isModified marks unsaved edits,
 * isTagFull disables library picks, and tagLibList holds the library that showTagAutoComplete
 * draws. UpdateGroupTask is what finally sends name and tags and writes the local row.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.views.TagFlowManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.view.FlowLayout2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a group's name and tags (at most 10; tags can be typed or picked from the server's tag
 * library). Leaving with changes asks whether to send them to the IM server.
 */
public class EditGroupInfoActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * One preference key holding the library as a JSON array string, written by savedTagLibs and
     * read by loadLocalTagLibs.
     */
    private static final String KEY_TAG_LIBS = "KEY_GROUP_TAG_LIBS";

    GroupInfo.GroupInfoData groupInfo;
    /**
     * Read by onBackPressed to decide whether to ask before leaving; UpdateGroupTask clears it on
     * success.
     */
    boolean isModified = false;
    /**
     * While true, showTagAutoComplete disables every library tag.
     */
    boolean isTagFull = false;
    TextView groupNameText;
    TextView tagTipText;
    TagFlowManager groupTagView;
    TagFlowManager tagLibView;
    final ArrayList<String> tagLibList = new ArrayList<String>();
    /**
     * Created while the activity is constructed, so it is tied to the looper of the thread that
     * builds the activity.
     */
    final Handler handler = new EditGroupInfoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_group_info);
        // Without a group the screen closes at once; returning here keeps the rest of onCreate
        // from reading groupInfo.
        groupInfo = (GroupInfo.GroupInfoData) getIntent().getSerializableExtra("EXTRA_GROUP_INFO");
        if (groupInfo == null) {
            finish();
            return;
        }
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        groupNameText.setText(groupInfo.gname);
        findViewById(R.id.rl_group_name).setOnClickListener(this);
        tagTipText = (TextView) findViewById(R.id.tv_group_tag_tip);

        tagLibView = new TagFlowManager(this, (FlowLayout2) findViewById(R.id.fl_tag_lib), false);
        tagLibView.setListener(new EditGroupTagLibCallback(this));
        groupTagView = new TagFlowManager(this, (FlowLayout2) findViewById(R.id.fl_group_tags), true);
        groupTagView.setListener(new EditGroupTagViewCallback(this));
        groupTagView.setupInputTag();
        // A group with no labels starts with an empty tag list.
        if (groupInfo.label != null) {
            for (String tag : groupInfo.label) {
                groupTagView.addNewTag(tag);
            }
        }
        // Loading the tags above may have marked the screen changed.
        isModified = false;
        // The library load runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new TagLibraryLoadTask(this)).start();
    }

    /** Shows the tag library, the tags the group has already selected. */
    void showTagAutoComplete() {
        // One state per library tag, in the same order, true when the group already has it.
        // Example: library [a, b, c] and group tags [b] give [false, true, false].
        List<Boolean> states = new ArrayList<Boolean>();
        for (String tag : tagLibList) {
            states.add(groupTagView.indexOfTag(tag) != -1);
        }
        tagLibView.addTagsWithState(tagLibList, states);
        // When the group is full, no library tag can be picked, including those not yet selected.
        tagLibView.setTagsEnabled(!isTagFull);
    }

    /** Keeps the tag library the server sent, for when it cannot be fetched. */
    void savedTagLibs(String[] tags) {
        // Arrays.asList keeps the order, so loadLocalTagLibs gives the tags back as they were
        // saved; apply writes in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(KEY_TAG_LIBS, new JSONArray(java.util.Arrays.asList(tags)).toString()).apply();
    }

    /** The tag library kept last, or null. */
    String[] loadLocalTagLibs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String saved = prefs.getString(KEY_TAG_LIBS, null);
        // Nothing saved yet: callers get null and must handle it.
        if (saved == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(saved);
            String[] tags = new String[array.length()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = array.getString(i);
            }
            return tags;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_group_name) {
            EditText input = new EditText(this);
            input.setText(groupInfo.gname);
            input.setSelection(input.getText().length());
            input.setOnEditorActionListener(new EditGroupEnterKeyListener(this));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.c_group_name_edit_title)
                    .setView(input)
                    .setPositiveButton(R.string.ok_button, new GroupNameDialogListener(this, input))
                    .setNegativeButton(R.string.cancle_button, null)
                    .show();
            // Posted 200 ms later, so the keyboard request comes after the dialog holding the
            // field has been shown.
            input.postDelayed(new ShowSoftInputRunnable(this, input), 200);
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits OK goes to GroupIntroduceConfirmListener and Cancel to
        // EditGroupFinishDialogListener; without edits the screen closes normally.
        if (isModified) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_title)
                    .setMessage(R.string.c_group_info_save_confirm)
                    .setPositiveButton(R.string.ok_button, new GroupIntroduceConfirmListener(this))
                    .setNegativeButton(R.string.cancle_button, new EditGroupFinishDialogListener(this))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a change of the group to the IM server (type 104: its name and tags) and, when the
     * server takes it (ret 0), writes it to the local group row and closes the screen.
     */
    class UpdateGroupTask extends AsyncTask<String, Void, Integer> {
        private final Activity activity;
        private final int type;

        UpdateGroupTask(Activity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Only type 104 is handled; any other type fails with -1 and ends in the failure
            // toast.
            if (type != 104) {
                return -1;
            }
            // The tags are read when the task runs, so the list sent is whatever the tag view
            // holds at that moment.
            List<String> tags = groupTagView.getTags();
            try {
                JSONObject content = new JSONObject();
                content.put("gid", groupInfo.gid);
                content.put("gname", groupInfo.gname);
                content.put("label", new JSONArray(tags));
                Stoken result = BlockedIMApi.sendSyncRequest(content);
                // A missing reply maps to -1; a server error returns its ret code, and
                // onPostExecute treats any nonzero value as failure.
                if (result == null || result.ret != 0) {
                    return result == null ? -1 : result.ret;
                }
            } catch (JSONException e) {
                return -1;
            }
            // The local copy changes only after the server accepted, so a failed request leaves
            // groupInfo.label and the row as they were.
            groupInfo.label = tags.toArray(new String[0]);
            ContentValues values = new ContentValues();
            values.put("gname", groupInfo.gname);
            values.put("label", groupInfo.getLabel());
            // Rows are matched by gid; getLabel gives the label in the form the row stores.
            activity.getContentResolver().update(CardContract.Groups.CONTENT_URI, values, "gid=?",
                    new String[] {groupInfo.gid});
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // Cleared before finish so no later back press asks again.
                isModified = false;
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.c_msg_group_action_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
