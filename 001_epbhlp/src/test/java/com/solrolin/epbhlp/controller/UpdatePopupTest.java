package com.solrolin.epbhlp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solrolin.epbhlp.TestDesktop;
import com.solrolin.epbhlp.TestHomes;
import com.solrolin.epbhlp.view.NotificationPanel;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdatePopupTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();

    @Test
    public void updateNowUpdatesTheHomeAndClosesTheWindow() throws Exception {
        File home = TestHomes.home(homes.getRoot(), "alpha", 0);
        TestHomes.write(new File(home, "app.txt"), "old");
        // Any file under update makes an update available for alpha.
        TestHomes.write(new File(home, "update/app.txt"), "new");
        EpbHelperController controller = EpbHelperController.getInstance();
        controller.setHomesPath(homes.getRoot().getPath());
        controller.start();

        NotificationPanel panel = TestDesktop.waitForShown(NotificationPanel.class);
        assertEquals("alpha", panel.homeNameLabel.getText());
        assertEquals("Update is available", panel.descriptionLabel.getText());
        assertEquals("Update Now", panel.updateButton.getText());
        assertEquals("Wait And Dismiss", panel.dismissButton.getText());
        // Updating opens a dialog, which press does not wait for. closeDialog then reads and
        // closes it.
        TestDesktop.press(panel.updateButton);
        assertEquals("alpha Updated", TestDesktop.closeDialog());
        TestDesktop.waitUntilClosed(panel);
        // The update's copy replaced the old file, and the update folder was deleted.
        assertEquals("new", TestHomes.read(new File(home, "app.txt")));
        assertFalse(new File(home, "update").exists());
    }
}
