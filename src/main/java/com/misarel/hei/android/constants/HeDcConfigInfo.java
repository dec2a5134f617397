/*
 * Holds per-event analytics settings taken from remote config: an event id, three flags that
 * default to false, and two string-to-string maps for renaming fields. It is a plain mutable bean
 * with no validation, and toString hands the whole object to JsonUtils.toJson.
 */
package com.misarel.hei.android.constants;

import com.misarel.hei.android.utils.JsonUtils;

import java.util.HashMap;

/**
 * 远程配置中数数参数实体
 */
public class HeDcConfigInfo {
    // 是否去重 默认 false
    private boolean distinct = false;
    // 是否收集扩展字段 默认false
    private boolean event_extra = false;
    // 是否是后台处理事件 默认false
    private boolean server_process = false;
    // 映射字段
    private HashMap<String, String> fieldMap;

    // 远程配置字段映射
    private HashMap<String, String> networkMap;

    /**
     * Has no default and stays null until setEventId is called.
     */
    private String eventId;

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * Returns the stored map itself, which is null until setFieldMap is called, so changes a
     * caller makes to it are seen by every later reader.
     */
    public HashMap<String, String> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(HashMap<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public HashMap<String, String> getNetworkMap() {
        return networkMap;
    }

    public void setNetworkMap(HashMap<String, String> networkMap) {
        this.networkMap = networkMap;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isEventExtra() {
        return event_extra;
    }

    public void setEventExtra(boolean event_extra) {
        this.event_extra = event_extra;
    }

    public boolean isServerProcess() {
        return server_process;
    }

    public void setServerProcess(boolean server_process) {
        this.server_process = server_process;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
