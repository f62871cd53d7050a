package com.solrolin.epbhlp;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpbHelperStartTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();

    /**
     * Off Windows the instance guard is port 5678.
     */
    @Test
    public void secondStartIsRefusedAndTrayExitEndsTheFirst() throws Exception {
        Process first = TestDesktop.startHelper(homes.getRoot());
        try {
            TestDesktop.assertSecondStartRefused(homes.getRoot());
            TestDesktop.exitFromTray(first);
        } finally {
            first.destroy();
        }
        // Binding the port throws while any process still holds it, so this proves the first
        // helper let it go.
        new ServerSocket(5678).close();
    }
}
