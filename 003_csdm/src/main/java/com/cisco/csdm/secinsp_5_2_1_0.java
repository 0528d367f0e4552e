/*
 * Builds a secinsp that names its own class for inspector support.
 */
package com.cisco.csdm;

public class secinsp_5_2_1_0 extends secinsp {
    public secinsp_5_2_1_0( String address ) {
        super( address, "secinsp_5_2_1_0" );
    }
}
