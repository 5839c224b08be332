/*
 * Shows a dialog with action id 1001 as soon as it is created. It then either forwards to
 * CreatedInfoFlowActivity when onBundle receives that id, or just closes when onTimeout does.
 * Other ids are ignored by both callbacks.
 */
package com.pelrofen.camcard.infoflow;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.callback.BundleListener;
import app.util.AppUtils;

import com.pelrofen.actionbar.ActionBarActivity;

public class PreOptionCreateInfoFlowActivity extends ActionBarActivity implements BundleListener {

    @Override
    public void onBundle(int actionId, Bundle args) {
        if(actionId == 1001){
            if(getIntent() != null){
                // Copies the launching intent and swaps only its target component, so
                // CreatedInfoFlowActivity receives the same extras this activity was started with.
                Intent intent = new Intent(getIntent());
                ComponentName cn = new ComponentName(this, CreatedInfoFlowActivity.class);
                intent.setComponent(cn);
                startActivity(intent);
            }
            
            // Runs even when there is no intent, so this screen closes in the 1001 branch either
            // way.
            finish();
        }
    }

    @Override
    public void onTimeout(int actionId) {
        if(actionId == 1001){
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION_ID", 1001);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "PreOptionCreateInfoFlowActivity_prepare");
        
    }

}
