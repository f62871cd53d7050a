package com.solrolin.epbhlp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrolin.epbhlp.TestHomes;
import com.solrolin.epbhlp.bean.EpbHome;
import com.solrolin.epbhlp.util.Connector;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpbHelperModelTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();
    /**
     * One shared instance. Each refreshHomes call replaces the homes of the test before.
     */
    private final EpbHelperModel model = EpbHelperModel.getInstance();

    @Test
    public void homesAreTheFoldersThatHoldHomeProperties() throws Exception {
        File beta = TestHomes.home(homes.getRoot(), "beta", 1);
        File alpha = TestHomes.home(homes.getRoot(), "alpha", 0);
        // A folder without home.properties and a plain file must not become homes.
        homes.newFolder("plain");
        homes.newFile("HELPER_LOCK");

        model.refreshHomes(homes.getRoot().getPath());

        List<EpbHome> found = model.getEpbHomes();
        assertEquals(2, found.size());
        // alpha is created after beta but comes first, by name order.
        assertEquals("alpha", found.get(0).getHomeName());
        assertEquals(alpha.getPath(), found.get(0).getHomePath());
        assertEquals(0, found.get(0).getDbType());
        assertEquals("beta", found.get(1).getHomeName());
        assertEquals(beta.getPath(), found.get(1).getHomePath());
        assertEquals(1, found.get(1).getDbType());
    }

    @Test
    public void theNewestUnshownMessageComesOnce() throws Exception {
        TestHomes.home(homes.getRoot(), "epbhlp_test_pg", 0);
        TestHomes.home(homes.getRoot(), "epbhlp_test_ora", 1);
        try {
            // Rows 1 and 2; "newer" has the higher ID.
            TestHomes.database("epbhlp_test_pg", "EPB", "older", "newer");
            // The Oracle stand-in logs in as the home's name to the database of that name.
            TestHomes.database("epbhlp_test_ora", "epbhlp_test_ora", "from oracle");
            model.refreshHomes(homes.getRoot().getPath());

            assertEquals("newer", model.getLatestMessage("epbhlp_test_pg"));
            // The first call marked both rows shown, so nothing is left.
            assertNull(model.getLatestMessage("epbhlp_test_pg"));
            // A higher ID than any shown row comes next.
            TestHomes.insert("epbhlp_test_pg", "EPB", 3, "newest");
            assertEquals("newest", model.getLatestMessage("epbhlp_test_pg"));

            assertEquals("from oracle", model.getLatestMessage("epbhlp_test_ora"));
            assertNull(model.getLatestMessage("nowhere"));

            // A commit on a lost connection is reported, not taken as saved.
            Connection lost = Connector.getConnection(model.getEpbHomes().get(1));
            lost.close();
            try {
                Connector.commit(lost);
                fail("the failed commit passed as saved");
            } catch (RuntimeException expected) {
            }
        } finally {
            TestHomes.dropDatabase("epbhlp_test_pg");
            TestHomes.dropDatabase("epbhlp_test_ora");
        }
    }

    @Test
    public void anUpdateReplacesTheHomesFilesUnlessACopyFails() throws Exception {
        File alpha = TestHomes.home(homes.getRoot(), "alpha", 0);
        TestHomes.write(new File(alpha, "app.txt"), "old");
        TestHomes.write(new File(alpha, "update/app.txt"), "new");
        // The copy must create lib, which the home lacks.
        TestHomes.write(new File(alpha, "update/lib/added.txt"), "added");
        File beta = TestHomes.home(homes.getRoot(), "beta", 0);
        TestHomes.write(new File(beta, "conf/settings.txt"), "kept");
        // A file named conf where beta has a folder named conf makes beta's copy fail.
        TestHomes.write(new File(beta, "update/conf"), "a file where the home has a folder");
        model.refreshHomes(homes.getRoot().getPath());

        assertTrue(model.isUpdateAvailable("alpha"));
        assertTrue(model.updateHome("alpha"));
        assertEquals("new", TestHomes.read(new File(alpha, "app.txt")));
        assertEquals("added", TestHomes.read(new File(alpha, "lib/added.txt")));
        assertFalse(new File(alpha, "update").exists());
        assertFalse(model.isUpdateAvailable("alpha"));
        // The update folder is gone, so there is nothing left to apply.
        assertFalse(model.updateHome("alpha"));

        assertFalse(model.updateHome("nowhere"));
        assertFalse(model.updateHome("beta"));
        // The failed copy left beta's update folder in place.
        assertTrue(model.isUpdateAvailable("beta"));
        // The flag is cleared after the failed update too.
        assertFalse(model.isUpdating());
    }
}
