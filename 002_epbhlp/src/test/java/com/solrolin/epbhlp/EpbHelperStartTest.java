package com.solrolin.epbhlp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpbHelperStartTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();

    /**
     * This version's guard is always the lock file, which the shutdown hook deletes.
     */
    @Test
    public void secondStartIsRefusedAndTrayExitDeletesTheLock() throws Exception {
        File lock = new File(homes.getRoot(), "HELPER_LOCK");
        Process first = TestDesktop.startHelper(homes.getRoot());
        try {
            // The lock exists while the first helper runs.
            assertTrue(lock.exists());
            TestDesktop.assertSecondStartRefused(homes.getRoot());
            TestDesktop.exitFromTray(first);
        } finally {
            first.destroy();
        }
        // exitFromTray already waited for exit code 0, so the shutdown hook has run by now.
        assertFalse(lock.exists());
    }
}
