package com.cisco.csdm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The products that one inspector version supports, read from the resource named after the
 * inspector class, beside this class. Each platform lists its products under "products" and the
 * platform's suffix: "products" for Windows, "products.mac", "products.linux".
 */
public class OESISSupport {
    private Properties properties = new Properties();

    public static OESISSupport loadInspectorSupport(String inspectorClassName) {
        OESISSupport support = new OESISSupport();
        InputStream in = OESISSupport.class.getResourceAsStream(inspectorClassName + ".properties");
        if (in != null) {
            try {
                support.properties.load(in);
                in.close();
            } catch (IOException e) {
                // An unreadable resource gives no products, like a missing one.
            }
        }
        return support;
    }

    public String[] getProducts(String suffix) {
        String products = properties.getProperty("products" + suffix, "").trim();
        if (products.length() == 0) {
            return new String[0];
        }
        return products.split("\\s*,\\s*");
    }
}
