/*
 * Shows the sync settings page. When sync is hidden, the sync panel is removed; otherwise the sync
 * entry's summary shows the last sync time. The sync service is bound with syncListener while the
 * fragment is resumed and unbound on pause.
 */
package com.pelrofen.camcard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.SyncPreference;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncServiceBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncSettingFragmentHD extends PreferenceFragment  {
	
	SyncPreference	syncPreference;
	
	SyncService.SyncListener syncListener = new SyncCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sync_setting_fragment_hd);
		if(Util.isSyncHidden(getActivity())){
			PreferenceScreen pdcPrefs = getPreferenceScreen();
			Preference syncPrefs = findPreference("SETTING_SYNC_PANEL");
			if(pdcPrefs!=null && syncPrefs!=null){
				pdcPrefs.removePreference(syncPrefs);
			}
		}else{
			syncPreference = (SyncPreference)findPreference("setting_sync_click");
			updateSyncSummary(-1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SyncServiceBinder.unbindSyncService(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		SyncServiceBinder.bindSyncService(getActivity(), syncListener);
	}

	// runs on the UI thread, ignored once detached from the activity
	void runOnUiThreadSafely(Runnable runnable) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}
	
	void updateSyncSummary(int percent){
		String txt = "";
		// A percent outside 0..100 means no progress, so the summary shows the last sync time, or
		// stays empty when none is stored. For example, 42 shows 42% and -1 shows the last time.
		if(percent<0 || percent>100){
			SharedPreferences pref = getPreferenceManager().getSharedPreferences();
			long laseTime = pref.getLong("last_sync_time", 0);
			Date d = new Date(laseTime);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			txt = laseTime==0?"":getString(R.string.sumary_last_sync_time,dateFormat.format(d));
		}else{
			txt = getString(R.string.c_label_sync_progress, percent+"%");
		}
		syncPreference.setSummary(txt);
	}

}
