/*
 * Holds the channel code string "Bluetooth", used to identify this channel.
 */
package com.misarel.hei.basic;

public class SdkConfigBluetooth {
    static public final String CHANNEL_CODE = "Bluetooth";
}
