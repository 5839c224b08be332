/*
 * Background thread that turns a claim-card update message into a stored claim-card record. It
 * downloads the named vCard into memory with CloudUtil.sendSyncRequest, and only for "register"
 * sources parses it and fetches its card photo into a per-account folder. It then passes the
 * filled MyCardUpdateInfo and the name, company and title to AssistantUtil.insertClaimCardMsg.
 * Start it with start(), not run(), because both requests block.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.assistant.MyCardUpdateInfo;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.message.data.UpdateMessage03;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CardDownloadThread extends Thread {

    private Context context;
    private UpdateMessage03 message;
    /**
     * One instance per thread, filled inside run() and handed to insertClaimCardMsg, so each
     * download gets its own record.
     */
    private MyCardUpdateInfo cardInfo = new MyCardUpdateInfo(null);

    public CardDownloadThread(Context context, UpdateMessage03 message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Without a context there is no account id, and without a message there is nothing to
        // fetch, so the thread ends without recording anything.
        if (message == null || context == null) {
            return;
        }
        Util.d("DownloadClaimCard", "DownloadClaimCard run");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FileOutputStream photoOs = null;
        // Any source type other than "register", including null, gives 2; only type 1 is parsed,
        // so for type 2 the entry stays null and the "no cards" error is logged.
        int type = "register".equals(message.source_type) ? 1 : 2;
        int[] terminal = new int[3];
        // Requires the application context to be a BcrApplication with a current account, because
        // its uid names the storage folder.
        String accountId = ((BcrApplication)context.getApplicationContext()).getCurrentAccount().getUid();
        String senderId = message.source_person_id;
        String filaName = message.source_file_name;
        String source_type = message.source_type;
        String source_folder_name = message.source_folder_name;
        String cardFolder = CardUpdateHelper.basePath + accountId;
        VCardEntry entry = null;
        String vcf_str = null;
        CardUpdateHelper.createDirectory(cardFolder);
        File folder = new File(cardFolder);
        // Makes sure cardFolder is a directory; a plain file at that path is deleted and replaced
        // with a directory.
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdirs();
            }
        }
        ByteArrayOutputStream vcfOutput = new ByteArrayOutputStream();
        try {
            // A failed vCard request ends the run at once, so no record is written.
            CloudUtil.sendSyncRequest(context, senderId, filaName, source_type, source_folder_name, vcfOutput, terminal);
        } catch (TianShuException e1) {
            e1.printStackTrace();
            return;
        }
        if (type == 1) {
            try {
                // The bytes are decoded with the platform default charset and then re-encoded for
                // the parser; only the first parsed entry is used, and an empty result throws
                // inside this try, leaving entry null.
                vcf_str = new String(vcfOutput.toByteArray());
                entry = (VCardEntry) VCard.parse(vcf_str.getBytes()).get(0);
                // Every download for the same account writes to the same frontImage.jpg, so a
                // later card photo replaces an earlier one.
                String cardPath = cardFolder + "/" + "frontImage.jpg";
                cardInfo.vcf_string = vcf_str;
                cardInfo.picPath = cardPath;
                cardInfo.angle = entry.getAngle();
                cardInfo.msgId = message.msg_id;
                // picPath is recorded even when the entry names no card photo, in which case no
                // file is written here.
                if (entry.getCardPhoto() != null) {
                    photoOs = new FileOutputStream(cardPath);
                    // Profile cards fetch their photo from the profile folder; every other source
                    // folder is mapped to "CamCard_Image".
                    String FolderName = "CamCard_Profile".equals(source_folder_name)?source_folder_name:"CamCard_Image";
                    CloudUtil.sendSyncRequest(context, senderId, entry.getCardPhoto(), source_type, FolderName, photoOs, null);
                    photoOs.flush();
                    photoOs.close();
                }
            } catch (Exception e) {
                // An exception after parsing, for example during the photo request, still leaves
                // entry set, so the record below is still written.
                e.printStackTrace();
            } finally {
                Util.closeQuietly(output);
                Util.closeQuietly(photoOs);
            }
        }
        Util.closeQuietly(vcfOutput);
        // Nothing is recorded unless a vCard entry was parsed.
        if (entry == null || cardInfo == null) {
            Util.error("DownloadClaimCard", "no cards have downloaded");
        } else {
            // Records the display name with company and title taken from the first organization
            // entry, or null ones when there is no organization entry.
            String companyName = null;
            String titleName = null;
            if (entry.getOrganizationList() != null && !entry.getOrganizationList().isEmpty()) {
                companyName = ((VCardEntry.OrganizationData) entry.getOrganizationList().get(0)).companyName;
                titleName = ((VCardEntry.OrganizationData) entry.getOrganizationList().get(0)).titleName;
            }
            // msg_id is passed both directly and inside cardInfo.msgId, set above.
            AssistantUtil.insertClaimCardMsg(context, message.msg_id, cardInfo, entry.getDisplayName(),
                    companyName,
                    titleName);
        }
    }
}
