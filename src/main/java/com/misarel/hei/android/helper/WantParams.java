/*
 * Target bundle and ability names, filled by Gson from notification JSON.
 */
package com.misarel.hei.android.helper;

class WantParams {
    String bundleName;
    String abilityName;
}
