/*
 * Screen where the signed-in account writes a message of 15 to 250 characters and sends it, either
 * to one company position from a JumpSendPrivateMsg extra or, in batch mode, to the list in a
 * JumpBatchSendPrivateMsg extra. A cursor loader reads the card whose id Util.getMyCardId gives,
 * and bindCardData shows its front image or avatar and its name; SendMessageTask reuses that card
 * to fill the sender fields of the request. A caller that wants the outcome registers through
 * setResultCallback before the activity starts: a success reports ret 0 at once, and destruction
 * without a success reports ret 1. The last successfully sent text is saved per account and
 * prefilled next time.
 */
package com.pelrofen.camcard.privatemsg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebDataBase;
import com.pelrofen.jsjson.JumpBatchSendPrivateMsg;
import com.pelrofen.jsjson.JumpSendPrivateMsg;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import app.util2.CommonUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class SendPrivateMsgActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Static so a caller can register it before the activity exists; a second setResultCallback
     * call replaces the first, and onDestroy clears both fields after reporting.
     */
    private static CallWebCallback resultCallback;
    private static String callbackId;

    private JumpSendPrivateMsg jumpData;
    private JumpBatchSendPrivateMsg batchJumpData;
    private View multiChooseLayout;
    private TextView chosenNumberText;
    private ImageView cardImage;
    private ImageView avatarImage;
    private TextView nameText;
    private EditText messageInput;
    TextView leftWordsText;

    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = null;

    /**
     * Stays -1 until onCreate copies in Util.getMyCardId, which happens before the loader that
     * reads this value is started; the send task's fallback query reads it too.
     */
    long contactId = -1;

    /**
     * Filled by bindCardData when the loader delivers; if the user sends before that,
     * SendMessageTask builds it from its own query.
     */
    private CardInfoData cardInfo = null;
    private ImageLoader2 imageLoader = null;

    private Handler mainHandler = new Handler();

    /**
     * Read from the intent in onCreate; true means batchJumpData is set and false means jumpData
     * is, since onCreate finishes early when the matching extra is missing.
     */
    private boolean batchMode = false;
    /**
     * Stays null until onCreateOptionsMenu, so ContentTextWatcher checks it before use.
     */
    MenuItem sendMenuItem;
    /**
     * Set only on a successful send; while it is false, onDestroy reports ret 1 to a registered
     * callback.
     */
    private boolean msgSent = false;

    /**
     * Runs one send: a non-cancelable progress dialog on the UI thread, then the sender details
     * and the network call in the background, then the outcome shown and reported on the UI
     * thread.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Stoken> {
        private ProgressDialog2 progressDialog;

        @Override
        protected Stoken doInBackground(String... texts) {
            // The only argument is the message, which onOptionsItemSelected has already checked to
            // be 15 to 250 characters long.
            String content = texts[0];
            String myAccount = ((BcrApplication) getApplicationContext()).getAccountId();
            String myEmail = null;
            String myPhone = null;
            String myName = null;
            String myTitle = null;
            String myCompany = null;
            String myAvatar = null;

            // Covers a send made before the loader has finished: it builds the card from the same
            // query the loader uses and closes the cursor afterwards.
            if (cardInfo == null) {
                String selection = "contact_id=" + contactId;
                Cursor cursor = getContentResolver().query(
                        ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null,
                        selection, null,
                        "content_mimetype ASC, data2 ASC");
                cardInfo = ECardSyncHelper.buildCardFromCursor(SendPrivateMsgActivity.this, cursor, false);
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (cardInfo != null) {
                ArrayList<EmailData> mEmailList = cardInfo.getEmails();
                if (mEmailList.size() > 0) {
                    EmailData emailAddr = mEmailList.get(0);
                    myEmail = emailAddr.getValue();
                }
                ArrayList<PhoneData> phoneList = cardInfo.getPhones();
                if (phoneList.size() > 0) {
                    // Both halves of the test accept subtype 2 whatever isECard returns, so the
                    // first subtype-2 phone with a non-empty value wins; if every subtype-2 value
                    // is empty, myPhone ends as the last empty one seen.
                    for (PhoneData phone : phoneList) {
                        if (phone.isECard() && phone.getSubType() == 2
                                || !phone.isECard() && phone.getSubType() == 2) {
                            myPhone = phone.getValue();
                            if (!TextUtils.isEmpty(myPhone)) {
                                break;
                            }
                        }
                    }
                }
                myName = cardInfo.getFullName();
                ArrayList<ECardCompanyInfo> workList = cardInfo.getWorks();
                ECardCompanyInfo company = null;
                if (workList.size() > 0) {
                    // The first work entry with a non-empty company_id is preferred; without one,
                    // the first entry supplies the title and company.
                    for (final ECardCompanyInfo tempCompany : workList) {
                        if (!TextUtils.isEmpty(tempCompany.company_id)) {
                            company = tempCompany;
                            break;
                        }
                    }
                    if (company == null) {
                        company = workList.get(0);
                    }
                    if (company != null) {
                        myTitle = company.title;
                        myCompany = company.company;
                    }
                }
                CardImageData[] photos = cardInfo.getPhotos();
                if (photos != null && photos.length > 0) {
                    // The avatar is the url query parameter of the first photo URL that carries a
                    // non-empty one; a photo URL ending in ?url=abc gives abc, and photos without
                    // a URL are skipped.
                    for (CardImageData photo : photos) {
                        if (photo != null && photo.getUrl() != null) {
                            Uri photoUri = Uri.parse(photo.getUrl());
                            myAvatar = photoUri.getQueryParameter("url");
                            if (!TextUtils.isEmpty(myAvatar)) {
                                break;
                            }
                        }
                    }
                }
            }

            Stoken stoken;
            // Batch mode sends to every entry of batchJumpData.list; otherwise the target is the
            // company_id, position and department from jumpData. Both calls carry the same sender
            // fields and content.
            if (batchMode) {
                stoken = CardServiceApi.sendBatchPrivateMessage(getString(R.string.app_version),
                        batchJumpData.list, myAccount, myEmail, myPhone, myName, myTitle, myCompany, myAvatar, content);
            } else {
                stoken = CardServiceApi.sendRecommendMessage(getString(R.string.app_version),
                        jumpData.company_id, jumpData.position, jumpData.department,
                        myAccount, myEmail, myPhone, myName, myTitle, myCompany, myAvatar, content);
            }

            int code = stoken.ret;
            // Codes 0 and 5 both count as success, here and in onPostExecute. The text is stored
            // under a key ending in the account id, so each account gets back its own last message
            // in onCreate; commit writes synchronously, here off the UI thread.
            if (code == 0 || code == 5) {
                PreferenceManager.getDefaultSharedPreferences(SendPrivateMsgActivity.this)
                        .edit()
                        .putString("KEY_LAST_SEND_PRIVATE_MSG_CONTENT_KEY_" + myAccount, content)
                        .commit();
            }

            return stoken;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog2(SendPrivateMsgActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Stoken stoken) {
            super.onPostExecute(stoken);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int ret = stoken.ret;
            String tip = stoken.tip;

            // On success the callback gets ret 0 with the stored callbackId, and msgSent keeps
            // onDestroy from later reporting ret 1 for the same send.
            if (ret == 0 || ret == 5) {
                if (resultCallback != null) {
                    CallWebDataBase data = new CallWebDataBase(null);
                    data.id = callbackId;
                    data.ret = 0;
                    resultCallback.onCallWebData(data);
                }
                msgSent = true;
                showSuccessDialog();
            } else {
                // Failure text comes from the server tip when there is one, otherwise from whether
                // the network is reachable at all.
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(SendPrivateMsgActivity.this, tip, Toast.LENGTH_SHORT).show();
                } else {
                    if (!Util.isNetworkAvailable(SendPrivateMsgActivity.this)) {
                        Toast.makeText(SendPrivateMsgActivity.this, R.string.cc_632_no_network, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SendPrivateMsgActivity.this, R.string.cc_eme_1_1_service_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * Shows a success dialog that cannot be cancelled, with a transparent window background and a
     * square size of 160 dp converted by Util.dip2px and applied after show. It then posts
     * DismissFinishTask, holding the activity and the dialog, to run 2000 ms later through the
     * inflated view.
     */
    private void showSuccessDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_send_private_msg_successful, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        int size = Util.dip2px(this, 160.0f);
        window.setLayout(size, size);

        inflate.postDelayed(new DismissFinishTask(this, dialog), 2000);

    }

    @Override
    public void onBackPressed() {
        // Logs the same cancel event as the home button before the normal back handling.
        LogAgent.action("CCPMSend", "CCPMSend_cancel", null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header opens the card view screen; the guide link opens the hint screen with a fade,
        // as onCreate does on first use.
        if (id == R.id.rl_header_top) {
            LogAgent.action("CCPMSend", "CCPMSend_userinfo", null);
            Intent intent = new Intent(this, MyCardViewFragment.Activity.class);
            startActivity(intent);
        } else if (id == R.id.tv_show_guide) {
            Intent intent = new Intent(SendPrivateMsgActivity.this, SendPrivateMessageHintActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra, or a batch extra with no list, ends the activity before any view or
        // loader is set up; onDestroy still runs after that and reports ret 1 to a registered
        // callback.
        batchMode = intent.getBooleanExtra("EXTRA_IS_BATCH_MODE", false);
        if (batchMode) {
            batchJumpData = (JumpBatchSendPrivateMsg) intent.getSerializableExtra("EXTRA_JUMP_BATCH_SEND_PRIVATE_MSG");
            if (batchJumpData == null || batchJumpData.list == null) {
                finish();
                return;
            }
        } else {
            jumpData = (JumpSendPrivateMsg) intent.getSerializableExtra("EXTRA_JUMP_SEND_PRIVATE_MSG");
            if (jumpData == null) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_send_private_msg);

        multiChooseLayout = findViewById(R.id.ll_multi_choose);
        chosenNumberText = (TextView) findViewById(R.id.tv_choosen_position_number);
        cardImage = (ImageView) findViewById(R.id.iv_card);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);

        messageInput = (EditText) findViewById(R.id.et_send_msg);
        leftWordsText = (TextView) findViewById(R.id.tv_input_left);
        // The label starts at the full 250; restoring a draft below triggers ContentTextWatcher,
        // which rewrites the label.
        leftWordsText.setText(getString(R.string.cc_cm_16_input_left_words, 250));
        messageInput.addTextChangedListener(new ContentTextWatcher(this));
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SendPrivateMsgActivity.this);
        final String account = ((BcrApplication) getApplicationContext()).getAccountId();
        // The draft is the last successfully sent text for this account, so after a success the
        // same message comes back next time.
        String lastContent = defaultSharedPreferences.getString("KEY_LAST_SEND_PRIVATE_MSG_CONTENT_KEY_" + account, null);
        if (!TextUtils.isEmpty(lastContent)) {
            messageInput.setText(lastContent);
            messageInput.setSelection(messageInput.getText().length());
        }

        findViewById(R.id.rl_header_top).setOnClickListener(this);
        findViewById(R.id.tv_show_guide).setOnClickListener(this);
        if (batchMode) {
            // Shows how many positions the batch will reach, which is the length of
            // batchJumpData.list.
            chosenNumberText.setText(getString(R.string.cc_cm_19_choosen_position_number, batchJumpData.list.length));
            multiChooseLayout.setVisibility(View.VISIBLE);
        } else {
            multiChooseLayout.setVisibility(View.GONE);
        }
        // This must come before the loader starts, since onCreateLoader builds its selection from
        // contactId.
        contactId = Util.getMyCardId(this);
        imageLoader = ImageLoader2.newInstance(mainHandler);
        // The field is null on each new instance, so this path calls initLoader; with id 100 the
        // LoaderManager reconnects to a loader it kept across a configuration change instead of
        // making a new one.
        if (cursorCallbacks == null) {
            cursorCallbacks = new ContactCardLoaderCallbacks(SendPrivateMsgActivity.this);
            getSupportLoaderManager().initLoader(100, null, cursorCallbacks);
        } else {
            getSupportLoaderManager().restartLoader(100, null, cursorCallbacks);
        }

        // The guide opens by itself only while this flag is unset; the flag is saved before the
        // hint screen starts, so the guide is not shown again on its own.
        boolean hasShowGuideDialog = defaultSharedPreferences.getBoolean("KEY_HAS_SHOW_SEND_PRIVATE_MSG_GUIDE_DIALOG", false);

        if (!hasShowGuideDialog) {
            defaultSharedPreferences.edit().putBoolean("KEY_HAS_SHOW_SEND_PRIVATE_MSG_GUIDE_DIALOG", true).commit();
            Intent intentGuide = new Intent(SendPrivateMsgActivity.this, SendPrivateMessageHintActivity.class);
            startActivity(intentGuide);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_send_private_msg, menu);
        sendMenuItem = menu.findItem(R.id.menu_send);
        // Repeats ContentTextWatcher's rule, because a draft restored in onCreate changed the text
        // before this item existed.
        boolean enabled = false;
        if (messageInput != null) {
            String content = messageInput.getText().toString();
            int length = 250 - content.length();
            if (!TextUtils.isEmpty(content) && length >= 0) {
                enabled = true;
            }
        }
        sendMenuItem.setEnabled(enabled);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The loader with id 100 is dropped first. A registered caller that never got a success
        // hears ret 1, and both static fields are cleared so that a later instance does not answer
        // the same caller.
        getSupportLoaderManager().destroyLoader(100);
        if (resultCallback != null) {
            if (!msgSent) {
                CallWebDataBase data = new CallWebDataBase(null);
                data.id = callbackId;
                data.ret = 1;
                resultCallback.onCallWebData(data);
            }
            resultCallback = null;
            callbackId = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_send) {
            LogAgent.action("CCPMSend", "CCPMSend_send", null);
            String message = messageInput.getText().toString();
            int inputWordsCount = message.length();
            // Length counts Java chars. Over 250 shows the overflow, e.g. 262 gives 12; under 15
            // opens a dialog naming the 15-character minimum; only 15 to 250 characters starts
            // SendMessageTask.
            if (inputWordsCount > 250) {
                Toast.makeText(SendPrivateMsgActivity.this, getResources().getQuantityString(R.plurals.cc_cm_16_input_words_has_reach_limit, inputWordsCount - 250, inputWordsCount - 250), Toast.LENGTH_SHORT).show();
            } else if (inputWordsCount < 15) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cc_cm_19_input_at_least_words_number_title, 15));
                builder.setMessage(R.string.cc_cm_19_input_at_least_words_number_msg);
                builder.setPositiveButton(R.string.mycard_first_time_iknow, null).show();
            } else {
                new SendMessageTask().execute(message);
            }
        } else if (id == android.R.id.home) {
            LogAgent.action("CCPMSend", "CCPMSend_cancel", null);
            finish();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.pageView("CCPMSend", null);
    }

    /**
     * Called with each cursor the loader delivers; the rebuilt card is kept in cardInfo for
     * sending. The first front image with a URL or path is shown in cardImage at its angle.
     * Without one, the first photo, if it has a URL or path, fills avatarImage at list-item size;
     * if not, a bitmap drawn from the name's index key fills it. The name is only written when
     * non-empty, so an empty name leaves the earlier text in place.
     */
    void bindCardData(Cursor cursor) {
        cardInfo = ECardSyncHelper.buildCardFromCursor(this, cursor, false);
        if (cardInfo != null) {
            CardImageData[] imageList = cardInfo.getImages();
            CardImageData[] photos = cardInfo.getPhotos();
            String name = cardInfo.getFullName();
            CardImageData finalImage = null;
            if (imageList != null) {
                for (CardImageData data : imageList) {
                    if (data != null && (!TextUtils.isEmpty(data.getUrl()) || !TextUtils.isEmpty(data.getPath()))) {
                        if (data.getType() == CardImageData.E_FRONT_IMAGE) {
                            finalImage = data;
                            break;
                        }
                    }
                }
            }

            if (finalImage != null) {
                cardImage.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.GONE);
                final CardImageData data = finalImage;
                imageLoader.displayImage(data.getPath(), data.getUrl(), null, cardImage, new PhotoBitmapSetter(this), false, null, null, data.getAngle(), 2);
            } else {
                // Only photos[0] is considered; a later photo is not tried when the first lacks
                // both a URL and a path.
                if (photos != null && photos.length > 0) {
                    final CardImageData bestPhoto = photos[0];
                    if (bestPhoto != null && (!TextUtils.isEmpty(bestPhoto.getUrl()) || !TextUtils.isEmpty(bestPhoto.getPath()))) {
                        finalImage = bestPhoto;
                    }
                }
                cardImage.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);

                int width = getResources().getDimensionPixelSize(R.dimen.list_item_img_width);
                int height = getResources().getDimensionPixelSize(R.dimen.list_item_img_height);
                int[] imageSize = new int[]{width, height};
                if (finalImage != null) {
                    final CardImageData data = finalImage;
                    imageLoader.displayImage(data.getPath(), data.getUrl(), null, avatarImage, new AvatarBitmapSetter(this), true, imageSize, null, 0, ChatMediaUtils.getNameIndexKey(name), 2);
                } else {
                    Bitmap bitmap = CommonUtils.createAvatarBitmap(this, imageSize[0], imageSize[1], ChatMediaUtils.getNameIndexKey(name));
                    avatarImage.setImageBitmap(bitmap);
                }
            }
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            }
        }
    }

    /**
     * Stores the caller and the id returned with each result. Call it before starting the
     * activity, because the result is read from these static fields when the send succeeds and
     * when the activity is destroyed.
     */
    public static void setResultCallback(CallWebCallback callback, String callbackId) {
        resultCallback = callback;
        SendPrivateMsgActivity.callbackId = callbackId;
    }
}
