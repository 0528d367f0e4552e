package com.cisco.csdm;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Opens a secinsp dialog on its own thread, as the device manager does, and works it as a user
 * would: ticks rows, types versions, changes tabs and presses its buttons, on the event thread.
 */
public class SecinspDriver {
    private final secinsp inspector;
    private final Thread thread;
    private volatile boolean ok;

    public SecinspDriver(final secinsp inspector) throws Exception {
        this.inspector = inspector;
        thread = new Thread(() -> ok = inspector.showDialog(null));
        thread.start();
        for (int i = 0; i < 500 && !inspector.isShowing(); i++) {
            Thread.sleep(20);
        }
    }

    public JTabbedPane tabs() {
        return (JTabbedPane) inspector.getComponent(0);
    }

    public void tick(final SecinspPanel panel, final int row, final String version) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JCheckBox) panel.getComponent(2 * row)).setSelected(true);
            ((JTextField) panel.getComponent(2 * row + 1)).setText(version);
        });
    }

    public void selectTab(final int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(index));
    }

    /** Presses OK (0) or Cancel (1) and tells whether the dialog is still open. */
    public boolean press(final int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JButton) ((Container) inspector.getComponent(1)).getComponent(button)).doClick());
        thread.join(2000);
        return thread.isAlive();
    }

    public boolean ok() {
        return ok;
    }
}
