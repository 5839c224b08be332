/*
 * Shows a shareable QR code for a group link, or for a card when the intent asks to share via QR.
 * onCreate reads the link, group name, expiry and avatar extras. It asks the shared chat callbacks
 * to render the QR bitmap and fills in the name, expiry line and avatar. The avatar comes from a
 * cached thumbnail named after the link when one decodes, and otherwise from a remote image loaded
 * asynchronously. On the group-link screen a menu action captures the visible share panel and
 * saves it as a JPEG in the card images directory.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;

public class GLinkShareActivity extends ActionBarActivity{

        private RoundRectImageView avatarView;
        private String glinkUrl = null;
        private String groupName = null;
        private long expireTime = 0L;
        private boolean shareViaQr = false ;
        private String imageFileName = null;

        /**
         * Builds the drawing cache, wraps it with Bitmap.createBitmap and then destroys the cache;
         * the save handler recycles the returned bitmap after writing it.
         */
        public Bitmap captureView(View view) {
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.destroyDrawingCache();
            return bitmap;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            String qr_card_avatar = intent.getStringExtra("intent_from_qr_avatar");
            int contacts = intent.getIntExtra("intent_from_qr_count", 0);

            // Chooses the card-share layout or the group-link layout; both must contain every view
            // id looked up below, and the same flag also sets the title and decides whether the
            // save menu exists.
            shareViaQr = getIntent().getBooleanExtra("SHARE_CARD_VIA_QR", false);
            if (shareViaQr) {
                setContentView(R.layout.qr_card_share);
            } else {
                setContentView(R.layout.qr_group_glink);
            }
            ImageView imageView = (ImageView)findViewById(R.id.iv_qrcodeImageView);
            TextView tvGroupId = (TextView)findViewById(R.id.tv_group_id);
            TextView tvExpireTime = (TextView)findViewById(R.id.tv_expiretime);
            avatarView = (RoundRectImageView)findViewById(R.id.iv_avatar);
            if (shareViaQr) {
                setTitle(R.string.cc_ecard_confirm);
            }
            // A missing link leaves the QR view without an image; a missing expiry defaults to 0,
            // which selects the generic share text below.
            glinkUrl = getIntent().getStringExtra("GLinkShareActivity.INTENT_GLINK");
            groupName = getIntent().getStringExtra("GLinkShareActivity.INTENT_GLINK_GNAME");
            expireTime = getIntent().getLongExtra("GLinkShareActivity.INTENT_GLINK_EXPIRE_TIME", 0L);
            if(!TextUtils.isEmpty(glinkUrl)) {
                Bitmap bitmap = ChatCallbackHolder.getInstance().getCallbacks().createQrCode(glinkUrl);
                if(bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ShareImageLayoutListener(this, imageView));
            if(!TextUtils.isEmpty(groupName)) {
                tvGroupId.setText(groupName);
                avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(groupName), groupName);
            }
            // More than one contact replaces the text avatar with the multiple-cards image, though
            // a thumbnail or loaded avatar below can still replace that.
            if (contacts > 1) {
                avatarView.setImageResource(R.drawable.multiplecards);
            }
            // Only a positive expiry is shown, formatted as yyyy/MM/dd inside the share-period
            // string; 0 or less shows the generic QR share text.
            if(expireTime > 0L)
            {
                tvExpireTime.setText(getString(R.string.cc_630_group_share_period, ChatHelper.formatDate(expireTime, "yyyy/MM/dd")));
            }
            else
            {
                tvExpireTime.setText(getString(R.string.os_share_contact_qrcode));
            }
            // The cached thumbnail is looked up in the IM thumbnail directory under a name derived
            // from the link.
            imageFileName = ChatHelper.getFileName(glinkUrl);
            String imagePath = Const.imThumbDir + File.separator + imageFileName;
            Bitmap bitmap = ChatMediaUtils.loadRotatedBitmap(imagePath);
            // With no decodable thumbnail, the avatar extra is turned into a multimedia URL and
            // loaded into avatarView asynchronously; if either string is empty, the avatar set
            // above stays.
            if (bitmap == null) {
                if (!TextUtils.isEmpty(qr_card_avatar)) {
                    String imgUrl = InfoFlowUtil.getMultimediaUrl(qr_card_avatar);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        ImageLoader2 imageLoader2 = ImageLoader2.getInstance(new Handler());
                        imageLoader2.load(imgUrl, null, avatarView, false, new ShareImageLoadCallback(this));
                    }
                }
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The save action exists only on the group-link screen; the card-share screen gets no
            // item from this menu resource.
            if (!shareViaQr) {
                getMenuInflater().inflate(R.menu.menu_save_image, menu);
            }
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menu_save_to_local) {
                String glink = glinkUrl;
                if (!TextUtils.isEmpty(glink)) {
                    // Captures the rl_save_gallery container as it is currently drawn, so the
                    // saved image contains everything inside that container.
                    Bitmap bitmap = captureView(findViewById(R.id.rl_save_gallery));
                    if (bitmap != null) {
                        String glinkName = ChatMediaUtils.getTimestampName(".jpg");
                        // realName is cardImagesDir joined directly to the timestamped .jpg name,
                        // with no separator added here.
                        String realName = Const.cardImagesDir + glinkName;
                        ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
                        boolean result = ChatMediaUtils.saveBitmap(realName, bitmap);
                        // The media scanner is asked to index the path whether or not the save
                        // succeeded.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{realName}, new String[]{"image/jpeg"}, null);
                        if (result) {
                            Toast.makeText(this, getString(R.string.c_image_save_to_local_success, Const.cardImagesDir), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.c_image_save_to_local_failed, Toast.LENGTH_SHORT).show();
                        }
                        bitmap.recycle();
                    }
                }
            }
            return super.onOptionsItemSelected(item);
        }
    }
