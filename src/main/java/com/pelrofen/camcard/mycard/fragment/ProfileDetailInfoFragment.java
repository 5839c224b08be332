/*
 * Shows the user's own card profile and lets each part be edited, using a fragment hosted by the
 * nested Activity, which passes its intent extras as arguments. onActivityCreated starts loader 0
 * for contact data, and also loader 1 unless the cloud check is hidden. showContactData turns a
 * contact-data cursor into the name, avatar, card images and panels of rows. It also records
 * profileRowId, industryCode, province, city, cloudCardId and the image versions, which the click
 * and result handlers read later. Taps go through onClick to editor activities or to a capture
 * chain. The industry, location and image results come back through onActivityResult and are
 * handed to background tasks that write to the server and the content provider.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.loader.app.LoaderManager;

import app.util.AppUtils;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.cardinfo.activities.CardSlideShowActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.entity.ContactName;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.activities.ChooseIndustryActivity;
import com.pelrofen.camcard.mycard.activities.CityLocationActivity;
import com.pelrofen.camcard.mycard.activities.EditCardAchievementActivity;
import com.pelrofen.camcard.mycard.activities.EditCardCompanyActivity;
import com.pelrofen.camcard.mycard.activities.EditCardContactActivity;
import com.pelrofen.camcard.mycard.activities.EditCardEducationActivity;
import com.pelrofen.camcard.mycard.activities.EditCardNameActivity;
import com.pelrofen.camcard.mycard.activities.EditCardOtherInfoActivity;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileDetailInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Title above the card thumbnails. It is hidden at the start of every bind and shown again
     * when a front or back image row with a key or a local path is found.
     */
    TextView imageTitleView;

    /**
     * Front card thumbnail. onCreateView sizes it to half the usable screen width at a 9:5 shape,
     * and tapping it opens the slide show at the front position.
     */
    ImageView frontCardView;

    /**
     * Back card thumbnail, sized like the front one. It is made visible only by a back image row
     * that has a key or a local path.
     */
    ImageView backCardView;

    // From where this fragment launch;
    int sourceType = -1;

    /**
     * Read by the hosting Activity when the user goes back or taps home; when it is true, result
     * code 5 is set before the Activity finishes.
     */
    boolean dataChanged = false;

    /**
     * Chooses which side a new capture is saved to. The add-front and add-back taps set it before
     * launchCardCapture, and request 204 hands its value to CardImageSaveTask.
     */
    boolean showBackImage = false;

    /**
     * The image file of the current capture chain. Request 201 sets it from the returned file URI,
     * and request 203 replaces it only when its own result carries a URI; otherwise 203 reuses the
     * file from 201.
     */
    private File imageFile;

    /**
     * Absolute path of imageFile, recorded in request 201 and sent on to ViewImageActivity.
     */
    private String imagePath = null;

    /**
     * One row destined for the contact panel: its label, its display value and the provider row id
     * of the record behind it. The type argument of the constructor is accepted but not stored.
     */
    private class ProfileItem {
        public String label;
        public String value;
        /**
         * Later put on the row view under R.id.infoTextView, so that infoItemClickListener can
         * tell which record was tapped.
         */
        public long rowId = -1;//记录数据的行ID

        public ProfileItem(String label, String value, int type,long rowId) {
            this.label = label;
            this.value = value;
            this.rowId = rowId;
        }
    }


    /**
     * Tapping the avatar opens BigAvatarDialogFragment for contactId. Its image comes from the
     * content_mimetype 15 row, or a placeholder when that row has neither a value nor a local
     * file.
     */
    ImageView avatarView = null;
    /**
     * Set only from a non-empty display name, so an empty name row leaves the earlier text in
     * place.
     */
    TextView nameView = null;
    /**
     * Shows the name that IndustryCache gives for industryCode; it is left unchanged when the code
     * or its name is empty.
     */
    TextView industryView = null;
    /**
     * Shows province and city joined without a separator and trimmed; it is untouched when both
     * are empty.
     */
    TextView locationView = null;

    /**
     * Hidden in lite mode outside the cloud cost region; in that case loader 1 is never started.
     */
    View cloudCheckPanel = null;
    TextView cloudTipsView = null;
    /**
     * Its click asks the card service to rotate the card image, using cloudCardId and
     * frontImageVersion from the last bind.
     */
    Button cloudCheckButton = null;
    
    /**
     * Receives phone, email and address rows in that order, each with a placeholder when none
     * exist, and then the content_mimetype 27 rows grouped by type.
     */
    LinearLayout contactInfoPanel = null;

    // Company panel
    LinearLayout companyPanel = null;

    // education
    LinearLayout educationPanel = null;

    // Achievement
    LinearLayout achievementPanel = null;

    // other info panel
    LinearLayout otherInfoPanel = null;
    
    /**
     * Its click listener is removed once showContactData finds the phone, email, address and
     * other-contact counts all at 10 or more. It is restored on any later bind below that limit.
     */
    View addContactButton = null;
    View addCompanyButton = null;
    View addEducationButton = null;
    View addAchievementButton = null;
    
    /**
     * The plus icon of the contact add button, hidden and shown together with that button's
     * listener. The other three add images follow their own buttons in the same way.
     */
    ImageView addContactImage = null;
    ImageView addCompanyImage = null;
    ImageView addEducationImage = null;
    ImageView addAchievementImage = null;
    
    /**
     * Holds both card thumbnails. It is hidden in onCreateView and at each bind, and shown when
     * either image row has an image.
     */
    View imagesContainer = null;
    
    /**
     * Visible at the start of each bind and hidden once a front image is found.
     */
    View addFrontImagePanel = null;
    
    /**
     * Hidden at the start of each bind. A found front image shows it and a found back image hides
     * it, so its final state follows the order in which the cursor returns these rows.
     */
    View addBackImagePanel = null;

    /**
     * Industry code from data2 of the content_mimetype 24 row; ChooseIndustryActivity receives it
     * as the current choice.
     */
    String industryCode = null;

    /**
     * Set from data3 of the content_mimetype 24 row, or at once from the location picker's result
     * in request 206, so the picker reopens with the latest choice.
     */
    String province = null;

    /**
     * Set from data4 of the content_mimetype 24 row or from the second entry of the location
     * picker's result.
     */
    String city = null;

    /**
     * data6 of the front image row. It is used to build the local image paths and is sent with the
     * cloud check request.
     */
    String cloudCardId = null;

    /**
     * data4 of the front image row from the last bind. When a new bind sees a different number,
     * the loader cache for that image key is cleared first. For example, a stored 0 and a row
     * value of 2 clear the cache and store 2; a later bind that again sees 2 clears nothing.
     */
    int frontImageVersion = 0;
    
    /**
     * The same version tracking for the back image row, compared against its own data4.
     */
    int backImageVersion = 0;
    
    int imageSlotCount = 4;

    /**
     * The card being shown, from the contact_id argument. A negative value, including the default
     * -1, is replaced by the user's own card id in onCreate. Binding needs it above 0.
     */
    long contactId = -1;

    /**
     * _id of the content_mimetype 24 row, or -1 until one is bound. ProfileSaveTask updates that
     * row when this is above 0 and inserts otherwise. The result handlers then add
     * content_mimetype and contact_id so that the inserted row is complete.
     */
    long profileRowId = -1;

    /**
     * Callbacks for loader id 0, kept so that a second onActivityCreated restarts the loader
     * instead of initialising it again.
     */
    private LoaderManager.LoaderCallbacks<Cursor> contactLoaderCallbacks = null;

    /**
     * Callbacks for loader id 1, created once and reused when the fragment's activity is created
     * again.
     */
    private LoaderManager.LoaderCallbacks<Cursor> bcrLoaderCallbacks = null;

    /**
     * Card images handed to the slide show. Slots 0 and 1 are cleared at every bind and set to
     * null again when their row has no image; showCardSlideShow sends only the entries that are
     * not null.
     */
    CardImageData[] cardImages = new CardImageData[4];

    /**
     * Set in onActivityCreated. showContactData inflates every row with it, so binding relies on
     * onActivityCreated having run first.
     */
    LayoutInflater inflater = null;

    /**
     * Created in onCreate with a Handler tied to the calling thread's looper, the main thread for
     * fragment callbacks.
     */
    ImageLoader2 imageLoader = null;

    /**
     * Shared by every row in the contact panel. Real rows carry their row id under
     * R.id.infoTextView, and placeholder rows carry a content_mimetype under R.id.labelTextView.
     */
    View.OnClickListener infoItemClickListener = new ContactInfoClickListener(this);

    /**
     * Set on each company row, whose view tag is the Long row id of its record.
     */
    View.OnClickListener companyClickListener = new CompanyClickListener(this);

    /**
     * Set on each education row, tagged with the Long row id like the company rows.
     */
    View.OnClickListener educationClickListener = new EducationClickListener(this);

    /**
     * Set on each achievement row, tagged with the Long row id.
     */
    View.OnClickListener achievementClickListener = new AchievementClickListener(this);

    /**
     * Starts or restarts loader 0 for the contact data, then handles the cloud check panel. When
     * the callbacks already exist from an earlier call, the restart makes the loader query again
     * instead of keeping its old result.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before any loader starts, because showContactData inflates its rows with this
        // inflater.
        inflater = LayoutInflater.from(getActivity());
        if (contactLoaderCallbacks == null) {
            contactLoaderCallbacks = new ProfileDetailContactCursorLoaderCallabcks(
                    this);
            LoaderManager.getInstance(this).initLoader(0, null,
                    contactLoaderCallbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null,
                    contactLoaderCallbacks);
        }

        // A lite (not cloud) build outside the cloud check's regions has no cloud check.
        if (Util.isLiteMode(getActivity()) && !CloudUtil.isInCloudCostRegion(getActivity())) {
            cloudCheckPanel.setVisibility(View.GONE);
        } else {
            // initLoader with id 1 reuses a loader that already exists and only reattaches the
            // callbacks.
            if (bcrLoaderCallbacks == null) {
                bcrLoaderCallbacks = new BCRCursorLoaderCallacks(this);
            } 

            LoaderManager.getInstance(this).initLoader(1, null,
                    bcrLoaderCallbacks);
        }
    }


    /**
     * Uploads a captured card image pair on a worker thread through CloudUtil.syncCardPhotos and
     * counts a non-empty cloud id as success. A progress dialog covers the upload. Success sends
     * notify code 2; failure shows a network toast when no network is available and a save-failed
     * toast otherwise.
     */
    private class CardImageSaveTask extends AsyncTask<String, Integer, Boolean> {

        private Context context = null;

        /**
         * The target card, kept separately from the fragment's field of the same name.
         */
        private long contactId = -1;

        /**
         * Copied when the task is built, so a later tap that changes the fragment's flag does not
         * change which side this upload saves.
         */
        private boolean showBackImage = false;

        private ProgressDialog2 progressDialog = null;

        public CardImageSaveTask(Context context, long contactId,
                boolean showBackImage) {
            this.context = context;
            this.contactId = contactId;
            this.showBackImage = showBackImage;
            this.progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Request 204 passes the source path first and the trimmed path second, and it starts
            // the task only when both are not null.
            String srcImgPath = params[0];
            String trimImgPath = params[1];

            String cloudId = CloudUtil.syncCardPhotos(context, srcImgPath,
                    trimImgPath, contactId, showBackImage, 0);

            // A null or empty cloud id, for example "", gives false and leads to a failure toast.
            return !TextUtils.isEmpty(cloudId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result) {
                CamCardProvider.sendNotify(2);
            } else {
                // The network check decides only which failure toast is shown; nothing is retried.
                if (!Util.isNetworkAvailable(context)) {
                    Toast.makeText(context,
                            R.string.c_global_toast_network_error,
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, R.string.c_msg_save_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Sends an industry or location change to the card service and, only when the reply's ret is
     * 0, writes the same change to the local profile row. The local write updates row profileRowId
     * when it is above 0 and inserts a row otherwise. A dialog covers the work, and a failure
     * toast follows a non-zero ret.
     */
    private class ProfileSaveTask extends AsyncTask<String, Integer, ECardEditResult> {

        private ProgressDialog2 progressDialog = null;

        private Context context = null;

        private JSONObject industryJson = null;

        /**
         * Column values for the local write. When no profile row exists yet, the caller includes
         * content_mimetype 24 and contact_id so that the insert is complete.
         */
        private ContentValues values = null;

        public ProfileSaveTask(Context context, JSONObject industry, ContentValues values) {
            this.values = values;
            this.industryJson = industry;
            this.context = context;
            this.progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected ECardEditResult doInBackground(String... params) {
            // The network request runs here on the worker thread, before anything changes locally.
            ApiContent result = CardServiceApi.submitECardEdit(industryJson);
            // Local data is changed only after the server accepts the edit, so a rejected edit
            // leaves the provider as it was.
            if (result.ret == 0) {
                Uri contactsDataUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
                // profileRowId is read on the worker thread; it holds whatever the last bind
                // stored.
                if (profileRowId > 0) {
                    // For a profileRowId of 42 the selection is "_id=42".
                    String where = AppUtils.newBuilderOf("_id=").append(profileRowId).toString();
                    context.getContentResolver().update(contactsDataUri, values, where, null);
                } else {
                    context.getContentResolver().insert(contactsDataUri, values);
                }
                CamCardProvider.sendNotify(2);
            }
            // The ApiContent reply is cast to ECardEditResult so that onPostExecute can read ret.
            return (ECardEditResult) result;
        }

        @Override
        protected void onPostExecute(ECardEditResult result) {
            progressDialog.dismiss();
            // Nothing is shown on success; a non-zero ret picks a toast by network state.
            if (result.ret != 0) {
                if (!Util.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.c_global_toast_network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_msg_save_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }


    /**
     * Drives the capture chain and the two pickers by request code. Request 201 (capture) leads to
     * 203 (image viewer), which leads to 204 (image processing), which starts the upload. Request
     * 205 saves an industry code and 206 saves a province and city.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result other than OK is dropped, so cancelling one step ends the capture chain
        // there.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
        case 100: {
            int source = sourceType;
            break;
        }

        // Result of CaptureImageActivity. Only a file-scheme URI moves on to the image viewer; any
        // other scheme stops the chain.
        case 201: {
            if (data != null) {
                Uri imageUri = data.getData();
                int degree = data.getIntExtra("image_degree", 0);
                // TextUtils.equals also handles a null scheme and returns false for it.
                if (TextUtils.equals(imageUri.getScheme(), "file")) {
                    // A gallery pick sends its path as addCardsImgPath. A camera shot sends
                    // image_path plus EXTRA_IS_FROM_TAKE_PHOTO.
                    final boolean isFromGallery = data.getBooleanExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", false);
                    imageFile = new File(imageUri.getPath());
                    imagePath = imageFile.getAbsolutePath();
                    final String imagePath = ProfileDetailInfoFragment.this.imagePath;
                    Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                    if (isFromGallery) {
                        intent.putExtra("addCardsImgPath", imagePath);
                    } else {
                        intent.putExtra("image_path", imagePath);
                        intent.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
                    }
                    intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                    // The viewer's result returns as request 203.
                    startActivityForResult(intent, 203);
                }
            }
            break;
        }

        // Result of ViewImageActivity. It passes the recognised card object, when present, and the
        // image path on to the processing screen.
        case 203: {
            BCREngine.ResultCard resultCard = null;
            if (data != null) {
                resultCard = (BCREngine.ResultCard) data.getSerializableExtra("result_card_object");
            }
            Uri imageUri = data.getData();
            // Without a URI in the result, imageFile stays as request 201 left it.
            if (imageUri != null) {
                imageFile = new File(imageUri.getPath());
            }

            String image_for_ocr = imageFile.getAbsolutePath();
            Intent imageViewIntent = new Intent(getActivity(), ImageProcessFragment.Activity.class);
            imageViewIntent.setData(Uri.parse("file://" + image_for_ocr));
            imageViewIntent.putExtra("image_path", image_for_ocr);
            imageViewIntent.putExtra("edit_contact_from", 3);
            imageViewIntent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
            imageViewIntent.putExtra("result_card_object", resultCard);
            // The processing result returns as request 204.
            startActivityForResult(imageViewIntent, 204);
            break;
        }

        // Result of the processing screen. Both the source path and the trimmed path must be
        // present, or nothing is uploaded.
        case 204: {
            if (data != null) {
                String srcImgPath = data.getStringExtra("image_path");
                String trimImgPath = data.getStringExtra("trimed_image_path");
                if (srcImgPath == null || trimImgPath == null) {
                    break;
                }
                // showBackImage still holds the side chosen by the add-front or add-back tap that
                // began this chain.
                new CardImageSaveTask(getActivity(), contactId, showBackImage)
                        .execute(srcImgPath, trimImgPath);
            }
            break;
        }

        // Result of ChooseIndustryActivity. The code goes to the server as industry_id and to the
        // local data2 column, which is the column binding reads industryCode from.
        case 205: {
            String code = data.getStringExtra("EXTRA_INDUSTYR_CODE");
            try {
                JSONObject info = new JSONObject();
                info.put("industry_id", code);

                ContentValues cv = new ContentValues();
                cv.put("data2", code);
                // With no profile row bound yet, the write becomes an insert, so the row is given
                // content_mimetype 24 and the user's own card id.
                if (profileRowId <= 0) {
                    cv.put("content_mimetype", 24);
                    cv.put("contact_id", Util.getMyCardId(getActivity()));
                }

                // No parameters are passed; doInBackground uses only the values and JSON given to
                // the constructor.
                new ProfileSaveTask(getActivity(), info, cv).execute();

            } catch (Exception ex) {
            }
            break;
        }

        // Result of CityLocationActivity, read as a two-entry array of province then city.
        case 206: {
            String[] results = data.getStringArrayExtra(Intent.EXTRA_RETURN_RESULT);
            // The fields are updated before the save, so the next location tap shows this choice
            // even before any reload.
            province = results[0];
            city = results[1];

            try {
                JSONObject info = new JSONObject();
                info.put("town_province", province);
                info.put("town_city",city);

                ContentValues cv = new ContentValues();
                // data3 and data4 are the columns binding reads province and city from.
                cv.put("data3", province);
                cv.put("data4", city);
                if (profileRowId <= 0) {
                    cv.put("content_mimetype", 24);
                    cv.put("contact_id", Util.getMyCardId(getActivity()));
                }

                new ProfileSaveTask(getActivity(), info, cv).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }

        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // Every clickable view shares this handler, and its id picks the action.
        int id = v.getId();
        if (id == R.id.img_my_avatar) {
            // The dialog is shown for contactId; the boolean argument is passed as true.
            BigAvatarDialogFragment.newInstance(contactId, true).show(getFragmentManager(),
                    "ProfileDetailInfoFragment_BigAvatarDialogFragment");

        } else if (id == R.id.panel_name) {
            // The name, contact, company, education, achievement and other-info editors are
            // started without a request code, so onActivityResult plays no part in them.
            Intent intent = new Intent(getActivity(), EditCardNameActivity.class);
            intent.putExtra("contact_id", contactId);
            startActivity(intent, null);
        } else if (id == R.id.panel_industry) {
            // Request 205, with the current industry code as the starting choice.
            Intent intent = new Intent(getActivity(), ChooseIndustryActivity.class);
            intent.putExtra("EXTRA_INDUSTYR_CODE", industryCode);
            startActivityForResult(intent, 205, null);
        } else if (id == R.id.panel_location) {
            // Request 206, with the current province and city as the starting choice.
            Intent intent = new Intent(getActivity(), CityLocationActivity.class);
            intent.putExtra("EXTRA_LOCATION_PROVINCE", province);
            intent.putExtra("EXTRA_LOCATION_CITY", city);
            startActivityForResult(intent, 206, null);
        } else if (id == R.id.btn_add_contact_info) {
            Intent intent = new Intent(getActivity(), EditCardContactActivity.class);
            intent.putExtra("contact_id", contactId);
            startActivity(intent, null);
        } else if (id == R.id.btn_add_company) {
            startActivity(new Intent(getActivity(), EditCardCompanyActivity.class), null);
        } else if (id == R.id.btn_add_education) {
            startActivity(new Intent(getActivity(), EditCardEducationActivity.class),
                    null);
        } else if (id == R.id.btn_add_personal_achievement) {
            startActivity(new Intent(getActivity(), EditCardAchievementActivity.class),
                    null);
        } else if (id == R.id.add_card_other_item || id == R.id.panel_other_info ) {
            Intent intent = new Intent(getActivity(), EditCardOtherInfoActivity.class);
            intent.putExtra("contact_id", contactId);
            startActivity(intent, null);
        } else if (id == R.id.ll_add_front_image) {
                // Capture needs storage; without it only a long toast appears.
                if (Util.isSdCardAvailable()) {
                    // Set before launching so that request 204 later saves the image as the front.
                    showBackImage = false;
                    launchCardCapture();
                } else {
                    AppUtils.showFragmentToast(this, R.string.sdcard_not_enough, Toast.LENGTH_LONG);
                }
        } else if (id == R.id.ll_add_back_image) {
            if (Util.isSdCardAvailable()) {
                // Set before launching so that request 204 later saves the image as the back.
                showBackImage = true;
                launchCardCapture();
            } else {
                AppUtils.showFragmentToast(this, R.string.sdcard_not_enough, Toast.LENGTH_LONG);
            }
        } else if (id == R.id.ll_retake_mycard) {
            LogAgent2.trace(101246);
            // Confirmation dialog; the confirm and cancel listeners both receive this fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dlg_title);
            builder.setMessage(R.string.cc_ecard_11_me_rephoto);
            builder.setPositiveButton(R.string.ok_button, new RetakeConfirmListener(this));
            AppUtils.showDialogSingleButton(builder,  R.string.cancle_button, new RetakeCancelListener(this));
        } else if (id == R.id.iv_front_card) {
            // Opens the slide show positioned on the front image.
            showCardSlideShow(true);
        } else if (id == R.id.iv_back_card) {
            // Opens the slide show positioned on the back image.
            showCardSlideShow(false);
        } else if (id == R.id.btn_cloud_check) {
            // the card server is asked on a worker thread; its answer is shown on the main thread
            final Context context = getActivity();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // cloudCardId and frontImageVersion are the values from the last bind.
                    boolean result = CardServiceApi.rotateCardImage(cloudCardId, frontImageVersion);
                    if (result) {

                        // On success, the card row of contactId gets recognize_state 1003.
                        ContentValues cv = new ContentValues();
                        cv.put("recognize_state", 1003);
                        context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                cv, AppUtils.newBuilderOf("_id=").append(contactId).toString(), null);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The request may end after the activity has finished; in that case no toast
                    // is shown.
                    if (Util.isActivityFinished(getActivity())) {
                        return;
                    }
                    if (result) {
                        AppUtils.showFragmentToast(ProfileDetailInfoFragment.this, R.string.c_edit_contact_toast_cmt_ccheck_success,
                                Toast.LENGTH_SHORT);
                    } else {
                        AppUtils.showFragmentToast(ProfileDetailInfoFragment.this, R.string.c_edit_contact_toast_cmt_ccheck_fail,
                                Toast.LENGTH_SHORT);
                    }
                }
            }.execute();
        }
    }

    /**
     * Hosts the fragment and optionally shows a save menu. It sets result code 5 when the fragment
     * reports changed data on back or home.
     */
    public static class Activity extends ActionBarActivity {

        ProfileDetailInfoFragment fragment = null;
        TextView saveButtonView = null;
        private boolean showSaveMenu = false;
        private View.OnClickListener saveClickListener = new SaveMenuClickListener(this);

        @Override
        public void onBackPressed() {
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives it.
            if (fragment.dataChanged) {
                setResult(5);
            }
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Checked again in onCreateOptionsMenu; without this extra no save menu is inflated.
            showSaveMenu = getIntent().getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false);
            setContentView(R.layout.activity_profile_detail_info);
            fragment = new ProfileDetailInfoFragment();
            // The whole set of intent extras becomes the fragment's arguments, so contact_id and
            // FROM_RESOURCE come from the launching intent.
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is not added to the back stack, so back leaves the activity.
            ft.replace(R.id.activity_profile_detail_info_layout, fragment, null);
            ft.commit();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            if (showSaveMenu) {
                getMenuInflater().inflate(R.menu.menu_save, menu);
                MenuItem mItem = menu.findItem(R.id.menu_save);
                View ganView = mItem.getActionView();
                saveButtonView = (TextView)ganView.findViewById(R.id.save_background);
                saveButtonView.setBackgroundColor(getResources().getColor(R.color.color_1da9ff_50));
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.btn_save_shake);
                saveButtonView.startAnimation(shake);
                saveButtonView.setOnClickListener(saveClickListener);
            }
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The home button reports a change with the same result code 5 as back.
            if (fragment.dataChanged && item.getItemId() == android.R.id.home) {
                setResult(5);
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads contact_id and FROM_RESOURCE from the arguments. A missing contact_id defaults to -1
     * and is then replaced by the user's own card id. A value of 0 is kept, and binding shows
     * nothing for it because binding needs an id above 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            contactId = args.getLong("contact_id", -1);
            sourceType = args.getInt("FROM_RESOURCE",
                    -1);
        }

        if (contactId < 0) {
            contactId = Util.getMyCardId(getActivity());
        }
        LogAgent2.trace(101245);
        // The Handler is created here, on the thread that runs onCreate, for the image loader.
        imageLoader = ImageLoader2.getInstance(new Handler());
    }

    /**
     * Inflates the profile layout, keeps references to its views and wires their click listeners.
     * It then sizes both card thumbnails to share the screen width.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_detail_info, container, false);

        cloudCheckPanel = view.findViewById(R.id.cloud_check_panel);
        cloudTipsView = (TextView)view.findViewById(R.id.tv_cloud_tips);
        cloudCheckButton = (Button)view.findViewById(R.id.btn_cloud_check);
        cloudCheckButton.setOnClickListener(this);

        avatarView = (ImageView)view.findViewById(R.id.img_my_avatar);
        nameView = (TextView)view.findViewById(R.id.tv_my_name);
        industryView = (TextView)view.findViewById(R.id.tv_industory);
        locationView = (TextView)view.findViewById(R.id.tv_location);
        imageTitleView = (TextView) view.findViewById(R.id.tv_image_title);

        contactInfoPanel = (LinearLayout)view.findViewById(R.id.panel_contactinfo_list);
        companyPanel = (LinearLayout) view.findViewById(R.id.panel_company_list);
        educationPanel = (LinearLayout) view.findViewById(R.id.panel_education_list);
        achievementPanel = (LinearLayout) view.findViewById(R.id.panel_personal_achievement);
        otherInfoPanel = (LinearLayout) view.findViewById(R.id.panel_other_info);
        avatarView.setOnClickListener(this);

        view.findViewById(R.id.panel_name).setOnClickListener(this);
        // Lite mode hides the industry and location panels and never gives them listeners.
        if (Util.isLiteMode(getActivity())) {
            view.findViewById(R.id.panel_industry).setVisibility(View.GONE);
            view.findViewById(R.id.panel_location).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.panel_industry).setOnClickListener(ProfileDetailInfoFragment.this);
            view.findViewById(R.id.panel_location).setOnClickListener(ProfileDetailInfoFragment.this);
        }

        addContactButton = view.findViewById(R.id.btn_add_contact_info);
        addContactButton.setOnClickListener(this);
        addContactImage = (ImageView)view.findViewById(R.id.img_add_contact);
        
        addCompanyButton = view.findViewById(R.id.btn_add_company);
        addCompanyButton.setOnClickListener(this);
        addCompanyImage = (ImageView)view.findViewById(R.id.img_add_company);
        
        addEducationButton = view.findViewById(R.id.btn_add_education);
        addEducationButton.setOnClickListener(this);
        addEducationImage = (ImageView)view.findViewById(R.id.img_add_education);

        this.addAchievementButton = view.findViewById(R.id.btn_add_personal_achievement);
        addAchievementButton.setOnClickListener(this);
        addAchievementImage = (ImageView)view.findViewById(R.id.img_add_ach);

        view.findViewById(R.id.add_card_other_item).setOnClickListener(this);
        view.findViewById(R.id.panel_other_info).setOnClickListener(this);

        view.findViewById(R.id.ll_retake_mycard).setOnClickListener(this);

        imagesContainer = view.findViewById(R.id.ll_container_images);
        // Kept hidden until a bind finds a card image.
        imagesContainer.setVisibility(View.GONE);
        frontCardView = (ImageView) view.findViewById(R.id.iv_front_card);
        backCardView = (ImageView) view.findViewById(R.id.iv_back_card);
        
        addFrontImagePanel = view.findViewById(R.id.ll_add_front_image);
        addFrontImagePanel.setOnClickListener(this);
        addBackImagePanel = view.findViewById(R.id.ll_add_back_image);
        addBackImagePanel.setOnClickListener(this);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int margin = Util.dip2px(getActivity(), 56.0F);
        // Two thumbnails share the width left after a 56dp margin. On a 1080 px screen at density
        // 3 the margin is 168 px, so each width is (1080 - 168) / 2 = 456 px.
        int width = (dm.widthPixels - margin) / 2;
        // The height keeps a 9:5 shape with integer division: 456 * 5 / 9 = 253 px.
        int height = width * 5 / 9;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frontCardView.getLayoutParams();
        params.width = width;
        params.height = height;
        frontCardView.setLayoutParams(params);
        // The same variable is reused for the back view's own layout parameters, so both views get
        // the same size.
        params = (LinearLayout.LayoutParams) backCardView.getLayoutParams();
        params.width = width;
        params.height = height;
        backCardView.setLayoutParams(params);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loader ids 0 and 1 match the ones started in onActivityCreated.
        LoaderManager.getInstance(this).destroyLoader(0);
        LoaderManager.getInstance(this).destroyLoader(1);
    }

    /**
     * Opens the camera screen with image return and front-only trimming, and expects request code
     * 201. The add-front and add-back taps reach it only after a storage check.
     */
    public void launchCardCapture() {
        Intent cameraIntent = new Intent(getActivity(),
                CaptureImageActivity.class);
        cameraIntent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
        cameraIntent.putExtra("is_return_image",
                true);

        startActivityForResult(cameraIntent,
                201);
    }

    // Fills the info panels from the contact data cursor and enables the add buttons below their limits.
    static void showContactData(ProfileDetailInfoFragment fragment, Cursor cursor) {
        int phoneCount;
        int addressCount;
        int otherContactCount;
        int emailCount;
        int companyCount;
        int educationCount;
        int achievementCount;
        // Binding needs a positive contactId and a cursor. Without them the else branch only
        // resets the counts to zero, which leaves every add button enabled.
        if (fragment.contactId > 0 && cursor != null) {
            // Every panel is emptied and hidden before rebinding, so repeated loads do not stack
            // duplicate rows. Each panel becomes visible again only when addLabelRow or
            // addDetailRow adds to it.
            fragment.addBackImagePanel.setVisibility(View.GONE);
            fragment.addFrontImagePanel.setVisibility(View.VISIBLE);
            fragment.frontCardView.setVisibility(View.GONE);
            fragment.backCardView.setVisibility(View.GONE);
            fragment.imagesContainer.setVisibility(View.GONE);
            fragment.imageTitleView.setVisibility(View.GONE);
            fragment.contactInfoPanel.removeAllViews();
            fragment.contactInfoPanel.setVisibility(View.GONE);
            fragment.companyPanel.removeAllViews();
            fragment.companyPanel.setVisibility(View.GONE);
            fragment.educationPanel.removeAllViews();
            fragment.educationPanel.setVisibility(View.GONE);
            fragment.achievementPanel.removeAllViews();
            fragment.achievementPanel.setVisibility(View.GONE);
            fragment.otherInfoPanel.removeAllViews();
            fragment.otherInfoPanel.setVisibility(View.GONE);
            // Rows are gathered into lists first, so phones, emails and addresses appear grouped
            // in that order whatever order the cursor returns them in.
            ArrayList<ProfileItem> phoneList = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> emailList = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> addressList = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type1Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type2Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type3Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type4Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type5Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> otherTypeItems = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type6Items = new ArrayList<ProfileItem>();
            ArrayList<ProfileItem> type7Items = new ArrayList<ProfileItem>();
            CardImageData[] images = fragment.cardImages;
            // Only the front and back slots are cleared here.
            images[0] = null;
            images[1] = null;
            // Shared column indexes are looked up once; the columns each kind of row needs are
            // looked up inside its case.
            int idIndex = cursor.getColumnIndex("_id");
            int mimeTypeIndex = cursor.getColumnIndex("content_mimetype");
            int typeIndex = cursor.getColumnIndex("data2");
            int labelIndex = cursor.getColumnIndex("data3");
            int valueIndex = cursor.getColumnIndex("data1");
            phoneCount = 0;
            addressCount = 0;
            otherContactCount = 0;
            emailCount = 0;
            companyCount = 0;
            educationCount = 0;
            achievementCount = 0;
            // moveToNext moves on from the cursor's current position, so a cursor already at its
            // end yields no rows.
            while (cursor.moveToNext()) {
                int mimeType = cursor.getInt(mimeTypeIndex);
                int type = cursor.getInt(typeIndex);
                String label = cursor.getString(labelIndex);
                String value = cursor.getString(valueIndex);
                long rowId = cursor.getLong(idIndex);
                // A non-zero type gets a label from resources; type 0 keeps the custom label
                // stored in data3.
                if (type != 0) {
                    label = Util.getTypeLabel(fragment.getResources(), mimeType, type);
                }
                switch (mimeType) {
                    // The display name is built from data2 to data6, passed to ContactName in the
                    // order data4, data2, data5, data3, data6.
                    case 1: {
                        String data2 = cursor.getString(cursor.getColumnIndex("data2"));
                        String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                        String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                        String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                        String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                        String name = new ContactName(data4, data2, data5, data3, data6).getDisplayName();
                        if (!TextUtils.isEmpty(name)) {
                            fragment.nameView.setText(name);
                        }
                        break;
                    }
                    case 2:
                        if (!TextUtils.isEmpty(value)) {
                            phoneCount++;
                            phoneList.add(fragment.new ProfileItem(label, value, mimeType, rowId));
                        }
                        break;
                    // The address parts start with a null slot, followed by data5, data4, data6,
                    // data7, data8 and data9. Rows whose formatted address is empty are skipped
                    // and not counted.
                    case 3: {
                        ArrayList<String> addressParts = new ArrayList<String>();
                        addressParts.add(null);
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data5")));
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data4")));
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data6")));
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data7")));
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data8")));
                        addressParts.add(cursor.getString(cursor.getColumnIndex("data9")));
                        String formattedAddress = new VCardEntry.PostalData(type, addressParts, label, false)
                                .getFormattedAddress();
                        if (!TextUtils.isEmpty(formattedAddress)) {
                            addressCount++;
                            addressList.add(fragment.new ProfileItem(label, formattedAddress, mimeType, rowId));
                        }
                        break;
                    }
                    // A company row is shown only when data6, data4 or data5 has text; data9 alone
                    // is not enough. Its title is data6, its subtitle comes from ECardCompanyInfo,
                    // and its label is the formatted period.
                    case 4: {
                        String data9 = cursor.getString(cursor.getColumnIndex("data9"));
                        String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                        String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                        String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                        String startTime = cursor.getString(cursor.getColumnIndex("data13"));
                        String endTime = cursor.getString(cursor.getColumnIndex("data14"));
                        int timeType = cursor.getInt(cursor.getColumnIndex("data16"));
                        ECardCompanyInfo info = new ECardCompanyInfo("", data9, data6, data5, data4,
                                null, timeType, startTime, endTime);
                        if (!TextUtils.isEmpty(data6) || !TextUtils.isEmpty(data4)
                                || !TextUtils.isEmpty(data5)) {
                            LinearLayout layout = (LinearLayout) fragment.inflater.inflate(R.layout.profile_company_info_item,
                                    null);
                            layout.setTag(Long.valueOf(rowId));
                            layout.setOnClickListener(fragment.companyClickListener);
                            String period = CloudUtil.formatPeriod(fragment.getActivity(), startTime, endTime, timeType);
                            companyCount++;
                            fragment.addDetailRow(fragment.companyPanel, layout, data6, info.getCompanyLabelText(), period);
                        }
                        break;
                    }
                    // Emails that ThirdLoginCache treats as third-party accounts are neither shown
                    // nor counted.
                    case 5:
                        if (!TextUtils.isEmpty(value)
                                && !ThirdLoginCache.isThirdPartyAccount(value)) {
                            emailCount++;
                            emailList.add(fragment.new ProfileItem(label, value, mimeType, rowId));
                        }
                        break;
                    // The avatar comes from the row value or a path built from data4. When both
                    // are empty the add-avatar placeholder is shown; otherwise the loader fetches
                    // it using the current user id.
                    case 15: {
                        String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                        String avatarPath = Util.getImageFilePath(fragment.getActivity(), data4);
                        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(avatarPath)) {
                            fragment.avatarView.setImageResource(R.drawable.ic_mycard_avatar_add);
                        } else {
                            String userId = ((BcrApplication) fragment.getActivity().getApplicationContext())
                                    .getUserId(fragment.getActivity());
                            fragment.imageLoader.loadImage(value, avatarPath, userId, fragment.avatarView,
                                    new AvatarLoadCallback(), false, null, null, 0, 2);
                        }
                        break;
                    }
                    // Only type 3 rows with a value are shown, in the other-info panel, and they
                    // get no click listener.
                    case 11:
                        if (!TextUtils.isEmpty(value) && type == 3) {
                            View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                            fragment.addLabelRow(fragment.otherInfoPanel, view, label, value);
                        }
                        break;
                    // Front image row. It records cloudCardId and builds local paths from it. A
                    // changed version clears the cached image for the key before loading it again.
                    case 12: {
                        int version = cursor.getInt(cursor.getColumnIndex("data4"));
                        fragment.cloudCardId = cursor.getString(cursor.getColumnIndex("data6"));
                        String imageKey = cursor.getString(cursor.getColumnIndex("data5"));
                        String cardPath = Util.getCardImageFilePath(fragment.getActivity(), fragment.cloudCardId);
                        String imageFilePath = Util.getImageFilePath(fragment.getActivity(), fragment.cloudCardId);
                        if (version != fragment.frontImageVersion) {
                            fragment.frontImageVersion = version;
                            fragment.imageLoader.clearCache(imageKey);
                        }
                        // With neither an image key nor a local path, slot 0 stays empty and the
                        // views keep the hidden state set at the start of the bind.
                        if (TextUtils.isEmpty(imageKey) && TextUtils.isEmpty(cardPath)) {
                            fragment.cardImages[0] = null;
                        } else {
                            fragment.imageTitleView.setVisibility(View.VISIBLE);
                            fragment.frontCardView.setVisibility(View.VISIBLE);
                            fragment.imagesContainer.setVisibility(View.VISIBLE);
                            fragment.addFrontImagePanel.setVisibility(View.GONE);
                            // The back-image add panel appears only once a front image exists.
                            fragment.addBackImagePanel.setVisibility(View.VISIBLE);
                            fragment.imageLoader.loadImage(imageKey, cardPath, null, fragment.frontCardView,
                                    new FrontCardLoadCallback(fragment, value, imageFilePath), false, null, null, version, 1);
                        }
                        break;
                    }
                    // Back image row. Its paths come from its own data6, and its version is
                    // tracked separately from the front one.
                    case 13: {
                        String imageKey = cursor.getString(cursor.getColumnIndex("data5"));
                        int version = cursor.getInt(cursor.getColumnIndex("data4"));
                        String backCloudId = cursor.getString(cursor.getColumnIndex("data6"));
                        String imageFilePath = Util.getImageFilePath(fragment.getActivity(), backCloudId);
                        String cardPath = Util.getCardImageFilePath(fragment.getActivity(), backCloudId);
                        if (version != fragment.backImageVersion) {
                            fragment.backImageVersion = version;
                            fragment.imageLoader.clearCache(imageKey);
                        }
                        if (TextUtils.isEmpty(imageKey) && TextUtils.isEmpty(cardPath)) {
                            fragment.cardImages[1] = null;
                        } else {
                            fragment.imageTitleView.setVisibility(View.VISIBLE);
                            fragment.backCardView.setVisibility(View.VISIBLE);
                            fragment.imagesContainer.setVisibility(View.VISIBLE);
                            fragment.addBackImagePanel.setVisibility(View.GONE);
                            fragment.imageLoader.loadImage(imageKey, cardPath, null, fragment.backCardView,
                                    new BackCardLoadCallback(fragment, value, imageFilePath), false, null, null, version, 1);
                        }
                        break;
                    }
                    // The profile row. It stores its _id for later saves and fills gender and a
                    // second data5 plus data6 line in the other-info panel. It also fills location
                    // from data3 and data4 and industry from data2.
                    case 24: {
                        fragment.profileRowId = rowId;
                        String data9 = cursor.getString(cursor.getColumnIndex("data9"));
                        if (!TextUtils.isEmpty(data9)) {
                            String title = fragment.getString(R.string.cc_62_0106c);
                            String text = Util.getGenderLabel(fragment.getResources(), data9);
                            View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                            fragment.addLabelRow(fragment.otherInfoPanel, view, title, text);
                        }
                        String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                        String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                        if (!TextUtils.isEmpty(data5)
                                || !TextUtils.isEmpty(data6)) {
                            String title = fragment.getString(R.string.cc_62_0106d);
                            // data5 and data6 are joined without a separator and trimmed.
                            String text = (data5 + data6).trim();
                            View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                            fragment.addLabelRow(fragment.otherInfoPanel, view, title, text);
                        }
                        // province and city are overwritten on each bind even when empty, so
                        // pickers opened later start from the stored values.
                        fragment.province = cursor.getString(cursor.getColumnIndex("data3"));
                        fragment.city = cursor.getString(cursor.getColumnIndex("data4"));
                        if (!TextUtils.isEmpty(fragment.province)
                                || !TextUtils.isEmpty(fragment.city)) {
                            fragment.locationView.setText((fragment.province + fragment.city).trim());
                        }
                        fragment.industryCode = cursor.getString(cursor.getColumnIndex("data2"));
                        if (!TextUtils.isEmpty(fragment.industryCode)) {
                            String industryName = IndustryCache.getInstance()
                                    .getIndustryName(fragment.industryCode);
                            if (!TextUtils.isEmpty(industryName)) {
                                fragment.industryView.setText(industryName);
                            }
                        }
                        break;
                    }
                    // Education row, skipped when data3 to data7 are all empty. Its title is
                    // data3, its subtitle holds the degree label from data5, and its period is the
                    // year range data6 to data7.
                    case 25: {
                        String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                        String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                        String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                        String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                        String data7 = cursor.getString(cursor.getColumnIndex("data7"));
                        ECardEducationInfo info = new ECardEducationInfo("",
                                data3, data4, data5, data6, data7);
                        if (TextUtils.isEmpty(data3) && TextUtils.isEmpty(data4)
                                && TextUtils.isEmpty(data5)
                                && TextUtils.isEmpty(data6)
                                && TextUtils.isEmpty(data7)) {
                            break;
                        }
                        LinearLayout layout = (LinearLayout) fragment.inflater.inflate(R.layout.profile_company_info_item,
                                null);
                        layout.setTag(Long.valueOf(rowId));
                        layout.setOnClickListener(fragment.educationClickListener);
                        educationCount++;
                        fragment.getActivity();
                        String period = CloudUtil.formatYearRange(data6, data7);
                        String degree = CloudUtil.getMajorLabel(fragment.getActivity(), data5);
                        fragment.addDetailRow(fragment.educationPanel, layout, data3,
                                info.getEducationLabelText(degree), period);
                        break;
                    }
                    // Achievement row, skipped when data3 to data7 are all empty. It shows data3
                    // as the title and a period from data6 and data7 formatted with time type 2,
                    // with no subtitle.
                    case 26: {
                        String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                        String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                        String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                        String data6 = cursor.getString(cursor.getColumnIndex("data6"));
                        String data7 = cursor.getString(cursor.getColumnIndex("data7"));
                        if (TextUtils.isEmpty(data3) && TextUtils.isEmpty(data4)
                                && TextUtils.isEmpty(data5)
                                && TextUtils.isEmpty(data6)
                                && TextUtils.isEmpty(data7)) {
                            break;
                        }
                        LinearLayout layout = (LinearLayout) fragment.inflater.inflate(R.layout.profile_company_info_item,
                                null);
                        layout.setTag(Long.valueOf(rowId));
                        layout.setOnClickListener(fragment.achievementClickListener);
                        achievementCount++;
                        String period = CloudUtil.formatPeriod(fragment.getActivity(), data6, data7, 2);
                        fragment.addDetailRow(fragment.achievementPanel, layout, data3, null, period);
                        break;
                    }
                    // Non-empty rows are sorted by type into buckets 1 to 7, and any other type
                    // goes to one last bucket. They are added later in type order 1, 2, 3, 4, 5,
                    // 6, 7 and then the rest.
                    case 27:
                        if (!TextUtils.isEmpty(value)) {
                            otherContactCount++;
                            ProfileItem item = fragment.new ProfileItem(label, value, mimeType, rowId);
                            if (type == 1) {
                                type1Items.add(item);
                            } else if (type == 2) {
                                type2Items.add(item);
                            } else if (type == 4) {
                                type4Items.add(item);
                            } else if (type == 6) {
                                type6Items.add(item);
                            } else if (type == 7) {
                                type7Items.add(item);
                            } else if (type == 3) {
                                type3Items.add(item);
                            } else if (type == 5) {
                                type5Items.add(item);
                            } else {
                                otherTypeItems.add(item);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // With no phones a placeholder row is added. It has an empty value and
            // content_mimetype 2 as its tag under R.id.labelTextView, so the shared listener can
            // tell it from a real row.
            if (phoneList.size() > 0) {
                for (ProfileItem item : phoneList) {
                    View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                    view.setTag(R.id.infoTextView, Long.valueOf(item.rowId));
                    view.setOnClickListener(fragment.infoItemClickListener);
                    fragment.addLabelRow(fragment.contactInfoPanel, view, item.label, item.value);
                }
            } else {
                View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                view.setTag(R.id.labelTextView, Integer.valueOf(2));
                view.setOnClickListener(fragment.infoItemClickListener);
                fragment.addLabelRow(fragment.contactInfoPanel, view, fragment.getString(R.string.label_phone), null);
            }
            // Email placeholder, tagged with content_mimetype 5 when no email row was kept.
            if (emailList.size() > 0) {
                for (ProfileItem item : emailList) {
                    View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                    view.setTag(R.id.infoTextView, Long.valueOf(item.rowId));
                    view.setOnClickListener(fragment.infoItemClickListener);
                    fragment.addLabelRow(fragment.contactInfoPanel, view, item.label, item.value);
                }
            } else {
                View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                view.setTag(R.id.labelTextView, Integer.valueOf(5));
                view.setOnClickListener(fragment.infoItemClickListener);
                fragment.addLabelRow(fragment.contactInfoPanel, view, fragment.getString(R.string.label_email), null);
            }
            // Address placeholder, tagged with content_mimetype 3 when no address was kept.
            if (addressList.size() > 0) {
                for (ProfileItem item : addressList) {
                    View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                    view.setTag(R.id.infoTextView, Long.valueOf(item.rowId));
                    view.setOnClickListener(fragment.infoItemClickListener);
                    fragment.addLabelRow(fragment.contactInfoPanel, view, item.label, item.value);
                }
            } else {
                View view = fragment.inflater.inflate(R.layout.profile_info_item, null);
                view.setTag(R.id.labelTextView, Integer.valueOf(3));
                view.setOnClickListener(fragment.infoItemClickListener);
                fragment.addLabelRow(fragment.contactInfoPanel, view, fragment.getString(R.string.label_address), null);
            }
            // The type buckets are appended after the addresses, in the fixed order given above.
            fragment.addItemRows(type1Items);
            fragment.addItemRows(type2Items);
            fragment.addItemRows(type3Items);
            fragment.addItemRows(type4Items);
            fragment.addItemRows(type5Items);
            fragment.addItemRows(type6Items);
            fragment.addItemRows(type7Items);
            fragment.addItemRows(otherTypeItems);
        } else {
            phoneCount = 0;
            emailCount = 0;
            addressCount = 0;
            otherContactCount = 0;
            companyCount = 0;
            educationCount = 0;
            achievementCount = 0;
        }
        // The contact add button is turned off only when all four counts reach 10. For example, 10
        // phones with 3 emails keeps it enabled.
        if (phoneCount >= 10 && emailCount >= 10 && addressCount >= 10 && otherContactCount >= 10) {
            fragment.addContactButton.setOnClickListener(null);
            fragment.addContactImage.setVisibility(View.GONE);
        } else {
            fragment.addContactButton.setOnClickListener(fragment);
            fragment.addContactImage.setVisibility(View.VISIBLE);
        }
        // The company add button is turned off at 10 companies and on again below that. For
        // example, 9 keeps it enabled and 10 removes its listener and hides its icon.
        if (companyCount >= 10) {
            fragment.addCompanyButton.setOnClickListener(null);
            fragment.addCompanyImage.setVisibility(View.GONE);
        } else {
            fragment.addCompanyButton.setOnClickListener(fragment);
            fragment.addCompanyImage.setVisibility(View.VISIBLE);
        }
        // The same limit of 10 applies to education rows.
        if (educationCount >= 10) {
            fragment.addEducationButton.setOnClickListener(null);
            fragment.addEducationImage.setVisibility(View.GONE);
        } else {
            fragment.addEducationButton.setOnClickListener(fragment);
            fragment.addEducationImage.setVisibility(View.VISIBLE);
        }
        // The same limit of 10 applies to achievement rows.
        if (achievementCount >= 10) {
            fragment.addAchievementButton.setOnClickListener(null);
            fragment.addAchievementImage.setVisibility(View.GONE);
        } else {
            fragment.addAchievementButton.setOnClickListener(fragment);
            fragment.addAchievementImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one contact-panel row for each item, in list order. Each row uses the shared info
     * listener and is tagged with its record's row id.
     */
    private void addItemRows(ArrayList<ProfileItem> proList) {
        for (int i = 0; i < proList.size(); i++) {
            ProfileItem item = proList.get(i);
            View rowView = inflater.inflate(R.layout.profile_info_item, null);
            rowView.setOnClickListener(infoItemClickListener);
            // The long row id is boxed into a Long, the same tag type the phone, email and address
            // rows use, so the listener reads them all alike.
            rowView.setTag(R.id.infoTextView, item.rowId);
            addLabelRow(contactInfoPanel, rowView,
                    item.label, item.value);
        }

    }
    
    /**
     * Shows the container if it is hidden, since binding hides every panel first. It then fills
     * the label and value and appends the row.
     */
    final void addLabelRow(LinearLayout container, View rowView, String label,
                           String value) {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.labelTextView);
        textView.setText(label);

        TextView infoText = (TextView) rowView.findViewById(R.id.infoTextView);
        infoText.setText(value);
        // The raw value is also kept as the info view's tag; for placeholder rows it is null.
        infoText.setTag(value);

        container.addView(rowView);
    }

    /**
     * Fills the three lines of a company, education or achievement row, hiding each empty one. It
     * also shows the container, which binding hid.
     */
    final void addDetailRow(LinearLayout container, View rowView, String title,
                               String subtitle, String label) {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        
        TextView titleView = (TextView)rowView.findViewById(R.id.detail1);
        setTextOrHide(titleView, title);

        TextView subtitleView = (TextView) rowView.findViewById(R.id.detail2);
        setTextOrHide(subtitleView, subtitle);
        
        TextView labelView = (TextView) rowView.findViewById(R.id.label);
        setTextOrHide(labelView, label);
        
        container.addView(rowView);
    }

    /**
     * Null or empty text hides the view; any other text is set and the view is shown.
     */
    private void setTextOrHide(TextView tv, String value) {
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
            return;
        }
        
        tv.setText(value);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the slide show with every card image that is not null, marked as the user's own card.
     */
    private void showCardSlideShow(boolean isFront) {
        Intent intent = new Intent(getActivity(),
                CardSlideShowActivity.class);
        intent.putExtra("LOCAL_CARD_ID", contactId);
        ArrayList<CardImageData> dataList = new ArrayList<CardImageData>();
        for (CardImageData data : cardImages) {
            if (data != null) {
                dataList.add(data);
            }
        }
        intent.putExtra("CARD_IMAGE_LIST",
                dataList);
        intent.putExtra("FROM_MY_CARD", true);

        // A start position is sent only when there is more than one image: 0 for the front and 1
        // for the back. With only the front image present the list holds one entry and no position
        // is sent.
        if (dataList.size() > 1) {
            int pos = isFront ? 0 : 1;
            intent.putExtra("VIEW_CARD_POSITION",
                    pos);
        }
        startActivity(intent);
    }
}
