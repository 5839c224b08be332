package com.pelrofen.camcard;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the card-holder, settings and guide screens.
 */
public class CcActivity extends AppCompatActivity {
}
