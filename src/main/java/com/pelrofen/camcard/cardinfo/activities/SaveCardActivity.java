/*
 * Shows a business card that another user shared and saves it into the local contacts. onCreate
 * reads the share message or share URL from the intent and takes the "tarkey" query parameter from
 * it. onResume starts a worker thread that fetches the SharedCardInfo, by key or from the message,
 * and posts a code to SaveCardHandler. The handler fills in the texts, loads the avatar and card
 * images or renders a template bitmap, or routes to the failure and expiry screens. The save
 * button runs SaveCardTask, which builds a JCardInfo, gathers the front, back and avatar files,
 * saves the card in a group and returns the new id through setResult. sharedCardInfo, templateId
 * and templateBitmap are written on worker threads and read on the main thread.
 */
package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.SaveCardExpireActivity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tsapp.sync.CardSyncHelper;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.RoundRectImageView;
import app.util.AppUtils;
import app.card.render.CardRenderer;
import app.template.Template;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SaveCardActivity extends ActionBarActivity{
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private ImageView previewView;
    /**
     * Falls back to a text avatar built from the formatted name when there is no photo URL or the
     * image fails to load.
     */
    RoundRectImageView avatarView;
    private ImageLoader2 imageLoader;
    private Button saveButton;
    /**
     * Null until the onResume worker returns. The save button checks it before use, and the
     * handler reads vcfjson[0] from it.
     */
    SharedCardInfo sharedCardInfo;
    private ShareCardMsg shareCardMsg;
    /**
     * Consulted only when no ShareCardMsg was passed, as the source of tarKey.
     */
    private String shareCardUrl;
    /**
     * Value of the "tarkey" query parameter. When it is empty, the worker builds the card from
     * shareCardMsg instead of fetching it by key.
     */
    String tarKey;
    Handler handler = null;
    
    /**
     * Stays -1 when the "group_id" extra is absent; it is handed unchanged to saveCardInGroup.
     */
    private long groupId = -1;
    /**
     * Local path of the downloaded front image. A later save reuses it while the file still
     * exists.
     */
    String cardPhotoPath = null;
    String cardBackPhotoPath = null;
    
    /**
     * Set only when the shared card has no front photo. A non-empty value makes SaveCardTask store
     * a rendered template image instead of a downloaded photo.
     */
    String templateId;
    /**
     * Written by the render thread, shown on MSG_SHOW_TEMPLATE_CARD, and compressed into the saved
     * card photo if it is present when saving.
     */
    Bitmap templateBitmap;
    /**
     * Set by the worker only on the tarKey branch; the shareCardMsg branch leaves it false.
     */
    boolean downloadStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_save_card);
        imageLoader = ImageLoader2.getInstance(new Handler());
        avatarView = (RoundRectImageView) findViewById(R.id.img_card_info_head);
        previewView = (ImageView) findViewById(R.id.iv_save_card_preview);
        nameView = (TextView) findViewById(R.id.tv_card_info_name);
        titleView = (TextView) findViewById(R.id.tv_card_info_title);
        companyView = (TextView) findViewById(R.id.tv_card_info_org);
        saveButton = (Button) findViewById(R.id.btn_save_card);
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Saving waits until the fetch has produced a first card entry; before that, a tap
                // only writes a debug line.
                if (sharedCardInfo == null || sharedCardInfo.vcfjson[0] == null) {
                    Util.debug("SaveCardActivity", "sharedCardInfo is null");
                    return;
                }
                // A fetched card flagged as failed shows the expired toast and closes the screen
                // instead of saving.
                if(sharedCardInfo.fail){
                    Toast.makeText(SaveCardActivity.this,
                            getString(R.string.sharecard_expired), Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    new SaveCardTask(SaveCardActivity.this, sharedCardInfo.vcfjson[0]).execute();
                }
            }
        });
        
        // Created on the main thread, so the messages that worker threads send here are handled on
        // the main thread. It must exist before onResume starts the fetch.
        handler = new SaveCardHandler(SaveCardActivity.this);
        
        Intent intent = getIntent();
        if (intent != null) {
            shareCardMsg = (ShareCardMsg) intent.getExtras().get("shareCardMsg");
            shareCardUrl = intent.getExtras().getString("share_card_url");
            groupId = intent.getLongExtra("group_id", -1);
            // The message fields act as placeholders until MSG_SHOW_CARD_INFO replaces them with
            // the fetched data.
            if (shareCardMsg != null) {
                nameView.setText(shareCardMsg.content.ccim2_name);
                titleView.setText(shareCardMsg.content.ccim4_positioin);
                companyView.setText(shareCardMsg.content.ccim3_company);
            }
            // When a message exists, only its URL is searched for the key, and share_card_url is
            // ignored. For example, a URL ending in "?tarkey=abc" gives tarKey "abc".
            if (shareCardMsg != null) {
                String url = shareCardMsg.content.ccim5_url;
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    tarKey = uri.getQueryParameter("tarkey");
                }
            } else if(!TextUtils.isEmpty(shareCardUrl)){
                Uri uri = Uri.parse(shareCardUrl);
                tarKey = uri.getQueryParameter("tarkey");
            }
            Util.debug("SaveCardActivity", "tarkey is: " + tarKey);
        }else {
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Without a network the fetch is skipped; it is tried again on the next onResume.
        if(!Util.isNetworkAvailable(this)){
            Toast.makeText(SaveCardActivity.this,
                    R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!downloadStarted){// 避免多次创建线程
            if (Util.isNetworkConnected(this)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(tarKey)) {
                            Message msg = Message.obtain();
                            downloadStarted = true;
                            try {
                                // Outcomes: CARD_SHARE shows the card; expired, saved or deleted
                                // opens the expiry screen; any other state sends nothing; an
                                // exception sends MSG_DOWNLOAD_FAIL, which closes the screen.
                                sharedCardInfo = CardExchangeUtils.getSharedCardInfo(tarKey);
                                int status = sharedCardInfo.state;
                                if(status == CardExchangeUtils.CARD_SHARE){
                                    msg.what = MSG_SHOW_CARD_INFO;
                                    handler.sendMessage(msg);
                                }else if(status == CardExchangeUtils.CARD_EXPIRED
                                        || status == CardExchangeUtils.CARD_SAVED
                                        || status == CardExchangeUtils.CARD_DELETED){
                                    msg.what = MSG_SHOW_CARD_TOO_MANY;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = MSG_DOWNLOAD_FAIL;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            // With neither a key nor a message, no code is sent and the screen
                            // keeps its initial texts.
                            if (shareCardMsg != null) {
                                try {
                                    sharedCardInfo = CardExchangeUtils.getSharedCardInfo(shareCardMsg);
                                    msg.what = MSG_SHOW_CARD_INFO;
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    msg.what = MSG_DOWNLOAD_FAIL;
                                    handler.sendMessage(msg);
                                }
                            }
                            Util.debug("SaveCardActivity", "tarKey is null !!!!");
                        }
                    }
                }).start();
            }
        }
    }
    
    /**
     * Codes passed from worker threads to SaveCardHandler. For MSG_SAVE_CARD_SUCCESS, arg1 carries
     * the saved id.
     */
    static final int MSG_SHOW_CARD_INFO = 100;
    static final int MSG_DOWNLOAD_FAIL = 101;
    static final int MSG_SHOW_CARD_TOO_MANY = 102;
    public final static int MSG_SHOW_TEMPLATE_CARD = 103;
    public final static int MSG_SAVE_CARD_SUCCESS = 104;
    /**
     * Keeps the activity through a weak reference, and handleMessage drops a message once that
     * reference has been cleared.
     */
    class SaveCardHandler extends Handler{
        
        private final WeakReference<SaveCardActivity> activityRef;

        public SaveCardHandler(SaveCardActivity activity) {
            activityRef = new WeakReference<SaveCardActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final SaveCardActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_CARD_INFO:
                    // Reads the field that the worker assigned before it sent this code.
                    final SharedCardInfo.CardInfoData cardInfo = sharedCardInfo.vcfjson[0];
                    if (cardInfo != null) {
                        if (cardInfo.getName() != null) {
                            nameView.setText(cardInfo.getName().getForamtedName());
                        }
                        if (cardInfo.getCompanies()  != null&& cardInfo.getCompanies().length > 0) {
                            titleView.setText(cardInfo.getCompanies()[0].getTitle());
                            companyView.setText(cardInfo.getCompanies()[0].getCompany());
                        }
                        String photo = cardInfo.getPhoto();
                        String avatatUrl = DownloadUrlUtil.getDownloadUrl(activity, photo);
                        // An empty avatar URL skips the download and draws the text avatar
                        // straight away, if a name exists.
                        if (!AppUtils.logAndCheckEmpty("XXXXXX formatAvatarUrl: ", avatatUrl, "SaveCardActivity", avatatUrl)) {
                            imageLoader.loadImage(avatatUrl, null, avatarView, false, new ImageLoader2.LoadImageListener2() {

                                @Override
                                public void onImageLoaded(String url, ImageView view,
                                        boolean succeed) {
                                    if (!succeed) {
                                        // On a failed load the text avatar is drawn only when a
                                        // name exists; otherwise the view keeps whatever it shows.
                                        boolean isCustomName = (cardInfo.getName() != null);
                                        if (isCustomName) {
                                            String name = cardInfo.getName().getForamtedName();
                                            avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
                                        }
                                    }
                                }
                            });
                        } else {
                            if (cardInfo.getName() != null) {
                                String name = cardInfo.getName().getForamtedName();
                                avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
                            }
                        }
                        String cardPhoto = cardInfo.getCardPhoto();
                        // A front photo is shown rotated by its stored angle, with a default image
                        // on failure. Without one, the card is rendered from its template on a
                        // separate thread.
                        if (!AppUtils.logAndCheckEmpty("XXXXXX cardPhoto is :", cardPhoto, "SaveCardActivity", cardPhoto)) {
                            final int angle = cardInfo.getCardPhotoAngle();
                            String cardPhotoUrl = DownloadUrlUtil.getDownloadUrl(activity, cardPhoto);
                            if (!AppUtils.logAndCheckEmpty("XXXXXX cardPhotoUrl: ", cardPhotoUrl, "SaveCardActivity", cardPhotoUrl)) {
                                imageLoader.loadRotatedImage(cardPhotoUrl, null, previewView, false, new ImageLoader2.LoadImageListener2() {

                                    @Override
                                    public void onImageLoaded(String url, ImageView view, boolean succeed) {
                                        if (!succeed) {
                                            previewView.setImageResource(R.drawable.default_card_image);
                                        }
                                    }
                                }, angle);
                            }
                        } else {
                            templateId = cardInfo.getTemplateId();
                            Util.debug("SaveCardActivity", "templateId from sharedCardInfo is: " + templateId);
                            // The VCardEntry is built on the main thread before the render thread
                            // starts; that thread reads the screen width and templateId.
                            final VCardEntry entry = Util.toVCardEntry(sharedCardInfo.vcfjson[0]);
                            new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    int mWidth = activity.getResources().getDisplayMetrics().widthPixels;
                                    Bitmap bitmap = CardExchangeUtils.getTemplateBitmap(SaveCardActivity.this, entry, null, templateId, mWidth);
                                    templateBitmap = bitmap;
                                    handler.sendEmptyMessage(MSG_SHOW_TEMPLATE_CARD);
                                }
                            }).start();
                            
                        }
                        String backPhoto = cardInfo.getCardBackPhoto();
                        if (!AppUtils.logAndCheckEmpty("XXXXXX backPhoto is :", backPhoto, "SaveCardActivity", backPhoto)) {
                            final int angle = cardInfo.getCardBackPhotoAngle();
                            String backPhotoUrl = DownloadUrlUtil.getDownloadUrl(activity, backPhoto);
                            if (!AppUtils.logAndCheckEmpty("XXXXXX backPhotoUrl: ", backPhotoUrl, "SaveCardActivity", backPhotoUrl)) {
                                // The back image is loaded into a new ImageView that is not
                                // attached to the layout, so nothing is shown on screen.
                                imageLoader.loadRotatedImage(backPhotoUrl, null, new ImageView(activity), false, new ImageLoader2.LoadImageListener2() {

                                    @Override
                                    public void onImageLoaded(String url, ImageView view, boolean succeed) {
                                        if (!succeed) {
                                            // do nothing
                                        }
                                    }
                                }, angle);
                            }
                        }
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    Toast.makeText(activity,
                            activity.getString(R.string.cc_ecard_download_card_fail)
                            , Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case MSG_SHOW_CARD_TOO_MANY:
                    Intent intent = new Intent(activity,
                            SaveCardExpireActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case MSG_SHOW_TEMPLATE_CARD:
                    if (templateBitmap != null) {
                        previewView.setImageBitmap(templateBitmap);
                    } else {
                        Util.debug("SaveCardActivity", "bitmap from templateid is null!!!");
                    }
                    break;
                case MSG_SAVE_CARD_SUCCESS:
                    // arg1 is an int and is widened to long for the result extra.
                    long id = msg.arg1;
                    AppUtils.showToastWithContext(activity, R.string.cc_ecard_save_card_successful, activity, Toast.LENGTH_SHORT);
                    // The result copies the launching intent and adds the saved id under
                    // EXTRA_ONSAVEBACK_CARD_ID.
                    Intent intent2 = new Intent(activity.getIntent());
                    intent2.putExtra("EXTRA_ONSAVEBACK_CARD_ID", id);
                    activity.setResult(Activity.RESULT_OK, intent2);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground builds and
     * saves a JCardInfo and returns the contact id, which is -1 when no card data was given.
     * onPostExecute dismisses the dialog and treats a positive id as success.
     */
    class SaveCardTask extends AsyncTask<Void, Void, Object>{

        Context context;
        SharedCardInfo.CardInfoData cardInfo;
        ProgressDialog2 progressDialog;
        public SaveCardTask(Context context, SharedCardInfo.CardInfoData cardInfoData) {
            this.context = context;
            cardInfo = cardInfoData;
        }
        
        @Override
        protected Object doInBackground(Void... params) {
            long contactId = -1;
            if (cardInfo != null) {
                JCardInfo cardInfo1 = CardSyncHelper.fromSharedCard(cardInfo);
                
                // With a template, a bitmap already rendered for the preview is written as JPEG at
                // quality 85 under a generated name, with angle "0". Otherwise
                // saveTemplateCardPhoto renders the card now.
                if (!TextUtils.isEmpty(templateId)) {
                    try {
                        if (templateBitmap != null) {
                            String filepath = Const.cardImagesDir + IdGenerator.generateId();
                            ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
                            FileOutputStream fos = new FileOutputStream(filepath);
                            templateBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.close();
                            cardInfo1.cardphoto = new String[]{filepath, "0"};
                        } else {
                            saveTemplateCardPhoto(cardInfo, cardInfo1, templateId);
                        }
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(cardInfo.getCardPhoto())) {
                        // A new download runs when no path is recorded or its file no longer
                        // exists; the path is then replaced with a freshly generated name.
                        if (TextUtils.isEmpty(cardPhotoPath) || !new File(cardPhotoPath).exists()) {
                            String cardPhoto = DownloadUrlUtil.getDownloadUrl(context, cardInfo.getCardPhoto());
                            cardPhotoPath = Const.cardImagesDir + IdGenerator.generateId();
                            boolean downLoadSuccess = DownloadUtil.downloadFile(cardPhoto, cardPhotoPath);
                            AppUtils.logBoolean("XXXXXX downloadOperatioImage cardphoto success: ", downLoadSuccess,
                                    "SaveCardActivity");
                        }
                        // An existing array keeps the angle that fromSharedCard set and has only
                        // its path replaced. A new array takes the angle from the shared card, so
                        // an angle of 90 becomes the string "90".
                        if(cardInfo1.cardphoto != null){
                            cardInfo1.cardphoto[0] = cardPhotoPath;
                        }else {
                            cardInfo1.cardphoto = new String[]{cardPhotoPath, new StringBuilder().append(cardInfo.getCardPhotoAngle()).toString()};
                        }
                    }
                }
            
                if (!TextUtils.isEmpty(cardInfo.getCardBackPhoto())) {
                    // Same rule as the front photo: the download runs when no path is recorded
                    // or it points to a missing file.
                    if (TextUtils.isEmpty(cardBackPhotoPath) || !new File(cardBackPhotoPath).exists()) {
                        String cardBackPhoto = DownloadUrlUtil.getDownloadUrl(context, cardInfo.getCardBackPhoto());
                        cardBackPhotoPath = Const.cardImagesDir + IdGenerator.generateId();
                        DownloadUtil.downloadFile(cardBackPhoto, cardBackPhotoPath);
                    }
                    // Same merge as for the front photo: replace the path in an existing array, or
                    // build a new array with the shared card's back angle.
                    if (cardInfo1.backphoto != null) {
                        cardInfo1.backphoto[0] = cardBackPhotoPath;
                    } else {
                        cardInfo1.backphoto = new String[]{cardBackPhotoPath,
                                new StringBuilder().append(cardInfo.getCardBackPhotoAngle()).toString()};
                    }
                    
                }
                String avatar = cardInfo1.getAvatar();
                String path = DownloadUrlUtil.getDownloadUrl(context, avatar);
                if (!TextUtils.isEmpty(path)) {
                    // The file name is the MD5 hex of the avatar value, so the same avatar always
                    // maps to the same file. photo is set to this path whatever downloadFile
                    // returns.
                    String md5Name = TianShuAPI.md5Hex(cardInfo1.getAvatar());
                    String imagePath = PathConstants.AVATAR_DIR
                            + md5Name;
                    DownloadUtil.downloadFile(path, imagePath);
                    cardInfo1.photo = imagePath;
                }
                // The returned id decides success in onPostExecute.
                contactId = CardSyncHelper.saveCardInGroup(SaveCardActivity.this, -1, cardInfo1, 0, groupId, false);
            }
            // The sync request runs even when there was no card data to save.
            ProviderSyncHelper.requestAutoSync(context);
            return contactId;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // Unboxes the Long that doInBackground returned.
            Long s = (Long) result;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(s > 0){
                Toast.makeText(context, context.getString(R.string.cc_ecard_save_card_successful),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                Intent baseIntent = ((Activity) context).getIntent();
                if (baseIntent != null) {
                    // The launching intent's extras are copied before the saved id is added, so
                    // the id overrides any extra with the same key.
                    intent.putExtras(baseIntent.getExtras());
                }
                intent.putExtra("EXTRA_ONSAVEBACK_CARD_ID", s);
                ((Activity) context).setResult(
                        Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            } else {
                Toast.makeText(context, context.getString(R.string.cc_ecard_save_card_fail), Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        protected void onPreExecute() {
            // The dialog is created once per task instance and is shown on each execution.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(context);
                progressDialog.setTitle(context.getString(R.string.cc_ecard_saving_card));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
        
    }
    
    /**
     * Turns the card into a VCardEntry and loads CardRenderer templates from the "card.zip" asset
     * when none are loaded. An empty id falls back to the first template. The method then renders
     * the card, writes it as JPEG at quality 85, and stores the path in cardphoto, keeping an
     * existing angle or using the shared card's angle. Errors while loading templates are printed
     * and rendering is still attempted. Reassigning the templateId parameter leaves the field
     * unchanged, and the bitmap is recycled in finally, so it cannot be used after this call.
     */
    private void saveTemplateCardPhoto(SharedCardInfo.CardInfoData cardInfo, JCardInfo cardInfo1, String templateId) {
        VCardEntry outentry = Util.toVCardEntry(cardInfo);
        try {
            List<Template> list = CardRenderer.getTemplates();
            if (list == null || list.size() < 1) {
                CardRenderer.loadTemplates(null, getApplicationContext().getAssets().open("card.zip"));
            }
            if (TextUtils.isEmpty(templateId)) {
                templateId = list.get(0).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = CardRenderer.renderByName(outentry, templateId);
        if (bitmap != null) {
            try {
                String filepath = Const.cardImagesDir + IdGenerator.generateId();
                ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
                FileOutputStream fos = new FileOutputStream(filepath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.close();
                if (cardInfo1.cardphoto != null) {
                    cardInfo1.cardphoto[0] = filepath;
                } else {
                    cardInfo1.cardphoto = new String[]{filepath,
                            new StringBuilder().append(cardInfo.getCardPhotoAngle()).toString()};
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
    }
    
}
