package com.cisco.csdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class secinsp_4_6_2_1Test {

    @Test
    public void opensWithItsOwnProducts() throws Exception {
        secinsp inspector = new secinsp_4_6_2_1("127.0.0.1");
        SecinspDriver driver = new SecinspDriver(inspector);
        driver.tick(inspector.windows, 1, "4");
        driver.selectTab(2);
        driver.tick(inspector.linux, 0, "");
        assertFalse(driver.press(0));
        assertEquals("Legacy Firewall:4;Legacy Antivirus(Linux)", inspector.toString());
    }
}
