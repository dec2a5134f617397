/*
 * Plain holder for one phone region's dialing code and display name, both text with no checks or
 * defaults, so unset fields are null.
 */
package com.misarel.hei.android.constants;

/**
 * 手机号国家/地区：区号和名称，来自 assets 中的 countrycode.json
 */
public class HeCountryInfo {
    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
