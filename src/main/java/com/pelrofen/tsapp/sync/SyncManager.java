/*
 * Runs the account's folder sync on one low-priority worker thread and reports its progress and
 * outcome to registered listeners. Messages sent to the handler start doSync. It checks the
 * account, credentials and network, asks the server which folders changed, then syncs the image,
 * group, card, e-card, note-resource and note folders in that order, each on its own slice of a 0
 * to 100 progress scale. Afterwards it stamps the sync time, builds missing thumbnails and blocks
 * until updateProgress(-1) marks parsing done. The single instance shares its status and progress
 * fields with the listener objects it builds, and notifyResult is the one path results take to the
 * application and listeners.
 */
package com.pelrofen.tsapp.sync;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.RoomExchangeCardActivity;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.cardupdate.NewCardDownloadThread;
import com.pelrofen.camcard.message.fragment.CardRecommendListFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.TransferInfo;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.filesync.FolderSyncer;
import com.pelrofen.tianshu.filesync.SyncProgress;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.util.NoteUtil;
import app.core.security.crypto.PasswordCrypto;
import app.card.render.CardRenderer;
import app.template.Template;
import log.Log2;
import log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SyncManager {
    /**
     * Static, so it is replaced with the application context on every getInstance call; doSync and
     * the notify methods read it from the worker thread.
     */
    static Context appContext;
    /**
     * Created eagerly when the class loads, so the worker thread starts before any caller asks for
     * the instance.
     */
    static SyncManager instance = new SyncManager();
    /**
     * Progress increment for the card step, set to half of stepFraction just before each card
     * folder pass.
     */
    float cardStep;
    float cardProgress;
    /**
     * Card download count from the server's offset plus length, copied here before the card loop
     * so code holding this instance can read it.
     */
    int ccDown;
    SyncProgress result;
    Logger logger = Log2.getLogger("SyncThread");
    /**
     * 1 while the handler thread is inside doSync and 0 otherwise; only SyncHandler writes it.
     */
    int busy = 0;
    /**
     * Each listener gets every notifyResult call in registration order; an exception from one
     * skips the listeners after it for that call.
     */
    ArrayList<SyncService.SyncListener> listeners = new ArrayList<SyncService.SyncListener>();
    /**
     * Share of the 0 to 100 scale left for the current folder step, as a fraction; each loop
     * recomputes it from that step's weight and clamps it at zero.
     */
    float stepFraction = 0.4f;
    /**
     * Progress last pushed as a step boundary; it is reset to currentProgress whenever a step
     * finishes.
     */
    float displayedProgress = 5;
    float currentProgress = 0;
    /**
     * True only while the card folder loop runs, so work shared with the card listener can tell
     * that step apart from the others.
     */
    boolean cardSyncing = false;
    /**
     * Status of the latest doSync run; null until the first run, which makes updateProgress a
     * no-op before then.
     */
    SyncStatus status = null;
    /**
     * All sync work runs on this single thread, so queued requests are processed one at a time in
     * arrival order.
     */
    HandlerThread workerThread = new HandlerThread("SyncThread");
    Handler handler;

    /**
     * The thread must be started before getLooper is called; getLooper then waits until the looper
     * exists. Priority 2 is near the bottom of Java's 1 to 10 range.
     */
    private SyncManager() {
        workerThread.setPriority(2);
        workerThread.start();
        handler = new SyncHandler(workerThread.getLooper());
    }

    /**
     * Drops the automatic syncs still waiting on the worker (message 100); a running sync and
     * manual requests go on.
     */
    public static void release() {
        // Message 100 is the SYNC_START_DELAY code, which includes the delayed retries that
        // SyncHandler posts after a retry time.
        instance.handler.removeMessages(100);
    }

    /**
     * Each call replaces the shared static context with the given context's application context;
     * the instance itself never changes.
     */
    public static SyncManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        return instance;
    }

    public void startSync() {
        // The cancel flag is set on the API before the task thread starts; the task gets this
        // manager so it can report back through it.
        TianShuAPI.setCancelled(true);
        Thread syncCompleteTask = new Thread(new SyncCompleteTask(this));
        syncCompleteTask.start();
    }

    /**
     * Positive progress means a sync has begun; zero or less means a status update or final result
     * held in result.
     */
    void notifyResult(int progress, SyncStatus result) {
        if (progress > 0) {
            // The application's syncing flag is set on start only when sync is not hidden, and
            // cleared only when a fallback code is set.
            if (!Util.isSyncHidden(appContext)) {
                ((BcrApplication) appContext.getApplicationContext()).setSyncing(true);
            }
        } else {
            boolean fallback = result.fallbackCount != 0;
            if (fallback) {
                ((BcrApplication) appContext.getApplicationContext()).setSyncing(false);
            }
        }
        // Item count 200 together with notes stored the old way moves those notes into the synced
        // store. This runs for every call with that count, progress or not.
        if (result.getItemCount() == 200 && NoteUtil.hasOldNote(appContext)) {
            NoteUtil.moveNotesToSync(appContext);
        }

        // The try covers the whole loop, so an exception from one listener ends delivery to the
        // rest for this call.
        try {
            for (SyncService.SyncListener listener : listeners) {
                if (progress > 0) {
                    listener.onProgress(progress);
                } else {
                    // Any non-zero fallback code turns this call into a failure; otherwise a
                    // non-positive progress is passed on as a successful sync.
                    boolean fallback = result.fallbackCount != 0;
                    if (fallback) {
                        listener.onFailed(result);
                        int errCode = result.getItemCount();
                        // Codes -300, -400 and 0 are not stored; any other item count goes to
                        // KEY_SYNC_RESULT, overwriting the last stored one. For example, -101 is
                        // stored and -400 is not.
                        if (errCode != -300 && errCode != -400 && errCode != 0) {
                            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
                            preference.edit().putInt("KEY_SYNC_RESULT", result.getItemCount()).commit();
                        }
                    } else {
                        listener.onSynced(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a re-login notification only for item count 206 and then always reports the result as
     * a failure or success through notifyResult(-1).
     */
    void notifyAccountError(SyncStatus result) {
        if (result.getItemCount() == 206) {
            String tip = appContext.getString(R.string.msg_account_pwd_not_match);

            // The extra tells the login screen it was opened from this notification; the custom
            // action names the re-login request.
            Intent i = new Intent("com.pelrofen.camcard.RELOGIN", null, appContext, LoginAccountActivity.class);
            i.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
            // FLAG_IMMUTABLE is required for pending intents on recent Android versions; request
            // code 0 reuses the same pending intent each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, i, PendingIntent.FLAG_IMMUTABLE);

            Notification notification = new Notification.Builder(appContext)
                    .setAutoCancel(true)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText(tip)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .build();
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The string resource id doubles as the notification id, so a second account error
            // replaces the first notification instead of stacking.
            notificationManager.notify(R.string.app_name, notification);
            LogAgent2.trace(101184);
        }
        notifyResult(-1, result);
    }

    /**
     * Stores the parse progress on the current status. Progress -1 also adds state 2 and wakes
     * doSync's final wait, which holds until that happens.
     */
    public void updateProgress(int progress) {
        if (status != null) {
            status.setParseProgress(progress);
            if (progress == -1) {
                // Adding the state and notifying under the status lock makes sure doSync either
                // sees state 2 before waiting or is already waiting when notify comes.
                synchronized (status) {
                    status.addState(2);
                    status.notify();
                }
            }
            // Listeners get -1, so the parse progress reaches them only through the status object.
            notifyResult(-1, status);
        }
    }

    /**
     * Message codes for SyncHandler: 100 runs an automatic sync that may be rescheduled, 102 runs
     * a requested sync once.
     */
    static final int SYNC_START_DELAY = 100;
    static final int SYNC_IMMEDIATE = 102;

    /**
     * Runs a full sync and returns the last folder result, or null when a precondition fails.
     * limit and target come from the message arguments and only matter when limit is 0. Holding
     * the manager's lock keeps two runs from overlapping, even if called off the worker thread.
     */
    private SyncProgress doSync(int limit, int target, boolean now) {
        synchronized (this) {
            logger.debug("start Sync");
            // A fresh status per run; the listeners and updateProgress work on whatever object
            // this field holds.
            status = new SyncStatus();
            status.setActive(now);
            ECardSync.getInstance(appContext.getApplicationContext()).startDownload();
            // Progress 1 goes through the start branch of notifyResult, marking the application as
            // syncing before any check can fail.
            notifyResult(1, status);
            // Each precondition failure below sets a fallback code and reports through
            // notifyResult(-1), which clears the syncing flag and calls onFailed.
            if (!Util.isSyncAllowed()) {
                status.setFallbackCount(-104);
                notifyResult(-1, status);
                return null;
            }
            try {
                Util.initAppContext((Application) appContext.getApplicationContext());
            } catch (Exception e) {
                Util.error("SyncThread", "e=" + e.getMessage());
            }

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);

            BcrApplication.AccountState account = ((BcrApplication) appContext.getApplicationContext()).getCurrentAccount();
            String userName = account.getEmail();
            Util.d("SyncThread", "SYNC.............." + account.getState());
            // Only account state 1 counts as logged on; any other state ends the run with -300.
            boolean logon = account.getState() == 1;
            String pwd = account.getPassword();
            String token = account.getTokenPwd();

            if (!logon) {
                status.setFallbackCount(-300);
                notifyResult(-1, status);
                return null;
            } else if (logon && (TextUtils.isEmpty(userName) || (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(token)))) {
                status.setFallbackCount(-302);
                notifyResult(-1, status);
                return null;
            }

            // A password takes precedence: it must decrypt with the account name, and a failure there gives
            // -301. Without a password, the token alone is used.
            if (!TextUtils.isEmpty(pwd))
                try {
                    // The decrypted value is not kept; the call only proves the stored password
                    // decrypts with this user name.
                    PasswordCrypto.decrypt(userName, pwd);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    status.setFallbackCount(-301);
                    notifyResult(-1, status);
                    return null;
                }
            else {
                if (TextUtils.isEmpty(token)) {
                    status.setFallbackCount(-300);
                    notifyResult(-1, status);
                    return null;
                }
            }
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives -101 before any server call.
            if (info == null || !info.isConnected()) {
                status.setFallbackCount(-101);
                notifyResult(-1, status);
                return null;
            }
            Activity act = ((BcrApplication) appContext.getApplicationContext()).mCurrentActivity;
            // Sync is skipped while one of these three card-exchange screens is in front. It
            // returns null without another notifyResult, so no failure is reported for this case.
            if (act instanceof NearbyExchangeFragment.Activity
                    || act instanceof RoomExchangeCardActivity
                    || act instanceof CardRecommendListFragment.Activity) {
                return null;
            }
            CardParseListener itemListener = new CardParseListener(this);
            CardSyncListener folderListener = new CardSyncListener(this);
            long userId = ((BcrApplication) appContext.getApplicationContext()).getCurrentAccountId();
            ContactSyncUtil.ContactSync mCamCardSyncFolder = new ContactSyncUtil.ContactSync(appContext, userId, itemListener);
            // The card folder's local revision. With limit 0 and target 50, a revision of 60 ends
            // the run with -400, and a revision of 40 lets it go on.
            int count = mCamCardSyncFolder.getFolder().getRevision();
            if (limit == 0 && target != 0 && count >= target) {
                status.setFallbackCount(-400);
                notifyResult(-1, status);
                return null;
            }
            // Progress is set to 1 twice with a notify after each, and currentProgress starts at 1
            // for the step maths below.
            status.setProgress(1f);
            notifyResult(-1, status);
            currentProgress = 1;
            status.setProgress(1f);
            notifyResult(-1, status);

            String uploadTo = PathConstants.syncImgsDir;
            try {
                String type = "mobile";
                // A user name with "@" is looked up as an email, anything else as a mobile number.
                if (userName.contains("@")) {
                    type = "email";
                }
                // The user id is queried only when the API has none cached. The account token call
                // can also throw, and then the exception's error code becomes the fallback code.
                if (TianShuAPI.getUserInfo().getUserID() == null) {
                    TianShuAPI.queryField(type, userName);
                }
                ((BcrApplication) appContext.getApplicationContext()).getAccountToken();
            } catch (TianShuException e) {
                e.printStackTrace();
                logger.error("login", e);
                status.setFallbackCount(e.getErrorCode());
                notifyResult(-1, status);
                return null;
            }

            // currentProgress moves to 3 before the server query; the base weight is reset to 0
            // for this run.
            ECardSyncHelper.getEarliestSyncTime(appContext);
            status.setBaseWeight((float) 0);
            currentProgress = 3;
            status.setProgress(3);
            notifyResult(-1, status);

            ContactSyncUtil.FileSyncFolder mImageSyncFolder = null;
            ContactSyncUtil.NoteResFolderSync mNoteResFolderSync = null;

            // Image and note-resource folders exist only with image sync on; when they are null,
            // their total and done slots get 0 and their sync steps are skipped.
            if (Util.isImageSyncEnabled()) {
                mImageSyncFolder = new ContactSyncUtil.ImageSync(appContext, userId);
                mNoteResFolderSync = new ContactSyncUtil.NoteResFolderSync(appContext);
            }
            ContactSyncUtil.NoteSync mNoteSync = new ContactSyncUtil.NoteSync(appContext, userId, "CamCard_Note");
            ContactSyncUtil.EcardSync mEcardSync = new ContactSyncUtil.EcardSync(appContext, userId);
            ContactSyncUtil.GroupSync mGroupSync = new ContactSyncUtil.GroupSync(appContext, userId);

            // setTotals and setDones take counts in the order image, group, card, note, note
            // resource; false counts all files and true counts finished ones.
            status.setTotals(mImageSyncFolder != null ? mImageSyncFolder.countFiles(false) : 0,
                    mGroupSync.countFiles(false),
                    mCamCardSyncFolder.countFiles(false),
                    mNoteSync.countFiles(false),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(false));

            status.setDones(mImageSyncFolder != null ? mImageSyncFolder.countFiles(true) : 0,
                    mGroupSync.countFiles(true),
                    mCamCardSyncFolder.countFiles(true),
                    mNoteSync.countFiles(true),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(true));

            // Default end points of each step on the progress scale, used when the server query
            // fails; the successful path replaces them with calcForecast's values.
            float fImageWeight = 30;
            float fGroupWeight = 40;
            float fCardWeight = 75;
            float fNoweResWeight = 85;
            float fNoteWeight = 95;

            // per folder: the code and the offset + length reported by the server
            int ccDownDetect = -1;
            int ccDownCount = -1;
            int grDownDetect = -1;
            int grDown = -1;
            int imgDownDetect = -1;
            int imgDown = -1;
            int noteDownDetect = -1;
            int noteDown = -1;
            int rsDownDetect = -1;
            int rsDown = -1;
            int ecDownDetect = -1;
            int ecDown = -1;

            try {
                // The query lists each folder name and its local revision as name:revision pairs
                // separated by commas. Image and note-resource entries appear only when those
                // folders exist.
                String path = new StringBuilder()
                        .append("CamCard:").append(mCamCardSyncFolder.getFolder().getRevision())
                        .append(",CamCard_Ecard:").append(mEcardSync.getFolder().getRevision())
                        .append(",CamCard_Group:").append(mGroupSync.getFolder().getRevision())
                        .append(mImageSyncFolder == null ? "" : ",CamCard_Image:" + mImageSyncFolder.getFolder().getRevision())
                        .append(mNoteResFolderSync == null ? "" : ",CamCard_NoteRes:" + mNoteResFolderSync.getFolder().getRevision())
                        .append(",CamCard_Note:").append(mNoteSync.getFolder().getRevision())
                        .toString();
                Vector<TransferInfo> arrayResult = null;
                try {
                    // The query is tried again once after an EurekaException; an exception from
                    // the second call leaves this try.
                    arrayResult = TianShuAPI.queryFolderUpdate(path);
                } catch (EurekaException e) {
                    arrayResult = TianShuAPI.queryFolderUpdate(path);//Second attempt
                }

                // Each entry is matched by exact folder path. Its code and the end of its range
                // are kept; offset 20 with length 15 gives 35. Entries for other paths are only
                // passed to status.setInfo.
                for (TransferInfo result : arrayResult) {
                    status.setInfo(result);
                    if (result.getPath().equals("CamCard")) {
                        ccDownDetect = result.getCode();
                        ccDownCount = result.getOffset() + result.getLength();
                        result.getOffset();
                    } else if (result.getPath().equals("CamCard_Image")) {
                        imgDownDetect = result.getCode();
                        imgDown = result.getOffset() + result.getLength();
                    } else if (result.getPath().equals("CamCard_Group")) {
                        grDownDetect = result.getCode();
                        grDown = result.getOffset() + result.getLength();
                    } else if (result.getPath().equals("CamCard_Note")) {
                        noteDownDetect = result.getCode();
                        noteDown = result.getOffset() + result.getLength();
                    } else if (result.getPath().equals("CamCard_NoteRes")) {
                        rsDownDetect = result.getCode();
                        rsDown = result.getOffset() + result.getLength();
                    } else if (result.getPath().equals("CamCard_Ecard")) {
                        ecDownDetect = result.getCode();
                        ecDown = result.getOffset() + result.getLength();
                    }
                }

                // Turns the counts gathered so far into five step end points between 5 and 95,
                // read back in the order image, group, card, note resource, note.
                float[] stepWightProgress = status.calcForecast(5, 95, 5);
                fImageWeight = stepWightProgress[0];
                fGroupWeight = stepWightProgress[1];
                fCardWeight = stepWightProgress[2];
                fNoweResWeight = stepWightProgress[3];
                fNoteWeight = stepWightProgress[4];
            } catch (TianShuException e) {
                e.printStackTrace();
                // -304 ends the run at progress 100. -400 reports at 100 but continues to the
                // folder steps, and other codes continue with the default weights and -1 server
                // values.
                if (e.getErrorCode() == -400) {
                    status.setFallbackCount(-400);
                    status.setProgress(100);
                    notifyResult(-1, status);
                } else if (e.getErrorCode() == -304) {
                    status.setFallbackCount(-304);
                    status.setProgress(100);
                    notifyResult(-1, status);
                    return null;
                }
            }
            status.setProgress(5);
            notifyResult(-1, status);

            FileCopyCallback copyUploadedFileListener = new FileCopyCallback(this, uploadTo);
            ImageSyncListener onSyncListener = new ImageSyncListener(this);

            status.setProgress(5);
            currentProgress = 5;
            displayedProgress = currentProgress;
            notifyResult(-1, status);
            // Counts are taken again here, with the image slot passed as -1 for this refresh.
            status.setTotals(-1, mGroupSync.countFiles(false),
                    mCamCardSyncFolder.countFiles(false),
                    mNoteSync.countFiles(false),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(false));
            status.setDones(-1, mGroupSync.countFiles(true),
                    mCamCardSyncFolder.countFiles(true),
                    mNoteSync.countFiles(true),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(true));

            // Each folder loop below exits when the result carries a retry time, when it is
            // completed, or on the third pass.
            SyncProgress checkProgress;
            // Shared pass counter for the folder loops; each loop resets it to 0 before its first
            // pass.
            int repeat;
            if (mImageSyncFolder != null) {
                try {
                    // The copy callback is attached only for the image step and detached once the
                    // loop ends normally.
                    mImageSyncFolder.setListener(copyUploadedFileListener);
                    repeat = 0;
                    while (true) {
                        logger.debug("CamCard_Image repeat " + (++repeat));
                        // With currentProgress 5 and an image weight of 30, stepFraction is 0.25,
                        // the share this folder may add while it syncs.
                        stepFraction = (fImageWeight - currentProgress) / 100;
                        if (stepFraction < 0)
                            stepFraction = 0;
                        // The server's code is used on the first pass only; the line after the
                        // exit check sets it to -1 so retries do not reuse it.
                        checkProgress = FolderSyncer.sync(mImageSyncFolder, onSyncListener, imgDownDetect, imgDown);
                        if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                            // Unlike the group and note steps, the image step checks for failure
                            // inside the loop; an exception thrown here is printed and the run
                            // goes on to the group step.
                            if (checkProgress.isFailed()) {
                                status.setFallbackCount(checkProgress.getStatusCode());
                                notifyAccountError(status);
                                return checkProgress;
                            }
                            mImageSyncFolder.setListener(null);
                            logger.debug("CamCard_Image upload Sync successfully.");
                            break;
                        }
                        // Later passes send -1 so FolderSyncer works without the server's first
                        // answer.
                        imgDownDetect = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The step's end weight becomes the new base for the next stepFraction, whatever this
            // step reached itself.
            currentProgress = fImageWeight;
            displayedProgress = currentProgress;
            status.setProgress(currentProgress);
            notifyResult(-1, status);

            repeat = 0;
            while (true) {
                logger.debug("CamCard_Group repeat " + (++repeat));
                stepFraction = (fGroupWeight - currentProgress) / 100;
                if (stepFraction < 0)
                    stepFraction = 0;
                checkProgress = FolderSyncer.sync(mGroupSync, onSyncListener, grDownDetect, grDown);
                if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                    break;
                }
                grDownDetect = -1;
            }
            // Checked after the loop, so a failure on the third pass, or one that has a retry
            // time, ends the run here with the account error path.
            if (checkProgress.isFailed()) {
                status.setFallbackCount(checkProgress.getStatusCode());
                notifyAccountError(status);
                return checkProgress;
            }
            logger.debug("CamCard_Group Sync successfully.");

            currentProgress = fGroupWeight;
            displayedProgress = currentProgress;
            status.setProgress(currentProgress);
            // Counts refreshed after the group step, with the group slot passed as -1.
            status.setTotals((mImageSyncFolder != null ? mImageSyncFolder.countFiles(false) : 0),
                    -1,
                    mCamCardSyncFolder.countFiles(false),
                    mNoteSync.countFiles(false),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(false));
            status.setDones(mImageSyncFolder != null ? mImageSyncFolder.countFiles(true) : 0,
                    -1,
                    mCamCardSyncFolder.countFiles(true),
                    mNoteSync.countFiles(true),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(true));

            Util.d("SyncThread", "begin sync camcard! cc_down " + ccDownCount);
            ccDown = ccDownCount;

            repeat = 0;

            // cardSyncing and cardProgress are set on the shared instance before the card loop and
            // cleared after it, so the card listener, which was built with this manager, works
            // inside this window.
            cardSyncing = true;
            cardProgress = 0;
            while (true) {

                logger.debug("CamCard_Card repeat " + (++repeat));
                stepFraction = (fCardWeight - currentProgress) / 100;
                if (stepFraction < 0)
                    stepFraction = 0;
                // With currentProgress 40 and a card weight of 75, stepFraction is 0.35 and
                // cardStep is 0.175.
                cardStep = stepFraction / 2;
                // The card folder reports through the card sync listener, unlike the other
                // folders, which share the image sync listener.
                checkProgress = FolderSyncer.sync(mCamCardSyncFolder, folderListener, ccDownDetect, ccDownCount);
                if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                    break;
                }
                ccDownDetect = -1;
            }
            logger.debug("CamCard_Card Sync successfully mCardStep " + cardStep);
            cardSyncing = false;

            repeat = 0;
            while (true) {
                logger.debug("CamCard_Ecard repeat " + (++repeat));
                // The e-card folder runs with no listener and no weight of its own. Its result
                // only decides when the loop stops, and the next step overwrites checkProgress.
                checkProgress = FolderSyncer.sync(mEcardSync, null, ecDownDetect, ecDown);
                if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                    break;
                }
                ecDownDetect = -1;
            }
            logger.debug("CamCard_Ecard Sync successfully.");

            // The card weight covers both the card and e-card steps.
            currentProgress = fCardWeight;
            displayedProgress = currentProgress;
            status.setProgress(currentProgress);
            status.setTotals(mImageSyncFolder != null ? mImageSyncFolder.countFiles(false) : 0,
                    -1,
                    -1,
                    mNoteSync.countFiles(false),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(false));
            status.setDones(mImageSyncFolder != null ? mImageSyncFolder.countFiles(true) : 0,
                    -1,
                    -1,
                    mNoteSync.countFiles(true),
                    mNoteResFolderSync == null ? 0 : mNoteResFolderSync.countFiles(true));
            // The note-resource step exists only with image sync on; a failed result returns
            // through notifyAccountError, and an exception is printed and skipped.
            if (mNoteResFolderSync != null) {
                try {
                    status.setTotals(-1, -1, -1, mNoteSync.countFiles(false),
                            mNoteResFolderSync.countFiles(false));
                    status.setDones(-1, -1, -1, mNoteSync.countFiles(true),
                            mNoteResFolderSync.countFiles(true));
                    repeat = 0;
                    while (true) {
                        stepFraction = (fNoweResWeight - currentProgress) / 100;
                        if (stepFraction < 0)
                            stepFraction = 0;
                        checkProgress = FolderSyncer.sync(mNoteResFolderSync, onSyncListener, rsDownDetect, rsDown);
                        // Here the counter is raised after the sync call, so the loop still allows
                        // three passes at most.
                        repeat++;
                        if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                            if (checkProgress.isFailed()) {
                                status.setFallbackCount(checkProgress.getStatusCode());
                                notifyAccountError(status);
                                return checkProgress;
                            }
                            logger.debug("CamCard_NoteRes Sync successfully.");
                            break;
                        }
                        rsDownDetect = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Progress jumps to the note-resource weight even when that step was skipped.
            currentProgress = fNoweResWeight;
            displayedProgress = currentProgress;
            status.setProgress(currentProgress);
            notifyResult(-1, status);
            status.setTotals(-1, -1, -1, mNoteSync.countFiles(false), -1);
            status.setDones(-1, -1, -1, mNoteSync.countFiles(true), -1);
            repeat = 0;
            while (true) {
                stepFraction = (fNoteWeight - currentProgress) / 100;
                if (stepFraction < 0)
                    stepFraction = 0;
                // The note folder is the last synced folder; its result becomes this method's
                // return value on the normal path.
                checkProgress = FolderSyncer.sync(mNoteSync, onSyncListener, noteDownDetect, noteDown);
                repeat++;
                if (checkProgress.getRetryTime() != 0 || checkProgress.isCompleted() || repeat >= 3) {
                    break;
                }
                noteDownDetect = -1;
            }
            if (checkProgress.isFailed()) {
                status.setFallbackCount(checkProgress.getStatusCode());
                notifyAccountError(status);
                return checkProgress;
            }
            logger.debug("CamCard_Note Sync successfully.");

            // Fixed at 95 whatever the note weight was, leaving the last 5 for the thumbnail pass.
            currentProgress = 95;
            displayedProgress = currentProgress;
            status.setProgress(currentProgress);
            notifyResult(-1, status);

            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, userId);
            ContentValues values = new ContentValues();
            ContentResolver resolver = appContext.getContentResolver();
            preference.getLong("last_sync_time", 0L);
            // The same timestamp goes to this account's row and to the last_sync_time preference,
            // and both are written before the final failure check.
            final long syncTime = System.currentTimeMillis();
            values.put("sync_time", syncTime);
            resolver.update(uri, values, null, null);
            preference.edit().putLong("last_sync_time", syncTime).commit();

            if (checkProgress.isFailed()) {
                status.setFallbackCount(checkProgress.getStatusCode());
                notifyAccountError(status);
                return checkProgress;
            }
            if (Util.isImageSyncEnabled()) {
                String[] projection = {"_id", "data1", "data4", "contact_id"};
                // Picks data rows of content type 12 with no data5 value, using data1 as the image
                // path and data4 as a number passed to the bitmap loader.
                String selection = "data5 IS NULL AND content_mimetype=12";
                String[] selectionArgs = null;
                Cursor cursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                        projection, selection, selectionArgs, null);

                if (cursor != null) {
                    logger.debug("need update thumb/template :" + cursor.getCount());
                    // the last 5% of the progress is spread over the rows to update
                    float mData5Progress = 5f / cursor.getCount();
                    while (cursor.moveToNext()) {
                        currentProgress = currentProgress + mData5Progress;
                        // The clamp only fires above 100 and then drops the value to 99.
                        if (currentProgress > 100) {
                            currentProgress = 99;
                        }
                        status.setProgress(currentProgress);
                        notifyResult(-1, status);

                        String oldPath = cursor.getString(1);
                        int position = cursor.getInt(2);
                        long dataId = cursor.getLong(0);
                        long contactId = cursor.getLong(3);

                        String newPath = oldPath;
                        Uri nameUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, dataId);
                        String absPath;
                        Bitmap bitmap;
                        // With no stored path, a new file name under the images folder is made.
                        // Otherwise the existing path is kept and its file name is reused for the
                        // thumbnail.
                        if (TextUtils.isEmpty(oldPath)) {
                            absPath = Util.createImageFileName();
                            newPath = PathConstants.imgsDir + absPath;
                            bitmap = null;
                        } else {
                            File file = new File(oldPath);
                            absPath = file.getName();
                            if (file.exists()) {
                                // A bitmap is loaded only when the file exists; a missing file
                                // falls through to rendering, which writes to the old path.
                                bitmap = Util.loadBitmap(oldPath, 4, position);

                            } else {
                                bitmap = null;
                            }
                        }
                        ContentValues rowValues = new ContentValues();
                        if (bitmap == null) {
                            // With no bitmap, the template name is read from the contact's content
                            // type 14 row, and the card is drawn from the contact's data.
                            Uri uri2 = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
                            String[] projection2 = {"data1"};
                            String where2 = "content_mimetype=14";
                            Cursor cur2 = resolver.query(uri2, projection2, where2, null, null);
                            if (cur2 != null) {
                                try {
                                    List<Template> templates = CardRenderer.getTemplates();
                                    // Templates load from the bundled card.zip asset only when
                                    // none are loaded yet, so the asset is read at most once while
                                    // templates stay loaded.
                                    if (templates == null || templates.size() < 1) {
                                        InputStream is = appContext.getAssets().open("card.zip");
                                        CardRenderer.loadTemplates(null, is);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (cur2.moveToNext()) {
                                    String ename = cur2.getString(0);
                                    bitmap = CardRenderer.renderByName(ContactSyncUtil.loadContact(contactId, resolver), ename);
                                    if (bitmap != null) {
                                        FileOutputStream out;
                                        try {
                                            out = new FileOutputStream(newPath);
                                            // Saved as JPEG at quality 85, and data1 is updated to
                                            // the new path only when the stream opened without an
                                            // IOException.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                                            rowValues.put("data1", newPath);
                                            Util.closeQuietly(out);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                cur2.close();
                            }

                        }
                        // A row whose bitmap could neither be loaded nor rendered is left
                        // unchanged, so it matches the query again next sync.
                        if (bitmap != null) {
                            Bitmap thumbnail = Util.createThumbnail(appContext, bitmap);

                            // The thumbnail uses the image's file name inside the thumbnail
                            // folder; both bitmaps are recycled before the row update.
                            String thumbPath = PathConstants.thumbnailDir + absPath;
                            Util.saveBitmap(thumbPath, thumbnail);
                            logger.debug("store thumb");
                            bitmap.recycle();
                            thumbnail.recycle();
                            rowValues.put("data5", thumbPath);
                            resolver.update(nameUri, rowValues, null, null);
                            Util.notifyContactUpdated(appContext, contactId);
                        }
                    }
                    cursor.close();
                }

            }

            NewCardDownloadThread thread = ((BcrApplication) appContext.getApplicationContext()).mUpdateChecker;
            if (thread != null) {
                // Wakes the update checker thread if the application has one.
                thread.wakeUp();
            }

            // State 1 marks the folder sync as finished; the listeners then get progress 100.
            status.addState(1);
            status.setProgress(100);
            notifyResult(-1, status);

            synchronized (status) {
                // Waits only while the state is exactly 1, meaning updateProgress(-1) has not yet
                // added state 2. The manager's lock stays held during the wait, so no other doSync
                // can start.
                if (status.getState() == 1) {
                    try {
                        status.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return checkProgress;
        }
    }

    /**
     * Runs on the worker looper, so each message's doSync finishes before the next message is
     * handled.
     */
    class SyncHandler extends Handler {

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SYNC_START_DELAY:
                    busy = 1;
                    // Automatic run: arg1 and arg2 become limit and target, and the status is
                    // marked not active.
                    SyncProgress result = doSync(msg.arg1, msg.arg2, false);
                    // A positive retry time clears both queues and reposts a copy of this message
                    // after that many milliseconds, so only the retry stays pending.
                    if (result != null && result.getRetryTime() > 0) {
                        handler.removeMessages(SYNC_START_DELAY);
                        handler.removeMessages(SYNC_IMMEDIATE);
                        this.sendMessageDelayed(Message.obtain(msg), result.getRetryTime());
                    }
                    busy = 0;
                    break;
                case SYNC_IMMEDIATE:
                    busy = 1;
                    // Requested run: marked active, run once, and never rescheduled whatever its
                    // result.
                    doSync(msg.arg1, msg.arg2, true);
                    busy = 0;
                    break;
            }
        }
    }

}
