/*
 * Starts the helper once per homes directory. The directory comes from the first command-line
 * argument or from the working directory, and an exclusive lock on a file there decides whether
 * another instance is already running. Once the lock is held, the system look and feel is applied
 * and a shutdown hook is registered to release the lock, close its channel and delete the file.
 * The controller thread is then started with the same directory path.
 */
package com.solrolin.epbhlp;

import com.solrolin.epbhlp.controller.EpbHelperController;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class EpbHelper {

    private static final String LOCK_FILE_NAME = "HELPER_LOCK";
    /**
     * Set once by checkSingleInstance; releaseResource matches its argument against these fields
     * by identity, so the hook must pass these exact objects.
     */
    private static File FILE;
    private static FileChannel FILE_CHANNEL;
    private static FileLock FILE_LOCK;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            String homesPath = getHomesPath(args);
            File homesDir = new File(homesPath);
            boolean checkSingleInstanceResult = checkSingleInstance(homesDir);
            // False also covers any error while opening or locking the file, such as an unwritable
            // directory, so that failure is reported as an existing instance and exits with status
            // 1.
            if (!checkSingleInstanceResult) {
                System.out.println("Instance Exists");
                System.exit(1);
                return;
            }

            setupLookAndFeel();
            // Registered only after the lock is held, so an instance that lost the check never
            // deletes a file that another instance has locked.
            Runtime.getRuntime().addShutdownHook(new ShutdownHook());

            EpbHelperController epbHelperController = EpbHelperController.getInstance();
            epbHelperController.setHomesPath(homesPath);
            epbHelperController.start();
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    private static boolean checkSingleInstance(File dir) {
        try {
            // An existing file is locked as it is: deleting it first would let a second instance
            // lock a new file of the same name where the system allows deleting an open file.
            FILE = new File(dir, LOCK_FILE_NAME);
            RandomAccessFile raf = new RandomAccessFile(FILE, "rw");
            FILE_CHANNEL = raf.getChannel();
            // tryLock returns null at once when another process holds the lock; a lock already
            // held inside this JVM raises an exception instead, which the catch also turns into
            // false.
            FILE_LOCK = FILE_CHANNEL.tryLock();
            if (FILE_LOCK != null) {
                return true;

            }
            return false;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
            return false;
        }
    }

    /**
     * Dispatches on identity with the static fields rather than on type, so only those three
     * objects are accepted; any other non-null object is logged as an error and nothing is
     * released.
     */
    private static void releaseResource(Object resource) {
        try {
            if (resource == null) {
                return;
            }
            if (resource == FILE_LOCK) {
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

    private static class ShutdownHook extends Thread {

        @Override
        public void run() {
            // Order matters: the lock is released while its channel is still open, and the file is
            // deleted only after the channel is closed.
            releaseResource(FILE_LOCK);
            releaseResource(FILE_CHANNEL);
            releaseResource(FILE);
        }
    }

    private static void setupLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    private static String getHomesPath(String[] args) {
        try {
            // With no argument the JVM's working directory becomes the homes path; otherwise only
            // the first argument is used and any others are ignored.
            if (args == null || args.length == 0) {
                String homesPath = System.getProperty("user.dir");
                System.out.println("homesPath: " + homesPath);
                return homesPath;
            } else {
                String homesPath = args[0];
                System.out.println("homesPath: " + homesPath);
                return homesPath;
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelper.class.getName()).log(Level.SEVERE, null, throwable);
            return System.getProperty("user.dir");
        }
    }
}
