package com.solrolin.epbhlp.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The base of the helper's panels: paints a vertical gradient, white at the top to the background
 * colour at the bottom, behind their components.
 */
public class GradientPanel extends JPanel {

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy, so the paint set here does not stay on the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        // The gradient runs from y 0 down to the panel's current height.
        g2.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, getHeight(), getBackground()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
