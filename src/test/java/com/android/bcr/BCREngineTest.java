package com.android.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.pelrofen.BCRLite.CCApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signature text sorted into contact items; the serial check refuses, also the edition check's. */
@RunWith(RobolectricTestRunner.class)
public class BCREngineTest {
    @Test
    public void signatureBecomesSortedContactItems() {
        BCREngine engine = BCREngine.BCREngineInit(RuntimeEnvironment.getApplication());
        assertNotNull(engine);
        assertTrue(engine.recogSignature("Grace Hopper\ngrace@navy.example\nNavy Labs Inc\n12 Pier Road, Arlington"));
        ArrayList items = engine.parseBcrResults();
        assertEquals(4, items.size());
        byte[] ids = new byte[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((ContactItem) items.get(i)).mDefaultId;
        }
        assertEquals("[0, 10, 7, 11]", java.util.Arrays.toString(ids));
        assertTrue(items.get(3) instanceof AddressContactItem);
        assertEquals(false, BCREngine.verifySN("key", "CamCard_AD_EA_2", "pack", 0));
    }

    /** Once the engine is loaded from the app's library folder, the edition check asks it about a stored key, which it refuses. */
    @Test
    public void theEditionCheckAsksTheEngineWhichRefusesTheStoredKey() {
        CCApplication app = (CCApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_camcard_imei", "358240051111110")
                .putString("setting_camcard_license", "AB12-CD34").putInt("setting_camcard_edition", 1).commit();
        assertNotNull(BCREngine.BCREngineInit(app));
        app.detectEdition();
        assertEquals(0, CCApplication.edition);
    }
}
