/*
 * Small and large icon names, filled by Gson from notification JSON.
 */
package com.misarel.hei.android.helper;

class IconParams {
    String smallIcon;
    String largeIcon;
}
