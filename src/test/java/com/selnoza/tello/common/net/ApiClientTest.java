/*
 * Checks that buildFormBody percent-encodes each form value exactly once and keeps the pairs in
 * insertion order.
 */
package com.selnoza.tello.common.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;

import static org.junit.Assert.assertEquals;

/** The form the firmware requests post. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void formValuesAreEncodedOnce() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", "01.04.92.01");
        params.put("model", "Pixel 9 & co/1");
        Buffer body = new Buffer();

        ApiClient.buildFormBody(params).writeTo(body);

        // The space becomes +, & becomes %26 and / becomes %2F; encoding twice would give %2526,
        // and the LinkedHashMap fixes the order of the two pairs.
        assertEquals("version=01.04.92.01&model=Pixel+9+%26+co%2F1", body.readUtf8());
    }
}
