/*
 * Stand-in for com.tencent.mmkv.MMKVLogLevel (MMKV; its native library can't run here).
 */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
