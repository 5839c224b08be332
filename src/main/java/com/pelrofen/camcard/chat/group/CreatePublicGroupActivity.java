/*
 * Runs a two-step form that creates a public group with the current user as its only member. Step
 * 1 asks for a name and an introduction. Step 2 asks for an industry and a region, each picked in
 * a dialog fragment that reports back through onReply and fills industryCode or regionCode. The
 * single action-bar item either checks step 1 and switches to step 2, or checks step 2 and starts
 * CreateGroupTask. The step field decides what that item, the home button and the back key do.
 * Switching steps only toggles container visibility, so typed text survives going back.
 */
package com.pelrofen.camcard.chat.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.callback.ConnectionListener;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.connection.HierarchyItem;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.imhttp.group.CreateGroup;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;

public class CreatePublicGroupActivity extends ActionBarActivity implements
        View.OnClickListener, ConnectionListener {
    
    private View firstContainer = null;
    private View secondContainer = null;
    private EditText groupNameInput = null;
    private EditText introduceInput = null;
    TextView introduceCounter = null;
    private TextView industryView = null;
    private TextView regionView = null;

    /**
     * Stays null until onReply fills it, and submission is refused while it is empty.
     */
    private String industryCode = null;
    private String regionCode = null;
    /**
     * Kept from the last region reply so the region dialog can be opened on the previous choice.
     */
    private String province = null;
    private String city = null;
    
    /**
     * Holds 1 or 2, the step that is currently visible.
     */
    private int step = 1;
    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    private MenuItem nextMenuItem = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_create_public_group);
        setTitle(getString(R.string.cc_630_group_create_title, 1, 2));
        LogAgent2.action(LOG.CREATE_PUB);
        firstContainer = findViewById(R.id.container_create_public_first);        
        secondContainer = findViewById(R.id.container_create_public_second);
        groupNameInput = (EditText) findViewById(R.id.et_group_name);
        introduceInput = (EditText) findViewById(R.id.et_group_introduce);
        introduceCounter = (TextView) findViewById(R.id.tv_introduce_left);
        // The counter is first shown formatted with the limit of 300.
        introduceCounter.setText(getString(R.string.cc_630_group_inputbox_worldlimit, 300));
        introduceInput.addTextChangedListener(new GroupNameWatcher(this));
        
        industryView = (TextView) findViewById(R.id.tv_group_industry);
        industryView.setOnClickListener(this);
        regionView = (TextView) findViewById(R.id.tv_group_region);
        regionView.setOnClickListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the value that onOptionsItemSelected checks for this action.
        nextMenuItem = menu.add(0, 2, 0, R.string.cc_630_create_public_group_next);
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Needs nextMenuItem to be set. It is called only from step 2, and step 2 can be reached only
     * through that menu item.
     */
    private void showFirstStep() {
        LogAgent2.action(LOG.CREATE_PUB);
        this.setTitle(getString(R.string.cc_630_group_create_title, 1, 2));
        nextMenuItem.setTitle(R.string.cc_630_create_public_group_next);
        firstContainer.setVisibility(View.VISIBLE);
        secondContainer.setVisibility(View.GONE);
        step = 1;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // On step 2, the home button steps back to step 1 instead of leaving the screen.
        if (id == android.R.id.home) {
            if(step == 2) {
                showFirstStep();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } else if(id == 2){
            if(step == 1) {
                // check next
                LogAgent2.action(LOG.CREATE_PUB_NEXT);
                StringBuilder sb = new StringBuilder();
                boolean canNext = true;
                // Both inputs are checked after trimming, so text made only of whitespace counts
                // as empty. The missing labels are joined with a comma: if both are empty, the
                // message gets the name label, a comma, then the introduction label.
                if(TextUtils.isEmpty(groupNameInput.getText().toString().trim())) {
                    sb.append(getString(R.string.cc_630_group_name));
                    canNext = false;
                }
                if(TextUtils.isEmpty(introduceInput.getText().toString().trim())) {
                    if(sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(getString(R.string.cc_630_group_intro));
                    canNext = false;
                }
                if(!canNext) {
                    showErrorDialog(getString(R.string.cc_630_not_empty, sb.toString()));
                }
                if(canNext) { // next
                    LogAgent2.action(LOG.CREATE_PUB_SUBMIT);
                    this.setTitle(getString(R.string.cc_630_group_create_title, 2, 2));
                    nextMenuItem.setTitle(R.string.cc_630_group_create_submit);
                    firstContainer.setVisibility(View.GONE);
                    secondContainer.setVisibility(View.VISIBLE);
                    step = 2;
                }
            } else {
                // check submit
                LogAgent2.action(LOG.CREATE_PUB_CREATE);
                StringBuilder sb = new StringBuilder();
                boolean canSubmit = true;
                // Industry and region are checked the same way, using the codes set by onReply
                // rather than the text shown in the views.
                if(TextUtils.isEmpty(industryCode)) {
                    sb.append(getString(R.string.cc_630_group_industry));
                    canSubmit = false;
                }
                if(TextUtils.isEmpty(regionCode)) {
                    if(sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(getString(R.string.cc_630_group_district));
                    canSubmit = false;
                }
                if(!canSubmit) {
                    showErrorDialog(getString(R.string.cc_630_not_empty, sb.toString()));
                }
                if(canSubmit) { // submit               
                    // The request lists the user's own contact as the only member, marks the group
                    // public with join_check 1, and sends the trimmed name and introduction
                    // together with the chosen codes.
                    CreateGroup paramter = new CreateGroup(null);
                    ContactInfo self = ChatHelper.getMyContactInfo();
                    GMember member = new GMember(0, self.getUserId(), null, null, 
                            self.getSyncCID(), self.getName(), self.getCompany(), self.getTitle());
                    paramter.gmember = new GMember[]{member};
                    paramter.is_public = 1;
                    paramter.join_check = 1;
                    paramter.industry = industryCode;
                    paramter.region = regionCode;
                    paramter.gname = AppUtils.getTrimmedText(groupNameInput);
                    paramter.introduce = AppUtils.getTrimmedText(introduceInput);
                    CreateGroupTask task = new CreateGroupTask(CreatePublicGroupActivity.this, 
                                    member.uid, true);
                    task.execute(paramter);
                }
            }
            // The item is consumed on both steps, even when validation fails and only the error
            // dialog is shown.
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_group_industry) {
            // EXTRA_TYPE 1 marks the industry picker, and onReply receives the same value as its
            // type. The current industryCode is passed as both the child and the parent item.
            DialogFragment dialog = (DialogFragment) AppUtils.createFragment(
                    2, -1);
            Bundle args = new Bundle();
            args.putInt("EXTRA_TYPE", 1);
            args.putString("EXTRA_CHILD_ITEM", industryCode);
            args.putString("EXTRA_PARENT_ITEM", industryCode);
            args.putString("EXTRA_DIALOG_TITLE",
                getString(R.string.cc_630_group_choose_industry));
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "CreatePublicGroupActivity_INDUSTRY");
        } else if (id == R.id.tv_group_region) {
            DialogFragment dialog = (DialogFragment) AppUtils.createFragment(
                    2, -1);
            Bundle args = new Bundle();
            args.putInt("EXTRA_TYPE", 2);
            // The current city and province are passed so the region picker can start on the
            // earlier selection.
            args.putString("EXTRA_CHILD_ITEM", city);
            args.putString("EXTRA_PARENT_ITEM", province);
            args.putString("EXTRA_DIALOG_TITLE",
                getString(R.string.cc_630_group_choose_district));
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "CreatePublicGroupActivity_CITY");
        }
    }

    @Override
    public void onReply(int type, HierarchyItem firstItem, 
            HierarchyItem secondItem) {
        // The second item is the chosen industry. If it is an "other" entry, the parent's label is
        // displayed, but the code is still taken from the second item.
        if (type == 1) {
            IndustryList.IndustryInfo industryInfo = (IndustryList.IndustryInfo) secondItem;
            String industry = industryInfo.getIndustryString();
            if (industryInfo.isOtherType()) {
                industry = ((IndustryList.IndustryInfo) firstItem).getIndustryString();
            }
            industryView.setText(industry);
            industryCode = industryInfo.getCode();
        } else if (type == 2) {
            // For example, province P and city C display as "P C", and regionCode is the code of
            // the second (city) item.
            city = secondItem.toString();
            province = firstItem.toString();
            String region = province + " " + city;
            regionView.setText(region);
            regionCode = secondItem.getCode();
        }
    }

    @Override
    public void onError(int errCode) {

    }


    /**
     * The dialog has a single OK button with no listener, so tapping it only dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok_button, null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // On step 2, the back key returns to step 1 instead of closing the activity.
        if(step == 2) {
            showFirstStep();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Action ids reported through LogAgent2 for each stage of the form.
     */
    private static class LOG {
        private static final int CREATE_PUB = 100510;
        private static final int CREATE_PUB_NEXT = 100511;
        private static final int CREATE_PUB_SUBMIT = 100512;
        private static final int CREATE_PUB_CREATE = 100513;
    }
}
