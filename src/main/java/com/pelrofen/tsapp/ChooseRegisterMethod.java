/*
 * Lets the user choose how to register: capture a new card, register with an existing card, or
 * register an account directly. Each path ends by starting RegisterAccountActivity with a method
 * code, and a card id where one is known, then finishing this activity. When the system camera is
 * used, the chosen file path is kept in photoPath, saved across instance state, and read back when
 * request 12 returns. onCreate records how many contacts the current group has. On each later
 * onStart, the group's cards are re-queried, and a higher count opens registration with the newest
 * card.
 */
package com.pelrofen.tsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrMainActivity;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;

public class ChooseRegisterMethod extends Activity implements View.OnClickListener{
    /**
     * Path the system camera was told to write to, or null when the in-app capture screen was
     * used; it is saved under "mImageFilePath" so request 12 can still find it after the activity
     * is recreated.
     */
    String photoPath;
    /**
     * True only from onCreate until the onStart that directly follows it, so that first onStart
     * skips the new-card check.
     */
    private boolean resumedFromCreate = false;
    /**
     * Contacts linked to the current group when the activity was created; it stays 0 when the
     * group id is not positive or the query returns null.
     */
    private int contactCount = 0;
    
    /**
     * Passes method 3 when called from onStart after a new card appeared in the group, and 1 when
     * the user picked an existing card; the card id goes along in both cases.
     */
    private void openRegisterAccount(long cardId, boolean registered){
        Intent intent = new Intent(this, RegisterAccountActivity.class);
        intent.putExtra("RegisterAccountActivity.registerMethod",
                registered ? 3
                : 1);
        intent.putExtra("RegisterAccountActivity.registerCardId", cardId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.BTN_CAPTURE) {
            // Overwrites any earlier path, with null when the in-app capture screen is used
            // instead of the system camera.
            photoPath = startCapture();
            LogAgent2.log(1139);
        } else if (id == ViewIds.BTN_REGISTER_WITH_CARD) {
            boolean opened = false;
            long cardId = CardUtils.getCardId(this);
            // Only a positive stored card id is looked up; otherwise the tip dialog below is
            // shown.
            if (cardId > 0) {
                Uri cardUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId);
                Cursor c = getContentResolver().query(
                        cardUri,
                        new String[] { "sync_state" }, 
                        null, null, null
                        );
                if (c != null && c.moveToFirst()) {
                    int state = c.getInt(0);
                    // Any sync_state except 2 lets the card be used; a state of 2, a null cursor
                    // or a missing row all fall through to the dialog.
                    if (state != 2) {
                        opened = true;
                        CardUtils.setCardId(this, cardId);
                        openRegisterAccount(cardId, false);
                    }
                }
                if (c != null) {
                    c.close();
                }
            }
            if (!opened) {
                // No usable card was found, so the user is asked; the positive button is handled
                // by RegisterDialogClickListener with this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringIds.STRING_TITLE_TIP);
                builder.setMessage(StringIds.STRING_MSG_REGISTER_WITH_CARD);
                builder.setNegativeButton(StringIds.STRING_NO, null);
                builder.setPositiveButton(StringIds.STRING_YES, new RegisterDialogClickListener(this));
                builder.create().show();
            }
            LogAgent2.log(1141);
        } else if (id == ViewIds.BTN_REGISTER_ACCOUNT) {
            // Direct account registration uses method 2 and carries no card id.
            Intent intent = new Intent(this, RegisterAccountActivity.class);
            intent.putExtra("RegisterAccountActivity.registerMethod",
                    2);
            startActivity(intent);
            finish();
            LogAgent2.log(1140);
        }
    }
    
    /**
     * @return photo path or null for default camera
     */
    public final String startCapture(){
        String path = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean captureSetUseSystemCamera = prefs.getBoolean("setting_use_system_camera", false);
        // The system camera needs all three: the preference, the camera being enabled, and an
        // available SD card; if any one is missing, the in-app capture intent is used and null is
        // returned.
        if (captureSetUseSystemCamera && CardUtils.isSystemCameraEnabled(this)
                && CardUtils.isSdCardAvailable()) {
            // The file goes under ROOT_DIR with a generated name and ".jpg", and request code 12
            // ties the result to onActivityResult.
            path = PathConstants.ROOT_DIR + "/" + CardUtils.createImageFileName() + ".jpg";
            BcrMainActivity.startCameraCapture(this, path, 12);
        } else {
            Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
            // setPackage limits resolution to this app's own components; the extras mark the
            // capture as adding the user's own card, hide batch mode and pass the current group.
            intent.setPackage(getPackageName());
            intent.putExtra("add_my_card", true);
            intent.putExtra("hide_batch_mode", true);
            intent.putExtra("group_id", CardUtils.getGroupId(this));
            startActivity(intent);
        }
        return path;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled: 12 shows the photo at photoPath, and 11 takes a
        // picked image URI.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 12:
                BcrMainActivity.openViewImage(this, photoPath, true);
                break;
            case 11:
                if (data != null) {
                    try {
                        Uri imageUri = data.getData();
                        Cursor cursor = getContentResolver().query(
                                imageUri,
                                new String[] { Images.Media.MIME_TYPE, MediaColumns.DATA },
                                null, null, null
                                );
                        // A null or empty cursor leaves the switch silently, after closing any
                        // cursor that was returned.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            break;
                        }
                        // Column 0 is the MIME type; anything but "image/jpeg", including null,
                        // for example "image/png", only shows a toast.
                        if (!"image/jpeg".equals(cursor.getString(0))) {
                            Toast.makeText(this, StringIds.STRING_ONLY_JPEG, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(this, ViewImageActivity.class);
                            intent.setData(imageUri);
                            intent.putExtra("add_my_card", true);
                            intent.putExtra("group_id", CardUtils.getGroupId(this));
                            startActivity(intent);
                        }
                        cursor.close();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_CHOOSE_REGISTER);
        findViewById(ViewIds.BTN_CAPTURE).setOnClickListener(this);
        findViewById(ViewIds.BTN_REGISTER_WITH_CARD).setOnClickListener(this);
        findViewById(ViewIds.BTN_REGISTER_ACCOUNT).setOnClickListener(this);
        // Tells the onStart that comes next that this is a fresh start, not a return from another
        // screen.
        resumedFromCreate = true;
        long groupId = CardUtils.getGroupId(this);
        if (groupId > 0) {
            // Counts rows in the relationships table whose group_id matches; the numeric id is
            // written straight into the selection.
            Cursor c = getContentResolver().query(
                    ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                    new String[] { "count(contact_id)" },
                    "group_id=" + groupId,
                    null, null);
            if (c != null) {
                int count = 0;
                // A cursor with no row leaves the count at 0.
                if (c.moveToNext()) {
                    count = c.getInt(0);
                }
                c.close();
                contactCount = count;
            }
        }
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("mImageFilePath");
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("mImageFilePath", photoPath);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when the activity comes back into view, for example after the in-app capture
        // screen closes.
        if (!resumedFromCreate) {
            long groupId = CardUtils.getGroupId(this);
            if (groupId > 0) {
                Uri groupUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, groupId);
                // Sorted newest first, so row 0 is the card created most recently.
                Cursor c = getContentResolver().query(
                        groupUri, new String[] { "_id" }, 
                        null, null, "created_date DESC");
                if (c != null && c.moveToFirst()) {
                    final long cid = c.getLong(0);
                    // For example, if contactCount was 2 and the group now returns 3 rows, the
                    // newest card opens registration with method 3; it is also stored as the
                    // current card only when the group started out empty.
                    if (c.getCount() > contactCount) {
                        if (contactCount == 0) {
                            CardUtils.setCardId(this, cid);
                        }
                        openRegisterAccount(cid, true);
                    }
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        // Cleared so that every later onStart runs the check.
        resumedFromCreate = false;
    }
}
