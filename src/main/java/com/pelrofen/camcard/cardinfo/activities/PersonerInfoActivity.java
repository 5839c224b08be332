/*
 * Builds a read-only screen of a person's work history and education from two lists passed as
 * serializable extras in the launching intent. onCreate inflates one row per entry into the
 * matching container. Each sub-view of a row is shown or hidden depending on whether its text is
 * empty, and a section heading stays visible only when its list has at least one entry. Company
 * rows can get a verified badge from an enterprise record cached in CardInfoCache, and a clickable
 * detail area tagged with the company name, which the shared click listener receives.
 * openCompanyDetail logs an event and opens a company page by name.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.CardInfoCache;
import com.pelrofen.camcard.cardinfo.views.CollapsibleUrlTextView;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.data.ECardEnterpriseInfo;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.log.LogAgent2;
import app.cloud.AppConfig;

import java.util.List;

/**
 * 查看更多个人信息内容显示界面，包括工作经历和教育信息
 */
public class PersonerInfoActivity extends ActionBarActivity{
    /**
     * Filled once in onCreate from the intent. Either list is null when its extra is absent, and
     * the checks in onCreate treat that the same as an empty list.
     */
    private List<ECardCompanyInfo> companyInfos;
    private List<ECardEducationInfo> educationInfos;
    private TextView jobResumeText = null;
    private TextView educationResumeText = null;
    private LinearLayout jobContainer = null;
    private LinearLayout educationContainer = null;
    private LayoutInflater inflater = null;
    /**
     * Used only inside the job loop, to look up an enterprise record by company_id for the
     * verified badge.
     */
    private CardInfoCache cardInfoManager = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_detail_info);
        cardInfoManager = CardInfoCache.getInstance(this);
        
        // getSerializableExtra returns null for a missing key, and the extra must hold a List of
        // ECardCompanyInfo for this cast to succeed.
        companyInfos = (List<ECardCompanyInfo>) getIntent().getSerializableExtra(
                "activity.experience");
        educationInfos = (List<ECardEducationInfo>) getIntent().getSerializableExtra(
                "activity.education");

        jobResumeText=(TextView) findViewById(R.id.tv_job_resume);
        educationResumeText=(TextView) findViewById(R.id.tv_education_resume);
        jobContainer=(LinearLayout) findViewById(R.id.field_job);
        educationContainer=(LinearLayout) findViewById(R.id.field_education);
        
        inflater = LayoutInflater.from(this);
        
        setTitle(getString(R.string.cc_ecard_11_label_personal_experience));
        
        // fill job experience part
        if (companyInfos != null && companyInfos.size() > 0) {
            for (ECardCompanyInfo companyInfo : companyInfos) {
                String date = CloudUtil.formatPeriod(this, companyInfo.start_time,
                        companyInfo.end_time, companyInfo.active);
                String description = companyInfo.description;
                // The heading is made visible on the first entry; the check skips the call for
                // later entries.
                if (jobResumeText.getVisibility() != View.VISIBLE) {
                    jobResumeText.setVisibility(View.VISIBLE);
                }
                final LinearLayout jobItem = (LinearLayout) inflater
                        .inflate(R.layout.company_detail_item, null);

                String companyId = companyInfo.company_id;
                // The badge is shown only when the company id is non-empty, a cached record
                // exists, it has data, and its auth_status equals 1; every other case leaves it
                // false.
                boolean showVerifiedLogo = false;
                if (!TextUtils.isEmpty(companyId)) {
                    ECardEnterpriseInfo enterprise = cardInfoManager
                            .loadEnterpriseInfo(companyId);
                    if (enterprise != null && enterprise.data != null) {
                        showVerifiedLogo = enterprise.data.auth_status == 1;
                    }
                }
                boolean isValidCompanyName = Util.isValidCompanyName(companyInfo.company);

                // 国际版没有企业百科
                if (!AppConfig.getInstance().isInternationalVersion() && !TextUtils.isEmpty(companyInfo.company)
                        && isValidCompanyName) {
                    jobItem.findViewById(R.id.tv_details).setVisibility(View.VISIBLE);
                    // The listener tells rows apart by the tag set on the next line, so the tag
                    // must hold the company name for that row.
                    jobItem.findViewById(R.id.detail).setOnClickListener(companyDetailClickListener);
                    // 单击给予公司信息的传递
                    jobItem.findViewById(R.id.detail).setTag(companyInfo.company);
                } else {
                    jobItem.findViewById(R.id.tv_details).setVisibility(View.GONE);
                    // No tag is set on this branch, so the detail area carries no company name.
                    jobItem.findViewById(R.id.detail).setOnClickListener(null);
                }

                final CollapsibleUrlTextView descrTextView = (CollapsibleUrlTextView) jobItem
                        .findViewById(R.id.labelTextView);

                // The container and the text view are hidden or shown together. setContent
                // receives the description with two null extras.
                if (TextUtils.isEmpty(description)) {
                    jobItem.findViewById(R.id.cl_text_view_container).setVisibility(View.GONE);
                    descrTextView.setVisibility(View.GONE);
                } else {
                    jobItem.findViewById(R.id.cl_text_view_container).setVisibility(View.VISIBLE);
                    descrTextView.setVisibility(View.VISIBLE);
                    descrTextView.setContent(description, null, null);
                }

                TextView tvDate = (TextView) jobItem.findViewById(R.id.tv_company_extraInfo);
                // The date comes from CloudUtil.formatPeriod, which also takes the active flag; an
                // empty result hides the view.
                if (TextUtils.isEmpty(date)) {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setText(date);
                    tvDate.setVisibility(View.VISIBLE);
                }

                String nameAndTitle = companyInfo.getCompanyLabelText();
                TextView tvCompanyLabel = (TextView) jobItem.findViewById(R.id.tv_company_label);
                if (TextUtils.isEmpty(nameAndTitle)) {
                    tvCompanyLabel.setVisibility(View.GONE);
                } else {
                    tvCompanyLabel.setText(nameAndTitle);
                    tvCompanyLabel.setVisibility(View.VISIBLE);
                }
                TextView tvCompany = (TextView) jobItem.findViewById(R.id.tv_companyName);

                //设置认证标识(作为大图标，加载本地资源)
                if(!AppConfig.getInstance().isInternationalVersion() && showVerifiedLogo){
                    // The badge goes in the right-hand drawable slot. It is set before the name
                    // check, so it is applied even when the name view is then hidden.
                    tvCompany.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.verify_logo, 0);
                }
                if (TextUtils.isEmpty(companyInfo.company)) {
                    tvCompany.setVisibility(View.GONE);
                } else {
                    tvCompany.setText(companyInfo.company);
                    tvCompany.setVisibility(View.VISIBLE);
                }
                // Rows are appended in list order, so the screen follows the order of the extra.
                jobContainer.addView(jobItem);
            }
        } else {
            // Reached when the list is null or empty; the section then shows no heading and no
            // rows.
            jobResumeText.setVisibility(View.GONE);
        }
        // fill education info part
        if (educationInfos != null && educationInfos.size() > 0) {
            for (ECardEducationInfo educationInfo : educationInfos) {
                // Education uses formatYearRange with only start and end times, with no active
                // flag as job entries have.
                String date = CloudUtil.formatYearRange(educationInfo.start_time,
                        educationInfo.end_time);
                if (educationResumeText.getVisibility() != View.VISIBLE) {
                    educationResumeText.setVisibility(View.VISIBLE);
                }
                final LinearLayout educationItem = (LinearLayout) inflater
                        .inflate(R.layout.ll_card_view_simple_single_item, null);

                TextView academyNameTV = (TextView) educationItem
                        .findViewById(R.id.tv_detail_1);
                if (TextUtils.isEmpty(educationInfo.academy)) {
                    academyNameTV.setVisibility(View.GONE);
                } else {
                    academyNameTV.setText(educationInfo.academy);
                    academyNameTV.setVisibility(View.VISIBLE);
                }

                // The degree value is turned into a label first, then combined with the major by
                // getEducationLabelText; an empty result hides the second line.
                String degreeString = CloudUtil.getMajorLabel(PersonerInfoActivity.this,
                        educationInfo.degree);
                // 国际站和国内不区分
                String majorAndDegree = educationInfo
                        .getEducationLabelText(degreeString);
                TextView majorAndDegreeTV = (TextView) educationItem
                        .findViewById(R.id.tv_detail_2);
                if (TextUtils.isEmpty(majorAndDegree)) {
                    majorAndDegreeTV.setVisibility(View.GONE);
                } else {
                    majorAndDegreeTV.setVisibility(View.VISIBLE);
                    majorAndDegreeTV.setText(majorAndDegree);
                }

                TextView dateTV = (TextView) educationItem
                        .findViewById(R.id.tv_label);
                if (TextUtils.isEmpty(date)) {
                    dateTV.setVisibility(View.GONE);
                } else {
                    dateTV.setText(date);
                    dateTV.setVisibility(View.VISIBLE);
                }
                educationContainer.addView(educationItem);
            }
        } else {
            educationResumeText.setVisibility(View.GONE);
        }
    }

    /**
     * 开始单个公司信息显示
     * @param companyName 要跳转的公司名称
     */
    void openCompanyDetail(String companyName) {
        // The event is logged before the name check, so it is recorded even when the name is empty
        // and no page opens.
        LogAgent2.logEvent(5516);
        if (!TextUtils.isEmpty(companyName)) {
            MeProfileFragment.gotoCompany(this, companyName);
        }
    }

    // 公司跳转监听类
    private View.OnClickListener companyDetailClickListener = new PersonInfoTagListener(this);
    
}
