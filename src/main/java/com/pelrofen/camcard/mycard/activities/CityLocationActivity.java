/*
 * A city picker that returns a province, city and city code. Provinces and cities fill two
 * single-choice lists loaded by CityLoadTask: tapping a province refills the city list with its
 * children, and tapping a city returns that pair. At the same time, LocationClient reports a
 * position through onLocation, and matchCity compares it against the provinces array to fill a
 * location row. locationState records the match outcome and decides what tapping that row does.
 * Location requests restart in onResume, stop listening in onStop, and end in onDestroy.
 */
package com.pelrofen.camcard.mycard.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import app.util.AppUtils;
import location.LocationCallback;
import location.LocationClient;
import location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class CityLocationActivity extends ActionBarActivity
        implements OnItemClickListener, OnClickListener, LocationCallback {
    
    ListView provinceList;
    ListView cityList;
    CityListAdapter provinceAdapter;
    CityListAdapter cityAdapter;

    /**
     * Full province hierarchy; onLocation does nothing while it is null.
     */
    HierarchyItem[] provinces;
    /**
     * Start as the intent's extras; matchCity replaces province, city and cityCode on a successful
     * match, and onClick returns them in state 1.
     */
    private String province;
    private String city;
    private String cityCode;

    private View locationView;
    private TextView stateView;
    /**
     * -1 until a location result is matched; a supported city sets 1, otherwise 0. onClick acts only on 0 and 1.
     */
    private int locationState = - 1;
    /**
     * Backing lists for the two adapters; the city adapter's list is cleared and refilled on each
     * province tap.
     */
    private ArrayList<HierarchyItem> provinceItems = new ArrayList<HierarchyItem>();
    private ArrayList<HierarchyItem> cityItems = new ArrayList<HierarchyItem>();
    private LocationClient locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_location);

        Intent intent = getIntent();
        province = intent.getStringExtra("EXTRA_LOCATION_PROVINCE");
        city = intent.getStringExtra("EXTRA_LOCATION_CITY");
        
        stateView = (TextView) findViewById(R.id.tv_location_state);
        locationView = findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);

        provinceList = (ListView) findViewById(R.id.lv_province);
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        provinceList.setOnItemClickListener(this);
        cityList = (ListView) findViewById(R.id.lv_city);

        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList.setOnItemClickListener(this);
        
        provinceAdapter = new CityListAdapter(this,
                R.layout.choose_province_list_item, R.id.tv_province,
                provinceItems);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new CityListAdapter(this,
                R.layout.choose_city_no_hook_item, R.id.tv_city, cityItems);
        cityList.setAdapter(cityAdapter);

        // The load task receives the preset city and province along with the activity.
        new CityLoadTask(this, city, province).execute();
        
        locationHelper = new LocationClient(getApplicationContext());
        locationHelper.setCallback(this);
        // Requests the permission only when PermissionRequester allows it, then records the
        // request; 123 is the request code.
        if (PermissionRequester.canRequestPermission(CityLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            androidx.core.app.ActivityCompat.requestPermissions(CityLocationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    123);
            PermissionRequester.recordPermissionRequested(Manifest.permission.ACCESS_FINE_LOCATION, CityLocationActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops later location results from reaching a destroyed activity.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
            locationHelper.setCallback(null);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Both lists share this listener, so the parent's id tells a province tap from a city tap.
        if (parent.getId() == R.id.lv_province) {
            cityAdapter.clear();
            cityAdapter.addAll(provinceAdapter.getItem(position).getChildren());
            cityAdapter.notifyDataSetChanged();
            // Clears the city check so that no row stays checked from the previous province.
            cityList.clearChoices();
        } else {
            // The city branch reads the province from the checked province row, so a province must
            // have been tapped first.
            int idx = provinceList.getCheckedItemPosition();
            HierarchyItem province = (HierarchyItem) provinceList.getItemAtPosition(idx);
            HierarchyItem city = (HierarchyItem) cityList.getItemAtPosition(position);
            returnResult(province.toString(), city.toString(), city.getCode());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationHelper != null) {
            // Each resume shows the "getting location" text in grey and requests a fresh location.
            stateView.setText(R.string.cc_ecard_1_3_getting_location);
            locationHelper.requestLocation();
            AppUtils.setTextColorRes(CityLocationActivity.this,
                    R.color.color_A0A0A0, stateView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationHelper != null) {
            locationHelper.stopListening();
        }
    }

    @Override
    public void onLocation(LocationInfo locationInfo) {
        // getAddress is used as the province name and getCountry as the district name; nulls
        // become empty strings, so matchCity receives non-null names.
        String proviceName = locationInfo.getAddress();
        String cityName = locationInfo.getCity();
        String districtName = locationInfo.getCountry();
        proviceName = (proviceName == null) ? "" : proviceName;
        cityName = (cityName == null) ? "" : cityName;
        districtName = (districtName == null) ? "" : districtName;

        if (provinces != null) {
            // Before matching, one specific district name is replaced by another, and city names
            // starting with either of two prefixes get a fixed district value.
            if ("闸北区".equals(districtName)) {
                districtName = "静安区";
            } else if (cityName.startsWith("澳门") || cityName.startsWith("香港")) {
                districtName = "全部地区";
            }
            matchCity(proviceName, cityName, districtName);
        }
    }

    /**
     * Finds the first province whose name is a prefix of provinceName, then the first of its
     * cities whose name prefixes cityName. Both levels must match: a province match with no city
     * match leaves found false. On success it stores the names and code and sets state 1 with blue
     * text; otherwise it sets state 0 with a grey "not supported" message.
     */
    void matchCity(String provinceName, String cityName, String districtName) {
        boolean found = false;

        // When province and city are equal, everything shifts one level down: province "X", city
        // "X", district "Y" is matched as province "X", city "Y".
        if (TextUtils.equals(provinceName, cityName)) {
            provinceName = cityName;
            cityName = districtName;
        }

        boolean isCht = false;
        String lang = ChatMediaUtils.getLocaleTag();
        // For these three locale tags the located names are converted to traditional characters so
        // they compare with the loaded list names.
        if ("zh-tw".equalsIgnoreCase(lang) ||
                "zh-hk".equalsIgnoreCase(lang) ||
                "zh-sg".equalsIgnoreCase(lang))
            isCht = true;

        if (isCht) {
            provinceName = BCREngine.chineseConverChsCht(provinceName, true);
            cityName = BCREngine.chineseConverChsCht(cityName, true);
        }
        for (HierarchyItem tmpProvince : provinces) {
            // Prefix matching lets a longer located name hit a shorter list name; the list name
            // then replaces the located one.
            if (provinceName != null && provinceName.startsWith(tmpProvince.toString())) {
                provinceName = tmpProvince.toString();
                for (HierarchyItem tmpCity : tmpProvince.getChildren()) {
                    if (cityName.startsWith(tmpCity.toString())) {
                        found = true;
                        cityCode = tmpCity.getCode();
                        cityName = tmpCity.toString();
                        break;
                    }
                }
                break;
            }
        }
        if (found) {
            province = provinceName;
            city = cityName;
            locationState = 1;
            AppUtils.setTextFromBuilder(new StringBuilder().append(province),
                    city, stateView);
            AppUtils.setTextColorRes(CityLocationActivity.this,
                    R.color.color_1da9ff, stateView);
        } else {
            locationState = 0;
            stateView.setText(R.string.cc_ecard_1_3_city_is_not_suppotr);
            AppUtils.setTextColorRes(CityLocationActivity.this,
                    R.color.color_A0A0A0, stateView);
        }
    }

    @Override
    public void onClick(View v) {
        // State 0: with permission granted, LocationMarker.hasLocationProvider decides between the
        // location-service dialog and another request. Without permission, it asks again if
        // allowed, or else shows the permission dialog.
        if (locationState == 0) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.
                            ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (LocationMarker.hasLocationProvider(this)) {
                    showLocationDialog(true);
                } else {
                    stateView.setText(getString(R.string.cc_ecard_1_3_getting_location));
                    locationHelper.requestLocation();
                    AppUtils.setTextColorRes(CityLocationActivity.this,
                            R.color.color_A0A0A0, stateView);
                }
            } else if (PermissionRequester.canRequestPermission(CityLocationActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                androidx.core.app.ActivityCompat.requestPermissions(CityLocationActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        123);
                PermissionRequester.recordPermissionRequested(Manifest.permission.ACCESS_FINE_LOCATION,
                        CityLocationActivity.this);
            }
            else {
                showLocationDialog(false);
            }
        } else if (locationState == 1) {
            returnResult(province, city, cityCode);
        }
    }

    void returnResult(String province, String city, String cityCode) {
        // The result is a three-element String array under EXTRA_RETURN_RESULT, in the order
        // province, city, code.
        String[] result = new String[] { province, city, cityCode };
        Intent intent = new Intent();

        intent.putExtra(Intent.EXTRA_RETURN_RESULT, result);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void showLocationDialog(final boolean gpsClosed) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                CityLocationActivity.this);
        // gpsClosed false selects the permission-rejected texts and true selects the
        // location-service texts; both pass the flag to PermissionSettingsListener.
        if (!gpsClosed) {
            dialogBuilder.setTitle(getString(R.string.cc710_dialog_permission_reject_title_tips,
                    getString(R.string.cc659_open_location_permission_warning)));
            dialogBuilder.setMessage(getString(R.string.cc710_dialog_permission_reject_message_tips,
                    getString(R.string.cc659_open_location_permission_warning)));
        } else {
            dialogBuilder.setTitle(R.string.cc_ecard_1_3_location_service_invalid);
            dialogBuilder.setMessage(getString(R.string.cc_ecard_1_3_open_location_service));
        }
        dialogBuilder.setPositiveButton(R.string.cc710_dialog_permission_reject_btn_text_tips,
                new PermissionSettingsListener(CityLocationActivity.this, gpsClosed));
        // A null listener makes the cancel button simply dismiss the dialog.
        dialogBuilder.setNegativeButton(R.string.cancel_button,null);
        dialogBuilder.show();
    }

    class CityListAdapter extends ArrayAdapter<HierarchyItem>{

        public CityListAdapter(Context context, int resourceId,
                int textViewResourceId, List<HierarchyItem> objects) {
            super(context, resourceId, textViewResourceId, objects);
        }
        
        /**
         * Array overload that skips null, so a province with no children leaves the already
         * cleared city list empty.
         */
        @Override
        public void addAll(HierarchyItem[] objects) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (objects != null) {
                super.addAll(objects);
            }
        }

    }
}

/* vim: set ts=4 sw=4 sts=4 expandtab : */
