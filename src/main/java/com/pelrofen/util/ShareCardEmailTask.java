/*
 * Runs on the UI thread after ShareCardPreparer has built the share message, and opens the share
 * sheet for the cards. It returns at once if the activity is finished, closes the progress dialog,
 * and stops there if the share was cancelled. For a single card it collects the card's pictures as
 * email attachments. It then builds the in-app share actions, chooses which actions to add and
 * which targets to collapse or exclude, and hands everything to ISShare.share2 with a
 * ShareCardCallback.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.ShareActionWrapper;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.share.ContactsShare;
import com.pelrofen.share.EmailShareAction;
import com.pelrofen.share.QRShareAction;
import com.pelrofen.share.SMSShareAction;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

import app.util.AppUtils;

import java.util.ArrayList;

class ShareCardEmailTask implements Runnable {
    /**
     * Data of the last card ShareCardPreparer loaded; with one card this is that card, and it is
     * read only when exactly one card is shared.
     */
    final CardInfoData cardData;
    final ShareCardMsg msg;
    final String shortUrl;
    /**
     * ShareCardPreparer passes its name array here, so both entries hold the last loaded card's
     * full name.
     */
    final String[] appIds;
    final ShareCardPreparer owner;

    ShareCardEmailTask(ShareCardPreparer shareCardPreparer, CardInfoData cardInfoData, ShareCardMsg shareCardMsg, String shortUrl, String[] appIds) {
        this.owner = shareCardPreparer;
        this.cardData = cardInfoData;
        this.msg = shareCardMsg;
        this.shortUrl = shortUrl;
        this.appIds = appIds;
    }

    @Override
    public void run() {
        if (!Util.isActivityFinished(this.owner.activity)) {
            // Errors from dismissing the dialog are caught and logged, so they do not stop the
            // share.
            if (!(this.owner.progressDialog == null || !this.owner.progressDialog.isShowing())) {
                try {
                    this.owner.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!this.owner.cancelled) {
                ArrayList<EmailShareAction.EmailAttachment> imgList = new ArrayList<>();
                // Attachments are collected only for a single card; a share of several cards goes
                // out with an empty list.
                if (!(this.owner.cardIds == null || this.owner.cardIds.size() != 1)) {
                    String path;
                    CardImageData[] images = this.cardData.getImages();
                    EmailShareAction.EmailAttachment emailImage;
                    int angle;
                    if (images != null && images.length > 0) {
                        for (CardImageData cardImageData : images) {
                            if (cardImageData != null) {
                                emailImage = new EmailShareAction.EmailAttachment();
                                path = cardImageData.getPath();
                                angle = cardImageData.getAngle();
                                // A picture with a nonzero angle and a known path is replaced by a
                                // rotated copy named EmailPicture plus the image type.
                                if (!(angle == 0 || TextUtils.isEmpty(path))) {
                                    path = ShareUtil.rotateImage(path, angle, AppUtils.newBuilderOf("EmailPicture").append(cardImageData.getType()).toString());
                                }
                                // Only paths that still exist on disk are attached; an empty or
                                // missing path is skipped.
                                if (!(TextUtils.isEmpty(path) || !AppUtils.fileExists(path))) {
                                    emailImage.setPath(path);
                                    emailImage.setAngle(angle);
                                    Util.d("SharedCardUtil", "shareCard  img path =" + path);
                                    imgList.add(emailImage);
                                }
                            }
                        }
                    }
                    // If the card data gave no usable pictures, the front and back images are read
                    // from the content provider instead.
                    if (imgList.size() <= 0) {
                        imgList.addAll(ShareCardPreparer.getEmailImages(this.owner.activity, ((Long) this.owner.cardIds.get(0)).longValue()));
                    }
                }
                Activity activity = this.owner.activity;
                ShareCardMsg shareCardMsg = this.msg;
                // The first id is taken as the card id even when several cards are shared, so the
                // own-card check below looks only at it.
                long cardId = ((Long) this.owner.cardIds.get(0)).longValue();
                String shortUrl = this.shortUrl;
                String name = this.appIds[1];
                int shareFrom = this.owner.shareFrom;
                Action listener = this.owner.listener;
                // The subject is the email subject string formatted with the message's name; the
                // body is the card content built by ShareCardPreparer, and the link is the short
                // url.
                SharedData sharedData = new SharedData(activity.getString(R.string.cc_info_1_0_share_email_subject, new Object[]{shareCardMsg.content.ccim2_name}), shortUrl, null, shareCardMsg.content.getCardContent(), "");
                ContactsShare contactsShare = new ContactsShare(activity.getString(R.string.cc_670_title_shore_to_contacts), activity.getResources().getDrawable(R.drawable.ic_contact), shareCardMsg, cardId, name, shareFrom);
                QRShareAction qRShareAction = new QRShareAction(activity.getString(R.string.c_label_share_by_qr), activity.getResources().getDrawable(R.drawable.ic_qr_code60x60_copy), shareCardMsg);
                // Whether this is the user's own card decides which actions are added and which
                // targets are collapsed or excluded, and marks the mailed and texted links.
                boolean isMyCard = cardId == Util.getMyCardId(activity.getApplicationContext());
                EmailShareAction emailShareAction = new EmailShareAction(activity.getString(R.string.c_label_share_by_email), activity.getResources().getDrawable(R.drawable.ic_email60x60_copy), shareCardMsg, imgList, isMyCard);
                SMSShareAction sMSShareAction = new SMSShareAction(activity.getString(R.string.c_label_share_by_sms), activity.getResources().getDrawable(R.drawable.ic_sms60x60_copy), shareCardMsg, isMyCard);
                ShareActionWrapper.TwitterStickyShareAction twitterStickyShareAction = new ShareActionWrapper.TwitterStickyShareAction(activity.getString(R.string.os_twitter), (int) R.drawable.ic_twitter60x60_copy);
                ShareActionWrapper.FaceBookStickyShareAction fbStickyShareAction = new ShareActionWrapper.FaceBookStickyShareAction(activity.getString(R.string.os_facebook), (int) R.drawable.ic_facebook60x60_copy);
                // The share sheet offers text/plain targets.
                ISShare.Options options = ISShare.Options.get().title(activity.getString(R.string.util_a_title_dlg_share_to)).style(0, 3);
                options.mimeType("text/plain");
                String[] collapseIds;
                String[] excludeIds;
                // Collapsed and excluded targets depend on the app variant and on whether the card is the user's own
                if (((BcrApplication) activity.getApplicationContext()).getEdition() == 5) {
                    if (isMyCard) {
                        // For the user's own card shared from source 1003 nothing is collapsed;
                        // from any other source the two listed third-party screens are collapsed.
                        collapseIds = shareFrom == 1003 ? new String[0] : new String[]{"com.whatsapp.ContactPicker", "com.tencent.mm.ui.tools.ShareImgUI"};
                        // In this edition the user's own card gets no in-app actions, and the QR,
                        // SMS and email action ids are excluded along with the listed app and
                        // third-party screens.
                        excludeIds = new String[]{"com.twitter.android", "com.twitter.android.composer.ComposerActivity", "com.twitter.app.dm.DMActivity", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "com.pelrofen.camcard.EmailSignatureRecognizeActivity", "com.pelrofen.camcard.OpenInterfaceActivity", "com.pelrofen.camcard.chat.RecentChatList$Activity", "com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity", qRShareAction.getAppId(), sMSShareAction.getAppId(), emailShareAction.getAppId()};
                    } else {
                        collapseIds = new String[]{contactsShare.getAppId(), qRShareAction.getAppId(), sMSShareAction.getAppId(), emailShareAction.getAppId(), "com.whatsapp.ContactPicker", "com.tencent.mm.ui.tools.ShareImgUI"};
                        excludeIds = new String[]{"com.pelrofen.camcard.EmailSignatureRecognizeActivity", "com.pelrofen.camcard.OpenInterfaceActivity", "com.pelrofen.camcard.chat.RecentChatList$Activity", "com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity", "com.twitter.app.dm.DMActivity", "com.twitter.android.composer.ComposerActivity", "com.twitter.android", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"};
                        // Another person's card gets the contacts, QR, email and SMS actions, and
                        // the collapse list above folds them together with two third-party
                        // screens.
                        options.addShareAction(contactsShare).addShareAction(qRShareAction).addShareAction(emailShareAction).addShareAction(sMSShareAction);
                    }
                } else if (isMyCard) {
                    collapseIds = new String[]{fbStickyShareAction.getAppId(), "com.twitter.android", "com.twitter.android.composer.ComposerActivity", "com.whatsapp.ContactPicker", "com.kakao.talk.activity.SplashConnectActivity"};
                    excludeIds = new String[]{"com.pelrofen.camcard.EmailSignatureRecognizeActivity", "com.pelrofen.camcard.OpenInterfaceActivity", "com.pelrofen.camcard.chat.RecentChatList$Activity", "com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity", qRShareAction.getAppId(), sMSShareAction.getAppId(), emailShareAction.getAppId(), fbStickyShareAction.getAppId(), "com.twitter.app.dm.DMActivity", "com.twitter.android.composer.ComposerActivity", "com.kakao.talk.activity.FileConnectionActivity", "com.kakao.talk.activity.MemoChatConnectActivity"};
                    // In other editions the user's own card gets the two sticky actions instead of
                    // the in-app ones.
                    options.addShareAction(fbStickyShareAction).addShareAction(twitterStickyShareAction);
                } else {
                    collapseIds = new String[]{contactsShare.getAppId(), qRShareAction.getAppId(), sMSShareAction.getAppId(), emailShareAction.getAppId(), "com.whatsapp.ContactPicker", "com.kakao.talk.activity.SplashConnectActivity"};
                    excludeIds = new String[]{"com.pelrofen.camcard.EmailSignatureRecognizeActivity", "com.pelrofen.camcard.OpenInterfaceActivity", "com.pelrofen.camcard.chat.RecentChatList$Activity", "com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity", "com.twitter.app.dm.DMActivity", "com.twitter.android.composer.ComposerActivity", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "com.kakao.talk.activity.FileConnectionActivity", "com.kakao.talk.activity.MemoChatConnectActivity"};
                    options.addShareAction(contactsShare).addShareAction(qRShareAction).addShareAction(emailShareAction).addShareAction(sMSShareAction);
                }
                options.collapse(collapseIds);
                options.exclude(excludeIds);
                // The callback receives the listener, source, own-card flag, message, short url,
                // name and card id used for this share.
                ISShare.share2(activity, sharedData, options, new ShareCardCallback(listener, activity, shareFrom, isMyCard, shareCardMsg, shortUrl, name, cardId));
            }
        }
    }
}
