package com.pelrofen.camcard;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.CommentGuideUtil;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.SensorEventStub;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.GuideLayerManager;
import com.pelrofen.view.KeyBoardLayout;
import com.pelrofen.view.ScrollableImageViewTouch;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditContactActivity2 extends ActionBarActivity implements AccountSelectDialog.AccountSelectListener, View.OnClickListener,
        ConnectionListener, BundleListener, androidx.core.app.b_2.a_2 {
    private View headerView;
    private long mTemplateRowId;
    View bottomBar;
    private String mTemplateId;
    TextView nameText;
    String currentTemplateId;
    private boolean guideShown;
    ScrollableImageViewTouch cardImageView;
    private ImageView defaultPhotoView;
    ImageView avatarView;
    Bitmap headBitmap;
    long contactId;
    private String displayPath;
    String backSideImg;
    private File backImgFile;
    String backSideOrgImg;
    String mHeadImg;
    String currentPhotoPath;
    private String bigHeadImg;
    private List<int[]> colorRegions;
    private String orgCardImg;
    private String trimmedImagePath;
    private String thumbHeadImg;
    private boolean isDirty;
    String tempPath;
    Bitmap cachedBitmap;
    String currentBackSideImg;
    private Sensor mAccelerometerSensor;
    String currentBackSideOrgImg;
    Matrix imageMatrix;
    private SensorEventStub mPrefHelper;
    private boolean cardImgAdded;
    private String mHyperCardID;
    GuideLayerManager guideLayerManager;
    private long mHyperCardTime;
    private boolean isCropping;
    boolean avatarFieldHidden;
    private long groupId;
    boolean containMergedData;
    long frontImgId;
    private ScrollView scrollView;
    long backImgId;
    View saveToContactsView;
    long avatarId;
    KeyBoardLayout keyBoardLayout;
    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup imContainer;
    ViewGroup websiteContainer;
    ViewGroup snsContainer;
    ViewGroup eventContainer;
    private ArrayList<AccountData> accountList;
    ViewGroup nicknameContainer;
    ViewGroup moreContainer;
    int editMode = 5;
    private boolean isCommitCCheck = false;
    List<ContactEntry> contactEntries = new ArrayList<>();
    private boolean addressFieldShowed = false;
    private boolean is5DViewScroll = false;
    private boolean hasResultSet = false;
    private boolean hasCardTemplate = false;
    private boolean cameraCancelled = false;
    private String cachedHeadPath = null;
    private String cachedBigHeadPath = null;
    private String cachedThumbPath = null;
    int[] selectedRegion = null;
    boolean postHideAvatarEvent = false;
    int pendingPhotoSource = -1;
    private boolean isLocked = false;
    boolean hasPickButton = false;
    LocationMarker contactSaver = null;
    private Runnable locationRunnable = new LocationRequestRunnable(this);
    SharedPreferences sp = null;
    private UploadBossCardTask editorHelper = null;
    DialogInterface.OnClickListener headActionListener = new HeadActionClickListener(this);
    DialogInterface.OnClickListener headActionShortListener = new HeadActionShortClickListener(this);
    HashMap<Integer, String> dataBeforeMerge = new HashMap<>();
    boolean forceReload = false;
    ContactEntry.OnItemChangeListener itemChangeListener = new EntryChangeListener(this);
    ContactEntry.OnItemActionListener itemActionListener = new EntryActionListener(this);
    private boolean canRequestPermission = true;
    final Handler uiHandler = new Handler();
    private SensorManager mSensorManager = null;

    /**
     * Pairs an entry with a position; the position starts at 0 until it is set.
     */
    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 101:
                {
                    String[] stringArray = getResources().getStringArray(R.array.contact_head_action);
                    CharSequence[] sequences = stringArray;
                    DialogInterface.OnClickListener listener = headActionListener;
                    // With the card image hidden only the first two head actions are offered, so
                    // the short listener must read indices 0 and 1 the same way the full listener
                    // does.
                    if (cardImageView.getVisibility() == View.GONE) {
                        sequences = new CharSequence[]{stringArray[0], stringArray[1]};
                        listener = headActionShortListener;
                    }
                    androidx.appcompat.app.k.a_2 dlgBuilder = new androidx.appcompat.app.k.a_2(this);
                    dlgBuilder.b(R.string.contact_head);
                    dlgBuilder.a(sequences, listener);
                    return dlgBuilder.a();
                }
            case 102:
                {
                    String[] stringArray = getResources().getStringArray(R.array.contact_create_head);
                    // Same trimming as dialog 101, but one listener serves both lengths, so its
                    // handling of indices 0 and 1 must not depend on the list size.
                    CharSequence[] sequences = cardImageView.getVisibility() == View.GONE
                            ? new CharSequence[]{stringArray[0], stringArray[1]} : stringArray;
                    androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createTitledBuilder(this, R.string.contact_head);
                    dlgBuilder.a(sequences, new HeadCreateClickListener(this));
                    return dlgBuilder.a();
                }
            case 103:
                {
                    // Dialogs 103 and 106 show the same message. 103 is used from the home button
                    // while the avatar field is shown, 106 while it is hidden, and each has its
                    // own listener.
                    androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createMessageBuilder(this, R.string.dlg_title,
                            R.string.cc_me_1_2_give_up_send_boss_cards);
                    dlgBuilder.d(R.string.ok_button, new GiveUpBossCardsListener(this));
                    dlgBuilder.b(R.string.cancle_button, null);
                    return dlgBuilder.a();
                }
            case 104:
                {
                    androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createMessageBuilder(this,
                            R.string.confirm_delete_title,
                            R.string.c_dlg_msg_delete_backside_img);
                    dlgBuilder.d(R.string.alert_dialog_yes, new DeleteBackSideListener(this));
                    dlgBuilder.b(R.string.alert_dialog_no, null);
                    return dlgBuilder.a();
                }
            case 105:
                {
                    androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createMessageBuilder(this,
                            R.string.confirm_delete_title,
                            R.string.c_dlg_msg_delete_head_img);
                    dlgBuilder.d(R.string.alert_dialog_yes, new DeleteHeadListener(this));
                    dlgBuilder.b(R.string.alert_dialog_no, null);
                    return dlgBuilder.a();
                }
            case 106:
                {
                    androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createMessageBuilder(this, R.string.dlg_title,
                            R.string.cc_me_1_2_give_up_send_boss_cards);
                    dlgBuilder.d(R.string.ok_button, new GiveUpBossCardsExitListener(this));
                    dlgBuilder.b(R.string.cancle_button, null);
                    return dlgBuilder.a();
                }
            default:
                return super.onCreateDialog(id);
        }
    }

	@Override
	protected void onDestroy() {
	    Util.debug("EditContactActivity2", "onDestroy edit2");
		super.onDestroy();
		//cancel location when destroy.
		if(contactSaver != null) {
            contactSaver.stop();
        }
        // Drops every pending runnable and message on the UI handler so none runs after destroy.
        uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cropping takes precedence: if both flags are set, the menu shows only the next action.
		if (isCropping) {
			getMenuInflater().inflate(R.menu.menu_next, menu);
		} else if (avatarFieldHidden) {
			getMenuInflater().inflate(R.menu.menu_send, menu);
		} else {
			getMenuInflater().inflate(R.menu.contactedit, menu);
			if (guideShown) {
                CommentGuideUtil.reservedCountA++;
            }
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Any open guide layer is dismissed before the menu item is handled, whatever the item is.
        if (guideLayerManager != null) {
            guideLayerManager.dismiss();
        }
		switch (item.getItemId()) {
		case R.id.menu_save:
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A first save press on a new contact (negative id), or on one whose sync state ends
            // in 3, shows the save-to-system-contacts tip instead of saving. The flag is set right
            // after, so the next press goes on to save.
            if (!prefs.getBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", false)) {
                if(contactId < 0 || ((contactId > 0) && (Util.getSyncState(contactId, this) % 10) == 3)) {
                    AppUtils.logBoolean(AppUtils.newBuilderOf(" showSaveSystemContactsTips"), guideLayerManager != null,
                            "EditContactActivity2");
                    // If a guide layer is still referenced, this press only dismisses it; the flag
                    // is still set and no save happens.
                    if (guideLayerManager != null) {
                        guideLayerManager.dismiss();
                    } else {
                        float anchorY = saveToContactsView.getY();
                        // inflated only to measure the tip's height
                        View tipsView = LayoutInflater.from(this).inflate(R.layout.save_syscontact_tips, null);
                        // Measures with unspecified size in both directions, so the measured
                        // height is the tip's natural height.
                        tipsView.measure(0, 0);
                        // Without the card image, the scroll target moves up by the tip height
                        // plus the window margin so the tip fits above the view. Example: Y 800,
                        // margin 16 and height 120 give 664.
                        if (cardImageView.getVisibility() == View.GONE) {
                            int measuredHeight = tipsView.getMeasuredHeight();
                            anchorY -= (float) (getResources().getDimensionPixelOffset(R.dimen.window_margin)
                                    + measuredHeight);
                        }
                        scrollView.smoothScrollTo(0, (int) anchorY);
                        GuideLayerManager gm = new GuideLayerManager(this, "edit_contacts_save_syscontact_key");
                        gm.setMaskEnabled(true);
                        gm.setRootView2(keyBoardLayout);
                        gm.setGuideString(getString(R.string.cc_base_1_3_setting_audo_save));
                        gm.setAnimate(true);
                        gm.setAttachView(saveToContactsView);
                        gm.setGuidePosition(GuideLayerManager.POSITION_TOP);
                        guideLayerManager = gm.show();
                    }
                    AppUtils.putBooleanPref(prefs, "KEY_EDIT_TIPS_SAVE_ACCOUNTS", true);
                    return true;
                }
            }
			LogAgent2.trace(5111);
            int state = Util.getSyncState(contactId, this);
            int cloudDisplay = Util.getCloudDisplay(contactId, this);
            Util.info("EditContactActivity2", " onSaveClick state = " + state + " cloudDisplay = " + cloudDisplay);
            // The manual-save confirmation is shown only when the config is disabled, the state is
            // 1002 or 1003 and the cloud display is 0. Otherwise the save runs straight away.
            if (!AppConfig.getInstance().isEnabled() && (state == 1002 || state == 1003) && cloudDisplay == 0) {
                AppUtils.showConfirmDialog(AppUtils.createMessageBuilder(this, R.string.a_label_confirm_title,
                        R.string.a_label_confirm_manually), R.string.button_save,
                        new ConfirmSaveListener(this), R.string.button_discard, null);
            } else {
                performSave();
            }
			// Reported after either save path, including when the confirmation dialog is still
			// open.
			if (guideShown) {
                AppUtils.reportWithTimestamp(1000L, this, 110004, null);
            }
			break;

		case android.R.id.home:
			if (!avatarFieldHidden) {
				if (!forceReload) {
                    setOpenApiResult(-1);
				} else {
					LogAgent2.trace(100580);
					showDialog(103);
				}
			} else {
				if (!forceReload) {
				    // A missing intent or secret-switch mode closes the screen; otherwise the flow
				    // goes back to capture.
				    if (getIntent() == null || getIntent().getBooleanExtra("EXTRA_SWITCH_MODE_SECRET", false)) {
                        finish();
                    } else {
                        returnToCapture();
                    }
				} else {
					showDialog(106);
				}
			}
			if (guideShown) {
                AppUtils.reportWithTimestamp(1000L, this, 110005, null);
            }
			return true;
		case R.id.menu_send_boss:
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000L, 110045, null);
			final BossAndSecInfo bossSecTool = CloudUtil.getCachedBossAndSecInfo(this);
			// An empty or missing boss list counts the same as no cached info.
			if(bossSecTool == null || bossSecTool.getBosses() == null || bossSecTool.getBosses().length <= 0) {
                // When the boss cards view has been shown, the cached info is taken as stale: a
                // toast is shown and a new query is sent instead of the break-relation dialog.
                if (CloudUtil.isBossCardsViewShown(this)) {
                    Toast.makeText(this, R.string.c_web_page_eror, Toast.LENGTH_SHORT).show();
                    CloudUtil.queryBossAndSecInfo(this);
                    break;
                }
                androidx.appcompat.app.k.a_2 dlgBuilder = AppUtils.createTitledBuilder(this,
                        R.string.dlg_title);
                dlgBuilder.a(getString(R.string.cc_me_1_2_break_relation_message,
                        CloudUtil.getBossName(this)));
                // The break-relation dialog cannot be dismissed by back or by an outside touch;
                // only OK closes it.
                dlgBuilder.a(false);
                dlgBuilder.d(R.string.ok_button, new BreakRelationListener(this));
                final Dialog dialog = dlgBuilder.a();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
            // Only the first boss in the list receives the card.
            editorHelper = new UploadBossCardTask(this, bossSecTool.getBosses()[0].user_id, trimmedImagePath, currentBackSideImg,
                    contactSaver, contactEntries);
			editorHelper.execute(new String[0]);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume: the listener is only registered when an
		// accelerometer exists.
		if (mAccelerometerSensor != null) {
			mSensorManager.unregisterListener(mPrefHelper);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 120:
            if (grantResults.length > 0) {
                // Each branch looks up the current grant for the permission by name instead of
                // reading grantResults by index.
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_CONTACTS)
                                && androidx.core.app.c.a(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        LogAgent2.trace(5116);
                        LogAgent2.trace(100560);
                        // When a dialog cannot be shown now, the request is deferred through
                        // isDirty, and onResume shows the accounts dialog.
                        if (canRequestPermission) {
                            isDirty = false;
                            showSaveAccountsDialog();
                            return;
                        }
                        isDirty = true;
                        return;
                    }
                }
            }
            break;

        case 121:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)
                            && androidx.core.app.c.a(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        // pendingPhotoSource holds the source chosen before the camera permission
                        // was requested.
                        takePhoto(pendingPhotoSource);
                        return;
                    }
                }
            }
            break;

        case 122:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // Array order matters: the first WRITE_CONTACTS or granted READ_CONTACTS entry
                    // acts and returns, and later entries are not looked at.
                    if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_CONTACTS)) {
                        new LoadImageTask().execute(new Void[0]);
                        return;
                    }
                    if (TextUtils.equals(permissions[i], Manifest.permission.READ_CONTACTS)
                            && androidx.core.app.c.a(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        loadAccountsAndGroups();
                        showAccounts(accountList);
                        setupInitialFocus();
                        return;
                    }
                }
            }
            break;
        case 123:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)
                                && androidx.core.app.c.a(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        locationRunnable.run();
                        return;
                    }
                    if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)
                            && androidx.core.app.c.a(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        // A refused location permission is recorded so address capture is turned
                        // off.
                        LocationMarker.setTakeAddrPermission(this, false);
                    }
                }
            }
            // Set whenever location is not granted, so later resumes skip the storage request.
            isLocked = true;
            break;
        case 124:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)
                            && androidx.core.app.c.a(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        // Location settings are checked before the location runnable is run.
                        LocationMarker.checkLocationSetting(this, locationRunnable);
                        return;
                    }
                }
            }
            isLocked = true;
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mHyperCardID = savedInstanceState.getString("mHyperCardID");
		mHyperCardTime = savedInstanceState.getLong("mHyperCardTimestamp");
		editMode = savedInstanceState.getInt("edit_contact_from");
		groupId = savedInstanceState.getLong("GROUP_ID");
		// Entries are read from keys "CONTACT_DATA_0" up to ENTITY_SIZE - 1. These key names must
		// match the ones used when the state is saved.
		int size = savedInstanceState.getInt("ENTITY_SIZE");
		contactEntries.clear();
		colorRegions = new ArrayList<int[]>();
		for (int i = 0; i < size; i++) {
            ContactEntry ce = ContactEntry.fromBytes(savedInstanceState.getByteArray("CONTACT_DATA_" + i));
			// Entries that fail to decode are skipped, so restored positions can shift against the
			// saved ones.
			if (ce != null) {
				contactEntries.add(ce);
				// colorRegions is rebuilt from the entries' value arrays, address coordinates and
				// organization boxes, and is then drawn as highlights on the displayed bitmap.
				if (ce.getValueArray() != null) {
					colorRegions.add(ce.getValueArray());
                }
				// Deleted entries stay in the list for saving but get no view.
				if (!(ce.isDeleted())) {
					switch (ce.type) {
					case 1:
						((NameEntity) ce).setFocusHandling(true);
						ce.bindExistingView(headerView, this.itemChangeListener);
						break;
                    case 2:
						ce.inflateView(getBaseContext(), phoneContainer, this.itemChangeListener, this.itemActionListener);
						break;
                    case 3:
						AddressEntity adressView = (AddressEntity) ce;
						showViews(bottomBar, addressContainer);
						adressView.createView(getBaseContext(), addressContainer, this.itemChangeListener, this.itemActionListener, Util.getAddressStyle());
						int[][] addressValue = adressView.getCoords();
						for (int j = 0; addressValue != null && j < addressValue.length; j++) {
							if (addressValue[j] != null) {
								colorRegions.add(addressValue[j]);
							}
						}
						// The key spelling must match the one used when the state is written.
						addressFieldShowed = savedInstanceState.getBoolean("mIsAddressFiledShowed");
						adressView.setExpanded(addressFieldShowed);
						break;
                    case 4:
						ce.inflateView(getBaseContext(), orgContainer, this.itemChangeListener, this.itemActionListener);
						int[][] organizationValue = ((OrganizationEntity) ce).getBoxPositions();
						for (int j = 0; organizationValue != null && j < organizationValue.length; j++) {
							if (organizationValue[j] != null) {
                                colorRegions.add(organizationValue[j]);
                            }
						}
						break;
                    case 5:
						ce.inflateView(getBaseContext(), emailContainer, this.itemChangeListener, this.itemActionListener);
						break;
                    case 6:
						showViews(bottomBar, imContainer);
						ce.inflateView(getBaseContext(), imContainer, this.itemChangeListener, this.itemActionListener);
						break;
                    case 7:
						showViews(bottomBar, websiteContainer);
						ce.inflateView(getBaseContext(), websiteContainer, this.itemChangeListener, this.itemActionListener);
						break;
                    case 9:
						bottomBar.setVisibility(View.VISIBLE);
						nicknameContainer.setVisibility(View.VISIBLE);
						nameText.setVisibility(View.VISIBLE);
						ce.bindExistingView(this.nameText, this.itemChangeListener);
						break;
                    case 10:
						showViews(bottomBar, snsContainer);
						ce.inflateView(getBaseContext(), snsContainer, this.itemChangeListener, this.itemActionListener);
						break;
                    case 11:
						showViews(bottomBar, eventContainer);
						ce.inflateView(getBaseContext(), eventContainer, this.itemChangeListener, this.itemActionListener);
						break;
					default:
						break;
					}
				}
			}
		}

        String path = savedInstanceState.getString("mCurrentPhotoFile");
        if (path != null) {
            backImgFile = new File(path);
        }
        
        backSideOrgImg = savedInstanceState.getString("mBackSideOrgImg");
        backSideImg = savedInstanceState.getString("mBackSideImg");
		trimmedImagePath = savedInstanceState.getString("mTrimedCardImg");

		orgCardImg = savedInstanceState.getString("mOrgCardImg");
		
		hasCardTemplate = savedInstanceState.getBoolean("hasCardTemplate");

		/** save card template **/
		mTemplateId = savedInstanceState.getString("mTemplateId");
		currentTemplateId = savedInstanceState.getString("mCurrentTemplateId");
		mTemplateRowId = savedInstanceState.getLong("mTemplateRowId");

        frontImgId = savedInstanceState.getLong("mFImgId");
        backImgId = savedInstanceState.getLong("mBImgId");
        avatarId = savedInstanceState.getLong("mAvatarId");

		containMergedData = savedInstanceState.getBoolean("mContainMergedData");
		cardImgAdded = savedInstanceState.getBoolean("mCardImgAdded");
		currentBackSideImg = savedInstanceState.getString("mCurrentBackSideImg");
		currentBackSideOrgImg = savedInstanceState.getString("mCurrentBackSideOrgImg");

		tempPath = savedInstanceState.getString("mHeadImgMerged");
		mHeadImg = savedInstanceState.getString("mHeadImg");

		bigHeadImg = savedInstanceState.getString("mBigHeadImg");
		thumbHeadImg = savedInstanceState.getString("mHeadThumbImg");
		contactId = savedInstanceState.getLong("mId");
		// Unchecked cast; the saved value must be the same map type.
		dataBeforeMerge = (HashMap<Integer, String>) savedInstanceState.get("mDataBeforeMerge");

		cachedBitmap = (Bitmap) savedInstanceState.get("mHeadBitmapMerged");
		headBitmap = (Bitmap) savedInstanceState.get("mHeadBitmap");

		// The merged head bitmap takes precedence over the plain head bitmap.
		if (cachedBitmap != null) {
			avatarView.setImageBitmap(cachedBitmap);
		} else if (headBitmap != null) {
			avatarView.setImageBitmap(headBitmap);
		}

		displayPath = savedInstanceState.getString("mDisplayedBmpPath");
		Bitmap bitmap = Util.loadBitmap(displayPath);
		// Highlights are drawn only after every entry has added its regions above.
		bitmap = highlightRegions(bitmap, colorRegions, imageMatrix);
		showPhoto(bitmap);

		// Runs after all fields and entry views are restored, so it sees the final state.
		refreshViews();

		is5DViewScroll = savedInstanceState.getBoolean("mIs5DviewScroll");
		AppUtils.logBoolean(AppUtils.newBuilderOf("onsavedInstanceState mIs5DviewScroll "), is5DViewScroll, "EditContactActivity2");
    }

	@Override
	protected void onResume() {
		super.onResume();
		Util.debug("EditContactActivity2", "onResume ");
		// Reset on every resume, so a deferred accounts dialog (isDirty) can be shown below.
		canRequestPermission = true;
		System.currentTimeMillis();
		if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
		}

		// Returning after the camera was cancelled still saves, with the cloud check committed.
		if (cameraCancelled) {
			cameraCancelled = false;
			isCommitCCheck = true;
			performSave();
		}

		// After the result comes back, the tip and cloud-check flags are written synchronously
		// before the contact is saved.
		if (hasResultSet) {
            hasResultSet = false;
			sp.edit()
					.putBoolean("KEY_IS_CCHECK_TIPS_READ", true)
					.putBoolean("key_commit_cloud_check", true)
					.putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true)
					.commit();
		    Util.info("EditContactActivity2", "onAfterLogin   go2CloudCheck()");
			saveContact();
		}
		
		if (mAccelerometerSensor != null) {
	        // Registered at UI rate and unregistered in onPause, so sensor events only arrive
	        // while the screen is in front.
	        mSensorManager.registerListener(mPrefHelper, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }

        // On API 23 and above, when location is not granted and both other checks pass, a request
        // is issued and the rest of this method waits for a later resume.
        if (PermissionRequester.getSdkVersion(this) >= 23
                && !PermissionRequester.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !androidx.core.app.b_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionRequester.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            return;
        }
        // Storage is requested only for a new contact (negative id), in edit mode 2 or in mode 9
        // with a pick button, and not once a location result has set isLocked.
        if (!isLocked && contactId < 0) {
            if (editMode == 2) {
                requestStorage(this);
            } else if (editMode == 9 && hasPickButton) {
                requestStorage(this);
            }
        }

        if (isDirty) {
            isDirty = false;
            showSaveAccountsDialog();
        }

        if (defaultPhotoView.getVisibility() == View.VISIBLE) {
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(this);
            }
            // The manual trim guide is shown at most once; the flag is written asynchronously
            // right after showing it.
            if (!(sp.getBoolean("KEY_HAS_SHOW_EDIT_MANUAL_TRIM", false))) {
                GuideLayerManager gm = new GuideLayerManager(this, "GUIDE_KEY_MANUAL_TRIM_GUIDE");
                gm.setShowMode(GuideLayerManager.SHOW_MODE.Mode_Repeat);
                gm.setRootView2(keyBoardLayout);
                gm.setGuideString(getString(R.string.cc_base_4_0_guide_manual_trim));
                gm.setAttachView(defaultPhotoView);
                gm.setGuidePosition(GuideLayerManager.POSITION_RIGHT);
                gm.setAnimate(true);
                gm.setMaskEnabled(true);
                guideLayerManager = gm.show();
                sp.edit().putBoolean("KEY_HAS_SHOW_EDIT_MANUAL_TRIM", true).apply();
            }
        }
	}

}
