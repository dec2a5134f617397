/*
 * Maps each server region to a fixed collection endpoint URL, set by the constructor and read
 * through getDcUrl; TW, OVERSEA, KO, SG and US all share one endpoint.
 */
package com.misarel.gsp.android.dc.model;

public enum DcServerNode {
    CN("https://logdc.misarel.cn/collect"),
    TW("https://twdclog.he-games.com/collect"),
    OVERSEA("https://twdclog.he-games.com/collect"),
    KO("https://twdclog.he-games.com/collect"),
    SG("https://twdclog.he-games.com/collect"),
    US("https://twdclog.he-games.com/collect"),
    TEST("https://dctestv3.misarel.cn/collect");

    private String dcUrl = "";

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }


}
