/*
 * Shows a settings row for app updates whose badge is visible only when the default shared
 * preferences contain the key key_app_update_url. Each constructor sets the widget layout and
 * reads that flag once. onBindView applies the flag to the badge, and onClick uses it to choose
 * between opening UpdateAppActivity in show-update mode and starting a fresh update check.
 */
package com.pelrofen.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.settings.SettingAboutActivity;
import com.pelrofen.camcard.settings.UpdateAppActivity;

public class AppUpdatePreference extends Preference {
    private static String sCachedUrl = null;
    private ImageView newBadgeView;
    Context context;
    /**
     * Set once in loadUpdateFlag from whether the key exists, whatever its value; it is not
     * re-read, so a key added or removed after construction does not change this instance.
     */
    boolean hasNewVersion = false;
    private View cachedView;
    
    public AppUpdatePreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_app_update);
        loadUpdateFlag(context);
    }

    public AppUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_app_update);
        loadUpdateFlag(context);
    }

    public AppUpdatePreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_app_update);
        loadUpdateFlag(context);        
    }

    
    private void loadUpdateFlag(Context ctx){
        // Kept for onClick's SettingAboutActivity check, while launching goes through
        // getContext().
        this.context = ctx;
        hasNewVersion = PreferenceManager.getDefaultSharedPreferences(ctx).contains("key_app_update_url");
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        // Reuses the first inflated view, so every later onBindView works on that same view and
        // badge.
        if(cachedView==null){
            cachedView = super.onCreateView(parent);
        }
        return cachedView;
    }
    
    @Override
    protected void onBindView(View view) {
        newBadgeView = (ImageView)view.findViewById(R.id.preference_app_update_new);
        // A layout without the badge id skips the badge step instead of failing.
        if(newBadgeView!=null){
            if(hasNewVersion){
                newBadgeView.setVisibility(View.VISIBLE);
            }else{
                newBadgeView.setVisibility(View.GONE);
            }
        }
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        
        // The intent is used only in the update branch; without the flag, onCheckUpdate runs only
        // when the context is a SettingAboutActivity, and an UpdateCheckTask is started either
        // way.
        Intent intent = new Intent(getContext(), UpdateAppActivity.class);
        if(hasNewVersion){
            intent.putExtra("intent_is_show_update", true);
            getContext().startActivity(intent);
        }else{
            if(context instanceof SettingAboutActivity) {
                ((SettingAboutActivity)context).onCheckUpdate(); 
            }
            System.out.println("测试AppUpdatePreference执行了");
            new UpdateCheckTask(this).execute();
        }
    }


}
