/*
 * One editable contact entry on the card edit screen: a labelled card with an icon, holding text
 * inputs chosen by the contact type's category. Category 1 shows a single value input, category 2
 * a value plus a display title, and category 3 six address inputs; getters read these back, while
 * hasContent and setValid drive the empty-entry error with its red border and shake. Every input
 * reports edits to one shared listener, which clears the error once content returns. The delete
 * icon hands this view to the fragment behind fieldCallback.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.CardFieldsEditFragment;
import com.pelrofen.cardedit.ExtraAddress;
import com.pelrofen.cardedit.PersonalInfoManager;
import com.pelrofen.vcard.TextUtils;

import display.DisplayUtil;

public class CardInfoFieldsView extends LinearLayout {

    /**
     * Picks the label, icon and input category through PersonalInfoManager.
     */
    private PersonalInfoManager.ContactType contactType;
    private ImageView iconView;
    private TextView labelView;
    /**
     * When empty, buildViews shows the contact type's default title instead.
     */
    public String label;
    private Activity activity;
    private InfoFieldsInputView valueInput;
    private InfoFieldsInputView titleInput;
    private ImageView deleteButton;
    /**
     * -1 from the address constructor, otherwise what the caller passes; setRowId can replace it
     * later.
     */
    private long rowId;
    /**
     * Must be a CardFieldsEditFragment: the delete button casts it to one when tapped.
     */
    private FieldCallback fieldCallback;
    private String initialValue;
    private String initialTitle;
    private LinearLayout fieldsContainer;
    private String initialStreet;
    private String initialStreetExtra;
    private String initialCity;
    private String initialState;
    private String initialPostCode;
    private String initialCountry;
    private InfoFieldsInputView streetInput;
    private InfoFieldsInputView streetExtraInput;
    private InfoFieldsInputView cityInput;
    private InfoFieldsInputView stateInput;
    private InfoFieldsInputView postCodeInput;
    private InfoFieldsInputView countryInput;
    private TextView errorToastView;
    private Animation shakeAnimation;
    /**
     * Set by hasContent when the entry is found empty and never cleared in this class, so
     * afterwards each text-change callback with content re-runs setValid(true).
     */
    private boolean validationFailed = false;
    private LinearLayout cardContainer;
    public int position;
    public int fieldType;
    /**
     * Only a mark read back by isDeleted; setting it changes nothing on screen.
     */
    private boolean deleted = false;
    private ExtraAddress extraAddress = null;
    /**
     * Shared by every input built in buildViews; focus changes are ignored.
     */
    private FieldInputListener changeListener = new FieldInputListener() {
        @Override
        public final void onFieldFocusChange(String key, boolean focused) {

        }

        // Once validation has failed, clear the error as soon as content is entered.
        @Override
        public final void onFieldTextChange(String text, String key) {
            if (validationFailed) {
                if (hasContent()) {
                    setValid(true);
                }
            }
        }
    };
    /**
     * Null from the address constructor; an empty hint is replaced in buildViews by a please-input
     * text.
     */
    private String hint;

    /**
     * Constructor for single-value and value-plus-title entries; hint, value and title may be
     * empty.
     */
    public CardInfoFieldsView(FragmentActivity activity,
                              String hint, String value,
                              String title,
                              PersonalInfoManager.ContactType type,
                              long rowId, FieldCallback callback,
                              int fieldType, int position, String label) {
        super(activity);
        this.activity = activity;
        this.fieldType = fieldType;
        contactType = type;
        this.rowId = rowId;
        this.position = position;
        this.fieldCallback = callback;
        this.initialValue = value;
        this.initialTitle = title;
        this.label = label;
        this.hint = hint;
        buildViews();
    }

    /**
     * Constructor for address entries: keeps the six parts, an empty label and row id -1, and
     * leaves value, title and hint unset. The parameter order puts state after country.
     */
    public CardInfoFieldsView(FragmentActivity activity,
                              String street,
                              String streetExtra,
                              String city,
                              String postCode,
                              String country,
                              String state, PersonalInfoManager.ContactType contactType,
                              FieldCallback callback, int fieldType, int position) {
        super(activity);
        rowId = -1;
        this.activity = activity;
        this.fieldType = fieldType;
        this.contactType = contactType;
        this.position = position;
        this.fieldCallback = callback;
        this.initialStreet = street;
        this.initialStreetExtra = streetExtra;
        this.initialPostCode = postCode;
        this.initialState = state;
        this.initialCity = city;
        this.label = "";
        this.initialCountry = country;
        buildViews();
    }

    /**
     * Inflates the layout, then fills label, icon and inputs from contactType, label and hint, so
     * those fields must be set first, as both constructors do.
     */
    private void buildViews() {
        LayoutInflater.from(activity).inflate(R.layout.view_card_info_fields, this, true);
        deleteButton = (ImageView) findViewById(R.id.iv_card_info_field_delete);
        labelView = (TextView) findViewById(R.id.tv_card_info_field);
        iconView = (ImageView) findViewById(R.id.iv_card_info_field);
        fieldsContainer = (LinearLayout) findViewById(R.id.ll_edit_fields);
        errorToastView = (TextView) findViewById(R.id.tv_error_toast);
        cardContainer = (LinearLayout) findViewById(R.id.ll_card_view);
        // A custom label wins; otherwise the title string resource for contactType is shown.
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
        } else {
            labelView.setText(PersonalInfoManager.getFieldTitle(contactType));
        }
        iconView.setImageResource(PersonalInfoManager.getContactIcon(contactType));

        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_shake);

        int fieldGroup = PersonalInfoManager.getContactCategory(contactType);
        // One layout params object with an 8 dp bottom margin is shared by all inputs added below,
        // spacing them evenly.
        LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, 0, DisplayUtil.dp2px(8f));
        if (TextUtils.isEmpty(hint)) {
            // The fallback hint wraps the type's title in the please-input string.
            hint = activity.getString(R.string.cc_base_6_18_card_edit_please_input, activity.getString(PersonalInfoManager.getFieldTitle(contactType)));
        }
        switch (fieldGroup) {
            // One value input, limited to 150 characters.
            case 1:
                valueInput = new InfoFieldsInputView(this.activity);
                valueInput.setup("value", hint, initialValue, changeListener);
                valueInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter = new InputFilter.LengthFilter(150);
                valueInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter});
                fieldsContainer.addView(valueInput);
                break;
            // A value input plus a display-title input; the title uses a fixed hint and is limited
            // to 50 characters.
            case 2:
                valueInput = new InfoFieldsInputView(this.activity);
                valueInput.setup("value", hint, initialValue, changeListener);
                valueInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter2 = new InputFilter.LengthFilter(150);
                valueInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter2});
                fieldsContainer.addView(valueInput);
                titleInput = new InfoFieldsInputView(this.activity);
                titleInput.setup("display", activity.getString(R.string.cc_base_6_23_card_edit_fields_hint), initialTitle, changeListener);
                titleInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter3 = new InputFilter.LengthFilter(50);
                titleInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter3});
                fieldsContainer.addView(titleInput);
                break;
            // Six address inputs, each keyed by its part, hinted with the part's name and limited
            // to 150 characters; the order of the addView calls sets their order on screen.
            case 3:
                streetInput = new InfoFieldsInputView(this.activity);
                streetInput.setup("street", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.street)), initialStreet, changeListener);
                streetInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter4 = new InputFilter.LengthFilter(150);
                streetInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter4});
                fieldsContainer.addView(streetInput);
                streetExtraInput = new InfoFieldsInputView(this.activity);
                streetExtraInput.setup("streetextra", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.hint_extended_street)), initialStreetExtra, changeListener);
                streetExtraInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter5 = new InputFilter.LengthFilter(150);
                streetExtraInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter5});
                fieldsContainer.addView(streetExtraInput);
                cityInput = new InfoFieldsInputView(this.activity);
                cityInput.setup("city", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.city)), initialCity, changeListener);
                cityInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter6 = new InputFilter.LengthFilter(150);
                cityInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter6});
                fieldsContainer.addView(cityInput);
                stateInput = new InfoFieldsInputView(this.activity);
                stateInput.setup("state", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.province)), initialState, changeListener);
                stateInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter7 = new InputFilter.LengthFilter(150);
                stateInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter7});
                fieldsContainer.addView(stateInput);
                postCodeInput = new InfoFieldsInputView(this.activity);
                postCodeInput.setup("postcode", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.postcode)), initialPostCode, changeListener);
                postCodeInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter8 = new InputFilter.LengthFilter(150);
                postCodeInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter8});
                fieldsContainer.addView(postCodeInput);
                countryInput = new InfoFieldsInputView(this.activity);
                countryInput.setup("country", activity.getString(R.string.cc_base_6_18_card_edit_please_input,
                        activity.getString(R.string.country)), initialCountry, changeListener);
                countryInput.setLayoutParams(itemLayoutParams);
                InputFilter singleLineFilter9 = new InputFilter.LengthFilter(150);
                countryInput.getEtFields().setFilters(new InputFilter[]{singleLineFilter9});
                fieldsContainer.addView(countryInput);
                break;
        }

        // Tapping delete passes this view to the fragment's confirmDeleteField.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CardFieldsEditFragment) fieldCallback).confirmDeleteField(CardInfoFieldsView.this);
            }
        });
    }

    public final boolean isDeleted() {
        return deleted;
    }

    /**
     * Address entries count as filled when any part has text. Example with only a city: street is
     * empty, then !(streetExtra empty && city empty) = !(true && false) = true, so the result is
     * true. An empty result also sets validationFailed.
     */
    public final boolean hasContent() {
        boolean hasContent = false;
        // Categories other than 1 to 3 leave the result false.
        int fieldGroup = PersonalInfoManager.getContactCategory(this.contactType);
        switch (fieldGroup) {
            case 1:
            case 2:
                hasContent = !TextUtils.isEmpty(this.valueInput.getValue());
                break;
            case 3:
                hasContent = !TextUtils.isEmpty(this.streetInput.getValue())
                        || !(TextUtils.isEmpty(this.streetExtraInput.getValue())
                        && TextUtils.isEmpty(this.cityInput.getValue()))
                        || !(TextUtils.isEmpty(this.stateInput.getValue())
                        && TextUtils.isEmpty(this.postCodeInput.getValue()))
                        || !TextUtils.isEmpty(this.countryInput.getValue());
                break;
        }
        if (!hasContent) {
            this.validationFailed = true;
        }
        return hasContent;
    }

    /**
     * false shows the error text, switches to the red-bordered background and plays the shake.
     */
    public final void setValid(boolean valid) {
        // true hides the error text and restores the plain white rounded background.
        if (valid) {
            this.errorToastView.setVisibility(View.GONE);
            this.cardContainer.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_8);
        } else {
            this.errorToastView.setVisibility(View.VISIBLE);
            this.cardContainer.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_8_border_ff4b31);
            // Plays the shake loaded in buildViews on the whole entry.
            this.startAnimation(this.shakeAnimation);
        }
    }

    /**
     * The address getters read the category 3 inputs and so need an address entry.
     */
    public String getCity() {
        return cityInput.getValue();
    }

    public PersonalInfoManager.ContactType getContactType() {
        return this.contactType;
    }

    public String getCountry() {
        return countryInput.getValue();
    }

    public String getLabel() {
        return label;
    }

    public String getPostCode() {
        return postCodeInput.getValue();
    }

    public long getRowId() {
        return rowId;
    }

    public String getState() {
        return stateInput.getValue();
    }

    public String getStreet() {
        return streetInput.getValue();
    }

    public String getStreetExtra() {
        return streetExtraInput.getValue();
    }

    /**
     * Only category 2 entries build a title input; others get "".
     */
    public String getTitle() {
        return titleInput == null ? "" : titleInput.getValue();
    }

    /**
     * Address entries have no value input, so they get "".
     */
    public String getValue() {
        return valueInput == null ? "" : valueInput.getValue();
    }

    public void setDelete(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Puts an ExtraAddress into the six address inputs and needs a category 3 entry. A null
     * address, or a part that is null or empty, writes ""; other parts are trimmed first.
     */
    public void setExtraAddress(ExtraAddress addr) {
        this.extraAddress = addr;
        String street = "";
        String streetExtra = "";
        String city = "";
        String country = "";
        String postCode = "";
        String state = "";
        if (addr != null) {
            try {
                street = android.text.TextUtils.isEmpty(extraAddress.street)
                        ? "" : extraAddress.street.trim();
                streetExtra = android.text.TextUtils.isEmpty(extraAddress.streetExtra)
                        ? "" : extraAddress.streetExtra.trim();
                city = android.text.TextUtils.isEmpty(extraAddress.city)
                        ? "" : extraAddress.city.trim();
                state = android.text.TextUtils.isEmpty(extraAddress.state)
                        ? "" : extraAddress.state.trim();
                postCode = android.text.TextUtils.isEmpty(extraAddress.postCode)
                        ? "" : extraAddress.postCode.trim();
                country = android.text.TextUtils.isEmpty(extraAddress.country)
                        ? "" : extraAddress.country.trim();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The inputs are filled even when addr is null, clearing any earlier text.
        stateInput.setValue(state);
        cityInput.setValue(city);
        streetInput.setValue(street);
        streetExtraInput.setValue(streetExtra);
        postCodeInput.setValue(postCode);
        countryInput.setValue(country);

    }

    public void setRowId(long rowID) {
        rowId = rowID;
    }

    /**
     * color is a color resource id; it is resolved and painted as an oval behind the icon.
     */
    public void setThemeColor(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(activity.getColor(color));
        iconView.setBackground(gd);
    }

    public interface FieldCallback {

    }
}
