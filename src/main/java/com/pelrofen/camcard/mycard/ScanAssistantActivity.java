/*
 * Shows a boss's card details, reached either by scanning a boss QR key or from the my-boss entry.
 * From here the user can accept the assistant role, take the boss's cards or delete the boss.
 * onCreate reads the source type and key, then either queries the server through BossTask or fills
 * the view from the cached BossAndSecInfo. BossTask runs one network Action in the background, and
 * onPostExecute maps the result code to a screen state, a dialog or navigation. The isMyBoss flag
 * drives the delete menu item, while onResume and an EventBus subscriber close the screen once the
 * boss entry is no longer shown.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.util.DownloadUrlUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.data.BossInfo;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.jcard.NameData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.util.VolleyImageManager;
import com.pelrofen.view.RoundRectImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanAssistantActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Read by onPrepareOptionsMenu to show the delete item, so each place that changes it also
     * calls supportInvalidateOptionsMenu.
     */
    private boolean isMyBoss = false;
    /**
    * 标识从何处跳转而来
    * FROM_TYPE_BOSS:从扫描boss名片过来的
    * FROM_TYPE_MY_BOSS:点开menu me中boss展示头像而来的
    */
    private static final int FROM_TYPE_BOSS = 1;
    private static final int FROM_TYPE_MY_BOSS = 2;
    /**
     * Overwritten from the intent in onCreate, and switched to FROM_TYPE_MY_BOSS by
     * showMyBossState, which makes onResume start checking the entrance flag.
     */
    private int fromType = FROM_TYPE_BOSS;
    /**
     * Set from the intent only when fromType is FROM_TYPE_BOSS. In the my-boss path it stays null,
     * and any query there runs with a null key.
     */
    String bossKey = null;

    /**
     * ACCEPT and DELETE trigger queryBossAndSecInfo after a successful result, while QUERY never
     * does.
     */
    enum Action {
        ACTION_ACCEPT,
        ACTION_DELETE,
        ACTION_QUERY
    }

    // keys
    public static final String EXTRA_FROM_TYPE = "EXTRA_FROM_TYPE";
    public static final String EXTRA_BOSS_KEY = "EXTRA_BOSS_KEY";


    /**
     * The result is an Integer code: -999 with no network, 0 on success, or otherwise the server's
     * ret or the exception's error code. Each call needs a new instance, because an AsyncTask
     * executes only once.
     */
    class BossTask extends AsyncTask {
        final ScanAssistantActivity activity = ScanAssistantActivity.this;
        private Context context = null;
        private String bossKey = null;
        private Action action = null;
        private ProgressDialog2 progressDialog = null;
        private BossInfo bossInfo = null;

        public BossTask(Context context, Action action, String bossKey) {
            super();
            this.context = context;
            this.action = action;
            this.bossKey = bossKey;
            // The dialog is built here on the creating thread and shown in onPreExecute, before
            // doInBackground starts.
            progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // -999 is returned before any request when offline, so onPostExecute can show the
            // network error toast.
            int ret = -999;
            if (!Util.isNetworkAvailable(context)) {
                return ret;
            }
            ret = 0;
            if (action == Action.ACTION_ACCEPT) {
                Stoken authToken = (Stoken) CardServiceApi.submitQrCode(bossKey);
                ret = authToken.ret;
            } else if (action == Action.ACTION_DELETE) {
                Stoken authToken = (Stoken) CardServiceApi.deleteContact(1, bossKey);
                ret = authToken.ret;
            } else if (action == Action.ACTION_QUERY) {
                try {
                    // bossInfo is kept on the task so that onPostExecute can pass it to
                    // onBossInfoLoaded. On TianShuException it stays null and the error code
                    // becomes the result.
                    bossInfo = TianShuAPI.queryBossInfo(bossKey, AppUrls.getBaseUrl());
                    ret = bossInfo.ret;
                } catch (TianShuException e) {
                    ret = e.getErrorCode();
                    e.printStackTrace();
                }
            }
            // Still on the background thread, and only after a successful accept or delete: a
            // failed call or any query skips this step.
            if (ret == 0 && action != Action.ACTION_QUERY) {
                CloudUtil.queryBossAndSecInfo(context);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground always returns an Integer, so this unboxing cast holds.
            int ret = (Integer) o;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A code of 0 is handled per action. The codes below apply to every action, and any
            // unlisted code reaches the last branch: a query failure shows a dialog using
            // ScanAssistantFinishListener, while other actions only toast.
            if (ret == 0) {
                if (action == Action.ACTION_ACCEPT) {
                    // set flag to tell Main page we has taken boss cards
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ScanAssistantActivity.this);
                    // The flag is written only when absent, so any existing value, true or false,
                    // is left alone on later accepts.
                    if (!sp.contains("KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR")) {
                        AppUtils.putBooleanPref(sp, "KEY_TAKE_BOSS_CARDS_SHOW_RED_STAR", true);
                    }

                    // Accepting does not finish this activity; it opens MainActivity with two
                    // extras for the take-boss-cards flow.
                    Intent intent = new Intent(ScanAssistantActivity.this, MainActivity.class);
                    intent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true);
                    intent.putExtra("accept_go_to_cardholder", true);
                    startActivity(intent);
                } else if (action == Action.ACTION_DELETE) {
                    finish();
                } else if (action == Action.ACTION_QUERY) {
                    onBossInfoLoaded(bossInfo);
                }
            } else if (ret == -999) {
                Toast.makeText(context, R.string.c_web_page_eror, Toast.LENGTH_SHORT).show();
            } else if (ret == 201) {
                // Codes 201 and 203 show the generic take-boss error and 202 the self error. Each
                // of them resets the screen to the not-my-boss state.
                showTakeBossError(false);
            } else if (ret == 202) { // 老板为自己
                showTakeBossError(true);
            } else if (ret == 203) {
                showTakeBossError(false);
            } else if (ret == 204) { // 二维码过期
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.cc_me_1_2_take_boss_cards_error_title));
                builder.setMessage(R.string.cc_boss_qr_code_expired);
                AppUtils.showDialogPositive(builder, R.string.ok_button, new ScanAssistantBackListener(this));
            } else {
                if (action == Action.ACTION_QUERY) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.cc_me_1_2_take_boss_cards_error_title));
                    builder.setMessage(R.string.cc_query_boss_info_failed);
                    AppUtils.showDialogPositive(builder, R.string.ok_button, new ScanAssistantFinishListener(this));
                } else {
                    Toast.makeText(context, R.string.c_msg_groupchat_msg_action_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Sets the scanned-boss state: delete item hidden, accept button shown and take-card button
     * hidden. fromType is left unchanged.
     */
    private void showBossState() {
        isMyBoss = false;
        supportInvalidateOptionsMenu();
        acceptButton.setVisibility(View.VISIBLE);
        takeCardButton.setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.cc_me_1_2_boss);
    }

    private void showMyBossState() {
        // Changing fromType here makes a screen opened by scanning obey the onResume entrance
        // check once the user is the secretary.
        fromType = FROM_TYPE_MY_BOSS;
        isMyBoss = true;
        supportInvalidateOptionsMenu();
        takeCardButton.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.cc_me_1_2_my_boss);
    }

    /**
     * Applies the same reset as showBossState and adds an error dialog; isSelf picks the message
     * for a scanned boss who is the user.
     */
    private void showTakeBossError(boolean isSelf) {
        isMyBoss = false;
        supportInvalidateOptionsMenu();
        acceptButton.setVisibility(View.VISIBLE);
        takeCardButton.setVisibility(View.GONE);
        String errorMessage = isSelf ? getString(R.string.cc_me_1_2_fail_to_accept_myself_to_sec)
                : getString(R.string.cc_me_1_2_take_boss_cards_error_text);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.cc_me_1_2_boss);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cc_me_1_2_take_boss_cards_error_title));
        builder.setMessage(errorMessage);
        // The dialog's button has no listener, so dismissing it keeps the screen open.
        AppUtils.showDialogPositive(builder, R.string.ok_button, null);
    }

    /**
     * showBossInfo sets this to the name, or to the account when the name is empty.
     */
    private String displayName = null;
    /**
     * Taken from the first boss in the cached BossAndSecInfo in the my-boss and secretary paths.
     */
    String bossUserId = null;
    private RoundRectImageView avatarView = null;
    private TextView nameView = null;
    private TextView accountView = null;
    private Button acceptButton = null;
    private Button takeCardButton = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_scan_boss_result);

        Intent startupIntent = getIntent();
        // An unknown type reaches the final else below and finishes the activity before EventBus
        // registration.
        fromType = startupIntent.getIntExtra(EXTRA_FROM_TYPE, FROM_TYPE_BOSS);
        if (fromType == FROM_TYPE_BOSS) {
            bossKey = startupIntent.getStringExtra(EXTRA_BOSS_KEY);
        }

        avatarView = (RoundRectImageView) findViewById(R.id.img_card_view_avatar);
        nameView = (TextView) findViewById(R.id.tv_card_view_name);
        accountView = (TextView) findViewById(R.id.tv_card_view_account);
        acceptButton = (Button) findViewById(R.id.btn_accept_assistant);
        acceptButton.setOnClickListener(this);
        takeCardButton = (Button) findViewById(R.id.btn_take_boss_card);
        takeCardButton.setOnClickListener(this);
        if (fromType == FROM_TYPE_BOSS) {
            // In the scanned path the views are filled only after the query returns, through
            // onPostExecute and onBossInfoLoaded.
            new BossTask(this, Action.ACTION_QUERY, bossKey).execute();
        } else if (fromType == FROM_TYPE_MY_BOSS) {
            // The my-boss path tries the cache first and queries the server, with a null key, only
            // when there is no cached first boss.
            BossAndSecInfo bossAndSec = CloudUtil.getCachedBossAndSecInfo(this);
            if (bossAndSec != null && bossAndSec.getBosses() != null && bossAndSec.getBosses().length > 0
                    && bossAndSec.getBosses()[0] != null) {
                BossAndSecInfo.Content boss = bossAndSec.getBosses()[0];
                if (boss != null) {
                    bossUserId = boss.user_id;
                    NameData[] names = boss.name;
                    // Falls back to an empty name, which makes showBossInfo display the account
                    // instead.
                    String name = (names != null && names.length > 0 && names[0] != null) ?
                            names[0].getForamtedName() : "";
                    showBossInfo(name, boss.account, boss.largeavatar);
                    showMyBossState();
                }

            } else {
                new BossTask(this, Action.ACTION_QUERY, null).execute();
            }
        } else {
            // Returning here skips the EventBus registration below.
            finish();
            return;
        }
        // From here until onDestroy, handleMessage receives SecretaryNotifyMessage events on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(SecretaryNotifyMessage message) {
        // stop showing the "my boss card" entrance view
        if (message.isBoss() && message.isDelete()) {
            // This only clears the stored flag; the screen itself closes in onResume when fromType
            // is not FROM_TYPE_BOSS.
            CloudUtil.saveBossCardsViewShow(ScanAssistantActivity.this, false);
        }
    }

    private void onBossInfoLoaded(BossInfo bossInfo) {
        // A null info or a non-zero ret shows the network error toast and closes the screen.
        if (bossInfo != null && bossInfo.ret == 0) {
            showBossInfo(bossInfo.getName(), bossInfo.getAccount(), bossInfo.getLargeavatar());
            String myUserId = ((BcrApplication) getApplicationContext()).getUserId(this);
            // The checks run in this order: boss is the user gives the self error; no secretary
            // yet offers accept unless a boss is cached; not logged in offers accept; secretary is
            // the user gives the my-boss state; any other secretary gives the generic error.
            if (TextUtils.equals(bossInfo.getBossUserId(), myUserId)) {
                showTakeBossError(true);
            } else {
                String secUserId = bossInfo.getSecUserId();
                if (TextUtils.isEmpty(secUserId)) {
                    BossAndSecInfo bossAndSec = CloudUtil.getCachedBossAndSecInfo(this);
                    // Any cached boss blocks accepting a boss that has no secretary, and the
                    // generic error shows instead, while bossUserId still records the cached first
                    // boss.
                    boolean hasBoss = (bossAndSec != null && bossAndSec.getBosses() != null && bossAndSec.getBosses().length > 0);
                    if (hasBoss) {
                        this.bossUserId = bossAndSec.getBosses()[0].user_id;
                    }
                    if (hasBoss) {
                        showTakeBossError(false);
                    } else {
                        showBossState();
                    }
                } else if (Util.isNotLoggedIn(this)) {
                    showBossState();
                } else if (TextUtils.equals(secUserId, TianShuAPI.getUserInfo().getUserID())) {
                    // I am boss's secretary
                    BossAndSecInfo bossAndSec = CloudUtil.getCachedBossAndSecInfo(this);
                    if (bossAndSec != null && bossAndSec.getBosses() != null && bossAndSec.getBosses().length > 0) {
                        this.bossUserId = bossAndSec.getBosses()[0].user_id;
                    }
                    showMyBossState();
                } else {
                    showTakeBossError(false);
                }
            }
        } else {
            Toast.makeText(this, R.string.c_web_page_eror, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showBossInfo(String name, String account, String imageUrl) {
        // Exactly one of the two text views is visible. With the name "Ann" the name view shows
        // it; with an empty name the account view shows the account, even if that is empty too.
        if (!TextUtils.isEmpty(name)) {
            this.displayName = name;
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
            accountView.setVisibility(View.GONE);
        } else {
            this.displayName = account;
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(account);
            nameView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // A non-empty avatar path is turned into a download URL first, and noavatar serves as
            // both the placeholder and the error image.
            imageUrl = DownloadUrlUtil.getDownloadUrl(this, imageUrl);
            VolleyImageManager avatarManager = VolleyImageManager.getInstance(this);
            avatarManager.loadImage(avatarView, imageUrl, R.drawable.noavatar, R.drawable.noavatar);
        } else {
            avatarView.setImageResource(R.drawable.noavatar);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept_assistant) {
            // Accepting goes through PreOperationDialogFragment, set to require only login and not
            // to auto-load the user's card, with ScanAssistantAcceptCallback handed to it.
            PreOperationDialogFragment dialogFragment = PreOperationDialogFragment
                    .newInstance(new ScanAssistantAcceptCallback(ScanAssistantActivity.this));
            dialogFragment.setAutoLoadMyCard(false);
            dialogFragment.setOnlyNeedLogin(true);
            dialogFragment.show(getSupportFragmentManager(), "ScanAssistantActivity");
        } else if (id == R.id.btn_take_boss_card) {
            Intent intent = AppUtils.intentWithBooleanExtra(ScanAssistantActivity.this,
                    BcrCaptureActivity.class, "EXTRA_SHOW_SWITCHER", false);
            intent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true);
            startActivity(intent);
            // The event time is passed in seconds; for example, 5,000 ms becomes 5.
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis()/1000, 110043, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_delete_boss, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem delMenuItem = menu.findItem(R.id.menu_delete_boss);
        // showBossState, showMyBossState and showTakeBossError invalidate the menu, so this reruns
        // whenever isMyBoss changes.
        delMenuItem.setVisible(isMyBoss);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete_boss) {
            String bossName = displayName;
            // The network is checked before confirming, so offline users get the toast and no
            // dialog. DeleteDialogListener handles the delete button, and cancel has no listener.
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_web_page_eror, Toast.LENGTH_SHORT).show();
                return true;
            }
            AlertDialog.Builder builder = AppUtils.createAlertBuilder(this,
                    R.string.cc_me_1_2_delete_boss_title);
            builder.setMessage(getString(R.string.cc_me_1_2_delete_boss_message));

            AppUtils.showDialogTwoButtons(builder, R.string.c_im_groupmember_delete, new DeleteDialogListener(this),
                    R.string.cancel_button, null);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leave when the boss card entrance is no longer shown.
        if (fromType != FROM_TYPE_BOSS && !CloudUtil.isBossCardsViewShown(this)) {
            finish();
        }
    }
}
