/*
 * Lets the user report a person or a group by picking one of four reasons and typing text, with a
 * live counter of the 200 characters allowed. The report menu action is enabled only while the
 * text has at least 5 characters, both when the menu is built and after each edit. Choosing it
 * runs SubmitReportTask. That task shows a progress dialog and captures the text, then checks
 * network and kick-out state off the UI thread and sends userId, groupId, reportType and the text
 * through BlockedIMApi. It ends by turning the result code into a toast, a finish, or a sync
 * started through GroupHeadUtil.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.Stoken;
import app.util2.CommonUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class ReportActivity extends ActionBarActivity {
    
    EditText reportText = null;
    TextView inputCountText = null;
    View otherContainer = null;
    private LinearLayout itemsContainer = null;
    /**
     * Filled in onCreate in display order.
     */
    ArrayList<ReportReasonItem> reportItems = new ArrayList<ReportReasonItem>();
    private String userId;
    // 99 until a reason is picked; the reasons added in onCreate use 0 to 3
    int reportType = 99;
    MenuItem reportMenuItem = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        itemsContainer = ((LinearLayout) findViewById(R.id.container_items));
        otherContainer = findViewById(R.id.container_other);
        reportText = (EditText) findViewById(R.id.et_reportText);
        reportText.addTextChangedListener(new ReportTextWatcher());
        inputCountText = (TextView) findViewById(R.id.tv_tip_input_count_rest);
        // The counter starts at the full 200 before any typing.
        inputCountText.setText(getString(R.string.cc_630_group_inputbox_worldlimit, 200));
        Intent intent = getIntent();
        // Either extra may be absent; a report is submitted only when at least one of the two ids
        // is present.
        userId = intent.getStringExtra("EXTRA_USER_ID");
        groupId = intent.getStringExtra("EXTRA_GROUP_ID");
        ReportReasonItem item = new ReportReasonItem(this, R.string.cc632_report_commercial, 0);
        reportItems.add(item);
        item = new ReportReasonItem(this, R.string.cc632_report_porn, 1);
        reportItems.add(item);
        item = new ReportReasonItem(this, R.string.cc632_sensitive_info, 2);
        reportItems.add(item);
        item = new ReportReasonItem(this, R.string.cc632_report_other, 3);
        reportItems.add(item);
        for(ReportReasonItem reportReasonItem : reportItems) {
            // Each view's id is set to its reason type, 0 to 3, so the shared click listener gets
            // views whose ids match the types.
            reportReasonItem.setId(reportReasonItem.getReasonType());
            reportReasonItem.setOnClickListener(itemClickListener);
            itemsContainer.addView(reportReasonItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_report, menu);
        reportMenuItem = menu.findItem(R.id.item_report);
        // Enabled only once the text reaches 5 characters; afterTextChanged keeps it in step.
        reportMenuItem.setEnabled(reportText.length() >= 5);
        return super.onCreateOptionsMenu(menu);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home only hides the keyboard here; the navigation itself is left to super.
        if(id == android.R.id.home) {
            CommonUtils.hideSoftKeyboard(this);
        }
        else if(id == R.id.item_report) {
            // With neither id set the action does nothing; the item is still passed to super in
            // every case.
            if(userId != null || groupId != null) {
                new SubmitReportTask().execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A checkable row of reason text and check icon that starts unchecked, with the icon invisible
     * and dark text, matching what setChecked(false) shows.
     */
    class ReportReasonItem extends LinearLayout implements Checkable {
        
        private boolean checked = false;

        private int reasonType;
        private ImageView checkedIcon = null;
        private TextView reasonText = null;
        
        public ReportReasonItem(Context context, int textId, int type) {
            super(context);
            View view = inflate(context, R.layout.raw_report_item, this);
            reasonText = (TextView) view.findViewById(R.id.tv_reason);
            reasonText.setTextColor(getResources().getColor(R.color.color_212121));
            checkedIcon = (ImageView) view.findViewById(R.id.iv_checked);
            checkedIcon.setVisibility(View.INVISIBLE);
            reasonType = type;
            reasonText.setText(textId);
        }
        
        public int getReasonType() {
            return reasonType;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            // Views change only when the state really changes, so repeated calls with the same
            // value do nothing; checked shows the icon and the highlight text color.
            if(this.checked != checked) {
                this.checked = checked;
                if(checked) {
                    checkedIcon.setVisibility(View.VISIBLE);
                    reasonText.setTextColor(getResources().
                            getColor(R.color.color_1da9ff));
                } else {
                    checkedIcon.setVisibility(View.INVISIBLE);
                    reasonText.setTextColor(getResources().
                            getColor(R.color.color_212121));
                }
            }
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
    
    public class ReportTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // count here is the number of characters about to be replaced, not the text length;
            // afterTextChanged then sets the final state from the whole length, so an edit that
            // leaves 5 or more characters ends enabled.
            if(count < 5 && reportMenuItem != null) {
                reportMenuItem.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if(reportMenuItem == null) {
                // the menu is not created yet; onCreateOptionsMenu sets the state
            } else if(length < 5) {
                reportMenuItem.setEnabled(false);
            } else {
                reportMenuItem.setEnabled(true);
            }
            
            // For example, 12 typed characters show 188 remaining.
            int remain = 200 - length;
            inputCountText.setText(getString(R.string.cc_630_group_inputbox_worldlimit, remain));
        }
    }
    
    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * exists by the time the reason views are wired up.
     */
    private View.OnClickListener itemClickListener = new ReportTypeClickListener(this);

    private String groupId;
    /**
     * Its result is token.ret from the server call, -9998 when there is no network, or retryCode
     * when the user has been kicked out.
     */
    public class SubmitReportTask extends AsyncTask<Void, Void, Integer> {
        
        ProgressDialog2 progressDialog;
        /**
         * Returned instead of calling the server when CCIMPolicy reports a kick-out, and matched
         * again in onPostExecute.
         */
        private int retryCode = -2;
        private String reportContent;
        
        @Override
        protected Integer doInBackground(Void... params) {
            // Both checks run before the request, so neither condition ever reaches BlockedIMApi.
            if (!ChatMediaUtils.isNetworkAvailable(getApplicationContext()))
                return -9998;
            
            if (CCIMPolicy.isKickedOut()){
                return retryCode;
            }
            
            Stoken token = BlockedIMApi.sendReport(userId, groupId, reportType, reportContent);
            return token.ret;
        }

        @Override
        protected void onPostExecute(Integer response) {
            try{
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On success, a user report logs a different event id from a group report, with
                // the user case checked first when both ids are set; the activity then closes.
                if(response == 0) {
                    if(userId != null) {
                        LogAgent2.logEvent(100588);
                    } else if(groupId != null) {
                        LogAgent2.logEvent(100590);
                    }
                    Toast.makeText(ReportActivity.this, R.string.cc632_report_success, Toast.LENGTH_LONG).show();
                    finish();
                } else if(response == -9998) {
                    Toast.makeText(ReportActivity.this, R.string.c_tips_title_network_error, Toast.LENGTH_LONG).show();
                } else if (response == retryCode){
                    // On kick-out a sync is started with a ReportConfirmListener for this activity
                    // instead of showing an error.
                    GroupHeadUtil.startSync(ReportActivity.this, new ReportConfirmListener(ReportActivity.this), false);
                }
                else {
                    Toast.makeText(ReportActivity.this, R.string.cc_632_submit_failed, Toast.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(ReportActivity.this);
            // Touching outside cannot dismiss the dialog; onPostExecute closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // free text is only sent for the "other" reason
            if(reportType == 3) {
                // Read here on the UI thread so that doInBackground never touches the EditText;
                // for other reasons reportContent stays null.
                reportContent = reportText.getText().toString();
            } 
        }
    }
}
