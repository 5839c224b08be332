/*
 * Shows a contact's credit-service card: the name and avatar come from intent extras and are
 * filled in from the local contact record found by user ID. On each resume the certify button is
 * hidden if the cached authorization flag for the current account is set; otherwise
 * ZmCreditStatusTask queries the bind status, caches the status, score-valid flag and score in
 * default SharedPreferences, and shows or hides the button. The certify button opens
 * ZmCreditCertifyActivity, and the about link opens AboutZmCreditActivity. Remote avatars are
 * loaded through ImageLoader2 with ZmCreditAvatarCallback, and local files are decoded directly.
 */
package com.pelrofen.camcard.zmcredit;


import com.pelrofen.camcard.Util;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.credit.ZmCreditManager;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditBindStatus;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;

public class ZmCreditActivity extends CcActivity implements OnClickListener {

    /**
     * Package-private because ZmCreditAvatarCallback reads it to draw the text avatar.
     */
    String contactName = null;
    private String contactAvatar = null;
    /**
     * Package-private so ZmCreditAvatarCallback can draw a fallback avatar into it.
     */
    RoundRectImageView avatarView;
    private Button certifyButton;
    private String userId;
    private TextView aboutButton;
    /**
     * Refreshed from the cache on every resume; onCreate never sets it.
     */
    private boolean authorized;
    private SharedPreferences pref;
    private ZmCreditStatusTask statusTask;
    private TextView nameView;

    /**
     * Runs the same status query and caching as the about screen's task, but can also make the
     * button visible again.
     */
    class ZmCreditStatusTask extends AsyncTask<String, Void, ZmCreditBindStatus> {

        private SharedPreferences.Editor editor;

        public ZmCreditStatusTask(Context context) {
            super();
            this.editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }

        @Override
        protected ZmCreditBindStatus doInBackground(String... arg0) {
            ZmCreditBindStatus status = ZmCreditManager.getInstance().queryBindStatus();
            if (status != null && status.isReturnOK()) {
                // The cache keys are built from the account key, so onResume must read them with
                // the same account to see this result.
                String account = ((BcrApplication) getApplication()).getAccountKey();
                editor.putBoolean(AppUtils.concatTwo("KEY_ZMXY_AUTH_STATUS", account), status.isAuthorized());
                editor.putBoolean(AppUtils.concatTwo("KEY_ZMXY_SCORE_VALID", account), status.isScore_valid());
                editor.putString(AppUtils.concatTwo("KEY_ZMXY_SCORE", account), status.getScore());
                editor.commit();
            } else {
                status = null;
            }
            return status;
        }

        @Override
        protected void onPostExecute(ZmCreditBindStatus status) {
            super.onPostExecute(status);
            // A successful response hides the button only once the account is authorized;
            // otherwise, or after a failed query, it is shown again.
            if (status != null && status.isReturnOK() && status.isAuthorized()) {
                certifyButton.setVisibility(View.GONE);
            } else {
                certifyButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read under the key names exactly as spelled; callers must put them under
        // these same names.
        final Intent intent = getIntent();
        if (intent != null) {
            this.userId = intent.getStringExtra("ZM_CAREDIT_USER_ID");
            this.contactName = intent.getStringExtra("ZM_CAREDIT_CONTACT_NAME");
            this.contactAvatar = intent.getStringExtra("ZM_CAREDIT_CONTACT_AVATER");
        }
        setContentView(R.layout.ac_zmxy_credit);
        certifyButton = (Button) findViewById(R.id.btn_certify_zmxy);
        aboutButton = (TextView) findViewById(R.id.tv_zmxy_about_what);
        nameView = (TextView) findViewById(R.id.tv_name);
        avatarView = (RoundRectImageView) findViewById(R.id.iv_zm_avatar);
        certifyButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        // The local contact lookup needs a non-empty user ID, and it applies only when a contact
        // with an ID above zero is found.
        if (!TextUtils.isEmpty(userId)) {
            long contactId = ChatHelper.getContactIdByUserId(ZmCreditActivity.this, userId);
            if (contactId > 0) {
                ContactInfo contactInfo = ChatCallbackHolder
                        .getInstance().getCallbacks().newContactInfo(contactId);
                if (contactInfo != null) {
                    if (!TextUtils.isEmpty(contactInfo.getName())) {
                        // A non-empty name from the contact record replaces the name passed in the
                        // extras.
                        contactName = contactInfo.getName();
                    }
                    if ((TextUtils.isEmpty(contactAvatar) || !new File(contactAvatar).exists())
                            && !TextUtils.isEmpty(contactInfo.getAvatarLocalPath())) {
                        contactAvatar = contactInfo.getAvatarLocalPath();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(contactName)) {
            nameView.setText(contactName);
        }
        if (!TextUtils.isEmpty(contactAvatar)) {
            // The avatar is lowercased before the URL test, so a scheme written in upper case
            // still counts as a URL.
            if (Util.isUrl(contactAvatar.toLowerCase())) {
                // The load is asynchronous, and ZmCreditAvatarCallback falls back to a text avatar
                // when no bitmap arrives.
                ImageLoader2.getInstance(new Handler()).load(contactAvatar, userId, avatarView,
                                false, new ZmCreditAvatarCallback(ZmCreditActivity.this));
            } else {
                Bitmap avatarBitmap = null;
                if (!TextUtils.isEmpty(contactAvatar)) {
                    avatarBitmap = ChatMediaUtils.loadRotatedBitmap(contactAvatar);
                }
                // If decoding yields null, setAvatar gets the name and its index key to draw the
                // avatar.
                avatarView.setAvatar(avatarBitmap,
                        ChatMediaUtils.getNameIndexKey(contactName), contactName);
            }
        } else {
            avatarView.setAvatar(null, ChatMediaUtils.getNameIndexKey(contactName), contactName);
        }

        // pref must be set here because onResume, which always runs after onCreate, reads it
        // without a null check.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String account = ((BcrApplication) getApplication()).getAccountKey();
        authorized = pref.getBoolean(
                "KEY_ZMXY_AUTH_STATUS" + account,
                false);
        if (authorized) {
            certifyButton.setVisibility(View.GONE);
        } else {
            // Unlike the about screen, no network check is made first; with no connection the
            // query fails and onPostExecute shows the button.
            if (statusTask == null || statusTask.getStatus() == AsyncTask.Status.FINISHED) {
                statusTask = new ZmCreditStatusTask(this);
                statusTask.execute();
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        int viewId = arg0.getId();
        if (viewId == R.id.btn_certify_zmxy) {
            LogAgent2.logEvent(101183);
            startActivity(new Intent(this, ZmCreditCertifyActivity.class));
        } else if (viewId == R.id.tv_zmxy_about_what) {
            AppUtils.startActivityOf(this, AboutZmCreditActivity.class);
        }
    }

}
