/*
 * A panel that shows a home name and a message above an OK button, and the button disposes the
 * window the panel sits in. The constructor builds the components, enlarges their fonts, fills in
 * the two texts and then localises the fixed labels from the "epbhlp" resource bundle. When the
 * panel is shown through showNotificationWindowFor, disposing its window fires windowClosed, which
 * clears windowShown so the next notification can appear.
 */
package com.solrolin.epbhlp.view;

import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessagePanel extends GradientPanel {

    /**
     * Walks up the parent chain to the first Window and disposes it; if the panel isn't inside any
     * Window, the loop ends at null and nothing happens.
     */
    private void doOkButtonActionPerformed() {
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof Window) {
                Window w = (Window) parent;
                w.dispose();
                break;
            }
            parent = parent.getParent();
        }
    }
    
    public MessagePanel(String homeName, String message) {
        initComponents();
        
        //change font size of labels
        Font fontWithThreeSizeBigger = dualLabel1.getFont().deriveFont(Font.BOLD, dualLabel1.getFont().getSize() + 3);
        // The font is dualLabel1's default made bold and three points larger, so a 12-point
        // default gives 15. dualLabel1 and dualLabel2 keep their own font and get no text.
        homeLabel.setFont(fontWithThreeSizeBigger);
        colonLabel.setFont(fontWithThreeSizeBigger);
        homeNameLabel.setFont(fontWithThreeSizeBigger);
        messageLabel.setFont(fontWithThreeSizeBigger);
        okButton.setFont(fontWithThreeSizeBigger);
        
        //internationalisation
        
        homeNameLabel.setText(homeName);
        // Both texts are set before the bundle lookup, so they stay even when localisation fails.
        // The message itself is shown as passed, without translation.
        messageLabel.setText(message);
        try {
                    String language;
                    String country;
                    
                    //get language and country from current system
                    country = System.getProperty("user.country");
                    language = System.getProperty("user.language");                    
                    
                    // The locale comes from the user.language and user.country properties, and
                    // ResourceBundle falls back through less specific bundles when no exact match
                    // exists.
                    Locale locale = new Locale(language,country);
                    ResourceBundle labels = ResourceBundle.getBundle("epbhlp", locale);
                    
                    //internationalisation of labels
                    homeLabel.setText(labels.getString("HOME"));
                    // HOME is read before OK, so if HOME is missing the exception skips this line
                    // too, and both keep the "Home" and "OK" defaults from initComponents.
                    okButton.setText(labels.getString("OK"));
        } catch (Throwable t) {                      

                    // A missing bundle or key is only printed, so construction still completes
                    // with the default texts.
                    t.printStackTrace();
        }
    }

    /**
     * Creates the components with default texts that the constructor then overwrites, wires the OK
     * button, and lays everything out with GroupLayout.
     */
    private void initComponents() {

        dualLabel1 = new javax.swing.JLabel();
        homeLabel = new javax.swing.JLabel();
        colonLabel = new javax.swing.JLabel();
        homeNameLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        dualLabel2 = new javax.swing.JLabel();

        setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));

        homeLabel.setText("Home");

        colonLabel.setText(":");

        homeNameLabel.setText("HomeName");

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        okButton.setText("OK");
        okButton.setFocusPainted(false);
        okButton.setFocusable(false);
        okButton.setOpaque(false);
        // Clicks go through okButtonActionPerformed to doOkButtonActionPerformed, which closes the
        // enclosing window.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // dualLabel1 and dualLabel2 span the full width (preferred 244). Between container gaps,
        // the home row, the message and the OK button share one column of preferred width 224, and
        // the home row ends in a gap that stretches up to 127.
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
                        .addGap(0, 127, Short.MAX_VALUE))
                    .addComponent(okButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                    .addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom: dualLabel1, an 18-pixel gap, the centred home row, the message (preferred
        // height 110, free to grow), the OK button, another 18-pixel gap and dualLabel2.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dualLabel1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(homeNameLabel)
                    .addComponent(homeLabel)
                    .addComponent(colonLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)
                .addGap(18, 18, 18)
                .addComponent(dualLabel2))
        );
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doOkButtonActionPerformed();
    }

    /**
     * Public so that code outside the panel can reach and change the components after
     * construction.
     */
    public javax.swing.JLabel colonLabel;
    public javax.swing.JLabel dualLabel1;
    public javax.swing.JLabel dualLabel2;
    public javax.swing.JLabel homeLabel;
    public javax.swing.JLabel homeNameLabel;
    public javax.swing.JLabel messageLabel;
    public javax.swing.JButton okButton;
}
