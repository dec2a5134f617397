package com.misarel.hei.adapter.entity;

/**
 * 录屏结果：由渠道录屏回调带回，序列化为 JSON 交给游戏；没有渠道填写字段时为空对象。
 */
public class RecordVideoResult {
}
