package com.pelrofen.cardedit;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.R;

/**
 * The horizontal card style editor on a screen of its own, as the style list opens it (extras
 * MY_CARD_ID, EXTRA_PAGE_TYPE, EXTRA_TEMPLATE_ID, EXTRA_BG_ID); the save button saves the style.
 */
public class CardStyleEditActivity extends ActionBarActivity {
    private CardStyleHorizontalEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_card_style_edit);
        editFragment = new CardStyleHorizontalEditFragment();
        editFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        editFragment.listener = new NoopEditCallback();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, editFragment).commit();
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved style opens the share dialog from the editor itself.
                editFragment.saveStyle(new BaseCardStyleEditFragment.ToggleListener() {
                    @Override
                    public void onToggle(boolean toggle) {
                    }
                });
            }
        });
    }
}
