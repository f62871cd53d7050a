package com.solrolin.epbhlp.util;

import com.solrolin.epbhlp.EpbHelper;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Desktop helpers: finding the Windows common startup folder and showing a sliding notification
 * window.
 */
public class EpbHelperUtility {

    /**
     * Only meaningful on Windows. Returns null when REG QUERY fails or its output has no REG_SZ
     * token.
     */
    public static String getStartupFolderPath() {
        BufferedReader input = null;
        try {
            //use REG QUERY to obtain HKEY_LOCAL_MACHINE\Software\Microsoft\Windows\CurrentVersion\Explorer\Shell Folders\Common Startup from Windows Registry
            String REGQUERY_UTIL = "REG QUERY ";
            String REGSTR_TOKEN = "REG_SZ";
            String STARTUP_PATH_KEY = "\"HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v \"Common Startup\"";
            String cmd = REGQUERY_UTIL + STARTUP_PATH_KEY;
            Process pProcess = Runtime.getRuntime().exec(cmd);

            //retrieve the result from the command REG QUERY and Parse the standard output from running command above
            //try to find REG_SZ and then substring the rest.
            input = new BufferedReader(new InputStreamReader(pProcess.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String str;
            String result = null;
            // Output lines are joined without separators, so everything after the first REG_SZ,
            // trimmed, is taken as the path.
            while ((str = input.readLine()) != null) {
                sb.append(str);
            }
            result = sb.toString();

            //return output from REG QUERY if found
            int index = result.indexOf(REGSTR_TOKEN);
            if (index != -1) {
                String startupPath = result.substring(index + REGSTR_TOKEN.length()).trim();
                return startupPath;
            }
        } catch (Throwable t) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, t);
        } finally {
            close(input);
        }
        return null;
    }

    /**
     * Slides the panel up from below the bottom-right corner, holds it, then slides it back down
     * on a separate thread. If a window is already open the call returns without doing anything.
     * windowShown turns true at the call, so a second call before the window opens shows nothing.
     */
    public static synchronized void showNotificationWindowFor(
            final JPanel contentPanel,
            final int fadeTimeInMillis,
            final int hoverTimeInMillis) {

        if (windowShown) {
            return;
        }
        windowShown = true;

        final int PADDING_RIGHT = 2;
        final int PADDING_BOTTOM = 2;

        Rectangle desktopRectangle = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        final int desktopX = desktopRectangle.x;
        final int desktopY = desktopRectangle.y;
        final int desktopWidth = desktopRectangle.width;
        final int desktopHeight = desktopRectangle.height;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int screenWidth = screenSize.width;
        final int screenHeight = screenSize.height;

        final JWindow window = new JWindow();
        window.getContentPane().add(contentPanel);
        window.setAlwaysOnTop(true);
        window.pack();
        final int windowWidth = window.getSize().width;
        final int windowHeight = window.getSize().height;

        //start just below the bottom edge, aligned to the right
        if ((desktopX == 0) && (desktopWidth < screenWidth)) {
            window.setLocation(desktopWidth - windowWidth - PADDING_RIGHT, screenHeight);
        } else {
            window.setLocation(screenWidth - windowWidth - PADDING_RIGHT, screenHeight);
        }

        // Each tick moves windowHeight / (fadeTimeInMillis / 25) pixels, at least 1. Fade 500 and
        // height 200 give 20 ticks of 10 px. fadeTimeInMillis must be at least 25, or the divisor
        // is zero.
        final int fadeSleepInMillis = 25;
        final int fadeStepInPixels = Math.max(1, windowHeight / (fadeTimeInMillis / fadeSleepInMillis));

        Thread t = new Thread(new Runnable() {

            public void run() {
                try {

                    // windowShown is already set at the call; the closed event after dispose
                    // clears it again.
                    window.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosed(WindowEvent e) {
                            windowShown = false;
                        }
                    });
                    window.setVisible(true);

                    //fade in
                    while (true) {
                        Thread.sleep(fadeSleepInMillis);
                        // When the desktop is top-anchored and shorter than the screen, the slide
                        // stops above the reserved bottom area rather than at the screen edge.
                        if ((desktopY == 0) && (desktopHeight < screenHeight)) {
                            int newY = Math.max(desktopHeight - windowHeight - PADDING_BOTTOM, window.getLocation().y - fadeStepInPixels);
                            window.setLocation(window.getLocation().x, newY);
                            if (newY <= desktopHeight - windowHeight - PADDING_BOTTOM) {
                                break;
                            }
                        } else {
                            int newY = Math.max(screenHeight - windowHeight - PADDING_BOTTOM, window.getLocation().y - fadeStepInPixels);
                            window.setLocation(window.getLocation().x, newY);
                            if (newY <= screenHeight - windowHeight - PADDING_BOTTOM) {
                                break;
                            }
                        }
                    }

                    //hover
                    if (hoverTimeInMillis > 0) {
                        long now = System.currentTimeMillis();
                        long hoverTargetTime = now + hoverTimeInMillis;
                        int hoverSleepInterval = 1000;
                        // Elapsed time is counted by adding the interval rather than reading the
                        // clock, so hover rounds up to whole seconds. For example, 2500 gives
                        // three sleeps, about 3000 ms.
                        do {
                            Thread.sleep(hoverSleepInterval);
                            now += hoverSleepInterval;
                        } while (now < hoverTargetTime);

                        //fade out
                        while (true) {
                            Thread.sleep(fadeSleepInMillis);
                            // The slide-out ignores desktop bounds and ends once the window's top
                            // reaches the screen's bottom.
                            int newY = Math.min(screenHeight, window.getLocation().y + fadeStepInPixels);
                            window.setLocation(window.getLocation().x, newY);
                            if (newY >= screenHeight) {
                                break;
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (hoverTimeInMillis > 0) {
                        window.dispose();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Accepts null. An IOException on close is logged, not thrown.
     */
    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ex) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private static volatile boolean windowShown = false;
}
