package com.dorbefen.locationmanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Pins HttpResponse's success rule to exactly the codes 200, 201 and 204, and checks that a null
 * body reads back as an empty responseText.
 */
public class HttpResponseTest {
    @Test
    public void onlyOkCreatedAndNoContentSucceed() {
        assertTrue(new HttpResponse(200, "ok").isSuccess());
        assertTrue(new HttpResponse(201, "created").isSuccess());
        assertTrue(new HttpResponse(204, null).isSuccess());
        // 202 is a 2xx code yet fails, so success is not a range check.
        assertFalse(new HttpResponse(202, "accepted").isSuccess());
    }

    @Test
    public void nullBodyReadsAsEmpty() {
        assertEquals("", new HttpResponse(204, null).responseText);
    }
}
