/*
 * Shows a dialog with one length-limited text field where the user writes a request to join a
 * group, with cancel and send buttons. newInstance packs the group id, length limit and origin
 * type into the arguments. onCreate reads them back into fields, and onCreateDialog uses those
 * fields to build the field and the dialog. Sending is handed to SendJoinClickListener with this
 * fragment and the field, and a delayed task raises the soft keyboard on that field.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.views.LeftInputEditText;

/**
 * 点击发送按钮,进行加群申请,
 */
public class ApplyJoinGroupDialog extends DialogFragment {

    /**
     * These are fallbacks used when the fragment has no arguments; newInstance always stores a
     * limit of 20.
     */
    private int inputMaxLength = 20;
    String groupId = null;
    int fromType = 3;

    public static ApplyJoinGroupDialog newInstance(String groupId, int fromType) {
        ApplyJoinGroupDialog fragment = new ApplyJoinGroupDialog();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_GROUP_ID", groupId);
        bundle.putInt("EXTRA_INPUT_LEFT",20);
        bundle.putInt("EXTRA_FROM_TYPE", fromType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("EXTRA_GROUP_ID");
            inputMaxLength = bundle.getInt("EXTRA_INPUT_LEFT",20);
            fromType = bundle.getInt("EXTRA_FROM_TYPE", 3);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LeftInputEditText leftInputEditText = new LeftInputEditText(getActivity());
        leftInputEditText.setMaxInputLength(inputMaxLength);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.cancle_button, null)
                .setPositiveButton(R.string.send_btn, new SendJoinClickListener(ApplyJoinGroupDialog.this,
                        leftInputEditText))
                .create();
        dialog.setTitle(R.string.cc_630_group_join_popup_title);
        dialog.setView(leftInputEditText, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        //弹出软键盘
        Handler handler = new Handler();
        // The 300 ms delay runs the keyboard task after this method has returned the dialog; new
        // Handler() is bound to the calling thread's looper.
        handler.postDelayed(new ShowKeyboardRunnable(ApplyJoinGroupDialog.this, leftInputEditText), 300L);
        return dialog;
    }
}
