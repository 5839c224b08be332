/*
 * Shows one contact card linked to a Salesforce record and lets the user email, call, save or
 * delete it. launch puts an identifier and an object name into the intent, and onCreate reads
 * them, starts a background load through startLoadCard and registers with EventBus. updateCardData
 * merges cachedCardData and syncCardData into cardData and hands the result to bindCardData, which
 * picks one card image and fills the text views and icon tints. The click handlers and the menu
 * read cardData and cardId, so they act on whatever the last successful merge produced. While
 * registered (from onCreate until onDestroy), handleDbChange reloads the saved card whenever the
 * cards table changes and cardId is positive.
 */
package com.pelrofen.camcard.cloudsync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.CardInfoCache;
import com.pelrofen.camcard.cardinfo.PhoneDataAdapter;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.infoflow.util.NameFormatUtil;
import com.pelrofen.camcard.main.fragments.CardOperationCallback;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.sync.CardSyncHelper;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.tsapp.sync.TaskQueue;
import com.pelrofen.util.HandlerHolder;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesForceCardDetailActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Keys that launch writes and onCreate reads for the identifier and object name extras.
     */
    public static String extraVcfOrUid = "EXTRA_VCF_OR_UID";
    public static String extraObjectName = "EXTRA_OBJECT_NAME";
    /**
     * Merged card currently on screen; it stays null until the first merge succeeds, which is why
     * every click handler checks it for null.
     */
    private CardInfoData cardData = null;
    CardInfoCache cardInfoManager = null;
    CardInfoData syncCardData = null;
    CardInfoData cachedCardData = null;
    ImageView cardPicView;
    private TextView cardNameView;
    private TextView cardCompanyView;
    private TextView cardTitleView;
    private TextView cardObjectView;
    private ImageView mailButton;
    private ImageView phoneButton;
    private ImageView saveContactButton;
    boolean pictureOnly = false;
    JCardInfo jCardInfo = null;
    private ImageLoader2 imageLoader = null;
    /**
     * Local row id of the card; -1 means there is no local row, and every branch that uses it
     * tests cardId > 0 first.
     */
    long cardId = -1L;
    String vcfIdOrUid;
    boolean isSyncing = false;
    /**
     * Passed unchanged to Util.saveToSystemContacts by saveContact.
     */
    boolean includeSyncedFlag = false;
    /**
     * Given to ImageLoader2.getInstance, and used by showCardImage to post a decoded bitmap at the
     * front of its queue.
     */
    Handler uiHandler = new DetailActivityHandler(this);
    private static final String TAG = "SalesForceCardDetailActivity";
    private static final String LOG_TAG = "CCSalesforceCardDetail";
    private String objectName;

    /**
     * Fallback for bindCardData and showCardImage when no usable image exists; it also makes the
     * view visible in case it was hidden by setCardImage.
     */
    private void showDefaultCardPicture() {
        if (cardPicView != null) {
            cardPicView.setImageResource(R.drawable.default_card);
            cardPicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for an empty uid; otherwise it runs JCardLoadTask on the background executor
     * with this activity and the uid.
     */
    void fetchCardImage(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        AppExecutors.getInstance().getBackgroundExecutor().execute(new JCardLoadTask(SalesForceCardDetailActivity.this, uid));
    }

    /*
     * find the card in database according to the sync_cid field and return the
     * cardId, or return -1
     */
    protected long findCardIdBySyncCid(Context context, String syncCid) {
        if (android.text.TextUtils.isEmpty(syncCid)) {
            return -1;
        }
        String[] whereStrs = {"_id"};
        String[] selectionArgs = {syncCid};

        // Only the _id column of rows whose sync_cid equals the argument is fetched, and the first
        // row is taken, so rows sharing a sync_cid resolve to whichever the provider returns
        // first.
        Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, whereStrs,
                "sync_cid=?", selectionArgs, null);
        // A null cursor and an empty result both give -1, and the cursor is closed before the
        // value is returned.
        if (cursor != null) {
            long cardId = -1;
            if (cursor.moveToFirst()) {
                cardId = cursor.getLong(0);
            }
            cursor.close();
            return cardId;
        }
        return -1;
    }

    /**
     * Synchronized on the activity, so two callers cannot interleave the merge and the write to
     * cardData. If mergeCards returns null, the previous cardData and the views stay as they were.
     */
    final synchronized void updateCardData() {
        CardInfoData syncUnion = ECardSyncHelper.mergeCards(cachedCardData, syncCardData, false);
        if (syncUnion == null) {
            return;
        }
        cardData = syncUnion;
        bindCardData(cardData);
    }

    /**
     * SalesForceFetchTask goes to the background executor, while the contact query and load tasks
     * use the default AppExecutors executor.
     */
    final void loadCardInBackground() {
        AppExecutors.getInstance().getBackgroundExecutor().execute(new SalesForceFetchTask(this));
    }

    /**
     * EventBus delivers this on the main thread for Uri events posted while the activity is
     * registered. Only an exact match on the cards content URI counts, and nothing is reloaded
     * until cardId is positive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDbChange(Uri uri) {
        if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
            return;
        }
        if (uri.equals(ProviderSyncHelper.CardsColumns.CONTENT_URI)) {
            if (cardId > 0) {
                AppExecutors.getInstance().execute(new ContactQueryTask(SalesForceCardDetailActivity.this));
            }
        }
    }

    /**
     * Same reload as handleDbChange, for callers outside EventBus.
     */
    void reloadSavedCard() {
        if (cardId > 0) {
            AppExecutors.getInstance().execute(new ContactQueryTask(SalesForceCardDetailActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_salesforce_mail) {
            // Each branch returns early on a finishing activity, so no intent or dialog is started
            // from it.
            if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
                return;
            }
            LogAgent.action(LOG_TAG,"click_mail",null);
            // Without any email a toast is shown; otherwise only the first address is used, as a
            // mailto: SENDTO intent shown through a chooser.
            if (cardData == null || cardData.getEmails().size() <= 0) {
                Util.showToast(SalesForceCardDetailActivity.this, R.string.cc_base_4_7_no_email_tips, true);
                return;
            }
            ArrayList<EmailData> all_email = cardData.getEmails();
            int email_count = all_email.size();
            if (email_count < 1)
                return;

            final String email = all_email.get(0).getValue();
            if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            startActivity(Intent.createChooser(intent, getString(R.string.card_category_sendmail_padding_str)));
            Util.d(TAG, "call email:" + email);
        } else if (id == R.id.btn_salesforce_phone) {
            if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
                return;
            }
            LogAgent.action(LOG_TAG,"click_call",null);
            if (cardData == null || cardData.getPhones().size() <= 0) {
                Util.showToast(SalesForceCardDetailActivity.this, R.string.cc_base_4_7_no_phone_tips, true);
                return;
            }
            ArrayList<PhoneData> phones = cardData.getPhones();
            int phone_count = phones.size();
            // A single number is dialed at once. With two or more numbers, a dialog lists them
            // through PhoneDataAdapter, and PhoneChoiceClickListener receives the same list.
            if (phone_count == 1) {
                String phone = phones.get(0).getValue();
                dialNumber(phone);
            } else if (phone_count > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesForceCardDetailActivity.this);
                PhoneDataAdapter adapter = new PhoneDataAdapter(SalesForceCardDetailActivity.this, R.layout.ll_card_contact_single_item, phones);
                builder.setAdapter(adapter, new PhoneChoiceClickListener(this, phones));
                builder.create().show();
            }
        } else if (id == R.id.btn_salesforce_save_contact) {
            if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
                return;
            }
            LogAgent.action(LOG_TAG,"click_save_contact",null);
            // With a local row, the save goes by id through saveContact; otherwise the in-memory
            // merged cardData is written directly. With neither, nothing happens.
            if (cardId > 0) {
                SalesForceCardDetailActivity.this.saveContact();
            } else if (cardData != null) {
                Util.saveCardDataToContacts(SalesForceCardDetailActivity.this, cardData, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesforce_card_detail);
        cardPicView = findViewById(R.id.card_pic);
        cardNameView = findViewById(R.id.card_name);
        cardObjectView = findViewById(R.id.card_object);
        cardTitleView = findViewById(R.id.card_title);
        cardCompanyView = findViewById(R.id.card_company);
        mailButton = (ImageView) findViewById(R.id.btn_salesforce_mail);
        phoneButton = (ImageView) findViewById(R.id.btn_salesforce_phone);
        saveContactButton = (ImageView) findViewById(R.id.btn_salesforce_save_contact);

        mailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        saveContactButton.setOnClickListener(this);
        Intent intent = getIntent();
        vcfIdOrUid = intent.getStringExtra(extraVcfOrUid);
        objectName = intent.getStringExtra(extraObjectName);
        cardInfoManager = CardInfoCache.getInstance(SalesForceCardDetailActivity.this);
        imageLoader = ImageLoader2.getInstance(uiHandler);
        // The Handler is created here on the main thread, so the one passed to HandlerHolder.init
        // is bound to the main looper.
        HandlerHolder.init(new Handler());

        Util.d(TAG, "vcfIdOrUid= " + vcfIdOrUid);
        if (!TextUtils.isEmpty(vcfIdOrUid)) {
            try {
                boolean jcard;
                String uid = vcfIdOrUid;
                // An identifier ending in ".vcf", such as "x.vcf", is loaded with isPicDataType
                // true; any other value, such as a plain uid, is loaded with false.
                jcard = !TextUtils.isEmpty(uid) && uid.endsWith(".vcf");
                if (jcard) {
                    startLoadCard( true, vcfIdOrUid);
                } else {
                    startLoadCard( false, vcfIdOrUid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registration comes after the load is started, so handleDbChange misses any Uri event
        // posted before this point.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_card, menu);
        menu.findItem(R.id.delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            LogAgent.action(LOG_TAG, "click_delete", null);
            LogAgent.trace(LOG_TAG, "show_delete_confirm", null);
            // The dialog cannot be cancelled, so the user must tap a button. The positive slot
            // carries the cancel label and DeleteCancelListener, and the negative slot carries the
            // delete label and DeleteConfirmListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(SalesForceCardDetailActivity.this).setCancelable(false).setTitle(R.string.cc_base_4_7_confime_delete_card_title)
                    .setMessage(R.string.cc_base_4_7_confime_delete_card_message);
            builder.setPositiveButton(R.string.cancel, new DeleteCancelListener(this));
            builder.setNegativeButton(R.string.card_delete, new DeleteConfirmListener(this));
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.d("PageView-PageStart-SalesForceCardDetailActivity", "SalesForceCardDetailActivity");
        LogAgent.pageView(LOG_TAG,null);
    }

    /**
     * Wraps the single cardId in a list; callers are expected to have checked cardId > 0, as
     * onClick does.
     */
    public void saveContact() {
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(cardId);
        Util.saveToSystemContacts(SalesForceCardDetailActivity.this, ids, null, includeSyncedFlag);
    }

    void dialNumber(String phoneNum) {
        if (Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
            return;
        }
        // ACTION_DIAL only opens a dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        startActivity(Intent.createChooser(intent, getString(R.string.whichApplication)));
        Util.d(TAG, "call number:" + phoneNum);
    }

    /**
     * Every call starts a new thread running CardInfoLoadTask with the given url.
     */
    void uploadVcf(final String vcfUrl) {
        Thread thread = new Thread(new CardInfoLoadTask(this, vcfUrl));
        thread.start();
    }

    private void setMailIconTint(boolean isTheme)
    {
        if (Util.isActivityFinished(SalesForceCardDetailActivity.this))
            return;

        // mutate() gives this drawable its own state, so tinting it does not recolor other users
        // of the same resource. The theme color marks that emails exist, and gray marks that none
        // do.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_salesforce_mail, null).mutate());
        if (isTheme)
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_1da9ff));
        else
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_gray));

        if (mailButton != null) {
            mailButton.setImageDrawable(drawable);
        }

    }

    private void setPhoneIconTint(boolean isTheme)
    {
        if (Util.isActivityFinished(SalesForceCardDetailActivity.this))
            return;
        // Same as setMailIconTint, for the phone icon and the presence of phone numbers.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_salesforce_phone, null).mutate());
        if (isTheme)
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_1da9ff));
        else
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_gray));

        if (phoneButton != null) {
            phoneButton.setImageDrawable(drawable);
        }

    }

    private void startLoadCard(boolean isPicDataType, String contactIdOrUid) {
        // Runs LocalContactLoadTask on the default executor with the type flag and the identifier.
        AppExecutors.getInstance().execute(new LocalContactLoadTask(SalesForceCardDetailActivity.this, isPicDataType, contactIdOrUid));
    }

    public static void launch(Context context, String cardId, String objectName) {
        Intent intent = new Intent(context, SalesForceCardDetailActivity.class);
        // The cardId argument is stored under extraVcfOrUid, so it may be either a .vcf name or a
        // uid.
        intent.putExtra(extraVcfOrUid, cardId);
        intent.putExtra(extraObjectName, objectName);
        context.startActivity(intent);
    }


    private void bindCardData(CardInfoData cardData) {
        // Null data leaves every view untouched.
        if (cardData == null) {
            return;
        }
        CardImageData[] cardImageDatas = cardData.getImages();
        boolean hasImage = false;
        // In picture-only mode the image search is skipped and the default picture is shown.
        if (pictureOnly) {
            showDefaultCardPicture();
        } else if (cardImageDatas != null) {
            int size = cardImageDatas.length;
            for (int i = 0; i < size && !hasImage; i++) {
                // images at index 1 and 2 are checked in swapped order
                int j = i;
                // With three entries, the visiting order is 0, 2, 1; index 0 and indexes 3 and up
                // map to themselves.
                switch (i) {
                    case 1:
                        j = 2;
                        break;
                    case 2:
                        j = 1;
                        break;
                }
                CardImageData card_image = cardImageDatas[j];
                if (card_image == null)
                    continue;

                String image_url = card_image.getUrl();
                String image_path = card_image.getPath();
                // An entry qualifies if it has a url or a path. hasImage is then set even when the
                // activity is finishing, so the first qualifying entry always ends the loop.
                boolean has_image = (!android.text.TextUtils.isEmpty(image_url) || !android.text.TextUtils.isEmpty(image_path));
                if (has_image) {
                    int type = card_image.getType();
                    if (!Util.isActivityFinished(SalesForceCardDetailActivity.this)) {
                        // Types below 2 go through ImageLoader2 with both the local path and the
                        // url converted by NameFormatUtil.getPhotoUrl; CardImageLoadCallback
                        // receives the image and its type.
                        if (type < 2) {
                            String new_url = card_image.getUrl();
                            if (!android.text.TextUtils.isEmpty(new_url)) {
                                new_url = NameFormatUtil.getPhotoUrl(new_url);
                            }
                            imageLoader.loadImage(card_image.getPath(),
                                    new_url, null,
                                    cardPicView, new CardImageLoadCallback(this, card_image, type), false, null,
                                    null, card_image.getAngle(), null, 1, false);
                        } else if (!android.text.TextUtils.isEmpty(card_image.getPath())) {
                            // For type 2 and above, an existing file is decoded by
                            // CardBitmapLoadTask on the background executor. A missing file is
                            // queued for upload when a local row exists; otherwise showCardImage
                            // tries the path directly.
                            File imageFile = new File(card_image.getPath());
                            if (imageFile.exists()) {
                                AppExecutors.getInstance().getBackgroundExecutor().execute(new CardBitmapLoadTask(SalesForceCardDetailActivity.this, card_image, imageFile, type));
                            } else {
                                if (cardId > 0) {
                                    uploadCardImage(card_image, type);
                                } else {
                                    showCardImage(card_image);
                                }
                            }
                        }
                    }
                    hasImage = true;
                }
            }
        }
        // The default picture is shown when no entry qualifies, which includes a null image array.
        if (!pictureOnly && !hasImage) {
            showDefaultCardPicture();
        }

        // The icon tints follow the same phone and email checks that onClick uses to decide
        // whether to show its toasts.
        if (cardData.getPhones().size() > 0) {
            setPhoneIconTint(true);
        } else {
            setPhoneIconTint(false);
        }
        if (cardData.getEmails().size() > 0) {
            setMailIconTint(true);
        } else {
            setMailIconTint(false);
        }

        // Each text view is updated only for a non-null value, so a null field keeps whatever text
        // and visibility the view already had.
        if(cardNameView != null)
        {
            String name = cardData.getFullName();
            if(name != null)
            {
                cardNameView.setText(name);
                cardNameView.setVisibility(View.VISIBLE);
            }
        }
        if(cardCompanyView != null)
        {
            String company = cardData.getCompany();
            if(company != null)
            {
                cardCompanyView.setText(company);
                cardCompanyView.setVisibility(View.VISIBLE);
            }
        }

        if(cardTitleView != null)
        {
            String title = cardData.getTitleAndDepartment();
            if(title != null)
            {
                cardTitleView.setText(title);
                cardTitleView.setVisibility(View.VISIBLE);
            }
        }

        if(cardObjectView != null)
        {
            // The object label comes from the intent extra, not from the card data.
            if(!TextUtils.isEmpty(objectName))
            {
                cardObjectView.setText(objectName);
                cardObjectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decodes and rotates on the calling thread, then posts the result at the front of uiHandler's
     * queue as a SetDetailBitmapTask. A null image or a failed decode shows the default picture
     * instead.
     */
    void showCardImage(CardImageData card_image) {
        Bitmap bitmap = null;
        if (card_image != null) {
            bitmap = Util.loadRotatedBitmap(Util.decodePath(card_image.getPath()), card_image.getAngle());
            if (bitmap != null) {
                uiHandler.postAtFrontOfQueue(new SetDetailBitmapTask(this, bitmap));
            } else {
                showDefaultCardPicture();
            }
        } else {
            showDefaultCardPicture();
        }
    }

    void uploadCardImage(CardImageData card_image, int type) {
        // isBack is true only when type equals CardImageData.L_BACK_IMAGE. The decoded path, the
        // angle and cardId go into a CardImageUploadTask that reports back through
        // DetailBitmapCallback.
        boolean isBack = (type == CardImageData.L_BACK_IMAGE);
        String path = Util.decodePath(card_image.getPath());
        TaskQueue.getInstance().enqueue(new TaskQueue.CardImageUploadTask(SalesForceCardDetailActivity.this, cardId, path, card_image.getAngle(), isBack,
                new DetailBitmapCallback(SalesForceCardDetailActivity.this)));
    }

    void setCardImage(Bitmap bitmap) {
        // A null bitmap hides the view entirely (GONE) instead of showing the default picture.
        if (bitmap != null) {
            cardPicView.setImageBitmap(bitmap);
            cardPicView.setVisibility(View.VISIBLE);
        } else {
            cardPicView.setVisibility(View.GONE);
        }
    }
}
