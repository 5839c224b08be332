/*
 * Inflates the company info layout for a card and offers openCompanyProfile, which opens the
 * company page for a non-empty title. Construction also obtains the shared
 * InfoFlowViewHolderLoader and CardInfoCache instances. Its three listeners are built with this
 * view as their owner.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;

import java.util.ArrayList;

public class CardCompanyInfoView extends LinearLayout {
	Context context = null;
	private ArrayList<ImageView> iconViewList = new ArrayList<ImageView>();
    /**
     * The three id arrays are parallel: index i in each names the image, text and frame of the
     * i-th square.
     */
    private int[] ids = {R.id.iv_square1, R.id.iv_square2, R.id.iv_square3};
    private int[] tvIds = {R.id.tv_square1, R.id.tv_square2, R.id.tv_square3};
    private int[] flIds = {R.id.fl_square1, R.id.fl_square2, R.id.fl_square3};

    final int clickId = R.id.click;
    final int longClickId = R.id.long_click;
	private OnClickListener tagClickListener = new CompanyTagClickListener(this);
	private OnClickListener searchClickListener = new CompanySearchClickListener(this);
	private OnLongClickListener longClickListener = new CompanyLongClickListener(this);

	public CardCompanyInfoView(Context context) {
		super(context);
		init(context);
	}

	public CardCompanyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardCompanyInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
        Handler handler = new Handler();
        // The Handler passed here is bound to the Looper of the thread that constructs the view.
        InfoFlowViewHolderLoader.getInstance(handler);
        com.pelrofen.camcard.cardinfo.CardInfoCache.getInstance(context);
		this.context = context;
		LayoutInflater.from(context);
		inflate(context, R.layout.ll_card_company_info_view, this);
		LinearLayout squareContainer = (LinearLayout) findViewById(R.id.field_org);
	}

	void openCompanyProfile(String title) {
		// An empty or null title does nothing. Otherwise the context must be an AppCompatActivity,
		// because it is cast without a check.
		if (!TextUtils.isEmpty(title)) {
			MeProfileFragment.gotoCompanyWithMode(
					((AppCompatActivity) context), title,
					MeProfileFragment.MODE_GO_COMPANY.CARD_VIEW);
		}
	}
}
