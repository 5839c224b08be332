package com.pelrofen.cardedit;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.R;

/**
 * The vertical card style editor on a screen of its own, as the style list opens it (extras
 * EXTRA_PAGE_TYPE, EXTRA_TEMPLATE_ID, EXTRA_BG_ID); the save button saves the style and a saved
 * style closes the screen.
 */
public class VerticalCardEditActivity extends ActionBarActivity {
    private CardStyleVerticalEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_card_style_edit);
        editFragment = new CardStyleVerticalEditFragment();
        editFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        editFragment.listener = new NoopEditCallback();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, editFragment).commit();
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFragment.saveStyle(new BaseCardStyleEditFragment.ToggleListener() {
                    @Override
                    public void onToggle(boolean toggle) {
                        if (toggle) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
