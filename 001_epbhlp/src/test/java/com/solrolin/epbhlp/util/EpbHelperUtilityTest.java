package com.solrolin.epbhlp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrolin.epbhlp.TestDesktop;
import com.solrolin.epbhlp.TestHomes;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The build puts stubs/ first on PATH, so REG is the stand-in, which reads the registry file that
 * EPBHLP_REGISTRY names.
 */
public class EpbHelperUtilityTest {

    @Test
    public void startupFolderIsTheCommonStartupValue() throws Exception {
        // EPBHLP_REGISTRY must be set in the environment.
        File registry = new File(System.getenv("EPBHLP_REGISTRY"));
        String startup = "C:\\ProgramData\\Microsoft\\Windows\\Start Menu\\Programs\\StartUp";
        // One line per value: key, value name and data, separated by tabs.
        TestHomes.write(registry, "HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\t"
                + "Common Startup\t" + startup + "\n");
        assertEquals(startup, EpbHelperUtility.getStartupFolderPath());

        TestHomes.write(registry, "HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\t"
                + "Common Programs\tC:\\ProgramData\\Microsoft\\Windows\\Start Menu\\Programs\n");
        // Without a Common Startup value, the path is null.
        assertNull(EpbHelperUtility.getStartupFolderPath());
    }

    /**
     * 20 px over a 1500 ms fade is less than a pixel a tick; the window still slides in, holds and
     * slides out.
     */
    @Test
    public void aShortWindowStillSlidesInAndOut() throws Exception {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(200, 20));
        // A 200 by 20 panel, so the slide covers only 20 px.
        EpbHelperUtility.showNotificationWindowFor(panel, 1500, 1);
        // The window must close on its own within 30 s.
        TestDesktop.waitUntilClosed(panel);
    }
}
