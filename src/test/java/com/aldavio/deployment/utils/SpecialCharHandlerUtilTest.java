/*
 * Round-trip tests for SpecialCharHandlerUtil: an encoded name must be usable as a file name and
 * must decode back to exactly the original.
 */
package com.aldavio.deployment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SpecialCharHandlerUtilTest {

    @Test
    public void specialCharsEncodeToFileSafeNameAndDecodeBack() {
        // Holds each of :*?"<>| and ends in ". ", so both the character set and the
        // trailing-space-or-dot rule are exercised.
        String name = "Fx: *rates* <EUR|USD> \"spot\"? v2. ";
        String encoded = SpecialCharHandlerUtil.encodeSpecialChars(name);
        for (char c : ":*?\"<>|".toCharArray()) {
            assertFalse(encoded + " contains " + c, encoded.indexOf(c) >= 0);
        }
        assertFalse(encoded.endsWith(" ") || encoded.endsWith("."));
        assertEquals(name, SpecialCharHandlerUtil.decodeSpecialChars(encoded));
    }

    @Test
    public void slashesEncodeAndDecodeBack() {
        // Contains both a forward slash and a backslash.
        String name = "desk/EMEA\\layout 1";
        String encoded = SpecialCharHandlerUtil.encodeSlashChars(name);
        assertFalse(encoded.contains("/") || encoded.contains("\\"));
        assertEquals(name, SpecialCharHandlerUtil.decodeSlashChars(encoded));
    }
}
