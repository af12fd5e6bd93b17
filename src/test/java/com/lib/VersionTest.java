package com.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesPartsInOrder() {
        // Parts compare left to right: 1.3.7 passes 0.9.9 on major and fails 1.4.0 on minor.
        Version v = new Version(1, 3, 7);
        assertTrue(v.isAtLeast(1, 3, 7));
        assertTrue(v.isAtLeast(1, 2, 9));
        assertTrue(v.isAtLeast(0, 9, 9));
        assertFalse(v.isAtLeast(1, 3, 8));
        assertFalse(v.isAtLeast(1, 4, 0));
        assertFalse(v.isAtLeast(2));
    }

    @Test
    public void formatsPatchOnlyWhenSet() {
        // A zero patch is left out of format.
        assertEquals("1.3", new Version(1, 3, 0).format());
        assertEquals("1.3.7", new Version(1, 3, 7).toString());
    }
}
