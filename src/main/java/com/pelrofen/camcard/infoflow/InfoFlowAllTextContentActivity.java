/*
 * Shows the full text of one post passed in the intent extra EXTRA_INFO_FLOW_ENTITY and makes the
 * links in it clickable through LinkClickCallback.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.infoflow.view.LinkUtils;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

public class InfoFlowAllTextContentActivity extends ActionBarActivity
{
  private InfoFlowList.InfoFlowEntity entity;
  private TextView contentView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The extra must be present, because the content is read from the entity right after the
    // layout is set.
    this.entity = ((InfoFlowList.InfoFlowEntity)getIntent().getSerializableExtra("EXTRA_INFO_FLOW_ENTITY"));
    setContentView(R.layout.activity_info_flow_all_text_content);
    this.contentView = ((TextView)findViewById(R.id.tv_content));
    this.contentView.setText(this.entity.getContent());
    LinkUtils.linkify(this.contentView, new LinkClickCallback(this), null, null);
  }
}
