/*
 * Preference whose intent may name the placeholder package "pkg-auto", so one preference XML can
 * open activities in whichever package runs it.
 */
package com.pelrofen.camcard.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class IntentPreference extends Preference {
	
	public IntentPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IntentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntentPreference(Context context) {
		super(context);
	}

	/** intent中的包名为pkg-auto时，替换为当前应用的包名 */
	@Override
	public void setIntent(final Intent intent) {
		if (intent != null) {
			final ComponentName componentName = intent.getComponent();
			if (componentName != null) {
				final String pkg = componentName.getPackageName();
				// Example: pkg-auto/.Foo becomes this app's package with .Foo, keeping the class
				// name. Other packages and intents without a component pass through unchanged.
				if ("pkg-auto".equals(pkg)) {
					intent.setComponent(new ComponentName(getContext().getPackageName(),
												componentName.getClassName()));
				}
			}
		}
		super.setIntent(intent);
	}
}
