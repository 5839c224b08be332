/*
 * Shows a bottom sheet that promotes a premium trial for the feature picked by type. onCreate
 * reads the VIP state, fills the window, expands the sheet and calls initViews. initViews chooses
 * the content and the log labels: type 3 shows the premium layout, and the other types show the
 * function layout with a feature image and text. Both try buttons share one
 * VipFunctionClickListener, while closing and dismissing go to FunctionCloseListener and
 * FunctionDismissListener. While attached, the dialog is registered on the default EventBus, and
 * each CCOperationPlatformConfigData event recomputes isVip and the try button's text.
 */
package com.pelrofen.advancedaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrofen.BCRLite.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R.drawable;
import com.pelrofen.camcard.R.id;
import com.pelrofen.camcard.R.layout;
import com.pelrofen.camcard.R.string;
import com.pelrofen.camcard.R.style;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipFunctionDialog extends BottomSheetDialog {

    private static final String TAG = "VipFunctionDialog";
    Activity activity;
    private RelativeLayout premiumLayout;
    private RelativeLayout functionLayout;
    private TextView startTryFreeText;
    private TextView tryFreeText;
    private TextView functionText;
    private ImageView functionImage;
    private ImageView closeImage;
    private int type;
    String logPage;
    String logAction;
    String logSource;

    boolean isVip = false;
    boolean dismissOnTouch = true;

    private View.OnClickListener tryFreeClickListener =new VipFunctionClickListener(this);

    public VipFunctionDialog(@NonNull Activity context, int type) {
        super(context, R.style.AppBottomSheetDialogThemeWhite);
        this.activity = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_function);

        // This value is read again in onAttachedToWindow, which overwrites it.
        isVip = VipAccountManager.getInstance(activity).isVip();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        try {
            // design_bottom_sheet is the Material id of the sheet container inside
            // BottomSheetDialog; expanding it shows the whole sheet at once. Any exception from
            // this lookup or from initViews is printed and logged, not rethrown, and a failed
            // lookup skips initViews.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((FrameLayout) findViewById(R.id.design_bottom_sheet));
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            Util.error(TAG, e.toString());
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow. EventBus throws if the same
        // subscriber is registered twice, so registering must happen only on attach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isVip = VipAccountManager.getInstance(activity).isVip();
        EventBus.getDefault().register(this);
        // During show, onCreate runs before the window is attached, so tryFreeText has already
        // been set by initViews.
        tryFreeText.setText(isVip ? R.string.c_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CCOperationPlatformConfigData data) {
        // Treats a null event or a null open_screen_config as VIP, which shows c_msg_view. An
        // event that carries a config makes isVip false and shows the try-free text.
        isVip = data == null || data.open_screen_config == null;
        tryFreeText.setText(isVip ? R.string.c_msg_view : R.string.cc_base_5_7_vip_guide_try_free);
    }

    private void initViews() {
        premiumLayout = findViewById(R.id.rl_vip_premium);
        functionLayout = findViewById(R.id.rl_vip_function_layout);
        startTryFreeText = findViewById(R.id.tv_vip_start_try_free);
        tryFreeText = findViewById(R.id.tv_vip_try_free);
        functionText = findViewById(R.id.tv_vip_function);
        functionImage = findViewById(R.id.iv_vip_function);
        closeImage = findViewById(R.id.iv_vip_function_close);

        // Type 3 also traces show_3day_free_trail when the dialog is built.
        if (type == 3) {
            logPage = "CardSavedOS";
            logAction = "click_start_try_free";
            functionLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
            logSource = "cardsave_trial";
            LogAgent.trace(logPage, "show_3day_free_trail", null);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.GONE);
            // Case 1 has no break and runs on into default, which only breaks. Among the function
            // types, only type 1 traces show_try_free. A type outside 0 to 3 shows the function
            // layout as the layout file defines it and leaves the three log fields null.
            switch (type) {
                case 0:
                    logPage = "OS_CCBatchOperation";
                    logAction = "click_export_try_free";
                    functionImage.setImageResource(R.drawable.img_vip_function_export);
                    functionText.setText(R.string.cc_base_5_7_vip_function_hint_export);
                    logSource = "cbo_explort";
                    break;
                case 2:
                    logPage = "OS_Me";
                    logAction = "click_backup_try_free";
                    functionImage.setImageResource(R.drawable.img_vip_function_contact);
                    functionText.setText(R.string.cc_base_5_7_vip_function_hint_backup);
                    logSource = "me_backupcntacts";
                    break;
                case 1:
                    logPage = "CCCloudSync";
                    logAction = "click_sync_try_free";
                    functionImage.setImageResource(R.drawable.img_vip_function_sync);
                    functionText.setText(R.string.cc_base_5_7_vip_function_hint_sync);
                    logSource = "cloudsync";
                    LogAgent.trace(logPage, "show_try_free", null);
                default:
                    break;
            }
        }

        tryFreeText.setOnClickListener(tryFreeClickListener);
        startTryFreeText.setOnClickListener(tryFreeClickListener);
        closeImage.setOnClickListener(new FunctionCloseListener(this));

        // The dismiss listener is set only here, so it is missing if initViews did not run.
        setOnDismissListener(new FunctionDismissListener(this));

    }
}
