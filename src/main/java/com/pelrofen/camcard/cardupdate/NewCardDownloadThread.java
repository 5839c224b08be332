/*
 * Runs a background worker that fetches card data for pending message download entries and then
 * updates or deletes each entry's row. The constructor starts the worker. The worker waits on a
 * shared lock until the network is available, the login check passes and MsgDownloadUtil reports
 * pending entries; wakeUp notifies that lock so these conditions are checked again. Each entry
 * goes through downloadFile, which writes card.vcf, card.json or image files under the entry's
 * folder and returns a display name. For message type "2", compareWithLocalCard then compares the
 * downloaded vCard with the local contact field by field, and the first field that differs becomes
 * a label that saveDownloadResult stores.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.Md5Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.MsgFileDownloadEntity;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.MsgDownloadUtil;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.EmailData;
import com.pelrofen.vcard.VCardEntry.EventData;
import com.pelrofen.vcard.VCardEntry.ImData;
import com.pelrofen.vcard.VCardEntry.NameData;
import com.pelrofen.vcard.VCardEntry.OrganizationData;
import com.pelrofen.vcard.VCardEntry.PhoneData;
import com.pelrofen.vcard.VCardEntry.PhotoData;
import com.pelrofen.vcard.VCardEntry.PostalData;
import com.pelrofen.vcard.VCardEntry.SnsData;
import com.pelrofen.vcard.VCardEntry.WebSiteData;

import app.card.render.CardRenderer;
import app.template.Template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Creating an instance starts a thread that executes run; that thread keeps taking rounds of
 * pending entries while running is true.
 */
public class NewCardDownloadThread implements Runnable {
    private static final String TAG = "DownloadNewCardBackEnd";
    /**
     * Used for preferences, network and login checks, provider updates and the application-context
     * cast in the no-change path.
     */
    private Context context = null;
    /**
     * Read after every wait and before processing starts; when it is false, run returns at the
     * next of those checks.
     */
    private boolean running = true;
    /**
     * Monitor shared by run and wakeUp. Run holds it only while deciding whether there is work and
     * releases it before downloading, so wakeUp does not block while a download is in progress.
     */
    private Object lock = null;
    private Thread worker = null;
    /**
     * The lock is assigned before the thread starts because run synchronizes on it immediately;
     * starting the thread first could leave run with a null lock.
     */
    public NewCardDownloadThread(Context context) {
        this.context = context;
        this.lock = new Object();
        worker = new Thread(this, "DownloadNewCardBackEnd");
        worker.start();
    }

