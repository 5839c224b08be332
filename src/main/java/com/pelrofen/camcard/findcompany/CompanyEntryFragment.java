/*
 * Shows or hides a company entry fragment. It is visible only when DiscoveryUtils.hasCompanyEntry
 * is true and the hot-company switch is off. The account key is captured when the instance is
 * created, and onResume compares it with the current key so that visibility is rechecked only
 * after an account change. When the "CamCardTS" channel is connected but no entry exists, onResume
 * or onConnectStatus starts a CompanyEntryLoadTask to fetch one.
 */
package com.pelrofen.camcard.findcompany;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.utils.DiscoveryUtils;
import com.pelrofen.config.AppConfig;
import com.pelrofen.issocket.ISSocketMessageCenter;

public class CompanyEntryFragment extends Fragment {
	/**
	 * Read once when the instance is created and refreshed in onResume only after a change, so it
	 * always holds the key the visibility was last computed for.
	 */
	private String cachedAccountKey = DiscoveryApplication.delegate.getAccountKey();

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fg_company_entry, container, false);
		rootView.setOnClickListener(new EntryClickListener(this));
		updateVisibility(getActivity());
		return rootView;
	}

	private void updateVisibility(Context context) {
		if (DiscoveryUtils.hasCompanyEntry(context)) {
			showSelf(this, true);
		} else {
			showSelf(this, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String newKey = DiscoveryApplication.delegate.getAccountKey();
		// TextUtils.equals treats two nulls as equal, so a change from null to a key, or the
		// reverse, still counts as an account switch.
		if (!TextUtils.equals(cachedAccountKey, newKey)) {
			updateVisibility(getActivity());
			cachedAccountKey = newKey;
		}
		// The reload runs only while the channel is connected and no entry is stored yet, which
		// avoids requests that cannot reach the server.
		if (!ISSocketMessageCenter.messageCenter().isChannelDisConnected(
				"CamCardTS") && !DiscoveryUtils.hasCompanyEntry(getContext())) {
			refreshEntry();
		}
	}

	private void refreshEntry() {
		new CompanyEntryLoadTask(this, getActivity().getApplicationContext()).execute();
	}

	final void showSelf(Fragment currentFragment, boolean isShow) {
		Util.log("CompanyEntryFragment", "showSelf show=" + isShow);
		// The fragment is shown only if an entry exists and the hot-company switch is off. With
		// the switch on it stays hidden even when an entry exists.
		if (isShow && !AppConfig.getInstance().isHotCompanyEnabled()) {
			getFragmentManager().beginTransaction().show(currentFragment).commit();
		} else {
			getFragmentManager().beginTransaction().hide(currentFragment).commit();
		}
	}

	public final void onConnectStatus(String channel, int status) {
		if (TextUtils.equals(channel, "CamCardTS")) {
			Util.log("CompanyEntryFragment", "onConnectStatus status=" + status);
			// Only status 0 triggers a reload; 1 and any other value are ignored.
			switch (status) {
			case 1:
				// do nothing
				break;
			case 0:
				if (!DiscoveryUtils.hasCompanyEntry(getActivity())) {
					refreshEntry();
				}
				break;
			default:
				break;
			}
		}
	}
}
