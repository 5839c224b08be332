/*
 * Checks only that the network error screen survives Robolectric's create, start and resume setup
 * with no intent and gets a window decor view.
 */
package com.pelrofen.camcard.qrexchange;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorActivityTest {
    @Test
    public void opens() {
        NetworkErrorActivity activity = Robolectric.buildActivity(NetworkErrorActivity.class).setup().get();
        assertNotNull(activity.getWindow().getDecorView());
    }
}
