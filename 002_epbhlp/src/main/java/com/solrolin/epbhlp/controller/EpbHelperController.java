/*
 * Runs the background loop that tells the user about new messages and available updates for the
 * homes under one directory, through notification windows and a tray icon. A single controller
 * thread, taken from getInstance and given its homes path before start, first installs the tray
 * icon. Every five minutes it then has the shared model refresh the homes, and it shows at most
 * one message notice and one update notice per pass. The tray's Exit item sets exitScheduled and
 * interrupts the thread. The loop ends on that flag or on the interrupt, and the tray icon is
 * removed in every case.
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

    /**
     * Creates the controller on the first call and returns that same object afterwards; because it
     * is a Thread, start can succeed on it only once.
     */
    public static EpbHelperController getInstance() {
        try {
            if (INSTANCE == null) {
                INSTANCE = new EpbHelperController();
            }
            return INSTANCE;
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
            return null;
        }
    }

    @Override
    public void run() {
        try {
            installTrayIcon();

            while (true) {
                //Check update of message
                final EpbHelperModel epbHelperModel = EpbHelperModel.getInstance();
                // Each check is skipped on passes where the model reports it is updating, and the
                // homes are refreshed from homesPath before each check, so a home added between
                // the two checks is seen by the second.
                if (!epbHelperModel.isUpdating()) {
                    epbHelperModel.refreshHomes(homesPath);
                    List<EpbHome> epbHomes = epbHelperModel.getEpbHomes();
                    for (EpbHome epbHome : epbHomes) {
                        String message = epbHelperModel.getLatestMessage(epbHome.getHomeName());
                        if (message != null && message.length() != 0) {
                            final MessagePanel messagePanel = new MessagePanel(epbHome.getHomeName(), message);
                            EpbHelperUtility.showNotificationWindowFor(messagePanel, 2000, -1);
                            // Only the first home with a non-empty message gets a window in this
                            // pass; the homes after it are not asked for a message until a later
                            // pass.
                            break;
                        }
                    }
                }

                //Check update of EPB installation
                if (!epbHelperModel.isUpdating()) {
                    epbHelperModel.refreshHomes(homesPath);
                    List<EpbHome> epbHomes = epbHelperModel.getEpbHomes();
                    // The loop variable is final so the listeners below can capture it; each
                    // listener acts on the home its own notice was created for.
                    for (final EpbHome epbHome : epbHomes) {
                        boolean isUpdateAvailable = epbHelperModel.isUpdateAvailable(epbHome.getHomeName());
                        if (isUpdateAvailable) {
                            final NotificationPanel notificationPanel = new NotificationPanel(epbHome.getHomeName());
                            notificationPanel.updateButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Disabling the button first keeps a second click from
                                    // starting another update for the same home while updateHome
                                    // runs inside this listener.
                                    notificationPanel.updateButton.setEnabled(false);
                                    boolean updateResult = epbHelperModel.updateHome(epbHome.getHomeName());
                                    if (updateResult) {
                                        JOptionPane.showMessageDialog(null, epbHome.getHomeName() + " Updated", "", JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(null, "Failed to update " + epbHome.getHomeName(), "", JOptionPane.ERROR_MESSAGE);
                                    }
                                    // The panel's enclosing window is found by walking up its
                                    // parents to the first Window, which is disposed once the
                                    // result dialog has been closed; if there is no Window
                                    // ancestor, nothing is closed.
                                    for (Container container = notificationPanel.getParent(); container != null; container = container.getParent()) {
                                        if (container instanceof Window) {
                                            ((Window) container).dispose();
                                            break;
                                        }
                                    }
                                }
                            });
                            notificationPanel.dismissButton.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    for (Container container = notificationPanel.getParent(); container != null; container = container.getParent()) {
                                        if (container instanceof Window) {
                                            ((Window) container).dispose();
                                            break;
                                        }
                                    }
                                }
                            });
                            EpbHelperUtility.showNotificationWindowFor(notificationPanel, 2000, -1);
                            // As with messages, at most one update notice is shown per pass, for
                            // the first home that reports an update.
                            break;
                        }
                    }
                }

                // The flag is read only here, once per pass; an exit requested during the sleep
                // instead ends the loop through the InterruptedException branch below.
                if (exitScheduled) {
                    break;
                }

                Thread.sleep(SLEEP_IN_MILLIS);
            }
        } catch (Throwable throwable) {
            // An interrupt without exitScheduled set, or any other error, is logged; in both cases
            // the loop is not restarted, and the thread ends after removing the tray icon.
            if (throwable instanceof InterruptedException && exitScheduled) {
                System.out.println("exiting");
            } else {
                Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
            }
        } finally {
            uninstallTrayIcon();
        }
    }

    private void installTrayIcon() {
        try {
            // Without system tray support there is no icon and no Exit item, so the loop keeps
            // running until the process is ended some other way.
            if (SystemTray.isSupported()) {
                SystemTray systemTray = SystemTray.getSystemTray();
                ImageIcon imageIcon = new ImageIcon(EpbHelper.class.getResource("/com/solrolin/epbhlp/resources/icon.png"));
                Image image = imageIcon.getImage();
                PopupMenu popupMenu = new PopupMenu();
                MenuItem menuItem = new MenuItem("Exit");
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The flag is set before the interrupt so that the catch in run treats the
                        // interrupt as a requested exit; System.exit then also runs EpbHelper's
                        // shutdown hook, which releases the instance lock.
                        exitScheduled = true;
                        EpbHelperController.this.interrupt();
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
                // TRAY_ICON is still null if installation failed or was skipped, and
                // SystemTray.remove then does nothing.
                systemTray.remove(TRAY_ICON);
            }
        } catch (Throwable throwable) {
            Logger.getLogger(EpbHelperController.class.getName()).log(Level.SEVERE, null, throwable);
        }
    }

    private EpbHelperController() {
    }
    private static EpbHelperController INSTANCE = null;
    private static TrayIcon TRAY_ICON;
    /**
     * Must be set before start, since every pass hands it to refreshHomes.
     */
    private String homesPath;
    private boolean exitScheduled = false;
    private static final int SLEEP_IN_MILLIS = 300000;//5 minutes

    public String getHomesPath() {
        return homesPath;
    }

    public void setHomesPath(String homesPath) {
        this.homesPath = homesPath;
    }
}
