/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK; the Facebook service is not reached here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
