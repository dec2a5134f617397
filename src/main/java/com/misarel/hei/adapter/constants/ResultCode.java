package com.misarel.hei.adapter.constants;

/**
 * 渠道操作的结果
 */
public enum ResultCode {
    Success,
    Failed,
    Cancel,
}
