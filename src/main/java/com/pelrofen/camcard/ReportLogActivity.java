/*
 * The send button and the static crash path both build a LogCallback and run it on a new thread.
 * They differ in whether an Activity is attached, for toasts, finishing and re-enabling the
 * button, and in whether the ten-minute limit on automatic reports applies. LogCallback first
 * prunes old files. It then zips up to MAX_LOG_FILES logs that Callback.listLogs finds in logDir,
 * and uploads the zip. On success it clears KEY_NEED_UPLOAD, the flag that reportLog and
 * checkPendingReport consult.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.actionbar.ActionBarActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Feedback screen: the user's comment and e-mail are sent to support with the app's recent log
 * files. The same upload runs without the screen when a crash asked for it (uploadLog, and
 * reportLog once the network is back).
 *
 * Extras: "extra_contact_support_comment_text" prefills the comment,
 * "extra_contact_support_hide_string" is appended to the sent text, "EXTRA_ASUPPORT" marks a
 * support request and "is_written_off_msg" shows the link to the account-deletion FAQ.
 */
public class ReportLogActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * reportLog uploads only while this default-preference flag is true. A successful upload
     * writes it back to false, so a failed upload leaves it set for the next reportLog call.
     */
    static final String KEY_NEED_UPLOAD = "key_auto_log_upload_is_need";
    /** Log files put into one report, newest first. */
    static final int MAX_LOG_FILES = 5;

    EditText commentView;
    EditText emailView;
    /**
     * onClick appends this after a newline, so it is sent but never shown in the editable field.
     */
    String hiddenText;
    boolean supportRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_log);
        setTitle(R.string.report_log_title);
        Intent intent = getIntent();
        commentView = (EditText) findViewById(R.id.report_log_comment);
        emailView = (EditText) findViewById(R.id.report_log_email);
        String comment = intent.getStringExtra("extra_contact_support_comment_text");
        if (comment != null) {
            commentView.setText(comment);
        }
        hiddenText = intent.getStringExtra("extra_contact_support_hide_string");
        supportRequest = intent.getBooleanExtra("EXTRA_ASUPPORT", false);
        // The account's e-mail prefills the reply field only if it contains "@"; a null or other
        // value leaves the field empty.
        String email = ((BcrApplication) getApplication()).getCurrentAccount().getEmail();
        if (email != null && email.contains("@")) {
            emailView.setText(email);
        }
        findViewById(R.id.report_log_send).setOnClickListener(this);
        View faqLink = findViewById(R.id.faq_link);
        if (intent.getBooleanExtra("is_written_off_msg", false)) {
            faqLink.setVisibility(View.VISIBLE);
        }
        faqLink.setOnClickListener(new FaqLinkClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The runnable runs directly here, not posted, so it finishes before onPause returns.
        new SaveTextRunnable(this, commentView).run();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.report_log_send) {
            return;
        }
        String comment = commentView.getText().toString().trim();
        // A comment of only whitespace counts as empty: the field gets focus and nothing is sent.
        if (comment.length() == 0) {
            commentView.requestFocus();
            return;
        }
        if (hiddenText != null) {
            comment = comment + "\n" + hiddenText;
        }
        // Disabling the button stops repeated taps from starting a second upload. LogCallback
        // re-enables it on the UI thread only when sending fails, and finishes the screen on
        // success.
        v.setEnabled(false);
        submitFeedback(comment, emailView.getText().toString().trim());
    }

    /** Sends the logs with the user's comment and reply address, in the background. */
    void submitFeedback(String comment, String email) {
        // The activity is both the context and the UI target, and userFeedback true skips the
        // ten-minute limit on automatic reports.
        new Thread(new LogCallback(this, this, comment, email, true)).start();
    }

    /** Sends the logs now, in the background (a crash asked for it). */
    public static void uploadLog(Context context) {
        // The application context is kept because the thread can outlive the caller. A null
        // activity means no toasts or screen changes, and the empty e-mail goes as the reply
        // address.
        new Thread(new LogCallback(context.getApplicationContext(), null, "auto log report", "", false)).start();
    }

    /** Sends the logs that a crash asked for and that could not be sent yet. */
    public static void reportLog(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_NEED_UPLOAD, false)) {
            uploadLog(context);
        }
    }

    public static void checkPendingReport(BcrApplication application) {
        reportLog(application);
    }

    /** The folder that BcrApplication's logger writes. */
    static File logDir(Context context) {
        // Climbs two levels from the files folder and appends the package base: a files folder of
        // /x/y/pkg/files gives /x/y/<packageBase>/files/log-private.
        return new File(context.getFilesDir().getParentFile().getParent(),
                ((BcrApplication) context.getApplicationContext()).getPackageBase() + "/files/log-private");
    }

    /** Finds the log files of a report. */
    static class Callback {
        File[] listLogs(File dir, LogCallback job) {
            File[] files = dir.listFiles(new LogFileFilter(this));
            // listFiles gives null when the folder is missing or unreadable; the empty array then
            // yields a zip with no entries.
            if (files == null) {
                return new File[0];
            }
            files = Arrays.stream(files).filter(f -> f.getName().endsWith(".log")).toArray(File[]::new);
            Arrays.sort(files, new LogFileTimeComparator(job));
            // After sorting, only the first MAX_LOG_FILES remain: eight logs give the first five,
            // and three logs stay three.
            return files.length > MAX_LOG_FILES ? Arrays.copyOf(files, MAX_LOG_FILES) : files;
        }
    }

    /** One upload of the logs, with or without the screen. */
    static class LogCallback implements Runnable {
        final Context context;
        final Activity activity;
        final String comment;
        final String email;
        final boolean userFeedback;

        LogCallback(Context context, Activity activity, String comment, String email, boolean userFeedback) {
            this.context = context;
            this.activity = activity;
            this.comment = comment;
            this.email = email;
            this.userFeedback = userFeedback;
        }

        @Override
        public void run() {
            File dir = logDir(context);
            // The folder is made first so the listings and the new zip have a place; files matched
            // by OldLogFileFilter are deleted before each upload.
            dir.mkdirs();
            File[] old = dir.listFiles(new OldLogFileFilter(this));
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
            // The name carries the time to the second, and Locale.US keeps the digits ASCII
            // whatever the device language.
            String zipName = "log-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".zip";
            if (!userFeedback) {
                // an automatic report is sent at most once in ten minutes
                String[] recent = dir.list(new RecentLogFileFilter(this, zipName));
                if (recent != null && recent.length > 0) {
                    return;
                }
            }
            boolean sent = false;
            File zip = new File(dir, zipName);
            // Any exception, from zipping or from the upload, is printed and leaves sent false;
            // the stream is closed on both paths.
            try {
                zipLogs(new Callback().listLogs(dir, this), zip);
                InputStream in = new FileInputStream(zip);
                try {
                    TianShuAPI.uploadFeedback(email, "", comment, userFeedback ? "feedback" : "log",
                            "CamCard", versionName(context), in, true, BcrApplication.serverEnv != 0,
                            userFeedback);
                    sent = true;
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sent) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // commit writes the flag synchronously on this worker thread, before any UI result
                // is posted.
                prefs.edit().putBoolean(KEY_NEED_UPLOAD, false).commit();
            }
            // Only the screen's upload has an activity, so the automatic upload ends here with no
            // feedback.
            if (activity != null) {
                if (sent) {
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, R.string.c_text_send_feedback_success, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    });
                } else {
                    activity.runOnUiThread(new FeedbackFailedToastRunnable(this, activity));
                    activity.runOnUiThread(() -> activity.findViewById(R.id.report_log_send).setEnabled(true));
                }
            }
        }

        /**
         * Writes each log as one entry named by its file name alone, copying through an 8 KiB
         * buffer. Each input is closed even if a copy fails, and closing the output finishes the
         * archive.
         */
        static void zipLogs(File[] logs, File zip) throws IOException {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                byte[] buffer = new byte[8192];
                for (File log : logs) {
                    out.putNextEntry(new ZipEntry(log.getName()));
                    InputStream in = new FileInputStream(log);
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        }

        /**
         * Falls back to 1.0.0 when the version name is empty or the package lookup throws.
         */
        static String versionName(Context context) {
            try {
                String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                return TextUtils.isEmpty(name) ? "1.0.0" : name;
            } catch (Exception e) {
                return "1.0.0";
            }
        }
    }
}
