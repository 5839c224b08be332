/*
 * Sends business-card files to a cloud recognition service and writes the vCard it returns back
 * into the card and contact tables. A single lazily created instance needs init before use,
 * because init picks the base URLs and stores the Application that every query goes through.
 * checkAllCardsCloudStatus scans cards and, by each card's local_cloud_state, uploads the file,
 * asks for a task result or raises a task's priority. Each request is submitted with a callback,
 * and those callbacks send success into updateCloudState and applyCloudResult. A card's progress
 * lives in two columns: local_cloud_state for the cloud step, and recognize_state, whose thousands
 * digit holds a progress value and whose units digit updateCloudState carries over.
 */
package com.pelrofen.tmpmsg;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tmpmsg.request.PriorityRequest;
import com.pelrofen.tmpmsg.request.RequestTask;
import com.pelrofen.tmpmsg.request.TaskResult;
import com.pelrofen.tmpmsg.request.TaskResultRequest;
import com.pelrofen.tmpmsg.request.VcfCheckTask;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.ContactManager;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.BaseData;
import com.pelrofen.vcard.VCardEntry.EmailData;
import com.pelrofen.vcard.VCardEntry.EventData;
import com.pelrofen.vcard.VCardEntry.ImData;
import com.pelrofen.vcard.VCardEntry.NickNameData;
import com.pelrofen.vcard.VCardEntry.OrganizationData;
import com.pelrofen.vcard.VCardEntry.PhoneData;
import com.pelrofen.vcard.VCardEntry.PostalData;
import com.pelrofen.vcard.VCardEntry.SnsData;
import com.pelrofen.vcard.VCardEntry.WebSiteData;
import app.cloud.RegionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class CloudService {
    /**
     * Created on the first getInstance call, but init must still be called on it before any
     * request method.
     */
    private static CloudService instance;
    /**
     * Set only by init. Until then checkAllCardsCloudStatus and requestCloudCheck return early,
     * while the other methods use it without a check and so need init first.
     */
    Application app;

    /**
     * Built on the first priority request and reused after that, so its URL keeps the key made at
     * that moment.
     */
    private PriorityRequest priorityRequest;

    /**
     * Built on the first task-result request and reused, keeping the key from that first build.
     */
    private TaskResultRequest taskResultRequest;

    /**
     * Index into cloudUrls used by getBaseUrl. Nothing in this class changes it from 0, so the
     * first URL of the chosen list is always used.
     */
    private int urlIndex = 0;
    /**
     * Upload requests for normal and high priority. getVcfRequest builds each once, and
     * requestCloudCheck and requestVcfCheck share them.
     */
    private RequestTask vcfRequest;
    private RequestTask highPriorityVcfRequest;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static CloudService getInstance() {
        if (instance == null) {
            instance = new CloudService();
        }
        return instance;
    }


    /**
     * Assigned only in init, so getBaseUrl needs init to have run first.
     */
    private static List<String> cloudUrls;
    /**
     * Guards init so only its first call picks the URLs and stores the Application; later calls do
     * nothing, even with another Application.
     */
    private boolean initialized = false;

    private CloudService() {
        super();
    }

    /**
     * Gives the entry at urlIndex, which means the first of the three URLs chosen by init.
     */
    private String  getBaseUrl() {
        return cloudUrls.get(urlIndex);
    }

    /**
     * Must run before the request methods, since it stores the Application and fills cloudUrls.
     */
    public void init(Application app) {
        if (initialized) {
            return;
        }
        this.app = app;
        // Server environments 1 and 2 each get their own three base URLs, and any other value
        // falls to the last list.
        if (BcrApplication.getServerEnv() == 1) {
            cloudUrls = Arrays.asList(new String[] {
                    "https://bcrs1-sandbox.bcrcloud.example/bcr",
                    "https://bcrs2-sandbox.bcrcloud.example/bcr",
                    "https://bcrs3-sandbox.bcrcloud.example/bcr",
            });

            Arrays.asList(new String[] {
                    "https://msg1-sandbox.bcrcloud.example/msg",
                    "https://msg2-sandbox.bcrcloud.example/msg",
                    "https://msg3-sandbox.bcrcloud.example/msg"
            });
        } else if (BcrApplication.getServerEnv() == 2) {
            cloudUrls = Arrays.asList(new String[] {
                    "https://bcrs1-pre.bcrcloud.example/bcr",
                    "https://bcrs2-pre.bcrcloud.example/bcr",
                    "https://bcrs3-pre.bcrcloud.example/bcr"
            });

            Arrays.asList(new String[] {
                    "https://msg1-pre.bcrcloud.example/msg",
                    "https://msg2-pre.bcrcloud.example/msg",
                    "https://msg3-pre.bcrcloud.example/msg"
            });
        } else {
            cloudUrls = Arrays.asList(new String[] {
                    "https://bcrs1.bcrcloud.example/bcr",
                    "https://bcrs2.bcrcloud.example/bcr",
                    "https://bcrs3.bcrcloud.example/bcr"
            });

            Arrays.asList(new String[] {
                    "https://msg1.bcrcloud.example/msg",
                    "https://msg2.bcrcloud.example/msg",
                    "https://msg3.bcrcloud.example/msg"
            });
        }

        Util.d("CloudService", "init....");

        initialized = true;
    }

    /**
     * Builds the key sent with every request: the current time in whole seconds, a hyphen, and
     * TianShuAPI.md5Hex16 of that same seconds value joined to a fixed suffix.
     */
    public String buildAuthToken() {
        // Integer division drops the milliseconds: at 5,999 ms the value is 5, so the key begins
        // "5-".
        long secs = System.currentTimeMillis()/1000;
        return secs + "-" + TianShuAPI.md5Hex16(secs + "-API_SALT_PLACEHOLDER");
    }

    /**
     * Sweeps the card table and starts the next cloud step for each selected card. It does nothing
     * unless RegionHelper.isJapanOrSouthKorea() is true, or before init.
     */
    public void checkAllCardsCloudStatus(boolean autoRetry) {
        if (!RegionHelper.isJapanOrSouthKorea()) {
            return;
        }
        Util.info("CloudService","checkCardsCloudStatus app="+app);
        if (app == null) {
            return;
        }
        ContentResolver cr = app.getContentResolver();
        Cursor cursor = null;
        String[] projection = {"_id", "local_cloud_state", "cloud_task_id", "sync_cid"};
        String selection;
        // Without autoRetry it picks cards with no cloud state whose recognize_state is 1000 to
        // 1009 under integer division. With autoRetry it picks cards already in one of the listed
        // cloud states whose recognize_state is exactly 1002 or 1003.
        if (!autoRetry) {
            selection = " (local_cloud_state=0 AND recognize_state/10=100)";
        } else {
            selection = "local_cloud_state IN (1, 2, 9, 7, 8, 4,6)  AND recognize_state IN(1002,1003)";
        }
        cursor = cr.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            int state;
            String task_id;
            long  id;
            // Each row is dispatched by its local_cloud_state. 1 and 4 upload again without cost
            // and 6 uploads with cost. 2 and 9 ask for the result of cloud_task_id. 7 and 8 raise
            // the priority without and with double cost.
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                state = cursor.getInt(1);
                task_id = cursor.getString(2);
                Util.info("CloudService", "state ="+state+" task_id=" + task_id);
                if (state == 1 || state == 4) {
                    requestCloudCheck(id);//云平台识别
                } else if (state == 6) {
                    requestCloudCheck(id, true);
                } else if (state == 2 || state == 9) {
                    requestTaskResult(id, task_id, false);
                } else if (state == 7) {
                    requestModifyPriority(id, false);
                } else if (state == 8) {
                    requestModifyPriority(id, true);
                } else {
                    // Every state in the retry selection has its own branch above, so only state 0
                    // rows from the first selection reach here. When cloud_task_id is empty, the
                    // card's sync_cid serves as the task id, and the result request is flagged as
                    // an update.
                    if (TextUtils.isEmpty(task_id)) {
                        task_id = cursor.getString(3);
                    }
                    Util.d("CloudService", "other task_id=" + task_id);
                    requestTaskResult(id, task_id, true);
                }
            }

            Util.d("CloudService", "checkCardsCloudStatus count = " + cursor.getCount());
            cursor.close();
        }
    }

    /**
     * Either uploads the card again or asks the server to raise its task's priority. It returns
     * true only when a request was submitted.
     */
    public boolean requestModifyPriority(long id, boolean isDouble) {
        Util.info("CloudService","requestModifyCloudTaskPriority id="+id + " isCost=" + isDouble);
        // Negative ids are rejected before any query.
        if (id < 0) {
            return false;
        }

        ContentResolver cr = app.getContentResolver();
        String task_id = null;
        int cloudDisplay = 0;
        int localState = 0;
        int state = 0;
        // The task id here comes from sync_cid, not cloud_task_id. If the card row is missing,
        // every value stays 0 or null, and the state checks below then return false.
        Cursor cursor  = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id),
                new String[] {"sync_cid", "local_cloud_state", "cloud_task_display", "recognize_state"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                task_id =  cursor.getString(0);
                localState = cursor.getInt(1);
                cloudDisplay = cursor.getInt(2);
                state = cursor.getInt(3);
            }
            cursor.close();
        }

        BcrApplication app = (BcrApplication) this.app;
        String account = app.getCurrentAccount().getUid();
        // Without a signed-in account, a double-cost request is refused and a normal one is sent
        // with a null account.
        if ("noaccount@default".equals(account)) {
            if (isDouble) {
                return false;
            }
            account = null;
        }

        Util.info("CloudService", "state="+state + "  localCloudState="+localState);
        // State 3 is what applyCloudResult writes once a result is applied, so nothing more is
        // sent for it.
        if (localState == 3) {
            return false;
        }
        // States 1 and 6 remain when an upload did not go through. With recognize_state 1000 to
        // 1009 the file is uploaded again, using isDouble as the cost flag; a missing data row or
        // file gives false.
        if ((localState == 1 || localState == 6) && state / 10 == 100) {
            String vcfFile = null;
            Cursor cc = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id),
                    new String[] {"data2", "data1"}, "content_mimetype=12", null, null);
            if (cc != null) {
                if (cc.moveToNext()) {
                    vcfFile = cc.getString(0);
                    if (vcfFile == null) {
                        vcfFile = cc.getString(1);
                    }
                }
                cc.close();
            }

            if (vcfFile != null) {
                if (new File(vcfFile).exists()) {
                    return requestVcfCheck(id, task_id, vcfFile, account, cloudDisplay, isDouble, false);
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else if (((localState == 2 || localState == 7 || localState == 8) && state / 10 == 100)
                || (state / 10 == 100 && localState == 0)) {
            // For states 2, 7, 8 and 0 with recognize_state 1000 to 1009, the existing task named
            // by sync_cid gets a priority change instead of a new upload.
            Util.info("CloudService", "requestCloudCheck cloudDisplay=" + cloudDisplay);
            if (id >= 0) {
                // Built once with the key of this moment; later calls reuse the same URL and key.
                if (priorityRequest == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getBaseUrl()).append("/ModifyTaskPriority?").append("client_id=");
                    sb.append(BcrApplication.deviceId).append("&account=").append("examplecorp").append("&key=").append(buildAuthToken());
                    String url = sb.toString();
                    priorityRequest = new PriorityRequest(url);
                }

                // A card whose cloud_task_display is 1 is sent as high priority.
                boolean high = cloudDisplay == 1;

                PriorityCallback listener = new PriorityCallback(this, id, task_id);
                PriorityRequest.PriorityParams param = new PriorityRequest.PriorityParams(id, task_id, isDouble, high, account, listener);
                // The card moves to 8 for double cost or 7 otherwise before the network is
                // checked. With no network it stays there, and a later
                // checkAllCardsCloudStatus(true) pass retries it when recognize_state is 1002 or
                // 1003. PriorityCallback moves it to 2 on success.
                updateCloudState(app, id, 1, isDouble ? 8 : 7, task_id);

                ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Only the presence of an active network decides here; the type values are just
                // logged.
                if (info != null) {
                    int type = info.getType();
                    int subType = info.getSubtype();
                    Util.info("CloudService", "type =" + type + " subType=" + subType + " cloudDisplay=" + cloudDisplay);

                    Util.d("CloudService", "BCR_VCF3: task_id" + task_id);
                    //提升优先级
                    priorityRequest.submit(param);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Plain upload with no cost at normal priority.
     */
    public boolean requestCloudCheck(long id) {
        return requestCloudCheck(id, false, false);
    }

    /**
     * Upload with the given cost flag at normal priority.
     */
    public boolean requestCloudCheck(long id, boolean isCost) {
        return requestCloudCheck(id, isCost, false);
    }

    /**
     * 云平台识别
     * @param id  名片PID
     * @param isCost  是否耗费
     * @param isHighPriority false  最低优先级
     * @return true 发送请求， false  请求没有发出
     */
    public boolean requestCloudCheck(long id, boolean isCost, boolean isHighPriority) {
        // Without init there is no resolver to query, so nothing is sent.
        if (app==null) {
            return false;
        }
        Util.info("CloudService","requestCloudCheck id="+id);
        ContentResolver cr = app.getContentResolver();
        String vcfFile = null;
        // The file path comes from the card's data row with content_mimetype 12. data2 is
        // preferred, and data1 is used when data2 is null.
        Cursor cursor = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id),
                new String[] {"data2", "data1"}, "content_mimetype=12", null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                vcfFile = cursor.getString(0);
                if (vcfFile == null ) {
                    vcfFile = cursor.getString(1);
                }
            }
            cursor.close();
        } else {
            // A null cursor stops here, unlike the card query below, where a null cursor just
            // leaves the defaults.
            return false;
        }

        // If the row is missing, the task id stays null and the state and display stay 0.
        cursor = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id),
                new String[] {"sync_cid", "local_cloud_state", "cloud_task_display"}, null, null, null);
        String task_id = null;
        int cloudDisplay = 0;
        int localCloudState  = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                task_id = cursor.getString(0);
                localCloudState = cursor.getInt(1);
                cloudDisplay = cursor.getInt(2);
            }
            cursor.close();
        }

        BcrApplication app = (BcrApplication) this.app;
        String account = app.getCurrentAccount().getUid();
        Util.info("CloudService","localCloudState="+localCloudState);
        // The placeholder account of a signed-out user is sent as null.
        if ("noaccount@default".equals(account)) {
            account = null;
        }
        if (localCloudState == 3) {
            return false;
        }
        // A card with no data row, or whose file is gone, is not sent, and its state is left as it
        // was.
        if ((vcfFile == null) || !new File(vcfFile).exists()) {
            return false;
        }

        // Every state other than 4 takes the plain upload path. State 4 instead sends a
        // VcfCheckTask on the same shared request.
        if (localCloudState != 4) {
            return requestVcfCheck(id, task_id, vcfFile, account, cloudDisplay, isCost, isHighPriority);
        } else {

            // cloud_task_display 1 marks an automatic check, which is held back on EDGE, GPRS and
            // CDMA links.
            boolean isAuto = cloudDisplay == 1;

            if (id >= 0) {
                // This shares the request of its priority with requestVcfCheck.
                RequestTask request = getVcfRequest(isHighPriority);
                VcfCheckTask param = new VcfCheckTask(id, vcfFile, task_id, isAuto, account, new CloudCheckCallback(this, id, task_id));

                // Progress 1 keeps the thousands digit of recognize_state, and the card goes to
                // local state 1 unless it is already recognized.
                updateCloudState(app, id, 1, 1, task_id);

                ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    int type = info.getType();
                    int subType = info.getSubtype();
                    Util.info("CloudService", "type =" + type + " subType=" + subType+" isAuto="+isAuto);
                    // On a slow mobile link this returns false after the state was already set to
                    // 1, so later checkAllCardsCloudStatus passes can send it again.
                    if (type == ConnectivityManager.TYPE_MOBILE && (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_CDMA) && isAuto) {
                        //大对你现在无法上传到云平台，请在WiFi环境下上传
                        Util.d("CloudService", "don't cloud recognize!");
                        return false;
                    }
                    Util.d("CloudService", "BCR_VCF3: task_id"+task_id);
                    //云平台识别
                    request.submit(param);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Uploads the file for a card and returns true once the request is submitted. False means no
     * request was sent, though the card state may already have changed.
     */
    public boolean requestVcfCheck(long id, String task_id, String vcfFile, String account, int cloudDisplay, boolean isCost, boolean isHighPriority) {
        Util.info("CloudService", "requestCloudCheck cloudDisplay=" + cloudDisplay);
        // A negative id or a null path sends nothing and leaves the card untouched.
        if (id >= 0 && vcfFile != null) {
            RequestTask request = getVcfRequest(isHighPriority);
            RequestTask.UploadParams param = new RequestTask.UploadParams(id, vcfFile, task_id, isCost, cloudDisplay == 1, account, new VcfUploadCallback(this, id, isCost, task_id));

            // Cost uploads are marked 6 and others 1, before the network checks. A card that
            // cannot be sent now therefore stays in a state that checkAllCardsCloudStatus(true)
            // picks up again, and VcfUploadCallback moves it to 2 on success.
            int localState = isCost ? 6 : 1;
            updateCloudState(app, id, 1, localState, task_id);

            ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            int subType = info.getSubtype();
            Util.info("CloudService", "type =" + type + " subType=" + subType + " cloudDisplay=" + cloudDisplay);
            // When cloudDisplay is 1, mobile EDGE, GPRS and CDMA links are skipped; any other
            // network type is sent.
            if (type == ConnectivityManager.TYPE_MOBILE && (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_CDMA) && cloudDisplay == 1) {
                Util.d("CloudService", "don't cloud recognize!");
                return false;
            }

            Util.d("CloudService", "BCR_VCF3: task_id"+task_id);
            //云平台识别
            request.submit(param);
            return true;
        }

        return false;
    }

    /**
     * For example, a URL ending in "&client_app=7" becomes "...&client_app=7&pri_mod=self" when
     * isHighPriority is true, and is returned unchanged otherwise.
     */
    private String appendPriorityMode(boolean isHighPriority, String url) {
        return isHighPriority ? url + "&pri_mod=self" : url;
    }

    /**
     * One request is built for each priority, on its first call. The key from buildAuthToken is
     * fixed at that moment, and the high-priority request adds "&pri_mod=self". Later calls reuse
     * the URL for their priority.
     */
    private RequestTask getVcfRequest(boolean isHighPriority) {
        RequestTask request = isHighPriority ? highPriorityVcfRequest : vcfRequest;
        if (request == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getBaseUrl()).append("/BCR_VCF3?").append("client_id=");
            sb.append(BcrApplication.deviceId).append("&account=").append("examplecorp").append("&key=").append(buildAuthToken()).append("&client_app=").append(BcrApplication.clientAppId);
            request = new RequestTask(appendPriorityMode(isHighPriority, sb.toString()));
            // Stored in the field for its own priority, so the two URLs never mix.
            if (isHighPriority) {
                highPriorityVcfRequest = request;
            } else {
                vcfRequest = request;
            }
        }
        return request;
    }

    /**
     * Writes local_cloud_state and a new recognize_state for one card. It is static and takes a
     * Context so the callbacks can call it with the service's Application.
     */
    public static void updateCloudState(Context context, long id, int progress, int cloudState, String task_id) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
        Cursor cursor = cr.query(uri, new String[] {"recognize_state"}, null, null, null);
        int state = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
            cursor.close();
        }

        //如果当前为云识别中或者本地为已识别，则不修改云平台状态
        if ((4 == state || 300 == state / 10) && progress > 0) {
            return;
        }
        Util.d("CloudService", " upload cloud check complete");
        ContentValues cv = new ContentValues();
        cv.put("local_cloud_state", cloudState);
        // A null task id leaves the stored cloud_task_id as it was.
        if (task_id != null) {
            cv.put("cloud_task_id", task_id);
        }
        // The thousands digit becomes progress, the units digit is kept, and the tens and hundreds
        // are dropped. So 2003 with progress 1 becomes 1003, 1052 becomes 1002, and with progress
        // 0 the value 1002 becomes 2, since the guard above only blocks progress above 0.
        cv.put("recognize_state", state%10 + progress*1000);
        cr.update(uri, cv, null, null);
    }

    /**
     * Asks the server for a task's result. The request object is built once with the key of its
     * first use, and each call only adds a new parameter set with its own callback.
     */
    void requestTaskResult(long id, String task_id, boolean isUpdate) {
        if (taskResultRequest == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getBaseUrl()).append("/BCR_task_result?").append("client_id=");
            sb.append(BcrApplication.deviceId).append("&account=").append("examplecorp").append("&key=").append(buildAuthToken());
            String url = sb.toString();

            taskResultRequest = new TaskResultRequest(url);
        }

        // TaskResultCallback applies a non-empty result body to card id once the server answers
        // with event 0.
        TaskResultCallback listener = new TaskResultCallback(this, task_id, isUpdate, id);
        TaskResultRequest.TaskResultParams param = new TaskResultRequest.TaskResultParams(task_id, listener);

        taskResultRequest.submit(param);
    }

    /**
     * Applies a vCard result from the cloud to a card. A result whose cloud state is in the 200s
     * only records that state. Any other result is saved as the card's contact data, with field
     * positions mapped onto the file, and then copied to contacts or to the checked accounts.
     */
    void applyCloudResult(String vcfContent, long id, String task_id) {
        // Only the first parsed entry is used, and the string becomes bytes in the platform's
        // default charset.
        VCardEntry entry = VCard.parse(vcfContent.getBytes()).get(0);
        ContactManager cm = null;
        Context mContext = app;
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor mCursor = null;
        String[] mProjection = new String[] {
                "_id", "recognize_state", "cloud_task_display", "card_source"
        };
        int mState = 0;
        // These are the values used when no card row is found: card source 3, state 0 and display
        // 0.
        int mCardSource = 3;
        int mClouDisplay = 0;
        // With a negative id the card is found by sync_cid, compared against the first 24
        // characters of task_id, so task_id needs at least 24 characters here. With no match, id
        // stays negative and the method returns below.
        if (id < 0) {
            mCursor = mContentResolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                mProjection, "sync_cid=?" , new String[]{task_id.substring(0, 24)}, null);
            if(null != mCursor){
                if(mCursor.moveToNext()){
                    id = mCursor.getLong(0);
                    mState = mCursor.getInt(1);
                    mClouDisplay = mCursor.getInt(2);
                    mCardSource = mCursor.getInt(3);
                }
                mCursor.close();
            }
        } else {
            mCursor = mContentResolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, mProjection,
                "_id=" + id, null, null);
            if(null != mCursor){
                if(mCursor.moveToNext()){
                    mState = mCursor.getInt(1);
                    mClouDisplay = mCursor.getInt(2);
                    mCardSource = mCursor.getInt(3);
                }
                mCursor.close();
            }
        }

        // No matching card, or an id of 0, ends the work here.
        if (id <= 0) {
            return;
        }
        entry.setCardSource(mCardSource);

        // For cards with cloud_task_display 1, one event is logged for a cloud state in the 200s
        // and another for any other state. A third is added when the card is in state 4 or 3004.
        if (mClouDisplay == 1) {
            if (entry.getCloudState()/100 == 2) {
                LogAgent2.logEvent(5170);
            } else {
                LogAgent2.logEvent(5169);

                if (mState == 4 || mState == 3004) {
                    LogAgent2.logEvent(5171);
                }
            }
        }

        // Cards whose recognize_state is 4 or 3004 keep their data, and this return also skips the
        // contact and account saving at the end.
        if (mState == 4 || mState == 3004) {
            return;
        } else {
            // A cloud state from 200 to 299 is stored without touching the contact data.
            if (entry.getCloudState()/100 == 2) {
                ContentValues values = new ContentValues();
                values.put("local_cloud_state", 3);
                Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                int state;
                // The new recognize_state is the cloud state times 10 plus one digit: 2 when
                // display is 0 and the cloud state is 200, 201 or 202, otherwise the old units
                // digit. For example, 201 with display 0 gives 2012, and 205 with mState 1003
                // gives 2053.
                if(mClouDisplay == 0
                		&& (entry.getCloudState() == 201
                			|| entry.getCloudState() == 202
                			|| entry.getCloudState() == 200)) {
                	state = 2;
                } else {
                    state = mState % 10;
                }
                values.put("recognize_state", entry.getCloudState()*10+state);
                mContentResolver.update(uri, values, null, null);

                // The card whose id Util.getMyCardId returns keeps its sync state.
                if(id != Util.getMyCardId(mContext))
                {
                    ProviderSyncHelper.updateSyncState(mContext.getApplicationContext(), id, 3, true);
                }
                // This return skips the contact and account saving at the end.
                return;
            } else {
                Uri dataUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
                // Same file lookup as requestCloudCheck: data2 first, then data1 if data2 is null.
                Cursor cursor = mContentResolver.query(dataUri, new String[] {
                    "data2", "data1"
                }, "content_mimetype = 12", null, null);
                String img_full_path = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        img_full_path = cursor.getString(0);
                        if (img_full_path == null) {
                            img_full_path = cursor.getString(1);
                        }
                    }
                    cursor.close();
                }
                // parse the data and update the card data with position
                RandomAccessFile randomFile = null;
                int result[] = null;
                try {
                    // Position data, if present, sits in the last 100 bytes of the file, after the
                    // text "POS:", as 12 comma-separated integers; any other count leaves result
                    // null. A file under 100 bytes makes the seek offset negative, which
                    // RandomAccessFile rejects with an IOException, caught below with result left
                    // null.
                    randomFile = new RandomAccessFile(img_full_path, "r");
                    randomFile.seek(randomFile.length() - 100);
                    byte[] bytes = new byte[100];
                    randomFile.read(bytes, 0, 100);
                    // The bytes are decoded with the default charset, and indexOf finds the first
                    // "POS:" in that window.
                    String content = new String(bytes);
                    int start_index = content.indexOf("POS:");
                    if (start_index != -1) {
                        start_index += 4;
                        Util.d("CloudService", "TrimData: " + content.substring(start_index, content.length()));
                        StringTokenizer token = new StringTokenizer(content.substring(start_index, content.length()), ",");
                        if(token.countTokens() == 12)
                        {
                            result = new int[12];
                            for (int ii = 0; ii < 12; ii++) {
                                // A token that is not an integer makes parseInt throw
                                // NumberFormatException. None of the catches below handle it, so
                                // it leaves this method after the finally block runs.
                                result[ii] = Integer.parseInt(token.nextToken());
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    Util.error("CloudService", "FileNotFoundException" + img_full_path);
                    e.printStackTrace();
                } catch (IOException e) {
                    Util.error("CloudService", "IOException" + img_full_path);
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including when the file could not be opened and
                    // randomFile is still null.
                    Util.closeQuietly(randomFile);
                }

                int target_rect[] = null;
                int source_rect[] = null; 
                int source_size[] = null; 
                if(null != result)
                {
                	target_rect = new int[8];
                    for(int ii=0; ii<8; ii++)
                    {
                    	target_rect[ii] = result[ii+4];
                    }
                    
                    source_rect = new int[8];
                    source_rect[0] = 0;
                    source_rect[1] = 0;
                    source_rect[2] = result[2];
                    source_rect[3] = 0;
                    source_rect[4] = result[2];
                    source_rect[5] = result[3];
                    source_rect[6] = 0;
                    source_rect[7] = result[3];
                    
                    source_size = new int[2];
                    source_size[0] = result[0];
                    source_size[1] = result[1];
                }
                else
                {
                    // Without position data, both rectangles stay null and only the size from
                    // Util.getImageSize is passed on.
                    source_size = Util.getImageSize(img_full_path);
                }

                // Each field group's positions go through Util.convertPosition with the same three
                // arrays, and any null group is skipped.
                BaseData basicData = entry.getNameData();
                if (basicData != null) {
                    basicData.pos = Util.convertPosition(basicData.pos, target_rect, source_rect, source_size);
                }

                List<PhoneData> phones = entry.getPhoneList();
                if (phones != null) {
                    Iterator<PhoneData> it = phones.iterator();
                    while (it.hasNext()) {
                        BaseData phone_data = it.next();
                        phone_data.pos = Util.convertPosition(phone_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<EmailData> emails = entry.getEmailList();
                if (emails != null) {
                    Iterator<EmailData> it = emails.iterator();
                    while (it.hasNext()) {
                        BaseData email_data = it.next();
                        email_data.pos = Util.convertPosition(email_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<PostalData> postals = entry.getPostalList();
                if (postals != null) {
                    Iterator<PostalData> it = postals.iterator();
                    while (it.hasNext()) {
                        BaseData postal_data = it.next();
                        postal_data.pos = Util.convertPosition(postal_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<OrganizationData> organizations = entry.getOrganizationList();
                if (organizations != null) {
                    Iterator<OrganizationData> it = organizations.iterator();
                    while (it.hasNext()) {
                        BaseData organization_data = it.next();
                        organization_data.pos = Util.convertPosition(organization_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<ImData> ims = entry.getImList();
                if (ims != null) {
                    Iterator<ImData> it = ims.iterator();
                    while (it.hasNext()) {
                        BaseData im_data = it.next();
                        im_data.pos = Util.convertPosition(im_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<WebSiteData> websites = entry.getWebsiteList();
                if (websites != null) {
                    Iterator<WebSiteData> it = websites.iterator();
                    while (it.hasNext()) {
                        BaseData website_data = it.next();
                        website_data.pos = Util.convertPosition(website_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<SnsData> sns = entry.getSnsList();
                if (sns != null) {
                    Iterator<SnsData> it = sns.iterator();
                    while (it.hasNext()) {
                        BaseData sns_data = it.next();
                        sns_data.pos = Util.convertPosition(sns_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<EventData> events = entry.getAnniversaryList();
                if (events != null) {
                    Iterator<EventData> it = events.iterator();
                    while (it.hasNext()) {
                        BaseData anniversary_data = it.next();
                        anniversary_data.pos = Util.convertPosition(anniversary_data.pos, target_rect, source_rect, source_size);
                    }
                }

                List<NickNameData> nickNames = entry.getNickNames();
                if (nickNames != null) {
                    Iterator<NickNameData> it = nickNames.iterator();
                    while (it.hasNext()) {
                        BaseData nickNames_data = it.next();
                        nickNames_data.pos = Util.convertPosition(nickNames_data.pos, target_rect, source_rect, source_size);
                    }
                }

                // Update the cardData
                ContentValues values = new ContentValues();
                // local_cloud_state 3 marks the result as applied, so requestModifyPriority and
                // requestCloudCheck refuse this card afterwards and neither status sweep selects
                // it.
                values.put("local_cloud_state", 3);
                values.put("last_modified_time", System.currentTimeMillis());
                Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                mContentResolver.update(uri, values, null, null);
                // A vCard without a uid gets the one ChatHelper finds for this card before saving.
                if (TextUtils.isEmpty(entry.getUid())) {
                    entry.setUid(ChatHelper.getUserIdByCardId(mContext, id));
                }
                // Saves the entry into the card's data as a cloud recognition, then marks sync
                // state 3.
                ContactSyncUtil.saveContactWithType(entry, id, mContentResolver, mContext.getApplicationContext(), Util.RecognizieType.CLOUD, null);
                ProviderSyncHelper.updateSyncState(mContext, id, 3, true);
            }
        }

        // Reached only from the branch that saved new data, since the other branches return first.
        // Display 0 saves to contacts directly; otherwise the contact goes to the accounts the
        // user checked.
        if (mClouDisplay == 0) {
            cm =  new ContactManager(mContext);
            cm.saveContact(id);
        } else {
            ArrayList<AccountData> selaccounts = AccountSelectDialog.loadAccounts(mContext, true, false);
            // With no loaded accounts, nothing is saved.
            if (selaccounts.size() > 0) {

                ArrayList<AccountData> result_accounts = new ArrayList<AccountData>();
                // set the default and filter the account which user not checked
                for (AccountData account : selaccounts) {
                    // Unchecked accounts are dropped. A checked account with no checked group gets
                    // its first group checked, so each checked account needs at least one group
                    // here.
                    if (account.isAccountChecked()) {
                        boolean exist = false;
                        for (GroupData group : account.getGroups()) {
                            if (group.isChecked()) {
                                exist = true;
                                break;
                            }
                        }

                        if (!exist) {
                            account.getGroups().get(0).setChecked(true);
                        }

                        result_accounts.add(account);
                    }
                }

                // Saving and committing happen only if at least one account stayed checked.
                if (result_accounts.size() > 0) {
                    cm = new ContactManager(mContext);
                    cm.saveContactToAccounts(id, result_accounts);
                    cm.commitContact(id);
                }

            }
        }


    }

    /**
     * After an upload: success (0) moves the card to state 2, waiting for the result, and a result
     * that came with the answer is applied at once. A failed upload keeps the state set before
     * it (1, or 6 for a cost upload), which the auto retry sends again.
     */
    static class VcfUploadCallback implements EventSourceListener {
        /**
         * Captured when the request is built, so the callback updates the card the request was
         * made for; isCost only appears in the log line.
         */
        final CloudService service;
        final long id;
        final boolean isCost;
        final String taskId;

        VcfUploadCallback(CloudService service, long id, boolean isCost, String taskId) {
            this.service = service;
            this.id = id;
            this.isCost = isCost;
            this.taskId = taskId;
        }

        @Override
        public void onEvent(NetworkTask source, EventSource eventSource, int event, Object data) {
            Util.d("CloudService", "upload id=" + id + " cost=" + isCost + " result=" + event);
            // Success handling is shared with CloudCheckCallback through onUploaded.
            service.onUploaded(id, taskId, event, data);
        }
    }

    /** The automatic check's upload: handled as any upload. */
    static class CloudCheckCallback implements EventSourceListener {
        /**
         * Captured at request time, like the upload callback's fields.
         */
        final CloudService service;
        final long id;
        final String taskId;

        CloudCheckCallback(CloudService service, long id, String taskId) {
            this.service = service;
            this.id = id;
            this.taskId = taskId;
        }

        @Override
        public void onEvent(NetworkTask source, EventSource eventSource, int event, Object data) {
            service.onUploaded(id, taskId, event, data);
        }
    }

    /**
     * A raised priority (0) puts the card back to waiting for its result (2); on failure it keeps
     * state 7 or 8 and the auto retry asks again.
     */
    static class PriorityCallback implements EventSourceListener {
        final CloudService service;
        final long id;
        final String taskId;

        PriorityCallback(CloudService service, long id, String taskId) {
            this.service = service;
            this.id = id;
            this.taskId = taskId;
        }

        @Override
        public void onEvent(NetworkTask source, EventSource eventSource, int event, Object data) {
            // Only event 0 changes the card, to progress 1 and state 2, still subject to
            // updateCloudState's guard for states 4 and 3000 to 3009.
            if (event == 0) {
                updateCloudState(service.app, id, 1, 2, taskId);
            }
        }
    }

    /** A finished task's result (code 0 with a body) is applied to the card; else it waits. */
    static class TaskResultCallback implements EventSourceListener {
        final CloudService service;
        final String taskId;
        final boolean isUpdate;
        final long id;

        TaskResultCallback(CloudService service, String taskId, boolean isUpdate, long id) {
            this.service = service;
            this.taskId = taskId;
            this.isUpdate = isUpdate;
            this.id = id;
        }

        @Override
        public void onEvent(NetworkTask source, EventSource eventSource, int event, Object data) {
            // The body is read only when data is a TaskResult; any other type, or null, counts as
            // no result.
            String body = data instanceof TaskResult ? ((TaskResult) data).data : null;
            if (event == 0 && !TextUtils.isEmpty(body)) {
                service.applyCloudResult(body, id, taskId);
            }
        }
    }

    /**
     * Serves both upload callbacks. updateCloudState runs before applyCloudResult, so a result
     * that comes with the upload answer replaces the new state 2 with 3, unless the card is in
     * recognize_state 4 or 3004.
     */
    final void onUploaded(long id, String taskId, int event, Object data) {
        if (event != 0) {
            return;
        }
        // The guard in updateCloudState can still skip this write for recognize_state 4 or 3000 to
        // 3009.
        updateCloudState(app, id, 1, 2, taskId);
        String body = data instanceof TaskResult ? ((TaskResult) data).data : null;
        if (!TextUtils.isEmpty(body)) {
            applyCloudResult(body, id, taskId);
        }
    }
}
