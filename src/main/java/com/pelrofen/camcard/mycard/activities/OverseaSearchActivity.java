/*
 * Screen that hosts a single CompanyDataMainFragment inside the oversea_search container.
 */
package com.pelrofen.camcard.mycard.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tsapp.BaseActivity;
import com.pelrofen.module_oscompanydata.ui.fragment.CompanyDataMainFragment;

public class OverseaSearchActivity extends BaseActivity {
    private CompanyDataMainFragment companyDataFragment;
    /**
     * The canonical name serves as a tag prefix, giving a tag unique to this screen.
     */
    private static final String cardExportClassName = OverseaSearchActivity.class.getCanonicalName();

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_oversea_search);
        // The fragment is looked up by tag first, so after recreation the restored fragment is
        // reused instead of a second one being added.
        companyDataFragment = (CompanyDataMainFragment) getSupportFragmentManager().findFragmentByTag(cardExportClassName + "CompanyDataMainFragment");
        if (companyDataFragment == null) {
            companyDataFragment = new CompanyDataMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.oversea_search, companyDataFragment, cardExportClassName + "CompanyDataMainFragment").commit();
        }
    }
}
