/*
 * Stand-in for com.adjust.sdk.LogLevel (Adjust SDK v4; the Adjust service is not reached here).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
