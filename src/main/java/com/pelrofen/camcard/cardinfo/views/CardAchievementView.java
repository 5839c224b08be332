/*
 * Shows a card's achievement entries as a list of inflated rows, newest end time first, each with
 * an optional name and a formatted period. setAchievements rebuilds the whole list on each call:
 * it hides the view and clears the rows. It makes the view and its expand control visible again
 * only when at least one entry is added. Rows and the expand control share one click listener, and
 * rows with a non-empty title also get the long-click listener, with that title stored as the view
 * tag.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CardAchievementView extends LinearLayout {
	Context context = null;
	private LinearLayout achievementContainer = null;
	private View expandView = null;
	private LayoutInflater inflater = null;
    /**
     * The list last passed to setAchievements, kept after being sorted in place; null when null
     * was passed.
     */
    ArrayList<ECardAchievement> achievements = null;
    private OnClickListener clickListener = new AchievementClickListener(this);
    private OnLongClickListener longClickListener = new CardAchievementLongClickListener(this);

	public CardAchievementView(Context context) {
		super(context);
		init(context);
	}
	
	public CardAchievementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardAchievementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Inflates the layout into this view, so the container and expand control can be looked up
		// right after.
		inflate(context, R.layout.ll_card_achievement_view, this);

		achievementContainer = (LinearLayout) findViewById(R.id.field_achievement);
		expandView = findViewById(R.id.ll_expand);
		expandView.setOnClickListener(clickListener);
	}
	

	@SuppressLint("InflateParams")
	public void setAchievements(ArrayList<ECardAchievement> achievements) {
		// An empty or null list leaves the view and the expand control hidden.
		setVisibility(View.GONE);
		expandView.setVisibility(View.GONE);
		achievementContainer.removeAllViews();

		this.achievements = achievements;
		if (this.achievements != null) {
			// Sorting reorders the caller's own list and writes empty strings into entries whose
			// end_time was null or empty.
			Collections.sort(this.achievements, new AchievementComparator());
            for (ECardAchievement achievement : this.achievements) {
                // 证书奖励
                String start_time = achievement.start_time;
                String end_time = achievement.end_time;
                String sDate = CloudUtil.formatPeriod(getContext(), start_time, end_time, 2);
                String name = achievement.name;
                String link = achievement.link;
                String description = achievement.description;
                String sTitle;
                boolean hasDetail;
                // The title is name, a line break and the period when a name exists, else just the
                // period.
                if (TextUtils.isEmpty(name)) {
                    hasDetail = false;
                    sTitle = sDate;
                } else {
                    hasDetail = true;
                    sTitle = name + "\n" + sDate;
                }

                // 加载一条内容
                if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
					expandView.setVisibility(View.VISIBLE);
				}
                // Inflated without a parent, so the row takes its layout params from addView.
                LinearLayout item = (LinearLayout) inflater.inflate(R.layout.ll_card_view_simple_single_item, null);
				LinearLayout linear = this.achievementContainer;
				TextView tv = (TextView) item.findViewById(R.id.tv_detail_1);
				if (!hasDetail) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(name);
				}
				tv = (TextView) item.findViewById(R.id.tv_label);
				// With no period, the date label is hidden and the title falls back to the name
				// alone, which can leave it empty.
				if (TextUtils.isEmpty(sDate)) {
					tv.setVisibility(View.GONE);
					sTitle = name;
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(sDate);
				}
                item.setOnClickListener(clickListener);
                // Rows with neither a name nor a period get no tag and no long-click listener.
                if (!TextUtils.isEmpty(sTitle)) {
                    item.setTag(sTitle);
                    item.setOnLongClickListener(longClickListener);
                }
                linear.addView(item);
			}
		}
	}

	/**
	 * Orders by end_time descending as plain strings, so "2021-01" comes before "2019-06", and
	 * entries with no end time sort last.
	 */
	private class AchievementComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			ECardAchievement l = (ECardAchievement) lhs;
			ECardAchievement r = (ECardAchievement) rhs;
			if (TextUtils.isEmpty(l.end_time)) {
				l.end_time = "";
			}
			if (TextUtils.isEmpty(r.end_time)) {
				r.end_time = "";
			}
			return r.end_time.compareTo(l.end_time);
		}
	}
}
