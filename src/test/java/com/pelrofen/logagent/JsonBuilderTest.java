/*
 * Checks that JsonBuilder chains add calls for string, int and boolean values into a JSONObject,
 * and that a pair with a null key is left out.
 */
package com.pelrofen.logagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event payload that LogAgent sends is built with JsonBuilder. */
@RunWith(RobolectricTestRunner.class)
public class JsonBuilderTest {

    @Test
    public void buildsTheEventPayloadAndSkipsNullKeys() throws Exception {
        JSONObject json = new JsonBuilder().add("type", "click").add("count", 3).add("ok", true)
                .add(null, "dropped").get();
        assertEquals("click", json.getString("type"));
        assertEquals(3, json.getInt("count"));
        // Three pairs were given keys, so a length of 3 shows the null-key pair added nothing.
        assertEquals(3, json.length());
        assertFalse(json.has("null"));
    }
}