    /**
     * Wakes the worker if it is waiting in one of run's wait loops, so it re-reads last_sync_time,
     * the network and login state, or the pending list. A call made while the worker is
     * downloading finds no waiter, but the pending list is queried again before the next wait
     * anyway.
     */
    public void wakeUp() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {
        // Each round waits under the lock for network and login, then waits for a non-empty
        // pending list, releases the lock and works through that snapshot of entries.
        while (running) {
            ArrayList<MsgFileDownloadEntity> listEntity = null;
            synchronized (lock) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Re-read after every wake because the login test accepts a non-zero
                // last_sync_time together with a non-null token in place of Util.isNotLoggedIn
                // returning false.
                long lastSyncTime = prefs.getLong("last_sync_time", 0);
                Util.d(TAG , "lastSyncTime="+lastSyncTime);
                // Keeps waiting while the network is unavailable, or while Util.isNotLoggedIn is
                // true and there is not both a non-zero last_sync_time and a token. Example: with
                // the network up, isNotLoggedIn true and last_sync_time 0, the worker waits; the
                // same state with a stored time and a token lets it proceed.
                while (!Util.isNetworkAvailable(context)
                        || !(!Util.isNotLoggedIn(context) || (lastSyncTime != 0 && TianShuAPI
                                .getUserInfo().getToken() != null))) {
                    try {
                        // An InterruptedException is only logged, so an interrupt acts like a wake
                        // and the loop condition is checked again.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    lastSyncTime = prefs.getLong("last_sync_time", 0);
                    if (!running)
                        return;
                }

                // The list is queried while the lock is held, and every wait is followed by a
                // fresh query, so an empty list never reaches the processing loop.
                listEntity = MsgDownloadUtil.getPendingEntities(context);
                while (listEntity.size() == 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!running)
                        return;
                    listEntity = MsgDownloadUtil.getPendingEntities(context);
                }

                if (!running)
                    return;
            }

            // Entries are handled in list order outside the lock; a 5xx server error stops the
            // round early through the break below.
            for (int i = 0; i < listEntity.size(); i++) {
                MsgFileDownloadEntity entity = listEntity.get(i);
                Util.d(TAG , "entity.type "+entity.msgType+" sub="+entity.robotSubType);
                // Entries of type "7" with sub type 1, 3 or 4, and of type "2" with sub type 1,
                // need a local card found by vcfId. A negative id from getCardIdByKey deletes the
                // entry row and skips the download.
                if ("7".equals(entity.msgType)) {
                    if (entity.robotSubType == 1 || entity.robotSubType == 3 || entity.robotSubType == 4) {
                        long id = CardUpdateHelper.getCardIdByKey(context, entity.vcfId);
                        if (id < 0) {
                            MsgDownloadUtil.deleteEntity(context, entity.rowId);
                            continue;
                        }
                    }
                }
                else if ("2".equals(entity.msgType)) {
                    if (entity.robotSubType == 1) {
                        long id = CardUpdateHelper.getCardIdByKey(context, entity.vcfId);
                        if (id < 0) {
                            MsgDownloadUtil.deleteEntity(context, entity.rowId);
                            continue;
                        }
                    }
                }
                try {
                    // A null name comes from a missing person id, an empty vCard section, codes
                    // 304, 101 or 302, or a JSON parse failure. In each case the entry row is
                    // deleted here.
                    String name = downloadFile(context, entity);
                    if (name == null) {
                        MsgDownloadUtil.deleteEntity(context, entity.rowId);
                    } else {
                        String scanItemType = null;
                        if ("2".equals(entity.msgType)) {
                            // Only type "2" entries are compared. For other types scanItemType
                            // stays null, so saveDownloadResult leaves data6 untouched.
                            int update = compareWithLocalCard(context, entity.fileName);
                            Util.d(TAG , "update=" + update);
                            // NO_CHANGE is the only negative result. The downloaded files and the
                            // rows for this file name are removed and the update flag is reset,
                            // and saveDownloadResult below still runs with a null scanItemType.
                            if(NO_CHANGE == update){
                                MsgDownloadUtil.deleteEntityByFileName(context , entity.fileName);
                                CardUpdateHelper.deleteCardFiles(context , entity.fileName);
                                CardUpdateHelper.resetUpdateFlag((BcrApplication)context.getApplicationContext(), ((MsgFileDownloadEntity)entity).msgId);
                                Util.error("MessageUtil", "DownloadNewCardBackEnd is5dUpdate true");
                            }
                            else if(update >= 0){
                                scanItemType = "other";
                                switch (update) {
                                    case TITLE:
                                        scanItemType = "title";
                                        break;
                                    case COMPANY:
                                        scanItemType = "company";
                                        break;
                                    case PHONE:
                                        scanItemType = "phone";
                                        break;
                                    case EMAIL:
                                        break;
                                    case AVATAR:
                                        scanItemType = "avatar";
                                        break;
                                    case ADDRESS:
                                        scanItemType = "address";
                                        break;
                                    case WEBSITE:
                                        break;
                                    case SNS:
                                        break;
                                    default:
                                        break;
                                }
                                Util.error("MessageUtil", "DownloadNewCardBackEnd updateCardUpdateDownload OK");
                            }
                        }
                        saveDownloadResult(context, entity, name, scanItemType);
                    }
                } catch (TianShuException e) {
                    // The entry row is not deleted for a server exception, so the entry stays
                    // pending and can be picked up again in a later round.
                    Util.error(TAG, "e=" + e.getMessage());
                    int code = e.getErrorCode();
                    // Integer division, so any 5xx code (for example 503 / 100 == 5) pauses 30
                    // seconds and ends this round. A code such as 5000 gives 50 and does not.
                    if (code / 100 == 5) {
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }
                    // Any other error code also pauses for 30 seconds, but without the break the
                    // loop goes on to the next entry of this round.
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other exception deletes the entry row after logging.
                    MsgDownloadUtil.deleteEntity(context, entity.rowId);
                    Util.error(TAG, "e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates the message row with the entry's rowId. It stores the name in data4, sets
     * data_is_download to 1 and status to 0, and writes data6 only when a label was chosen, so a
     * null scanItemType keeps the stored value.
     */
    private void saveDownloadResult(Context context, MsgFileDownloadEntity entity,
                                    String name, String scanItemType){
        Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, entity.rowId);
        ContentValues values = new ContentValues();
        values.put("data4", name);
        values.put("data_is_download", 1);
        values.put("status", 0);
        if (scanItemType != null) {
            values.put("data6", scanItemType);
        }
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Downloads one entry's card into entity.getRootFolder() + entity.fileName and returns its
     * display name, or null when nothing usable arrived. The route depends on robot_vcf_type,
     * msgType and robotSubType: a copy built from a local contact through finishData, a combined
     * vCard-plus-images response, a single vCard followed by a separate front-image request, or a
     * JSON payload saved as card.json. TianShuException codes 304, 101 and 302 delete the entry
     * and return null; other codes propagate to run.
     */
    @SuppressWarnings("resource")
    public static String downloadFile(Context context, MsgFileDownloadEntity entity)
            throws TianShuException {

        ByteArrayOutputStream bout = null;
        try
        {
            // "register" selects the vCard routes (1). Any other value, including null, selects
            // the JSON route (2).
            int robot_subtype = 1;
            if ("register".equals(entity.robot_vcf_type)) {
                robot_subtype = 1;
            } else {
                robot_subtype = 2;
            }

            // The combined route reads this array after the first request as the byte lengths of
            // the vCard, the front image and the back image, stored one after another in bout.
            int[] infos = new int[3];
            String robot_person_id = entity.robot_person_id;
            String robot_file_name = entity.robot_file_name;
            String robot_vcf_type = entity.robot_vcf_type;
            String robot_folder_name = entity.robot_folder_name;
            boolean getAll = false;

            bout = new ByteArrayOutputStream();

            String folderPath = entity.getRootFolder() + entity.fileName;
            // The path is checked again after createDirectory. A plain file at that path is
            // deleted and replaced by a directory, so the writes below can create files inside it.
            CardUpdateHelper.createDirectory(folderPath);
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            } else if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdirs();
            }
            Util.d(TAG, "entity.msgType=" + entity.msgType + " entity.robotSubType=" + entity.robotSubType);

            String contactIdFinal = null;
            // These two type and sub type pairs request the file named "all", which selects the
            // combined vCard-plus-images route below.
            if (("2".equals(entity.msgType) && entity.robotSubType == 1)
                    || ("7".equals(entity.msgType) && entity.robotSubType == 2)) {
                robot_file_name = "all";
                getAll = true;
            }
            // Type "7" sub type 3 first looks up a local card by the sync id stored for the
            // message row. Only a positive id builds the card from the local contact and skips the
            // network; any other id falls through to the remote download.
            if ("7".equals(entity.msgType) && entity.robotSubType == 3) {
                contactIdFinal = RobotMessageUtil.getSyncId(context, entity.rowId);
                Util.d(TAG , "syncId="+contactIdFinal);
                long id  = CardUpdateHelper.getCardIdByKey(context, contactIdFinal);
                Util.d(TAG , "id="+id);
                if (id > 0) {
                    VCardEntry vCardEntry = VCardUtil.fillEntryFromContact(context, id, null);
                    String vcfString = ContactSyncUtil.buildVCard(id, context.getContentResolver(), contactIdFinal);
                    return finishData(vcfString, id, vCardEntry, context, entity);
                }
            }

            // No request is made without a person id; returning null makes run delete the entry.
            if (null == robot_person_id) {
                return null;
            }

            // The response body is written into bout; the combined route then reads the section
            // sizes from infos.
            CloudUtil.sendSyncRequest(context, robot_person_id, robot_file_name, robot_vcf_type, robot_folder_name, bout, infos);

            if (robot_subtype == 1) {

                if (getAll) {
                    FileOutputStream vcfOut = null, fimageOut = null, bimageOut = null;
                    ByteArrayOutputStream vcfByte = null;
                    VCardEntry vCardEntry = null;
                    String displayName = null;
                    try {
                        byte[] data = bout.toByteArray();

                        // The sections follow one another in data. Example: sizes 1200, 48000 and
                        // 0 give card.vcf from bytes 0–1199, frontImage.jpg from bytes 1200–49199,
                        // and no back image.
                        int vcfSize = infos[0];
                        int fimgSize = infos[1];
                        int bimgSize = infos[2];
                        Util.d(TAG , "vcfSize="+vcfSize+" fimgSize="+fimgSize+" bimgSize="+bimgSize);
                        // A zero vCard size deletes the entry here and returns null, because
                        // displayName is still unset.
                        if (vcfSize == 0) {
                            MsgDownloadUtil.deleteEntity(context, entity.rowId);
                        } else {
                            String dirPath = entity.getRootFolder() + entity.fileName;
                            File dir = new File(dirPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            } else if (!dir.isDirectory()) {
                                dir.delete();
                                dir.mkdirs();
                            }
                            if (vcfSize != 0) {
                                // The vCard bytes go both to card.vcf and to an in-memory copy,
                                // and the copy is what gets parsed.
                                String filePath = dirPath + "/card.vcf";
                                File fileVcf = new File(filePath);
                                vcfOut = new FileOutputStream(fileVcf);
                                vcfByte = new ByteArrayOutputStream();
                                vcfByte.write(data, 0, vcfSize);
                                vcfOut.write(data, 0, vcfSize);
                                vcfOut.flush();
                                vcfOut.close();

                                // Only the first parsed entry is used. An empty parse result
                                // throws here and is caught below, which returns null.
                                List<VCardEntry> vCardEntries = VCard.parse(vcfByte.toString());
                                vCardEntry = vCardEntries.get(0);
                                displayName = vCardEntry.getDisplayName();
                            }

                            // When the response has no front image, one is drawn from the parsed
                            // vCard instead: with the template it names, or with the default
                            // rendering when it names none.
                            if (0 != fimgSize) {
                                String filePath = dirPath + "/frontImage.jpg";
                                File fileFrontImage = new File(filePath);
                                fimageOut = new FileOutputStream(fileFrontImage);
                                fimageOut.write(data, vcfSize, fimgSize);
                                fimageOut.flush();
                                fimageOut.close();
                            } else {
                                // Templates are loaded from the card.zip asset only when none are
                                // loaded yet. A failure here is only logged, and rendering is
                                // still attempted.
                                try {
                                    List<Template> temps = CardRenderer.getTemplates();
                                    if (temps == null || temps.size() < 1) {
                                        CardRenderer.loadTemplates(null,
                                                context.getAssets().open("card.zip"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Bitmap bitmap = null;
                                    if (vCardEntry.getCardTemplate() == null) {
                                        bitmap = CardRenderer.renderDefault(vCardEntry);
                                    } else {
                                        bitmap = CardRenderer.renderByName(vCardEntry, vCardEntry.getCardTemplate());
                                    }
                                    // A null bitmap leaves no frontImage.jpg; the bitmap is
                                    // recycled once it is saved.
                                    if (bitmap != null) {
                                        String filePath = dirPath + "/frontImage.jpg";
                                        Util.saveBitmap(filePath, bitmap, 90);
                                        bitmap.recycle();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (0 != bimgSize) {
                                String filePath = dirPath + "/backImage.jpg";
                                File fileBackImage = new File(filePath);
                                bimageOut = new FileOutputStream(fileBackImage);
                                // The back image starts after both earlier sections, at offset
                                // vcfSize + fimgSize.
                                bimageOut.write(data, vcfSize+fimgSize, bimgSize);
                                bimageOut.flush();
                                bimageOut.close();
                            }

                            // The bytes of the first embedded photo, when present, are written as
                            // headTemp in the same folder; a failure there is only logged.
                            List<PhotoData> photoDatas = vCardEntry.getPhotoList();
                            if (photoDatas != null && photoDatas.size() > 0) {
                                byte[] bytes = photoDatas.get(0).photoBytes;
                                if (bytes != null) {
                                    try {
                                        Util.d(TAG , "data.length="+bytes.length);
                                        String filePath = dirPath + "/headTemp";
                                        Util.writeBytes(bytes, filePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return displayName;
                    } catch (Exception e) {
                        // Any failure in this route is logged and the display name read so far is
                        // returned. A vCard that parsed before a later image write failed
                        // therefore still counts as downloaded.
                        e.printStackTrace();
                        Util.d(TAG, "e=" + e.getMessage());
                        return displayName;
                    } finally {
                        // Every stream of this route, bout included, goes to Util.closeQuietly
                        // here, whichever way the block ends.
                        Util.closeQuietly(vcfByte);
                        Util.closeQuietly(vcfOut);
                        Util.closeQuietly(fimageOut);
                        Util.closeQuietly(bimageOut);
                        Util.closeQuietly(bout);
                    }

                } else {

                    FileOutputStream vcfOut = null, fimageOut = null;
                    VCardEntry vCardEntry = null;
                    String displayName = null;
                    try {

                        // Here the whole response is one vCard: it is written to card.vcf
                        // unchanged and parsed from the same bytes.
                        String dirPath = entity.getRootFolder() + entity.fileName;
                        String filePath = dirPath + "/card.vcf";
                        vcfOut = new FileOutputStream(filePath);
                        vcfOut.write(bout.toByteArray());
                        vcfOut.flush();
                        vcfOut.close();

                        List<VCardEntry> vCardEntries = VCard.parse(bout.toByteArray());
                        vCardEntry = vCardEntries.get(0);
                        if (vCardEntry == null) {
                            return null;
                        }
                        displayName = vCardEntry.getDisplayName();

                        // When the vCard names a card image, a second sendSyncRequest streams that
                        // file into frontImage.jpg. It uses the folder "CamCard_Image" unless the
                        // folder was "CamCard_Profile".
                        if (null != vCardEntry.getCardPhoto()) {
                            filePath = dirPath + "/frontImage.jpg";
                            fimageOut = new FileOutputStream(filePath);
                            if (!"CamCard_Profile".equals(robot_folder_name)) {
                                robot_folder_name = "CamCard_Image";
                            }
                            CloudUtil.sendSyncRequest(context, robot_person_id, vCardEntry.getCardPhoto(), robot_vcf_type, robot_folder_name,
                                    fimageOut, null);
                            fimageOut.flush();
                            fimageOut.close();
                        }

                        try {
                            List<PhotoData> photoDatas = vCardEntry.getPhotoList();
                            if (photoDatas != null && photoDatas.size() > 0) {
                                byte[] bytes = photoDatas.get(0).photoBytes;
                                if (bytes != null) {
                                    Util.d(TAG , "data.length="+bytes.length);
                                    String filePath1 = dirPath + "/headTemp";
                                    Util.writeBytes(bytes, filePath1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return displayName;
                    } catch (TianShuException e) {
                        // Rethrown so the outer handler can delete the entry for codes 304, 101
                        // and 302, or pass other codes on to run.
                        throw e;
                    } catch (Exception e) {
                        // Other failures return the display name read so far, which is null if
                        // parsing failed.
                        e.printStackTrace();
                        return displayName;
                    } finally {
                        Util.closeQuietly(bout);
                        Util.closeQuietly(vcfOut);
                        Util.closeQuietly(fimageOut);
                    }
                }

            } else if (robot_subtype == 2) {

                // The JSON route parses the response text into a JSONObject and an UploadEntity.
                // Only when both succeed is the raw body written to card.json, replacing any old
                // file, and the entity's name returned. A parse or write failure falls through to
                // the final return null.
                String vcf = bout.toString();
                Util.d(TAG , "vcf="+vcf);
                JSONObject vcfJson = null;
                UploadInfoUtil.UploadEntity info = null;
                String dirPath = entity.getRootFolder() + entity.fileName;
                String fileName = dirPath + File.separator + "card.json";
                FileOutputStream fout = null;
                try {
                    vcfJson = new JSONObject(vcf);
                    info = new UploadInfoUtil.UploadEntity(vcfJson);
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    fout = new FileOutputStream(file);
                    fout.write(bout.toByteArray());
                    return info.name;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.closeQuietly(fout);
                    Util.closeQuietly(bout);
                }
            }
        }
        catch (TianShuException e)
        {
            e.printStackTrace();
            Util.d(TAG , "downloadFile e="+e.getErrorMsg());
            Util.closeQuietly(bout);
            // Codes 304, 101 and 302 end the entry: its row is deleted and null is returned, so
            // run deletes it again and moves on. Any other code is rethrown and handled by run's
            // 30-second pause.
            int code = e.getErrorCode();
            if (code == 304 || code == 101 || code == 302)
            {
                MsgDownloadUtil.deleteEntity(context, entity.rowId);
                return null;
            } else {
                throw e;
            }
        }
        return null;
    }

    /**
     * Fills the download folder from a local card instead of a server response. The vCard text
     * goes to card.vcf, the card's image under PathConstants.IMAGE_DIR is copied to
     * frontImage.jpg, and the first embedded photo goes to headTemp after Util.clearHeadTemp. A
     * non-null value from getData2ByRobotMsgId is passed to CardExchangeUtil.updateCardInfo, and
     * the card's sync state is set to 3. File errors are logged and do not stop the display name
     * from being returned.
     */
    private static String finishData(String vcfString, long id, VCardEntry vCardEntry,
                                     Context context, MsgFileDownloadEntity entity) {
        FileOutputStream vcfOut = null, fimageOut = null;
        try {
            String dirPath = entity.getRootFolder() + entity.fileName;
            String path = dirPath + "/card.vcf";
            vcfOut = new FileOutputStream(path);
            // getBytes with no argument encodes the text with the platform default charset.
            byte[] data = vcfString.getBytes();
            vcfOut.write(data);
            vcfOut.flush();
            vcfOut.close();
            String cardPhoto = vCardEntry.getCardPhoto();
            if (cardPhoto != null) {
                String filePath = dirPath + "/frontImage.jpg";
                String avatarPath = PathConstants.IMAGE_DIR + cardPhoto;
                Util.copyFile(new File(avatarPath),new File(filePath));
            }
            try {
                List<PhotoData> photoDatas = vCardEntry.getPhotoList();
                if (photoDatas != null && photoDatas.size() > 0) {
                    byte[] bytes = photoDatas.get(0).photoBytes;
                    if (bytes != null) {
                        Util.d(TAG , "data.length="+bytes.length);
                        Util.clearHeadTemp();
                        String filePath1 = dirPath + "/headTemp";
                        Util.writeBytes(bytes, filePath1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(vcfOut);
            Util.closeQuietly(fimageOut);
        }
        // Runs after the file steps even when they failed, because their exceptions are caught
        // above.
        String backImage = RobotMessageUtil.getData2ByRobotMsgId(context, entity.robotMsgId);
        if (backImage != null) {
            CardExchangeUtil.updateCardInfo(context, id, backImage);
            ProviderSyncHelper.updateSyncState(context.getApplicationContext(), id, 3, true);
        }
        return vCardEntry.getDisplayName();
    }

    /**
     * Compares the downloaded card.vcf under CardUpdateHelper.cardDir with the local contact keyed
     * by fileName and returns the first kind of difference found. The checks run in this order:
     * organization, phone, address, avatar, email, website, SNS, event, nickname, IM, card front,
     * card back. NOT_COMPARED means the file could not be read or parsed, or no local card with an
     * id of at least 1 exists. NO_CHANGE means every check passed. A differing name changes
     * nothing in the result.
     */
    private int compareWithLocalCard(Context context, String fileName){
        FileInputStream in = null;
        File file = new File(CardUpdateHelper.cardDir+fileName+"/"+"card.vcf");
        VCardEntry entry = null;

        try {
            in = new FileInputStream(file);
            List<VCardEntry> entries = VCard.parse(in);
            entry = entries.get(0);

        } catch (Exception e) {

            e.printStackTrace();
            // Any read or parse error, including an empty parse result hitting entries.get(0),
            // returns NOT_COMPARED.
            return NOT_COMPARED;
        } finally {
            Util.closeQuietly(in);
        }

        if (entry == null)
            return NOT_COMPARED;

        // fileName is also the key of the local card; an id below 1 means no card to compare
        // against.
        long id  = CardUpdateHelper.getCardIdByKey(context, fileName);
        if (id < 1) {
            return NOT_COMPARED;
        }

        List<PostalData> postalDatas = entry.getPostalList();
        List<EmailData> emailDatas = entry.getEmailList();
        List<EventData> eventDatas = entry.getAnniversaryList();
        List<ImData> imDatas = entry.getImList();
        List<String> nicknameList = entry.getNickNameList();
        List<String> notes = entry.getNotes();
        List<OrganizationData> orgDatas = entry.getOrganizationList();
        List<PhoneData> phoneDatas = entry.getPhoneList();
        List<SnsData> snsDatas = entry.getSnsList();
        List<WebSiteData> webDatas = entry.getWebsiteList();

        // The local side is rebuilt from the contact. Matched items are removed from the local
        // lists during comparison, so one local item can match at most one downloaded item.
        VCardEntry oldEntry = VCardUtil.fillEntryFromContact(context, id, null);
        List<PostalData> oldPostalDatas = oldEntry.getPostalList();
        List<EmailData> oldEmailDatas = oldEntry.getEmailList();
        List<EventData> oldEventDatas = oldEntry.getAnniversaryList();
        List<ImData> oldImDatas = oldEntry.getImList();
        List<String> oldNicknameList = oldEntry.getNickNameList();
        List<String> oldNotes = oldEntry.getNotes();
        List<OrganizationData> oldOrgDatas = oldEntry.getOrganizationList();
        List<PhoneData> oldPhoneDatas = oldEntry.getPhoneList();
        List<SnsData> oldSnsDatas = oldEntry.getSnsList();
        List<WebSiteData> oldWebDatas = oldEntry.getWebsiteList();

        // Title & Company
        boolean isTitleOrCompanyChange = false;
        int similarNum = 0;
        boolean compareResult = true;
        // A different number of organizations reports COMPANY at once.
        if(countItems(orgDatas)!=countItems(oldOrgDatas)){
            isTitleOrCompanyChange = true;
        }
        else{
            // Step one pairs organizations that isSimilarTo reports as similar and removes each
            // pair from both lists. If any remain, step two pairs them by equal titleName.
            // Leftovers after step two give TITLE; if all leftovers pair by title, the result is
            // COMPANY. Example: a new "A, Engineer" against a dissimilar old "B, Engineer" pairs
            // by title and gives COMPANY; against "B, Manager" it gives TITLE.
            if(countItems(orgDatas)!=0){
                List<OrganizationData> removeList = new ArrayList<OrganizationData>();
                for(OrganizationData org:orgDatas){
                    for(OrganizationData oldOrg:oldOrgDatas){
                        if(org.isSimilarTo(oldOrg)){
                            oldOrgDatas.remove(oldOrg);
                            removeList.add(oldOrg);
                            break;
                        }
                    }
                }
                for(OrganizationData orgData : removeList){
                    for(OrganizationData org : orgDatas){
                        if(org.isSimilarTo(orgData)){
                            orgDatas.remove(org);
                            break;
                        }
                    }
                }
                if(countItems(orgDatas)!=0)
                {
                    removeList = new ArrayList<OrganizationData>();
                    for(OrganizationData org:orgDatas){
                        for(OrganizationData oldOrg:oldOrgDatas){
                            Util.d(TAG , "xxxxxxxxx oldOrg.titleName="+oldOrg.titleName);
                            if(TextUtils.equals(oldOrg.titleName, org.titleName)){
                                oldOrgDatas.remove(oldOrg);
                                removeList.add(oldOrg);
                                break;
                            }
                        }
                    }
                    for(OrganizationData orgTitle : removeList){
                        for(OrganizationData org : orgDatas){
                            if(TextUtils.equals(org.titleName, orgTitle.titleName)){
                                orgDatas.remove(org);
                                break;
                            }
                        }
                    }
                    if(orgDatas.size()!=0){
                        compareResult = false;
                    }
                    isTitleOrCompanyChange = true;
                }
                else{
                    isTitleOrCompanyChange = false;
                }
            }
            else{
                isTitleOrCompanyChange = false;
            }
        }
        // TITLE is checked first, so a title mismatch wins even though isTitleOrCompanyChange is
        // also true then.
        if(compareResult == false){
            return TITLE;
        }
        else if(isTitleOrCompanyChange == true){
            return COMPANY;
        }

        // Phone
        similarNum = 0;
        compareResult = true;
        boolean isPhoneChanged = false;
        // Numbers are matched with PhoneNumberUtils.compare, which compares loosely rather than
        // character by character. A different count reports PHONE at once.
        if(countItems(phoneDatas)!=countItems(oldPhoneDatas)){
            isPhoneChanged = true;
        }
        else{
            if(countItems(phoneDatas)!=0){
                // iterate over a copy, matched numbers are replaced in phoneDatas while looping
                for(PhoneData phone:new ArrayList<PhoneData>(phoneDatas)){
                    for(PhoneData oldPhone:oldPhoneDatas){
                        if(PhoneNumberUtils.compare(phone.data, oldPhone.data)){
                            similarNum++;
                            // Each matched downloaded number is replaced by the local PhoneData.
                            // Afterwards the list holds local entries for matches and downloaded
                            // ones for the rest, and it is set back on entry.
                            phoneDatas.remove(phone);
                            phoneDatas.add(oldPhone);
                            oldPhoneDatas.remove(oldPhone);
                            break;
                        }
                    }
                }
                // Example: two numbers on each side with one match give similarNum 1 against a
                // count of 2, so PHONE is returned.
                if(countItems(phoneDatas)!=similarNum){
                    compareResult = false;
                }
                entry.setPhoneList(phoneDatas);
                isPhoneChanged = !compareResult;
            }
            else{
                isPhoneChanged = false;
            }
        }
        if(isPhoneChanged == true){
            return PHONE;
        }

        // Address
        similarNum = 0;
        compareResult = true;
        // Addresses, and the email, website, SNS, event, nickname and IM sections below, share one
        // pattern: a count mismatch, or any downloaded item without a matching remaining local
        // item, returns that section's code, while two empty lists pass. Example: two addresses on
        // each side with one similar pair give similarNum 1, so ADDRESS.
        if(countItems(postalDatas)!=countItems(oldPostalDatas)){
            compareResult = false;
        }
        else{
            if(countItems(postalDatas)!=0){
                List<PostalData> removePostal = new ArrayList<PostalData>();
                for(PostalData postal:postalDatas){
                    for(PostalData oldPostal:oldPostalDatas){
                        if(postal.isSimilarTo(oldPostal)){
                            similarNum++;
                            oldPostalDatas.remove(oldPostal);
                            break;
                        }
                    }
                }
                if(countItems(postalDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return ADDRESS;
        }

        // Avatar
        boolean compareResult1 = true;
        List<PhotoData> photoDatas = entry.getPhotoList();
        List<PhotoData> oldPhotoDatas = oldEntry.getPhotoList();
        // When either side has no photos, the avatar counts as unchanged only if both have none;
        // null and an empty list both count as zero.
        if((photoDatas == null || photoDatas.size() == 0) || (oldPhotoDatas == null || oldPhotoDatas.size() == 0)){
            compareResult1 = countItems(oldPhotoDatas) == countItems(photoDatas);
        }
        else{
            // With photos on both sides, the downloaded photo is decoded and saved as tempAvatar
            // in the card folder the first time. Later comparisons for the same folder reuse that
            // file.
            String localPath = CardUpdateHelper.cardDir+fileName+"/"+"tempAvatar";
            File localFile = new File(localPath);
            if(!localFile.exists()){
                byte[] data = photoDatas.get(0).photoBytes;
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0,data.length);
                Util.saveBitmap(localPath, bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            FileInputStream in1 = null;
            try {
                in1 = new FileInputStream(localFile);
                byte[] data1 = new byte[(int)localFile.length()];
                in1.read(data1);
                // The avatar is unchanged when the local photo's MD5 equals the MD5 of either the
                // stored tempAvatar bytes or the raw downloaded photo bytes, so either form of the
                // photo can match.
                final String digest = Md5Util.bytesMd5(
                        oldPhotoDatas.get(0).photoBytes);
                String md51 = Md5Util.bytesMd5(data1);
                String md52 =Md5Util.bytesMd5(
                        photoDatas.get(0).photoBytes);
                if ((TextUtils.equals(md51, digest)) || (TextUtils.equals(md52, digest))) {
                    compareResult1 = true;
                } else {
                    compareResult1 = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while reading or hashing reports AVATAR.
                compareResult1 = false;
            } finally {
                Util.closeQuietly(in1);
            }
        }
        if(compareResult1 == false){
            return AVATAR;
        }

        // Email
        similarNum = 0;
        compareResult = true;
        if(countItems(emailDatas) != countItems(oldEmailDatas)){
            compareResult = false;
        }
        else{
            if(countItems(emailDatas)!=0){
                for(EmailData email:emailDatas){
                    for(EmailData oldEmail:oldEmailDatas){
                        if(email.isSimilarTo(oldEmail)){
                            similarNum++;
                            oldEmailDatas.remove(oldEmail);
                            break;
                        }
                    }
                }
                if(countItems(emailDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return EMAIL;
        }

        // Website
        compareResult = true;
        similarNum = 0;
        if(countItems(webDatas)!=countItems(oldWebDatas)){
            compareResult = false;
        }
        else{
            if(countItems(webDatas)!=0){
                List<WebSiteData> removeWeb = new ArrayList<WebSiteData>();
                for(WebSiteData website : webDatas){
                    for(WebSiteData oldWebsite : oldWebDatas){
                        if(website.isSimilarTo(oldWebsite)){
                            similarNum++;
                            oldWebDatas.remove(oldWebsite);
                            break;
                        }
                    }
                }
                if(countItems(webDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return WEBSITE;
        }

        // Sns
        compareResult = true;
        similarNum = 0;
        if(countItems(snsDatas)!=countItems(oldSnsDatas)){
            compareResult = false;
        }
        else{
            if(countItems(snsDatas)!=0){
                List<SnsData> removeWeb = new ArrayList<SnsData>();
                for(SnsData website : snsDatas){
                    for(SnsData oldWebsite : oldSnsDatas){
                        if(website.isSimilarTo(oldWebsite)){
                            similarNum++;
                            oldSnsDatas.remove(oldWebsite);
                            break;
                        }
                    }
                }
                if(countItems(snsDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return SNS;
        }

        // Event
        compareResult = true;
        similarNum = 0;
        if(countItems(eventDatas)!=countItems(oldEventDatas)){
            compareResult = false;
        }
        else{
            if(countItems(eventDatas)!=0){
                List<EventData> removeWeb = new ArrayList<EventData>();
                for(EventData website : eventDatas){
                    for(EventData oldWebsite : oldEventDatas){
                        if(website.isSimilarTo(oldWebsite)){
                            similarNum++;
                            oldEventDatas.remove(oldWebsite);
                            break;
                        }
                    }
                }
                if(countItems(eventDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return EVENT;
        }

        // NickName
        compareResult = true;
        similarNum = 0;
        if(countItems(nicknameList)!=countItems(oldNicknameList)){
            compareResult = false;
        }
        else{
            if(countItems(nicknameList)!=0){
                List<String> removeWeb = new ArrayList<String>();
                for(String website : nicknameList){
                    for(String oldWebsite : oldNicknameList){
                        // Nicknames are matched by exact String.equals rather than isSimilarTo.
                        if(website.equals(oldWebsite)){
                            similarNum++;
                            oldNicknameList.remove(oldWebsite);
                            break;
                        }
                    }
                }
                if(countItems(nicknameList)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return NICKNAME;
        }

        // IM
        compareResult = true;
        similarNum = 0;
        if(countItems(imDatas)!=countItems(oldImDatas)){
            compareResult = false;
        }
        else{
            if(countItems(imDatas)!=0){
                List<ImData> removeWeb = new ArrayList<ImData>();
                for(ImData website : imDatas){
                    for(ImData oldWebsite : oldImDatas){
                        if(website.isSimilarTo(oldWebsite)){
                            similarNum++;
                            oldImDatas.remove(oldWebsite);
                            break;
                        }
                    }
                }
                if(countItems(imDatas)!=similarNum){
                    compareResult = false;
                }
            }
        }
        if(compareResult == false){
            return IM;
        }

        // Name
        NameData nameData = entry.getNameData();
        NameData oldNameData = oldEntry.getNameData();
        // A differing name never produces a return code; the parsed entry just takes the local
        // name data.
        if(!nameData.isSimilarTo(oldNameData))
        {
            entry.setNameData(oldNameData);
        }

        // Photo
        int CardFaceRotation;
        int CardSideRotation;
        String cardFacePath = entry.getCardPhoto();
        String oldCardFacePath = oldEntry.getCardPhoto();
        // The front counts as changed when the downloaded frontImage.jpg and the local image file
        // differ in byte length, or the rotation angles differ. Files of equal length are treated
        // as the same image.
        if(cardFacePath != null && oldCardFacePath != null){

            File cardFaceF = new File(CardUpdateHelper.cardDir+fileName+"/"+"frontImage.jpg");
            File oldCardFaceF = new File(PathConstants.IMAGE_DIR+oldCardFacePath);

            if(cardFaceF.length()!=oldCardFaceF.length())
                return CARD_FACE_CHANGED;
            CardFaceRotation = entry.getAngle();
            if(CardFaceRotation != oldEntry.getAngle()){
                return CARD_FACE_CHANGED;
            }

        }
        else if((TextUtils.isEmpty(oldCardFacePath) && !TextUtils.isEmpty(cardFacePath))
                || (!TextUtils.isEmpty(oldCardFacePath) && TextUtils.isEmpty(cardFacePath)))
        {
            // Reached when exactly one side's path is null or empty. A null path against an empty
            // one takes neither branch and passes.
            return CARD_FACE_ADDED_OR_REMOVED;
        }


        String cardSidePath = entry.getBackPhoto();
        String oldCardSidePath = oldEntry.getBackPhoto();
        // The back image gets the same length and angle tests, using backImage.jpg and the back
        // angle.
        if(cardSidePath != null && oldCardSidePath != null){
            File cardSideF = new File(CardUpdateHelper.cardDir+fileName+"/"+"backImage.jpg");
            File oldCardSideF = new File(PathConstants.IMAGE_DIR+oldCardSidePath);
            if(cardSideF.length()!=oldCardSideF.length())
                return CARD_BACK_CHANGED;
            CardSideRotation = entry.getBackAngle();
            if(CardSideRotation!=oldEntry.getBackAngle())
                return CARD_BACK_CHANGED;
        }
        else if((TextUtils.isEmpty(oldCardSidePath) && !TextUtils.isEmpty(cardSidePath))
                || (!TextUtils.isEmpty(oldCardSidePath) && TextUtils.isEmpty(cardSidePath)))
        {
            return CARD_BACK_ADDED_OR_REMOVED;
        }

        // Every section passed; run treats this as no update and removes the downloaded files.
        return NO_CHANGE;
    }

    /**
     * Result codes of compareWithLocalCard. NO_CHANGE is the only negative value, which lets run
     * test update >= 0 for every other result. Codes above 11 have no label in run and map to
     * "other".
     */
    private static final int NO_CHANGE = -1;
    private static final int NOT_COMPARED = 0;
    private static final int TITLE = 2;
    private static final int COMPANY = 1;
    private static final int PHONE = 3;
    private static final int EMAIL = 6;
    private static final int AVATAR = 5;
    private static final int ADDRESS = 4;
    private static final int WEBSITE = 7;
    private static final int SNS = 8;
    private static final int EVENT = 9;
    private static final int NICKNAME = 10;
    private static final int IM = 11;
    private static final int CARD_FACE_CHANGED = 13;
    private static final int CARD_FACE_ADDED_OR_REMOVED = 14;
    private static final int CARD_BACK_CHANGED = 15;
    private static final int CARD_BACK_ADDED_OR_REMOVED = 16;

    /**
     * Treats a null list as empty, so the size comparisons between downloaded and local data need
     * no separate null checks.
     */
    int countItems(List items) {
        if (items == null)
            return 0;
        return items.size();
    }
}
