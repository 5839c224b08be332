/*
 * Holds six CardInfoEditView rows for the parts of a postal address and reads their current text
 * back through per-part getters. setExtraAddress takes an ExtraAddress, turns each part into a
 * trimmed string, and builds the rows from those values with this view as their delete callback.
 * The getters read those rows, so they need setExtraAddress to have run first.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.ExtraAddress;
import com.pelrofen.cardedit.PersonalInfoManager;

public class CardInfoContactEditView extends LinearLayout implements CardInfoEditView.DeleteCallback {

    private CardInfoEditView state;
    private CardInfoEditView country;
    private CardInfoEditView postCode;
    private CardInfoEditView city;
    private CardInfoEditView streetExtra;
    private CardInfoEditView street;

    private ExtraAddress extraAddress;

    public String getCity() {
        return city.getValue();
    }

    public PersonalInfoManager.ContactType getContactType() {
        // No contact type is kept in this view; callers get null.
        return null;
    }

    public String getCountry() {
        return country.getValue();
    }

    public String getData() {
        throw null;
    }

    public EditText getEditComponent() {
        PersonalInfoManager.ContactType type = PersonalInfoManager.ContactType.Mobile;
        throw null;
    }

    public String getPostCode() {
        return postCode.getValue();
    }

    public long getRowId() {
        // No row id is kept here; the value is fixed at 0.
        return 0;
    }

    public String getState() {
        return state.getValue();
    }

    public String getStreet() {
        return street.getValue();
    }

    public String getStreetExtra() {
        return streetExtra.getValue();
    }

    public void setExtraAddress(ExtraAddress addr) {
        this.extraAddress = addr;
        String street = "";
        String streetExtra = "";
        String city = "";
        String state = "";
        String postCode = "";
        String country = "";
        // A null address leaves all six parts as empty strings.
        if (addr != null) {
            try {
                // Null or empty parts become ""; others lose leading and trailing whitespace, e.g.
                // "  Main St " becomes "Main St".
                street = TextUtils.isEmpty(extraAddress.street)
                        ? "" : extraAddress.street.trim();
                streetExtra = TextUtils.isEmpty(extraAddress.streetExtra)
                        ? "" : extraAddress.streetExtra.trim();
                city = TextUtils.isEmpty(extraAddress.city)
                        ? "" : extraAddress.city.trim();
                state = TextUtils.isEmpty(extraAddress.state)
                        ? "" : extraAddress.state.trim();
                postCode = TextUtils.isEmpty(extraAddress.postCode)
                        ? "" : extraAddress.postCode.trim();
                country = TextUtils.isEmpty(extraAddress.country)
                        ? "" : extraAddress.country.trim();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Activity activity = (Activity) getContext();
        // Each row gets its trimmed value, a hint string resource naming the part, this view as
        // DeleteCallback and input type 0.
        this.street = new CardInfoEditView(activity, street, R.string.street, this, 0);
        this.streetExtra = new CardInfoEditView(activity, streetExtra, R.string.hint_extended_street, this, 0);
        this.city = new CardInfoEditView(activity, city, R.string.city, this, 0);
        this.state = new CardInfoEditView(activity, state, R.string.province, this, 0);
        this.postCode = new CardInfoEditView(activity, postCode, R.string.postcode, this, 0);
        this.country = new CardInfoEditView(activity, country, R.string.country, this, 0);
        throw null;
    }

    protected CardInfoContactEditView() {
        super(null);
    }
}
