/*
 * Hosts a ProfileDetailInfoFragment for the user's own card and closes at once, with a toast, when
 * that card's type is "2". While the fragment reports an upload in progress, back and menu
 * navigation ask for confirmation before leaving. A save action with a shake animation appears in
 * the menu when the launching intent asks for it. Another component can set needsSharedCardSync to
 * have a shared-card sync run on the next resume.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatNavigator;
import com.pelrofen.util.SharedCardUtil;
import carddata.PhoneDataMerger;

public class ProfileDetailInfoActivity extends ActionBarActivity {

    /**
     * Created in onCreate only after the card-type check passes. The back and menu handlers read
     * its isUploading flag.
     */
    private ProfileDetailInfoFragment detailFragment = null;

    private TextView saveButton = null;

    private boolean showSaveMenu = false;

    /**
     * Set from outside the activity. onResume consumes it by syncing once and then clearing it.
     */
    public boolean needsSharedCardSync = false;

    @Override
    public void onBackPressed() {
        // While uploading, leaving needs a confirmed dialog. OK calls the superclass directly so
        // this check is skipped, and Cancel only dismisses the dialog.
        if (detailFragment.isUploading) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_title)
                    .setMessage(R.string.cc_base_6_10_uploading_toast)
                    .setNegativeButton(R.string.cancle_button, new CancelClickListener())
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ProfileDetailInfoActivity.super.onBackPressed();
                        }
                    }).create().show();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSaveMenu = getIntent().getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false);
        setContentView(R.layout.activity_profile_detail_info);
        Context context = this;
        // Loads the user's own card so its type can be checked before any UI is built.
        long cardId = Util.getMyCardId(context, false);
        // 企业名片不允许在此编辑
        if ("2".equals(PhoneDataMerger.loadCard(this, cardId).getCardType())) {
            Toast.makeText(this, R.string.cc_base_6_1_style_qi_ye_card_info_warning,
                    Toast.LENGTH_LONG).show();
            // finish followed by return stops setup here, so no fragment is added.
            finish();
            return;
        }
        detailFragment = new ProfileDetailInfoFragment();
        // Intent extras are passed on unchanged as the fragment's arguments.
        detailFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_profile_detail_info_layout,
                detailFragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only runs when the intent extra was true. The action view's TextView is tinted, shaken
        // and wired to saveClickListener.
        if (showSaveMenu) {
            MenuInflater menuInflater = this.getMenuInflater();
            menuInflater.inflate(R.menu.menu_save, menu);
            MenuItem saveItem = menu.findItem(R.id.menu_save);
            View actionView = MenuItemCompat.getActionView(saveItem);
            saveButton = (TextView) actionView.findViewById(R.id.save_background);
            saveButton.setBackgroundColor(getResources().getColor(R.color.color_1da9ff_50));

            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.btn_save_shake);
            saveButton.startAnimation(shakeAnim);

            saveButton.setOnClickListener(saveClickListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result code 5 tells the caller that edits were made when leaving through the up button.
        if (detailFragment.hasChanges() && item.getItemId() == android.R.id.home) {
            setResult(5);
        }
        // During an upload, any menu item is routed to the back confirmation and the event is
        // consumed.
        if (detailFragment.isUploading) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the shake and restores the normal background before opening the chat screen.
            saveButton.clearAnimation();
            saveButton.setBackgroundResource(R.drawable.fafafa_item_background);
            ChatNavigator.open(ProfileDetailInfoActivity.this, true);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A sync requested while the screen was away runs once when it returns, and clearing the
        // flag prevents repeats.
        if (needsSharedCardSync) {
            SharedCardUtil.syncSharedCard(this);
            needsSharedCardSync = false;
        }
    }
}
