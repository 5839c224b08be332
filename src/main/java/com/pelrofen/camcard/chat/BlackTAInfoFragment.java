/*
 * Shows a contact's header card and a switch that adds or removes that user from the info-flow
 * blacklist. The fragment arguments pick one of two modes. The first key starts a background load
 * with a progress dialog and a handler. The settings key turns the switch on at once and tracks
 * whether an unblock was asked for. Each toggle calls InfoFlowApi with add or delete and records
 * the latest choice, and onDestroy adds the block scope to the cache if that choice was an add.
 * The nested Activity hosts the fragment and, on back, returns the user id when an unblock was
 * made from settings.
 */
package com.pelrofen.camcard.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.entity.SetInfoFlowBlackListJob;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;
import ui.progress.ProgressDialog2;

public class BlackTAInfoFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    ContactInfo contactInfo = null;
    public String userId = null;
    SwitchCompat switchView = null;
    ProgressDialog2 progressDialog;
    Handler handler;
    private boolean blockAdded = false;
    boolean pendingLoad = false;

    public boolean fromSettings = false;
    public boolean unblockRequested = false;
    NotToSeeInfoUserList blackList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.ac_black_ta_info, null);
            // Breaking out of the labelled block means the settings key is read only when the
            // first key yields no contact.
            jumpFrom: {
            Bundle argListNeworkError = getArguments();
            if (null != argListNeworkError) {
                contactInfo = (ContactInfo) argListNeworkError.get("BlackTAInfoFragment.EXTRAS_BLACK_TA_UINFO");

                if (null != contactInfo) {
                    userId = contactInfo.getUserId();
                    // The handler exists only in this mode, which is why onDestroy checks both the
                    // mode and null before clearing it.
                    handler = new BlackTAInfoHandler(this);
                    break jumpFrom;
                }

                contactInfo = (ContactInfo) argListNeworkError.get("EXTRA_SETTING_NO_SEE_USER_INFO.User");

                if (null != contactInfo) {
                    userId = contactInfo.getUserId();
                    fromSettings = true;
                    unblockRequested = false;
                }

            }
        }

        // The header card is added only when a user id was found; with none, onResume closes the
        // host activity.
        if (!TextUtils.isEmpty(userId)) {
            ContactCardFragment fragment = ContactCardFragment.newInstance(contactInfo, false, 2);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_headinfo, fragment, null);
            ft.commit();
        }

        switchView = (SwitchCompat) view.findViewById(R.id.sw_is_black_ta);

        // The switch is checked before the listener is attached, so the preset state does not
        // trigger a blacklist call.
        if (fromSettings) {
            switchView.setChecked(true);
            switchView.setOnCheckedChangeListener(this);

        } else if (!TextUtils.isEmpty(userId)) {
            progressDialog = new ProgressDialog2(getActivity());
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // The load runs BlackTAInfoLoadRunnable on a plain thread with this fragment, while
            // the progress dialog stays up.
            Thread loadingTask = new Thread(new BlackTAInfoLoadRunnable(this));

            loadingTask.start();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // blockAdded mirrors the last successful toggle, so switching on and then off adds nothing
        // to the cache scope.
        if (blockAdded) {
            InfoFlowCacheManager.getInstance().addBlackScope(userId);
        }

        if(!fromSettings) {
            if (handler != null) {
                // Passing null removes every queued callback and message, so none reaches this
                // fragment after it is destroyed.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(userId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed on stop so it does not outlive the visible screen.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Whether the given user id list contains the user id.
     */
    final boolean containsUserId(String userId_input, String[] contactInfoList) {
        // A null list gives false. Otherwise the ids are compared one by one with equals, e.g. "b"
        // in {"a","b"} gives true.
        if (null != contactInfoList) {
            for (String userIdElement : contactInfoList) {
                if (userIdElement.equals(userId_input)) { return true; }
            }
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a network the switch is set back and a toast is shown; neither blacklist call is
        // made and blockAdded stays as it was.
        if (!ChatMediaUtils.isNetworkAvailable(this.getActivity())) {
            switchView.setChecked(!isChecked);
            Toast.makeText(this.getActivity(), R.string.c_tips_title_network_error, Toast.LENGTH_SHORT).show();
        } else {
            if (isChecked) {
                // unblockRequested tracks the latest switch state only in settings mode; the
                // Activity reads it on back.
                if (fromSettings) {
                    unblockRequested = false;
                }
                InfoFlowApi.setInfoFlowBlackList(userId, SetInfoFlowBlackListJob.OPTION_ENUM.OPTION_ADD);
                blockAdded = true;
            } else {
                if (fromSettings) {
                    unblockRequested = true;
                }
                InfoFlowApi.setInfoFlowBlackList(userId, SetInfoFlowBlackListJob.OPTION_ENUM.OPTION_DELETE);
                blockAdded = false;
            }
        }
    }

    public static class Activity extends ActionBarActivity {
        private BlackTAInfoFragment fragment;

        @Override
        public void onBackPressed() {
            // The delete result is set only when all three conditions hold, so other exits return
            // no data.
            if (null != fragment && fragment.fromSettings && fragment.unblockRequested) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_SETTING_NO_SEE_UID_DELETE.DeleteUid", fragment.userId);
                this.setResult(Activity.RESULT_OK, intent);
            }
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);

            fragment = new BlackTAInfoFragment();
            // The intent extras become the fragment arguments, so the launcher must supply one of
            // the two keys read in onCreateView.
            fragment.setArguments(this.getIntent().getExtras());
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, fragment, null);
            ft.commit();
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Up goes through onBackPressed so it also delivers the result; with no break, the
                // case then falls to the super call.
                case android.R.id.home:
                    onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
