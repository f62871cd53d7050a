package com.solrolin.epbhlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the helper as the README starts it and works its windows on the display that .ci/run
 * starts, with its tray.
 */
public class TestDesktop {

    /**
     * The limit for every wait and poll below.
     */
    private static final long WAIT_MILLIS = 30000;

    /**
     * Starts the program of this module's class path on the homes folder, checks the folder that it
     * prints and waits for its tray icon. A helper that ends before, as when another instance holds
     * the guard, fails with what it printed.
     */
    public static Process startHelper(File homes) throws Exception {
        Process process = start(homes);
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine blocks until the helper prints its first line, which must name the homes
        // folder.
        assertEquals("homesPath: " + homes.getPath(), output.readLine());
        try {
            waitForWindow("JavaEmbeddedFrame");
        } catch (AssertionError noIcon) {
            // Fails with the helper's next output line when it has already ended; otherwise the
            // missing icon is reported.
            assertTrue("the helper ended: " + output.readLine(), process.isAlive());
            throw noIcon;
        }
        return process;
    }

    public static void assertSecondStartRefused(File homes) throws Exception {
        Process second = start(homes);
        // A start still running after the wait is destroyed before failing, so it doesn't outlive
        // the test.
        if (!second.waitFor(WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
            second.destroy();
            fail("second start still runs");
        }
        String output = readAll(second.getInputStream());
        assertEquals(output, 1, second.exitValue());
        assertTrue(output, output.contains("Instance Exists"));
    }

    /**
     * Opens the tray icon's menu with the right button and clicks its only item, Exit. The JDK's X11
     * toolkit names the icon's window JavaEmbeddedFrame and the menu's XPopupMenuPeer.
     */
    public static void exitFromTray(Process process) throws Exception {
        String icon = waitForWindow("JavaEmbeddedFrame");
        String menu = "";
        // Up to 10 right-clicks, 500 ms apart, so the menu gets about 5 s to show.
        for (int i = 0; i < 10 && menu.isEmpty(); i++) {
            xdotool("mousemove", "--window", icon, "8", "8", "click", "3");
            Thread.sleep(500);
            menu = xdotool("search", "--onlyvisible", "--name", "XPopupMenuPeer");
        }
        xdotool("mousemove", "--window", menu.split("\n")[0], "8", "8", "click", "1");
        // Exit must end the helper with code 0 within the wait.
        assertTrue(process.waitFor(WAIT_MILLIS, TimeUnit.MILLISECONDS));
        assertEquals(0, process.exitValue());
    }

    /**
     * The first component of that type in a window that is showing.
     */
    public static <T extends Component> T waitForShown(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            for (Window window : Window.getWindows()) {
                // Only showing windows count. find searches each one depth-first and gives its
                // first match.
                T found = window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        fail("No window shows a " + type.getSimpleName());
        return null;
    }

    /**
     * Clicks the button on the event thread without waiting, as a dialog that it opens would
     * block.
     */
    public static void press(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Reads the message of the dialog that shows and closes it as its OK button does.
     */
    public static String closeDialog() throws Exception {
        final JOptionPane pane = waitForShown(JOptionPane.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Setting the value on the event thread closes the dialog, as the OK button would.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        return String.valueOf(pane.getMessage());
    }

    public static void waitUntilClosed(Component component) throws InterruptedException {
        Window window = SwingUtilities.getWindowAncestor(component);
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        // A window stops being displayable once it is disposed.
        while (window.isDisplayable() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("window still open", !window.isDisplayable());
    }

    private static <T extends Component> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Process start(File homes) throws IOException {
        // Starts the same Java runtime and class path that run the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.solrolin.epbhlp.EpbHelper", homes.getPath()).redirectErrorStream(true).start();
    }

    private static String waitForWindow(String name) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        String found = "";
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            found = xdotool("search", "--onlyvisible", "--name", name);
        }
        assertTrue("no window " + name, !found.isEmpty());
        // xdotool prints one window id per line; only the first is used.
        return found.split("\n")[0];
    }

    private static String xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).start();
        // Output is read before waitFor, so a full pipe can't stall xdotool.
        String output = readAll(process.getInputStream()).trim();
        process.waitFor();
        return output;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
