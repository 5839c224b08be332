/*
 * One row of the free versus premium feature comparison. initViews inflates the row layout into
 * this view and keeps references to its parts. bindItem then fills the label, free column and
 * premium column from a ComparisonRow. Colours and icons are resource ids that count only when
 * greater than zero. A missing cell hides its column but keeps the column's space.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.comparison.CellData;
import com.pelrofen.advancedaccount.comparison.ComparisonRow;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.isshare.ColorResolver;

/**
 * 会员功能对比列表项
 */

public class PremiumFuncDescRowView extends LinearLayout {

    private Context context;
    private View rowView;
    private TextView leftName;
    private View basicPanel;
    private View premiumPanel;
    private TextView basicDesc;
    private ImageView basicIcon;
    private ImageView premiumIcon;
    private TextView premiumDesc;

    public PremiumFuncDescRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

	public PremiumFuncDescRowView(Context context) {
		super(context);
        initViews(context);
	}

	public PremiumFuncDescRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initViews(context);
     }

    private void initViews(Context context) {
        this.context = context;
        // Inflates with this view as the parent, so the row layout's views become children here
        // and can be found below.
        View inflate = LinearLayout.inflate(context, R.layout.item_function_des_table_row, this);
        rowView = inflate.findViewById(R.id.function_des_table_row);
        leftName = (TextView) inflate.findViewById(R.id.left_function_name);
        basicPanel = inflate.findViewById(R.id.basic_func_panel);
        basicDesc = inflate.findViewById(R.id.basic_func_desc);
        basicIcon = inflate.findViewById(R.id.basic_func_icon);

        premiumPanel = inflate.findViewById(R.id.premium_func_panel);
        premiumIcon = inflate.findViewById(R.id.premium_func_icon);
        premiumDesc = inflate.findViewById(R.id.premium_func_desc);

    }

    /**
     * 根据传入数据，绑定到视图中
     */
    public void bindItem(ComparisonRow comparisonBean){
        // Does nothing if the row could not be found in the layout or no data is given.
        if (rowView == null || comparisonBean == null){
            return;
        }

        // A positive value is a colour resource resolved through ColorResolver; zero or less falls
        // back to white.
        if (comparisonBean.getBackgroundColor() > 0){
            rowView.setBackgroundColor(ColorResolver.resolve(comparisonBean.getBackgroundColor()));
        }else {
            rowView.setBackgroundColor(ColorResolver.resolve(R.color.color_white));
        }

        final CellData basicCell = comparisonBean.getFreeCell();
        final CellData premiumCell = comparisonBean.getPremiumCell();
        final CellData nameCell = comparisonBean.getLabelCell();

        if (basicCell == null){
            // INVISIBLE rather than GONE keeps the empty column's space in the row layout.
            basicPanel.setVisibility(INVISIBLE);
        }else {
            String text = basicCell.getText();
            // Empty or null text removes the description, so only the icon, if any, shows in the
            // panel.
            if (!TextUtils.isEmpty(text)){
                basicDesc.setText(text);
                basicDesc.setVisibility(VISIBLE);
            }else {
                basicDesc.setVisibility(GONE);
            }

            int textColor = basicCell.getTextColor();
            // Zero or less leaves the text colour as it already is, which is the layout's colour
            // for a new row.
            if (textColor > 0){
                basicDesc.setTextColor(ColorResolver.resolve(textColor));
            }

            int iconRes = basicCell.getIconRes();
            // Zero or less removes the icon view; a positive id is loaded through the
            // application's resources and set as the background.
            if (iconRes > 0){
                Drawable drawable = BcrApplication.getAppInstance().getResources().getDrawable(iconRes);
                basicIcon.setBackground(drawable);
                basicIcon.setVisibility(VISIBLE);
            }else {
                basicIcon.setVisibility(GONE);
            }
            basicPanel.setVisibility(VISIBLE);
        }

        // The premium column follows the same rules as the free column above.
        if (premiumCell == null){
            premiumPanel.setVisibility(INVISIBLE);
        }else {
            String text = premiumCell.getText();
            if (!TextUtils.isEmpty(text)){
                premiumDesc.setText(text);
                premiumDesc.setVisibility(VISIBLE);
            }else {
                premiumDesc.setVisibility(GONE);
            }

            int textColor = premiumCell.getTextColor();
            if (textColor > 0){
                premiumDesc.setTextColor(ColorResolver.resolve(textColor));
            }

            int iconRes = premiumCell.getIconRes();
            if (iconRes > 0){
                Drawable drawable = BcrApplication.getAppInstance().getResources().getDrawable(iconRes);
                premiumIcon.setBackground(drawable);
                premiumIcon.setVisibility(VISIBLE);
            }else {
                premiumIcon.setVisibility(GONE);
            }
            premiumPanel.setVisibility(VISIBLE);
        }

        // A null label cell leaves the name view exactly as it was inflated.
        if (nameCell != null){
            String text = nameCell.getText();
            if (!TextUtils.isEmpty(text)){
                leftName.setText(text);
                leftName.setVisibility(VISIBLE);
            }else {
                leftName.setVisibility(GONE);
            }

            int textColor = nameCell.getTextColor();
            if (textColor > 0){
                leftName.setTextColor(ColorResolver.resolve(textColor));
            }
        }
    }
}
