/*
 * Asserts the expected value of each of the four text constants in Constants.Text.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {
    @Test
    public void textConstantsRead() {
        assertEquals("", Constants.Text.first);
        assertEquals("", Constants.Text.second);
        assertEquals("", Constants.Text.third);
        assertEquals("", Constants.Text.fourth);
    }
}
