/*
 * Keeps three notice switches as bits of one int under a single default shared preference.
 * getNotifySetting reads it, hasFlag tests one bit, and onCreateView copies the bits into the
 * switches before listening to them. Each toggle rereads the stored value and changes only its own
 * bit, so a change never overwrites the other two.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

/**
 * The chat notice settings: whether new messages and requests raise a notice (4), and whether it
 * rings (2) and vibrates (1). The flags are kept together as one number; all are on at first.
 */
public class NotifySettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static final int FLAG_VIBRATE = 1;
    public static final int FLAG_SOUND = 2;
    public static final int FLAG_SHOW = 4;

    private static final String KEY_NOTIFY_SETTING = "KEY_IM_NOTIFY_SETTING";

    /**
     * With nothing stored the result is 7 (4|2|1), so every flag starts on.
     */
    public static int getNotifySetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_NOTIFY_SETTING, FLAG_SHOW | FLAG_SOUND | FLAG_VIBRATE);
    }

    public static boolean hasFlag(int settings, int flag) {
        // Example: settings 5 (show and vibrate) with flag 2 gives 5 & 2 = 0, false; with flag 4
        // gives 4, true.
        return (settings & flag) != 0;
    }

    private SwitchCompat showSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat vibrateSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_setting, container, false);
        showSwitch = (SwitchCompat) view.findViewById(R.id.switch_notify_show);
        soundSwitch = (SwitchCompat) view.findViewById(R.id.switch_notify_sound);
        vibrateSwitch = (SwitchCompat) view.findViewById(R.id.switch_notify_vibrate);
        int settings = getNotifySetting(inflater.getContext());
        showSwitch.setChecked(hasFlag(settings, FLAG_SHOW));
        soundSwitch.setChecked(hasFlag(settings, FLAG_SOUND));
        vibrateSwitch.setChecked(hasFlag(settings, FLAG_VIBRATE));
        // Listeners go on after the initial setChecked calls, so showing the stored state writes
        // nothing back.
        showSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any button that is neither the show nor the sound switch counts as vibrate.
        int flag = button == showSwitch ? FLAG_SHOW : button == soundSwitch ? FLAG_SOUND : FLAG_VIBRATE;
        Context context = button.getContext();
        int settings = getNotifySetting(context);
        // Example: stored 7 and sound turned off gives 7 & ~2 = 5; turning it on again gives 5 | 2
        // = 7.
        settings = isChecked ? settings | flag : settings & ~flag;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_NOTIFY_SETTING, settings).apply();
    }

    public static class Activity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            // Only on a first create: after recreation the fragment manager restores the fragment
            // it had, and adding another would duplicate it.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, new NotifySettingFragment()).commit();
            }
        }
    }
}
