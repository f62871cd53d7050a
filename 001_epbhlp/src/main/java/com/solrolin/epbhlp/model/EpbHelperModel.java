package com.solrolin.epbhlp.model;

import com.solrolin.epbhlp.bean.EpbHome;
import com.solrolin.epbhlp.util.Connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The homes under the homes directory, the newest message in each home's database, and the update
 * that waits in each home's "update" folder.
 */
public class EpbHelperModel {

    /**
     * Set once by the first getInstance call; there is no lock, so two threads racing on the first
     * call could each build one.
     */
    private static EpbHelperModel INSTANCE = null;
    private static final String HOME_PROPERTIES = "home.properties";
    private static final String UPDATE_DIR_NAME = "update";

    /**
     * Lazy singleton without synchronization, like the controller's.
     */
    public static EpbHelperModel getInstance() {
        try {
            if (INSTANCE == null) {
                INSTANCE = new EpbHelperModel();
            }
            return INSTANCE;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperModel.class.getName()).log(Level.SEVERE, null, throwable);
        }
        // Only reached when the constructor throws, so callers then get null.
        return null;
    }
    /**
     * Replaced as a whole by refreshHomes, so a list handed out is never changed.
     */
    private volatile List<EpbHome> epbHomes = new ArrayList<EpbHome>();
    /**
     * Set by updateHome on the event thread and read by the controller thread.
     */
    private volatile boolean updating = false;

    private EpbHelperModel() {
    }

    /**
     * A home is each sub-folder that holds home.properties, named after its folder, its dbType read
     * from that file. Homes are kept in the order of their names.
     */
    public void refreshHomes(String homesPath) {
        // Filled locally and assigned at the end, so a reader of epbHomes never sees a half-built
        // list.
        List<EpbHome> homes = new ArrayList<EpbHome>();
        try {
            // listFiles gives null when the path is no readable folder, which leaves the list
            // empty.
            File[] dirs = new File(homesPath).listFiles();
            if (dirs != null) {
                // Files compare by path, and all share one parent, so this puts the homes in
                // folder-name order.
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    File propertiesFile = new File(dir, HOME_PROPERTIES);
                    // Plain files, such as HELPER_LOCK, and folders without home.properties are no
                    // homes.
                    if (!propertiesFile.isFile()) {
                        continue;
                    }
                    Properties properties = new Properties();
                    InputStream in = new FileInputStream(propertiesFile);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                    EpbHome epbHome = new EpbHome();
                    epbHome.setHomeName(dir.getName());
                    epbHome.setHomePath(dir.getPath());
                    // A missing dbType gives 0. A value that is no number throws, which ends the
                    // scan but keeps the homes read before it.
                    epbHome.setDbType(Integer.parseInt(properties.getProperty("dbType", "0").trim()));
                    homes.add(epbHome);
                }
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperModel.class.getName()).log(Level.SEVERE, null, throwable);
        }
        // Assigned after a failure too, replacing the old list with what was read.
        epbHomes = homes;
    }

    public List<EpbHome> getEpbHomes() {
        return epbHomes;
    }

    /**
     * Returns the newest message not yet shown, and marks it and every older one shown. Null when
     * there is no such home, no connection, nothing new, or a failure, which is rolled back.
     */
    public String getLatestMessage(String homeName) {
        EpbHome epbHome = findHome(homeName);
        if (epbHome == null) {
            return null;
        }
        Connection conn = Connector.getConnection(epbHome);
        if (conn == null) {
            return null;
        }
        PreparedStatement select = null;
        ResultSet rs = null;
        PreparedStatement update = null;
        try {
            // The select and the update run as one transaction, committed or rolled back together.
            conn.setAutoCommit(false);
            select = conn.prepareStatement("SELECT ID, MESSAGE FROM EPB_MESSAGE WHERE SHOWN = 0 ORDER BY ID DESC");
            // The query is ordered by descending ID, so this one row is the newest unshown
            // message.
            select.setMaxRows(1);
            rs = select.executeQuery();
            String message = null;
            if (rs.next()) {
                message = rs.getString("MESSAGE");
                // Marks older unshown rows as well, so they never come later. For example, with
                // rows 1 and 2 unshown, the message of 2 is returned and both are marked.
                update = conn.prepareStatement("UPDATE EPB_MESSAGE SET SHOWN = 1 WHERE SHOWN = 0 AND ID <= ?");
                update.setInt(1, rs.getInt("ID"));
                update.executeUpdate();
            }
            // Commits also when nothing was found.
            Connector.commit(conn);
            return message;
        } catch (Throwable throwable) {
            Connector.rollback(conn);
            Logger.getLogger(EpbHelperModel.class.getName()).log(Level.SEVERE, null, throwable);
            return null;
        } finally {
            release(rs);
            release(select);
            release(update);
            release(conn);
        }
    }

    /**
     * True while the home's update folder holds files.
     */
    public boolean isUpdateAvailable(String homeName) {
        try {
            EpbHome epbHome = findHome(homeName);
            if (epbHome == null) {
                return false;
            }
            String[] names = new File(epbHome.getHomePath(), UPDATE_DIR_NAME).list();
            // No update folder gives null and an empty one gives length 0, so neither counts as an
            // update.
            return names != null && names.length > 0;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperModel.class.getName()).log(Level.SEVERE, null, throwable);
        }
        return false;
    }

    /**
     * Copies the update folder, sub-folders included, over the home's own files, then deletes it.
     * False for an unknown home, no update, or a failed copy, which leaves the update folder.
     */
    public boolean updateHome(String homeName) {
        // Cleared in finally, so isUpdating is false after every return or failure.
        updating = true;
        try {
            if (!isUpdateAvailable(homeName)) {
                return false;
            }
            File homeDir = new File(findHome(homeName).getHomePath());
            File updateDir = new File(homeDir, UPDATE_DIR_NAME);
            // Copy first, so a failed copy throws before the delete and the update folder stays.
            // Files copied before the failure keep their new content.
            copy(updateDir, homeDir);
            delete(updateDir);
            return true;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperModel.class.getName()).log(Level.SEVERE, null, throwable);
            return false;
        } finally {
            updating = false;
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    private EpbHome findHome(String homeName) {
        for (EpbHome epbHome : epbHomes) {
            if (epbHome.getHomeName().equals(homeName)) {
                return epbHome;
            }
        }
        return null;
    }

    /**
     * A folder where the source has a file, or a file where it has a folder, makes the copy fail.
     */
    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory()) {
                // A file in the target's place makes createDirectory throw.
                Files.createDirectory(target.toPath());
            }
            for (File file : source.listFiles()) {
                copy(file, new File(target, file.getName()));
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File file) throws IOException {
        // Null for a plain file. Children go first because Files.delete refuses a folder that is
        // not empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        Files.delete(file.toPath());
    }

    /**
     * Connector logs an error for null, so only what was opened is released.
     */
    private static void release(Object resource) {
        if (resource != null) {
            Connector.releaseResource(resource);
        }
    }
}
