package com.pelrofen.camcard.cardinfo.fragments;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

/**
 * Hosts NoteFragment and hands it the intent extras (contact_id, EXTRA_SHOW_GROUP) as its
 * arguments.
 */
public class NoteFragment$Activity extends ActionBarActivity {
    private NoteFragment noteFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notelist);

        noteFragment = new NoteFragment();
        noteFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_notelist_layout, noteFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported only when the notes changed. Back and the home button share this
        // rule.
        if (noteFragment != null && noteFragment.isChanged()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (noteFragment != null && noteFragment.isChanged()) {
                setResult(RESULT_OK);
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
