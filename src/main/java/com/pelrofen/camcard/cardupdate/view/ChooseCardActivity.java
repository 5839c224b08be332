/*
 * Lets the user pick one of several card photos passed in through the intent, then either discards
 * them or sends the chosen one to the server to build and save the user's own card. onCreate
 * inflates one row per CardPhotoUrlEntity and starts an asynchronous load for each through
 * ImageLoadCallback. Each row's checkbox, container and image are wired to helper listeners that
 * share selectedBox and btnSave with this activity. Saving runs SaveCardTask, which asks the
 * server for card data through getVCF on a background thread and opens FastCreateMyCardActivity on
 * success. Ignore deletes every cached image file; save deletes only those of unchecked rows.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.service.AbsMessagePolicy;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardActivity extends ActionBarActivity implements View.OnClickListener {
    private TextView tipView;
    private Button btnIgnore;
    /**
     * Package-visible so CheckBoxSelectListener and ImageLoadCallback can enable it once the
     * chosen row has a loaded image.
     */
    Button btnSave;
    private LinearLayout imageContainer;
    private String taskId;
    private List<TempPolicy.CardPhotoUrlEntity> sourceItems = new ArrayList<TempPolicy.CardPhotoUrlEntity>();
    private ProgressDialog2 progressDialog;
    private String uid;
    private JCardInfo myCardInfo;
    /**
     * One checkbox per row, in row order; after a load each carries the entity as its tag and the
     * cached file path under tag_key_path.
     */
    private ArrayList<CheckBox> checkBoxes = null;
    /**
     * The checkbox of the row currently chosen; onCreate sets it to the first row and
     * CheckBoxSelectListener swaps it.
     */
    CheckBox selectedBox = null;
    protected ImageLoader2 imageLoader = null;
    /**
     * Stays -1 until SaveCardTask stores a card; only a value above zero counts as success.
     */
    private long savedCardId = -1;
    
    /**
     * Read from the intent and passed on unchanged to FastCreateMyCardActivity by both buttons.
     */
    private boolean needShareMyCard = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_card);

        if (getActionBarCompat() != null) {
            getActionBarCompat().setDisplayHomeAsUpEnabled(false);
        }

        btnIgnore = (Button) findViewById(R.id.btn_ignore);
        btnSave = (Button) findViewById(R.id.btn_save);
        imageContainer = (LinearLayout) findViewById(R.id.ll_image_content);
        tipView = (TextView) findViewById(R.id.tv_head);
        
        btnIgnore.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Disabled until an image loads, because nothing can be saved before then.
        btnSave.setEnabled(false);

        Intent intent = getIntent();
        if (intent != null) {
            
            needShareMyCard = intent.getBooleanExtra("EXTRA_NEED_SHARE_MY_CARD", false);
        
            taskId = intent.getStringExtra("EXTRA_TASK_ID");
            // This may be null when the extra is missing, and the row-building loop below checks
            // for that.
            sourceItems = (List<TempPolicy.CardPhotoUrlEntity>) intent.getSerializableExtra("EXTRA_SOURCE_ITEMS");
            if (sourceItems != null && !sourceItems.isEmpty()) {
                AppUtils.logBuilderInt(new StringBuilder().append(sourceItems.get(0).url).append(" *-----* "),
                        sourceItems.get(0).angle, "ChooseCardActivity");
            }
        }

        // The current account's uid is sent with each getVCF request.
        uid = ((BcrApplication) getApplicationContext()).getCurrentAccount().getUid();
        imageLoader = ImageLoader2.newInstance(new Handler());

        if (checkBoxes == null) {
            checkBoxes = new ArrayList<CheckBox>();
        } else {
            checkBoxes.clear();
        }
        if (sourceItems != null && sourceItems.size() > 0) {
            boolean isShow = false;
            // Builds one row per entity, in list order.
            for (int i = 0; i < sourceItems.size(); i++) {
                final LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.item_card_image, imageContainer, false);
                final TextView displayText = (TextView) itemView.findViewById(R.id.tv_tip);
                final CheckBox indicator = (CheckBox) itemView.findViewById(R.id.cb_indicator);
                final ImageView iv_display = (ImageView) itemView.findViewById(R.id.iv_display);
                RelativeLayout imgContainer = (RelativeLayout) itemView.findViewById(R.id.rl_image_container);
                RelativeLayout cbContainer = (RelativeLayout) itemView.findViewById(R.id.rl_cb_container);

                final TempPolicy.CardPhotoUrlEntity entity = sourceItems.get(i);
                int degree = entity.angle;
                final String displayId = InfoFlowUtil.getMultimediaUrl(entity.url);
                // Each inflate returns a new view, so the guard only prevents the same box from
                // being listed twice.
                if (!checkBoxes.contains(indicator)) {
                    checkBoxes.add(indicator);
                }
                // The load is asynchronous, so the row's tags and save state are filled in later
                // by ImageLoadCallback.
                loadImage(displayText, indicator, iv_display, entity, degree, displayId);

                // Tapping the tip text reloads only after a failed load; see ImageRetryListener.
                displayText.setOnClickListener(new ImageRetryListener(this, displayText, indicator, iv_display, entity,
                        degree, displayId));

                // Only the first row is preselected; later rows start unchecked.
                if (isShow == false) {
                    /* 第一个默认勾选 */
                    indicator.setChecked(true);
                    selectedBox = indicator;
                    isShow = true;
                }
                cbContainer.setOnClickListener(new LayoutCheckProxyListener(this, indicator));
                iv_display.setOnClickListener(new ImageCheckProxyListener(this, indicator));
                indicator.setOnClickListener(new CheckBoxSelectListener(this));
                
                // With a single image there is nothing to choose, so the checkbox area is hidden,
                // the image is centred and a different tip is shown.
                if (sourceItems.size() == 1) {
                    cbContainer.setVisibility(View.GONE);
                    imgContainer.setGravity(Gravity.CENTER);
                    tipView.setText(R.string.cc_choose_card_tip_2);
                }
                
                // Adding at index i keeps the rows in the same order as sourceItems.
                imageContainer.addView(itemView, i);
                Util.d("ChooseCardActivity", "mSourceItems  addView " + itemView);

            }
        }

    }

    /**
     * The empty override disables the back key, so the user must leave through ignore or save.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ignore:
            LogAgent2.trace(101197);
            /* 删除缓存图片 */
            for (CheckBox cb : checkBoxes) {
                String filePath = (String) cb.getTag(R.id.tag_key_path);
                if (!TextUtils.isEmpty(filePath)) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }

            Intent intent = AppUtils.intentWithBooleanExtra(
                    this,
                    FastCreateMyCardActivity.class,
                    "intent_from_verfiy_code_activity",
                    true);
            intent.putExtra("EXTRA_FROM", 99);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
            startActivity(intent);
            finish();
            break;

        case R.id.btn_save:
            
            // Nothing is logged or started without a network, and the cached files are left in
            // place for another try.
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.cc_615_network_problem, Toast.LENGTH_SHORT).show();
                return;
            }
            LogAgent2.trace(101196);
            // A checked row starts its own SaveCardTask with taskId, entity url, uid and cached
            // path, in that order; the cached files of unchecked rows are deleted.
            for (CheckBox cb : checkBoxes) {
                String filePath = (String) cb.getTag(R.id.tag_key_path);
                TempPolicy.CardPhotoUrlEntity entity = (TempPolicy.CardPhotoUrlEntity) cb.getTag();
                if (cb.isChecked()) {

                    new SaveCardTask(this).execute(taskId, entity.url, uid, filePath);
                    continue;
                }
                if (!TextUtils.isEmpty(filePath)) {
                    File f = new File(filePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        super.onDestroy();
    }

    /**
     * Each task expects exactly four string arguments in the order the save button passes them,
     * and it shares progressDialog, myCardInfo, savedCardId and needShareMyCard with the activity.
     */
    public class SaveCardTask extends AsyncTask<String, Integer, Boolean> {

        private Context context;

        public SaveCardTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity's field so onDestroy can dismiss it; it cannot
            // be cancelled, so the user waits for the result.
            progressDialog = new ProgressDialog2(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean result = false;
            String taskId = args[0];
            String url = args[1];
            String uid = args[2];
            String filepath = args[3];

            // This is a blocking server call, which is why it runs in doInBackground.
            JSONObject result_json = ChooseCardActivity.this.getVCF(taskId, url, uid);
            JSONObject json = null;
            // When the reply is null or has no vcf_data, json stays null and JCardInfo is built
            // from null.
            if (result_json != null) {
                try {
                    json = result_json.getJSONObject("vcf_data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ChooseCardActivity.this.myCardInfo = new JCardInfo(json);
            // An empty file path skips saving, and the result stays false.
            if (ChooseCardActivity.this.myCardInfo != null && !TextUtils.isEmpty(filepath)) {
                ECardInfo card = CardServiceApi.fetchECardInfo(null, 0L);
                // Only a ret of 0 from fetchECardInfo leads to saving, and saveECard is given the
                // id of the user's existing card.
                if (card.ret == 0) {
                    savedCardId = Util.getMyCardId(ChooseCardActivity.this);
                    savedCardId = ECardSyncHelper.saveECard(context, savedCardId, card);
                }
                // If saveECard returns 57, the result is true; if ret is not 0, savedCardId keeps
                // its previous value, -1 on a first run, and the result is false.
                if (savedCardId > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // On failure the activity stays open with a toast, so the user can tap save again.
            if (result) {
                Intent myCardFirstIntent= new Intent(ChooseCardActivity.this,
                        FastCreateMyCardActivity.class);
                myCardFirstIntent.putExtra("intent_from_verfiy_code_activity", true);
                myCardFirstIntent.putExtra("EXTRA_FROM", 99);
                myCardFirstIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
                myCardFirstIntent.putExtra("SHOW_STEP_TWO", true);
                startActivity(myCardFirstIntent);
                finish();
            } else {
                Util.error("ChooseCardActivity", "choose fail");
                Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_LONG).show();
            }
            
            super.onPostExecute(result);
        }

    }

    /**
     * Builds the request body with task_id, url, uid and flag "1" and sends it as a DPSMessage of
     * type 2603, returning the reply as given.
     */
    private JSONObject getVCF(String taskId, String url, String uid) {
        JSONObject in_json = new JSONObject();
        try {
            in_json.put("task_id", taskId);
            /* 针对名片扫描图片id */
            in_json.put("url", url);
            in_json.put("uid", uid);
            in_json.put("flag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AbsMessagePolicy.sendJsonMsg2("DPSMessage", in_json, 2603);

    }

    /**
     * Shared by onCreate and ImageRetryListener, and each call gets a new callback bound to that
     * row's views and entity.
     */
    final void loadImage(TextView displayText, CheckBox indicator, ImageView iv_display,
            TempPolicy.CardPhotoUrlEntity entity, int degree, String displayId) {
        imageLoader.load(displayId, null, iv_display, false,
                new ImageLoadCallback(this, iv_display, degree, indicator, entity, displayText));
    }
}
