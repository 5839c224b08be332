/*
 * Lets the user share their own card from a screen with three tabs: a share panel with a QR code
 * and share targets, an email form and an SMS form. onCreate sets up the window, reads the card id
 * and builds the views in initViews, then starts QrCodeTask to fetch the card's short link and
 * draw it as a QR image. It also queues ShareTextTask and SignatureTask on MessageCenter. Share
 * targets call onWaySelected, which opens a form tab, sends shareText to one app, or falls back to
 * shareCard. Contact picking goes from permission request to picker to onActivityResult, keyed by
 * request code 2 (email) or 3 (SMS).
 */
package com.pelrofen.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.pelrofen.tsapp.BaseActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.share.Consts.Way;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.SharedCardUtil;

import api.ShareApi;
import helper.BossHelper;
import logging.AppLog;
import executor.MessageCenter;
import style.ActivityStyleUtil;
import display.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SharePanelActivity extends BaseActivity implements ShareWayListener {
    /**
     * Assigned 0 in the static block, the same value QrCodeTask returns when a bitmap was made.
     */
    public static final int SUCCESS_CODE;
    /**
     * Value QrCodeTask returns when no QR bitmap exists. onPostExecute compares its result with
     * this field to decide whether to show the failure text.
     */
    private int errorCode = -1;
    private ImageView qrImage;
    private TextView qrLoadFailedText;
    /**
     * Hidden together with showing the failure text when the QR code can't be built.
     */
    ImageView qrLogo;
    private TextView shareButton;
    private LinearLayout fixedLayout;
    private LinearLayout customLayout;
    private LinearLayout sharePanelLayout;
    private LinearLayout directSharePanelTab;
    private LinearLayout directShareSmsTab;
    private LinearLayout directShareEmailTab;
    private LinearLayout smsContentLayout;
    private LinearLayout emailContentLayout;
    private RelativeLayout emailPanel;
    private RelativeLayout smsPanel;

    private ImageView directSharePanelIcon;
    private ImageView directShareEmailIcon;
    private ImageView directShareSmsIcon;

    private View directShareEmailIndicator;
    private View directSharePanelIndicator;
    private View directShareSmsIndicator;

    private EditText emailNameInput;
    private EditText emailAddressInput;
    private EditText emailContentInput;
    private EditText smsNameInput;
    private EditText smsNumberInput;
    private EditText smsContentInput;

    private ImageView emailContactIcon;
    private ImageView smsContactIcon;
    /**
     * Shows "+" and the dialling code. CountryCodeCallback rewrites it, and the SMS send puts its
     * text in front of the typed number.
     */
    TextView mobileIsoText;
    private TextView emailSendText;
    private TextView smsSendText;
    /**
     * Stays -1 until onCreate reads the user's card id. A value of 0 or below makes the activity
     * finish.
     */
    long cardId = -1;
    String lastContent;
    /**
     * Starts at 1, the share panel. switchTab returns early when asked for the tab already stored
     * here.
     */
    private int currentTab = 1;
    /**
     * Put into the email body between the user's note and shareText. Starts empty.
     */
    String signature = "";
    /**
     * Default code passed to the picker and replaced by CountryCodeCallback. The SMS recipient is
     * built from mobileIsoText's text, not from this field.
     */
    String countryCode = "86";
    /**
     * Text handed to every app target and appended to the email and SMS bodies. It stays empty
     * until something assigns it.
     */
    String shareText = "";

    static {
        SUCCESS_CODE = 0;
    }

    // Tabs: 0 = email, 1 = share panel, 2 = sms
    static void switchTab(SharePanelActivity activity, int tab) {
        // First resets all three icons to the neutral colour and hides every indicator and panel.
        // The switch then turns on only the chosen tab's panel, indicator and highlight tint, so
        // exactly one tab looks active. A tab value outside 0 to 2 leaves every panel hidden.
        if (tab != activity.currentTab) {
            activity.currentTab = tab;


            ImageViewCompat.setImageTintList(activity.directSharePanelIcon, ColorStateList.valueOf(activity.getColor(R.color.color_212121)));
            ImageViewCompat.setImageTintList(activity.directShareEmailIcon, ColorStateList.valueOf(activity.getColor(R.color.color_212121)));
            ImageViewCompat.setImageTintList(activity.directShareSmsIcon, ColorStateList.valueOf(activity.getColor(R.color.color_212121)));

            activity.directShareSmsIndicator.setVisibility(View.INVISIBLE);
            activity.directSharePanelIndicator.setVisibility(View.INVISIBLE);
            activity.directShareEmailIndicator.setVisibility(View.INVISIBLE);

            activity.sharePanelLayout.setVisibility(View.GONE);
            activity.emailPanel.setVisibility(View.GONE);
            activity.smsPanel.setVisibility(View.GONE);
            // Switches on the field just stored, which equals tab at this point.
            switch (activity.currentTab) {
                case 0: {
                    activity.emailPanel.setVisibility(View.VISIBLE);
                    activity.directShareEmailIndicator.setVisibility(View.VISIBLE);
                    ImageViewCompat.setImageTintList(activity.directShareEmailIcon, ColorStateList.valueOf(activity.getColor(R.color.color_1da9ff)));

                    break;
                }
                case 1: {
                    activity.sharePanelLayout.setVisibility(View.VISIBLE);
                    activity.directSharePanelIndicator.setVisibility(View.VISIBLE);
                    ImageViewCompat.setImageTintList(activity.directSharePanelIcon, ColorStateList.valueOf(activity.getColor(R.color.color_1da9ff)));

                    break;
                }
                case 2: {
                    activity.smsPanel.setVisibility(View.VISIBLE);
                    activity.directShareSmsIndicator.setVisibility(View.VISIBLE);
                    ImageViewCompat.setImageTintList(activity.directShareSmsIcon, ColorStateList.valueOf(activity.getColor(R.color.color_1da9ff)));

                    break;
                }
            }
        }
    }

    /**
     * Must run after setContentView, because every lookup here uses findViewById on that layout.
     * It wires the tab, send and contact handlers and fills the fixed and app-specific share
     * lists.
     */
    private void initViews() {
        shareButton = findViewById(R.id.tv_dialog_share);
        qrImage = findViewById(R.id.imageView1);
        qrLogo = findViewById(R.id.iv_qrcode_logo);
        qrLoadFailedText = findViewById(R.id.tv_qr_loader_failed);
        // defaultShareListener is an instance field initialiser, so it is already set when this
        // runs, even though it is declared further down.
        shareButton.setOnClickListener(defaultShareListener);
        fixedLayout = findViewById(R.id.ll_fixed);
        customLayout = findViewById(R.id.ll_custom);
        smsContentLayout = findViewById(R.id.ll_share_sms_content);
        emailContentLayout = findViewById(R.id.ll_share_email_content);
        directShareEmailTab = findViewById(R.id.ll_direct_share_email);
        directSharePanelTab = findViewById(R.id.ll_direct_share_panel);
        directShareSmsTab = findViewById(R.id.ll_direct_share_sms);
        sharePanelLayout = findViewById(R.id.ll_share_panel);
        smsPanel = findViewById(R.id.rl_share_sms);
        emailPanel = findViewById(R.id.rl_share_email);

        directShareEmailIcon = findViewById(R.id.iv_direct_share_email);
        directSharePanelIcon = findViewById(R.id.iv_direct_share_panel);
        directShareSmsIcon = findViewById(R.id.iv_direct_share_sms);

        directShareEmailIndicator = findViewById(R.id.v_direct_share_email);
        directSharePanelIndicator = findViewById(R.id.v_direct_share_panel);
        directShareSmsIndicator = findViewById(R.id.v_direct_share_sms);

        emailNameInput = findViewById(R.id.et_share_email_name);
        emailAddressInput = findViewById(R.id.et_share_email_address);
        emailContentInput = findViewById(R.id.et_share_email_content);
        smsNameInput = findViewById(R.id.et_share_sms_name);
        smsNumberInput = findViewById(R.id.et_share_sms_number);
        smsContentInput = findViewById(R.id.et_share_sms_content);

        emailContactIcon = findViewById(R.id.iv_email_share_contact);
        smsContactIcon = findViewById(R.id.iv_sms_share_contact);
        ImageView emailDeleteIcon = findViewById(R.id.iv_email_share_delete);
        ImageView emailAddressDeleteIcon = findViewById(R.id.iv_email_address_share_delete);
        ImageView smsDeleteIcon = findViewById(R.id.iv_sms_share_delete);
        ImageView smsNumberDeleteIcon = findViewById(R.id.iv_sms_number_share_delete);

        mobileIsoText = findViewById(R.id.tv_share_mobile_iso);
        emailSendText = findViewById(R.id.tv_share_email_send);
        smsSendText = findViewById(R.id.tv_share_sms_send);

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackPressed();
        });

        // Tapping anywhere in the note area focuses its EditText and asks for the soft keyboard,
        // so the whole box acts as the input.
        emailContentLayout.setOnClickListener(v -> {
            emailContentInput.requestFocus();
            PermissionRequester.showSoftInput(this, emailContentInput);
        });

        smsContentLayout.setOnClickListener(v -> {
            smsContentInput.requestFocus();
            PermissionRequester.showSoftInput(this, smsContentInput);
        });

        // Each tab logs its own event before switching. onWaySelected reuses these handlers
        // through callOnClick, so those paths log the tab event too.
        directShareSmsTab.setOnClickListener(v -> {
            LogAgent.action("CCShareCardOS", "click_share_card_sms_tab", null);
            switchTab(this, 2);
        });

        directSharePanelTab.setOnClickListener(v -> {
            LogAgent.action("CCShareCardOS", "click_share_card_qrcode_tab", null);
            switchTab(this, 1);
        });

        directShareEmailTab.setOnClickListener(v -> {
            LogAgent.action("CCShareCardOS", "click_share_card_email_tab", null);
            switchTab(this, 0);
        });

        // These four items are always present. Each ShareDataView gets this activity as its
        // ShareWayListener, so a tap arrives at onWaySelected with the item's Way.
        fixedLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_copy_card_link, Way.Copy, R.drawable.ic_share_panel_link), this));
        fixedLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_text, Way.Sms, R.drawable.vector_drawable_svg_share_sms), this));
        fixedLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_email, Way.Email, R.drawable.vector_drawable_svg_share_email), this));
        fixedLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_download_photo, Way.Download, R.drawable.vector_drawable_svg_share_gallery), this));

        // Only offer third-party share targets that are installed
        boolean installed = false;

        // Each block below resets installed, probes one package, and adds its item only if
        // getPackageInfo did not throw NameNotFoundException. Items therefore appear in the order
        // they are checked.
        try {
            getPackageManager().getPackageInfo("com.linkedin.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException exception) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_linkedin, Way.Linkedin, R.drawable.ic_share_panel_linkedin), this));
        }

        installed = false;
        try {
            getPackageManager().getPackageInfo("com.whatsapp", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_whatsapp, Way.WhatsApp, R.drawable.ic_share_panel_whatsapp), this));
        }

        installed = false;

        try {
            // The GET_ACTIVITIES flag only widens the returned info. The presence test works the
            // same as with 0.
            getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_messenger, Way.Messenger, R.drawable.ic_share_panel_messenger), this));
        }

        installed = false;

        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_facebook, Way.Facebook, R.drawable.ic_share_panel_facebook), this));
        }

        installed = false;

        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_x, Way.Twitter, R.drawable.ic_share_panel_x), this));
        }

        installed = false;

        try {
            getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_instagram, Way.Instagram, R.drawable.ic_share_panel_instagram), this));
        }

        installed = false;
        try {
            getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_line, Way.Line, R.drawable.ic_share_panel_line), this));
        }

        installed = false;

        try {
            getPackageManager().getPackageInfo("com.kakao.talk", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_kakao, Way.Kakao, R.drawable.ic_share_panel_kakao), this));
        }

        installed = false;
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (installed) {
            customLayout.addView(new ShareDataView(this, new ShareItem(R.string.cc_base_6_23_share_by_wechat, Way.WeChat, R.drawable.ic_share_panel_wechat), this));
        }

        // With three apps found, children 0 to 2 exist and child 2 loses its divider. With none
        // found, the whole section is hidden.
        if (customLayout.getChildCount() > 0) {
            customLayout.setVisibility(View.VISIBLE);
            // Hide the divider after the last item
            ((ShareDataView) customLayout.getChildAt(customLayout.getChildCount() - 1)).divider.setVisibility(View.GONE);
        } else {
            customLayout.setVisibility(View.GONE);
        }
        sharePanelLayout.callOnClick();

        // Request code 2 marks the email form and 3 the SMS form. onRequestPermissionsResult
        // passes the same code to the contact picker, and onActivityResult branches on it.
        emailContactIcon.setOnClickListener(v -> {
            final int titleId = R.string.cc659_open_contacts_permission_warning;
            PermissionRequester.request(this, "android.permission.READ_CONTACTS", 2, false, getString(titleId));
        });
        smsContactIcon.setOnClickListener(v -> {
            final int titleId = R.string.cc659_open_contacts_permission_warning;
            PermissionRequester.request(this, "android.permission.READ_CONTACTS", 3, false, getString(titleId));
        });
        mobileIsoText.setOnClickListener(new CountryCodeClickListener(this));
        // Sends only when the address is non-empty and Util.isValidEmail accepts it. Otherwise the
        // only result is a toast.
        emailSendText.setOnClickListener(view -> {
            LogAgent.action("CCShareCardOS", "click_email_phone_send", LogAgent.json().add("send_type", "email").get());
            if (!TextUtils.isEmpty(emailAddressInput.getText()) && Util.isValidEmail(emailAddressInput.getText().toString())) {
                // The note gets a trailing newline only when it is non-empty, so an empty note
                // adds no blank line. The format string receives name, note, signature and
                // shareText in that order.
                final String mimeType = getString(R.string.cc_base_6_23_share_new_message_format_email, emailNameInput.getText(), TextUtils.isEmpty(emailContentInput.getText()) ? "" : (emailContentInput.getText() + "\n"), signature, shareText);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Address, subject and body are each passed through Uri.encode, so a body "a&b"
                // becomes "a%26b" and can't split the mailto query.
                intent.setData(
                        Uri.parse("mailto:" + Uri.encode(emailAddressInput.getText().toString())
                                + "?subject=" + Uri.encode(getString(R.string.cc_base_6_23_email_share_title, emailNameInput.getText().toString()))
                                + "&body=" + Uri.encode(mimeType)));
                startActivity(Intent.createChooser(intent, "Choose Email Client"));
            } else {
                Toast.makeText(this, R.string.email_format_wrong, Toast.LENGTH_SHORT).show();
            }
        });

        // Only an empty number is rejected. No format check runs on the digits.
        smsSendText.setOnClickListener(view -> {
            LogAgent.action("CCShareCardOS", "click_email_phone_send", LogAgent.json().add("send_type", "phone").get());
            if (TextUtils.isEmpty(smsNumberInput.getText())) {
                Toast.makeText(this, R.string.c_msg_error_phone, Toast.LENGTH_SHORT).show();
            } else {
                String message = getString(R.string.cc_base_6_23_share_new_message_format, smsNameInput.getText(), TextUtils.isEmpty(smsContentInput.getText()) ? "" : (smsContentInput.getText() + "\n"), shareText);
                // The recipient is the label text followed by the typed number, so "+86" and
                // "12345" give "+8612345".
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mobileIsoText.getText().toString() + smsNumberInput.getText(), null));
                if (message != null) {
                    intent.putExtra("sms_body", message);
                }
                // When a default SMS component is found, the intent is pinned to it. Otherwise any
                // app handling smsto can be offered in the chooser.
                ComponentName defaultSmsApp = Util.getDefaultSmsComponent(this);
                if (defaultSmsApp != null) {
                    intent.setComponent(defaultSmsApp);
                }
                startActivity(Intent.createChooser(intent, getString(R.string.card_category_sendsms_padding_str)));
            }
        });
    }

    // Builds the QR code for the user's shared card link
    public final class QrCodeTask extends AsyncTask<Long, Object, Integer> {
        /**
         * Written on the background thread and read in onPostExecute. It stays null whenever no QR
         * code could be made.
         */
        private Bitmap qrBitmap;
        /**
         * Holds whatever Context was passed in, here the activity. Its application context
         * supplies the current account.
         */
        private Context context;

        public QrCodeTask(Context activity) {
            context = activity;
        }

        /**
         * Only the first argument is read. -1 skips the request, leaves url null and returns
         * errorCode. Otherwise it fetches the short link for the current account's uid, tags it,
         * and draws it into a bitmap.
         */
        @Override
        protected Integer doInBackground(Long... longs) {
            String url = null;
            if (longs[0] != -1) {
                BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
                String userID = bcrApplication.getCurrentAccount().getUid();
                BossHelper.prepare(context);
                SharedCardUrl sharedCardUrl = null;
                // A failed request is only logged and sharedCardUrl stays null. Reading short_url
                // below then throws inside the next try, so url stays null and no bitmap is drawn.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", userID);
                    sharedCardUrl = ShareApi.getSharedCardUrl(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    url = sharedCardUrl.short_url;
                    if (!TextUtils.isEmpty(url)) {
                        // Uses "&" when the link already has a query and "?" otherwise. So "s?x=1"
                        // becomes "s?x=1&from=qrcode" and "s" becomes "s?from=qrcode".
                        if (url.contains("?")) {
                            url = url + "&from=qrcode";
                        } else {
                            url = url + "?from=qrcode";
                        }
                    }
                    AppLog.i("ShareBottomDialog", "qr content=" + url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (url != null) {
                // 184dp is converted to pixels for the current screen, giving a square image.
                qrBitmap = QREngine.generateBitmap(url, DisplayUtil.dpToPx(184f), DisplayUtil.dpToPx(184f), true);
            }
            // Result is 0 with a bitmap, otherwise the activity's errorCode (-1).
            if (qrBitmap != null) {
                return 0;
            } else {
                return errorCode;
            }
        }

        /**
         * Runs on the UI thread. On 0 it hides the failure text and shows the bitmap. On -1 it
         * hides the logo and shows the failure text. Any other value changes nothing.
         */
        @Override
        protected void onPostExecute(Integer errorCode) {
            if (errorCode == 0) {
                qrLoadFailedText.setVisibility(View.GONE);
                qrImage.setImageBitmap(qrBitmap);
            } else {
                // The parameter shadows the field, so the qualified name is needed to reach the
                // activity's -1.
                if (errorCode == SharePanelActivity.this.errorCode) {
                    AppLog.e("ShareBottomDialog", "uploadSharedVcf failed!!!");
                    qrLogo.setVisibility(View.GONE);
                    qrLoadFailedText.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Bound to the share button. It shares through shareCard with Way.Default.
     */
    private View.OnClickListener defaultShareListener = v -> {
        shareCard(Way.Default);
    };

    /**
     * Does nothing when Util.getShareInfo returns null. Otherwise it passes a one-item list with
     * the user's card id, the chosen way and an empty last argument to SharedCardUtil.shareCards.
     */
    private void shareCard(Way way) {
        SharedCardUrl sharedCardUrl = Util.getShareInfo(this, SharedCardUtil.SHARE_TYPE.OTHER);
        if (sharedCardUrl != null) {
            List<Long> vcf_idList = new ArrayList<>(1);
            vcf_idList.add(Util.getMyCardId(this, false));
            SharedCardUtil.shareCards(this, vcf_idList, sharedCardUrl, way, "");
        }
    }

    /**
     * Type 2 picks the email not-found text. Any other value, including 3, picks the mobile one.
     * name fills the message.
     */
    private void showNotFoundDialog(int type, String name) {
        String message = type == 2 ? getString(R.string.cc_base_6_23_share_form_email_not_found, name) : getString(R.string.cc_base_6_23_share_form_mobile_not_found, name);
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DismissClickListener()).create().show();
    }

    /**
     * Runs after super.finish so this fade and slide-out pair replaces the default exit
     * transition.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_custom_fade_in, R.anim.anim_slide_out_from_bottom);
    }

    /**
     * Handles contacts picked through onRequestPermissionsResult. A cancelled pick or missing data
     * does nothing. Request code 2 fills the email form. Any other code fills the SMS name, but
     * only 3 also looks up a number.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                Cursor cursor = null;
                Uri selectedContact = data.getData();
                // Reads the picked contact's _ID and display name from the first row. A null or
                // empty cursor skips everything but the close below.
                cursor = getContentResolver().query(selectedContact, null, null, null, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    String userId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // The old address or number is cleared first. If the lookup finds nothing, the
                    // field stays empty instead of keeping the previous contact's value.
                    if (requestCode == 2) {
                        emailNameInput.setText(name);
                        emailAddressInput.setText("");
                    } else {
                        smsNameInput.setText(name);
                        smsNumberInput.setText("");
                    }

                    switch (requestCode) {
                        case 2: {
                            // Looks up email rows for that contact id and uses only the first. A
                            // contact with several addresses gets whichever row comes first. No
                            // row shows the not-found dialog.
                            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{userId}, null);
                            if (emailCursor != null && emailCursor.moveToFirst()) {
                                int emailColumn = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                                final String email = emailCursor.getString(emailColumn);
                                emailAddressInput.setText(email);
                            } else {
                                showNotFoundDialog(requestCode, name);
                            }
                            if (emailCursor != null) {
                                emailCursor.close();
                            }
                            break;
                        }
                        case 3: {
                            // Same lookup for phone rows. Only the first number is used, and it
                            // goes into the field without the country label.
                            Cursor phoneCursor = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{userId},
                                    null);
                            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                int phoneColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                final String phoneNumber = phoneCursor.getString(phoneColumn);
                                smsNumberInput.setText(phoneNumber);
                            } else {
                                showNotFoundDialog(requestCode, name);
                            }
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                            break;
                        }
                    }
                }
                // Closed after both nested cursors, which each close their own.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window feature 1 and the activity style are applied before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(1);
        ActivityStyleUtil.apply(this);
        super.onCreate(savedInstanceState);
        LogAgent.pageView("show_share_card_page");
        setContentView(R.layout.dialog_bottom_share);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cardId = Util.getMyCardId(this, false);

        // Any exception during setup is only recorded to Crashlytics. The activity stays open in
        // whatever state it had reached.
        try {
            initViews();

            // A card id of 0 or below ends the activity before the text tasks are queued.
            if (cardId > 0) {
                QrCodeTask qrCodeTask = new QrCodeTask(this);
                qrCodeTask.execute(cardId);
            } else {
                finish();
                return;
            }

            MessageCenter.getInstance().add(new ShareTextTask(this));
            MessageCenter.getInstance().add(new SignatureTask(this));
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("ShareBottomDialog"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two contact request codes are handled. A granted first result starts the system
        // contact picker with the same code, so onActivityResult knows which form to fill. A
        // denial or an empty result array does nothing.
        if (requestCode == 3 || requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public final void onWaySelected(Way way) {
        // Sms and Email open the in-screen forms through their tab handlers. Messenger, Linkedin
        // and Line go through ShareHelper. The other named apps get an ACTION_SEND of shareText
        // aimed at their package. Every other way reaches shareCard.
        LogAgent.action("CCShareCardOS", "click_share_way", LogAgent.json().add("way", way.name()).get());
        switch (way) {
            case Sms: {
                directShareSmsTab.callOnClick();
                break;
            }
            case Twitter: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setPackage("com.twitter.android");
                // If no activity in that package takes the intent, the exception is dropped and
                // nothing visible happens.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case WhatsApp: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setPackage("com.whatsapp");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case Facebook: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setPackage("com.facebook.katana");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case Email: {
                directShareEmailTab.callOnClick();
                break;
            }
            case Instagram: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setPackage("com.instagram.android");
                startActivity(intent);
                break;
            }
            case Messenger: {
                ShareHelper.shareToMessenger(this, shareText);
                break;
            }
            case Linkedin: {
                ShareHelper.shareToLinkedin(this, shareText);
                break;
            }
            case WeChat: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setPackage("com.tencent.mm");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case Kakao: {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setPackage("com.kakao.talk");
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
            case Line: {
                ShareHelper.shareToLine(this, shareText);
                break;
            }
            default:
                // Copy, Download and Default have no case of their own, so they end up here.
                shareCard(way);
        }
    }
}
