/*
 * Carries a VipOrAdvancedAccountInfo that is fixed at construction and read back through getInfo.
 */
package com.pelrofen.camcard.data;

public class VipInfoHolder {

    public VipInfoHolder(VipOrAdvancedAccountInfo info) {
        this.info = info;
    }

    private VipOrAdvancedAccountInfo info;

    public VipOrAdvancedAccountInfo getInfo() {
        return info;
    }
}
