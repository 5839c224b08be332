/*
 * Shows a floating, draggable window with a caller's name, title and company when the phone rings.
 * onReceive checks the installed packages, a preference and the overlay permission, then starts
 * ContactLookupThread, which queries the synced cards and posts any match to ReceiverHandler,
 * which calls showCallerWindow. The window, WindowManager and layout params sit in static fields
 * shared by all instances. hideCallerWindow, run on the off-hook state or when DismissTimer
 * finishes, saves the window position and removes it.
 */
package com.pelrofen.callerdisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;

public class CallerBroadcastReceiver extends BroadcastReceiver implements OnTouchListener {

    private static final String TAG = "CallerBroadcastReceiver";
    /**
     * Overwritten by each onReceive and read later by the lookup thread and showCallerWindow.
     */
    private Context context = null;

    /**
     * Checked only when this app runs as com.pelrofen.BCRLite.
     */
    String[] packageNames = {"com.pelrofen.BizCardReader", "com.pelrofen.BCRLite_cn", "com.pelrofen.BCRLatam"};

    @Override
    public void onReceive(Context ctx, Intent intent) {
        this.context = ctx;
        boolean showWindow = true;
        // The lite build stays silent when one of the other editions is installed
        if ("com.pelrofen.BCRLite".equals(context.getPackageName())) {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when a package is not found, so showWindow is cleared only for
            // an installed one; the empty catch moves on to the next name.
            for (int i = 0; i < packageNames.length; i++) {
                try {
                    pm.getPackageInfo(packageNames[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                    showWindow = false;
                    break;
                } catch (Exception e) {
                }
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean open_caller_display = pref.getBoolean("setting_open_callerdisplay", false);
        // Android 6.0+ needs the overlay permission
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = Settings.canDrawOverlays(ctx);
            // Without the permission, onReceive returns before reading the call state, so neither
            // a lookup nor hideCallerWindow runs for this broadcast.
            if (hasPermission != true) {
                return;
            }
        }

        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
            Util.d(TAG, "CALL_STATE_RINGING " + " Its Ringing [" + incomingNumber + "]");
            // The static callerView check skips the lookup while a window exists. statusBarHeight
            // is stored here because onTouch subtracts it from the raw y.
            if (open_caller_display && showWindow && CallerBroadcastReceiver.callerView == null) {
                statusBarHeight = Util.getStatusBarHeight(ctx);
                Util.d(TAG, "IncomingThread begin" + incomingNumber);
                new ContactLookupThread(incomingNumber).start();
                Util.d(TAG, "IncomingThread" + incomingNumber);
            }
        }
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            Util.d(TAG, "CALL_STATE_OFFHOOK");
        }
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
            Util.d(TAG, "CALL_STATE_IDLE");
            hideCallerWindow(pref);
        }
    }

    // Looks up the caller's name, title and company among the synced cards
    class ContactLookupThread extends Thread {
        private String number = null;

        public ContactLookupThread(String number) {
            this.number = number;
        }

        @Override
        public void run() {
            // A null or empty number, as when the extra is absent, ends the thread without posting
            // anything.
            if (TextUtils.isEmpty(number)) return;
            String selection;
            // The cast needs the application object to be a BcrApplication; the id limits matches
            // to the current account's cards.
            long currentUserId = ((BcrApplication) context.getApplicationContext())
                    .getCurrentAccountId();
            // The number sits inside a quoted SQL literal
            String escapedNumber = number.replace("'", "''");
            // The subquery picks one contact_id whose mimetype-2 row has data1 containing the
            // number, with sync_state not 2 and the current account; the outer clause keeps that
            // contact's mimetype 1 and 4 rows. For example, 12'3 becomes '%12''3%'.
            selection = "content_mimetype IN (1,4) AND contact_id IN ( select contact_id from contacts_data"
                    + " INNER JOIN contacts ON contact_id=contacts._id where content_mimetype=2"
                    + " AND data1 like '%" + escapedNumber
                    + "%' AND " + "sync_state" + " !=" + 2 + " AND "
                    + "sync_account_id" + "=" + currentUserId + " limit 1)";
            String[] projection = {"data1", "data4", "data6", "content_mimetype", "is_primary"};
            Cursor cursor = context.getContentResolver().query(
                    ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, projection, selection, null,
                    "content_mimetype ASC, is_primary DESC");
            Util.ContactInfo cd = Util.getContactInfo(cursor);
            if (!TextUtils.isEmpty(cd.name)) {
                // what 1 is the only code ReceiverHandler acts on; the message runs on the looper
                // the handler was created with.
                Message msg = handler.obtainMessage(1);
                msg.obj = cd;
                msg.sendToTarget();
                LogAgent2.action(5217);
            } else {
                Util.d(TAG, "not find contact!");
            }
        }
    }

