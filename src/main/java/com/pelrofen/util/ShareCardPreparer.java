/*
 * Prepares a card share on a worker thread and passes the UI work back to the activity. shareCards
 * starts run on a new thread. run posts ShareUrlRunnable to the UI thread, obtains a shared card
 * url (creating one if none was given), loads every card, and joins their text into contentBuilder
 * with a url footer. It then posts ShareFailTask when no url came back, or ShareCardEmailTask with
 * a ShareCardMsg. progressDialog and cancelled are shared with those UI-thread tasks, and
 * getEmailImages also supplies the email task's fallback attachments.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.share.EmailShareAction;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public final class ShareCardPreparer implements Runnable {
    final Action listener;
    final int shareFrom;
    final Activity activity;
    final SharedCardUrl cardUrl;
    /**
     * Raw list of card ids; run and ShareCardEmailTask cast each element to Long.
     */
    final ArrayList cardIds;
    /**
     * Collects the text of every card for the message body; each share gets its own builder.
     */
    final StringBuilder contentBuilder;
    /**
     * Read and dismissed on the UI thread by ShareCardEmailTask and ShareFailTask.
     */
    ProgressDialog2 progressDialog = null;
    /**
     * When true, ShareCardEmailTask only dismisses the dialog and opens no share sheet.
     */
    boolean cancelled = false;

    ShareCardPreparer(Activity activity, SharedCardUrl cardUrl, ArrayList cardIds, StringBuilder contentBuilder, int shareSource, Action listener) {
        this.activity = activity;
        this.cardUrl = cardUrl;
        this.cardIds = cardIds;
        this.contentBuilder = contentBuilder;
        this.shareFrom = shareSource;
        this.listener = listener;
    }

    /** Shares the given cards from shareFrom (1001 card holder, 1002 card view, 1003 my card) on a worker thread. */
    public static void shareCards(Activity activity, ArrayList<Long> cardIds, int shareFrom, SharedCardUrl cardUrl, Action listener) {
        new Thread(new ShareCardPreparer(activity, cardUrl, cardIds, new StringBuilder(), shareFrom, listener)).start();
    }

    public static void shareCard(Activity activity, long cardId, int shareFrom) {
        ArrayList<Long> cardIds = new ArrayList<>();
        cardIds.add(cardId);
        // A single-card share with no url and no listener, so run creates the url itself.
        shareCards(activity, cardIds, shareFrom, null, null);
    }

    /** The card's text for a share: name, company, title, phones, emails and addresses, one labelled line each. */
    public static String buildCardContent(Context context, CardInfoData data) {
        // Example: a name Ann and one mobile number 555 give two lines, the name label with Ann
        // and the cell label with 555. The final trim drops the last newline, and a card with no
        // values gives an empty string.
        StringBuilder b = new StringBuilder();
        appendLine(b, context, StringIds.structuredNameLabel, data.getFullName());
        ECardCompanyInfo company = data.getPrimaryCompany();
        if (company != null) {
            appendLine(b, context, StringIds.companyLabel, company.company);
            appendLine(b, context, StringIds.departmentLabel, company.department);
            appendLine(b, context, StringIds.titleLabel, company.title);
        }
        if (data.getPhones() != null) {
            for (PhoneData phone : data.getPhones()) {
                int type = phone.getSubType();
                // Mobile maps to the cell label, home to the home label, either fax subtype to the
                // fax label, and every other subtype to the work label.
                appendLine(b, context, type == PhoneData.SUBTYPE_MOBILE ? StringIds.phoneCellLabel
                        : type == PhoneData.SUBTYPE_HOME ? StringIds.phoneHomeLabel
                        : type == PhoneData.SUBTYPE_FAX_WORK || type == PhoneData.SUBTYPE_FAX_HOME ? StringIds.phoneFaxLabel
                        : StringIds.phoneWorkLabel, phone.VALUE);
            }
        }
        if (data.getEmails() != null) {
            for (EmailData email : data.getEmails()) {
                appendLine(b, context, StringIds.emailLabel, email.VALUE);
            }
        }
        if (data.getPostals() != null) {
            for (PostalData postal : data.getPostals()) {
                appendLine(b, context, StringIds.addressLabel, postal.getFormatedAddress());
            }
        }
        return b.toString().trim();
    }

    private static void appendLine(StringBuilder b, Context context, int label, String value) {
        // Null or empty values add nothing, so missing fields leave no blank labelled lines.
        if (!TextUtils.isEmpty(value)) {
            b.append(context.getString(label)).append(": ").append(value).append("\n");
        }
    }

    /** The card's own front and back pictures (data rows 12 and 13: path in data1, angle in data4) that exist on disk. */
    public static ArrayList<EmailShareAction.EmailAttachment> getEmailImages(Context context, long cardId) {
        ArrayList<EmailShareAction.EmailAttachment> list = new ArrayList<>();
        // Ascending mimetype order puts row 12 before row 13; rows whose file is missing are
        // skipped, and a null cursor gives an empty list.
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[]{"data1", "data4"}, "content_mimetype IN(12,13)", null, "content_mimetype ASC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (!TextUtils.isEmpty(path) && new java.io.File(path).exists()) {
                    EmailShareAction.EmailAttachment image = new EmailShareAction.EmailAttachment();
                    image.setPath(path);
                    image.setAngle(c.getInt(1));
                    list.add(image);
                }
            }
            c.close();
        }
        return list;
    }

    @Override
    public void run() {
        // ShareUrlRunnable is posted to the UI thread before any of the slower work below starts.
        this.activity.runOnUiThread(new ShareUrlRunnable(this));
        SharedCardUrl sharedCardUrlTemp = this.cardUrl;
        if (sharedCardUrlTemp == null) {
            Util.d("SharedCardUtil", "分享别人的名片" + (this.cardIds == null ? 0 : this.cardIds.size()));
        } else {
            Util.d("SharedCardUtil", "分享自己的名片");
        }
        if (sharedCardUrlTemp == null) {
            // With no given url, one is created for these card ids through BcrApplication; a null
            // result leads to ShareFailTask below.
            sharedCardUrlTemp = ((BcrApplication) this.activity.getApplication()).createSharedCardUrl(this.activity, this.cardIds);
        }
        long time = System.currentTimeMillis();
        int shareCardCount = this.cardIds.size();
        String[] empNames = new String[2];
        String company = null;
        String title = null;
        String townLocati = "";
        CardInfoData data = null;
        boolean hasCardContent = false;
        // Each pass overwrites the name, company, title and town, so the message header carries
        // the last loaded card's details while contentBuilder collects every card.
        for (int i = 0; i < shareCardCount; i++) {
            CardInfoData cardInfoData = ECardSyncHelper.loadCardData(this.activity, ((Long) this.cardIds.get(i)).longValue(), true);
            data = cardInfoData;
            if (cardInfoData != null) {
                String fullName = cardInfoData.getFullName() == null ? "" : cardInfoData.getFullName();
                empNames[0] = fullName;
                empNames[1] = fullName;
                ECardCompanyInfo primaryCompany = cardInfoData.getPrimaryCompany();
                if (primaryCompany != null) {
                    company = primaryCompany.company;
                    // Title and department are joined: Manager and Sales give Manager | Sales, an
                    // empty title gives only the department, and an empty department gives only
                    // the title.
                    if (TextUtils.isEmpty(primaryCompany.title)) {
                        title = primaryCompany.department;
                    } else if (TextUtils.isEmpty(primaryCompany.department)) {
                        title = primaryCompany.title;
                    } else {
                        title = primaryCompany.title + " | " + primaryCompany.department;
                    }
                } else {
                    company = null;
                    title = null;
                }
                townLocati = cardInfoData.getTownLocation();
                String cardContent = buildCardContent(this.activity, cardInfoData);
                if (!TextUtils.isEmpty(cardContent)) {
                    // A dashed line separates card texts and is written only before the second and
                    // each later non-empty one.
                    if (hasCardContent) {
                        this.contentBuilder.append("\n");
                        this.contentBuilder.append("------------------------");
                        this.contentBuilder.append("\n");
                    }
                    this.contentBuilder.append(cardContent);
                    hasCardContent = true;
                }
            }
        }
        this.contentBuilder.append("\n");
        if (sharedCardUrlTemp != null) {
            Util.d("SharedCardUtil", "sharedCardUrlTemp.share_url : " + sharedCardUrlTemp.share_url);
            // The footer string embeds share_url and follows the last card's text.
            ShareUtil.appendText(this.contentBuilder, this.activity.getString(R.string.os_share_contact_footer, new Object[]{sharedCardUrlTemp.share_url}), "");
        }
        // A null url or an empty share_url ends the share through ShareFailTask on the UI thread.
        if (sharedCardUrlTemp == null || TextUtils.isEmpty(sharedCardUrlTemp.share_url)) {
            Util.info("SharedCardUtil", ">>>>>> sharedCardUrlTemp = " + sharedCardUrlTemp + "ms");
            this.activity.runOnUiThread(new ShareFailTask(this));
        } else {
            if (!TextUtils.isEmpty(sharedCardUrlTemp.icon)) {
                // The icon is saved into Const.CACHE_DIR under its own name before the message
                // that refers to it is posted.
                DownloadUtil.saveUrlToFile(InfoFlowUtil.getMultimediaUrl(sharedCardUrlTemp.icon), Const.CACHE_DIR + sharedCardUrlTemp.icon);
            }
            // The header counts every id, for example 3 for three ids, including cards that failed
            // to load.
            String from = this.activity.getResources().getString(R.string.cc_ecard_send_card_title, new Object[]{"" + shareCardCount});
            String shareTitleTemp = sharedCardUrlTemp.share_url;
            String shortUrlTemp = sharedCardUrlTemp.short_url;
            // share_url fills the slot named shareTitleTemp, while the short url travels
            // separately to ShareCardEmailTask.
            ShareCardMsg msg = new ShareCardMsg("" + shareCardCount, from, empNames[0], company, title, shareTitleTemp, sharedCardUrlTemp.icon);
            // the in-app Email item mails under from_name: the card's name
            msg.from_name = empNames[0];
            msg.content.setTown(townLocati);
            msg.content.setCardContent(this.contentBuilder.toString());
            // data and empNames are those of the last card; ShareCardEmailTask reads them for the
            // attachments and the name.
            this.activity.runOnUiThread(new ShareCardEmailTask(this, data, msg, shortUrlTemp, empNames));
        }
        Util.info("SharedCardUtil", ">>>>>> share card time-consuming: " + (System.currentTimeMillis() - time) + "ms");
    }
}
