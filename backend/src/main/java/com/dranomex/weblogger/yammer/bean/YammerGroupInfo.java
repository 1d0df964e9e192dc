/*
 * Adds the network name and an enable flag to the basic group data, passing id and full name to
 * the superclass; only the flag can change after construction, through setEnable.
 */
package com.dranomex.weblogger.yammer.bean;

/**
 * Rappresenta le informazioni di un gruppo di Yammer.
 *
 */
public class YammerGroupInfo extends YammerGroupBasicInfo {

    private String networkName;

    private boolean enable;

    public YammerGroupInfo(int id, String networkName, String fullName, boolean enable) {
        super(id, fullName);
        this.networkName = networkName;
        this.enable = enable;
    }

    public String getNetworkName() {
        return networkName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
