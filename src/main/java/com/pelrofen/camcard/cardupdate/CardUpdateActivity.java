/*
 * Shows the list of card updates: it inflates ac_card_update and, on first creation only, puts a
 * CardUpdateListFragment into card_update_container under the tag "CardUpdateActivity_list".
 */
package com.pelrofen.camcard.cardupdate;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

/**
 * The card updates that came with messages (type 2): the screen that holds CardUpdateListFragment.
 */
public class CardUpdateActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_card_update);
        // After a recreation the fragment manager restores the fragment itself, and replacing it
        // again would throw away the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.card_update_container, new CardUpdateListFragment(), "CardUpdateActivity_list")
                    .commit();
        }
    }
}
