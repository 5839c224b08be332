/*
 * Shows a bottom-sheet dialog with three canned replies to a received private message. newInstance
 * puts the message into the fragment arguments, onCreate reads it back, and onCreateView uses its
 * sender name and the host app's company name to fill in the two reply texts. A tap on any reply
 * reports its type and text to the listener passed to setReplyListener, then closes the dialog.
 * The fragment expects to be created through newInstance, because onCreateView reads the sender
 * name from the message without a null check.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Dialog;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;

public class FastReplyDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The message being answered, restored from the arguments in onCreate; only its sender name is
     * read.
     */
    private ReceiverPrivateMsgEntity.Data data;

    /**
     * Null until setReplyListener is called; without a listener, each tap only dismisses the
     * dialog.
     */
    private FastReplyListener replyListener;

    public final void setReplyListener(FastReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /** Told the chosen reply: 1 interested (with its text), 2 contact later (with its text), 3 not now. */
    public interface FastReplyListener {
        void onReply(int type, String content);
    }

    public static FastReplyDialogFragment newInstance(ReceiverPrivateMsgEntity.Data data) {
        FastReplyDialogFragment fragment = new FastReplyDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate; keeping the entity in the arguments lets it
        // come back when the framework re-creates the fragment.
        bundle.putSerializable("EXTRA_RECEIVER_PRIVATE_MSG_ENTITY_ITEM", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (ReceiverPrivateMsgEntity.Data) bundle.getSerializable("EXTRA_RECEIVER_PRIVATE_MSG_ENTITY_ITEM");
        }
    }

    private TextView contactMsgView;
    private TextView interestedMsgView;

    private View contactView;
    private View interestedView;
    private View notInterestedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fast_reply, container, false);

        interestedView = rootView.findViewById(R.id.rl_interested);
        interestedView.setOnClickListener(this);

        contactView = rootView.findViewById(R.id.rl_contact_in_future);
        contactView.setOnClickListener(this);

        notInterestedView = rootView.findViewById(R.id.rl_not_interested);
        notInterestedView.setOnClickListener(this);

        interestedMsgView = (TextView) rootView.findViewById(R.id.tv_feel_interested_msg);
        contactMsgView = (TextView) rootView.findViewById(R.id.tv_contact_in_future_msg);

        // A null sender name becomes an empty string, so the formatted text shows nothing there
        // rather than "null".
        String userName = data.from_name;
        if (userName == null) {
            userName = "";
        }
        contactMsgView.setText(getString(R.string.cc_cm_16_i_contact_in_future_msg, userName));

        // The company name is empty both when the host app has no company info and when that info
        // has no company set.
        ECardCompanyInfo companyInfo = DiscoveryApplication.hostApp.getCompanyInfo(getActivity());
        String companyName = companyInfo != null ? companyInfo.company : null;
        if (companyName == null) {
            companyName = "";
        }
        // This text is formatted with two values, the sender name first and then the company name.
        interestedMsgView.setText(getString(R.string.cc_cm_16_i_feel_interested_msg, userName, companyName));

        return rootView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar; requestFeature is called here on the fresh dialog,
        // before any content view is set on its window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_interested) {
            if (replyListener != null) {
                // The listener gets the exact text the user saw on screen, not a fresh copy of the
                // format string.
                replyListener.onReply(1, interestedMsgView.getText().toString());
            }
            dismiss();

        } else if (id == R.id.rl_contact_in_future) {
            if (replyListener != null) {
                replyListener.onReply(2, contactMsgView.getText().toString());
            }
            dismiss();

        } else if (id == R.id.rl_not_interested) {
            if (replyListener != null) {
                // Type 3 carries no message text, so the listener receives null.
                replyListener.onReply(3, null);
            }
            dismiss();
        }
    }

}
