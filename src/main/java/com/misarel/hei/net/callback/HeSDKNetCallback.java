/*
 * Reports a request's outcome as a ResultCode plus a data string. value() gives each code's int,
 * which does not follow the declaration order.
 */
package com.misarel.hei.net.callback;

/**
 * 服务器请求结果回调
 */
public interface HeSDKNetCallback {

    /**
     * 请求结果
     */
    enum ResultCode {
        SUCCESS(1),
        FAILED(0),
        CANCEL(2),
        UNKNOWN(-1),
        RETRY(3),
        /**
         * 游戏服务器返回失败
         */
        GAME_SERVER_FAILURE(4);

        private final int value;

        ResultCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    void onResult(ResultCode code, String data);
}
