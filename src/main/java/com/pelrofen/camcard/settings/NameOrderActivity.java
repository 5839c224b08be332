/*
 * Lets the user choose how names are ordered, for sorting or for display depending on the
 * NAME_ORDER_ACTIVITY_TYPE extra. Each of the three options has a label and a check mark. The
 * current choice is read from default preferences in onCreate, and clicks on any option go to a
 * NameOrderOptionListener built with this activity. selectOrder resets every option before
 * showSelectedOrder marks one, and saveOrder writes the value under the key that matches the
 * current type.
 */
package com.pelrofen.camcard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.tsapp.BaseActivity;

public class NameOrderActivity extends BaseActivity {
    // 1: sort order, 2: display order
    private int ordertype = 1;
    /**
     * Built during field initialisation, before onCreate runs, and attached to all three option
     * rows in onCreate.
     */
    private View.OnClickListener clickListener = new NameOrderOptionListener(this);
    TextView defaultText;
    TextView lastFirstText;
    TextView firstLastText;
    ImageView defaultCheck;
    ImageView lastFirstCheck;
    ImageView firstLastCheck;

    // Clears the highlight of all options, then highlights the given one
    static void selectOrder(NameOrderActivity activity, int order) {
        AppUtils.setTextColorRes(activity, R.color.color_5F5F5F, activity.defaultText);
        AppUtils.setTextColorRes(activity, R.color.color_5F5F5F, activity.lastFirstText);
        AppUtils.setTextColorRes(activity, R.color.color_5F5F5F, activity.firstLastText);
        activity.defaultCheck.setVisibility(View.GONE);
        activity.lastFirstCheck.setVisibility(View.GONE);
        activity.firstLastCheck.setVisibility(View.GONE);
        activity.showSelectedOrder(order);
    }

    /**
     * The display key is written when ordertype is 2 and the sort key when it is 1; any other type
     * saves nothing.
     */
    final void saveOrder(int order) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (ordertype == 2) {
            prefs.edit().putInt("KEY_NAME_DISPLAY_ORDER", order).commit();
        } else if (ordertype == 1) {
            prefs.edit().putInt("KEY_NAME_SORT_ORDER", order).commit();
        }
    }

    // 0: default, 1: last-first, 2: first-last
    public void showSelectedOrder(int order) {
        // Only adds a highlight and never clears the others, so switching the choice goes through
        // selectOrder first; a value outside 0 to 2 marks no option.
        switch (order) {
            case 1:
                AppUtils.setTextColorRes(this, R.color.color_1da9ff, lastFirstText);
                lastFirstCheck.setVisibility(View.VISIBLE);
                break;
            case 2:
                AppUtils.setTextColorRes(this, R.color.color_1da9ff, firstLastText);
                firstLastCheck.setVisibility(View.VISIBLE);
                break;
            case 0:
                AppUtils.setTextColorRes(this, R.color.color_1da9ff, defaultText);
                defaultCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_order);
        // A missing extra falls back to 1, the sort order screen.
        ordertype = getIntent().getIntExtra("NAME_ORDER_ACTIVITY_TYPE", 1);
        if (ordertype == 1) {
            getSupportActionBar().setTitle(getString(R.string.sort_order));
        } else if (ordertype == 2) {
            getSupportActionBar().setTitle(getString(R.string.display_order));
        }
        // The display screen hides the default row; its click listener is still attached below.
        if (ordertype == 2) {
            ((LinearLayout) findViewById(R.id.default_option)).setVisibility(View.GONE);
        }
        defaultText = (TextView) findViewById(R.id.default_text);
        lastFirstText = (TextView) findViewById(R.id.last_first_text);
        firstLastText = (TextView) findViewById(R.id.first_last_text);
        lastFirstCheck = (ImageView) findViewById(R.id.last_first_check);
        firstLastCheck = (ImageView) findViewById(R.id.first_last_check);
        defaultCheck = (ImageView) findViewById(R.id.default_check);
        findViewById(R.id.last_first_option).setOnClickListener(clickListener);
        findViewById(R.id.first_last_option).setOnClickListener(clickListener);
        findViewById(R.id.default_option).setOnClickListener(clickListener);
        loadOrder();
    }

    /**
     * Defaults differ by type: a display order never saved reads as 1 (last-first), a sort order
     * as 0 (default), since the display screen shows no default option.
     */
    public void loadOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int order = 0;
        if (ordertype == 2) {
            order = prefs.getInt("KEY_NAME_DISPLAY_ORDER", 1);
        } else if (ordertype == 1) {
            order = prefs.getInt("KEY_NAME_SORT_ORDER", 0);
        }
        showSelectedOrder(order);
    }
}
