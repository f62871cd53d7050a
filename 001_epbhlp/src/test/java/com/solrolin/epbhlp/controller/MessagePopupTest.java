package com.solrolin.epbhlp.controller;

import static org.junit.Assert.assertEquals;

import com.solrolin.epbhlp.TestDesktop;
import com.solrolin.epbhlp.TestHomes;
import com.solrolin.epbhlp.view.MessagePanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessagePopupTest {

    @Rule
    public TemporaryFolder homes = new TemporaryFolder();

    /**
     * The first home's newest message is empty, so the window shows the second home's.
     */
    @Test
    public void theFirstCycleShowsTheNewestMessageAndOkClosesIt() throws Exception {
        TestHomes.home(homes.getRoot(), "epbhlp_test_a", 0);
        TestHomes.home(homes.getRoot(), "epbhlp_test_b", 0);
        try {
            // Row 2, the empty message, is the newest. Reading it also marks row 1 shown.
            TestHomes.database("epbhlp_test_a", "EPB", "hidden by the empty one", "");
            TestHomes.database("epbhlp_test_b", "EPB", "Hello");
            // The controller is a single shared instance, pointed here at this test's homes.
            EpbHelperController controller = EpbHelperController.getInstance();
            controller.setHomesPath(homes.getRoot().getPath());
            controller.start();

            MessagePanel panel = TestDesktop.waitForShown(MessagePanel.class);
            assertEquals("epbhlp_test_b", panel.homeNameLabel.getText());
            assertEquals("Hello", panel.messageLabel.getText());
            assertEquals("Home", panel.homeLabel.getText());
            assertEquals("OK", panel.okButton.getText());
            // press returns at once; waitUntilClosed then polls for up to 30 s.
            TestDesktop.press(panel.okButton);
            TestDesktop.waitUntilClosed(panel);
        } finally {
            // Dropped in finally, so a failed assertion leaves no database behind.
            TestHomes.dropDatabase("epbhlp_test_a");
            TestHomes.dropDatabase("epbhlp_test_b");
        }
    }
}
