/*
 * Shows company records for the ids passed in the launching intent, in a vertical RecyclerView.
 * onCreate finishes when no ids arrive. Otherwise loadCompanies shows the progress wheel, hides
 * the list and starts CompanyQueryTask with the ids on a new thread. CompanyAdapter binds entries
 * of the shared companies list into search-result rows, and CompanyDividerDecoration draws an
 * inset line under each visible row.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;
import com.pelrofen.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class RelatedCompanesActivity extends ActionBarActivity {

	RecyclerView recyclerView;
	CompanyAdapter adapter;
	/**
	 * List read by CompanyAdapter for both the item count and each bound row.
	 */
	List<SimpleCompanyInfo> companies = new ArrayList<SimpleCompanyInfo>();
	ProgressWheel progressWheel;
	String[] companyIds;
	
	/**
	 * Touches views before handing the ids to a background thread, so it has to be called on the
	 * main thread.
	 */
	void loadCompanies(String[] ids) {
		progressWheel.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		new Thread(new CompanyQueryTask(this, ids)).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_company_layout);
		recyclerView = (RecyclerView)findViewById(R.id.rv_related_company);
		progressWheel = (ProgressWheel)findViewById(R.id.progress);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// With a fixed size, RecyclerView does not measure itself again when the adapter's
		// contents change.
		recyclerView.setHasFixedSize(true);
		
		CompanyDividerDecoration dividerDecoration = new CompanyDividerDecoration(this);
		recyclerView.addItemDecoration(dividerDecoration);
		adapter = new CompanyAdapter();
		recyclerView.setAdapter(adapter);
		companyIds = getIntent().getStringArrayExtra("EXTRA_COMPANY_IDS");
		// Null or empty ids leave nothing to query, so the activity closes without starting a
		// thread.
		if (companyIds == null || companyIds.length == 0) {
			finish();
			return;
		}
		loadCompanies(companyIds);
	}
	
	class CompanyAdapter extends RecyclerView.Adapter {
		final RelatedCompanesActivity activity = RelatedCompanesActivity.this;

		@Override
		public int getItemCount() {
			return companies == null? 0 : companies.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CompanyViewHolder viewHolder = (CompanyViewHolder)holder;
			SimpleCompanyInfo company = companies.get(position);
			String[] business = company.business;
			// Authenticated companies get the name, a trailing space and the verify logo through
			// buildAuthText; all others show the plain name.
			CharSequence nameBind = company.isAuth() ? CompanySearchResultFragment.buildAuthText(
					RelatedCompanesActivity.this, company.name + " ", R.drawable.verify_logo) : company.name;
			viewHolder.companyNameView.setText(nameBind);
			if(company.isShowStatus()) {
				viewHolder.statusView.setVisibility(View.VISIBLE);
				viewHolder.statusView.setText(company.status);
			} else {
				viewHolder.statusView.setVisibility(View.GONE);
			}
			// The operator name, the registered capital and the start date each pass through
			// maskIfEmpty before display.
			String value = CompanySearchResultFragment.maskIfEmpty(company.oper_name);
			viewHolder.operNameView.setText(value);
			value = CompanySearchResultFragment.maskIfEmpty(company.reg_capi);
			viewHolder.registeredCapitalView.setText(value);
			value = CompanySearchResultFragment.maskIfEmpty(company.start_date);
			viewHolder.registerDateView.setText(value);

			// Business entries are joined with the cc_comma string between them, so A, B and C
			// become A, comma, B, comma, C. A null or empty array hides the whole block.
			if (business == null || business.length == 0) {
				viewHolder.businessContainer.setVisibility(View.GONE);
			} else {
				viewHolder.businessContainer.setVisibility(View.VISIBLE);
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < business.length; ++i) {
					if (builder.length() > 0) {
						builder.append(RelatedCompanesActivity.this.getString(R.string.cc_comma));
					}
					builder.append(business[i]);
				}
				viewHolder.businessView.setText(builder);
			}
			
			// The click listener is rebuilt on each bind with the current position.
			viewHolder.itemView.setOnClickListener(new CompanyItemClickListener2(this, position));

			// With 5 companies lastPosition is 4, so only the fifth row hides its divider. An
			// empty list gives -1, which no position matches.
			int lastPosition = companies == null ? 0 : companies.size();
			--lastPosition;
			if (position == lastPosition) {
				// divider of last item
				viewHolder.dividerView.setVisibility(View.GONE);
			} else {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.item_search_result, parent, false);
			return new CompanyViewHolder(view);
		}
		
	}
	
	/**
	 * Draws the divider drawable under every attached child, inset by window_padding from both
	 * inner edges of the list.
	 */
	class CompanyDividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int padding;
        
        public CompanyDividerDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.divider_line_with_padding);
            padding = context.getResources().getDimensionPixelOffset(R.dimen.window_padding);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts at the child's bottom plus its bottom margin and is as tall as
                // the drawable's intrinsic height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left + padding, top, right - padding, bottom);
                divider.draw(c);
            }
        }
    }
	
	class CompanyViewHolder extends RecyclerView.ViewHolder {

		public TextView operNameView;
		public TextView registeredCapitalView;
		public TextView businessView;
		public TextView companyNameView;
		public TextView statusView;
		public TextView registerDateView;
		public View businessContainer;
		public View dividerView;
		
		public CompanyViewHolder(View itemView) {
			super(itemView);
			operNameView = (TextView) itemView.findViewById(R.id.tv_oper_name);
			companyNameView = (TextView) itemView.findViewById(R.id.tv_company);
			registerDateView = (TextView) itemView.findViewById(R.id.tv_registe_date);
			registeredCapitalView = (TextView) itemView.findViewById(R.id.tv_reg_capi);
			statusView = (TextView) itemView.findViewById(R.id.tv_status);
			businessContainer = itemView.findViewById(R.id.ll_business);
			businessView = (TextView) itemView.findViewById(R.id.tv_business);
			dividerView = itemView.findViewById(R.id.divider_line);
			// The item_search_result layout has a highlight block, and this screen hides it for
			// every row.
			View otherCompanyHightLightItem = itemView.findViewById(R.id.ll_other_highlight);
			otherCompanyHightLightItem.setVisibility(View.GONE);
			
		}
	}
}
