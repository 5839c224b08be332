/*
 * A card-detail widget that shows a card's work and education history as two row lists under their
 * own headings, with a divider only when both lists have entries. setResumeData hides everything
 * first, then the first entry of each list reveals its heading, the expand control and the view.
 * Company rows with a company_id may be filled in later by InfoFlowViewHolderLoader, except in the
 * international version. Taps on rows and on the expand control go to ResumeEditClickListener.
 * Long presses go to CopyLongClickListener, which uses the row's tag: the copy text plus the
 * period on a new line.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.AppConfig;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.CardInfoCache;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CardPersonResumeView extends LinearLayout {
    Context context = null;
    private TextView jobResumeView = null;
    private TextView educationResumeView = null;
    private LinearLayout jobContainer = null;
    private LinearLayout educationContainer = null;
    private View expandView = null;
    private View dividerView = null;
    private LayoutInflater inflater = null;
    ArrayList<ECardCompanyInfo> companies = null;
    ArrayList<ECardEducationInfo> educations = null;
    CardInfoCache cardInfoCache = null;
    private InfoFlowViewHolderLoader viewHolderLoader = null;
    
    private OnClickListener clickListener = new ResumeEditClickListener(this);
    
    private OnLongClickListener longClickListener = new CopyLongClickListener(this);
    
    public CardPersonResumeView(Context context) {
        super(context);
        initView(context);
    }

    public CardPersonResumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public CardPersonResumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        LayoutInflater.from(context).inflate(R.layout.ll_card_person_resume_view, this);
        // new Handler() binds to the looper of the thread that builds this view.
        viewHolderLoader = InfoFlowViewHolderLoader.getInstance(new Handler());
        cardInfoCache = CardInfoCache.getInstance(context);
        this.jobResumeView = ((TextView)findViewById(R.id.tv_job_resume));
        this.educationResumeView = ((TextView)findViewById(R.id.tv_education_resume));
        this.jobContainer = ((LinearLayout)findViewById(R.id.field_job));
        this.educationContainer = ((LinearLayout)findViewById(R.id.field_education));
        this.dividerView = findViewById(R.id.divider_line); 
        
        this.expandView = findViewById(R.id.ll_expand);
        expandView.setOnClickListener(clickListener);
    }

    public void setResumeData(ArrayList<ECardCompanyInfo> companies, ArrayList<ECardEducationInfo> educations) {
        // Hides every part and clears both lists so that a repeated call starts empty.
        setVisibility(View.GONE);
        expandView.setVisibility(View.GONE);
        this.jobResumeView.setVisibility(View.GONE);
        this.educationResumeView.setVisibility(View.GONE);
        this.jobContainer.removeAllViews();
        this.educationContainer.removeAllViews();
        this.companies = companies;
        this.educations = educations;
        
        // The divider shows only when both lists are non-null and non-empty.
        if (companies != null && companies.size() > 0
                && educations != null && educations.size() > 0) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        
        String txt = null;
        LinearLayout container = null;
        if (this.companies != null) {
            for (ECardCompanyInfo companyInfo : this.companies) {
                txt = CloudUtil.formatPeriod(getContext(), companyInfo.start_time,
                        companyInfo.end_time, companyInfo.active);
                
                // The copy value is the copy text, a newline and the period, or the period alone
                // when the copy text is empty.
                String simpleLabel = companyInfo.getCompanyCopyText();
                if (TextUtils.isEmpty(simpleLabel)) {
                    simpleLabel = txt;
                } else {
                    simpleLabel = simpleLabel + "\n" + txt;
                }
                container = this.jobContainer;
                
                // Only the first company changes visibility; later ones find the heading already
                // shown.
                if (this.jobResumeView.getVisibility() != View.VISIBLE) {
                    this.jobResumeView.setVisibility(View.VISIBLE);
                    expandView.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                }
                ItemHolder item = createItemHolder();
                // The company goes in the first detail line, the label text in the second, the
                // period in the label view, and simpleLabel in the tag.
                bindItem(container, item, companyInfo.company, companyInfo.getCompanyLabelText(),
                        txt, simpleLabel);
                // This keyed tag is separate from the plain tag that bindItem set to the copy
                // value; it is set to "" before any load.
                item.view.setTag(R.id.im_viewholder_id, "");
                if (!AppConfig.getInstance().isInternationalVersion()) {
                    if (!TextUtils.isEmpty(companyInfo.company_id)) {
                        // A load starts only for a non-empty company_id, which is passed both as
                        // key and as id.
                        viewHolderLoader.load(companyInfo, true, item, companyInfo.company_id,
                                companyInfo.company_id, new CompanyInfoLoader(this));
                    }
                    
                }
            }
        }

        if (this.educations != null) {
            
            // Sorts the caller's list in place, and the comparator writes "" into empty end_time
            // fields of those entries.
            Collections.sort(educations, new EducationComparator());
            
            for (ECardEducationInfo edu : this.educations) {
                // The degree label feeds both the copy text and the row's label text.
                String degreeStr = CloudUtil.getMajorLabel(context, edu.degree);
                String simpleLabel = edu.getEducationCopyText(degreeStr);

                txt = CloudUtil.formatYearRange(edu.start_time,
                        edu.end_time);
                if (TextUtils.isEmpty(simpleLabel)) {
                    simpleLabel = txt;
                } else {
                    simpleLabel = simpleLabel + "\n" + txt;
                }
                
                container = this.educationContainer;
                
                if (this.educationResumeView.getVisibility() != View.VISIBLE) {
                    this.educationResumeView.setVisibility(View.VISIBLE);
                    expandView.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                }
                
                ItemHolder item = createItemHolder();
                bindItem(container, item, edu.academy, edu.getEducationLabelText(degreeStr), txt, simpleLabel);
            }
        }
    }
    
    private void bindItem(LinearLayout parent, ItemHolder item, String txt1, String txt2, String label, String value)
    {
        // The parameter named label fills tv_label, and each of the three text views is hidden
        // when its text is empty.
        if (TextUtils.isEmpty(label)) {
            item.labelView.setVisibility(View.GONE);
        } else {
            item.labelView.setVisibility(View.VISIBLE);
            item.labelView.setText(label);
        }
        
        if (TextUtils.isEmpty(txt1)) {
            item.detailView1.setVisibility(View.GONE);
        } else {
            item.detailView1.setVisibility(View.VISIBLE);
            item.detailView1.setText(txt1);
        }
        
        if (TextUtils.isEmpty(txt2)) {
            item.detailView2.setVisibility(View.GONE);
        } else {
            item.detailView2.setVisibility(View.VISIBLE);
            item.detailView2.setText(txt2);
        }
        
        item.view.setOnClickListener(clickListener);
        // The plain tag holds the copy value that the long-press listener reads.
        item.view.setTag(value);
        item.view.setOnLongClickListener(longClickListener);
        parent.addView(item.view);
    }

    private ItemHolder createItemHolder() {
        // Inflated without a parent; bindItem attaches it to the right container.
        View item = this.inflater.inflate(R.layout.ll_card_view_simple_single_item, null);
        ItemHolder holder = new ItemHolder(item);
        holder.view = item;
        holder.detailView1 = ((TextView) item.findViewById(R.id.tv_detail_1));
        holder.detailView2 = ((TextView) item.findViewById(R.id.tv_detail_2));
        holder.labelView = ((TextView) item.findViewById(R.id.tv_label));
        return holder;
    }
    
    /**
     * Extends the loader's ViewHolder so that viewHolderLoader.load can fill a company row later.
     */
    class ItemHolder extends InfoFlowViewHolderLoader.ViewHolder {
        TextView detailView1;
        TextView detailView2;
        TextView labelView;
        
        public ItemHolder(View view) {
            super(view);
        }
    }
    
    /** Sorts by end time, latest first; a missing end time is replaced with "". */
    private class EducationComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            ECardEducationInfo first = (ECardEducationInfo)arg0;
            ECardEducationInfo second = (ECardEducationInfo)arg1;
            if (TextUtils.isEmpty(first.end_time)) {
                first.end_time = "";
            }
            if (TextUtils.isEmpty(second.end_time)) {
                second.end_time = "";
            }
            // Descending string order: "2018" sorts before "2015", and an empty end time sorts
            // last because "" is less than any other string. Dates only order correctly when they
            // share one format.
            return second.end_time.compareTo(first.end_time);
        }
    }
}
