/*
 * Tags contacts with the device's current location. The constructor asks a LocationClient for
 * updates, and each changed fix from onLocation stores the coordinates and, through a main-looper
 * Handler, starts the run() loop on its own thread. That loop takes contact ids from a blocking
 * queue and inserts one location data row for each, using whatever coordinates and address are
 * current at insert time, until stop() queues the -1 marker. Static helpers read and set a
 * take-address preference, request fine location permission and send the user to location settings
 * when providers exist but are off.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.vcard.VCardEntry;
import location.LocationCallback;
import location.LocationClient;
import location.LocationInfo;

import java.util.concurrent.LinkedBlockingDeque;

public class LocationMarker implements Runnable, LocationCallback
{
    private ContentResolver resolver = null;
    /**
     * Filled by enqueueContactId from any thread; ids queued before the first fix wait here until
     * the loop starts.
     */
    private LinkedBlockingDeque<Long> contactIds = null;
    /**
     * Set true by run() on the marking thread and read from other threads, hence volatile.
     */
    volatile boolean running = false;
    /**
     * -1 means no fix yet, so the first fix with other coordinates counts as a change.
     */
    double latitude = -1;
    double longitude = -1;
    String address = null;
    Handler handler = null;
    private LocationClient locationClient = null;
    
    public LocationMarker(Context context)
    {
        contactIds = new LinkedBlockingDeque<Long>();
        resolver = context.getContentResolver();
        handler = new LocationHandler(this);
        locationClient = new LocationClient(context);
        locationClient.setCallback(this);
        locationClient.requestLocation();
    }

    public void run()
    {
        // running is set before the first take(), so getAddrData() and startMarkThread() see the
        // loop as started even while it blocks on an empty queue.
        for (running = true;;)
        {
            try
            {
                // take() blocks until an id arrives; an interrupt is only logged and the loop goes
                // on waiting.
                long contactId = contactIds.take();
                // -1 is the stop marker queued by stop()
                if (contactId == -1L)
                {
                    locationClient.stopUpdates();
                    return;
                }
                insertLocationData(contactId);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    final void startWorker()
    {
        Thread thread = new Thread(new LocationWorker(this));
        thread.start();
    }

    public void enqueueContactId(long contactId)
    {
        contactIds.add(Long.valueOf(contactId));
    }

    public VCardEntry.TakeAddrData getAddrData()
    {
        // Returns null until the marking loop has started, which happens only after a changed fix
        // reaches the handler.
        if (running)
            return new VCardEntry.TakeAddrData(latitude, longitude, address);
        return null;
    }

    public void stop()
    {
        // The marker goes to the tail, so ids already queued are still marked before the loop
        // stops updates and returns.
        if (running)
            contactIds.addLast(Long.valueOf(-1));
        else
        {
            // With no loop running, nothing would take the marker, so updates are stopped here and
            // pending ids are dropped.
            locationClient.stopUpdates();
            contactIds.clear();
        }
    }

    private void insertLocationData(long contactId)
    {
        Uri uri = com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("content_mimetype", Integer.valueOf(23));
        values.put("data2", latitude);
        values.put("data3", longitude);
        // An empty address leaves data1 out of the row rather than storing an empty string.
        if (!TextUtils.isEmpty(address))
        {
            values.put("data1", address);
        }
        resolver.insert(uri, values);
    }

    static void startMarkThread(LocationMarker marker)
    {
        if (!marker.running)
        {
            new Thread(marker, "MarkLocationUtil").start();
        }
    }

    @Override
    public void onLocation(LocationInfo locationInfo)
    {
        double latitude = locationInfo.getLatitude();
        double longitude = locationInfo.getLongitude();
        // Only changed coordinates trigger a message: a first fix of (31.2, 121.5) differs from
        // (-1, -1) and is stored, while the same fix again sends nothing.
        if (latitude != this.latitude || longitude != this.longitude)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            // The provider string is taken as the address: a non-empty one sends 100, and an empty
            // one sends 101 and keeps the previous address.
            if (TextUtils.isEmpty(locationInfo.getProvider()))
            {
                handler.sendMessage(handler.obtainMessage(101));
            }
            else
            {
                address = locationInfo.getProvider();
                handler.sendMessage(handler.obtainMessage(100));
            }
        }
        // Cleared after every callback, changed or not, on the caller's LocationInfo object.
        locationInfo.setProvider(null);
    }

    // true when a GPS or network provider exists but neither of them is enabled
    public static boolean hasLocationProvider(Context context)
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean hasProvider = false;
        // A missing service, or a GPS lookup that throws, counts as no GPS; the network provider
        // is checked only in that case.
        if (manager == null)
        {
            hasProvider = false;
        }
        else
        {
            try
            {
                hasProvider = manager.getProvider(LocationManager.GPS_PROVIDER) != null;
            }
            catch (Exception e)
            {
                hasProvider = false;
            }
        }
        if (!hasProvider)
        {
            if (manager != null && manager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
            {
                hasProvider = true;
            }
            else
            {
                hasProvider = false;
            }
        }
        // manager is non-null whenever hasProvider is true, so these calls are only reached with a
        // service; for example, GPS present with network enabled gives false.
        if (hasProvider && !manager.isProviderEnabled("network") && !manager.isProviderEnabled("gps"))
        {
            return true;
        }
        return false;
    }
    
    public static boolean hasTakeAddrPermission(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("KEY_TAKE_ADDR_PERMISSION", false);
    }
    
    public static void setTakeAddrPermission(Context context, boolean saved)
    {
        AppUtils.saveBooleanPref(context, "KEY_TAKE_ADDR_PERMISSION", saved);
    }

    /**
     * Requests fine location with request code 123 and the open-location warning, but only for a
     * live activity, a set take-address flag and a non-null callback.
     */
    public static void requestPermissionForActivity(Activity activity, Runnable callback)
    {
        if (activity != null && !activity.isFinishing() && hasTakeAddrPermission(activity) && callback != null)
        {
            PermissionRequester.requestPermission(activity, "android.permission.ACCESS_FINE_LOCATION", 123, true, activity.getString(R.string.cc659_open_location_permission_warning));
        }
    }

    public static void requestPermissionForFragment(Fragment fragment, Runnable callback)
    {
        fragment.getActivity();
        // Needs an attached fragment, because getActivity() feeds both the preference read and the
        // warning text.
        if (hasTakeAddrPermission(fragment.getActivity()) && callback != null)
        {
            PermissionRequester.requestPermissionInFragment(fragment, "android.permission.ACCESS_FINE_LOCATION", 123, true, fragment.getActivity().getString(R.string.cc659_open_location_permission_warning));
        }
    }

    public static void checkLocationSetting(Context context, Runnable onNoProvider)
    {
        // The flag is saved as true first, so later permission requests pass their
        // hasTakeAddrPermission check.
        setTakeAddrPermission(context, true);
        if (hasLocationProvider(context))
        {
            AppUtils.showDialogPositive(AppUtils.createAlertBuilderWithMessage(context, R.string.c_text_tips, R.string.c_tips_open_location_setting), R.string.button_ok, new OpenLocationSettingListener(context));
        }
        else if (onNoProvider != null)
        {
            onNoProvider.run();
        }
    }

    /**
     * On the main thread: a place with an address (100) starts the marking thread at once; a
     * place without one (101) starts it from a worker thread.
     */
    static class LocationHandler extends Handler
    {
        final LocationMarker marker;

        LocationHandler(LocationMarker marker)
        {
            // Bound to the main looper, so messages sent from the location callback are handled on
            // the main thread.
            super(Looper.getMainLooper());
            this.marker = marker;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 100)
            {
                startMarkThread(marker);
            }
            else if (msg.what == 101)
            {
                marker.startWorker();
            }
        }
    }

    static class LocationWorker implements Runnable
    {
        final LocationMarker marker;

        LocationWorker(LocationMarker marker)
        {
            this.marker = marker;
        }

        @Override
        public void run()
        {
            // Runs on its own short-lived thread and only starts the marking thread from there.
            startMarkThread(marker);
        }
    }

    /** Opens the system's location settings, where the user can turn a location source on. */
    static class OpenLocationSettingListener implements DialogInterface.OnClickListener
    {
        final Context context;

        OpenLocationSettingListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (!(context instanceof Activity))
            {
                // A non-Activity context has no task to start into, so the settings screen needs a
                // new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
}
