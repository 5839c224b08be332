/*
 * Asks the user for a short application note and sends a join request for one group. newInstance
 * packs group id, input limit 20 and source type into arguments, and onCreate unpacks them.
 * onCreateDialog builds an input dialog whose send button runs JoinGroupTask and whose keyboard
 * opens 300 ms later. JoinGroupTask shows a progress dialog while it posts the request with the
 * user's own card details in the background, saves the group locally on success, then on the UI
 * thread opens the group chat or shows a toast or dialog chosen by the server's result code.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.views.LeftInputEditText;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import ui.progress.ProgressDialog2;

public class JoinGroupDialogFragment extends DialogFragment {
	/**
	 * Length limit given to the input view; stays 20 unless the arguments carry another
	 * EXTRA_INPUT_LEFT.
	 */
	private int maxInputLength = 20;
	String groupId = null;
	int fromType = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the defaults stay: null group id, 20 characters, source type 3.
		if (args != null) {
			groupId = args.getString("EXTRA_GROUP_ID");
			maxInputLength = args.getInt("EXTRA_INPUT_LEFT", 20);
			fromType = args.getInt("EXTRA_FROM_TYPE", 3);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The listener keeps this same view so it can read the text when send is pressed.
		LeftInputEditText input = new LeftInputEditText(getActivity());
		input.setMaxLength(maxInputLength);
		AlertDialog.Builder joinDialogBuilder = new AlertDialog.Builder(
				getActivity());
		// A null listener just closes the dialog on cancel.
		joinDialogBuilder.setNegativeButton(R.string.cancle_button, null);
		joinDialogBuilder.setPositiveButton(R.string.send_btn,
				new JoinGroupDialogClickListener(this, input));

		AlertDialog joinDialog = joinDialogBuilder.create();
		joinDialog.setTitle(R.string.cc_630_group_join_popup_title);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
		// dialog_margin padding on the left and right only, none above or below.
		joinDialog.setView(input, padding, 0, padding, 0);
		// The 300 ms delay lets the dialog show before the keyboard is requested; the runnable
		// reads the fragment's activity when it runs.
		new Handler().postDelayed(new OpenKeyboardRunnable(this, input), 300);
		return joinDialog;
	}

	/**
	 * The input limit is always 20 here; callers choose only the group and the source type.
	 */
	public static JoinGroupDialogFragment newInstance(String groupId, int fromType) {
		JoinGroupDialogFragment fragment = new JoinGroupDialogFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_GROUP_ID", groupId);
		args.putInt("EXTRA_INPUT_LEFT", 20);
        args.putInt("EXTRA_FROM_TYPE", fromType);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Build it on the UI thread with a live activity: the constructor shows the progress dialog at
     * once, before execute is called.
     */
    public static class JoinGroupTask extends AsyncTask<String,Void,Integer> {
        private Activity activity = null;
        private ProgressDialog2 progressDialog = null;
        private String groupId = null;
        private int fromType = 3;

        public JoinGroupTask(Activity activity, String groupId, int fromType) {
            this.activity = activity;
            this.groupId = groupId;
            this.fromType = fromType;
            this.progressDialog = new ProgressDialog2(this.activity);
            this.progressDialog.setMessage(this.activity.getString(R.string.c_im_request_exchanging));
            this.progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The note is optional: execute() with no arguments, as the direct-join path in
            // ServerGroupInfoFragment uses, leaves it null.
            String appliedInfo = null;
            if (strings != null && strings.length > 0) {
                appliedInfo = strings[0];
            }
            // The request carries the user's own name, title, company and profile key along with
            // the note.
            ContactInfo contactInfo = ChatHelper.getMyContactInfo();
            Stoken stoken = BlockedIMApi.updateBuddyInfo(groupId,
                    appliedInfo, contactInfo.getName(), contactInfo.getTitle(), contactInfo.getCompany(),
                    contactInfo.getProfileKey(), 0);

            // -1 stands for no response at all and falls into the generic failure branch of
            // onPostExecute.
            int result = -1;
            if (stoken != null) {
                result = stoken.ret;
                // Only ret 0 saves the group locally; a failed save is only logged and does not
                // change the result code.
                if (stoken.ret == 0) {
                    try {
                        CCIMPolicy.saveGroupInfo(activity.getContentResolver(), groupId, -1);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Dismiss can throw if the activity window is already gone, so it is caught to let the
            // result handling still run.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Codes 0 and 1 are both logged: source types 1 and 2 share one action id, 4 has
            // another, and any other source logs nothing.
            if (resultCode == 0 || resultCode == 1) {
                if (fromType == 2 || fromType == 1) {
                    LogAgent2.logAction(100521);
                } else if (fromType == 4) {
                    LogAgent2.logAction(100508);
                }
            }
            // Result 0 opens the chat screen as a group session (type 1), with the session id
            // looked up for this group id.
            if (resultCode == 0) {
                Intent joinGroup = new Intent(activity, ChatsDetailFragment.Activity.class);
                joinGroup.putExtra("EXTRA_GROUP_ID", groupId);
                long sessionId = ChatHelper.getSessionId(activity, groupId);
                joinGroup.putExtra("EXTRA_SESSION_TYPE", 1);
                joinGroup.putExtra("EXTRA_SESSION_ID", sessionId);
                activity.startActivity(joinGroup);
            } else if (resultCode == 1) {
                Toast.makeText(activity, R.string.cc_630_group_join_toast, Toast.LENGTH_SHORT).show();
            } else if (resultCode == 124) {
                // 不提示
            } else if(resultCode == 105) {
                // 群人数已达上限
                Toast.makeText(activity, R.string.c_im_msg_creat_group_member_limit,
                        Toast.LENGTH_SHORT).show();
            } else if (resultCode == 112 || resultCode == 101) {
                Toast.makeText(activity, R.string.cc_630_group_no_exist, Toast.LENGTH_SHORT).show();
            } else {
                // A finishing activity cannot host a dialog, so the failure goes to a toast on the
                // application context instead.
                if (activity.isFinishing()) {
                    Toast.makeText(activity.getApplicationContext(), R.string.c_msg_groupchat_msg_action_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String title = activity.getResources().getString(R.string.c_msg_groupchat_title_action_failed);
                    String text = activity.getResources().getString(R.string.c_msg_groupchat_msg_action_failed);
                    GroupHeadUtil.showDialog(activity, title, text);
                }
            }
        }
    }
}
