/*
 * Edits the fields of one contact card: a list of existing field views sits above category panels
 * of field types that can be added. Existing fields come in through loadContactFields, which reads
 * a cursor, sorts its rows into phones, emails, addresses and custom fields, and rebuilds the
 * list. New fields arrive as a FieldCreateEvent on the EventBus after a type tag click opens
 * CreateFieldActivity. Every view added here goes through updateFieldState, which keeps fieldViews
 * and the four per-input-type counters in step, and those counters decide whether another field of
 * that input type may be created. The host activity must be a CardEditActivity, since its colours
 * are read by casting getActivity().
 */
package com.pelrofen.cardedit;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.global.view.library.FlowLayout;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.cardedit.view.CardInfoFieldsView;
import com.pelrofen.cardedit.view.FieldsCategoryLayout;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.vcard.VCardEntry;

import display.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;

import com.pelrofen.util.PermissionRequester;

import executor.MessageCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardFieldsEditFragment extends Fragment implements FlowLayout.OnTagClickListener, CardInfoFieldsView.FieldCallback {
    LinearLayout infoFieldsLayout;
    private LinearLayout fieldsContainer;
    private CardView addMoreCard;
    NestedScrollView scrollRoot;
    private LinearLayout addFieldsLayout;
    /**
     * -1 means no contact was given. onCreate then falls back to the user's own card, and
     * loadContactFields does nothing while the id is not positive.
     */
    long contactId = -1;
    private boolean addEcard;
    private String realEcardId;
    /**
     * Holds every field view registered through updateFieldState with state 0. setThemeColor walks
     * it, and loadContactFields clears it before rebuilding.
     */
    private ArrayList<CardInfoFieldsView> fieldViews = new ArrayList<>();
    /**
     * Message 1 is the only one handled. It is sent about 150 ms after a scroll, a field creation
     * or a reload, so the add-more card's visibility is re-checked once layout has settled.
     */
    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The add-more card hides while the add-fields area is actually on screen and
                // shows otherwise, so it only appears as a shortcut when that area is scrolled
                // away.
                addMoreCard.setVisibility(isVisibleOnScreen(addFieldsLayout) ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Counts of the field views currently shown, one per input type (1, 2, 4, 8). They are raised
     * and lowered only through updateCount, and onAddFieldClick compares them with the limits.
     */
    int phoneCount = 0;
    int emailCount = 0;
    int addressCount = 0;
    int otherCount = 0;

    /**
     * The ten item lists are created once per fragment instance. onCreateView clears and refills
     * them, so they stay valid across view recreation.
     */
    public CardFieldsEditFragment() {
        mostPopularItems = new ArrayList<>();
        socialItems = new ArrayList<>();
        communicationItems = new ArrayList<>();
        conferencingItems = new ArrayList<>();
        paymentItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        musicItems = new ArrayList<>();
        designItems = new ArrayList<>();
        gamingItems = new ArrayList<>();
        otherItems = new ArrayList<>();
    }

    private boolean isVisibleOnScreen(View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped or detached. The extra
        // width and height checks also reject a zero-sized visible rectangle, so only a view with
        // real on-screen area counts as visible.
        return view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, contactId stays -1 and addEcard stays false, so
        // the fallbacks below run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            contactId = bundle.getLong("contact_id", -1);
            realEcardId = bundle.getString("EXTRA_REAL_ECARD_ID", null);
            addEcard = bundle.getBoolean("EXTRA_ADD_ECARD", false);
        }
        // When adding a new ecard, neither fallback runs, and contactId and realEcardId stay as
        // passed, possibly -1 and null.
        if (!addEcard) {
            if (contactId <= 0) {
                // For example, arguments without "contact_id" leave -1 here, so the id of the
                // user's own card is looked up instead.
                contactId = Util.getMyCardId(getActivity(), false);
            }
            // The ecard id is only derived when a positive contact id exists and the caller did
            // not already supply one.
            if (contactId > 0 && TextUtils.isEmpty(realEcardId)) {
                realEcardId = Util.getEcardId(getActivity(), contactId);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registration happens per view and is undone in onDestroyView, so the @Subscribe handler
        // only runs while the views it touches exist.
        EventBus.getDefault().register(this);
        View mainView = inflater.inflate(R.layout.fragment_card_fields_edit, container, false);
        fieldsContainer = (LinearLayout) mainView.findViewById(R.id.ll_fields);
        infoFieldsLayout = (LinearLayout) mainView.findViewById(R.id.ll_info_fields);
        addFieldsLayout = (LinearLayout) mainView.findViewById(R.id.ll_add_fields);
        addMoreCard = (CardView) mainView.findViewById(R.id.cv_add_more);
        scrollRoot = (NestedScrollView) mainView.findViewById(R.id.nsv_root);

        // onCreateView can run again for the same fragment instance, for example when it returns
        // from the back stack. Without clearing, each pass would append another copy of every
        // item.
        mostPopularItems.clear();
        socialItems.clear();
        communicationItems.clear();
        conferencingItems.clear();
        paymentItems.clear();
        videoItems.clear();
        musicItems.clear();
        designItems.clear();
        gamingItems.clear();
        otherItems.clear();
        // A type may appear in several category arrays, such as Instagram in both the most popular
        // and social groups. Each occurrence gets its own FieldTypeItem, so it shows as a tag in
        // each panel.
        for (PersonalInfoManager.ContactType contactType : mostPopularTypes) {
            mostPopularItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : socialTypes) {
            socialItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : communicationTypes) {
            communicationItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : conferencingTypes) {
            conferencingItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : paymentTypes) {
            paymentItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : videoTypes) {
            videoItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : musicTypes) {
            musicItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : designTypes) {
            designItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : gamingTypes) {
            gamingItems.add(new FieldTypeItem(contactType));
        }
        for (PersonalInfoManager.ContactType contactType : otherTypes) {
            otherItems.add(new FieldTypeItem(contactType));
        }
        // Category panels are added in a fixed order, most popular first and other last, and each
        // passes this fragment as the tag-click listener, which leads to onTagClick.
        fieldsContainer.removeAllViews();
        FieldsCategoryLayout mostPopularLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_most_popular), mostPopularItems, this);
        fieldsContainer.addView(mostPopularLayout);

        FieldsCategoryLayout socialLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_social), socialItems, this);
        fieldsContainer.addView(socialLayout);

        FieldsCategoryLayout communicationLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_communication), communicationItems, this);
        fieldsContainer.addView(communicationLayout);

        FieldsCategoryLayout conferencingLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_conferencing), conferencingItems, this);
        fieldsContainer.addView(conferencingLayout);

        FieldsCategoryLayout paymentLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_payment), paymentItems, this);
        fieldsContainer.addView(paymentLayout);

        FieldsCategoryLayout videoLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_video), videoItems, this);
        fieldsContainer.addView(videoLayout);

        FieldsCategoryLayout musicLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_music), musicItems, this);
        fieldsContainer.addView(musicLayout);

        FieldsCategoryLayout designLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_design), designItems, this);
        fieldsContainer.addView(designLayout);

        FieldsCategoryLayout gamingLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_gaming), gamingItems, this);
        fieldsContainer.addView(gamingLayout);

        FieldsCategoryLayout otherLayout = new FieldsCategoryLayout(getActivity(), getString(R.string.cc_base_6_23_other), otherItems, this);
        fieldsContainer.addView(otherLayout);

        scrollRoot.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Every scroll event queues another delayed message. The check is idempotent, so
                // extra messages only repeat the same visibility decision.
                visibilityHandler.sendEmptyMessageDelayed(1, 150);
                // The soft keyboard is hidden on each scroll, so editing focus does not keep the
                // keyboard over the list while the user moves through it.
                PermissionRequester.hideKeyboard(getActivity());
            }
        });
        addMoreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-more card acts as a jump link to the add-fields area at the bottom of
                // the scroll view.
                scrollToLayout(addFieldsLayout);
            }
        });

        // Both colours come from the host CardEditActivity. They are resource ids resolved in the
        // setters, not raw colours.
        setFieldsBackgroundColor(((CardEditActivity) getActivity()).secondaryColor);
        setAddMoreBackgroundColor(((CardEditActivity) getActivity()).secondaryColor);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders 0 and 1 are destroyed with the fragment itself, not with its view, so they
        // survive view recreation.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. Without it the bus would keep a reference
        // to this fragment and deliver events to a fragment with no views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, because the handler adds views and posts to visibilityHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFieldCreate(FieldCreateEvent event) {
        // The view receives the mime code and type code from PersonalInfoManager here, while
        // loaded rows in addFieldView pass the values stored in FieldData instead.
        int inputType = PersonalInfoManager.getMimeType(event.contactType);
        int thirdPart = PersonalInfoManager.getTypeCode(event.contactType);
        CardInfoFieldsView fieldsView;
        // Addresses use a separate constructor that takes the six address parts from the event
        // rather than a single content string and hint.
        if (event.contactType.equals(PersonalInfoManager.ContactType.Address)) {
            fieldsView = new CardInfoFieldsView(getActivity(), event.extendedAddress, event.street, event.locality, event.region, event.country, event
                    .postalCode, event.contactType, CardFieldsEditFragment.this, inputType, thirdPart);
            updateFieldState(fieldsView, 0);
            infoFieldsLayout.addView(fieldsView);
            visibilityHandler.sendEmptyMessageDelayed(1, 150);
        } else {
            String hint = "";
            // A hint resource id of 0 or less means the type has no hint, and the empty string is
            // kept.
            if (PersonalInfoManager.getContactHint(event.contactType) > 0) {
                hint = getString(PersonalInfoManager.getContactHint(event.contactType));
            }
            fieldsView = new CardInfoFieldsView(getActivity(), hint, event.content, event
                    .extra, event.contactType, -1L, CardFieldsEditFragment.this, inputType, thirdPart, "");
            updateFieldState(fieldsView, 0);
            infoFieldsLayout.addView(fieldsView);
            visibilityHandler.sendEmptyMessageDelayed(1, 150);
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        CardInfoFieldsView finalFieldsView = fieldsView;
        // The scroll is delayed 500 ms instead of run at once, so it happens after addView and the
        // following layout pass, when the new view has a position to scroll to.
        visibilityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToLayout(finalFieldsView);
            }
        }, 500);
    }

    /**
     * Builds the view for one row read by loadContactFields. The contact type decides its hint and
     * its counter, while FieldData supplies the stored mime type, type code, label and data id, so
     * edits map back to the same row.
     */
    public final void addFieldView(FieldData fieldData, PersonalInfoManager.ContactType contactType) {
        String hint = "";
        if (PersonalInfoManager.getContactHint(contactType) > 0) {
            hint = getString(PersonalInfoManager.getContactHint(contactType));
        }
        CardInfoFieldsView fieldsView = new CardInfoFieldsView(getActivity(), hint, fieldData.content, "", contactType,
                fieldData.dataId, this, fieldData.mimeType, fieldData.type, fieldData.label);
        updateFieldState(fieldsView, 0);
        // Address rows also carry the parts collected from the cursor, attached after
        // construction.
        if (contactType.equals(PersonalInfoManager.ContactType.Address)) {
            fieldsView.setExtraAddress(fieldData.extraAddress);
        }
        infoFieldsLayout.addView(fieldsView);
    }

    public final void scrollToLayout(LinearLayout layout) {
        // Posting to scrollRoot defers the scroll until after the view's pending work on the main
        // thread, including any layout already queued.
        scrollRoot.post(new LayoutScrollRunnable(this, layout));
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the fragment's own registry
     * of field views.
     */
    public final ArrayList getFieldViews() {
        return fieldViews;
    }

    /**
     * Nothing is removed here. The view is handed to ConfirmDeleteListener together with this
     * fragment, and the dialog's positive button triggers it; Cancel goes to DeleteCancelListener.
     */
    public final void confirmDeleteField(CardInfoFieldsView fieldsView) {
        PersonalInfoManager.ContactType type = fieldsView.getContactType();
        // The click is logged before the confirmation dialog is shown, so it is recorded whether
        // or not the user confirms.
        LogAgent.action("CCMyCardEditOS", "click_delete_fields", LogAgent.json().add("fields", type.name()).get());
        LogAgent.trace("CCMyCardEditOS", "show_delete_fields_second_confirm", null);
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTextStyle)
                .setMessage(R.string.cc_vip_2_8_confirm_delete)
                .setPositiveButton(R.string.cc_base_6_1_card_show_email_confirm,
                        new ConfirmDeleteListener(CardFieldsEditFragment.this, fieldsView))
                .setNegativeButton(R.string.cancel, new DeleteCancelListener()).create().show();
    }

    @Override
    public void onTagClick(View view) {
        onAddFieldClick(view);
    }

    public final void onAddFieldClick(View view) {
        // Each tag view must carry its ContactType as its tag; another tag type would throw
        // ClassCastException here.
        PersonalInfoManager.ContactType contactType = (PersonalInfoManager.ContactType) view.getTag();
        LogAgent.action("CCMyCardEditOS", "click_add_fields", LogAgent.json().add("fields", contactType.name()).get());
        int inputType = PersonalInfoManager.getInputType(contactType);
        int count = 0;
        // Types outside 1, 2, 4 and 8 keep count 0, which isFieldLimitReached never treats as over
        // the limit.
        switch (PersonalInfoManager.getInputType(contactType)) {
            case 4:
                count = emailCount;
                break;
            case 2:
                count = addressCount;
                break;
            case 1:
                count = phoneCount;
                break;
            case 8:
                count = otherCount;
                break;
            default:
                break;
        }
        // For example, with input type 4 and emailCount 10, the limit of 10 is reached, so a toast
        // shows the email limit message and no creation screen opens.
        if (isFieldLimitReached(inputType, count)) {
            Toast.makeText(getActivity(), getFieldLimitMessageId(inputType), Toast.LENGTH_SHORT).show();
        } else {
            // The chosen type and the host's primary colour go to CreateFieldActivity. The
            // resulting field comes back through the FieldCreateEvent handled by onFieldCreate.
            Intent intent = new Intent(getActivity(), CreateFieldActivity.class);
            intent.putExtra("EXTRA_CONTACT_TYPE", contactType);
            intent.putExtra("EXTRA_THEME_COLOR", ((CardEditActivity) getActivity()).primaryColor);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.anim_custom_fade_out);
        }
    }

    // state: 0 adds the view, 1 removes it, 2 resets all counters
    public final void updateFieldState(CardInfoFieldsView cardInfoFieldsView, int state) {
        // States 0 and 1 dereference the view, so a null view is only valid with state 2.
        switch (state) {
            case 0:
                // New views take the current primary colour here, because setThemeColor only
                // recolours views already in fieldViews.
                cardInfoFieldsView.setThemeColor(((CardEditActivity) getActivity()).primaryColor);
                fieldViews.add(cardInfoFieldsView);
                updateCount(1, PersonalInfoManager.getInputType(cardInfoFieldsView.getContactType()));
                break;
            case 1:
                // The counter is chosen from the view's contact type, so a removal lowers the same
                // counter its addition raised.
                updateCount(-1, PersonalInfoManager.getInputType(cardInfoFieldsView.getContactType()));
                fieldViews.remove(cardInfoFieldsView);
                break;
            // Only the counters are reset; fieldViews and the layout are left to the caller, as
            // loadContactFields does right after.
            case 2:
                addressCount = 0;
                phoneCount = 0;
                emailCount = 0;
                otherCount = 0;
                break;
            default:
                break;
        }
    }

    // input type: 1 phone, 2 address, 4 email, 8 other
    private void updateCount(int count, int inputType) {
        // For example, updateCount(-1, 1) lowers phoneCount by one, while an input type such as 3
        // matches no case and changes nothing.
        switch (inputType) {
            case 4:
                emailCount += count;
                return;
            case 2:
                addressCount += count;
                return;
            case 1:
                phoneCount += count;
                return;
            case 8:
                otherCount += count;
                return;
            default:
                return;
        }
    }

    /**
     * Only views already registered are recoloured. Views added later get the activity's primary
     * colour in updateFieldState.
     */
    public final void setThemeColor(int color) {
        for (CardInfoFieldsView cardInfoFieldsView : fieldViews) {
            cardInfoFieldsView.setThemeColor(color);
        }
    }

    /**
     * Builds a fresh rounded rectangle each call rather than tinting the existing background, so
     * the 24 dp corners are kept whatever the layout set before.
     */
    public final void setFieldsBackgroundColor(int colorRes) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is given in dp and converted, so corners look the same across screen
        // densities.
        gradientDrawable.setCornerRadius(DisplayUtil.dpToPx(24.0f));
        // colorRes is a color resource id, resolved through Context.getColor, not a packed ARGB
        // value.
        gradientDrawable.setColor(getActivity().getColor(colorRes));
        fieldsContainer.setBackground(gradientDrawable);
        fieldsContainer.invalidate();
    }

    public final void setAddMoreBackgroundColor(int colorRes) {
        // Like setFieldsBackgroundColor, the argument is a colour resource id resolved through the
        // activity.
        addMoreCard.setCardBackgroundColor(getActivity().getColor(colorRes));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing unless a positive contactId and a non-null cursor are present. It rebuilds the
     * whole field list from the rows, in the order phones, emails, addresses, custom fields,
     * whatever the cursor order.
     */
    public final void loadContactFields(Cursor cursor, boolean z) {
        if (contactId > 0 && cursor != null) {
            ArrayList infoFields = new ArrayList();
            ArrayList emailFields = new ArrayList();
            ArrayList addressFields = new ArrayList();
            ArrayList customFields = new ArrayList();
            // Column indexes are looked up once, before the loop, and reused for every row.
            int idIndex = cursor.getColumnIndex("_id");
            int mimetype = cursor.getColumnIndex("content_mimetype");
            int type = cursor.getColumnIndex("data2");
            int userType = cursor.getColumnIndex("data3");
            int content = cursor.getColumnIndex("data1");
            int label = cursor.getColumnIndex("data4");
            // An empty cursor skips the loop, and the code below then clears all existing field
            // views and shows none.
            if (cursor.moveToFirst()) {
                do {
                    int mimeType = cursor.getInt(mimetype);
                    int contactType = cursor.getInt(type);
                    String typeLabel = cursor.getString(userType);
                    String contentString = cursor.getString(content);
                    long dataId = cursor.getLong(idIndex);
                    String labelString = cursor.getString(label);
                    // A non-zero type code replaces the stored data3 text with the label
                    // Util.getTypeLabel builds, while type 0 keeps the stored label text.
                    if (contactType != 0) {
                        typeLabel = Util.getTypeLabel(getResources(), mimeType, contactType);
                    }
                    // mime type: 2 phone, 3 address, 5 email, 27 other
                    switch (mimeType) {
                        case 2:
                            // Rows with empty content are skipped entirely and produce no view.
                            if (!TextUtils.isEmpty(contentString)) {
                                phoneCount++;
                                infoFields.add(new FieldData(mimeType, dataId, typeLabel, contentString, contactType));
                                break;
                            }
                            break;
                        case 5:
                            // Emails that ThirdLoginCache treats as third-party login
                            // addresses are neither shown nor counted.
                            if (!TextUtils.isEmpty(contentString) && !ThirdLoginCache.isThirdPartyAccount(contentString)) {
                                emailCount++;
                                emailFields.add(new FieldData(mimeType, dataId, typeLabel, contentString, contactType));
                                break;
                            }
                            break;
                        case 3:
                            // The list positions are passed to VCardEntry.PostalData as they
                            // stand: position 0 is null, followed by data5, data4 and data6
                            // through data9, so reordering these lines changes which part lands
                            // where.
                            ArrayList attributes = new ArrayList();
                            attributes.add(null);
                            attributes.add(cursor.getString(cursor.getColumnIndex("data5")));
                            attributes.add(cursor.getString(cursor.getColumnIndex("data4")));
                            attributes.add(cursor.getString(cursor.getColumnIndex("data6")));
                            attributes.add(cursor.getString(cursor.getColumnIndex("data7")));
                            attributes.add(cursor.getString(cursor.getColumnIndex("data8")));
                            attributes.add(cursor.getString(cursor.getColumnIndex("data9")));
                            VCardEntry.PostalData postalData = new VCardEntry.PostalData(contactType, attributes, typeLabel, false);
                            String formattedAddress = postalData.getFormattedAddress();
                            // An address is kept only if its formatted form is non-empty, and that
                            // text becomes the field's content.
                            if (!TextUtils.isEmpty(formattedAddress)) {
                                addressCount++;
                                FieldData fieldData = new FieldData(mimeType, dataId, typeLabel, formattedAddress, contactType);
                                // Empty parts become a single space rather than empty strings. The
                                // constructor order here is extended address, street, locality,
                                // postal code, region, country.
                                fieldData.extraAddress = new ExtraAddress(TextUtils.isEmpty(postalData.extendedAddress) ? " " : postalData.extendedAddress,
                                        TextUtils.isEmpty(postalData.street) ? " " : postalData.street,
                                        TextUtils.isEmpty(postalData.localty) ? " " : postalData.localty,
                                        TextUtils.isEmpty(postalData.postalCode) ? " " : postalData.postalCode,
                                        TextUtils.isEmpty(postalData.region) ? " " : postalData.region,
                                        TextUtils.isEmpty(postalData.country) ? " " : postalData.country);
                                addressFields.add(fieldData);
                                break;
                            } else {
                                break;
                            }
                        case 27:
                            if (!TextUtils.isEmpty(contentString)) {
                                otherCount++;
                                // Custom rows use the FieldData constructor that also keeps the
                                // data4 label, which the views built below pass to
                                // CardInfoFieldsView.
                                customFields.add(new FieldData(mimeType, typeLabel, contactType, contentString, dataId, labelString));
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                } while (cursor.moveToNext());
            }
            // The counters raised while reading rows are reset here. Their final values therefore
            // come from the updateFieldState calls made as each view is added below.
            updateFieldState(null, 2);
            // Old views are removed and the registry cleared before rebuilding, so a reload
            // replaces the list instead of appending to it.
            infoFieldsLayout.removeAllViews();
            fieldViews.clear();
            if (!infoFields.isEmpty()) {
                for (int index = 0; index < infoFields.size(); index++) {
                    // Phones default to Mobile. For example, type code 3 or 15 becomes Tel, 4, 5
                    // or 13 becomes Fax, and a code such as 2 stays Mobile.
                    PersonalInfoManager.ContactType infoType = PersonalInfoManager.ContactType.Mobile;
                    // phone type codes: 3 and 15 are shown as Tel, 4, 5 and 13 as Fax
                    switch (((FieldData) infoFields.get(index)).type) {
                        case 3:
                            infoType = PersonalInfoManager.ContactType.Tel;
                            break;
                        case 4:
                        case 5:
                        case 13:
                            infoType = PersonalInfoManager.ContactType.Fax;
                            break;
                        case 15:
                            infoType = PersonalInfoManager.ContactType.Tel;
                            break;
                        default:
                            break;
                    }
                    addFieldView((FieldData) infoFields.get(index), infoType);
                }
            }
            if (!emailFields.isEmpty()) {
                for (int index = 0; index < emailFields.size(); index++) {
                    addFieldView((FieldData) emailFields.get(index), PersonalInfoManager.ContactType.Email);
                }
            }
            if (!addressFields.isEmpty()) {
                for (int addrIndex = 0; addrIndex < addressFields.size(); addrIndex++) {
                    addFieldView((FieldData) addressFields.get(addrIndex), PersonalInfoManager.ContactType.Address);
                }
            }
            // Custom fields are built directly instead of through addFieldView, so their extra
            // text and type-specific contact type reach the view.
            Iterator iterator = customFields.iterator();
            while (iterator.hasNext()) {
                FieldData customField = (FieldData) iterator.next();
                // The contact type is recovered from the stored type code, and it decides the hint
                // and which counter the field raises.
                PersonalInfoManager.ContactType contactType2 = PersonalInfoManager.getContactTypeByCode(customField.type);
                String hint = "";
                if (PersonalInfoManager.getContactHint(contactType2) > 0) {
                    hint = getString(PersonalInfoManager.getContactHint(contactType2));
                }
                CardInfoFieldsView fieldsView = new CardInfoFieldsView(getActivity(), hint, customField.content, customField.extra, contactType2, customField.dataId, CardFieldsEditFragment.this, customField.mimeType, customField.type, customField.label);
                updateFieldState(fieldsView, 0);
                infoFieldsLayout.addView(fieldsView);
            }
            // The list height changed, so the add-more card's visibility is re-checked after the
            // usual 150 ms delay.
            visibilityHandler.sendEmptyMessageDelayed(1, 150);
        }
    }

    /**
     * Only called after isFieldLimitReached returned true, which happens only for 1, 2, 4 and 8,
     * so the -1 fallback is never reached from that path.
     */
    private int getFieldLimitMessageId(int inputType) {
        if (inputType == 1) {
            return R.string.cc_base_6_18_card_edit_max_number;
        }
        if (inputType == 2) {
            return R.string.cc_base_6_18_card_edit_max_address;
        }
        if (inputType == 4) {
            return R.string.cc_base_6_18_card_edit_max_email;
        }
        if (inputType == 8) {
            return R.string.cc_base_6_18_card_edit_max_other;
        }
        return -1;
    }

    // phone, address and email allow 10 fields each, other fields 20
    private boolean isFieldLimitReached(int inputType, int count) {
        // For example, input type 1 with count 9 returns false and with 10 returns true, while
        // input type 8 only returns true from 20 on.
        return inputType == 1 || inputType == 2 || inputType == 4 ? count >= 10 : inputType == 8 && count >= 20;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The callback object receives this fragment. Registration happens once the host activity
        // exists, rather than in the constructor.
        MessageCenter.getInstance().register(new CardDataCallback(CardFieldsEditFragment.this));
    }

    /**
     * Each array fixes the order of tags in its category panel. Several types, such as Email,
     * Youtube and Twitch, appear in more than one array. The arrays are initialised before the
     * constructor body and read in onCreateView.
     */
    private PersonalInfoManager.ContactType mostPopularTypes[] = {PersonalInfoManager.ContactType.Email, PersonalInfoManager.ContactType.Mobile, PersonalInfoManager.ContactType.Tel, PersonalInfoManager.ContactType.Address, PersonalInfoManager.ContactType.Homepage, PersonalInfoManager.ContactType.Link, PersonalInfoManager.ContactType.Instagram, PersonalInfoManager.ContactType.Linkedin, PersonalInfoManager.ContactType.Facebook};
    private PersonalInfoManager.ContactType socialTypes[] = {PersonalInfoManager.ContactType.X, PersonalInfoManager.ContactType.Instagram, PersonalInfoManager.ContactType.Linkedin, PersonalInfoManager.ContactType.Facebook, PersonalInfoManager.ContactType.SnapChat, PersonalInfoManager.ContactType.Tiktok, PersonalInfoManager.ContactType.Youtube, PersonalInfoManager.ContactType.Pinterest, PersonalInfoManager.ContactType.Twitch, PersonalInfoManager.ContactType.Xing, PersonalInfoManager.ContactType.Threads, PersonalInfoManager.ContactType.Weibo, PersonalInfoManager.ContactType.QQ};
    private PersonalInfoManager.ContactType communicationTypes[] = {PersonalInfoManager.ContactType.WhatsApp, PersonalInfoManager.ContactType.Telegram, PersonalInfoManager.ContactType.Discord, PersonalInfoManager.ContactType.Wechat, PersonalInfoManager.ContactType.Line, PersonalInfoManager.ContactType.Signal, PersonalInfoManager.ContactType.Weibo, PersonalInfoManager.ContactType.Email, PersonalInfoManager.ContactType.Mobile, PersonalInfoManager.ContactType.Tel, PersonalInfoManager.ContactType.Fax};
    private PersonalInfoManager.ContactType conferencingTypes[] = {PersonalInfoManager.ContactType.Zoom, PersonalInfoManager.ContactType.Teams, PersonalInfoManager.ContactType.Meet, PersonalInfoManager.ContactType.Skype, PersonalInfoManager.ContactType.Webex};
    private PersonalInfoManager.ContactType paymentTypes[] = {PersonalInfoManager.ContactType.Venmo, PersonalInfoManager.ContactType.Paypal, PersonalInfoManager.ContactType.CashApp, PersonalInfoManager.ContactType.Zelle};
    private PersonalInfoManager.ContactType videoTypes[] = {PersonalInfoManager.ContactType.Youtube, PersonalInfoManager.ContactType.Tiktok, PersonalInfoManager.ContactType.Brightcove, PersonalInfoManager.ContactType.Vimeo};
    private PersonalInfoManager.ContactType musicTypes[] = {PersonalInfoManager.ContactType.Spotify, PersonalInfoManager.ContactType.AppleMusic, PersonalInfoManager.ContactType.SoundCloud};
    private PersonalInfoManager.ContactType designTypes[] = {PersonalInfoManager.ContactType.Behance, PersonalInfoManager.ContactType.Dribbble};
    private PersonalInfoManager.ContactType gamingTypes[] = {PersonalInfoManager.ContactType.PSN, PersonalInfoManager.ContactType.XboxLive, PersonalInfoManager.ContactType.Nintendo, PersonalInfoManager.ContactType.Twitch};
    private PersonalInfoManager.ContactType otherTypes[] = {PersonalInfoManager.ContactType.Github, PersonalInfoManager.ContactType.Calendly, PersonalInfoManager.ContactType.Patreon, PersonalInfoManager.ContactType.Yelp, PersonalInfoManager.ContactType.Booking};

    /**
     * Raw lists of FieldTypeItem, one per category array, each handed to its FieldsCategoryLayout
     * in onCreateView.
     */
    private ArrayList mostPopularItems;
    private ArrayList socialItems;
    private ArrayList communicationItems;
    private ArrayList conferencingItems;
    private ArrayList paymentItems;
    private ArrayList videoItems;
    private ArrayList musicItems;
    private ArrayList designItems;
    private ArrayList gamingItems;
    private ArrayList otherItems;

}
