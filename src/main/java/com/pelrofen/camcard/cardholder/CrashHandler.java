/*
 * As a Thread.UncaughtExceptionHandler, builds a crash report from device details, the account uid
 * and the stack trace, and logs it. It derives a signature from the trace and keeps each signature
 * with a timestamp in the crashHistory preferences. Depending on that history it may trigger a log
 * upload. Last, it hands the exception on to the handler captured in the shared static
 * defaultHandler.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;

import app.util.AppUtils;
import log.Log2;
import log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set only while null, so it keeps whatever was the default when the first CrashHandler was
     * built.
     */
    static Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    Logger logger = Log2.getLogger("CustomExceptionHandler");

    public CrashHandler(String packageName, String errorUrl, Context context) {
        super();
        this.context = context;
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        int sdkInt = Build.VERSION.SDK_INT;
        String versionName = context.getString(R.string.app_version);
        BcrApplication application = ((BcrApplication) context.getApplicationContext());
        String userId = application.getCurrentAccount().getUid();

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        StringBuilder tmp = AppUtils.newBuilderOf(
               "SDK code: ").append(Build.VERSION.SDK_INT).append(
                "\nAndroid Version: ").append(Build.VERSION.RELEASE)
                .append("\nDevice: ").append(Build.DEVICE).append(
                        "\nModel: ").append(Build.MODEL)
                .append("\nBuild Id : ").append(Build.DISPLAY).append(
                        "\nLocal : ").append(Locale.getDefault()).append(
                        "\nApp : ").append(context.getPackageName())
                .append("\nApp Version: ").append(versionName).append(
                        "\nUserId: ").append(userId).append("\n");
        printWriter.write(tmp.toString());
        // The header is followed by the full stack trace, including any causes.
        ex.printStackTrace(printWriter);
        printWriter.close();
        String errorInfo = result.toString();

        logger.error(errorInfo);
        Util.error("CustomExceptionHandler", errorInfo);

        // A second trace is printed without the header, so the signature below depends only on the
        // exception and not on the device or user.
        StringWriter stringWriter;
        PrintWriter printWriter2;
        stringWriter = new StringWriter();
        printWriter2 = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter2);
        printWriter2.close();
        String message = stringWriter.toString();

        // Crash signature: the first two lines of the trace plus up to three app frames
        BufferedReader reader;
        // e.g. the exception line, the first frame, then the next three frames containing
        // "pelrofen".
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(message.getBytes())));
            String line;
            int count = 0;
            int count2 = 0;
            while ((line = reader.readLine()) != null) {
                if (count < 2) {
                    sb.append(line);
                    count++;
                } else {
                    if (line.contains("pelrofen")) {
                        sb.append(line);
                        count2++;
                        // Reading ends at the third matching line, so deeper frames do not change
                        // the signature.
                        if (count2 == 3) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException e1) {
            // If reading fails, whatever was appended so far is still hashed as the signature.
            e1.printStackTrace();
        }

        Long saveTime;

        boolean needReport;
        SharedPreferences sharedPreferences = context.getSharedPreferences("crashHistory", Context.MODE_PRIVATE);
        // The md5Hex value of the signature is the preference key, and the time it was last
        // recorded is the value.
        String sp = TianShuAPI.md5Hex(sb.toString());

        saveTime = sharedPreferences.getLong(sp, 0);
        Long lastDeleteTime = sharedPreferences.getLong("lastDeleteTime", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The interval is counted in whole days. A known signature recorded within the last seven
        // days sets needReport to true. An older one sets it to false and refreshes the timestamp.
        // For example, a key saved 7.9 days ago gives interval 7 and counts as recent, while 8.5
        // days gives 8 and is rewritten.
        if (saveTime > 0) {
            long now = System.currentTimeMillis();
            long interval = (now - saveTime) / 86400000L;
            if (interval <= 7) {
                needReport = true;
                Util.d("xxxxxx", "already exist, ignore");
            } else {
                needReport = false;
                Util.d("xxxxxx", "exist but interval lager than 7 , update");
                editor.putLong(sp, System.currentTimeMillis()).commit();
            }
        } else {
            {
                // An unseen signature sets needReport to false and is recorded with the current
                // time.
                needReport = false;
                Map<String, ?> map = sharedPreferences.getAll();
                long count = map.size();
                // Pruning runs only when the preferences hold at least 100 entries and more than
                // ten whole days have passed since lastDeleteTime. lastDeleteTime is 0 when it was
                // never set, so the time condition passes the first time.
                if (count >= 100 && (System.currentTimeMillis() - lastDeleteTime) / 86400000L > 10) {
                    Set<String> stringKey = map.keySet();
                    List<Long> timeList = new ArrayList<Long>();
                    // Every stored value is cast to Long, including lastDeleteTime, which lives in
                    // the same preferences.
                    for (String key : stringKey) {
                        timeList.add((Long) map.get(key));
                    }
                    Collections.sort(timeList, new LongComparator(this));

                    // For each time ranked 50 through 99 in the ascending sort, the first key
                    // found holding that value is removed through the editor.
                    for (int i = 50; i < 100; i++) {
                        Long time = timeList.get(i);
                        Iterator<String> it = map.keySet().iterator();
                        String key = null;
                        while (it.hasNext()) {
                            key = it.next();
                            if (time.equals(map.get(key))) {
                                editor.remove(key);
                                break;
                            }
                        }
                    }

                    editor.putLong("lastDeleteTime", System.currentTimeMillis());
                }
                // The new signature is written in the same commit as any removals.
                editor.putLong(sp, System.currentTimeMillis());
                editor.commit();
            }
        }
        // A log upload is requested only when needReport is false and the application's
        // mSignatureValid flag is set. The saved preference marks that an upload is needed.
        if (!needReport) {
            BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
            if (bcrApplication.mSignatureValid) {
                AppUtils.saveBooleanPref(context, "key_auto_log_upload_is_need", true);
                ReportLogActivity.uploadLog(context);
            }
        }
        result.getBuffer().setLength(0);
        // Passing the exception to the captured default handler keeps the platform's normal crash
        // handling. If no default was captured, the method just returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
