package com.pelrofen.cardedit;

import com.pelrofen.camcard.data.ECardCompanyInfo;

/**
 * The company record to save with the card and how: operate 1 adds it, 2 updates it.
 */
public class CompanyInfoParam {
    public final ECardCompanyInfo info;
    public final int operate;

    public CompanyInfoParam(ECardCompanyInfo info, int operate) {
        this.info = info;
        this.operate = operate;
    }
}
