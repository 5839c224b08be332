/*
 * Shows a list of achievements passed in through the launching intent. onCreate reads the
 * serialized list under "activity.achievement". For each entry, createAchiement inflates one list
 * item, fills in the title, an optional time period and the description with its link, and appends
 * the item to the container in list order.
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
import com.pelrofen.camcard.cardinfo.views.CollapsibleUrlTextView;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.List;

public class AchievementDetailActivity extends ActionBarActivity{

	private LinearLayout fieldContainer = null;
	private LayoutInflater inflater = null;
	private List<ECardAchievement> achievements;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achivement_detail_info);
		 inflater = LayoutInflater.from(this);
		 fieldContainer = (LinearLayout) findViewById(R.id.field_ach);
		 // The serialized extra is cast without a check, so the caller must supply a non-null
		 // list; an empty list leaves the container with no items.
		 achievements = (List<ECardAchievement>) getIntent().getSerializableExtra("activity.achievement");
		 for( ECardAchievement item: achievements){
			 fieldContainer.addView(createAchiement(inflater, item));
		 }
	}
	
	private View createAchiement (LayoutInflater inflater, ECardAchievement item){
		// With a null parent, the item root's XML layout parameters are not applied, and addView
		// gives it the container's default parameters.
		View view = inflater.inflate(R.layout.achievement_list_item, null);
		
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_publihTime = (TextView) view.findViewById(R.id.publishTimeText);
		CollapsibleUrlTextView tv_content = (CollapsibleUrlTextView) view.findViewById(R.id.tvContent);

		tv_title.setText(item.name);
		// The period line is shown only when CloudUtil returns a non-empty string. Otherwise it is
		// set to GONE, so an achievement with no dates takes up no vertical space.
		String pubTime = CloudUtil.formatPeriod(this, item.start_time, item.end_time, 2);
		if (!TextUtils.isEmpty(pubTime)) {
			tv_publihTime.setText(pubTime);
			tv_publihTime.setVisibility(View.VISIBLE);
		} else{
			tv_publihTime.setVisibility(View.GONE);
		}
		tv_content.setContent(item.description, null, item.link);
		
		return view;
		
	}
	
}
