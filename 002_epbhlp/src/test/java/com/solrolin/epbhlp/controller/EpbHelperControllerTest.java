package com.solrolin.epbhlp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrolin.epbhlp.TestDesktop;
import com.solrolin.epbhlp.TestHomes;
import com.solrolin.epbhlp.model.EpbHelperModel;
import com.solrolin.epbhlp.view.NotificationPanel;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpbHelperControllerTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();

    @Test
    public void waitAndDismissClosesTheUpdateWindowAndLeavesTheUpdate() throws Exception {
        File home = TestHomes.home(homes.getRoot(), "alpha", 0);
        TestHomes.write(new File(home, "update/app.txt"), "new");
        EpbHelperController controller = EpbHelperController.getInstance();
        controller.setHomesPath(homes.getRoot().getPath());
        controller.start();

        NotificationPanel panel = TestDesktop.waitForShown(NotificationPanel.class);
        assertEquals("alpha", panel.homeNameLabel.getText());
        // Wait And Dismiss must close the window without applying the update.
        TestDesktop.press(panel.dismissButton);
        TestDesktop.waitUntilClosed(panel);
        // The update folder is still there, so the update stays available.
        assertTrue(EpbHelperModel.getInstance().isUpdateAvailable("alpha"));
    }
}
