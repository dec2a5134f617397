/*
 * Stand-in for com.facebook.share.Sharer (Facebook SDK; the Facebook service is not reached here).
 */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
