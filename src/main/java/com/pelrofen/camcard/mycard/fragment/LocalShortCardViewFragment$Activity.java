package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;

/**
 * Hosts LocalShortCardViewFragment and hands the intent extras over as its arguments, so the
 * launching intent must carry EXTRA_CARD_INFO and EXTRA_MSG_DB_ID.
 */
public class LocalShortCardViewFragment$Activity extends AppCompatActivity {

        private LocalShortCardViewFragment fragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cardinfo2);
            Intent intent = getIntent();
            fragment = new LocalShortCardViewFragment();
            fragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_cardinfo_layout, fragment, "mycardViewFragment").commit();
        }
    }
