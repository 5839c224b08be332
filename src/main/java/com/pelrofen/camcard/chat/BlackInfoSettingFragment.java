/*
 * Shows one blacklist entry and lets the user flip its blocked state. onCreateView looks up the
 * row for the user id in the arguments, copies its columns into the fields, fills the three text
 * views and sets the button label through refreshBlackState. A click opens a confirmation whose OK
 * button gets a BlackInfoConfirmClickListener holding this fragment, and changeBlackState starts a
 * BlackInfoSettingTask on it. refreshBlackState only reads inBlackList, so it has to be called
 * again whenever that field changes.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.provider.CardContract;

/**
 * A blocked person, opened from the blacklist with "EXTRA_USER_ID": name, title and company of the
 * blacklist row, and a button that unblocks the person, or blocks again, after a confirmation.
 */
public class BlackInfoSettingFragment extends Fragment implements View.OnClickListener {

    String userId;
    String name;
    String title;
    String company;
    String syncCid;
    /**
     * True only when the query found a row; it decides both the button label and which
     * confirmation is shown.
     */
    boolean inBlackList;
    private Button blackButton;

    /**
     * Host screen: passes its intent extras on as the fragment's arguments, which is how
     * EXTRA_USER_ID arrives.
     */
    public static class Activity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            setTitle(R.string.c_im_settings_blacklist);
            BlackInfoSettingFragment fragment = new BlackInfoSettingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_black_info_setting, container, false);
        userId = getArguments() != null ? getArguments().getString("EXTRA_USER_ID") : null;
        // Only the first matching row is read, and the indexes 0 to 3 below follow this projection
        // order, so reordering the columns changes which field gets which value.
        Cursor c = getActivity().getContentResolver().query(CardContract.Blacklist.CONTENT_URI,
                new String[] {"name", "position", "company", "vcf_id"}, "user_id=?", new String[] {userId}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                inBlackList = true;
                name = c.getString(0);
                title = c.getString(1);
                company = c.getString(2);
                syncCid = c.getString(3);
            }
            // The cursor is closed whether or not a row matched; with no row the fields stay null
            // and the views show empty text.
            c.close();
        }
        ((TextView) view.findViewById(R.id.tv_black_info_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_black_info_company)).setText(company);
        ((TextView) view.findViewById(R.id.tv_black_info_title)).setText(title);
        blackButton = view.findViewById(R.id.btn_black_info_state);
        blackButton.setOnClickListener(this);
        refreshBlackState();
        return view;
    }

    void refreshBlackState() {
        blackButton.setText(inBlackList ? R.string.c_chat_detail_blacklist_cancel : R.string.c_chat_detail_blacklist);
    }

    void changeBlackState() {
        new BlackInfoSettingTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Unblocking asks with a title only; blocking adds a message that explains the effect.
        if (inBlackList) {
            builder.setTitle(R.string.c_chat_detail_blacklist_cancel);
        } else {
            builder.setTitle(R.string.c_set_black_title).setMessage(R.string.c_set_black_detail);
        }
        builder.setPositiveButton(android.R.string.ok, new BlackInfoConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
