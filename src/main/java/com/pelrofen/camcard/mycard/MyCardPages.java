/*
 * Shows the user's own cards as pages in a ViewPager, with an Indicator, built from a cursor of
 * card ids in the my-card group. Cards can be added by camera, gallery, manual entry or email
 * signature; these are chosen through dialogs and started as activities, some with request codes.
 * onActivityResult routes those codes (10 to 15) back to recognition or image handling.
 * currentImagePath carries the camera target file from launch to result and survives recreation
 * through the saved instance state. Menu actions act on the card at currentPosition.
 */
package com.pelrofen.camcard.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrMainActivity;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EmailSignatureRecognizeActivity;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.view.Indicator;

import java.io.File;
import java.io.IOException;

public class MyCardPages extends Activity{
    ViewPager viewPager;
    Indicator indicator;
    
    Logger logger = LoggerFactory.getLogger("MyCardPages");
    
    private OrientationEventListener orientationListener;
    int orientation;
    /**
     * Index of the page whose card the menu actions and request 15 act on; -1 until onCreate sets
     * it to 0.
     */
    int currentPosition = -1;
    
    MyCardPagerAdapter pageAdapter;
    long cardId;
    long groupId;
    
    /**
     * Ids for onCreateDialog: dialogImageSource offers camera or gallery, dialogCardAction the
     * four ways of adding a card, and dialogProgress a delete spinner.
     */
    final int dialogCardAction = 100;
    final int dialogProgress = 101;
    final int dialogImageSource = 102;

    /**
     * These codes are also the item positions in the dialogCardAction list (camera, gallery,
     * manual, email signature); edit and email signature double as menu item ids.
     */
    private final int actionCapture = 0;
    private final int actionPickImage = 1;
    private final int actionEditContact = 2;
    private final int actionEmailSignature = 3;
    
    /**
     * Target file for the system camera, set in launchCamera and read back in onActivityResult for
     * requests 10 and 11.
     */
    String currentImagePath;
    
    View.OnClickListener firstClickListener = new MyCardFirstClickListener(this);
    
    View.OnClickListener secondClickListener = new MyCardSecondClickListener(this);
    
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new MyCardCheckedChangeListener(this);
    
