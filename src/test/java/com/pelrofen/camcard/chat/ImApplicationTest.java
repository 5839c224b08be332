/*
 * Runs the chat application's onCreate on top of the Robolectric host application and checks that
 * every Const path listed starts with the host's external "im" files folder and exists as a
 * directory afterwards.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImApplicationTest {

    /** The chat part, started inside the host application, keeps its files under the host's "im" folder. */
    @Test
    public void startingTheChatCreatesItsFoldersUnderTheHostsFiles() {
        Application host = RuntimeEnvironment.getApplication();
        new ImApplication(host).onCreate();

        // getExternalFilesDir creates the folder when needed; its absolute path is the root that
        // Const.basePath must equal exactly.
        String root = host.getExternalFilesDir("im").getAbsolutePath();
        assertEquals(root, Const.basePath);
        for (String dir : new String[] {Const.basePath, Const.IM_DATA_DIR, Const.AVATAR_DIR,
                Const.imOriginalDir, Const.imThumbDir, Const.VOICE_DIR, Const.FILE_DIR}) {
            // The path itself is the failure message, so a failing run names the folder that is
            // outside the root or was not created.
            assertTrue(dir, dir.startsWith(root) && new File(dir).isDirectory());
        }
    }
}
