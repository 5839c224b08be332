package com.android.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signature text sorted into contact items; the serial check refuses. */
@RunWith(RobolectricTestRunner.class)
public class BCREngineTest {
    @Test
    public void signatureBecomesSortedContactItems() {
        BCREngine.setLibPath(System.getProperty("java.library.path"));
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
}
