/*
 * Stand-in for com.facebook.appevents.AppEventsConstants (Facebook SDK; the Facebook service is not reached here).
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
}
