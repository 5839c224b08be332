/*
 * Static helpers that start the capture screens, format a week or month date range, and register a
 * cached image file for sync. startCapture goes through startBcrCapture with no group and a result
 * expected. startBcrCapture decides whether the capture screen shows its switcher, then either
 * waits for a result or replaces the calling activity.
 */
package app.capture;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

    public final class CaptureLauncher  {


        /**
         * The switcher is always hidden here, and the result comes back to the caller under
         * requestCode.
         */
        public static void startImageCapture(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, CaptureImageActivity.class);
            intent.putExtra("EXTRA_SHOW_SWITCHER", false);
            activity.startActivityForResult(intent, requestCode);
        }

        public static void startCapture(Activity activity, int requestCode, Intent data) {
            startBcrCapture(activity, requestCode, data, false, -1);
        }

        public static void startBcrCapture(Activity activity, int requestCode,
                                           Intent data, boolean finishCurrent, long groupId) {
            Intent captureIntent = new Intent(activity,
                    BcrCaptureActivity.class);

            captureIntent.setPackage(activity.getPackageName());
            // The switcher shows only when no data was given or data does not set add_my_card, and
            // Util.isCaptureSwitcherEnabled() also returns true.
            boolean isImageEnable = data == null ? true : !data.getBooleanExtra("add_my_card", false);
            isImageEnable = isImageEnable && Util.isCaptureSwitcherEnabled();
            captureIntent.putExtra("EXTRA_SHOW_SWITCHER", isImageEnable);
            captureIntent.putExtra("group_id", groupId);
            // Copied last, so an extra in data with the same key, such as group_id or
            // EXTRA_SHOW_SWITCHER, replaces the value set above.
            if (data != null) {
                captureIntent.putExtras(data);
            }


            // With finishCurrent the caller is closed and no result is delivered, so requestCode
            // goes unused on that path.
            if (finishCurrent) {
                activity.startActivity(captureIntent);
                activity.finish();
            } else {
                activity.startActivityForResult(captureIntent, requestCode);
            }

        }

        /**
         * Opens capture from the card holder with group_id -1 and flags marking that origin; no
         * result is requested.
         */
        public static void startCardHolderCapture(Activity activity){
            Intent captureIntent = AppUtils.intentWithIntExtra(activity, BcrCaptureActivity.class, "group_id", -1);

            captureIntent.putExtra("CardHolderList.isFromCardHolder", true);
            captureIntent.putExtra("CardHolderList.isFromCardHolder", true);
            captureIntent.putExtra("INTENT_CAPTURE_CARD_FROM_CH", true);
            activity.startActivity(captureIntent);
        }

        /**
         * Returns two yyyy-MM-dd dates joined with no separator, 20 characters in all. With isFull
         * the range is the Sunday-to-Saturday week holding demain, since first day 1 is
         * Calendar.SUNDAY and 1 + 6 is Saturday; a Wednesday gives the Sunday three days before
         * and the Saturday three days after. Otherwise it is the first and last day of demain's
         * month.
         */
        public static String formatDateRange(boolean isFull, Date demain) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            StringBuilder datetimeSB = new StringBuilder();
            if (isFull) {
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(1);
                calendar.setTime(demain);
                calendar.set(calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

                datetimeSB.append(sdf.format(calendar.getTime()));
                calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(1);
                calendar.setTime(demain);
                calendar.set(calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
                datetimeSB.append(sdf.format(calendar.getTime()));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(demain);
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

                datetimeSB.append(sdf.format(calendar.getTime()));
                calendar = Calendar.getInstance();
                calendar.setTime(demain);
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                // Rolling DATE back from day 1 wraps to the month's last day without changing the
                // month, so a 30-day month ends on day 30.
                calendar.roll(calendar.DATE, -1);


                datetimeSB.append(sdf.format(calendar.getTime()));
            }
            return datetimeSB.toString();


        }

        /**
         * The file is registered under its bare name, and the app must have a current account,
         * since its uid is read first.
         */
        public static void syncCache(BcrApplication app, String cachePath)
        {
            String accountId = ((BcrApplication) app).getCurrentAccount().getUid();
            String curImageCache = PathConstants.bcrDir + accountId + "/";
            new ContactSyncUtil.ImageSync(app).addFileByName(cachePath, new java.io.File(cachePath).getName());
        }
    }
