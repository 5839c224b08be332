/*
 * Builds a form for adding one contact field of the ContactType given in the intent. The inputs
 * depend on the category PersonalInfoManager gives that type: one value, a value plus display
 * text, or six address parts. Every input reports its edits to onFieldTextChange, which updates
 * the tv_display preview and enables Save only when the preview is non-empty and, in the second
 * category, the value is too. Save posts a FieldCreateEvent on the default EventBus, carrying
 * either the address parts or the value and display text, and then finishes with a custom exit
 * animation. onCreate must call initViews before buildFieldViews and setupSuggestion, because both
 * use views that initViews creates.
 */
package com.pelrofen.cardedit;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrofen.cardedit.view.FieldInputListener;

import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.view.InfoFieldsInputView;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.BaseActivity;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.vcard.VCardUtils;

import display.DisplayUtil;
import com.pelrofen.util.PermissionRequester;
import tracking.PageTracker;

import org.greenrobot.eventbus.EventBus;

public class CreateFieldActivity extends BaseActivity implements FieldInputListener {
    /**
     * Read from EXTRA_CONTACT_TYPE in onCreate and never reassigned. It picks the title, icon,
     * hints, labels, instruction dialog, suggestion, input layout and tracking parameter, and on
     * save whether the address event or the value event is posted.
     */
    private PersonalInfoManager.ContactType contactType;
    private LinearLayout fieldsContainer;
    /**
     * valueField and formattedTypeField are created in initViews for every type. buildFieldViews
     * sets them up and adds them only for categories 1 and 2, and category 1 uses valueField
     * alone.
     */
    private InfoFieldsInputView valueField;
    private InfoFieldsInputView formattedTypeField;
    /**
     * The six address inputs are created only in the category 3 branch of buildFieldViews and stay
     * null otherwise. The save click reads them when the type is Address, and onFieldTextChange
     * when the category is 3.
     */
    private InfoFieldsInputView streeTypeField;
    private InfoFieldsInputView streetExtraTypeField;
    private InfoFieldsInputView fieldState;
    private InfoFieldsInputView fieldPostcode;
    private InfoFieldsInputView fieldCity;
    private InfoFieldsInputView fieldCountry;
    // 1: single value, 2: value with display name, 3: address parts
    private int fieldType = -1;
    private ImageView iv_logo;
    private TextView saveView;
    private LinearLayout suggestionsContainer;
    /**
     * Empty until setupSuggestion finds a suggestion label. It is compared with the display input
     * to decide whether the suggestion chip counts as applied.
     */
    private String suggestionText = "";
    private TextView suggestionView;
    /**
     * True while the display input holds exactly suggestionText. It picks between the chip's
     * filled and outlined backgrounds and keeps a second chip click from doing anything.
     */
    private boolean suggestionApplied = false;
    /**
     * A colour resource id, not a colour value, resolved with getColor in initViews; onCreate
     * overwrites it from EXTRA_THEME_COLOR before initViews runs.
     */
    private int themeColor = R.color.color_1d9eff;
    private TextView titleView;
    private TextView tv_display;

