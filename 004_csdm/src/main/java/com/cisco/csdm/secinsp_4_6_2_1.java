/*
 * Subclass of secinsp that passes the given address, plus a fixed string matching its own class
 * name, to the parent constructor.
 */
package com.cisco.csdm;

public class secinsp_4_6_2_1 extends secinsp {


    public secinsp_4_6_2_1(String address) {
        super(address, "secinsp_4_6_2_1");
    }


}
