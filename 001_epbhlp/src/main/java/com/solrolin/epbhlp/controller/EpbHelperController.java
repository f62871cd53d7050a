/*
 * Runs the helper's background loop as one lazily created thread. It installs a system tray icon,
 * then about every five minutes has EpbHelperModel rescan the homes directory. It shows a pop-up
 * for the first home with a pending message and another for the first home with an update
 * available. The update pop-up's buttons either run the update or close the pop-up. Choosing Exit
 * from the tray sets exitScheduled, interrupts the sleeping loop so it stops quietly, and then
 * exits the JVM. However the loop ends, the tray icon is removed.
 */
package com.solrolin.epbhlp.controller;

import com.solrolin.epbhlp.EpbHelper;
import com.solrolin.epbhlp.bean.EpbHome;
import com.solrolin.epbhlp.model.EpbHelperModel;
import com.solrolin.epbhlp.util.Connector;
import com.solrolin.epbhlp.util.EpbHelperUtility;
import com.solrolin.epbhlp.view.MessagePanel;
import com.solrolin.epbhlp.view.NotificationPanel;

import java.awt.Container;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class EpbHelperController extends Thread {

    private static EpbHelperController INSTANCE = null;
    private static TrayIcon TRAY_ICON = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards. If construction
     * throws, the error is logged and null is returned.
     */
    public static EpbHelperController getInstance() {
        try {
            if (INSTANCE == null) {
                INSTANCE = new EpbHelperController();
            }
            return INSTANCE;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
        }
        return null;
    }
    private String homesPath;
    /**
     * 5 * 60 * 1000 = 300000 ms, so a cycle starts about every five minutes plus the time the
     * checks take.
     */
    private static final int SLEEP_IN_MILLIS = 5 * 60 * 1000;
    /**
     * Written by the tray Exit handler on the event thread. The loop reads it after each cycle and
     * when its sleep is interrupted.
     */
    private boolean exitScheduled = false;

    private EpbHelperController() {
    }

    public String getHomesPath() {
        return homesPath;
    }

    public void setHomesPath(String homesPath) {
        this.homesPath = homesPath;
    }

    @Override
    public void run() {
        try {
            installTrayIcon();
            while (true) {
                try {
                    final EpbHelperModel epbHelperModel = EpbHelperModel.getInstance();

                    // check message
                    if (!epbHelperModel.isUpdating()) {
                        // Each check refreshes the home list again and is skipped while the model
                        // reports an update in progress.
                        epbHelperModel.refreshHomes(homesPath);
                        List<EpbHome> epbHomes = epbHelperModel.getEpbHomes();
                        for (final EpbHome epbHome : epbHomes) {
                            String message = epbHelperModel.getLatestMessage(epbHome.getHomeName());
                            if (message != null && message.length() > 0) {
                                final MessagePanel messagePanel = new MessagePanel(epbHome.getHomeName(), message);
                                EpbHelperUtility.showNotificationWindowFor(messagePanel, 1500, -1);
                                // Only the first home with a non-empty message gets a pop-up in a
                                // cycle; the rest are checked again in later cycles.
                                break;
                            }
                        }
                    }

                    // check update
                    if (!epbHelperModel.isUpdating()) {
                        epbHelperModel.refreshHomes(homesPath);
                        List<EpbHome> epbHomes = epbHelperModel.getEpbHomes();
                        for (final EpbHome epbHome : epbHomes) {
                            boolean isUpdateAvailable = epbHelperModel.isUpdateAvailable(epbHome.getHomeName());
                            if (isUpdateAvailable) {
                                final NotificationPanel notificationPanel = new NotificationPanel(epbHome.getHomeName());
                                notificationPanel.updateButton.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // The button is disabled before updateHome runs, so
                                        // further clicks cannot start a second update. It is not
                                        // re-enabled because the pop-up is closed afterwards.
                                        notificationPanel.updateButton.setEnabled(false);
                                        boolean updateResult = epbHelperModel.updateHome(epbHome.getHomeName());
                                        if (updateResult) {
                                            JOptionPane.showMessageDialog(null, epbHome.getHomeName() + " Updated", "", JOptionPane.INFORMATION_MESSAGE);
                                        } else {
                                            JOptionPane.showMessageDialog(null, "Failed to update " + epbHome.getHomeName(), "", JOptionPane.ERROR_MESSAGE);
                                        }
                                        // Walks up the parent chain to the nearest Window holding
                                        // the panel and disposes it. If the panel has no Window
                                        // ancestor, nothing is closed.
                                        Container ancestor = notificationPanel.getParent();
                                        while (ancestor != null) {
                                            if (ancestor instanceof Window) {
                                                Window ancestorWindow = (Window) ancestor;
                                                ancestorWindow.dispose();
                                                break;
                                            } else {
                                                ancestor = ancestor.getParent();
                                            }
                                        }
                                    }
                                });
                                notificationPanel.dismissButton.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // Same walk as the update button, closing the pop-up
                                        // without updating.
                                        Container ancestor = notificationPanel.getParent();
                                        while (ancestor != null) {
                                            if (ancestor instanceof Window) {
                                                Window ancestorWindow = (Window) ancestor;
                                                ancestorWindow.dispose();
                                                break;
                                            } else {
                                                ancestor = ancestor.getParent();
                                            }
                                        }
                                    }
                                });
                                EpbHelperUtility.showNotificationWindowFor(notificationPanel, 1500, -1);
                                // At most one update pop-up is shown per cycle, for the first home
                                // that reports an update.
                                break;
                            }
                        }
                    }

                    // Checked before sleeping, so an Exit chosen while the checks were running
                    // ends the loop without another five-minute wait.
                    if (exitScheduled) {
                        return;
                    }

                    Thread.sleep(SLEEP_IN_MILLIS);
                } catch (Throwable throwable) {
                    // An interrupt caused by Exit ends the loop with only a console line. Any
                    // other throwable, including an interrupt from elsewhere, is logged and also
                    // ends the loop, so one failed cycle stops all further polling.
                    if (throwable instanceof InterruptedException) {
                        if (exitScheduled) {
                            System.out.println("exiting");
                            break;
                        }
                    }
                    Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
                    break;
                }
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
        } finally {
            // Runs on every way out of the loop: return, break or error.
            uninstallTrayIcon();
        }
    }

    private void installTrayIcon() {
        try {

            // Without tray support, no icon or Exit menu is installed and TRAY_ICON stays null,
            // but the loop still runs.
            if (SystemTray.isSupported()) {
                SystemTray systemTray = SystemTray.getSystemTray();
                ImageIcon imageIcon = new ImageIcon(EpbHelper.class.getResource("/com/solrolin/epbhlp/resources/icon.png"));
                Image image = imageIcon.getImage();
                PopupMenu popupMenu = new PopupMenu();
                MenuItem menuItem = new MenuItem("Exit");
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The flag is set before the interrupt so the loop's catch sees it and
                        // exits quietly. System.exit then runs the shutdown hooks, including the
                        // one registered at startup that releases the instance lock.
                        exitScheduled = true;
                        interrupt();
                        Connector.shutdown();
                        System.exit(0);
                    }
                });
                popupMenu.add(menuItem);
                TRAY_ICON = new TrayIcon(image, "Enterprise Browser", popupMenu);
                systemTray.add(TRAY_ICON);
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    private void uninstallTrayIcon() {
        try {
            if (SystemTray.isSupported()) {
                SystemTray systemTray = SystemTray.getSystemTray();
                // Errors from removal are only logged, so they do not escape the finally block in
                // run.
                systemTray.remove(TRAY_ICON);
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

}
