package com.solrolin.epbhlp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OsUtlTest {

    @Test
    public void osNamePicksTheType() {
        String osName = System.getProperty("os.name");
        try {
            assertEquals(OsUtl.OS_WINDOWS, typeOf("Windows 10"));
            assertEquals(OsUtl.OS_MAC, typeOf("Mac OS X"));
            assertEquals(OsUtl.OS_LINUX, typeOf("Linux"));
            assertEquals(OsUtl.OS_OTHER, typeOf("SunOS"));
        } finally {
            // Restores the real os.name, even after a failed assertion, for later tests.
            System.setProperty("os.name", osName);
        }
    }

    private static int typeOf(String osName) {
        System.setProperty("os.name", osName);
        return OsUtl.getOsType();
    }
}
