/*
 * Shows the chat settings of one friend passed as a serializable ContactInfo under
 * EXTRA_CARD_INFO: a header card, a message-reminder switch, clear history, report, and add to
 * group. The reminder switch starts RemindSettingTask, which sets the flag on the server and then
 * records it in the local Remind table, or reverts the switch if the server call fails. Add to
 * group opens a member picker with request 1001; its result is turned into a CreateGroup made of
 * the user, this friend and the picked members, which CreateGroupTask runs. The options menu item
 * menu_remind_flag is visible only while reminders are off, and both onCreateView and
 * onCreateOptionsMenu update it so either order of creation ends the same.
 */
package com.pelrofen.camcard.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.BundleListener;
import app.cloud.AppConfig;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.group.CreateGroupTask;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.CreateGroup;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendInfoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until onCreateOptionsMenu runs; updateRemindMenu does nothing while it is null.
     */
    private Menu optionsMenu = null;
    private SwitchCompat notifySwitch = null;//接收消息提醒

    private View addToGroupView = null;
    private View clearMsgView = null;

    private ContactInfo contactInfo = null;
    private ContactCardFragment headInfoFragment = null;
    private TextView reportView;
    /**
     * Read from EXTRA_SESSION_ID, defaulting to -1 when the extra is missing.
     */
    long sessionId = -1;

    /**
     * Sync cid of the friend, taken from the ContactInfo or else from the first sync cid stored
     * for the friend's user id; it may stay null or empty.
     */
    private String syncCid;

    /**
     * Host screen that adds the fragment with the intent extras as arguments; its BundleListener
     * callbacks do nothing.
     */
    public static class Activity extends ActionBarActivity implements BundleListener {
        FriendInfoFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.empty_content);
            this.setTitle(R.string.c_friendinfo_title);

            fragment = new FriendInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, fragment, null);
            ft.commit();
        }

        @Override
        public void onBundle(int what, Bundle bundle) {
        }

        @Override
        public void onTimeout(int what) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_chat_friend_info, null);
        reportView = view.findViewById(R.id.item_chat_info_report);
        reportView.setOnClickListener(this);
        Bundle arguments = getArguments();
        contactInfo = (ContactInfo) arguments.getSerializable("EXTRA_CARD_INFO");
        sessionId = arguments.getLong("EXTRA_SESSION_ID", -1);
        if (contactInfo != null) {
            syncCid = contactInfo.getSyncCID();
            if (TextUtils.isEmpty(syncCid)) {
                // Falls back to the first sync cid ChatHelper finds for the friend's user id when
                // the ContactInfo has none.
                ArrayList<String> syncCids = ChatHelper.getSyncCids(getActivity(),
                        contactInfo.getUserId());
                if (syncCids != null && syncCids.size() > 0) {
                    syncCid = syncCids.get(0);
                }
            }

            addToGroupView = view.findViewById(R.id.item_chat_info_add_for_group);
            // The international version hides the add-to-group row instead of wiring it.
            if (!AppConfig.getInstance().isInternationalVersion()) {
                addToGroupView.setOnClickListener(this);
            } else {
                addToGroupView.setVisibility(View.GONE);
            }
            clearMsgView = view.findViewById(R.id.item_chat_info_clear_msg);
            clearMsgView.setOnClickListener(this);
            notifySwitch = view.findViewById(R.id.item_chat_info_msg_notify);
            // The listener is attached after setChecked so loading the stored value does not start
            // a RemindSettingTask; without a user id the switch is left unwired.
            if (!TextUtils.isEmpty(contactInfo.getUserId())) {
                boolean remind = ChatHelper.isSessionRemind(getActivity(), contactInfo.getUserId());
                notifySwitch.setChecked(remind);
                notifySwitch.setOnCheckedChangeListener(this);
                updateRemindMenu(remind);
            }
            headInfoFragment = ContactCardFragment.newInstance(contactInfo, true, 0);
            // The header card is marked as a local contact exactly when the friend's user id is on
            // the blacklist.
            if (ChatHelper.isInBlacklist(getActivity(), contactInfo.getUserId())) {
                headInfoFragment.localContact = true;
            } else {
                headInfoFragment.localContact = false;
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_headinfo, headInfoFragment, null);
            ft.commit();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogAgent2.log(5841);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a ContactInfo, onCreateView built nothing, so the screen closes.
        if (contactInfo == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_remind_flag, menu);
        optionsMenu = menu;
        if (notifySwitch != null) {
            // Covers the case where the switch was set up before the menu was created.
            optionsMenu.findItem(R.id.menu_remind_flag).setVisible(!notifySwitch.isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code given to openSelectMembers in onClick; any other code or a
        // cancelled pick is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                String selectedCids = data.getStringExtra("EXTRA_SELECTED_CARDS");
                JSONArray gmember_json = new JSONArray(selectedCids);

                CreateGroup cg = new CreateGroup(null);
                // Two slots are reserved, for the user at index 0 and this friend at index 1, and
                // the rest hold the picked members; picking 3 contacts gives 5 members.
                GMember[] gmember = new GMember[2 + gmember_json.length()];
                ContactInfo ci = ChatHelper.getMyContactInfo();
                int i = 0;
                gmember[i++] = new GMember(0, ci.getUserId(),
                        null, null, ci.getSyncCID(), ci.getName(), ci.getCompany(), ci.getTitle());
                {
                    GMember gm = null;
                    String uid = contactInfo.getUserId();
                    long cardid = contactInfo.getCardId();
                    // With a saved card, the member is built from the card's name, title, company
                    // and first email and phone; without one, only the user id and name are known
                    // and a newly generated id with a .vcf suffix stands in as its sync cid.
                    if (cardid > 0) {
                        ContactInfo cardInfo = ChatHelper.getContactInfo(cardid);
                        ArrayList<String> emails = cardInfo.getEmails();
                        String email = null;
                        if (emails != null && emails.size() > 0) {
                            email = emails.get(0);
                        }
                        String name = cardInfo.getName();
                        String title = cardInfo.getTitle();
                        String company = cardInfo.getCompany();

                        ArrayList<ContactInfo.PhoneData> phones = cardInfo.getPhones();
                        String mobile = null;
                        if (phones != null && phones.size() > 0) {
                            mobile = phones.get(0).data;
                        }
                        // member type: 0 with a user id, 1 with an email, 2 with a phone, else 3
                        int type = 0;
                        if (!TextUtils.isEmpty(uid)) {
                            type = 0;
                        } else if (!TextUtils.isEmpty(email)) {
                            type = 1;
                        } else if (!TextUtils.isEmpty(mobile)) {
                            type = 2;
                        } else {
                            type = 3;
                        }
                        gm = new GMember(type, uid, email, mobile, syncCid, name, company, title);
                    } else {
                        String name = contactInfo.getName();
                        gm = new GMember(0, uid, null, null, IdGenerator.generateId() + ".vcf", name, null, null);
                    }
                    gmember[i++] = gm;
                }

                for (int j = 0; j < gmember_json.length(); j++) {
                    // Each picked member is built from its own JSON object in the
                    // EXTRA_SELECTED_CARDS array.
                    gmember[i++] = new GMember(gmember_json.getJSONObject(j));
                }
                cg.gmember = gmember;
                // The creating user is the member at index 0, built from
                // ChatHelper.getMyContactInfo.
                String selfId = gmember[0].uid;
                new CreateGroupTask(getActivity(), selfId, true)
                        .execute(cg);
            } catch (JSONException e) {
                // A malformed selection is only logged, and no group is created.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logs one event id for switching reminders on and another for off, then sends action 0
        // with flag 1 for on and 0 for off.
        boolean remind = notifySwitch.isChecked();
        if (remind) {
            LogAgent2.log(5845);
        } else {
            LogAgent2.log(5846);
        }
        new RemindSettingTask(getActivity(), 0, notifySwitch.isChecked() ? 1 : 0).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_chat_info_add_for_group:
                LogAgent2.log(5843);

                ArrayList<String>cids = new ArrayList<String>();
                if (!TextUtils.isEmpty(syncCid)) {
                    // Strips a trailing .vcf before handing the cid to the picker; for example
                    // "abc.vcf" becomes "abc".
                    if (syncCid.endsWith(".vcf")) {
                        cids.add(syncCid.substring(0, syncCid.lastIndexOf(".vcf")));
                    } else {
                        cids.add(syncCid);
                    }
                }
                // The user's own parsed sync cid is always appended, after the friend's cid if
                // there is one.
                cids.add(ChatHelper.parseSyncCid(ChatHelper.getMyContactInfo().getSyncCID()));
                ArrayList<String> uids = new ArrayList<>();
                if (contactInfo != null) {
                    uids.add(contactInfo.getUserId());
                }
                // Passes the cid and user id lists to the member picker; the result comes back to
                // onActivityResult under request 1001.
                ImIntents.openSelectMembers(this, cids, uids, 1001);
                break;

            case R.id.item_chat_info_clear_msg:
                LogAgent2.log(5847);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.c_chat_detail_clear_record);
                builder.setMessage(R.string.c_chat_detail_clear_record_msg);
                // Clearing the history waits for the OK button, which runs
                // FriendInfoDialogListener.
                AppUtils.showDialogTwoButtons(builder, R.string.ok_button, new FriendInfoDialogListener(this),
                        R.string.cancle_button, null);
                break;
            case R.id.item_chat_info_report:
                LogAgent2.log(100587);
                Intent reportInent = new Intent();
                // The report screen receives the friend's user id under EXTRA_USER_ID.
                reportInent.putExtra("EXTRA_USER_ID", contactInfo.getUserId());
                reportInent.setClass(getActivity(), ReportActivity.class);
                startActivity(reportInent, null);
        }
    }

    /**
     * Sends a reminder setting for the friend in the background and applies the outcome on the
     * main thread; action 0 is the only action acted on.
     */
    class RemindSettingTask extends AsyncTask<String, Void, Integer> {
        private Context context = null;
        int action = 1;
        int remindFlag = 0;

        public RemindSettingTask(Context context, int action, int remindFlag) {
            this.context = context;
            this.action = action;
            this.remindFlag = remindFlag;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer res = null;
            try {
                // Only action 0 calls the server; a BaseException is reported through its error
                // code, so any nonzero result is handled as a failure.
                if (action == 0) {
                    res = BlockedIMApi.setRemind(contactInfo.getUserId(), remindFlag).ret;
                }
            } catch (BaseException e) {
                e.printStackTrace();
                res = e.getCode();
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A result of 0 means success; only then is the local Remind table changed.
            if (result == 0) {
                if (action == 0) {
                    boolean resultBoolean = notifySwitch.isChecked();
                    if (isAdded()) {
                        updateRemindMenu(resultBoolean);
                    }
                    // With reminders on, the friend's Remind row is deleted; with reminders off, a
                    // row with remind 0 is inserted, so a stored row marks a muted friend.
                    if (resultBoolean) {
                        context.getContentResolver().delete(CardContract.Remind.CONTENT_URI, "user_id=?",
                                new String[]{contactInfo.getUserId()});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("user_id", contactInfo.getUserId());
                        values.put("remind", 0);
                        context.getContentResolver().insert(CardContract.Remind.CONTENT_URI, values);
                    }
                }
            } else if (isAdded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                AppUtils.showDialogThreeButtons(builder,
                        R.string.c_msg_groupchat_title_action_failed,
                        R.string.c_msg_groupchat_msg_action_failed,
                        R.string.ok_button, null);
                if (action == 0) {
                    // The listener is removed around toggle so reverting the switch after a
                    // failure does not start another task.
                    notifySwitch.setOnCheckedChangeListener(null);
                    notifySwitch.toggle();
                    notifySwitch.setOnCheckedChangeListener(FriendInfoFragment.this);
                }
            }
        }

    }

    /**
     * Shows the remind-flag menu item only while reminders are off.
     */
    void updateRemindMenu(boolean remindFlag) {
        if (optionsMenu != null) {
            if (remindFlag) {
                optionsMenu.findItem(R.id.menu_remind_flag).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.menu_remind_flag).setVisible(true);
            }
        }

    }
}
