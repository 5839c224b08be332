/*
 * Shows the signed-in user's secretary setup: a non-VIP prompt, a QR code for inviting a
 * secretary, or the current secretary's avatar and name with remove and set buttons. Every redraw
 * goes through refreshViews, which reads the cached BossAndSecInfo and hands it to bindSecretary.
 * Package-level callback and listener classes call back in through the static helpers at the
 * bottom, which reach the private methods and fields. EventBus is registered only between onResume
 * and onPause, so account and secretary events redraw the screen only while it is in the
 * foreground.
 */
package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.data.BossQrKey;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.NameData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.util.MultiFileDownloader;
import com.pelrofen.view.RoundRectImageView;

import app.imageloader.ImageLoader2;
import app.imageloader.RequestBuilder;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentScanCardActivity extends ActionBarActivity {
    private FrameLayout vipFrameLayout;
    private LinearLayout noVipLayout;
    private VipAccountManager advancedAccountManager;
    BossAndSecManager secretaryManager;
    BossAndSecInfo.Content currentSecretary;
    LinearLayout noSecretaryContainer;
    LinearLayout vipSecretaryContainer;
    ImageView qrCodeImage;
    private RoundRectImageView secretaryHeader;
    private TextView secretaryName;
    Button removeSecretaryButton;
    Button setSecretaryButton;
    /**
     * Guards fetchBossInfo so it is requested at most once per activity instance, however many
     * times bindSecretary runs.
     */
    private boolean secretaryRequested = false;
    Handler handler = new AgentScanHandler(this);
    private View.OnClickListener clickListener = new AgentScanClickListener(this);

    /**
     * Asks the manager for a QR key; the callback hands the result to showQrKey through
     * reloadQrKey or showQrKey.
     */
    private void fetchSecretary() {
        secretaryManager.fetchQrKey(new AgentQrKeyCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_scan_card);
        advancedAccountManager = VipAccountManager.getInstance(getApplication());
        secretaryManager = BossAndSecManager.getInstance(this);
        noSecretaryContainer = (LinearLayout) findViewById(R.id.no_secretary_container);
        vipSecretaryContainer = (LinearLayout) findViewById(R.id.vip_secretary_container);
        qrCodeImage = (ImageView) findViewById(R.id.qr_code_image);
        secretaryHeader = (RoundRectImageView) findViewById(R.id.secretary_header);
        secretaryName = (TextView) findViewById(R.id.secretary_name);
        removeSecretaryButton = (Button) findViewById(R.id.remove_secretary);
        vipFrameLayout = (FrameLayout) findViewById(R.id.is_vip_FrameLayout);
        noVipLayout = (LinearLayout) findViewById(R.id.no_vip_LinearLayout);
        setSecretaryButton = (Button) findViewById(R.id.set_my_secretary_Button);
        // Both buttons share one click listener, which has to tell them apart by view.
        removeSecretaryButton.setOnClickListener(clickListener);
        setSecretaryButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume so subscriber methods are not called while the
        // activity is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is drawn first, then events are subscribed, so an event arriving now redraws
        // over a screen that is already filled in.
        refreshViews();
        EventBus.getDefault().register(this);

    }

    private void refreshViews() {
        // Both inner containers are hidden first so that bindSecretary makes exactly one of them
        // visible again.
        noSecretaryContainer.setVisibility(View.GONE);
        vipSecretaryContainer.setVisibility(View.GONE);
        BossAndSecInfo cached = secretaryManager.loadCachedInfo(this);
        // The non-VIP layout appears only when the account is not advanced and the cache has no
        // usable first secretary. For example, an advanced account with an empty cache still gets
        // the VIP frame and then the empty-secretary container from bindSecretary.
        if (!advancedAccountManager.isAdvancedAccount() && (cached == null || cached.getSecretarys() == null || cached.getSecretarys().length <= 0 || cached.getSecretarys()[0] == null)) {
            LogAgent.pageView("SecretScan", LogAgent.json().add("type", "0").get());
            noVipLayout.setVisibility(View.VISIBLE);
            vipFrameLayout.setVisibility(View.GONE);
        } else {
            noVipLayout.setVisibility(View.GONE);
            vipFrameLayout.setVisibility(View.VISIBLE);
            bindSecretary(secretaryManager.loadCachedInfo(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void updateSecretary(VipOrAdvancedAccountInfo vipOrAdvancedAccountInfo){
        // A null event is ignored; any non-null account info triggers a full redraw from cache.
        if (vipOrAdvancedAccountInfo != null){
            refreshViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void updateUI(SecretaryNotifyMessage secretaryNotifyMessage){
        if (secretaryNotifyMessage != null){
            refreshViews();
        }

    }

    /**
     * Only the first entry of the secretary array is used. An empty, null or null-first array
     * counts as no secretary. In that case the QR key is fetched only when the network is
     * available; otherwise a toast is shown.
     */
    private void bindSecretary(BossAndSecInfo cached) {
        if (cached == null || cached.getSecretarys() == null ||
                cached.getSecretarys().length <= 0 || cached.getSecretarys()[0] == null) {
            LogAgent.pageView("SecretScan", LogAgent.json().add("type", "1").get());
            noSecretaryContainer.setVisibility(View.VISIBLE);
            if (Util.isNetworkAvailable(this)) {
                fetchSecretary();
            } else {
                Util.showToast(this, R.string.c_global_toast_network_error, false);

            }
        } else {
            LogAgent.pageView("SecretScan", LogAgent.json().add("type", "2").get());
            vipSecretaryContainer.setVisibility(View.VISIBLE);

            BossAndSecInfo.Content secretary = cached.getSecretarys()[0];
            currentSecretary = secretary;
            // An empty avatar URL skips the loader and shows the default user drawable. The same
            // drawable is also the loader's placeholder and error image.
            if (!TextUtils.isEmpty(secretary.largeavatar)) {
                MultiFileDownloader source = new MultiFileDownloader(this, secretary.largeavatar, null);
                RequestBuilder builder = ImageLoader2.newRequest();
                builder.setSource(source);
                builder.setPlaceholderResId(R.drawable.user);
                builder.setErrorResId(R.drawable.user);
                builder.into(secretaryHeader);
            } else {
                secretaryHeader.setImageResource(R.drawable.user);
            }
            NameData[] names = secretary.name;
            // Prefers the formatted first name and falls back to the account string when no usable
            // name entry exists.
            if (names != null && names.length > 0 && names[0] != null) {
                secretaryName.setText(names[0].getForamtedName());
            } else {
                secretaryName.setText(secretary.account);
            }
        }

        // Runs after either branch, so boss info is requested on the first bind whether or not a
        // secretary exists.
        if (!secretaryRequested) {
            secretaryRequested = true;
            secretaryManager.fetchBossInfo(new BossInfoCallback(this));
        }
    }

    private void showDeleteDialog(String secretaryid) {
        // The confirm dialog appears only when the network is available; the confirm button's
        // listener receives the secretary id.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, R.string.c_web_page_eror, false);
        } else {
            AppUtils.showDialogTwoButtons(AppUtils
                    .createAlertBuilderWithMessage(this, R.string.cc_me_1_2_delete_sec_title,
                            R.string.cc_me_1_2_delete_sec_message),
                    R.string.c_im_groupmember_delete, new AgentConfirmListener(this, secretaryid),
                    R.string.cancel_button, null);
        }
    }

    /**
     * Static bridges like this one let the package's callback classes reach the private methods
     * and fields of a given activity instance.
     */
    static void showSecretaryInfo(AgentScanCardActivity activity, BossAndSecInfo info) {
        activity.bindSecretary(info);
    }

    static void requestRemoveSecretary(AgentScanCardActivity activity, String secretaryId) {
        activity.showDeleteDialog(secretaryId);
    }

    static void removeSecretary(AgentScanCardActivity activity, String secretaryId) {
        // Passes the secretary id and a task callback to the manager's loadSecretaryInfo; the
        // result comes back through that callback.
        activity.secretaryManager.loadSecretaryInfo(secretaryId, new AgentScanTaskCallback(activity));
    }

    static void reloadQrKey(AgentScanCardActivity activity) {
        activity.secretaryManager.fetchQrKey(new AgentQrKeyCallback(activity));
    }

    static void showQrKey(AgentScanCardActivity activity, BossQrKey key) {
        // Cleared before either branch, so once a QR key response arrives no secretary is held as
        // current.
        activity.currentSecretary = null;
        if (key != null && !TextUtils.isEmpty(key.qrcode)) {
            // The scanned payload is the URL prefix from ColorResolver followed by the key's
            // qrcode string.
            Bitmap bitmap = QREngine.encodeToBitmap(ColorResolver.getQrCodeUrlPrefix() + key.qrcode);
            activity.qrCodeImage.setImageBitmap(bitmap);
        } else if (!activity.isFinishing()) {
            // no usable QR key: tell the user the request failed
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(R.string.cc_me_1_2_take_boss_cards_error_title);
            builder.setMessage(R.string.cc_query_boss_qr_key_failed);
            builder.setCancelable(false);
            AppUtils.showDialogPositive(builder, R.string.ok_button, new AgentCloseListener(activity));
        }
    }

    static void hideSecretaryViews(AgentScanCardActivity activity) {
        activity.noSecretaryContainer.setVisibility(View.GONE);
        activity.vipSecretaryContainer.setVisibility(View.GONE);
    }
}
