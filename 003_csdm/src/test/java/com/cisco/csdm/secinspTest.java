/*
 * Drives a secinsp_5_2_1_0 dialog through SecinspDriver and checks what OK and Cancel do with rows
 * ticked on different tabs.
 */
package com.cisco.csdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class secinspTest {

    @Test
    public void okJoinsTheTicksOfBothTabs() throws Exception {
        secinsp inspector = new secinsp_5_2_1_0("127.0.0.1");
        SecinspDriver driver = new SecinspDriver(inspector);
        driver.tick(inspector.windows, 0, "10.2");
        driver.tick(inspector.windows, 2, "");
        driver.selectTab(1);
        driver.tick(inspector.mac, 0, "");
        assertFalse(driver.press(0));
        assertTrue(driver.ok());
        // Windows rows carry no suffix and the Mac row carries (Mac), all joined in tab order.
        assertEquals("Antivirus:10.2;Personal Firewall;Antivirus(Mac)", inspector.toString());
    }

    @Test
    public void invalidVersionKeepsDialogAndTabThenCancelReturnsFalse() throws Exception {
        secinsp inspector = new secinsp_5_2_1_0("127.0.0.1");
        SecinspDriver driver = new SecinspDriver(inspector);
        driver.tick(inspector.windows, 1, "10.a");
        // While a ticked version is invalid, changing tabs leaves tab 0 selected and OK keeps the
        // dialog open; Cancel then closes it with false.
        driver.selectTab(2);
        assertEquals(0, driver.tabs().getSelectedIndex());
        assertTrue(driver.press(0));
        assertFalse(driver.press(1));
        assertFalse(driver.ok());
    }
}
