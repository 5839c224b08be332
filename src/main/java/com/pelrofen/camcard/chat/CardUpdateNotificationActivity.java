/*
 * Settings screen for card-update notifications: a switch that shows or hides two rows, which act
 * as a pair of radio choices. The choice is an int (0 or 1 for the selected row, 2 when the switch
 * is off) stored per user in the default SharedPreferences. The state is loaded and drawn in
 * onCreate, edited in memory by the switch and the row clicks, and written back only in onPause.
 */
package com.pelrofen.camcard.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

import app.util.AppUtils;

public class CardUpdateNotificationActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchCompat switchButton;
    private LinearLayout contentLayout;
    private RelativeLayout haveMyCardLayout, exchangedWithMeLayout;
    private ImageView haveMyCardIcon, exchangedWithMeIcon;
    
    /**
     * Stays true until onCreate has applied the stored state, so the listener call triggered there
     * by setChecked(true) does not replace a stored 1 with 0.
     */
    private boolean initialized = true;
    
    private String uid;
    
    /**
     * 更新状态
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_card_update_notification);
        uid = com.pelrofen.camcard.chat.image.ChatHelper.getUserId();
        switchButton = (SwitchCompat) findViewById(R.id.btn_switch);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_display);
        haveMyCardLayout = (RelativeLayout) findViewById(R.id.rl_have_my_card);
        exchangedWithMeLayout = (RelativeLayout) findViewById(R.id.rl_exchanged_with_me);
        haveMyCardIcon = (ImageView) findViewById(R.id.iv_has_my_card);
        exchangedWithMeIcon = (ImageView) findViewById(R.id.iv_echanged_with_me);
        switchButton.setOnCheckedChangeListener(this);
        haveMyCardLayout.setOnClickListener(this);
        exchangedWithMeLayout.setOnClickListener(this);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is the fixed prefix followed by the user id, so each account keeps its own
        // choice. An absent key reads as 0, so the switch is on with the first row selected.
        state = settings.getInt(AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(uid).toString(), 0);
        if(state == 2) {
            //关闭
            initialized = false;
            contentLayout.setVisibility(View.GONE);
        } else {
            //打开
            contentLayout.setVisibility(View.VISIBLE);
            // This fires onCheckedChanged while initialized is still true, so a stored 1 survives;
            // clearing the flag only on the next line is what keeps it.
            switchButton.setChecked(true);
            initialized = false;
            if(state == 0) {
                haveMyCardIcon.setImageResource(R.drawable.radioon);
                exchangedWithMeIcon.setImageResource(R.drawable.radiooff);
            } else if(state == 1) {
                haveMyCardIcon.setImageResource(R.drawable.radiooff);
                exchangedWithMeIcon.setImageResource(R.drawable.radioon);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked) {
            // Once setup is done, switching on always starts from the first row (state 0), not
            // from the row chosen before switching off.
            if(!initialized) {
                contentLayout.setVisibility(View.VISIBLE);
                haveMyCardIcon.setImageResource(R.drawable.radioon);
                exchangedWithMeIcon.setImageResource(R.drawable.radiooff);
                state = 0;
            }
        } else {
            // Switching off sets state 2 without touching the row icons; they are redrawn when the
            // switch goes on again.
            contentLayout.setVisibility(View.GONE);
            state = 2;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_have_my_card:
                haveMyCardIcon.setImageResource(R.drawable.radioon);
                exchangedWithMeIcon.setImageResource(R.drawable.radiooff);
                state = 0;
                break;
            case R.id.rl_exchanged_with_me:
                haveMyCardIcon.setImageResource(R.drawable.radiooff);
                exchangedWithMeIcon.setImageResource(R.drawable.radioon);
                state = 1;
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the choice is stored before the activity goes to the
        // background; edits made before this point exist only in the field.
        settings.edit().putInt(AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(uid).toString(), state).commit();
        ChatMediaUtils.logInfo("CardUpdateNotificationActivity", " --- uid = " + uid);
    }
}