    private void buildFieldViews() {
        String string;
        // A positive resource id means the type has its own hint. Otherwise the generic
        // please-input string is filled with the field title, so a field titled "Phone" gets that
        // string formatted with "Phone".
        int contactHint = PersonalInfoManager.getContactHint(this.contactType);
        if (contactHint > 0) {
            string = getString(contactHint);
        } else {
            string = getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(PersonalInfoManager.getFieldTitle(this.contactType))});
        }
        // Until this line fieldType is -1, which matches no branch in onFieldTextChange, so the
        // preview ignores edits made before the inputs exist.
        this.fieldType = PersonalInfoManager.getContactCategory(this.contactType);
        // Inputs span the full width and labels wrap their text. Both get an 8dp bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DisplayUtil.dpToPx(8.0f));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, 0, 0, DisplayUtil.dpToPx(8.0f));
        // The value label is built for every category but added to the container only in the
        // category 1 and 2 branches.
        TextView valueLabel = new TextView(this);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        valueLabel.setTextColor(getColor(R.color.color_212121));
        // The email type is labelled with the email string; the profile types that have a help
        // text, phones, addresses, links and Other take the generic value title; every other type
        // its own field title.
        switch (this.contactType) {
            case Email:
                valueLabel.setText(R.string.email);
                break;
            case Mobile:
            case Tel:
            case Fax:
            case Address:
            case Homepage:
            case Link:
            case Instagram:
            case Linkedin:
            case Facebook:
            case X:
            case Tiktok:
            case Youtube:
            case Other:
                valueLabel.setText(R.string.cc_base_6_23_card_edit_fields_value_title);
                break;
            default:
                valueLabel.setText(PersonalInfoManager.getFieldTitle(this.contactType));
                break;
        }
        valueLabel.setLayoutParams(labelParams);
        // Only Homepage and the social types get an instruction. For them the label gains an info
        // icon and opens an explanation dialog when tapped.
        final FieldInstruction instruction;
        switch (this.contactType) {
            case Homepage:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_website, R.string.cc_base_6_23_contact_fields_instruction_des_website);
                break;
            case Instagram:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_ins, R.string.cc_base_6_23_contact_fields_instruction_des_ins);
                break;
            case Linkedin:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_linkedin, R.string.cc_base_6_23_contact_fields_instruction_des_linkedin);
                break;
            case Facebook:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_facebook, R.string.cc_base_6_23_contact_fields_instruction_des_facebook);
                break;
            case X:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_x, R.string.cc_base_6_23_contact_fields_instruction_des_x);
                break;
            case Tiktok:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_tiktok, R.string.cc_base_6_23_contact_fields_instruction_des_tiktok);
                break;
            case Youtube:
                instruction = new FieldInstruction(R.string.cc_base_6_23_contact_fields_instruction_title_youtube, R.string.cc_base_6_23_contact_fields_instruction_des_youtube);
                break;
            default:
                instruction = null;
                break;
        }
        if (instruction != null) {
            // The icon is tinted grey and placed to the right of the label text, 4dp away from it.
            Drawable drawable = getResources().getDrawable(R.drawable.svg_info);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_999999));
            valueLabel.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
            valueLabel.setCompoundDrawablePadding(DisplayUtil.dpToPx(4.0f));
            valueLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog shows the type's instruction title and description, and its
                    // single button only dismisses it.
                    new AlertDialog.Builder(CreateFieldActivity.this).setTitle(instruction.titleRes).setMessage(instruction.messageRes).setPositiveButton(R.string.cc_base_3_4_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                }
            });
        }
        if (this.fieldType == 1) {
            // The input is pre-filled with the type's preset label when it has one; otherwise it
            // starts empty.
            String presetValue = PersonalInfoManager.getPresetLabel(this.contactType) > 0 ? getString(PersonalInfoManager.getPresetLabel(this.contactType)) : "";
            this.fieldsContainer.addView(valueLabel);
            // The key "value" is what onFieldTextChange matches to mirror this input into the
            // preview for category 1.
            this.valueField.setup("value", string, presetValue, this);
            this.valueField.setLayoutParams(layoutParams);
            this.fieldsContainer.addView(this.valueField);
            // Focus and the keyboard go to the value input so that the user can type at once.
            this.valueField.getEtFields().requestFocus();
            // Values are capped at 150 characters, as are the value and address inputs in the
            // other branches.
            this.valueField.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            PermissionRequester.showKeyboard(this, this.valueField.getEtFields());
        } else if (this.fieldType == 2) {
            this.fieldsContainer.addView(valueLabel);
            this.valueField.setup("value", string, PersonalInfoManager.getPresetLabel(this.contactType) > 0 ? getString(PersonalInfoManager.getPresetLabel(this.contactType)) : "", this);
            this.valueField.setLayoutParams(layoutParams);
            this.valueField.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.valueField);
            TextView displayLabel = new TextView(this);
            displayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            displayLabel.setTextColor(getColor(R.color.color_212121));
            displayLabel.setText(R.string.cc_base_6_23_card_edit_fields_title);
            displayLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(displayLabel);
            this.formattedTypeField.setup("display", getString(R.string.cc_base_6_23_card_edit_fields_hint), "", this);
            this.formattedTypeField.setLayoutParams(layoutParams);
            // Display text is capped at 50 characters, a third of the value limit.
            this.formattedTypeField.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            this.fieldsContainer.addView(this.formattedTypeField);
            this.valueField.getEtFields().requestFocus();
            PermissionRequester.showKeyboard(this, this.valueField.getEtFields());
        } else if (this.fieldType == 3) {
            TextView streetLabel = new TextView(this);
            streetLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            streetLabel.setTextColor(getColor(R.color.color_212121));
            streetLabel.setText(R.string.street);
            streetLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(streetLabel);
            // Each address input is created fresh here, unlike valueField, and gets the
            // please-input hint filled with its own label.
            this.streeTypeField = new InfoFieldsInputView(this);
            this.streeTypeField.setup("street", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.street)}), "", this);
            this.streeTypeField.setLayoutParams(layoutParams);
            this.streeTypeField.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.streeTypeField);
            TextView streetExtraLabel = new TextView(this);
            streetExtraLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            streetExtraLabel.setTextColor(getColor(R.color.color_212121));
            streetExtraLabel.setText(R.string.hint_extended_street);
            streetExtraLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(streetExtraLabel);
            this.streetExtraTypeField = new InfoFieldsInputView(this);
            this.streetExtraTypeField.setup("streetextra", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.hint_extended_street)}), "", this);
            this.streetExtraTypeField.setLayoutParams(layoutParams);
            this.streetExtraTypeField.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.streetExtraTypeField);
            TextView cityLabel = new TextView(this);
            cityLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            cityLabel.setTextColor(getColor(R.color.color_212121));
            cityLabel.setText(R.string.city);
            cityLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(cityLabel);
            this.fieldCity = new InfoFieldsInputView(this);
            this.fieldCity.setup("city", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.city)}), "", this);
            this.fieldCity.setLayoutParams(layoutParams);
            this.fieldCity.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.fieldCity);
            TextView provinceLabel = new TextView(this);
            provinceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            provinceLabel.setTextColor(getColor(R.color.color_212121));
            provinceLabel.setText(R.string.province);
            provinceLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(provinceLabel);
            this.fieldState = new InfoFieldsInputView(this);
            this.fieldState.setup("state", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.province)}), "", this);
            this.fieldState.setLayoutParams(layoutParams);
            this.fieldState.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.fieldState);
            TextView postcodeLabel = new TextView(this);
            postcodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            postcodeLabel.setTextColor(getColor(R.color.color_212121));
            postcodeLabel.setText(R.string.postcode);
            postcodeLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(postcodeLabel);
            this.fieldPostcode = new InfoFieldsInputView(this);
            this.fieldPostcode.setup("postcode", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.postcode)}), "", this);
            this.fieldPostcode.setLayoutParams(layoutParams);
            this.fieldPostcode.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.fieldPostcode);
            TextView countryLabel = new TextView(this);
            countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            countryLabel.setTextColor(getColor(R.color.color_212121));
            countryLabel.setText(R.string.country);
            countryLabel.setLayoutParams(labelParams);
            this.fieldsContainer.addView(countryLabel);
            this.fieldCountry = new InfoFieldsInputView(this);
            this.fieldCountry.setup("country", getString(R.string.cc_base_6_18_card_edit_please_input, new Object[]{getString(R.string.country)}), "", this);
            this.fieldCountry.setLayoutParams(layoutParams);
            this.fieldCountry.getEtFields().setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            this.fieldsContainer.addView(this.fieldCountry);
            // Focus starts in the street input, the first of the six.
            this.streeTypeField.getEtFields().requestFocus();
            PermissionRequester.showKeyboard(this, this.streeTypeField.getEtFields());
        }
    }

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.saveView = (TextView) findViewById(R.id.tv_save);
        this.iv_logo = (ImageView) findViewById(R.id.iv_logo);
        this.tv_display = (TextView) findViewById(R.id.tv_display);
        this.fieldsContainer = (LinearLayout) findViewById(R.id.ll_fields);
        this.suggestionsContainer = (LinearLayout) findViewById(R.id.ll_suggestions);
        this.suggestionView = (TextView) findViewById(R.id.tv_suggestion);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateFieldActivity.this.onBackPressed();
            }
        });
        // The title is a format string filled with the field title of the type.
        this.titleView.setText(getString(R.string.cc_base_6_23_card_add_fields_title, new Object[]{getString(PersonalInfoManager.getFieldTitle(this.contactType))}));
        // The logo shows the type's icon.
        this.iv_logo.setImageResource(PersonalInfoManager.getContactIcon(this.contactType));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The oval gives a round badge in the theme colour behind the logo.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(getColor(this.themeColor));
        this.iv_logo.setBackground(gradientDrawable);
        // Created before buildFieldViews, which only sets up and adds existing instances for
        // categories 1 and 2. setupSuggestion also uses formattedTypeField.
        this.valueField = new InfoFieldsInputView(this);
        this.formattedTypeField = new InfoFieldsInputView(this);
    }

    private void setupSuggestion() {
        try {
            // A positive resource id means this type offers a suggested display text.
            int suggestionLabel = PersonalInfoManager.getSuggestionLabel(this.contactType);
            if (suggestionLabel > 0) {
                String string = getString(suggestionLabel);
                this.suggestionText = string;
                this.suggestionView.setText(string);
                this.suggestionsContainer.setVisibility(View.VISIBLE);
                // A tap puts the suggestion into the display input, moves the cursor to its end
                // and switches the chip to the filled background. Taps while the suggestion is
                // applied do nothing.
                this.suggestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CreateFieldActivity.this.suggestionApplied) {
                            return;
                        }
                        CreateFieldActivity.this.suggestionApplied = true;
                        CreateFieldActivity.this.formattedTypeField.setValue(CreateFieldActivity.this.suggestionText);
                        CreateFieldActivity.this.formattedTypeField.getEtFields().setSelection(CreateFieldActivity.this.suggestionText.length());
                        CreateFieldActivity.this.suggestionView.setBackgroundResource(R.drawable.shape_rect_bg_border_999999_f0f0f0);
                    }
                });
                // If the display input is still empty, the suggestion is applied at once by
                // simulating a tap.
                if (this.formattedTypeField != null && TextUtils.isEmpty(this.formattedTypeField.getValue())) {
                    this.suggestionView.callOnClick();
                    return;
                }
                return;
            }
            // Types without a suggestion hide the chip row.
            this.suggestionsContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            // Failures are only printed, and the chip row keeps whatever state it had reached.
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this fade-in and slide-out pair replaces the default
        // exit animation.
        overridePendingTransition(R.anim.anim_custom_fade_in, R.anim.anim_slide_out_from_bottom);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PageTracker.beforeCreate(this);
        super.onCreate(bundle);
        PageTracker.afterCreate(this);
        setContentView(R.layout.dialog_create_field);
        // The shared toolbar is hidden because this layout has its own title and back button.
        getToolbar().setVisibility(View.GONE);
        // The extra is required. A missing one makes contactType.name() throw on the next line,
        // before the try block.
        this.contactType = (PersonalInfoManager.ContactType) getIntent().getSerializableExtra("EXTRA_CONTACT_TYPE");
        LogAgent.pageView("CCMyCardEditAddFieldsOS", LogAgent.json().add("fields", this.contactType.name()).get());
        // A colour resource id, passed to getColor later, not a colour value.
        this.themeColor = getIntent().getIntExtra("EXTRA_THEME_COLOR", R.color.color_1da9ff);
        // Any exception during setup is printed, and the screen stays with whatever views were
        // built before it.
        try {
            initViews();
            buildFieldViews();
            setupSuggestion();
            this.saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogAgent.action("CCMyCardEditAddFieldsOS", "click_confirm", LogAgent.json().add("fields", CreateFieldActivity.this.contactType.name()).get());
                    if (CreateFieldActivity.this.contactType.equals(PersonalInfoManager.ContactType.Address)) {
                        // The address event takes the parts in the order street, extended street,
                        // city, state, postcode, country.
                        EventBus.getDefault().post(new FieldCreateEvent(CreateFieldActivity.this.contactType, CreateFieldActivity.this.streeTypeField.getValue(), CreateFieldActivity.this.streetExtraTypeField.getValue(), CreateFieldActivity.this.fieldCity.getValue(), CreateFieldActivity.this.fieldState.getValue(), CreateFieldActivity.this.fieldPostcode.getValue(), CreateFieldActivity.this.fieldCountry.getValue()));
                    } else {
                        // Every other type sends the value and the display text. For category 1
                        // the display input was never set up.
                        EventBus.getDefault().post(new FieldCreateEvent(CreateFieldActivity.this.contactType, CreateFieldActivity.this.valueField.getValue(), CreateFieldActivity.this.formattedTypeField.getValue()));
                    }
                    // The screen closes after posting, whichever event was sent.
                    CreateFieldActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFieldTextChange(String text, String key) {
        // The preview source depends on the category. Category 1 mirrors the value input, category
        // 2 mirrors the display input, and category 3 rebuilds the whole address on any edit.
        // Edits to the value input in category 2 leave the preview unchanged.
        if (this.fieldType == 1 && "value".equals(key)) {
            this.tv_display.setText(text);
        } else if (this.fieldType == 2 && "display".equals(key)) {
            this.tv_display.setText(text);
        } else if (this.fieldType == 3) {
            try {
                // VCardUtils takes the extended street before the street, the reverse of the order
                // of the inputs on screen.
                this.tv_display.setText(VCardUtils.getFormatedAddress(this.streetExtraTypeField.getValue(), this.streeTypeField.getValue(), this.fieldCity.getValue(), this.fieldState.getValue(), this.fieldPostcode.getValue(), this.fieldCountry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keeps the chip in step with the display input. With the suggestion "Work" applied,
        // editing the text to "Wor" resets the outlined chip. Typing "Work" again marks it applied
        // and filled once more, without a tap.
        if (this.suggestionApplied && "display".equals(key) && !text.equals(this.suggestionText)) {
            this.suggestionApplied = false;
            this.suggestionView.setBackgroundResource(R.drawable.shape_rect_border_999999_24);
        } else if (!this.suggestionApplied && "display".equals(key) && !TextUtils.isEmpty(text) && text.equals(this.suggestionText)) {
            this.suggestionApplied = true;
            this.suggestionView.setBackgroundResource(R.drawable.shape_rect_bg_border_999999_f0f0f0);
        }
        // Save is enabled only when the preview text is non-empty, so an empty preview dims the
        // button to half opacity and disables it.
        String charSequence = this.tv_display.getText().toString();
        if (TextUtils.isEmpty(charSequence)) {
            this.saveView.setAlpha(0.5f);
            this.saveView.setEnabled(false);
            return;
        }
        // Category 2 also needs a value. Display text "Office" with an empty value leaves Save
        // disabled.
        boolean hasValue = this.fieldType == 2 ? !TextUtils.isEmpty(this.valueField.getValue()) : true;
        if (hasValue) {
            this.saveView.setAlpha(1.0f);
            this.saveView.setEnabled(true);
            return;
        }
        this.saveView.setAlpha(0.5f);
        this.saveView.setEnabled(false);
    }

    /**
     * Focus changes are ignored, so only text edits update the preview and the Save state.
     */
    @Override
    public void onFieldFocusChange(String key, boolean focused) {
    }
}
