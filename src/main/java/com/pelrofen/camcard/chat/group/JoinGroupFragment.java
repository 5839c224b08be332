/*
 * Shows an invitation to join a group chat: the group details sit in an embedded
 * LocalGroupInfoFragment, with accept and refuse buttons below. The hosting Activity passes its
 * intent extras to the fragment as arguments. Accept first shows a dialog fragment from the chat
 * callbacks, and the host's onBundle routes the dialog result to performAction; refuse calls
 * performAction directly. performAction runs GroupActionTask, which calls the server off the main
 * thread, updates the local group tables, and then on the main thread shows a failure alert or
 * opens the chat and finishes the activity.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.notification.JoinGroupMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import app.callback.BundleListener;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

public class JoinGroupFragment extends Fragment implements View.OnClickListener {

    private String groupId = null;
    /**
     * These values are replaced in onCreate, where a missing EXTRA_SESSION_ID yields 0 rather than
     * -1.
     */
    private long sessionId = -1L;
    private JoinGroupMsg joinMsg = null;
    private long joinTime = -1L;

    /**
     * Hosts a JoinGroupFragment in R.id.content and receives dialog results through
     * BundleListener.
     */
    public static class Activity extends ActionBarActivity implements BundleListener {

        JoinGroupFragment fragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);

            fragment = new JoinGroupFragment();
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, null);
            transaction.commit();
        }

        @Override
        public void onBundle(int completed, Bundle bundle) {
            // completed is treated as a button id, and performAction ignores any id other than
            // accept and refuse.
            fragment.performAction(completed);
        }

        @Override
        public void onTimeout(int onAction) {
        }

    }

    /**
     * Runs one accept (1) or refuse (2) action for a group invitation. The constructor fixes every
     * input and builds the progress dialog, so it needs a live activity. doInBackground returns
     * the server's ret code, or -1 when the call throws or the action is neither 1 nor 2.
     * onPostExecute treats any non-zero result as failure.
     */
    public static class GroupActionTask extends AsyncTask<String, Object, Object> {
        /**
         * These are the default texts for refusal; the constructor swaps both for the join texts
         * when action is 1.
         */
        private int titleRes = R.string.c_msg_progress_group_action;
        private int failRes = R.string.c_msg_groupchat_msg_action_failed;

        private ProgressDialog2 progressDialog = null;
        private android.app.Activity activity = null;

        private String groupId = null;
        // 1 accepts the invitation, 2 refuses it
        private int action = 1;
        /**
         * Starts as the session id passed in and is replaced by the row id of the invite
         * notification when one is written; onPostExecute hands it to openChatDetail.
         */
        private long messageRowId = -1L;

        private ContactInfo selfContact = null;
        private long joinTime = -1L;
        private JoinGroupMsg joinMsg = null;
        /**
         * finishOnDone closes the activity after success. notifyChat decides whether a successful
         * join opens the chat, and it stays true unless the eight-argument constructor sets it.
         */
        private boolean finishOnDone = true;
        private boolean notifyChat = true;

        public GroupActionTask(android.app.Activity activity, int action, String groupId, long sessionId,
                        long joinTime, JoinGroupMsg joinMsg, boolean finish) {
            this.action = action;
            this.groupId = groupId;
            messageRowId = sessionId;
            this.activity = activity;
            // The contact is read once here. The join request sends its name, company and title,
            // and onPostExecute uses its user id.
            selfContact = ChatHelper.getMyContactInfo();
            this.joinTime = joinTime;
            this.joinMsg = joinMsg;
            finishOnDone = finish;

            progressDialog = new ProgressDialog2(this.activity);
            if (action == 1) {
                titleRes = R.string.c_im_join_group_accepting;
                failRes = R.string.c_im_join_group_failed;
            }
            progressDialog.setMessage(this.activity.getString(titleRes));
            progressDialog.setCancelable(false);
        }

        /**
         * Same as the seven-argument constructor, plus control over whether a successful join
         * opens the chat screen.
         */
        public GroupActionTask(android.app.Activity activity, int action, String groupId, long sessionId,
                        long joinTime, JoinGroupMsg joinMsg, boolean finish, boolean notifyChat) {
            this(activity, action, groupId, sessionId, joinTime, joinMsg, finish);
            this.notifyChat = notifyChat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The value stays -1 when the server call throws or the action is neither 1 nor 2, and
            // onPostExecute then reports a failure.
            int ret = -1;
            if (action == 1) {
                String groupId = this.groupId;
                try {
                    // Joining is done by sending the user's profile for this group, and a ret of 0
                    // means the join was accepted.
                    Stoken token = BlockedIMApi.updateProfile(groupId, selfContact.getName(),
                            selfContact.getCompany(), selfContact.getTitle());

                    if (token.ret == 0) {
                        String selfUid = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
                        // Marks the current user as a member locally before the group is synced
                        // from the server.
                        ChatHelper.updateGroupMember(activity, groupId, selfUid, 1);

                        CCIMPolicy.syncGroup(activity.getContentResolver(), groupId);

                        if (joinMsg != null) {
                            // Joins the names of the invitees other than the inviter with ", ".
                            // For example, from_uid A with users A, B and C gives "B, C"; if only
                            // the inviter is listed, the text stays empty and no notification is
                            // written.
                            StringBuilder userNames = new StringBuilder();
                            for (GMember user : joinMsg.users) {
                                if (!TextUtils.equals(joinMsg.from_uid, user.uid)) {
                                    if (userNames.length() > 0) {
                                        userNames.append(", ");
                                    }
                                    userNames.append(user.name);
                                }
                            }
                            if (userNames.length() > 0) {
                                String textMessage = activity.
                                        getString(R.string.c_im_group_chat_notify_invite,
                                                joinMsg.from_name, userNames.toString());
                                // Writes the invite line as a group notification at joinTime and
                                // keeps its row id, which later opens the chat as the session id.
                                messageRowId = ChatHelper.addGroupNotificationWithFlag(activity, groupId, textMessage, joinTime,
                                        -1);
                            }
                        }
                    } else if (token.ret == 101 || token.ret == 102) {
                        // Codes 101 and 102 set the group's local state to 0; the code is still
                        // returned and reported as a failure.
                        ChatHelper.setGroupState(activity, groupId, 0);
                    }
                    ret = token.ret;
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            } else if (action == 2) {
                String groupId = this.groupId;
                try {
                    // Refusing deletes the group on the server, and the local group row is removed
                    // only when ret is 0.
                    Stoken token = BlockedIMApi.deleteGroup(groupId);
                    if (token.ret == 0) {
                        activity.getContentResolver().delete(CardContract.Groups.CONTENT_URI,
                                "gid=?", new String[]{
                                        groupId
                                });
                    }
                    ret = token.ret;
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a boxed int, so this cast and the later unboxing hold.
            Integer rst = (Integer) result;
            super.onPostExecute(rst);

            try {
                // Any exception from dismiss is caught so the result handling below still runs.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (activity != null) {
                if (rst != 0) {
                    // Code 105 swaps in the member-full message; other non-zero codes keep the
                    // failRes chosen for the action.
                    if (rst == 105) {
                        failRes = R.string.cc_630_group_notifi_memberfull_popup_title;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.c_msg_groupchat_title_action_failed);
                    builder.setMessage(failRes);
                    builder.setPositiveButton(R.string.ok_button, null);
                    builder.create().show();
                } else {
                    // The group state ends as 1 after a join and 0 after a refusal, and a refusal
                    // also deletes the local session.
                    int enable = 1;
                    if (action == 1) {
                        // Repeats the membership update from the background step, this time with
                        // the user id of the contact read at construction.
                        ChatHelper.updateGroupMember(activity, groupId, selfContact.getUserId(), 1);
                        if (notifyChat) {
                            JoinGroupFragment.openChatDetail(activity, groupId, messageRowId);
                        }
                    } else if (action == 2) {
                        enable = 0;
                        ChatHelper.deleteSession(activity, groupId);
                    }
                    ChatHelper.setGroupState(activity, groupId, enable);

                    if (finishOnDone) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Opens the chat screen for a group session with session type 1 and the given session id.
     */
    public static void openChatDetail(Context context, String groupId, long sessionId) {
        Intent intent = AppUtils.intentWithStringExtra(context, ChatsDetailFragment.Activity.class,
                "EXTRA_GROUP_ID", groupId);
        intent.putExtra("EXTRA_SESSION_TYPE", 1);
        intent.putExtra("EXTRA_SESSION_ID", sessionId);
        context.startActivity(intent);
    }

    /**
     * Maps a button id to a task: accept runs action 1, refuse runs action 2, and any other id is
     * ignored. Both tasks finish the activity on success.
     */
    public void performAction(int action) {
        if (action == R.id.button_accept) {
            new GroupActionTask(getActivity(), 1, groupId,
                    sessionId, joinTime, joinMsg, true).execute();
        } else if (action == R.id.button_refuse) {
            new GroupActionTask(getActivity(), 2, groupId,
                    sessionId, joinTime, joinMsg, true).execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Accept goes through a dialog fragment that carries the button id as EXTRA_ACTION_ID,
        // while refuse runs at once.
        if (id == R.id.button_accept) {
            LogAgent2.logEvent(5816);
            DialogFragment dialog = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().
                    createFragment(1, 4);

            Bundle args = new Bundle();
            args.putInt("EXTRA_ACTION_ID", id);
            dialog.setArguments(args);

            dialog.show(getFragmentManager(), "JoinGroupFragment_prepare");
        } else if (id == R.id.button_refuse) {
            LogAgent2.logEvent(5817);
            performAction(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.c_im_title_join_group);

        // Arguments must be present and hold EXTRA_GROUP_ID. A missing EXTRA_JOIN_GROUP_TIME gives
        // -1, and a missing join message gives null, which skips the invite notification.
        Bundle args = getArguments();
        groupId = args.getString("EXTRA_GROUP_ID");
        sessionId = args.getLong("EXTRA_SESSION_ID");
        joinMsg = (JoinGroupMsg) args.getSerializable("EXTRA_JOIN_GROUP_MSG");
        joinTime = args.getLong("EXTRA_JOIN_GROUP_TIME",
                -1L);

        // Only a positive session id has its unread count cleared, so the 0 from a missing extra
        // is skipped.
        if (sessionId > 0L) {
            ChatHelper.clearUnread(getActivity(), sessionId);
        }

        LogAgent2.logEvent(5815);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the layout's root are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_join_group, null);
        view.findViewById(R.id.button_accept).setOnClickListener(this);
        view.findViewById(R.id.button_refuse).setOnClickListener(this);

        // Embeds the group details for the same group id, with the view-mode flag set under the
        // key shown.
        Fragment fragment = new LocalGroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_GROUP_ID", groupId);
        args.putBoolean("EXTEA_VIEW_MODE", true);
        fragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.chatgroup_info_fragment, fragment, null);
        transaction.commit();

        return view;
    }

}
