/*
 * Shows a non-cancelable dialog that names the user's country, with buttons to change it or to
 * agree. The country starts from the device locale's display name and the SIM ISO code, and a pick
 * from the country dialog replaces it. On agree, countries not on GdprManager's list are reported
 * at once and the dialog closes. Listed countries open the privacy web page instead, and its
 * choice listeners later close this dialog.
 */
package com.pelrofen.camcard.gdpr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.util.CountryCodeHelper;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.webview.WebViewActivity;

import java.util.Locale;
import java.util.concurrent.Executor;

public class GdprConfirmFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared instance returned by getInstance; onDestroy clears it, so the next call builds a
     * fresh fragment.
     */
    private static GdprConfirmFragment instance;

    TextView modifyView;

    TextView confirmView;

    /**
     * Package-visible so CountryCodeSelectListener can update the label.
     */
    TextView countryNameView;


    /**
     * Creates the default on first use and stores it, so later calls return the same object. After
     * that, a country name with no ISO code gets one by looking the name up. Never returns null.
     */
    private CountryCode resolveCountryCode() {
        if (countryCode == null) {
            String countryName = Locale.getDefault().getDisplayCountry();
            String countryIso = CountryCodeHelper.getInstance().getSimCountryCode(getContext());
            CountryCode theCountryCode = new CountryCode();
            theCountryCode.setCcIso(countryIso);
            theCountryCode.setCountry(countryName);
            countryCode = theCountryCode;
        }
        if (!TextUtils.isEmpty(countryCode.getCountry()) && TextUtils.isEmpty(countryCode.getCcIso())) {
            countryCode.setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(countryCode.getCountry()));
        }
        return countryCode;
    }

    public static GdprConfirmFragment getInstance() {
        if (instance == null) {
            instance = new GdprConfirmFragment();
        }
        return instance;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_modify) {//修改国家
            CountryCode countryCode = resolveCountryCode();
            // Fills the dialing code from the ISO region through libphonenumber (e.g. DE gives 49)
            // so the picker can preselect it; the code is stored on the shared country object.
            if (TextUtils.isEmpty(countryCode.getCode()) && !TextUtils.isEmpty(countryCode.getCcIso())) {
                String code = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode.getCcIso()));
                countryCode.setCode(code);
            }
            RegisterAccountActivity.CountryCodeDialogFragment fragment =
                    RegisterAccountActivity.CountryCodeDialogFragment.
                            newInstance(countryCode.getCode());
            fragment.setListener(new CountryCodeSelectListener(this));
            // show can throw, for instance after the fragment manager has saved state; the error
            // is printed and no picker appears.
            try {
                fragment.show(getFragmentManager(), "_countryCode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tv_confirm) {//同意对应国家的隐私政策
            CountryCode countryCode = resolveCountryCode();
            if (countryCode == null) {
                return;
            }
            // A second lookup by name, in case the ISO code is still empty.
            if (TextUtils.isEmpty(countryCode.getCcIso())) {
                countryCode.setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(countryCode.getCountry()));
            }

            boolean isEEA = GdprManager.getInstance().isEuCountry(countryCode.getCcIso());

            // Not on the list: the report runs on the network executor and the dialog closes at
            // once, without waiting for the upload.
            if (!isEEA) {
                Executor executor = AppExecutors.getInstance().getNetworkExecutor();
                executor.execute(new CountryCodeRunnable(this, countryCode));
                dismiss();
            } else {
                // On the list: both listeners carry the ISO code and this fragment, which stays
                // open until agree or logout dismisses it.
                WebViewActivity.startWithOkAndCancel(getActivity(), "https://gdpr.example/privacy", R.string.button_agree,
                        new GdprChoiceListener(true, countryCode.getCcIso(), this),
                        R.string.button_refuse,
                        new GdprChoiceListener(false, countryCode.getCcIso(), this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.dialog_account_gdpr, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        countryNameView = rootView.findViewById(R.id.tv_country_name);
        modifyView = rootView.findViewById(R.id.tv_modify);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        modifyView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        CountryCode countryCode = resolveCountryCode();
        countryNameView.setText(countryCode != null && !TextUtils.isEmpty(countryCode.getCountry()) ? countryCode.getCountry() : "");
        // Back presses and outside taps cannot close the dialog, so the user must go through
        // modify or confirm.
        setCancelable(false);
        return rootView;
    }

    private CountryCode countryCode;

    @Override
    public void onResume() {
        super.onResume();
        //触发加载国家码列表
        CountryCodeHelper.getInstance().getCountryCodes(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Accepts null, in which case resolveCountryCode later rebuilds the default from the locale
     * and the SIM.
     */
    final void setCountryCode(CountryCode countryCode) {
        if (countryCode != null && TextUtils.isEmpty(countryCode.getCcIso())) {
            countryCode.setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(countryCode.getCountry()));
        }
        this.countryCode = countryCode;
    }
}