    /**
     * Opens a picker over the internal image store. Request 12 recognizes a copy of the image and
     * 13 opens it in the viewer first (see handlePickedImage). If no app handles the intent, the
     * error is only printed.
     */
    private void pickImage(int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing unless storage is ready and the result carries a URI that the resolver can
     * query. The first row supplies the file path and MIME type; any type other than image/jpeg
     * shows a toast and stops.
     */
    private void handlePickedImage(Intent data, boolean launchViewer) {
        if (((BcrApplication)getApplication()).isStorageReady()) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            
            Cursor cursor = null;
            String path = null;
            String[] columns = { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Media.MIME_TYPE };
            cursor = getContentResolver().query(uri, columns, null, null, null);
            if (cursor == null) {
                return;
            }
            // An empty cursor skips straight to the close below.
            if (cursor.moveToNext()) {
                String type = cursor.getString(1);
                path = cursor.getString(0);

                if (!"image/jpeg".equals(type)) {
                    Toast.makeText(this, StringIds.cc627_toast_business_card_not_jpg,
                            Toast.LENGTH_SHORT).show();
                    cursor.close();
                    return;
                }
                
                // true (request 13) hands the URI and group id to ViewImageActivity; false
                // (request 12) works on the file path instead.
                if (launchViewer) {
                    Intent intent = new Intent(MyCardPages.this, ViewImageActivity.class);
                    intent.setData(uri);
                    intent.putExtra("add_my_card", true);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                } else {
                    // The picked file is copied under PathConstants.imageDir with a new name, and
                    // recognition runs on that copy. If the copy fails, the error is only printed
                    // and recognition is skipped.
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            String imagPath = PathConstants.imageDir + CardUtils.newImageName() + ".jpg";
                            File dest = new File(imagPath);
                            try {
                                CardUtils.copyFile(file, dest);
                                ViewCard.recognizeImage(this, imagPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            cursor.close();
        } 
    }
    
    // Refreshes the page count shown by the indicator.
    void updateIndicatorCount() {
        indicator.setPageCount(pageAdapter.getCount());
    }
    
    /**
     * The system camera is used only when the setting_use_system_camera preference is on (default
     * off), a system camera exists and storage is writable; otherwise the app's capture activity
     * is used. With the system camera, a fresh path goes into currentImagePath, and request 11
     * (addMyCard true) later recognizes the image, while 10 (false) processes it as a new capture.
     */
    private void launchCamera(boolean addMyCard) {
        Context ctx = this;
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean bUseSysCamera = mSharedPreferences.getBoolean("setting_use_system_camera", false);
        
        if(bUseSysCamera) {
            if (CardUtils.hasSystemCamera() && CardUtils.isStorageWritable()) {
                if (addMyCard) {
                    currentImagePath = PathConstants.imageDir + "/" + CardUtils.newImageName() + ".jpg";
                    BcrMainActivity.startSystemCamera(this, currentImagePath, 11);
                } else {
                    currentImagePath = PathConstants.imageDir + "/" + CardUtils.newImageName() + ".jpg";
                    BcrMainActivity.startSystemCamera(this, currentImagePath, 10);
                }
            } else {
                startCaptureNewContact(addMyCard);
            }
        } else {  
            startCaptureNewContact(addMyCard);
        }
    }
    
    /**
     * Maps a dialogCardAction position or action code to a way of adding a card; an unknown value
     * does nothing. Manual entry opens the editor with edit_contact_from 5, and both manual and
     * email signature pass add_my_card and the group id.
     */
    private void startAddMyCard(int which) {
        switch (which) {
        case actionCapture:
            launchCamera(false);
            break;
        case actionPickImage:
            pickImage(12);
            break;
        case actionEditContact:
        {
            Intent intent = new Intent(this, EditContactActivity2.class);
            intent.putExtra("edit_contact_from", 5);
            intent.putExtra("add_my_card", true);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
            break;
        }
        case actionEmailSignature:
        {
            Intent intent = new Intent(this, EmailSignatureRecognizeActivity.class);
            intent.putExtra("add_my_card", true);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Starts the app's own capture activity, found by action name and limited to this package,
     * with batch mode hidden. With addMyCard true it sets what_is_it and waits for a result under
     * request 15; otherwise it starts without a result, passing the group id and add_my_card.
     */
    private void startCaptureNewContact(boolean addMyCard) {
        Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
        intent.setPackage(getPackageName());
        intent.putExtra("hide_batch_mode", true);
        if (addMyCard) {
            intent.putExtra("what_is_it", true);
            startActivityForResult(intent, 15);
        } else {
            intent.putExtra("group_id", groupId);
            intent.putExtra("add_my_card", true);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are routed; a cancelled request goes straight to the superclass
        // call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10:
                BcrMainActivity.processCapturedImage(this, currentImagePath, true);
                break;
            case 11:
                ViewCard.recognizeImage(this, currentImagePath);
                break;
            case 12:
                handlePickedImage(data, false);
                break;
            case 13:
                handlePickedImage(data, true);
                break;
            case 15:
                // Request 15 attaches the original and trimmed image paths returned by the capture
                // activity to the card on the current page.
                String origImagePath = data.getStringExtra("image_path");
                String trimedImagePath = data.getStringExtra("trimed_image_path");
                ViewCard.addCardImages(this, pageAdapter.getCardId(currentPosition), origImagePath, trimedImagePath);
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.cc618_my_card_pages);
        View content = findViewById(ViewIds.container);
        orientationListener = new MyCardOrientationListener(this, this, content);
        
        viewPager = (ViewPager)findViewById(ViewIds.vp_page);
        cardId = CardUtils.getMyCardId(this);
        groupId = CardUtils.getMyCardGroupId(getBaseContext());
        
        // Queries the ids of every card in the my-card group; the adapter reads the page count and
        // per-position card ids from this cursor.
        Uri ownerCardsUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, groupId);
        Cursor cursor = getContentResolver().query(ownerCardsUri, new String[] {"_id"}, null, null, null);
        
        pageAdapter = new MyCardPagerAdapter(this, getBaseContext(), cursor);
        
        indicator = (Indicator) findViewById(ViewIds.indicator);
        viewPager.setOnPageChangeListener(new MyCardPageChangeListener(this));
        
        // The indicator is sized before the adapter is attached and starts on page 0, matching the
        // currentPosition set below.
        indicator.setPageCount(pageAdapter.getCount());
        indicator.setCurrentPage(0);
        viewPager.setAdapter(pageAdapter);
        
        currentPosition = 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Camera goes through launchCamera(true) and gallery through request 13.
        case dialogImageSource:
            {
                String [] items = new String [] { 
                    getString(StringIds.cc618_image_source_camera), 
                    getString(StringIds.cc618_image_source_gallery)
                };
                dialog = new AlertDialog.Builder(this)
                    .setTitle(StringIds.cc618_add_my_card)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0: // camera
                                launchCamera(true);
                                break;
                                
                            case 1: // gallery
                                pickImage(13);
                                break;
                            default:
                                break;
                            }
                        }
                    }).create();
                break;
            }
        // The item order must match actionCapture to actionEmailSignature, because the clicked
        // position is passed to startAddMyCard as the action code.
        case dialogCardAction:
            {
                String [] items = new String [] { 
                    getString(StringIds.cc618_image_source_camera), 
                    getString(StringIds.cc618_image_source_gallery),
                    getString(StringIds.cc618_image_source_manual),
                    getString(StringIds.cc618_image_source_email_signature)
                };
                dialog = new AlertDialog.Builder(this)
                    .setTitle(StringIds.cc618_action_your_choice)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAddMyCard(which);
                        }
                    }).create();
                break;
            }
        // A spinner the user cannot cancel, labelled with the delete string followed by an
        // ellipsis.
        case dialogProgress:
            {
                ProgressDialog progressDialog;
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(StringIds.cc618_delete) + "...");
                progressDialog.setCancelable(false);
                break;
            }
        default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * Ids 2 and 3 reuse actionEditContact and actionEmailSignature; 4, 5 and 6 are literals
     * matched by the cases in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, actionEditContact, 0, StringIds.action_edit).setIcon(DrawableIds.men_edit);
        menu.add(0, actionEmailSignature, 0, StringIds.cc618_reco_email_signature).setIcon(DrawableIds.men_recognize);
        menu.add(0, 4, 0, StringIds.cc5_share_mms).setIcon(DrawableIds.men_sms);
        menu.add(0, 6, 0, StringIds.cc5_share_business_card).setIcon(DrawableIds.men_qrcode);
        menu.add(0, 5, 0, StringIds.cc618_delete).setIcon(DrawableIds.men_delete);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCardCache.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action targets the card on the current page.
        long cardId = pageAdapter.getCardId(currentPosition);
        switch (item.getItemId()) {
        case actionEditContact: // edit
            Intent intent = new Intent(this, EditContactActivity2.class);
            // Unlike the value 5 used for manual entry, this path also passes the current card's
            // id as contact_id.
            intent.putExtra("edit_contact_from", 1);
            intent.putExtra("add_my_card", true);
            long mCardId = pageAdapter.getCardId(currentPosition);
            intent.putExtra("contact_id", mCardId);
            startActivity(intent);
            LogAgent2.log(1021);
            break;

        case 6: // share card
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId);
            Intent intent2 = new Intent(this, QRShareActivity.class);
            intent2.setData(uri);
            startActivity(intent2);
            LogAgent2.log(1015);
            break;

        case 5: // delete
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(StringIds.cc618_delete_my_card);
            dialog.setMessage(StringIds.cc618_delete_my_card_msg);
            // Deletion is left to DeleteMyCardListener, which runs only if OK is pressed and
            // receives the card id taken before the dialog opened.
            dialog.setPositiveButton(StringIds.ok, new DeleteMyCardListener(this, cardId));
            dialog.setNegativeButton(StringIds.cancel, null);
            dialog.create().show();
            LogAgent2.log(1014);
            break;
        }
            
        // Sends the card text as both sms_body and EXTRA_TEXT, and attaches the card's image file
        // when a path is found.
        case 4: { // share sms
            Context ctx = getApplicationContext();
            String cardString = ViewCard.getCardText(ctx, cardId);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.putExtra("sms_body", cardString);
            i.putExtra(Intent.EXTRA_TEXT, cardString);
            String localAbsolutePath = null;
            Uri uri2 =  ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, cardId);
            String [] projection = {"data1"};
            // the data row of mimetype 12 holds the card's image file path
            Cursor c = getContentResolver().query(uri2, projection, 
                    "content_mimetype =12", null, null
                    );
            if (c != null && c.moveToNext()) {
                localAbsolutePath = c.getString(0);
            }
            if (c != null) {
                c.close();
            }
            if (localAbsolutePath != null)
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localAbsolutePath)));
            startActivity(i);
            LogAgent2.log(1015);
            break;
        }

        // Same path as choosing email signature in the add-card dialog.
        case actionEmailSignature:
            startAddMyCard(actionEmailSignature);
            break;

        default:
            break;
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The orientation listener is active only between onResume and onPause.
        orientationListener.disable();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentImagePath = savedInstanceState.getString("mCurrentImagePath");
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Kept so that a camera result for request 10 or 11 still finds its file if the
            // activity is recreated while the camera is open.
            outState.putString("mCurrentImagePath", currentImagePath);
        }
    }
}
