/*
 * Initializes the two native engines in order: first BCREngine, from the app's resources and eight
 * raw template resources, then ScannerEngine, with the application context and a null second
 * argument.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.scanner.ScannerEngine;

class EngineInitTask implements Runnable{
    final BcrApplication app;

    EngineInitTask(BcrApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        BCREngine.initEngine(app.getResources(),
                R.raw.temp_apple,
                R.raw.temp_boy,
                R.raw.temp_cat,
                R.raw.temp_adr,
                R.raw.temp_py,
                R.raw.temp_dog,
                R.raw.temp_easy,
                R.raw.temp_funny);
        ScannerEngine.initEngine(app.getApplicationContext(),null);
    }
}
