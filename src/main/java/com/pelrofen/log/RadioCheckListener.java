package com.pelrofen.log;

import android.widget.RadioGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

/**
 * The debug screen's switch for LogAgent's own output: on prints what it queues and sends.
 */
class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

    final DebugActivity activity;

    RadioCheckListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogAgent.setLogLevel(checkedId == R.id.debug_log_on ? LogAgent.LEVEL_INFO : LogAgent.LEVEL_NONE);
    }
}
