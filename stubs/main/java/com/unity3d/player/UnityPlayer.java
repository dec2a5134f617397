/*
 * Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), which a Unity
 * game ships and this SDK only calls. It keeps the members the SDK uses: the current activity and
 * UnitySendMessage. Instead of delivering the message to a GameObject of a loaded scene, it prints
 * one line per event to standard output, e.g. event HeGameSDK.ForwardEvent {"EventName":...}.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /**
     * The game's activity. The Unity host sets it when the activity is up.
     */
    public static Activity currentActivity;

    /**
     * Sends msg to the method of the named GameObject. Here: one line on standard output.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("event " + obj + "." + method + " " + msg);
    }
}
