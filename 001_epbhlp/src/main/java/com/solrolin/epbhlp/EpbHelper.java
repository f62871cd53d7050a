/*
 * Starts the helper as a single instance. It takes the homes directory from the first argument or
 * the working directory, claims a per-machine guard, sets the native look and feel on Windows,
 * registers a shutdown hook and starts the controller thread. On Windows the guard is an exclusive
 * lock on a file in the homes directory, kept in three static fields that the shutdown hook
 * releases in turn. A second instance that cannot claim the guard prints a message and exits with
 * status 1.
 */
package com.solrolin.epbhlp;

import com.solrolin.epbhlp.controller.EpbHelperController;
import com.solrolin.epbhlp.util.OsUtl;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class EpbHelper {

    private final static String LOCK_FILE_NAME = "HELPER_LOCK";
    private static File FILE = null;
    private static FileChannel FILE_CHANNEL = null;
    private static FileLock FILE_LOCK = null;

    public static void main(String[] args) {

        try {

            String homesPath = getHomesPath(args);

            int osType = OsUtl.getOsType();
            // On Windows the guard is a file lock in the homes directory. Otherwise a listening
            // socket on port 5678 is the guard, so a second instance fails to bind and exits with
            // status 1.
            if (osType == OsUtl.OS_WINDOWS) {
                File homesDir = new File(homesPath);
                boolean checkSingleInstanceResult = checkSingleInstance(homesDir);
                if (!checkSingleInstanceResult) {
                    System.out.println("Instance Exists");
                    System.exit(1);
                    return;
                }
            } else {
                try {
                    ServerSocket serverSocket = new ServerSocket(5678);
                } catch (Exception exx) {
                    System.out.println("Instance Exists");
                    System.exit(1);
                    return;
                }
            }

            // This check reads os.name itself instead of the OsUtl result, so any OS name
            // containing WIN in any case gets the system look and feel.
            String osName = System.getProperty("os.name");
            if (osName != null && osName.toUpperCase().contains("WIN")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }

            Runtime.getRuntime().addShutdownHook(new ShutdownHook());

            // The homes path must be set before start, because the controller's thread reads it on
            // every polling cycle.
            EpbHelperController epbHelperController = EpbHelperController.getInstance();
            epbHelperController.setHomesPath(homesPath);
            epbHelperController.start();

        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    private static boolean checkSingleInstance(File dir) {
        try {

            // Any leftover lock file is deleted first. tryLock then returns null if another
            // process holds a lock on the file, and any exception also leads to false, so both
            // cases count as an existing instance.
            FILE = new File(dir, LOCK_FILE_NAME);
            if (FILE.exists()) {
                FILE.delete();
            }
            FILE_CHANNEL = new RandomAccessFile(FILE, "rw").getChannel();
            FILE_LOCK = FILE_CHANNEL.tryLock();
            if (FILE_LOCK != null) {
                return true;
            }

        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
        return false;
    }

    /**
     * Matches the argument by identity against the three static fields and releases that one. Null
     * returns at once, which covers the non-Windows path where the fields are never set. Errors,
     * including the unknown-type exception, are only logged.
     */
    private static void releaseResource(Object resource) {
        try {
            if (resource == null) {
                return;
            } else if (resource == FILE_LOCK) {
                FILE_LOCK.release();
            } else if (resource == FILE_CHANNEL) {
                FILE_CHANNEL.close();
            } else if (resource == FILE) {
                FILE.delete();
            } else {
                throw new RuntimeException("Undefined resource type: " + resource.getClass());
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    /**
     * A null or empty argument array falls back to the working directory; otherwise only the first
     * argument is used.
     */
    private static String getHomesPath(String[] args) {
        try {
            if (args == null || args.length == 0) {
                String homesPath = System.getProperty("user.dir");
                System.out.println("homesPath: " + homesPath);
                return homesPath;
            }
            String homesPath = args[0];
            System.out.println("homesPath: " + homesPath);
            return homesPath;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
        return System.getProperty("user.dir");
    }

    private static class ShutdownHook extends Thread {

        @Override
        public void run() {
            // The lock is released before its channel is closed, and the file is deleted last,
            // once it is no longer locked.
            releaseResource(FILE_LOCK);
            releaseResource(FILE_CHANNEL);
            releaseResource(FILE);
        }
    }

}
