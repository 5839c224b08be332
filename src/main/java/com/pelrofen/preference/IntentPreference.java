/*
 * A Preference whose intent can name its target component with a placeholder package. The
 * placeholder is replaced by the running app's package when the intent is set.
 */
package com.pelrofen.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class IntentPreference extends Preference {
    
    public IntentPreference(Context context) {
        super(context);
        
    }
    
    public IntentPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public IntentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setIntent(Intent intent) {
        /*
         * 若组件的 package 配置为 "pkg-auto"，则替换为当前应用的 package，类名保持不变
         */
        if(intent != null) {
            ComponentName cn = intent.getComponent();
            // Null intents, intents without an explicit component and any other package pass
            // through unchanged. A match is rewritten in place: pkg-auto with class X becomes this
            // app's package with class X.
            if(cn != null && "pkg-auto".equals(cn.getPackageName())) {
                cn = new ComponentName(getContext().getPackageName(),cn.getClassName());
                intent.setComponent(cn);
            }
        }
        super.setIntent(intent);
    }

}
