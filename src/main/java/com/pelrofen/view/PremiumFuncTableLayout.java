/*
 * Vertical table of feature comparison rows. populate asks the shared ComparisonProvider for rows
 * that match the user's membership state, creates one row view for each and appends it.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelrofen.advancedaccount.comparison.ComparisonProvider;
import com.pelrofen.advancedaccount.comparison.ComparisonRow;

import java.util.List;

/**
 * 功能对比表格
 */

public class PremiumFuncTableLayout extends LinearLayout {
	public PremiumFuncTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PremiumFuncTableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
     }

    public PremiumFuncTableLayout(Context context) {
		super(context);
    }

    /**
     * 获取功能对比数据，将它们插入到功能对比表格中
     * @param context           上下文对象
     * @param isPremiumUser     是否是会员用户
     */
    public void populate(Context context, boolean isPremiumUser) {
        ComparisonProvider comparisonProvider = ComparisonProvider.getInstance();
        List<ComparisonRow> comparisonRows = comparisonProvider.buildRows(isPremiumUser);
        for (int i = 0; i < comparisonRows.size(); i++) {
            ComparisonRow bean = comparisonRows.get(i);
            PremiumFuncDescRowView premiumFuncDescRowView = new PremiumFuncDescRowView(context);
            premiumFuncDescRowView.bindItem(bean);
            addView(premiumFuncDescRowView);
        }
    }

}
