/*
 * Card-detail header that shows a contact's name, company, department, avatar, first phone, first
 * address, verification icons and, optionally, a card photo. bind fills every view from the card
 * data it is given. It also records the ids, avatar path and url that HeaderClickListener and
 * AvatarSaveCallback later read and update. Images arrive asynchronously: the avatar through
 * ImageLoader2 and HeaderImageCallback, and the card photo through ImageLoader2 and
 * HeaderBitmapCallback, a background DecodeCardImageRunnable, or a TaskQueue download whose
 * SyncBitmapCallback posts back on this view's handler. bind should run before the shared
 * clickListener gets avatar taps, because the dialog branch returns early while fragmentManager is
 * null.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.activities.MyAuthListActivity;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.tsapp.sync.TaskQueue;
import com.pelrofen.util.DownloadUrlUtil;
import com.pelrofen.view.GroupImageTextLayout;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;

public class CardViewHeaderViewNewStyle extends FrameLayout {
    Context context = null;
    private ImageLoader2 imageLoader = null;
    private TextView nameView = null;
    private TextView companyView = null;
    private TextView titleView = null;
    RoundRectImageView avatarView = null;
    ImageView cardImageView = null;

    ImageView companyAuthIcon = null;
    ImageView zmxyAuthIcon = null;

    String cardName = null;
    private String cardKey = null;

    /**
     * Stays -1 until bind. A photo whose local file is missing is downloaded only when this is
     * positive.
     */
    long cardId = -1;
    /**
     * A negative value (default -1) makes an avatar tap open the editable avatar dialog. Zero or
     * more opens the read-only dialog for this id or for cardId.
     */
    long bigAvatarId = -1;
    /**
     * HeaderClickListener uses this to choose the id for the read-only dialog: true passes
     * bigAvatarId, false passes cardId. bind recomputes it on each call.
     */
    boolean singleAvatar = true;
    androidx.fragment.app.FragmentManager fragmentManager = null;
    /**
     * Bound to the looper of the thread that constructs the view. SyncBitmapCallback posts
     * downloaded photos through it, and ImageLoader2 is obtained with it.
     */
    Handler handler = new Handler();
    boolean ownCard = false;

    private LinearLayout titlePanel = null;
    public View authPanel;
    private View clickArea = null;

    private GroupImageTextLayout phoneGroup;
    private TextView addressView;

    /**
     * Path and download url of the last non-null entry that bind examined in cardImages, which is
     * not necessarily the one displayed. AvatarSaveCallback replaces the path after an edit.
     */
    String avatarPath = null;
    String avatarUrl = null;

    /**
     * Gates the whole card-photo block in bind. When false, the photo view is hidden and no
     * loading starts.
     */
    private boolean showCardImage = false;

    public CardViewHeaderViewNewStyle(Context context) {
        super(context);
        initViews(context);
    }

    public CardViewHeaderViewNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardViewHeaderViewNewStyle(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.ll_card_view_header_view_new_style, this);

        this.imageLoader = ImageLoader2.getInstance(handler);
        cardImageView = (ImageView) findViewById(R.id.img_card_image);
        nameView = (TextView) findViewById(R.id.tv_card_view_name);
        companyView = (TextView) findViewById(R.id.tv_card_view_company);
        titlePanel = (LinearLayout) findViewById(R.id.cv_header_title_panel);
        titleView = (TextView) findViewById(R.id.tv_card_view_title_department);
        avatarView = (RoundRectImageView) findViewById(R.id.img_card_view_avatar);
        clickArea = findViewById(R.id.view_header_view);
        authPanel = findViewById(R.id.cv_header_auth_panel);
        companyAuthIcon = (ImageView) findViewById(R.id.card_header_company_auth_GroupLayout);
        zmxyAuthIcon = (ImageView) findViewById(R.id.card_header_zmxy_auth_GroupLayout);
        phoneGroup = (GroupImageTextLayout) findViewById(R.id.cv_header_phone_group);
        addressView = (TextView) findViewById(R.id.cv_header_address_group);

        ImageView companyLogo = (ImageView) findViewById(R.id.cv_header_company_logo);
    }

    /**
     * Resolves the display name from dbVCard, then dbName, then an empty string that hides the
     * name view. It shows or hides each text view by emptiness, picks the avatar, optionally
     * starts the card photo, and fills phone and address, then returns the resolved name. Avatar
     * path, url and listener are reset first, so the view can be bound again for another card.
     */
    public String bind(androidx.fragment.app.FragmentManager fragmentManager, long cardId,
            long bigAvatarId, boolean shortInfo, String dbVCard, String subVCard, String title, String department,
            String dbName, CardImageData[] cardImages, CardImageData[] cardImages2, ArrayList<PhoneData> phones,
            ArrayList<PostalData> postals, String cardKey, boolean ownCard) {
        this.fragmentManager = fragmentManager;
        this.ownCard = ownCard;
        this.cardId = cardId;
        this.bigAvatarId = bigAvatarId;
        this.cardName = dbVCard;
        this.cardKey = cardKey;
        if (TextUtils.isEmpty(cardName)) {
            cardName = dbName;
        }
        if (TextUtils.isEmpty(cardName)) {
            cardName = "";
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(cardName);
            nameView.setVisibility(VISIBLE);
        }

        if (!TextUtils.isEmpty(subVCard)) {
            companyView.setText(subVCard);
            companyView.setVisibility(VISIBLE);
        } else {
            companyView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(department)) {
            titleView.setText(department);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        // titlePanel
        if (!TextUtils.isEmpty(department) || !TextUtils.isEmpty(title)) {
            titlePanel.setVisibility(VISIBLE);
        } else {
            titlePanel.setVisibility(GONE);
        }

        // frontCount counts every entry, nulls included. Position 0 takes the loader path and
        // later entries take the thumbnail path. Example: {null, A} skips the null at count 1 and
        // decodes A's file directly at count 2.
        int frontCount = 0;
        singleAvatar = false;
        boolean avatarSet = false;
        avatarPath = null;
        avatarUrl = null;
        avatarView.setOnClickListener(null);
        if (cardImages != null) {
            for (CardImageData imageData : cardImages) {
                frontCount++;
                if (imageData == null) {
                    continue;
                }

                avatarPath = imageData.getPath();
                avatarUrl = imageData.getUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatarUrl = DownloadUrlUtil.buildDownloadUrl(context, avatarUrl);
                }

                // The first entry is loaded through ImageLoader2 from its path or url. If it has
                // neither, the loop moves on to the next entry instead of stopping.
                if (frontCount <= 1) {
                    // 01单图头像
                    if (!TextUtils.isEmpty(imageData.getPath())
                            || !TextUtils.isEmpty(imageData.getUrl())) {
                        imageLoader.loadAvatar(avatarPath,
                                avatarUrl,
                                this.cardKey, avatarView, new HeaderImageCallback(this), false, null, null, 0, 2);
                        avatarSet = true;
                        break;
                    }
                } else {
                    // 02多图根据缩略图显示头像
                    Bitmap avatarIcon = BitmapFactory.decodeFile(imageData.getPath());
                    if (avatarIcon == null) {
                        continue;
                    }
                    avatarView.setImageBitmap(avatarIcon);
                    avatarView.setOnClickListener(this.clickListener);
                    avatarSet = true;
                    break;
                }
            }

            // An array of at most one entry, empty included, sets singleAvatar. When cardImages is
            // null, singleAvatar stays false.
            if (cardImages.length <= 1) {
                singleAvatar = true;
            }
        }

        // If there is no big-avatar id, more than one image (or a null array), and no listener was
        // already set by the thumbnail branch, the avatar still gets the click listener. That
        // listener opens the editable dialog even when no image was shown.
        if (bigAvatarId < 0 && !singleAvatar && !avatarView.hasOnClickListeners()) {
            avatarView.setOnClickListener(this.clickListener);
        }

        // No entry produced an image or a load request, so a placeholder built from the name is
        // shown. HeaderImageCallback uses the same fallback when an asynchronous load returns
        // null.
        if (!avatarSet) {
            avatarView.setAvatar(null, ChatMediaUtils.getNameIndexKey(cardName), cardName);
        }

        // set card photo
        if (showCardImage) {
            cardImageView.setVisibility(VISIBLE);
            clickArea.setOnClickListener(this.clickListener);
            boolean showed = false;
            if (cardImages2 != null) {
                // Only the first entry that has a url or a path is used, and showed stops the loop
                // after it. Example with four entries: the visiting order is 0, 2, 1, 3.
                for (int i = 0, z = cardImages2.length; i < z; i++) {
                    if (showed) {
                        break;
                    }
                    // entries 1 and 2 are checked in swapped order
                    int index = i;
                    if (i == 1) {
                        index = 2;
                    } else if (i == 2) {
                        index = 1;
                    }
                    CardImageData imageData = cardImages2[index];
                    if (imageData == null
                            || (TextUtils.isEmpty(imageData.getUrl()) && TextUtils.isEmpty(imageData.getPath()))) {
                        continue;
                    }

                    int side = imageData.getType();
                    // Types below 2, or any image of the user's own card, go through ImageLoader2
                    // with a download url. Otherwise an existing local file is decoded in the
                    // background, and a missing file is downloaded only when cardId is positive.
                    if (side < 2 || ownCard) {
                        // 图片不一定已经同步到本地
                        String urlStr = imageData.getUrl();
                        if (!TextUtils.isEmpty(urlStr)) {
                            urlStr = DownloadUrlUtil.buildDownloadUrl(context, urlStr);
                        }
                        imageLoader.loadImage(imageData.getPath(), urlStr, null, cardImageView,
                                new HeaderBitmapCallback(this),
                                false, null, null, imageData.getAngle(), null,
                                1, false);
                    } else {
                        if (!TextUtils.isEmpty(imageData.getPath())) {
                            File image = new File(imageData.getPath());
                            if (image.exists()) {
                                com.pelrofen.util.executor.AppExecutors.getInstance().background().execute(
                                        new DecodeCardImageRunnable(this, imageData, image, side));
                            } else if (this.cardId > 0) {
                                downloadCardImage(imageData, side);
                            }
                        }
                    }
                    // Set even while the decode or download is still pending. Later entries are
                    // therefore not tried, and the image is not cleared below.
                    showed = true;
                }
            }
            if (!showed) {
                setCardImage(null);
            }
        } else {
            cardImageView.setVisibility(GONE);
        }

        // Short info replaces both the phone and the address with the same tip. Otherwise only the
        // first phone and the first postal entry are shown.
        if (shortInfo) {
            phoneGroup.setText(R.string.cc_base_3_8_cv_header_short_info_tip);
        } else {
            if (phones != null && phones.size() > 0) {
                phoneGroup.setText(phones.get(0).getValue());
            } else {
                phoneGroup.setText(R.string.cc_base_3_8_cv_header_empty_phone_tip);
            }
        }

        if (shortInfo) {
            addressView.setText(R.string.cc_base_3_8_cv_header_short_info_tip);
        } else {
            if (postals != null && postals.size() > 0) {
                String address = Util.getPostalDetail(context, postals.get(0));
                addressView.setText(address);
            } else {
                addressView.setText(R.string.cc_base_3_8_cv_header_empty_address_tip);
            }
        }

        return cardName;
    }

    public TextView getNameView() {
        return nameView;
    }

    /**
     * A status value of 1 shows the matching icon. The panel gets the url tag and the click
     * listener when the two values do not sum to zero, e.g. 1 and 0.
     */
    public void bindAuthState(CardInfoData data, String authlistUrl) {
        int cardState = data.getAddQiyeStatus();
        int orgState = data.getZmxyStatus();

        companyAuthIcon.setVisibility(cardState == 1 ? View.VISIBLE : View.GONE);
        zmxyAuthIcon.setVisibility(orgState == 1 ? View.VISIBLE : View.GONE);

        if (cardState + orgState != 0) {
            authPanel.setTag(authlistUrl);
            authPanel.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Derives a cache path from the image path and queues a ContactPhotoTask for cardId; the
     * result returns through SyncBitmapCallback to the handler. It is also called from
     * DecodeCardImageRunnable on a background thread when a local file fails to decode.
     */
    final void downloadCardImage(CardImageData imageData, int side) {
        boolean isBack = side == CardImageData.L_BACK_IMAGE;
        String cacheFilePath = Util.getCacheFilePath(imageData.getPath());
        TaskQueue.getInstance().enqueue(new TaskQueue.ContactPhotoTask(context, cardId, cacheFilePath,
                imageData.getAngle(), isBack, new SyncBitmapCallback(this)));
    }

    /**
     * One listener shared by the avatar, the auth panel and the card image area.
     * HeaderClickListener acts only on the avatar, the auth panel and its two icons.
     */
    OnClickListener clickListener = new HeaderClickListener(this);

    /**
     * Bottom-button action for the auth web page that HeaderClickListener opens for someone else's
     * card. It starts MyAuthListActivity from the hosting activity.
     */
    static class AuthListOpener implements WebViewActivity.BottomButtonListener {
        public AuthListOpener(boolean bSendToOthers) {
        }

        @Override
        public void onBottomButtonClick(Activity activity, View bottomButton) {
            AppUtils.startActivityOf(activity, MyAuthListActivity.class);
        }

    }

    /**
     * Single sink for every card-photo path. A null bitmap clears the view.
     */
    void setCardImage(Bitmap bitmap) {
        if (bitmap != null) {
            cardImageView.setImageBitmap(bitmap);
        } else {
            cardImageView.setImageBitmap(null);
        }
    }
}
