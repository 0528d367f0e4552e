/*
 * Builds a panel with Windows, Mac OS and Linux tabs, each a SecinspPanel in a scroll pane made
 * from the same address and inspector support, and shows it in a modal dialog that reports whether
 * OK was pressed. Switching tabs and pressing OK both first ask the selected panel to validate its
 * input, so a failed check keeps the current tab or leaves the dialog open. toString joins the
 * panels' own string forms with semicolons. The button listeners use the dialog that showDialog
 * creates, so showDialog must run before they fire.
 */
package com.cisco.csdm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class secinsp extends JPanel {
    static final String SIG_MS =   "";
    static final String SIG_MAC =  "(Mac)";
    static final String SIG_LINUX =  "(Linux)";

    private static final String TITLE_MS    = "Windows";
    private static final String TITLE_MAC   = "Mac OS";
    private static final String TITLE_LINUX = "Linux";

    SecinspPanel windows;
    SecinspPanel mac;
    SecinspPanel linux;
    private boolean ok;
    private JDialog dialog;
    // Tab changes go through a vetoable event so invalid input can keep the current tab selected
    private JTabbedPane tabbedPane = new JTabbedPane(){
        // Before changing tabs it fires a vetoable change carrying the old and new index, and it
        // returns without selecting if a listener throws PropertyVetoException. While nothing is
        // selected yet (-1), as when the first tab is added, the check is skipped.
        public void setSelectedIndex(int index) {
            int currentSelection = getSelectedIndex();
            if(currentSelection != -1){
                try {
                    fireVetoableChange("setSelectedIndex", currentSelection, index);
                }catch(PropertyVetoException e){
                    return;
                }
            }
            super.setSelectedIndex(index);
        }
    };

    public secinsp(String address, String inspectorClassName) {
        OESISSupport support = OESISSupport.loadInspectorSupport(inspectorClassName);
        installComponents(address, support);
    }

    /**
     * Blocks until the modal dialog is hidden, then returns ok. Only the OK listener sets ok to
     * true, so Cancel or closing the window returns false.
     */
    public boolean showDialog(Component parent) {
        ok = false;
        Frame parentFrame = null;
        if (parent instanceof Frame) {
            parentFrame = (Frame)parent;
        } else {
            // If parent is not itself a Frame, its nearest enclosing Frame becomes the owner,
            // which may be null.
            parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }
        dialog = new JDialog(parentFrame, true);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(this);
        dialog.pack();
        // Calling setSize after pack replaces the packed size with a fixed 900x600.
        dialog.setSize(new Dimension(900, 600));
        dialog.setTitle("Advanced Endpoint Assessment");
        Util.centerMe(dialog);
        dialog.setVisible(true);
        // The dialog has closed; each call builds a new one, so this one's window is released.
        dialog.dispose();

        return ok;

    }

    /**
     * Visits the tab children in order and appends each scroll pane's view text. Example: views
     * "a", "" and "b" give "a", then still "a", then "a;b".
     */
    public String toString() {
        String result = "";
        Component components[] = tabbedPane.getComponents();
        for (int i = 0; i < components.length; i ++) {
            if (components[i] instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)components[i];
                String panelSignature = scrollPane.getViewport().getView().toString();
                // A separator is added only between non-empty text and only if the result does not
                // already end in ';'.
                if ((result.length() > 0) && (!result.endsWith(";")) && (panelSignature.length() > 0)) {
                    result += ';';
                }
                result += panelSignature;
            }
        }
        return result;
    }
 
    private void installComponents(String address, OESISSupport support) {
        // The Windows panel gets SIG_MS as both of its first two arguments, while the Mac and
        // Linux panels get a separate first argument.
        windows = new SecinspPanel(SIG_MS, SIG_MS, address, support);
        mac = new SecinspPanel(".mac", SIG_MAC, address, support);
        linux = new SecinspPanel(".linux", SIG_LINUX, address, support);

        tabbedPane.add(TITLE_MS, new JScrollPane(windows));
        tabbedPane.add(TITLE_MAC, new JScrollPane(mac));
        tabbedPane.add(TITLE_LINUX, new JScrollPane(linux));

        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");


        this.setLayout(new BorderLayout());
        this.add(tabbedPane);
        this.add(Util.makeOkCancel(okButton, cancelButton), BorderLayout.PAGE_END);
        tabbedPane.addVetoableChangeListener(new VetoableChangeListener(){
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                // Only the event fired by the overridden setSelectedIndex is checked, and
                // reselecting the current tab is allowed.
                if(!"setSelectedIndex".equals(evt.getPropertyName())) return;

                int newSelection = ((Integer) evt.getNewValue()).intValue();
                if(newSelection == tabbedPane.getSelectedIndex()) return;

                // Validation runs on the tab being left, because the selection has not changed
                // yet.
                if(!isUserInputValid()){
                    throw new PropertyVetoException(evt.getPropertyName(), evt);
                }
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With invalid input the dialog stays open and ok stays false.
                if(!isUserInputValid()) return;

                ok = true;
                dialog.setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                dialog.setVisible(false);
            }
        });
    }

    private boolean isUserInputValid(){
        // Relies on every tab being a JScrollPane wrapping a SecinspPanel, as installComponents
        // adds them.
        JScrollPane scrollPane = (JScrollPane) tabbedPane.getSelectedComponent();
        SecinspPanel secinspPanel = (SecinspPanel) scrollPane.getViewport().getView();
        return secinspPanel.isUserInputValid();
    }
}
