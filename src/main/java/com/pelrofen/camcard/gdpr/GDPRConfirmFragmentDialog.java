/*
 * Asks the user to confirm their country before consent is recorded. The dialog is one shared
 * instance that keeps a CountryCode. resolveCountryCode builds it lazily from the default locale's
 * country name and the SIM ISO code, and it is replaced when the user picks another country.
 * Modify opens a country-code chooser. Confirm records consent at once for a non-EU country, or
 * opens a consent web page with agree and refuse callbacks for an EU country.
 */
package com.pelrofen.camcard.gdpr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class GDPRConfirmFragmentDialog extends DialogFragment implements View.OnClickListener {
    TextView modifyView;
    TextView confirmView;
    TextView countryNameView;
    /**
     * getInstance shares this one object, so countryCode survives across showings of the dialog.
     */
    private static GDPRConfirmFragmentDialog instance;
    private CountryCode countryCode;

    public static GDPRConfirmFragmentDialog getInstance() {
        if (instance == null) {
            instance = new GDPRConfirmFragmentDialog();
        }
        return instance;
    }

    /**
     * Never returns null: a missing code is created, and a country name without an ISO code gets
     * one looked up by name.
     */
    private CountryCode resolveCountryCode() {
        if (countryCode == null) {
            String defaultLocale = Locale.getDefault().getDisplayCountry();
            String ccIso = CountryCodeHelper.getInstance().getSimCountryCode(getContext());
            CountryCode countryCode = new CountryCode();
            countryCode.setCcIso(ccIso);
            countryCode.setCountry(defaultLocale);
            this.countryCode = countryCode;
        }
        if (!TextUtils.isEmpty(countryCode.getCountry()) && TextUtils.isEmpty(countryCode.getCcIso())) {
            countryCode.setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(countryCode.getCountry()));
        }
        return countryCode;
    }

    @Override
    public void onClick(View v) {
       if(v.getId() == R.id.tv_modify){
          // A missing dialing code is filled from the ISO code through libphonenumber; for
          // example, ISO "DE" gives 49, and an unknown region gives 0.
          String countryCode = resolveCountryCode().getCode();
          if(TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(resolveCountryCode().getCcIso())){
             PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
             int code = phoneUtil.getCountryCodeForRegion(resolveCountryCode().getCcIso());
             countryCode = String.valueOf(code);
             resolveCountryCode().setCode(countryCode);
          }
          RegisterAccountActivity.CountryCodeDialogFragment choosePhoneCountryCodeDialogFragment =
                  RegisterAccountActivity.CountryCodeDialogFragment.newInstance(countryCode);
          choosePhoneCountryCodeDialogFragment.setListener(new CountryChosenListener(this));
          try {
             // If show throws, for example because the fragment manager has saved its state, the
             // error is printed and no chooser appears.
             choosePhoneCountryCodeDialogFragment.show(getFragmentManager(), "_countryCode");
          } catch (Exception e) {
             e.printStackTrace();
          }
       }
       if(v.getId() == R.id.tv_confirm){
          if(resolveCountryCode() != null) {
             if (TextUtils.isEmpty(resolveCountryCode().getCcIso())) {
                resolveCountryCode().setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(resolveCountryCode().getCountry()));
             }
             // A non-EU code needs no web page: consent "1" is reported on a background thread and
             // the dialog closes at once.
             if (!EuCountryHelper.getInstance().isEuCountry(resolveCountryCode().getCcIso())) {
                AppExecutors.getInstance().getBackgroundExecutor().execute(new EuAuthUploadTask(this, resolveCountryCode()));
                dismiss();
             } else {
                // The dialog stays open here; the agree callback or a confirmed refusal dismisses
                // it later.
                WebViewActivity.startWithOkAndCancel(getActivity(), "https://link.example/eu-consent", R.string.button_agree, new EuAuthWebCallback(true, resolveCountryCode().getCcIso(), this), R.string.button_refuse, new EuAuthWebCallback(false, resolveCountryCode().getCcIso(), this));
             }
          }
       }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_account_gdpr, null);
        // This is requested before the view is returned, so the dialog window has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        countryNameView = view.findViewById(R.id.tv_country_name);
        modifyView = view.findViewById(R.id.tv_modify);
        confirmView = view.findViewById(R.id.tv_confirm);
        modifyView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        countryNameView.setText(resolveCountryCode() != null && !TextUtils.isEmpty(resolveCountryCode().getCountry()) ? resolveCountryCode().getCountry() : "");
        // Neither back nor an outside tap closes the dialog; it closes only through the confirm
        // paths.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls reload on CountryCodeHelper each time the dialog resumes, for example on return
        // from the consent page.
        CountryCodeHelper.getInstance().reload(getContext());
    }

    /**
     * A null code is stored as is, and resolveCountryCode then rebuilds it from the locale and the
     * SIM on its next use.
     */
    final void setCountryCode(CountryCode countryCode) {
        if(countryCode != null && TextUtils.isEmpty(countryCode.getCcIso())){
            countryCode.setCcIso(CountryCodeHelper.getInstance().getCountryIsoByName(countryCode.getCountry()));
        }
        this.countryCode = countryCode;
    }
}
