/*
 * Hosts the discovery tab. Creating the fragment starts a background thread that runs
 * DiscoveryPreloadRunnable with this fragment. Building the view embeds a FindCompanyInfoFragment
 * child only when AppConfig reports both the hot-company and the enterprise switches on. A tap on
 * the search bar logs an action and opens SearchCompanyActivity.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.logagent.LogAgent;

import app.cloud.AppConfig;

/**
 * 新发现TAB容器
 */
public class SCPDiscoveryFragment extends Fragment implements View.OnClickListener {

  /**
   * Stays null unless onCreateView found both switches on, so code reading it must allow for null.
   */
  private FindCompanyInfoFragment hotCompanyFragment = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preload runs on its own thread, so onCreate returns without waiting for it.
    Thread preloadThread = new Thread(new DiscoveryPreloadRunnable(this));
    preloadThread.start();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_scp_discovery, container, false);
    // 先判断开关是否打开
    if (AppConfig.getInstance().isHotCompanyEnabled() && AppConfig.getInstance().isEnterpriseEnabled()) {
      // This container is made visible only here, so with either switch off it keeps the
      // visibility given by the layout.
      View container2 = contentView.findViewById(R.id.ll_hot_company);
      container2.setVisibility(View.VISIBLE);
      hotCompanyFragment = new FindCompanyInfoFragment();
      // replace clears any fragment already in the container, so a rebuilt view holds a single
      // child, which the tag lets others look up.
      getChildFragmentManager().beginTransaction()
          .replace(R.id.ll_hot_company, hotCompanyFragment, "SCPDiscoveryFragment_FindCompanyInfoFragment")
          .commit();
    }
    contentView.findViewById(R.id.rl_searchview).setOnClickListener(this);
    return contentView;
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.rl_searchview) {
      // 进入公司搜索模块
      LogAgent.action("CCExplore", "CCExplore_searchbar", null);
      Intent searchIntent = new Intent(getActivity(), SearchCompanyActivity.class);
      // The extra key is spelled as it stands, so the receiving activity must read this exact
      // string.
      searchIntent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "searchbar");
      startActivity(searchIntent);
    }
  }
}
