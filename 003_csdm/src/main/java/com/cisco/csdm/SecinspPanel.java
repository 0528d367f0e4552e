/*
 * Builds one platform's rows from the product names that OESISSupport lists for a suffix. It
 * checks that each ticked row's version is blank or dotted digits, and renders the ticked rows as
 * text. The check box and field arrays are filled in step, so index i of each always belongs to
 * the same product.
 */
package com.cisco.csdm;

import java.awt.GridLayout;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The products of one platform, each a check box and the lowest version accepted (blank: any).
 * toString gives the ticked products, each followed by the platform's signature and ":" and the
 * version when one is given, separated by ';'.
 */
public class SecinspPanel extends JPanel {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private String signature;
    private JCheckBox[] products;
    private JTextField[] versions;

    public SecinspPanel(String suffix, String signature, String address, OESISSupport support) {
        this.signature = signature;
        String[] names = support.getProducts(suffix);
        products = new JCheckBox[names.length];
        versions = new JTextField[names.length];
        // With two columns each check box sits beside its field, and the components alternate box
        // and field, which SecinspDriver indexes as 2*row and 2*row+1.
        setLayout(new GridLayout(0, 2));
        setBorder(BorderFactory.createTitledBorder(address));
        for (int i = 0; i < names.length; i++) {
            products[i] = new JCheckBox(names[i]);
            versions[i] = new JTextField(10);
            add(products[i]);
            add(versions[i]);
        }
    }

    public boolean isUserInputValid() {
        for (int i = 0; i < products.length; i++) {
            String version = versions[i].getText().trim();
            // An unticked row passes whatever its field holds.
            if (products[i].isSelected() && version.length() > 0 && !VERSION.matcher(version).matches()) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        String result = "";
        for (int i = 0; i < products.length; i++) {
            if (!products[i].isSelected()) continue;
            if (result.length() > 0) {
                result += ';';
            }
            // For example, product Antivirus with signature (Mac) and version 10.2 gives
            // Antivirus(Mac):10.2.
            result += products[i].getText() + signature;
            String version = versions[i].getText().trim();
            if (version.length() > 0) {
                result += ":" + version;
            }
        }
        return result;
    }
}