    private float curX = 0;
    private float curY = 0;
    private float moveX = 0;
    private float moveY = 0;
    private int statusBarHeight;

    // Lets the user drag the caller window
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        curX = event.getRawX();
        curY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the touch point inside the view, so dragging holds that point under the
                // finger.
                moveX = event.getX();
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: grabbed at (20, 10) in the view, with raw (300, 500) and a 60 px status
                // bar, this gives x 280 and y 430.
                layoutParams.x = (int) (curX - moveX);
                layoutParams.y = (int) (curY - moveY);
                if (callerView != null)
                    windowManager.updateViewLayout(callerView, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                moveX = 0;
                moveY = 0;
                break;
            default:
                break;
        }
        return false;
    }

    // Shows the looked-up contact on the main thread
    private Handler handler = new ReceiverHandler(this);

    /**
     * Static, so any instance can test for or remove a window another instance added; non-null
     * from inflation until removal or a failed add.
     */
    private static View callerView = null;
    private static WindowManager windowManager = null;

    private static WindowManager.LayoutParams layoutParams = null;

    void showCallerWindow(Util.ContactInfo cd) {
        // Returns early if a window exists, so two lookups finishing close together add only one
        // window.
        if (callerView != null) return;
        LayoutInflater inflater = LayoutInflater.from(context);
        callerView = inflater.inflate(R.layout.callerwindowlayout, null);
        TextView name = (TextView) callerView.findViewById(R.id.callerwindowlayout_name);
        name.setText(cd.name);
        TextView title = (TextView) callerView.findViewById(R.id.callerwindowlayout_title);
        title.setText(cd.title);
        TextView company = (TextView) callerView.findViewById(R.id.callerwindowlayout_company);
        company.setText(cd.company);
        Util.d(TAG, "DisplayWindow " + "name=" + cd.name + "," + "title=" + cd.title + "," + "company=" + cd.company);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) { // android 8.0+
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // FLAG_NOT_FOCUSABLE lets key input keep going to the windows behind.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Display display = windowManager.getDefaultDisplay();
        Resources res = context.getResources();
        int w = res.getDimensionPixelSize(R.dimen.callerlayout_width);
        int h = res.getDimensionPixelSize(R.dimen.callerlayout_height);
        // Uses the last saved position, or else centres horizontally at a third of the height: a
        // 1080x1920 display with width 600 gives x 240 and y 640. The keys must match
        // hideCallerWindow.
        layoutParams.x = pref.getInt("key_last_postion_x", (display.getWidth() - w) / 2);
        layoutParams.y = pref.getInt("key_last_postion_y", display.getHeight() / 3);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(callerView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting callerView lets a later ring try again and keeps hideCallerWindow from
            // removing a view never added.
            callerView = null;
            return;
        }
        callerView.setOnTouchListener(this);

        // Hides the window again after seven seconds
        new DismissTimer(this, 7000, 7000, pref).start();
    }

    /**
     * Does nothing when no window is shown, so the timer and the off-hook broadcast can both call
     * it; commit writes the position synchronously before removal.
     */
    void hideCallerWindow(SharedPreferences pref) {
        if (callerView != null) {
            Editor edit = pref.edit();
            edit.putInt("key_last_postion_x", layoutParams.x);
            edit.putInt("key_last_postion_y", layoutParams.y);
            edit.commit();
            windowManager.removeView(callerView);
            callerView = null;
            Util.d(TAG, "callerDisplayWindow = null");
        }
    }
}
