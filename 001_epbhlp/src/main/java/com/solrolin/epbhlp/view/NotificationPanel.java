/*
 * A panel announcing that an update is available for a home, with "update now" and "wait and
 * dismiss" buttons. The constructor builds the components, swaps their fonts for an enlarged bold
 * one, sets the home name and localises four texts from the "epbhlp" resource bundle. No action
 * listener is added to either button here, so clicking them does nothing unless outside code adds
 * one through the public fields.
 */
package com.solrolin.epbhlp.view;

import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

public class NotificationPanel extends GradientPanel {

    /**
     * Creates new form Notification
     */
    public NotificationPanel(String homeName) {
        // initComponents must run first, because it creates the labels and buttons that the
        // following lines change.
        initComponents();
        
        //change font size of labels
        Font fontWithThreeSizeBigger = dualLabel1.getFont().deriveFont(Font.BOLD, dualLabel1.getFont().getSize() + 3);
        // initComponents gave these six components 14-point bold SansSerif, and this replaces it
        // with dualLabel1's default font, made bold and three points larger. A 12-point default
        // gives 15 points, so the explicit 14 never shows.
        descriptionLabel.setFont(fontWithThreeSizeBigger);
        homeLabel.setFont(fontWithThreeSizeBigger);
        colonLabel.setFont(fontWithThreeSizeBigger);
        homeNameLabel.setFont(fontWithThreeSizeBigger);
        updateButton.setFont(fontWithThreeSizeBigger);
        dismissButton.setFont(fontWithThreeSizeBigger);
        
        //internationalisation
        
        homeNameLabel.setText(homeName);
        
        try {
                    String language;
                    String country;
                    
                    //get language and country from current system
                    country = System.getProperty("user.country");
                    language = System.getProperty("user.language");                    
                    
                    // The locale is built from the user.language and user.country properties, and
                    // ResourceBundle falls back to less specific bundles when no exact match
                    // exists.
                    Locale locale = new Locale(language,country);
                    ResourceBundle labels = ResourceBundle.getBundle("epbhlp", locale);
                    
                    //internationalisation of labels
                    homeLabel.setText(labels.getString("HOME"));
                    descriptionLabel.setText(labels.getString("UPDATE_IS_AVAILABLE"));
                    updateButton.setText(labels.getString("UPDATE_NOW"));
                    dismissButton.setText(labels.getString("WAIT_AND_DISMISS"));

        } catch (Throwable t) {                      

                    // Failures are only printed, so the panel is still built with whatever texts
                    // were set before the failure.
                    t.printStackTrace();
        }
        
    }

    /**
     * Creates the components with English default texts and 14-point fonts, loads the update icon
     * from the classpath, and arranges everything with GroupLayout.
     */
    private void initComponents() {

        dualLabel1 = new javax.swing.JLabel();
        homeLabel = new javax.swing.JLabel();
        colonLabel = new javax.swing.JLabel();
        homeNameLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        updateButton = new javax.swing.JButton();
        dismissButton = new javax.swing.JButton();
        dualLabel2 = new javax.swing.JLabel();

        setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));

        homeLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        homeLabel.setText("Home");

        colonLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        colonLabel.setText(":");

        homeNameLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        homeNameLabel.setText("HomeName");

        descriptionLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        descriptionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The icon path starts at the classpath root, so the image has to be packaged under that
        // resource path next to the compiled classes.
        descriptionLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/epbhlp/resources/update.png")));
        descriptionLabel.setText("Update is available");

        updateButton.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        updateButton.setText("Update Now");
        updateButton.setFocusPainted(false);
        updateButton.setFocusable(false);
        updateButton.setOpaque(false);

        dismissButton.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
        dismissButton.setText("Wait And Dismiss");
        dismissButton.setFocusPainted(false);
        dismissButton.setFocusable(false);
        dismissButton.setOpaque(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // dualLabel1 and dualLabel2 span the full width (preferred 244). Inside container gaps,
        // the home row, the description and both buttons share one column of preferred width 224,
        // and the home row ends in a gap that stretches up to 89.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dualLabel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
            .addComponent(dualLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(homeLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(colonLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(homeNameLabel)
                        .addGap(0, 89, Short.MAX_VALUE))
                    .addComponent(descriptionLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                    .addComponent(updateButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                    .addComponent(dismissButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom: dualLabel1, the centred home row, the description (preferred height 38,
        // free to grow), the update button, an unrelated-sized gap, the dismiss button and
        // dualLabel2, with 18-pixel gaps around the middle rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dualLabel1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(homeNameLabel)
                    .addComponent(colonLabel)
                    .addComponent(homeLabel))
                .addGap(18, 18, 18)
                .addComponent(descriptionLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(updateButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dismissButton)
                .addGap(18, 18, 18)
                .addComponent(dualLabel2))
        );
    }

    /**
     * Public so that outside code can reach the buttons to attach their actions and can change any
     * label after construction.
     */
    public javax.swing.JLabel colonLabel;
    public javax.swing.JLabel descriptionLabel;
    public javax.swing.JButton dismissButton;
    public javax.swing.JLabel dualLabel1;
    public javax.swing.JLabel dualLabel2;
    public javax.swing.JLabel homeLabel;
    public javax.swing.JLabel homeNameLabel;
    public javax.swing.JButton updateButton;
}
