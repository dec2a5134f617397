/*
 * Notification content filled by Gson from JSON. rawJson is not read from the JSON; the factory
 * sets it afterwards to the full source text.
 */
package com.misarel.hei.android.helper;

class NotificationParams {
    String title;
    String text;
    IconParams icon;
    WantParams want;
    int count;
    String rawJson;

    public NotificationParams(String title, String text, IconParams icon, WantParams want, int count) {
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.want = want;
        this.count = count;
    }
}
