/*
 * Two small Swing helpers: one centres a window on the screen, and one puts an OK and a Cancel
 * button at the right of a row.
 */
package com.cisco.csdm;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

public class Util {
    public static void centerMe(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * A row with the two buttons at its right.
     */
    public static JPanel makeOkCancel(JButton ok, JButton cancel) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(ok);
        panel.add(cancel);
        return panel;
    }
}
