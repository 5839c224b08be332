/*
 * Presents a full-height bottom sheet that embeds a CardStyleShareView built from shareData and
 * acting as that view's ShareCallback. The view reports readiness through onReady and failure
 * through onFailure. The save button logs the click, asks the view to share only once it is ready,
 * and always dismisses. Dismissal hides the view's progress and posts CardEditEvent(true), which
 * CardStyleListActivity handles by finishing.
 */
package com.pelrofen.cardedit;

import callback.ShareCallback;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.cardedit.view.CardStyleShareView;
import com.pelrofen.logagent.LogAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import logging.AppLog;

public class CardStyleShareDialog extends BottomSheetDialog implements ShareCallback
{
    private TextView saveButton;
    private RelativeLayout shareContainer;
    private Activity activity;
    private CardStyleShareView shareView;
    private String shareData;
    /**
     * This stays false until onReady, so pressing save earlier just closes the sheet.
     */
    private boolean shareReady = false;

    public CardStyleShareDialog(@NonNull Activity activity, String shareData)
    {
        super(activity, R.style.AppBottomSheetDialogThemeWhite);
        this.activity = activity;
        this.shareData = shareData;
    }

    private void initViews()
    {
        this.shareContainer = findViewById(R.id.view_card_style_share);
        this.saveButton = findViewById(R.id.tv_card_style_dialog_save);
        // This dialog is passed as the view's callback and receives onReady and onFailure.
        this.shareView = new CardStyleShareView(this.activity, this.shareData, this, true, true);
        this.shareContainer.addView(this.shareView);
        this.saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                LogAgent.action("OS_Card_style", "click_save_to_album", null);
                if (shareView != null && shareReady) {
                    shareView.canShare();
                }
                // Dismiss runs right after canShare, whether or not sharing was started.
                dismiss();
            }
        });
    }

    @Override
    public final void onReady()
    {
        this.shareReady = true;
    }

    @Override
    public final void onFailure()
    {
        // A failure closes the sheet through dismiss, which runs the dismiss listener set in
        // onCreate.
        this.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_style_share);
        // The sheet fills the window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try
        {
            // The sheet is found through the Material design_bottom_sheet id that
            // BottomSheetDialog uses for its content frame.
            BottomSheetBehavior from = BottomSheetBehavior.from((FrameLayout) findViewById(com.google.android.material.R.id.design_bottom_sheet));
            // The sheet opens fully instead of peeking.
            from.setState(BottomSheetBehavior.STATE_EXPANDED);
            initViews();
            // The dismiss listener is set only when the steps before it succeed. If they throw,
            // initViews and this listener are skipped.
            setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public final void onDismiss(DialogInterface dialogInterface)
                {
                    CardStyleShareDialog.this.shareView.hideProgress();
                    EventBus.getDefault().post(new CardEditEvent(true));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<Integer, String> codeMessages = Util.codeMessages;
            AppLog.e("CardStyleShareDialog", e.toString());
        }
    }
}
